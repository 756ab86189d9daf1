/*
 * Renders TypeOfFile entries as list rows showing an icon, the name and the full path, and
 * highlights the row whose position equals mPosition. New rows are inflated and their child views
 * cached in a FilesHolder tag, while recycled rows reuse that tag. FileBrowser sets mPosition to
 * the clicked row, or -1 to clear the highlight.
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

import za.co.talderex.priviro.types.TypeOfFile;

public class FilesAdapter extends ArrayAdapter<TypeOfFile> {

  private Context context;
  private int resource;
  private List<TypeOfFile> data;
  private FilesHolder holder;

  /**
   * Defaults to 0, so the first row is highlighted until setmPosition is called.
   */
  private int mPosition;

  public FilesAdapter(Context context, int resource, List<TypeOfFile> data){
    super(context, resource, data);
    this.context = context;
    this.resource = resource;
    this.data = data;
    this.holder = null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    holder = null;

    // A null convertView means no row is available for recycling, so a new one is inflated.
    if(convertView == null){
      LayoutInflater inflater = LayoutInflater.from(context);
      row = inflater.inflate(resource, parent, false);

      holder = new FilesHolder();
      holder.image = (ImageView) row.findViewById(R.id.file_icon);
      holder.title = (TextView)row.findViewById(R.id.file_text);
      holder.fullPath = (TextView)row.findViewById(R.id.fullPath);
      holder.line = (LinearLayout)row.findViewById(R.id.main_line);

      row.setTag(holder);
    }else{
      holder = (FilesHolder)row.getTag();
    }
    holder.title.setText(data.get(position).getName());
    holder.fullPath.setText(data.get(position).getFullPath());

    // getIcon holds a drawable or mipmap resource id, resolved here on every bind.
    holder.image.setImageDrawable(ContextCompat.getDrawable(context, data.get(position).getIcon()));
    // Both branches set a color because a recycled row may still carry the previous highlight.
    if (mPosition == position) {
      holder.line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryVerySemi));
    }else {
      holder.line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
    }

    row.setTag(holder);
    return row;
  }

  @Override
  public TypeOfFile getItem(int position) {
    // Reads the same list passed to the constructor, so positions match the list FileBrowser
    // built.
    return data.get(position);
  }

  private class FilesHolder{
    ImageView image;
    TextView title;
    TextView fullPath;
    LinearLayout line;
  }

  public int getmPosition() {
    return mPosition;
  }

  public void setmPosition(int mPosition) {
    this.mPosition = mPosition;
  }
}
