/*
 * Wraps an ApiClient connection that exchanges plist messages with a server. The constructor sets
 * a shared static Context, creates the client and a PackagesUtils instance, then loads SSL
 * material from three streams and throws if that fails. getReport sends a request body and builds
 * a Report only on HTTP 200; it also writes the status code, and on 201 an application id, back
 * onto the request. getPolicySV asks for the scanner version and policy date. uploadAppBin checks
 * that the installed package still matches a request, then uploads its icon and a recompressed
 * copy of its archive; destroy closes the connection.
 */
package net.jalvalix.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import net.jalvalix.api.utils.HashUtil;
import net.jalvalix.api.utils.PackagesUtils;
import net.jalvalix.api.utils.TimeUtil;

/**
 * The main class
 */
public final class ApiCtl
{
	private static final String TAG = "ApiCtl";
    
    private ApiClient connection;
    /**
     * Static, so every instance shares it and each constructor call overwrites it; uploadAppBin
     * takes its cache directory for temporary files.
     */
    protected static Context ctx;
    private PackagesUtils packagesUtils;

    /**
     * @param context application context
     * @param serverUrl server address
     */
    public ApiCtl(Context context, String serverUrl,
                  InputStream cacert, InputStream cert, InputStream key) throws APIInitCertificate
    {
        // init has to run first because it creates the connection used on the next line; a
        // negative result from initSslFromStreams counts as failure, and the streams are passed in
        // key, cert, cacert order, not the constructor's order.
        this.init(context, serverUrl);
        if (0 > connection.initSslFromStreams(key, cert, cacert))
        {
            throw new APIInitCertificate("SSL init error");
        }
    }
    
    private void init(Context context, String serverUrl)
    {
		ApiCtl.ctx = context;
		connection = new ApiClient(serverUrl, ApiCtl.ctx);
		packagesUtils = PackagesUtils.getInstance(context);
    }

    /**
     * Send a package to the server
     * @param request ReportRequest build from a package
     * @return a new report or NULL if the response code is not 200
     */
	public Report getReport(ReportRequest request)
    {
    	Report response = null;

    	StringBuilder recv = new StringBuilder();
    	String message = request.getMessageBody();
    	
    	// sendRequest fills recv with the response body and returns the HTTP status code.
    	int respCode = connection.sendRequest(recv, message);
    	
    	String respLog = "resp : " + recv.toString();

    	String reportData = recv.toString();

		// The status is stored on the request for every outcome, so a caller that gets null back
		// can still see the code.
		request.setResponseCode(respCode);
		switch (respCode)
		{
			case HttpURLConnection.HTTP_OK:
				response = new Report(reportData);
				break;
			// On 201 the body is read as a plist dictionary and its application_id is stored on
			// the request; any parse or cast failure is swallowed, leaving the id unchanged, and
			// null is still returned.
			case HttpURLConnection.HTTP_CREATED:
				try
				{
					NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(reportData.getBytes());
					request.setApplicationId(((NSNumber)rootDict.objectForKey("application_id")).intValue());
				}
				catch (Exception e)
				{
				}
            default:
                break;
		}
		return response;
    }

    protected ContentValues getPolicySV()
    {
    	StringBuilder recv = new StringBuilder();

		NSDictionary rootDict = new NSDictionary();
		rootDict.put("RequestType", new NSString("getPolicySV"));
		String message = rootDict.toXMLPropertyList();

    	int respCode = connection.sendRequest(recv, message);
    	
    	String respLog = "resp : " + recv.toString();

    	String reportData = recv.toString();
    	
    	// Both values stay -1 unless the status is 200 and their keys parse; if "sv" parses but
    	// "policy_date" fails, the scanner version is kept and the date stays -1.
    	int policyDate = -1;
    	int scannerVersion = -1;
    	switch (respCode)
    	{
    		case HttpURLConnection.HTTP_OK:
	    		try
			    {
	    			rootDict = (NSDictionary)PropertyListParser.parse(reportData.getBytes());
	    			scannerVersion = ((NSNumber)rootDict.objectForKey("sv")).intValue();
	    			policyDate = ((NSNumber)rootDict.objectForKey("policy_date")).intValue();
    			}
    			catch (Exception e)
    			{
    			}
    		break;
    		
    		default:
    		break;
    				
    	}

    	ContentValues values = new ContentValues();
    	values.put("sv", scannerVersion);
    	values.put("policy_date", policyDate);
    	return values;
    }
    
    /**
     * Returns 0 when the package is gone, its version code differs or its archive hash differs
     * from the request, -1 on read, recompress or hash failure, and otherwise the code returned by
     * the last upload attempted.
     */
    public int uploadAppBin(ReportRequest request)
	{
		int returnValue = -1;
		
    	int appId = request.getApplicationId();
    	String pkgSig = request.getApp_sha1_sig();
    	String pkgVersName = request.getApp_version_name();
    	int pkgVersCode = request.getApp_version_code();
    	String pkgName = request.getApp_pkg_name();
		long lastSeenTime = request.getTimestamp();

		PackageInfo packageInfo = packagesUtils.getPackageInfo(pkgName);
		// Nothing is uploaded unless the installed package is the same version code the request
		// describes.
		if (packageInfo == null || packageInfo.versionCode != pkgVersCode)
		{
			return 0;
		}
    
		// is update needed ?
		String LocalPath = packageInfo.applicationInfo.sourceDir;
		File file = new File(LocalPath);
		long localTimestamp = file.lastModified();
		// The archive's modification time goes through TimeUtil and is divided by 1000 before
		// being compared to the request timestamp; an exact match skips hashing the whole archive.
		localTimestamp = TimeUtil.convertLocalTimestamp(localTimestamp) / 1000;
		if (lastSeenTime == localTimestamp)
		{
			// same file as last seen: the signature check is skipped
			returnValue = HttpURLConnection.HTTP_OK;
		}
		else
		{
			InputStream binSrc = null;
			try
			{
				binSrc = new FileInputStream(file);
				// SHA-1 of the full archive as hex, compared with the request signature; a
				// mismatch returns 0.
				String testSig = HashUtil.convertToHex(HashUtil.sha1(binSrc));
				if (pkgSig.equals(testSig))
				{
					// upload only if sig is same
					returnValue = HttpURLConnection.HTTP_OK;
				}
				else
				{
					returnValue = 0;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				returnValue = -1;
			}
			finally
			{
				if (binSrc != null)
				{
					try
					{
						binSrc.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}

		// Leaves here with 0 or -1 when the archive was not confirmed as the one the request
		// describes.
		if (returnValue != HttpURLConnection.HTTP_OK)
		{
			return returnValue;
		}
	
    	Drawable icon; 
    	File fileIcon = null;
    	
    	boolean uploadIcon = false;
	
    	String dwnLog = "begin download run " + pkgName;
    	// Only a BitmapDrawable icon can be written; any other kind fails the cast, the catch
    	// below skips the icon, and the binary upload still runs.
    	icon = packagesUtils.getAppIcon(pkgName);
    	try
    	{
    		String fileIconName = pkgName + ".png";
    		if (icon != null)
    		{
	    		Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
	    		fileIconName = pkgName + "png";
	    		// The bitmap is written as PNG at quality 90 into a cache temp file, hashed, and
	    		// uploaded with type "icon".
	    		fileIcon = File.createTempFile(fileIconName, null, ctx.getCacheDir());
				FileOutputStream fos = new FileOutputStream(fileIcon);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.close();
	
				if (fileIcon != null)
				{
    				FileInputStream in = new FileInputStream(fileIcon);
    				String iconSha1 = HashUtil.convertToHex(HashUtil.sha1(in));
    				in.close();
    				
		    		int ansIconVal = connection.uploadFile(fileIcon, iconSha1, appId, pkgName, pkgVersName, pkgVersCode, pkgSig, "icon");
		    		// Set only after uploadFile returns, so returnValue now holds the icon
		    		// upload's code.
		    		uploadIcon = true;
					returnValue =  ansIconVal;
				}
    			else
    			{
    				String iconNULLLog = "download run bin icon null " + pkgName;
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		dwnLog = "download run exp " + pkgName;
    		e.printStackTrace();
    	}
    	// The temporary icon is removed whether or not its upload went through.
    	if (fileIcon != null)
    	{
    		fileIcon.delete();
    	}
    	
		// finally, check the bin file
		if ((returnValue == HttpURLConnection.HTTP_OK) || (!uploadIcon))
		{
			// send the file
			FileInputStream binSrc = null;
			// The binary goes out when the icon upload answered 200 or no icon upload happened (no
			// icon, or an exception before it); any other icon answer is returned as it is.
			FileOutputStream fileOutStream = null;
			File fileOut = null;
			String hashSha1 = null;
			boolean success = false;
			// create a named temp output file
			try
			{
				binSrc = new FileInputStream(file);
				fileOut = File.createTempFile("send", null, ctx.getCacheDir());
				fileOutStream = new FileOutputStream(fileOut);
				// The installed archive is rewritten into the temp file, with the cache directory
				// handed over for scratch space.
				ZipRecompressor.recompress(binSrc, fileOutStream, ctx.getCacheDir());
				success = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (binSrc != null)
				{
					try
					{
						binSrc.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
				if (fileOutStream != null)
				{
					try
					{
						fileOutStream.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
			// A failed recompression deletes any partial output and returns -1.
			if (!success)
			{
				if (fileOut != null)
				{
					fileOut.delete();
				}
				return -1;
			}

			FileInputStream in = null;
			try
			{
				in = new FileInputStream(fileOut);
				hashSha1 = HashUtil.convertToHex(HashUtil.sha1(in));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
			// Without a hash the upload cannot be described, so the temp file is deleted and -1
			// returned.
			if (hashSha1 == null)
			{
				fileOut.delete();
				return -1;
			}
			String fileSizeLog = "before upload, file size : " + fileOut.length();
			// Uploaded with type "bin"; its code becomes the result, and the temp copy is deleted
			// afterwards.
			returnValue = connection.uploadFile(fileOut, hashSha1, appId, pkgName, pkgVersName, pkgVersCode, pkgSig, "bin");
			fileOut.delete();
		}

    	return returnValue;
	}

    public void destroy()
    {
    	// Closes the client created in init.
    	connection.close();
    }

    /**
     * @return true if the system is modified
     */
    
    public static boolean isDeviceRooted()
    {
		return RootDetector.isRooted();
    }
    
    /**
     * A non-static inner class, so each instance is tied to an ApiCtl; the constructor throws it
     * when SSL setup returns a negative value.
     */
    public final class APIInitCertificate extends Exception
    {
    	public APIInitCertificate(String message)
    	{
    		super(message);
    	}
    }
}
