/*
 * Displays the image at the path given in the "urlFile" extra by decoding the whole file into one
 * Bitmap. The toolbar's home button closes the screen.
 */
package analytic.vietanh.project.com.usbotgusage.screen;

import analytic.vietanh.project.com.usbotgusage.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.File;

public class ViewImageActivity extends AppCompatActivity {
    boolean isImageFitToScreen;
    ImageView imageViewShow;
    String urlFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        urlFile = getIntent().getStringExtra("urlFile");
        // A missing "urlFile" extra gives a null path, and new File(null) throws
        // NullPointerException.
        File file = new File(urlFile);
        imageViewShow = (ImageView)findViewById(R.id.imageViewShow);
        // A file that does not exist leaves the image view empty. BitmapFactory.decodeFile returns
        // null for data it cannot decode, which also shows nothing.
        if(file.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageViewShow.setImageBitmap(myBitmap);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home or up action finishes this activity and returns to the previous screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
