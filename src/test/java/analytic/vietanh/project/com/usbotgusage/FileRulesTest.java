/*
 * Checks the file-row adapter directly on real temp files, then clicks rows in the phone-storage
 * explorer and inspects the intent each click starts. The first list entry is the folder itself
 * and must show as "..". Each later row's label, length text and icon are compared against
 * parallel arrays. The explorer helpers come from InternalStorageTest.
 */
package analytic.vietanh.project.com.usbotgusage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import analytic.vietanh.project.com.usbotgusage.adapter.FilesInternalAdapter;
import analytic.vietanh.project.com.usbotgusage.screen.ViewFileActivity;
import analytic.vietanh.project.com.usbotgusage.screen.ViewImageActivity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that browsing and opening rest on: row labels, icons by type, and the viewer by extension. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    /**
     * This name is 47 characters long, so its label keeps only the first 40 and loses ".txt".
     */
    static final String LONG_NAME = "a-name-that-runs-well-past-forty-characters.txt";

    @Test
    public void rowsShowCutNamesLengthsAndIconsByType() throws Exception {
        File folder = Files.createTempDirectory("rows").toFile();
        List<File> files = new ArrayList<>();
        // The first entry is expected to show as ".." whatever its own name.
        files.add(folder);
        for (String name : new String[] {"Sub", LONG_NAME, "a.JpEg", "b.Mp4", "c.MP3", "d.htm", "e.bin", ".profile", "noext"}) {
            File file = new File(folder, name);
            if (name.equals("Sub")) {
                file.mkdir();
            } else {
                // Each file holds five bytes, so every file row reads "Length: 5".
                Files.writeString(file.toPath(), "12345");
            }
            files.add(file);
        }
        FilesInternalAdapter adapter = new FilesInternalAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(files));
        String[] labels = {"..", "Sub", LONG_NAME.substring(0, 40), "a.JpEg", "b.Mp4", "c.MP3", "d.htm", "e.bin", ".profile", "noext"};
        int[] icons = {R.drawable.ic_folder, R.drawable.ic_folder, R.drawable.ic_file, R.drawable.ic_image_file,
                R.drawable.ic_video_file, R.drawable.ic_audio_file, R.drawable.ic_html_file, R.drawable.ic_file,
                R.drawable.ic_file, R.drawable.ic_file};
        for (int i = 0; i < labels.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.tvNameInItem)).getText().toString());
            // Folders, at positions 0 and 1, are expected to read "Length: 4096B"; files show a
            // bare count with no unit.
            assertEquals(i < 2 ? "Length: 4096B" : "Length: 5", ((TextView) row.findViewById(R.id.tvModifiedInItem)).getText().toString());
            assertEquals(labels[i], icons[i], icon(row));
        }
        // Reuses the image row (position 3) as the convertView for folder "Sub". The icon must be
        // reset to ic_folder rather than kept from the recycled row.
        assertEquals(R.drawable.ic_folder, icon(adapter.getView(1, adapter.getView(3, null, null), null)));
    }

    static int icon(View row) {
        ImageView icon = row.findViewById(R.id.ivIconInItem);
        // Robolectric records which resource id a drawable was loaded from, so the icon can be
        // compared as an id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensEachTypeByItsExtensionInAnyCase() throws Exception {
        // Each case pairs a name with either the viewer class an explicit intent must target, or
        // the MIME type an ACTION_VIEW intent must carry. "README" has no extension and still goes
        // to the text viewer.
        String[][] cases = {
                {"Photo.JpEg", ViewImageActivity.class.getName()},
                {"README", ViewFileActivity.class.getName()},
                {"SONG.MP3", "audio/mpeg"},
                {"Clip.M4V", "video/mp4"},
                {"Memo.DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"Tool.Apk", "application/vnd.android.package-archive"}};
        File root = Environment.getExternalStorageDirectory();
        for (String[] c : cases) {
            Files.writeString(new File(root, c[0]).toPath(), "x");
        }
        ExplorerActivity activity = InternalStorageTest.explorer();
        ListView list = activity.findViewById(R.id.lv);
        for (String[] c : cases) {
            InternalStorageTest.click(list, c[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Explicit intents name a component and implicit ACTION_VIEW ones do not, which
            // decides the branch.
            if (intent.getComponent() != null) {
                assertEquals(c[0], c[1], intent.getComponent().getClassName());
            } else {
                assertEquals(c[0], Intent.ACTION_VIEW, intent.getAction());
                assertEquals(c[0], c[1], intent.getType());
            }
        }
    }
}
