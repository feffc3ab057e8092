/*
 * Wires the launcher screen: onCreate starts USB plug and permission handling through OTGControl,
 * then each button sends ExplorerActivity an int extra under "STORAGE" that chooses which storage
 * it lists. No state is kept between calls, and every click builds a fresh intent.
 */
package analytic.vietanh.project.com.usbotgusage;

import analytic.vietanh.project.com.usbotgusage.broadcast.OTGControl;
import analytic.vietanh.project.com.usbotgusage.constant.Defind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: one button a storage, each opening ExplorerActivity on it. It also starts
 * listening for the USB stick being plugged, permitted and unplugged.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs again each time the activity is recreated, and no reference to the OTGControl is
        // kept here.
        new OTGControl(this).usbConnection();

        findViewById(R.id.btnInternalStorage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExplorer(Defind.INTERNAL_STORAGE);
            }
        });
        findViewById(R.id.btnUsbOtg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExplorer(Defind.USBOTG_STORAGE);
            }
        });
    }

    private void openExplorer(int storage) {
        Intent intent = new Intent(this, ExplorerActivity.class);
        // ExplorerActivity and the tests use this same "STORAGE" key.
        intent.putExtra("STORAGE", storage);
        startActivity(intent);
    }
}
