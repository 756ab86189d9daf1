/*
 * Binds each Friend in a list to a row showing a tinted person silhouette or a saved photo, the
 * nickname, the friended date, and the status with the phone number. getView looks for the
 * friend's photo as <imageId>.jpg in the app's private image folder. If that file is missing, or
 * the friend has no image id but is Active, it starts a FindFriend request and shows the
 * silhouette meanwhile. FindFriend posts a JSON phone request with a bearer token. On a successful
 * reply it writes the returned bytes into that folder under the returned id. It then loads them
 * into the row's ImageView only if the view's tag still holds the phone number the request was
 * made for.
 */
package za.co.talderex.priviro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Reads items from the same list given to the ArrayAdapter base, so the positions the list view
 * passes index straight into data.
 */
public class FriendsItemAdapter extends ArrayAdapter<Friend> {

    private Context 		context;
    /**
     * Reassigned at every getView call to the holder of the row being bound, and only used within
     * that call.
     */
    private FriendViewHolder 	holder;
    private List<Friend> 	data;
    /**
     * The layout inflated for new rows; FriendViewHolder expects it to contain the itemImage,
     * titleText, itemDate, itemDescription and itemStatus views.
     */
    private int 			resource;

    public FriendsItemAdapter(Context context, int resource, List<Friend> data)
    {
        super (context, resource, data);
        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	// The theme defaults to DARK when unset. Only the exact value LIGHT picks the dark icon
    	// colour, so a light theme gets dark icons and any other value gets light ones.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    	int colour;
    	
    	if (prefs.getString("theme", "DARK").equals("LIGHT")) {
    	    colour = ContextCompat.getColor(this.context, R.color.colorToolbarIconsDark);
    	} else {
    	    colour = ContextCompat.getColor(this.context, R.color.colorToolbarIconsLight);
    	}
    	
    	// The silhouette is loaded and tinted on every bind. It serves as the Glide placeholder
    	// and as the image shown while no photo is saved.
    	Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.ic_person_silhouette);
    	DrawableCompat.wrap(drawable);
    	DrawableCompat.setTint(drawable, colour);
    	
        View row; 
        // A recycled row already carries its holder as its tag, set at the end of this method, so
        // child views are looked up only when a row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resource, parent, false);

            holder = new FriendViewHolder (row);
        }
        else {
            row = convertView;
            holder = (FriendViewHolder) row.getTag ();
        }

        // List view positions are zero or more, so this runs for every real row; a negative
        // position returns the row with its old contents.
        if (position > -1) {
            Friend item = data.get(position);	            	

            // Marks the row's image with the friend it now shows, so a lookup started for an
            // earlier friend on this recycled row does not load into it.
            holder.image.setTag(R.id.itemImage, String.valueOf(item.getPhoneNumber()));

            // A non-empty image id means the friend has a photo, expected under this id as a .jpg
            // in the folder named by the image_folder resource, where FindFriend also writes it.
            if (item.getImage().getImageId() != null && !item.getImage().getImageId().isEmpty()) {
            	File mDir = context.getDir(this.context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                File imagePath = new File(mDir + File.separator + item.getImage().getImageId() + ".jpg");        		
                boolean exists = imagePath.exists();

                try {
                    if (exists) {
                    	// A saved file is shown directly, and no network request is made.
                    	Glide.with(context).load(imagePath).apply(new RequestOptions().placeholder(drawable).centerCrop()).into(holder.image);
                    } else {
                    	// MAIN_URL, or the default base URL resource, is mapped to a phoenix base
                    	// URL by substring. The first matching check wins, and a value matching
                    	// none is used unchanged.
                    	String mainUrl = prefs.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
                    	String url;
                    	
                    	if (mainUrl.contains("dev02.")) {
                    		mainUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                    		
                    	} else if (mainUrl.contains("api-qa.")) {
                    		mainUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                    		
                    	} else if (mainUrl.contains("api.")) {
                    		mainUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                    		
                    	} else if (mainUrl.contains("int01.")) {
                    		mainUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                    		
                    	}

                    	url = mainUrl + context.getResources().getString(R.string.url_phoenix_friend_find);

                    	// The friend's phone number is both the number looked up and the key later
                    	// compared with the ImageView tag. The logged-in user's IDD is sent as the
                    	// country code, and the current access token as the bearer secret.
                    	new FindFriend (context).execute(url, item.getUserId(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), item.getPhoneNumber(), holder.image, AccountsActivity.accessToken);

                    	// Shows the silhouette until FindFriend has saved and loaded the photo.
                    	Glide.with(context).load(drawable).apply(new RequestOptions().placeholder(drawable).centerCrop()).into(holder.image);

                    }
                } catch (Exception e) {
                    // ignore
                }

            } else {
            	// Without an image id, only friends whose status is Active in any letter case are
            	// looked up; the silhouette is shown either way.
            	if (item.getStatus().equalsIgnoreCase("Active")) {
                	String mainUrl = prefs.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
                	String url;
                	
                	if (mainUrl.contains("dev02.")) {
                		mainUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
                		
                	} else if (mainUrl.contains("api-qa.")) {
                		mainUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
                		
                	} else if (mainUrl.contains("api.")) {
                		mainUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
                		
                	} else if (mainUrl.contains("int01.")) {
                		mainUrl = context.getResources().getString(R.string.service_phoenix_intURL);
                		
                	}

                	url = mainUrl + context.getResources().getString(R.string.url_phoenix_friend_find);

                	new FindFriend (context).execute(url, item.getUserId(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), item.getPhoneNumber(), holder.image, AccountsActivity.accessToken);
            	}
            	
            	Glide.with(context).load(drawable).apply(new RequestOptions().placeholder(drawable).centerCrop()).into(holder.image);

            }

            holder.titleText.setText(item.getNickName());

	        // The pattern comes from the date_stamp_format resource and is applied in the device's
	        // default locale.
	        SimpleDateFormat sdf = new SimpleDateFormat (context.getString(R.string.date_stamp_format), Locale.getDefault());
	        holder.itemDate.setText(sdf.format(item.getDateFriended()));
        
            // Status Active is shown as Registered, and any other non-empty status is shown as is.
            // For example, Active with number 821234567 gives "Registered 821234567", while an
            // empty status gives just "821234567". This check is case-sensitive, so "active" is
            // shown unchanged.
            holder.itemDescription.setText(new StringBuilder().append((item.getStatus().length() > 0) ? ((item.getStatus().equals("Active")) ? "Registered" : item.getStatus()) + " " : "" ).append(item.getPhoneNumber()));
        }

        // Storing the holder as the row tag is what lets a recycled row skip the view lookups.
        row.setTag (holder);
        return row;
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    class FriendViewHolder
    {
        ImageView image;
        TextView  titleText;
        TextView  itemDate;
        TextView  itemDescription;
        TextView  itemStatus;

        FriendViewHolder(View v)
        {
            image = (ImageView) v.findViewById(R.id.itemImage);
            titleText = (TextView) v.findViewById(R.id.titleText);
            itemDate = (TextView) v.findViewById(R.id.itemDate);
            itemDescription = (TextView) v.findViewById(R.id.itemDescription);
            itemStatus = (TextView) v.findViewById(R.id.itemStatus);
        }
    }
    
    /**
     * startInBackground builds and posts the lookup and returns the response text. onPostExecute
     * parses that text, saves the photo and shows it if the row still belongs to the same friend.
     */
    private static class FindFriend extends BackgroundTask {
    
        private Context 				context;
		private String 					dataToSubmit;
    	private GenericPhoneRequest 	request;
    	/**
    	 * image, secret and lookupKey are filled in startInBackground and read in onPostExecute,
    	 * so one instance serves one execute call.
    	 */
    	ImageView 						image;

    	long customerId;
    	long accountId;
    	
    	String name;
    	String secret;
    	String lookupKey;
    	    	
    	
        FindFriend(Context context) {
            super(context);
            this.context = context;
            
        }

        /**
         * Reads params by position: 0 is the URL, 2 the country code, 3 the phone number, 4 the
         * target ImageView and 5 the access token.
         */
        @Override
        protected Object startInBackground( Object... params ){
        	
            request = new GenericPhoneRequest();
            request.setDeviceInfo( ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context) );
            	
            String url = params[0].toString();

            request.setPhoneCountryCode(params[2].toString());
            request.setPhoneNumber(params[3].toString());
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
        	image = (ImageView) params[4];
            secret = params[5].toString();
            lookupKey = params[3].toString();

			
        	StringBuilder response = new StringBuilder();
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        	String jsonToSubmit;

			 // The request is serialised once; dataToSubmit keeps the same JSON for the log lines
			 // below.
			 jsonToSubmit =  dataToSubmit = GsonHelper.customGson.toJson( request );
				
			try {			
				// An empty JSON string leaves the buffer empty, which gives a Content-Length of 0.
				if (jsonToSubmit.length() > 0) {
					byteArrayOS.write( dataToSubmit.trim().getBytes(StandardCharsets.UTF_8) );
				}
				
				URL obj;
				DataOutputStream wr;
				Reader in;
				
				obj = new URL(url);
				
				System.out.println ("Connecting to: " + params[0].toString());
				System.out.println ("Submitting   : " + dataToSubmit);

				// Content-Length is the UTF-8 byte count of the trimmed JSON, which differs from
				// its character count when it holds non-ASCII text.
				int len = byteArrayOS.toByteArray().length;
				HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
				conn.setRequestProperty("Content-Length", String.valueOf(len));				           	        
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setRequestProperty("Authorization", "Bearer " + secret);
				// Both connecting and each read are limited to 15 000 ms. A stall then ends in an
				// IOException, which yields an empty response.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();

				wr = new DataOutputStream(conn.getOutputStream());
				wr.write(byteArrayOS.toByteArray());
				wr.flush();

				int status = conn.getResponseCode();


				if (status == HttpURLConnection.HTTP_OK) {
					// The body is decompressed only when the server reports gzip, and it is then
					// read one character at a time into response.
					if ("gzip".equals(conn.getContentEncoding())) {
						in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
						System.out.println ("Reading gzip data.....");

					} else {
						System.out.println ("Reading not zipped data...");
						in = new InputStreamReader(conn.getInputStream());
					}

					int data = in.read();
					while (data != -1) {
						response.append((char)data);

						data = in.read();
					}
					in.close();

				} else {
					// A 502 is turned into a JSON body with a standardError object holding the
					// code and message, so onPostExecute still gets parseable text. Any other
					// non-200 status leaves the response empty.
					if (status == 502) {
						JSONObject jsonResponseContainer = new JSONObject();

						JSONObject jsonResponse = new JSONObject();
						jsonResponse.put("code", status);
						jsonResponse.put("message", conn.getResponseMessage());

						jsonResponseContainer.put("standardError", jsonResponse);

						response.append(jsonResponseContainer.toString());

					} else {
						System.out.println (conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
					}

				}

				conn.disconnect();

				
			} catch (IOException | JSONException e) {
				// After an I/O or JSON failure, an empty response is returned.
				e.printStackTrace();
				response.setLength(0);
			}

            return response;
        }

       @Override
       protected void onPostExecute( Object responseString ) {
			Log.e ("Friend", responseString.toString());
	        FindFriendResponse response = GsonHelper.customGson.fromJson( responseString.toString(), FindFriendResponse.class );

        	// An empty body (failed request) parses to null
        	if (response != null && response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
            	// Success above is judged by comparing errorCode with the ordinal of
            	// ErrorCode.SUCCESS, that is, its position in the enum.
            	byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                String imageId = response.getFriend().getImage().getImageId();
                
        		// A photo is saved only when bytes are present and the id is non-empty; otherwise
        		// the row keeps the silhouette.
        		if (Objects.nonNull(imageBytes) && (imageBytes.length > 0) && !imageId.isEmpty()) {
        			File mDir = this.context.getDir(this.context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
    
        			if (! mDir.exists()) {
        				mDir.mkdirs();
        			}
    
        			// This is the same name getView checks, so the next bind of this friend shows
        			// the file without a request.
        			File imagePath = new File (mDir + File.separator + imageId + ".jpg");
        			// The canonical-path check rejects an id with path segments that would resolve
        			// outside the image folder. Nothing is written or shown in that case.
        			if (!isInsideDir(mDir, imagePath)) {
        				return;
        			}
        			// The stream is closed in finally, so a failed write does not leave the file
        			// open. Loading below still goes ahead after a failed write.
        			OutputStream os = null;
        			try {
        				os = new BufferedOutputStream (new FileOutputStream(imagePath));
        				os.write (imageBytes);
        			} catch (IOException e) {
        				e.printStackTrace();
        			} finally {
        				if (os != null) {
        					try {
        						os.close();
        					} catch (IOException e) {
        						e.printStackTrace();
        					}
    
        				}
        			}
    
        	        ActivityManager activityManager = (ActivityManager) this.context.getSystemService( Context.ACTIVITY_SERVICE );
        	        // Low-RAM devices decode as RGB_565, two bytes per pixel instead of the four
        	        // of ARGB_8888. The disk cache is off in both cases.
        	        RequestOptions options = ( activityManager.isLowRamDevice() )
        	                ? new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_RGB_565).centerCrop().placeholder(null).skipMemoryCache(false)
        	                : new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_ARGB_8888).centerCrop().placeholder(null).skipMemoryCache(false);
        	   
        	        // The row may now show another friend; the saved file is found on its next bind.
        	        if (!lookupKey.equals(image.getTag(R.id.itemImage))) {
        	            return;
        	        }
        	        // Loads the just-saved file into the row the request was made for.
        	        Glide.with(this.context).load(imagePath).apply(options).into(image);
        	        // postInvalidate asks for a redraw and may be called from any thread.
        	        image.postInvalidate();
        		}
        	}

       }

       /**
        * A trailing separator is added before the prefix test, so a sibling folder whose name
        * starts with the folder's name, such as images2 next to images, does not pass. A path that
        * cannot be resolved counts as outside.
        */
       private static boolean isInsideDir(File dir, File file) {
           try {
               String base = dir.getCanonicalPath() + File.separator;
               return file.getCanonicalPath().startsWith(base);
           } catch (IOException e) {
               return false;
           }
       }
    	
    }
    
}
