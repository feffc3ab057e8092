/*
 * Drives ExplorerActivity over Robolectric's external storage directory, which is filled before
 * each test with Music/Old, Music/song.mp3 and notes.txt. Static helpers read row labels through
 * the adapter, click rows by label, long-press a row with real touch events and walk the two
 * delete dialogs. FileRulesTest and UsbStorageTest reuse these helpers, so changing their
 * behaviour changes those tests too. Results are checked through the listing, the files on disk
 * and the intents the activity starts.
 */
package analytic.vietanh.project.com.usbotgusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytic.vietanh.project.com.usbotgusage.constant.Defind;
import analytic.vietanh.project.com.usbotgusage.screen.ViewFileActivity;
import analytic.vietanh.project.com.usbotgusage.screen.ViewImageActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 4: the phone's storage, browsed, opened and deleted from. */
@RunWith(RobolectricTestRunner.class)
public class InternalStorageTest {
    File root;

    @Before
    public void fillStorage() throws Exception {
        root = Environment.getExternalStorageDirectory();
        // mkdirs also creates Music, so Music ends up holding one folder and one file.
        new File(root, "Music/Old").mkdirs();
        Files.writeString(new File(root, "Music/song.mp3").toPath(), "la");
        Files.writeString(new File(root, "notes.txt").toPath(), "hello notes");
    }

    static ExplorerActivity explorer() {
        Intent intent = new Intent().putExtra("STORAGE", Defind.INTERNAL_STORAGE);
        // setup runs the activity through create, start and resume, so the list is filled when
        // this returns.
        return Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built through the adapter with no convertView, so labels are read for
            // all entries, not only those laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tvNameInItem)).getText().toString());
        }
        return names;
    }

    static int position(ListView list, String name) {
        // Gives -1 when no row has that label.
        return rows(list).indexOf(name);
    }

    static void click(ListView list, String name) {
        int position = position(list, name);
        // The row view is passed as null and the id is the position, so the item click handler is
        // exercised with the position alone.
        list.performItemClick(null, position, position);
    }

    @Test
    public void browsesFoldersAndGoesUp() {
        ExplorerActivity activity = explorer();
        ListView list = activity.findViewById(R.id.lv);
        List<String> top = rows(list);
        // Even at the storage root, the first row is "..".
        assertEquals("..", top.get(0));
        assertTrue(top.contains("Music"));
        assertTrue(top.contains("notes.txt"));

        click(list, "Music");
        List<String> music = rows(list);
        // Three rows: "..", "Old" and "song.mp3".
        assertEquals(3, music.size());
        assertTrue(music.contains("Old"));
        assertTrue(music.contains("song.mp3"));

        // Opening a file must leave the list on Music, so the next ".." goes back to the top.
        click(list, "song.mp3");
        click(list, "..");
        assertEquals(top.size(), rows(list).size());
        assertTrue(rows(list).contains("notes.txt"));
    }

    @Test
    public void opensTextPdfImageAndVideo() throws Exception {
        Document pdf = new Document();
        // A real one-page PDF gives the extraction path some text to find.
        PdfWriter.getInstance(pdf, new FileOutputStream(new File(root, "report.pdf")));
        pdf.open();
        pdf.add(new Paragraph("Quarterly report"));
        pdf.close();
        Files.writeString(new File(root, "photo.PNG").toPath(), "p");
        Files.writeString(new File(root, "clip.mp4").toPath(), "v");
        ExplorerActivity activity = explorer();
        ListView list = activity.findViewById(R.id.lv);

        click(list, "notes.txt");
        assertEquals("hello notes", shownText(shadowOf(activity).getNextStartedActivity()));
        click(list, "report.pdf");
        // Uses contains because readPDFFile appends a line break after each page's text.
        assertTrue(shownText(shadowOf(activity).getNextStartedActivity()).contains("Quarterly report"));

        click(list, "photo.PNG");
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        // The image viewer receives the full path under the "urlFile" extra, the same key
        // ViewImageActivityTest uses.
        assertEquals(new File(root, "photo.PNG").getPath(), image.getStringExtra("urlFile"));

        click(list, "clip.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/mp4", video.getType());
    }

    static String shownText(Intent intent) {
        // Checks that the intent targets the text viewer, then actually starts that viewer with it
        // and reads what it shows.
        assertEquals(ViewFileActivity.class.getName(), intent.getComponent().getClassName());
        ViewFileActivity viewer = Robolectric.buildActivity(ViewFileActivity.class, intent).setup().get();
        return ((TextView) viewer.findViewById(R.id.tvFileContent)).getText().toString();
    }

    @Test
    public void aTypeNoAppTakesEndsInTheToast() throws Exception {
        Files.writeString(new File(root, "letter.docx").toPath(), "d");
        ExplorerActivity activity = explorer();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the .docx click reaches the no-app toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        ListView list = activity.findViewById(R.id.lv);

        click(list, "letter.docx");
        assertEquals(activity.getString(R.string.toast_no_app_match), ShadowToast.getTextOfLatestToast());
    }

    /** Deletes the row's entry through both dialogs, and gives the message shown. */
    static String delete(ListView list, String name) {
        List<String> shown = rows(list);
        longPress(list, shown.indexOf(name));
        // A long press must open the dialog without changing the listing.
        assertEquals(shown, rows(list));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesDelete).performClick();
        Dialog notify = ShadowDialog.getLatestDialog();
        String message = ((TextView) notify.findViewById(R.id.tvContent)).getText().toString();
        notify.findViewById(R.id.btnOKNofity).performClick();
        return message;
    }

    /** Holds a finger on the row as a person does, past the long-press timeout, then lifts it. */
    static void longPress(ListView list, int position) {
        // Pending layout runs first because the row must be laid out to be found; getChildAt
        // counts from the first visible row, hence the subtraction.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the timeout lets the long-press check posted on the main looper fire
        // before ACTION_UP; a shorter hold would end as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the long press posted before the caller looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesAndListsTheFolderAsItNowIs() {
        ExplorerActivity activity = explorer();
        ListView list = activity.findViewById(R.id.lv);
        int before = rows(list).size();
        // Music is not empty, so deleting it is refused and the listing keeps its size.
        assertEquals("Can't delete file", delete(list, "Music"));
        assertEquals(before, rows(list).size());

        assertEquals("Complete delete file", delete(list, "notes.txt"));
        assertFalse(new File(root, "notes.txt").exists());
        assertEquals(before - 1, rows(list).size());
        assertFalse(rows(list).contains("notes.txt"));

        click(list, "Music");
        delete(list, "song.mp3");
        // After a delete, the list is rebuilt for the folder being shown, not for the root.
        assertEquals(List.of("..", "Old"), rows(list));
        click(list, "Old");
        // An empty folder lists only the ".." row.
        assertEquals(List.of(".."), rows(list));
    }

    @Test
    public void createOnThePhoneJustClosesTheDialog() {
        ExplorerActivity activity = explorer();
        ListView list = activity.findViewById(R.id.lv);
        List<String> before = rows(list);
        // The menu handler is called directly with a RoboMenuItem holding just the createFile id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.createFile));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("new.txt");
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, rows(list));
    }
}
