/*
 * Integer codes for three storage kinds, plus a text length of 40.
 */
package analytic.vietanh.project.com.usbotgusage.constant;

public class Defind {
    public static final int MEMORY_STORAGE = 2;
    public static final int USBOTG_STORAGE = 3;
    public static final int INTERNAL_STORAGE = 1;
    public static final int LENGTH_TEXT = 40;
}
