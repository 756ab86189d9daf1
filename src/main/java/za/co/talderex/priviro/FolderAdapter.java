/*
 * Builds list rows for a folder tree, showing each TypeOfFolder's name, full path and expand
 * marker in a reused row view. getView inflates a row once, caches its child views in a holder
 * kept as the row's tag, and reads that holder back when the list returns the row for reuse. The
 * index set through setmPosition is read on every bind: that row gets the open icon and a tinted
 * background, and every other row gets the closed icon and white.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfFolder;

public class FolderAdapter extends ArrayAdapter<TypeOfFolder> {

    private Context context;
    private int resource;
    private List<TypeOfFolder> data;

    private FoldersHolder holder;

    /**
     * Defaults to 0, so the first row is drawn as selected until setmPosition is called, and a
     * change shows only as rows are next bound.
     */
    private int mPosition;

    public FolderAdapter(Context context, int resource, List<TypeOfFolder> data) {
        super(context, resource, data);
        this.context = context;
        this.resource = resource;
        this.data = data;

        holder = null;
    }

    // provides a view for each data item
    // returns the view - to be displayed
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        holder = null;

        // A null row means there is nothing to reuse, so the layout is inflated and its views
        // looked up once; otherwise the tag's holder saves those lookups.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            row = inflater.inflate(resource, parent, false);

            holder = new FoldersHolder();

            holder.image = (ImageView) row.findViewById(R.id.folder_icon);
            holder.title = (TextView) row.findViewById(R.id.folder_text);

            holder.fullPath = (TextView) row.findViewById(R.id.fullPath);
            holder.line = (LinearLayout) row.findViewById(R.id.main_line);

            holder.addDirectory = (TextView) row.findViewById(R.id.add_directories);

            holder.subFolder = (View) row.findViewById(R.id.subfolderSpace);

            row.setTag(holder);
        } else {
            holder = (FoldersHolder) row.getTag();
        }

        holder.title.setText(data.get(position).getName());

        holder.fullPath.setText(data.get(position).getFullPath());

        // Rows with deeper levels show "-" when expanded and "+" when collapsed, and an empty
        // marker when getAdditionalLevels is zero or less.
        if (data.get(position).getAdditionalLevels() > 0) {
            if (data.get(position).isExpanded()) {
                // folder is expanded
                holder.addDirectory.setText("-");
            } else {
                // folder is contracted
                holder.addDirectory.setText("+");
            }
        } else {
            // there are no more levels
            holder.addDirectory.setText("");
        }

        // the selected folder is shown open and highlighted
        if (mPosition == position) {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_folder_open));
            holder.line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryVerySemi));
        } else {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_folder_closed));
            holder.line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }

        row.setTag(holder);

        return row;
    }

    @Override
    public TypeOfFolder getItem(int position) {
        // Reads the backing list directly, so getItem(2) is data.get(2), and an index outside the
        // list throws.
        return data.get(position);
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * Caches one inflated row's child views so rebinding skips findViewById.
     */
    private class FoldersHolder {
        ImageView image;
        TextView title;
        TextView fullPath;
        TextView addDirectory;
        LinearLayout line;
        View subFolder;
    }
}
