/*
 * Declares an empty public class with no fields or methods.
 */
package analytic.vietanh.project.com.usbotgusage.POJO;

public class ItemFile {
}
