/*
 * Downloads a batch of images on the IntentService worker thread and saves them into the app's
 * private image folder. onHandleIntent reads the ZeroImage list and a fullImages flag from the
 * intent and turns them into ImageId entries. It then chooses a base URL from the MAIN_URL
 * preference and posts one JSON ImageDownloadRequest carrying the logged-in user's device info and
 * bearer token. On HTTP 200 with a success code, each returned image that has bytes is written to
 * a file named by its bare id, replacing any older file. The code only logs failures and sends
 * nothing back to the caller.
 */
package za.co.talderex.priviro;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.talderex.priviro.types.ZeroImage;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class GetImageIntentService extends IntentService {

    private GZIPOutputStream gzipOS = null;
    /**
     * IntentService handles queued intents one after another on a single worker thread, so this
     * buffer and the list fields are never used by two requests at once.
     */
    private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
    private ImageDownloadRequest request;
    
    private Context context;
    
    private List<ZeroImage> images;
    private List<ImageId> imageIds;
    
    
    public GetImageIntentService() {
        // The worker thread is given an empty name.
        super( "" );
        this.context = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	// The intent must carry an images parcelable list; without it images is null and the size
    	// call below throws.
    	images = intent.getParcelableArrayListExtra("images");
    	    	
		Log.i("DEBUG", "Getting " + images.size() + " images...");

    	// fullImages defaults to false and is applied to every id in the batch.
    	boolean fullImages = intent.getBooleanExtra("fullImages", false);
    	
    	imageIds = new ArrayList<>();
    	
    	ImageId imageId;
    	
    	for (ZeroImage image : images) {
    		imageId = new ImageId();
    		imageId.setFullImage(fullImages);
    		imageId.setImageId(image.getImageId());
    		
    		imageIds.add(imageId);
    	}

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        
        // MAIN_URL is matched by substring, and the first match wins. api. gives
        // service_phoenix_prodURL, api-qa. gives service_phoenix_qaURL and int01. gives
        // service_phoenix_intURL. Anything else, unmatched values included, gets
        // service_phoenix_baseURL.
        String url = (prefs.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).contains("api.")) ? getResources().getString(R.string.service_phoenix_prodURL) 
        		   : (prefs.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).contains("api-qa.")) ? getResources().getString(R.string.service_phoenix_qaURL) 
        		   : (prefs.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).contains("int01.")) ? getResources().getString(R.string.service_phoenix_intURL) 
        		   : getResources().getString(R.string.service_phoenix_baseURL);
        
        // The download path resource is appended to whichever base was chosen.
        url += this.getResources().getString(R.string.url_download_phoenix_images);
		
        List<Image> fullImageList = new ArrayList<>();
        
        try {
    		// setFollowRedirects is static, so it applies to every HttpURLConnection in the
    		// process.
    		HttpURLConnection.setFollowRedirects( true );
    		StringBuilder response = new StringBuilder();
            String jsonToSubmit;

        	URL obj;
        	DataOutputStream wr;
    		Reader in;
        	
			obj = new URL (url);
			
            request = new ImageDownloadRequest();
            DeviceInfo deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context);
            Gson jsonObj = GsonHelper.customGson;
            
            request.setDeviceInfo( deviceInfo );
            request.setImages( imageIds );
            request.setUserId( AccountsActivity.loggedInUser.getUserID() );
            
            jsonToSubmit = jsonObj.toJson( request );

            System.out.println();
            System.out.println(jsonToSubmit);

            // An empty JSON string skips the request altogether.
            if (jsonToSubmit.length() > 0) {
            	// The buffer is a field, so drop what an earlier intent left in it
            	byteArrayOS.reset();
            	byteArrayOS.write(jsonToSubmit.trim().getBytes(StandardCharsets.UTF_8));
            	
            	// Content-Length counts the UTF-8 bytes of the trimmed JSON.
            	int len = byteArrayOS.toByteArray().length;
            	HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            
            	conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");            
            	conn.setRequestProperty("Accept-Encoding", "gzip");
            	conn.setRequestProperty("Content-Length", String.valueOf(len));
            	conn.setRequestProperty("Content-Language", "en-US");
            	conn.setRequestMethod("POST");
            	conn.setConnectTimeout(15 * 1000);
            	conn.setReadTimeout(15 * 1000);
            	conn.setUseCaches(false);
            	conn.setDoInput(true);
            	conn.setDoOutput(true);
 
            	conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

				Log.w("DEBUG", "Connecting to " + obj.getHost());
			
            	conn.connect();
            
            	wr = new DataOutputStream(conn.getOutputStream());
            	wr.write(byteArrayOS.toByteArray());
            	wr.flush();
            	// Closing the stream after flushing finishes the request body before the response
            	// code is read.
            	wr.close();
            
            	int status = conn.getResponseCode();

            	if (status == HttpURLConnection.HTTP_OK) {
            		// Only a gzip Content-Encoding is decompressed, matching the single encoding
            		// asked for in Accept-Encoding.
            		if ("gzip".equals(conn.getContentEncoding())) {
            			in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
            		
            		} else {
            			in = new InputStreamReader(conn.getInputStream());
            		}

					Log.w("DEBUG", "Reading data...");

					int data = in.read();
					while (data != -1) {
						System.out.print ((char)data);
            			response.append((char)data);
            		
            			data = in.read();
            		
            		}
            	
            		in.close();

                	ImageDownloadResponse r = jsonObj.fromJson( response.toString(), ImageDownloadResponse.class );
            		// Success here is compared with ErrorCode.SUCCESS.getCode().
            		if (r.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
						Log.w("DEBUG", "Images received");
            			List<Image> imagesList = r.getImages();
						Log.w("DEBUG", "Image count: " + imagesList.size());
						Log.w("DEBUG", response.toString());
            		
            			// The adapter reads from this same private folder; mkdir creates only the
            			// last level of the path.
            			File mDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

            			if (! mDir.exists()) {
            				mDir.mkdir();
            			}

    					for (Image image : imagesList) {
            				// Files here are named by the bare image id, with no extension added.
            				File imagePath = new File(mDir + File.separator + image.getImageId());
            				// Each returned id is recorded in fullImageList, without its bytes and
            				// whether or not a file is written.
            				Image imgSave = new Image();
            				imgSave.setImageId(image.getImageId());
            			
            				fullImageList.add(imgSave);
            			
            				// Images with no bytes, or whose path resolves outside the folder, are
            				// skipped. An existing file is deleted first, so the new bytes replace
            				// it entirely.
            				if (image.getImageBytes().length > 0 && isInsideDir(mDir, imagePath)) {
                				if (imagePath.exists()) {
                					imagePath.delete();
                				}
                			
                				imagePath.createNewFile();
        						BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(imagePath));
            					os.write (image.getImageBytes());
            					os.close();            				
            				}

    					}            		
            		
            		}
            	
            	} else if (status == 502) {
            		Log.e("DEBUG", "Error result: " + status);
            	} else {
            		System.out.println (conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
            	}
            }

        } catch (IOException e) {
        	// Any IOException, from connecting through to writing a file, ends the rest of the
        	// batch; files already written stay in place.
        	e.printStackTrace();
        }

        }

    /**
     * This is the same canonical-prefix check the adapter uses. The trailing separator stops a
     * sibling folder with a longer name from matching, and an unresolvable path counts as outside.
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
