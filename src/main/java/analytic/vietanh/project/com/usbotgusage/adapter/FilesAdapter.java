/*
 * Binds a list of UsbFile entries to rows built from the item_explorer layout. For each row,
 * getView reuses or inflates a view and fills three parts: a name label, a length line and an
 * icon. Row 0 is always labelled "..", and later rows show the name shortened by
 * MainUtil.cutString. Directories get a fixed length text, while files show getLength(). The icon
 * is chosen from the text after the last dot in the name.
 */
package analytic.vietanh.project.com.usbotgusage.adapter;

import analytic.vietanh.project.com.usbotgusage.R;
import analytic.vietanh.project.com.usbotgusage.util.MainUtil;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mjdev.libaums.fs.UsbFile;

import java.util.ArrayList;

public class FilesAdapter extends ArrayAdapter<UsbFile> {
    /**
     * Tag for the extension lines written by Log.d in getView.
     */
    static final String TAG = "FilesAdapter: ";
    View rootView = null;
    Context context ;
    public FilesAdapter(Context context, ArrayList<UsbFile> usbFiles) {
        // The resource id is 0 because getView is overridden and inflates item_explorer itself, so
        // ArrayAdapter's own row layout is never used.
        super(context, 0, usbFiles);
        this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself as enabled, so the ".." row can be clicked like the rest.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UsbFile usbFile = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_explorer, parent, false);

        }

        // Holds the most recently returned row; each call to getView overwrites it.
        rootView = convertView;
        // Lookup view for data population
        RelativeLayout rLContainer = (RelativeLayout)convertView.findViewById(R.id.relativeLayoutItemExplorer);
        ImageView ivIconInItem = (ImageView)convertView.findViewById(R.id.ivIconInItem);
        TextView tvNameInItem = (TextView)convertView.findViewById(R.id.tvNameInItem);
        TextView tvModifiedInItem = (TextView)convertView.findViewById(R.id.tvModifiedInItem);
        // Populate the data into the template view using the data object
        String name = usbFile.getName();
        // Only the label of row 0 is replaced. Its length and icon still come from whatever entry
        // sits at index 0.
        if (position == 0){
            tvNameInItem.setText("..");
        }
        else {
            tvNameInItem.setText(MainUtil.cutString(name));
        }
        if (usbFile.isDirectory()){
            // Directories do not report a size, so the text is a constant. Files show the raw
            // number with no unit, so a 1500-byte file reads "Length: 1500".
            tvModifiedInItem.setText("Length: 4096"+ "B");
        }
        else {
            tvModifiedInItem.setText("Length: " + usbFile.getLength());
        }
        // Every row sets its icon, as a reused view still holds the icon of its last row.
        if (!usbFile.isDirectory()) {
            // The condition index > 0 skips names with no dot and names whose only dot is first.
            // For example, ".hidden" falls through to the generic icon.
            int index = name.lastIndexOf(".");
            if (index > 0) {
                // For "photo.JPG", index is 5 and type is "JPG". For "a.", type is empty and
                // matches no branch, so it gets ic_file.
                String type = name.substring(index + 1, name.length());
                Log.d(TAG, name + " is type: " + type);
                // Comparing the upper-cased extension makes matching case-insensitive, so "jpeg"
                // and "Jpg" both get the image icon.
                if (type.toUpperCase().equals("JPG") || type.toUpperCase().equals("PNG") ||
                        type.toUpperCase().equals("JPG") || type.toUpperCase().equals("JPEG")) {
                    ivIconInItem.setImageResource(R.drawable.ic_image_file);
                } else if (type.toUpperCase().equals("MP4") || type.toUpperCase().equals("FLV") ||
                        type.toUpperCase().equals("AVI")) {
                    ivIconInItem.setImageResource(R.drawable.ic_video_file);
                } else if (type.toUpperCase().equals("MP3")) {
                    ivIconInItem.setImageResource(R.drawable.ic_audio_file);
                } else if (type.toUpperCase().equals("HTML") || type.toUpperCase().equals("HTM")) {
                    ivIconInItem.setImageResource(R.drawable.ic_html_file);
                } else ivIconInItem.setImageResource(R.drawable.ic_file);
            }else {
                ivIconInItem.setImageResource(R.drawable.ic_file);
            }
        } else {
            ivIconInItem.setImageResource(R.drawable.ic_folder);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
