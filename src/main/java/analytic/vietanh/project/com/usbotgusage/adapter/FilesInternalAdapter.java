/*
 * Binds a list of java.io.File entries to rows built from the item_explorer layout, mirroring the
 * USB adapter but reading local files. getView reuses or inflates the row and sets "..", or the
 * name shortened by MainUtil.cutString, as the label. It then sets a length line, which is fixed
 * for directories and file.length() for files. Last, it sets an icon chosen from the text after
 * the last dot.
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

import java.io.File;
import java.util.ArrayList;

public class FilesInternalAdapter extends ArrayAdapter<File> {
    /**
     * This tag has the same text as the USB adapter's, so Log.d output from both adapters is
     * indistinguishable by tag.
     */
    static final String TAG = "FilesAdapter: ";
    View rootView = null;
    Context context ;
    public FilesInternalAdapter(Context context, ArrayList<File> files) {
        // The resource id is 0 because getView inflates item_explorer itself instead of relying on
        // ArrayAdapter's default row.
        super(context, 0, files);
        this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        File file = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_explorer, parent, false);

        }

        rootView = convertView;
        // Lookup view for data population
        RelativeLayout rLContainer = (RelativeLayout)convertView.findViewById(R.id.relativeLayoutItemExplorer);
        ImageView ivIconInItem = (ImageView)convertView.findViewById(R.id.ivIconInItem);
        TextView tvNameInItem = (TextView)convertView.findViewById(R.id.tvNameInItem);
        TextView tvModifiedInItem = (TextView)convertView.findViewById(R.id.tvModifiedInItem);
        // Populate the data into the template view using the data object
        String name = file.getName();
        // Only the label changes for row 0; its length and icon still reflect the actual File at
        // that index.
        if (position == 0){
            tvNameInItem.setText("..");
        }
        else {
            tvNameInItem.setText(MainUtil.cutString(name));
        }
        if (file.isDirectory()){
            tvModifiedInItem.setText("Length: 4096"+ "B");
        }
        else {
            // File.length() gives the size in bytes, shown with no unit. A 2048-byte file reads
            // "Length: 2048".
            tvModifiedInItem.setText("Length: " + file.length());
        }
        // Every row sets its icon, as a reused view still holds the icon of its last row.
        if (!file.isDirectory()) {
            int index = name.lastIndexOf(".");
            // Names with no dot, or with a dot only at position 0, get the generic file icon
            // through the else branch.
            if (index > 0) {
                // For "song.mp3", index is 4 and type is "mp3", which upper-cases to "MP3" and
                // selects the audio icon.
                String type = name.substring(index + 1, name.length());
                Log.d(TAG, name + " is type: " + type);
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
