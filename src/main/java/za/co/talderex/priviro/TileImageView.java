package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

/**
 * Class for asyncronous loading of images.
 */
public class TileImageView extends AppCompatImageView {

  /**
   * Held weakly so the linked view is not kept alive after it leaves the hierarchy.
   */
  private WeakReference<View> mThisView;
  private boolean mIsDrawn;
  private boolean mCacheFlag = true;
  private URL mImageURL;

  // The id of the view to show/hide
  private int mHideShowResId = -1;
  private ImageFileTask mDownloadThread;

  // Id of the image to download
  private String mImageId = "";
  private boolean mHasFace = false;

  public TileImageView(Context context) {
    super(context);
  }

  public TileImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getAttributes(attrs);
  }

  public TileImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    getAttributes(attrs);
  }

  private void getAttributes(AttributeSet attrs) {
    TypedArray a =
        getContext().obtainStyledAttributes(attrs, R.styleable.TileImageView);
    // Index 0 is the first attribute declared in the TileImageView styleable.
    mHideShowResId = a.getResourceId(0, -1);
    a.recycle();
  }

  private void showView(int visibility) {
    // See if we need to hide any views while the image is null.
    if (mThisView != null) {
      View v = mThisView.get();
      if (v != null) {
        v.setVisibility(visibility);
      }
    }
  }

  /**
   * Clear the image URL and drawable.
   */
  public void clearImage() {
    // A null drawable shows the linked view. A null id makes the next setImageURL skip both the
    // same-id shortcut and the cancel of an old download.
    setImageDrawable(null);
    showView(View.VISIBLE);
    this.mImageURL = null;
    this.mImageId = null;
    this.mIsDrawn = false;
  }

  @SuppressWarnings("unused")
  final URL getLocation() {
    return mImageURL;
  }

  public boolean isLoaded() {
    return mIsDrawn;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The linked view is looked up among the parent's children, so it can only be resolved once
    // attached.
    if (mHideShowResId != -1 && (getParent() instanceof View)) {
      View v = ((View) getParent()).findViewById(mHideShowResId);
      if (v != null) {
        mThisView = new WeakReference<View>(v);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // A null id starts no download and leaves no old id to match after a reattach.
    setImageURL(super.getContext(), null, false, false, null);

    Drawable d = getDrawable();
    if (d != null) {
      d.setCallback(null);
    }

    if (mThisView != null) {
      mThisView.clear();
      mThisView = null;
    }

    mDownloadThread = null;

    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Downloads start lazily on the first draw after a URL is set; mIsDrawn stops each redraw from
    // starting another.
    if (!mIsDrawn && mImageURL != null) {
      try {
        Log.e("IMAGEVIEW",
            getContext().getClass().getSimpleName());
        String telNum;
        String idd;
        // Credentials depend on the host screen. The link screen uses its static number, the login
        // screen uses the stored user whose image id matches this view, and any other screen uses
        // the logged-in user. If no user matches at login, the number and idd stay empty.
        if (getContext().getClass().getSimpleName()
            .equalsIgnoreCase("XeroLinkActivity")) {
          telNum = XeroLinkActivity.phoneNo;
          idd = XeroLinkActivity.idd;
        } else if (getContext() instanceof LoginActivity) {
          String installID = new UniqueInstallID().id(getContext());
          UserDataSource dsource = new UserDataSource(getContext(), installID);
          List<TypeOfUser> allUsers = dsource.getAll();
          dsource.close();
          telNum = "";
          idd = "";
          for (TypeOfUser w : allUsers) {
            if (w.getImageId().equals(this.getImageId())) {
              telNum = w.getTelNumber();
              idd = String.valueOf(w.getIdd());
              break;
            }
          }
        } else {
          telNum = AccountsActivity.loggedInUser.getTelNumber();
          idd = String.valueOf(AccountsActivity.loggedInUser.getIdd());
        }
        DeviceInfo deviceInfo =
            ZeroPreferences.getPhoenixDeviceInfo(telNum, idd, getContext());
        File imageDirectory =
            getContext().getDir(getContext().getResources().getString(
                R.string.image_folder), Context.MODE_PRIVATE);
        if (!imageDirectory.exists()) {
          imageDirectory.mkdir();
        }
        String imageDirectoryPath = imageDirectory.getAbsolutePath();
        Log.w("ImageView",
            "Start download from onDraw TileImageView 219: "
                + imageDirectoryPath + ": " + this.getImageId());
        mDownloadThread = ImageFileManager.startDownload(this, this.mCacheFlag,
            deviceInfo, imageDirectoryPath);
        // Set only after the download starts; if anything throws it stays false, so the next draw
        // tries again.
        mIsDrawn = true;
      } catch (Exception ex) {
        Log.e("ImageView", "Exception on 225");
        ex.printStackTrace();
        // Any failure triggers a token refresh, which requires the view's context to be an
        // Activity.
        new RefreshToken((Activity) getContext(),
            AccountsActivity.loggedInUser, "").run();
      }
    }

    super.onDraw(canvas);
  }

  /**
   * Set the view that this image is related to. If the image is assigned a null
   * drawable then the view will be shown otherwise hidden.
   *
   * @param hideshowview the view to show or hide
   */
  public void setHideView(View hideshowview) {
    mThisView = new WeakReference<View>(hideshowview);
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    // The linked view is shown only while there is no drawable.
    this.showView(drawable == null ? View.VISIBLE : View.INVISIBLE);

    try {
      super.setImageDrawable(drawable);
    } catch (Exception e) {
    }
  }

  @Override
  public void setImageResource(int resid) {
    super.setImageResource(resid);
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
  }

  /**
   * Set the image to download by its id.
   *
   * @param context the context
   * @param newImageId the id of the image
   * @param hasFace whether the image has a face
   * @param cacheFlag whether the image should be cached
   * @param placeholder the drawable shown until the image is loaded
   */
  public void setImageURL(final Context context, String newImageId,
      boolean hasFace, boolean cacheFlag, Drawable placeholder) {
    // The same id returns early and keeps the current drawable, URL and download. A different id
    // cancels the pending download for the old id first.
    if (this.mImageId != null && newImageId != null) {
      if (this.mImageId.equals(newImageId)) {
        return;
      }
      try {
        ImageFileManager.getInstance();
        ImageFileManager.removeDownload(mDownloadThread, mImageId);
      } catch (Exception e) {
      }
    }
    setImageDrawable(placeholder);
    this.mImageId = newImageId;
    this.mHasFace = hasFace;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    try {
      StringBuilder urlBuilder = new StringBuilder();
      // The stored MAIN_URL is lowercased and matched in order; the first match picks the host,
      // and anything else falls back to the base URL.
      String url = prefs.getString(
          "MAIN_URL",
          getResources().getString(R.string.service_baseURL)).toLowerCase();
      if (url.contains("api-qa.")) {
        urlBuilder.append(getResources().getString(R.string.service_phoenix_qaURL));
      } else if (url.contains("api.")) {
        urlBuilder.append(getResources().getString(R.string.service_phoenix_prodURL));
      } else if (url.contains("int01.")) {
        urlBuilder.append(getResources().getString(R.string.service_phoenix_intURL));
      } else {
        urlBuilder.append(getResources().getString(R.string.service_phoenix_baseURL));
      }
      urlBuilder.append(getResources().getString(R.string.url_download_phoenix_images));
      url = urlBuilder.toString();
      // The image id is not appended here; the download is handed this view instead.
      this.mImageURL = new URL(url);
    } catch (MalformedURLException e1) {
      e1.printStackTrace();
    }
    this.mCacheFlag = cacheFlag;
    // Once the view has drawn, onDraw will not start again, so a new id starts its download here
    // using the logged-in user. The login screen has none: there the next draw starts it with the
    // stored user whose image id matches, as onDraw does.
    if (this.mIsDrawn && newImageId != null && getContext() instanceof LoginActivity) {
      this.mIsDrawn = false;
      invalidate();
    } else if (this.mIsDrawn && newImageId != null) {
      DeviceInfo deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(
          AccountsActivity.loggedInUser.getTelNumber(),
          String.valueOf(AccountsActivity.loggedInUser.getIdd()), getContext());
      File imageDirectory =
          getContext().getDir(getContext().getResources().getString(
              R.string.image_folder), Context.MODE_PRIVATE);
      if (!imageDirectory.exists()) {
        imageDirectory.mkdirs();
      }
      String imageDirectoryPath = imageDirectory.getAbsolutePath();
      Log.w("TimeImageView", "CacheFlag: " + this.mCacheFlag);
      Log.w("ImageView",
          "Start download from SetImageURL  " + imageDirectoryPath);
      mDownloadThread = ImageFileManager.startDownload(this, this.mCacheFlag,
          deviceInfo, imageDirectoryPath);
    }
  }

  /**
   * Set the drawable when no view is linked for showing or hiding.
   *
   * @param resource Drawable
   */
  public void setStatusDrawable(Drawable resource) {
    // Status images apply only when no linked view is handling the empty state.
    if (mThisView == null) {
      setImageDrawable(resource);
    }
  }

  /**
   * Set the resource when no view is linked for showing or hiding.
   *
   * @param resid the resource id
   */
  public void setStatusResource(int resid) {
    if (mThisView == null) {
      setImageResource(resid);
    }
  }

  public String getImageId() {
    return mImageId;
  }

  public void setImageId(String imageId) {
    this.mImageId = imageId;
  }

  public boolean isHasFace() {
    return mHasFace;
  }

  public void setHasFace(boolean hasFace) {
    this.mHasFace = hasFace;
  }

  /**
   * Whether we should cache the image or not. (Attribute Defaults to true)
   *
   * @return true if it should cache
   */
  public boolean isCached() {
    return mCacheFlag;
  }

  public void setCacheFlag(boolean cacheFlag) {
    this.mCacheFlag = cacheFlag;
  }

}
