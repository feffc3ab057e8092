/*
 * Shows the contents of the file whose path comes in the "urlFile" extra as text. A name ending in
 * PDF is read with MainUtil.readPDFFile, and any other name is read with MainUtil.fileToString.
 */
package analytic.vietanh.project.com.usbotgusage.screen;

import analytic.vietanh.project.com.usbotgusage.R;
import analytic.vietanh.project.com.usbotgusage.util.MainUtil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.File;

public class ViewFileActivity extends AppCompatActivity {
    TextView tvFileContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_file);
        String filePath = getIntent().getStringExtra("urlFile");
        tvFileContent = (TextView)findViewById(R.id.tvFileContent);

        // A missing or empty path leaves the text view blank.
        if(filePath != null && !filePath.isEmpty()){
            File f = new File(filePath);
             // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so
             // the whole name is used: "README" stays "README" and is read as plain text.
             String fileShort = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length());
             String body = "";
            // Both sides are upper-cased, so "report.PDF" and "report.pdf" both take the PDF
            // branch.
            if(fileShort.toUpperCase().equals("pdf".toUpperCase())){
                body = MainUtil.readPDFFile(filePath);
            }else
                 body = MainUtil.fileToString(ViewFileActivity.this,filePath);
            tvFileContent.setText(body);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
