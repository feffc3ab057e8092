/*
 * Starts ViewImageActivity on a real PNG given through the "urlFile" extra, checks that a drawable
 * was set, then sends it the home item.
 */
package analytic.vietanh.project.com.usbotgusage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import analytic.vietanh.project.com.usbotgusage.screen.ViewImageActivity;

import android.content.Intent;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Job 10: an image is shown, and the action bar's home closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void showsTheImageAndHomeClosesIt() throws Exception {
        File png = temp.newFile("photo.png");
        // A real 4x4 image written with ImageIO gives decoding a valid file; its content does not
        // matter.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent intent = new Intent().putExtra("urlFile", png.getPath());
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageViewShow)).getDrawable());

        // android.R.id.home is the id the action bar gives its home or up item.
        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // isFinishing is true once finish has been called.
        assertTrue(viewer.isFinishing());
    }
}
