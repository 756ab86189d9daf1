package za.co.talderex.priviro.types;

import android.graphics.drawable.Drawable;

/** One tile of the "who am I" options screen: title, subtitle, and either a drawable or an image id. */
public class TypeOfWhoAmIOption {
    private String title;
    private String subTitle;
    private Drawable image;
    private String imageId;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public Drawable getImage() { return image; }
    public void setImage(Drawable image) { this.image = image; }
    public String getImageId() { return imageId; }
    public void setImageId(String imageId) { this.imageId = imageId; }
}
