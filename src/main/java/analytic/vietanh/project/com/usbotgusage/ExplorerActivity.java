/*
 * Lets the user browse either the device's external storage directory or the first partition of an
 * attached USB mass-storage device in one ListView, chosen by the STORAGE extra. Every listing
 * puts the folder being shown in slot 0 and its entries after it: tapping slot 0 steps up, tapping
 * a folder descends, and tapping a file opens it. USB files are first copied into cachePath on a
 * background thread and then launched through launchIntent. Long-pressing any other slot asks to
 * delete that entry, then re-lists the current folder, and the options menu creates a file or
 * folder in the current USB folder. The navigation fields (dirCurrent/fileParent and their
 * internal twins) and the list behind each adapter are shared state that clicks, deletes and
 * creates all read and rewrite.
 */
package analytic.vietanh.project.com.usbotgusage;

import analytic.vietanh.project.com.usbotgusage.adapter.FilesAdapter;
import analytic.vietanh.project.com.usbotgusage.adapter.FilesInternalAdapter;
import analytic.vietanh.project.com.usbotgusage.constant.Defind;
import analytic.vietanh.project.com.usbotgusage.screen.ViewFileActivity;
import analytic.vietanh.project.com.usbotgusage.screen.ViewImageActivity;
import analytic.vietanh.project.com.usbotgusage.util.MainUtil;
import analytic.vietanh.project.com.usbotgusage.util.USBUtil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ExplorerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static String TAG = "ExplorerActivity: ";
    /**
     * Static, so the value set by the latest onCreate is the one every click, delete and create
     * handler switches on, for any instance of this activity.
     */
    private static int STORAGE;
    ListView listView;

    /**
     * Root directory of the mounted USB file system; slot 0 falls back to it when no usable parent
     * is known.
     */
    UsbFile root;
    /**
     * Parent of dirCurrent, used for the next step up; null means the listing is at root.
     */
    UsbFile fileParent;
    /**
     * USB folder now listed; it is the target of createFileInUSB and the folder reloadListView
     * re-reads.
     */
    UsbFile dirCurrent;
    /**
     * Backing list for the USB listing: index 0 is dirCurrent and index i matches adapter position
     * i, so click and long-click positions index straight into it.
     */
    ArrayList<UsbFile> usbFiles;
    FilesAdapter filesAdapter;

    /**
     * Internal counterpart of usbFiles, with the same layout: the shown folder at index 0, then
     * its entries.
     */
    ArrayList<File> filesInternal;
    FilesInternalAdapter filesInternalAdapter;
    /**
     * Parent of dirCurrentInternal, used by slot 0 to step up; null at the starting folder, where
     * slot 0 just re-lists.
     */
    File fileParentInternal;
    File dirCurrentInternal; //save the current directory visiable

    //file parent of file current dir
    File dirFileParentInternal;


    String nameFileCreate; //name of the file will create
    boolean createIsFolder; //type of the file create(default is file)

    public static File cachePath; //cache dir where files copied from USB

    /**
     * Reads the STORAGE extra, prepares the cache folder and fills the list from the chosen
     * source. The launching intent must carry extras, and a missing STORAGE key reads as 0 through
     * Bundle.getInt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);

        Intent intent = getIntent();
        // STORAGE chooses the source: internal storage or USB OTG; MEMORY_STORAGE and 4 are
        // accepted but do nothing anywhere in this class.
        STORAGE = intent.getExtras().getInt("STORAGE");
        listView = (ListView) findViewById(R.id.lv);

        //initialize the caching space of current context
        cachePath = new File(getFilesDir() + "/cache");
        // The result is ignored, so a cache folder left from an earlier run is simply reused.
        cachePath.mkdirs();

        switch (STORAGE) {
            case Defind.INTERNAL_STORAGE:
                loadInternalStorage();
                break;
            case Defind.MEMORY_STORAGE:
                break;
            case Defind.USBOTG_STORAGE:
                loadUSBOTG();
                break;
        }
    }

    /**
     * Lists the top of external storage and installs the click and long-click handlers for it.
     * Slot 0 is the starting folder itself and there is no parent yet.
     */
    private void loadInternalStorage() {
        // Get an array of File objects, one for each entry in the directory
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File[] fileRoots = new File(filepath).listFiles();
        // An unreadable folder lists as empty.
        if (fileRoots == null) {
            fileRoots = new File[0];
        }
        filesInternal = new ArrayList<>();
        // Slot 0 holds the folder being shown, so the real entries start at index 1.
        filesInternal.add(new File(filepath));
        for (File file : fileRoots) {
            filesInternal.add(file);
        }
        dirCurrentInternal = new File(filepath);
        fileParentInternal = null;

        // Both dialogs are created once and reused by every long click; each long click swaps
        // their content views afresh.
        final Dialog dialog = new Dialog(this);
        final Dialog dialogNotify = new Dialog(this);

        // Initializing the adapter
        filesInternalAdapter = new FilesInternalAdapter(this, filesInternal);

        listView.setAdapter(filesInternalAdapter);
        listView.setOnItemClickListener(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                dialog.setContentView(R.layout.dialog_delete);
                final Button btnOk = (Button) dialog.findViewById(R.id.btnYesDelete);
                Button btnCancel = (Button) dialog.findViewById(R.id.btnNoDelete);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (STORAGE) {
                            case Defind.INTERNAL_STORAGE:
                                //delete internal storage files
                                if (filesInternalAdapter != null) {
                                    // Slot 0 is the folder being shown, which this dialog never
                                    // deletes.
                                    if (position != 0) {

                                        final File tempFile = filesInternal.get(position);

                                        dialogNotify.setContentView(R.layout.dialog_notify);
                                        TextView txt = (TextView) dialogNotify.findViewById(R.id.tvContent);
                                        Button btnOKNofity = (Button) dialogNotify.findViewById(R.id.btnOKNofity);


                                        // File.delete returns false instead of throwing, for
                                        // example on a non-empty directory, so the message is
                                        // chosen from its result.
                                        if (tempFile.delete()) {
                                            txt.setText("Complete delete file");
                                        } else {
                                            txt.setText("Can't delete file");
                                        }
                                        btnOKNofity.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogNotify.dismiss();

                                                //list the folder shown as it now is
                                                reloadInternalListView();
                                            }
                                        });
                                        dialogNotify.show();
                                    }

                                }
                                break;
                            case Defind.MEMORY_STORAGE:
                                break;
                            case Defind.USBOTG_STORAGE:
                                //delete usb storage files
                                if (filesAdapter != null) {
                                    if (position != 0) {
                                        // Indexes usbFiles by the same adapter position, so it
                                        // relies on usbFiles matching what the adapter shows.
                                        final UsbFile tempUsbFile = usbFiles.get(position);
                                        dialogNotify.setContentView(R.layout.dialog_notify);
                                        TextView txt = (TextView) dialogNotify.findViewById(R.id.tvContent);
                                        Button btnOKNofity = (Button) dialogNotify.findViewById(R.id.btnOKNofity);
                                        dialogNotify.show();

                                        try {
                                            // A failed delete surfaces as an IOException, which
                                            // selects the failure message in the catch.
                                            tempUsbFile.delete();
                                            txt.setText("Complete delete file");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            txt.setText("Can't delete file");
                                        }
                                        btnOKNofity.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogNotify.dismiss();

                                                //list the current directory as it now is
                                                reloadListView();
                                            }
                                        });
                                        dialogNotify.show();

                                    }

                                }
                                break;
                            case 4:
                                break;

                        }

                        dialog.dismiss();
                    }
                });
                dialog.show();

                // Returning true consumes the long click, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Mounts every attached mass-storage device, using the first partition of each; each device
     * overwrites root, usbFiles and the adapter, so the last one with a non-empty root is shown, or
     * the first one when all are empty.
     */
    private void loadUSBOTG() {
        // Each device found is initialised, mounted and listed in turn. An IOException from any of
        // them stops the loop and leaves whatever listing an earlier device set.
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
        FileSystem currentFs;

        try {
            UsbFile[] files;
            UsbMassStorageDevice device;
            for (int i = 0; i < devices.length; i++) {
                device = devices[i];
                // init is called before the device's partitions are read.
                device.init();

                // Only the first partition of each device is used.
                currentFs = device.getPartitions().get(0).getFileSystem();
                root = currentFs.getRootDirectory();
                files = root.listFiles();

                final Dialog dialog = new Dialog(this);
                final Dialog dialogNotify = new Dialog(this);

                // null marks root, so the first slot-0 tap falls back to root.
                fileParent = null;

                usbFiles = new ArrayList<UsbFile>();
                // An empty root is shown only when no other device is, so creating on it works.
                if (files.length > 0 || dirCurrent == null) {
                    usbFiles.add(root);
                    for (UsbFile file : files) {
                        usbFiles.add(file);
                    }
                    dirCurrent = root;

                    // Initializing the adapter
                    filesAdapter = new FilesAdapter(this, usbFiles);
                    listView.setAdapter(filesAdapter);
                    listView.setOnItemClickListener(this);

                    // Same delete flow as the internal listing, but bound to the dialogs created
                    // for this device's pass through the loop.
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                            dialog.setContentView(R.layout.dialog_delete);
                            final Button btnOk = (Button) dialog.findViewById(R.id.btnYesDelete);
                            Button btnCancel = (Button) dialog.findViewById(R.id.btnNoDelete);

                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    switch (STORAGE) {
                                        case Defind.INTERNAL_STORAGE:
                                            //delete internal storage files
                                            if (filesInternalAdapter != null) {
                                                if (position != 0) {

                                                    final File tempFile = filesInternal.get(position);

                                                    dialogNotify.setContentView(R.layout.dialog_notify);
                                                    TextView txt = (TextView) dialogNotify.findViewById(R.id.tvContent);
                                                    Button btnOKNofity = (Button) dialogNotify.findViewById(R.id.btnOKNofity);


                                                    if (tempFile.delete()) {
                                                        txt.setText("Complete delete file");
                                                    } else {
                                                        txt.setText("Can't delete file");
                                                    }
                                                    btnOKNofity.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogNotify.dismiss();

                                                            //list the folder shown as it now is
                                                            reloadInternalListView();
                                                        }
                                                    });
                                                    dialogNotify.show();
                                                }

                                            }
                                            break;
                                        case Defind.MEMORY_STORAGE:
                                            break;
                                        case Defind.USBOTG_STORAGE:
                                            //delete usb storage files
                                            if (filesAdapter != null) {
                                                if (position != 0) {
                                                    final UsbFile tempUsbFile = usbFiles.get(position);
                                                    dialogNotify.setContentView(R.layout.dialog_notify);
                                                    TextView txt = (TextView) dialogNotify.findViewById(R.id.tvContent);
                                                    Button btnOKNofity = (Button) dialogNotify.findViewById(R.id.btnOKNofity);
                                                    dialogNotify.show();

                                                    try {
                                                        tempUsbFile.delete();
                                                        txt.setText("Complete delete file");
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                        txt.setText("Can't delete file");
                                                    }
                                                    btnOKNofity.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogNotify.dismiss();

                                                            //list the current directory as it now is
                                                            reloadListView();
                                                        }
                                                    });
                                                    dialogNotify.show();

                                                }

                                            }
                                            break;
                                        case 4:
                                            break;

                                    }

                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            return true;
                        }
                    });

                }


            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Slot 0 steps up, or re-lists when no parent is known. A folder slot descends, and a file
     * slot opens without touching the navigation fields. Internal files open directly; USB files
     * are copied to the cache first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (STORAGE) {
            case Defind.INTERNAL_STORAGE:
                //click files on internal storage
                if (filesInternalAdapter != null) {
                    File tempFile;
                    if (position == 0) {
                        // Example: from the start folder R, tapping child R/D sets
                        // fileParentInternal to R and dirCurrentInternal to R/D. Then tapping slot
                        // 0 lists R, makes R current and stores R's own parent.
                        if (fileParentInternal != null) {
                            tempFile = fileParentInternal;
                            fileParentInternal = tempFile.getParentFile();
                            dirCurrentInternal = tempFile;
                        } else {
                            tempFile = dirCurrentInternal;
                        }
                    } else {
                        // Any other slot is a child; a folder becomes current and its parent is
                        // remembered for the next step up, a file opens without changing them.
                        tempFile = filesInternal.get(position);
                        if (tempFile.isDirectory()) {
                            fileParentInternal = tempFile.getParentFile();
                            dirCurrentInternal = tempFile;
                        }
                    }

                    // tempFile here is either the folder just entered or stepped up to, or a plain
                    // file picked from the list.
                    if (tempFile.isDirectory()) {
                        File[] files = tempFile.listFiles();
                        // An unreadable folder lists as empty.
                        if (files == null) {
                            files = new File[0];
                        }

                        // The listing is rebuilt in the slot-0-first layout and pushed into the
                        // existing adapter rather than a new one.
                        filesInternal = new ArrayList<File>();
                        filesInternal.add(tempFile);
                        for (File file : files) {

                            filesInternal.add(file);
                        }
                        filesInternalAdapter.clear();
                        filesInternalAdapter.addAll(filesInternal);
                        filesInternalAdapter.notifyDataSetChanged();
                    } else {
                        //click in file have at the end

                        launchIntent(tempFile);

                    }
                }

                break;
            case Defind.MEMORY_STORAGE:
                break;
            case Defind.USBOTG_STORAGE:
                //click files on usb files
                if (filesAdapter != null) {
                    UsbFile tempUsbFile;
                    if (position == 0) {
                        // A parent with a null or empty name is not stepped into; the else branch
                        // returns to root and clears fileParent instead.
                        if (fileParent != null && fileParent.getName() != null && !fileParent.getName().isEmpty()) {
                            tempUsbFile = fileParent;
                            dirCurrent = fileParent;
                            fileParent = tempUsbFile.getParent();
                        } else {
                            tempUsbFile = root;
                            fileParent = null;
                            dirCurrent = root;
                        }

                    } else {
                        tempUsbFile = usbFiles.get(position);
                        // A file opens without changing the folder shown.
                        if (tempUsbFile.isDirectory()) {
                            fileParent = tempUsbFile.getParent();
                            dirCurrent = tempUsbFile;
                        }
                    }
                    // Listing errors are only logged, which leaves the previous entries on screen
                    // even though dirCurrent may already have moved.
                    if (tempUsbFile.isDirectory()) {
                        try {
                            UsbFile[] files = tempUsbFile.listFiles();
                            usbFiles = new ArrayList<UsbFile>();
                            usbFiles.add(tempUsbFile);
                            for (UsbFile file : files) {
                                usbFiles.add(file);
                            }
                            filesAdapter.clear();
                            filesAdapter.addAll(usbFiles);
                            filesAdapter.notifyDataSetChanged();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final UsbFile file = tempUsbFile;
                        // The indeterminate dialog covers the copy, whose length is not reported
                        // as progress.
                        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Processing...");
                        progressDialog.show();
                        // The copy runs off the UI thread so reading from the USB device does not
                        // block the screen.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    copyFileToCache(file);
                                    progressDialog.dismiss();
                                    // Uses the same name resolution as copyFileToCache, so it
                                    // opens the file just written; it is launched on the UI
                                    // thread, where its toast can show.
                                    final File f = cacheFileFor(file.getName());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            launchIntent(f);
                                        }
                                    });


                                } catch (Exception e) {
                                    // Any failure, including a name that cacheFileFor rejects,
                                    // only dismisses the progress dialog, so nothing is opened.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }
                        });

                        thread.start();
                    }
                }

                break;
            case 4:
                break;


        }

    }


    //with each file select open with suitable methods
    private void launchIntent(File f) {

        // The extension is the text after the last dot. For "photo.JPG" it is "JPG"; with no dot,
        // lastIndexOf gives -1, so the whole name, such as "README", is taken as the type.
        String type = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length());
        Intent intent;
        // Image extensions are compared in upper case and the others in lower case, so every
        // branch matches regardless of the name's case. Images open in the app's own viewer, given
        // the absolute path.
        if (type.toUpperCase().equals("PNG") ||
                type.toUpperCase().equals("JPG") ||
                type.toUpperCase().equals("JPG") ||
                type.toUpperCase().equals("JPEG")) {
            intent = new Intent(this, ViewImageActivity.class);
            intent.putExtra("urlFile", f.getAbsolutePath());
        } else if (type.toLowerCase().equals("mp4") ||
                type.toLowerCase().equals("m4a") ||
                type.toLowerCase().equals("m4p") ||
                type.toLowerCase().equals("m4b") ||
                type.toLowerCase().equals("m4r") ||
                type.toLowerCase().equals("m4v")
                ) {
            //launch video player
            intent = new Intent(Intent.ACTION_VIEW);
            // Media, office and package files are handed to whatever app handles ACTION_VIEW for
            // the file URI and the type MainUtil.getMimetype reports.
            intent.setDataAndType(Uri.fromFile(f), MainUtil.getMimetype(f));
        } else if (type.toLowerCase().equals("mp3")) {
            //launch music player

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), MainUtil.getMimetype(f));

        } else if (type.toLowerCase().equals("doc") ||
                type.toLowerCase().equals("docx") ||
                type.toLowerCase().equals("dot") ||
                type.toLowerCase().equals("wbk") ||
                type.toLowerCase().equals("docm") ||
                type.toLowerCase().equals("dotx") ||
                type.toLowerCase().equals("dotm") ||
                type.toLowerCase().equals("dotb") ||
                type.toLowerCase().equals("xls") ||
                type.toLowerCase().equals("xlsx") ||
                type.toLowerCase().equals("xltx") ||
                type.toLowerCase().equals("ppt")) {


            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), MainUtil.getMimetype(f));


        } else if (type.toLowerCase().equals("apk")) {
            //open the package with a matching app

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), MainUtil.getMimetype(f));

        } else {
            // Any extension not listed above falls back to the app's own file viewer.
            intent = new Intent(this, ViewFileActivity.class);
            intent.putExtra("urlFile", f.getAbsolutePath());
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // No app registered for the built intent leads to a toast instead of a crash.
            Toast.makeText(this, getString(R.string.toast_no_app_match), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Shows the name dialog for any selected menu item; only the create-file and create-folder
     * items set a title, and create-folder also pre-fills the name. The return value is the
     * superclass's.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_create);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final EditText etName = (EditText) dialog.findViewById(R.id.etName);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        // Reset on every selection, so an item other than the two create entries leaves the dialog
        // creating a file.
        createIsFolder = false; //default is create a file
        switch (id) {
            case R.id.createFile:
                tvTitle.setText("Create file");
                createIsFolder = false;
                break;
            case R.id.createFolder:
                tvTitle.setText("Create Folder");
                etName.setText("Folder");
                createIsFolder = true;
                break;
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read when OK is pressed, so edits made after the dialog opened are
                // used.
                nameFileCreate = String.valueOf(etName.getText());
                // Only USB storage creates anything; the other storage types just close the dialog.
                switch (STORAGE) {
                    case Defind.INTERNAL_STORAGE:
                        break;
                    case Defind.MEMORY_STORAGE:
                        break;
                    case Defind.USBOTG_STORAGE:
                        // Creating before reloading lets the fresh listing of dirCurrent include
                        // the new entry.
                        createFileInUSB();
                        reloadListView();
                        break;
                    case 4:
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        return super.onOptionsItemSelected(item);
    }


    //createa a file on usb storage
    private void createFileInUSB() {

        // Both helpers act on dirCurrent with the name from the dialog, so the OK handler must set
        // nameFileCreate first.
        if (createIsFolder) {
            USBUtil.createFolder(dirCurrent, nameFileCreate);
        } else {
            USBUtil.createFile(dirCurrent, nameFileCreate);
        }

    }

    //copy a file on USB Storage into Cache
    private void copyFileToCache(UsbFile entry) throws IOException {
        // Writes through FileOutputStream, so an earlier cached file with the same name is
        // truncated and replaced.
        File cacheFile = cacheFileFor(entry.getName());
        // Copies in 4096-byte chunks through one reused buffer.
        ByteBuffer buffer = ByteBuffer.allocate(0x1000);
        long length = entry.getLength();
        long offs = 0;

        // An IOException from reading or writing is logged and passed on, so the caller opens
        // nothing; the stream is closed either way.
        try (FileOutputStream out = new FileOutputStream(cacheFile)) {

            // Example: a 10000-byte file is read as 4096, 4096 and 1808 bytes, with offs going
            // from 0 to 4096, 8192 and 10000. A zero-length file skips the loop and leaves an
            // empty cache file.
            while (offs < length) {
                // The limit is the smaller of a full buffer and the bytes left, so the last read
                // stops at the end of the file; the min keeps the cast to int within range.
                buffer.limit((int) Math.min(buffer.capacity(), length - offs));
                entry.read(offs, buffer);
                // Writes exactly the limit's worth of bytes from the backing array, so a short
                // final chunk adds no stale bytes.
                out.write(buffer.array(), 0, buffer.limit());
                offs += buffer.limit();
                // clear resets position and limit so the next read fills the buffer from its
                // start.
                buffer.clear();
            }
        } catch (IOException e) {
            Log.e("===> ", "error copying!", e);
            throw e;
        }
    }


    //resolve a file name inside the cache dir
    private static File cacheFileFor(String name) throws IOException {
        // cachePath is set in onCreate, so this static helper needs an instance to have been
        // created first.
        File cacheFile = new File(cachePath, name);
        String base = cachePath.getCanonicalPath();
        String target = cacheFile.getCanonicalPath();
        // The target must lie strictly inside the cache folder. A name such as "../notes.txt"
        // canonicalises to the folder's parent and fails. The appended separator also rejects a
        // sibling such as ".../cache2/x", which begins with the text of ".../cache".
        if (!target.startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return cacheFile;
    }

    /**
     * Re-reads dirCurrent after a create or a delete; slot 0 holds dirCurrent itself, as in every
     * other listing.
     */
    private void reloadListView() {
        UsbFile[] files;
        try {
            // dirCurrent must be set and filesAdapter built, which only happens after loadUSBOTG
            // listed a device. A listing error is logged and leaves the old entries shown.
            files = dirCurrent.listFiles();
            usbFiles = new ArrayList<UsbFile>();
            usbFiles.add(dirCurrent);
            for (UsbFile file : files) {
                usbFiles.add(file);
            }
            filesAdapter.clear();
            filesAdapter.addAll(usbFiles);
            filesAdapter.notifyDataSetChanged();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-reads dirCurrentInternal after a delete; slot 0 holds dirCurrentInternal itself, as in
     * every other listing.
     */
    private void reloadInternalListView() {
        // Relies on dirCurrentInternal and filesInternalAdapter having been set by
        // loadInternalStorage.
        filesInternal = new ArrayList<File>();
        filesInternal.add(dirCurrentInternal);
        for (File file : dirCurrentInternal.listFiles()) {
            filesInternal.add(file);
        }
        filesInternalAdapter.clear();
        filesInternalAdapter.addAll(filesInternal);
        filesInternalAdapter.notifyDataSetChanged();
    }


}
