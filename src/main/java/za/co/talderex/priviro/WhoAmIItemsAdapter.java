/*
 * Renders TypeOfWhoAmIOption entries as tiles with a title, an optional subtitle and an image in a
 * card. It reuses recycled views through a holder that also keeps the layout's original title
 * height and image width. Every row resets those sizes and the card elevation to suit its own
 * data, so a recycled view never keeps another row's settings. Position 0 gets a URL-loaded,
 * wider, cropped and raised image tile, and every other position gets its drawable at the original
 * width.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfWhoAmIOption;

public class WhoAmIItemsAdapter extends ArrayAdapter<TypeOfWhoAmIOption> {

    private Context context;
    private int resource;
    private List<TypeOfWhoAmIOption> data;

    /**
     * The list position shown as the special image tile.
     */
    private final int OPTION_MY_DETAILS = 0;

    public WhoAmIItemsAdapter(Context context, int resource, List<TypeOfWhoAmIOption> data) {
        super(context, resource, data);

        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder;

        // A holder is created only when a view is inflated, so it always records the layout's
        // unmodified sizes.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);

            holder = new ItemHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemHolder)convertView.getTag();
        }


        holder.title.setText(data.get(position).getTitle());

        // A blank or whitespace-only subtitle hides the subtitle and stretches the title to fill
        // the tile. getSubTitle must not return null here.
        if(data.get(position).getSubTitle().trim().isEmpty()) {
            holder.subTitle.setVisibility(View.GONE);

            ViewGroup.LayoutParams buttonLayoutParams = holder.title.getLayoutParams();
            buttonLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            holder.title.setLayoutParams(buttonLayoutParams);
        }
        else {
            holder.subTitle.setText(data.get(position).getSubTitle());
            holder.subTitle.setVisibility(View.VISIBLE);

            // Restores the title's original height, because a recycled view may still carry
            // MATCH_PARENT from a row with no subtitle.
            ViewGroup.LayoutParams titleLayoutParams = holder.title.getLayoutParams();
            titleLayoutParams.height = holder.titleHeight;

            holder.title.setLayoutParams(titleLayoutParams);
        }


        if(position == OPTION_MY_DETAILS){
            holder.image.setImageURL(context, data.get(position).getImageId(), true, true, null);
            // The width is 1.24 times the image height. For example, a height of 100 px gives a
            // width of 124 px.
            holder.image.getLayoutParams().width = (int) (holder.image.getLayoutParams().height * 1.24f);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.cardView.setElevation(4);
        }
        else {
            holder.image.setImageDrawable(data.get(position).getImage());
            // Resets the width recorded at inflation, because the recycled view may have been
            // widened for position 0.
            holder.image.getLayoutParams().width = holder.imageWidth;
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.cardView.setElevation(0);
        }

        return convertView;
    }

    class ItemHolder {
        private TextView title;
        private TextView subTitle;
        private TileImageView image;
        private CardView cardView;
        private int titleHeight;
        private int imageWidth;

        ItemHolder(View v){
            title = (TextView) v.findViewById(R.id.item);
            subTitle = (TextView) v.findViewById(R.id.textView1);
            image = (TileImageView) v.findViewById(R.id.icon);
            cardView = v.findViewById(R.id.tile_cardview);
            // Read straight after inflation, before getView changes any sizes.
            titleHeight = title.getLayoutParams().height;
            imageWidth = image.getLayoutParams().width;
        }
    }
}
