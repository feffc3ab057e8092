/*
 * Builds a stick image from a temp folder before each test, plugs it in through UsbStick with
 * MainActivity already listening, and opens ExplorerActivity on USB storage. Tests click and
 * long-press rows with InternalStorageTest's helpers and wait for background copies with waitFor.
 * They confirm changes by reading the image again with the mtools command mdir, so the host must
 * have mtools installed.
 */
package analytic.vietanh.project.com.usbotgusage;

import static analytic.vietanh.project.com.usbotgusage.InternalStorageTest.click;
import static analytic.vietanh.project.com.usbotgusage.InternalStorageTest.rows;
import static analytic.vietanh.project.com.usbotgusage.InternalStorageTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytic.vietanh.project.com.usbotgusage.constant.Defind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import usbstub.UsbStick;

/** Jobs 5 to 8: the USB stick, plugged in and permitted as the app does it, browsed and changed. */
@RunWith(RobolectricTestRunner.class)
public class UsbStorageTest {
    /**
     * Each test gets a fresh folder, removed afterwards, that holds both the source folder and the
     * image.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File image;
    ExplorerActivity explorer;
    ListView list;

    @Before
    public void plugInStick() throws Exception {
        File folder = temp.newFolder("stick");
        // The stick holds Docs (with the empty folder Inner and Plan.txt), Readme.txt and
        // Letter.docx.
        new File(folder, "Docs/Inner").mkdirs();
        Files.writeString(new File(folder, "Docs/Plan.txt").toPath(), "the plan");
        Files.writeString(new File(folder, "Readme.txt").toPath(), "read me");
        Files.writeString(new File(folder, "Letter.docx").toPath(), "a letter");
        // MainActivity must exist before the plug-in so that its OTGControl handles the plug and
        // the permission.
        Robolectric.setupActivity(MainActivity.class);
        openStick(folder);
    }

    /** Plugs in a stick made from the folder, which MainActivity's OTGControl permits, and opens it. */
    void openStick(File folder) throws Exception {
        image = UsbStick.makeImage(folder, new File(temp.getRoot(), folder.getName() + ".img"));
        UsbStick.plugIn(RuntimeEnvironment.getApplication(), image);
        // Runs what plugIn queued on the main looper, so the stick is permitted before the
        // explorer opens.
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the plug restarts MainActivity, as OTGControlTest shows. Clearing here means
        // later peeks see only what the explorer starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        explorer = Robolectric.buildActivity(ExplorerActivity.class, new Intent().putExtra("STORAGE", Defind.USBOTG_STORAGE)).setup().get();
        list = explorer.findViewById(R.id.lv);
    }

    /** The bare listing of a folder in the image, read again by mtools. */
    String mdir(String folder) throws Exception {
        Process process = new ProcessBuilder("mdir", "-b", "-i", image.getPath(), "::" + folder).start();
        // Output is read to its end before waitFor, so a full pipe cannot stall the process.
        String listing = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return listing;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes up to 500 tries 10 ms apart, about 5 seconds in all. Each pass idles the main
        // looper so results posted from background work get to run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void browsesTheStickAndStopsAtItsRoot() {
        List<String> top = rows(list);
        // Four rows: "..", Docs, Readme.txt and Letter.docx.
        assertEquals(4, top.size());
        assertTrue(top.containsAll(List.of("..", "Docs", "Readme.txt", "Letter.docx")));
        ListAdapter adapter = list.getAdapter();
        // Readme.txt's row is recycled for Docs, and the icon must switch to ic_folder.
        View reused = adapter.getView(top.indexOf("Docs"), adapter.getView(top.indexOf("Readme.txt"), null, list), list);
        assertEquals(R.drawable.ic_folder, FileRulesTest.icon(reused));

        click(list, "Docs");
        List<String> docs = rows(list);
        assertEquals(3, docs.size());
        assertTrue(docs.containsAll(List.of("Inner", "Plan.txt")));

        click(list, "..");
        assertEquals(top, rows(list));
        // A second ".." at the stick's root keeps the root listing.
        click(list, "..");
        assertEquals(top, rows(list));
    }

    @Test
    public void opensAFileThroughTheCache() throws Exception {
        click(list, "Readme.txt");
        // Opening copies the file off the stick first, so the viewer intent appears only later.
        waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null);
        assertEquals("read me", shownText(shadowOf(explorer).getNextStartedActivity()));
        // The copy lands under filesDir/cache with the file's own name.
        assertTrue(new File(explorer.getFilesDir(), "cache/Readme.txt").exists());
    }

    @Test
    public void aFailedCopyOpensNothing() throws Exception {
        // delete succeeds only on an empty folder, so this also checks that the cache starts
        // empty. Without the folder the copy fails.
        assertTrue(new File(explorer.getFilesDir(), "cache").delete());
        click(list, "Readme.txt");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The extra pause and idle give a late start a chance to show before asserting that none
        // came.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(explorer).peekNextStartedActivity());
    }

    @Test
    public void aFileNoAppTakesEndsInTheToast() throws Exception {
        shadowOf(explorer.getApplication()).checkActivities(true);
        click(list, "Letter.docx");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(explorer.getString(R.string.toast_no_app_match), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesAFile() throws Exception {
        assertEquals("Complete delete file", InternalStorageTest.delete(list, "Readme.txt"));

        List<String> after = rows(list);
        assertEquals(3, after.size());
        assertFalse(after.contains("Readme.txt"));
        // Read back from the image itself, not from the app's listing.
        assertFalse(mdir("/").contains("Readme.txt"));
        click(list, "Docs");
        assertTrue(rows(list).contains("Plan.txt"));
    }

    void create(int menuItem, String name) {
        explorer.onOptionsItemSelected(new RoboMenuItem(menuItem));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null, the dialog's own default name is kept; for a folder that is "Folder", as
        // createsAFileAndAFolderAtTheRoot expects.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        }
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void createsAFileAndAFolderAtTheRoot() throws Exception {
        create(R.id.createFile, "New.txt");
        create(R.id.createFolder, null);

        assertTrue(rows(list).containsAll(List.of("..", "New.txt", "Folder", "Docs")));
        assertTrue(mdir("/").contains("New.txt"));
        assertTrue(mdir("/").contains("Folder"));
    }

    @Test
    public void createsOnAnEmptyStick() throws Exception {
        // Replaces image, explorer and list with a second stick made from an empty folder.
        openStick(temp.newFolder("empty"));
        create(R.id.createFile, "First.txt");
        assertEquals(List.of("..", "First.txt"), rows(list));
        assertTrue(mdir("/").contains("First.txt"));
    }

    @Test
    public void createsInTheFolderShownAfterViewingAFile() throws Exception {
        click(list, "Docs");
        click(list, "Plan.txt");
        // Waiting lets the copy finish, so the create below runs after viewing, in the Docs folder
        // that is still shown.
        waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null);

        create(R.id.createFile, "After.txt");
        assertTrue(rows(list).containsAll(List.of("Plan.txt", "After.txt")));
        assertTrue(mdir("/Docs").contains("After.txt"));
    }
}
