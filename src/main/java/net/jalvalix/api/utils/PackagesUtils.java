package net.jalvalix.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper class which retrieves data about installed applications.
 *
 */

public final class PackagesUtils {

	private final String TAG = "PackagesUtils";

	private Context context;
	private PackageManager packageManager;

	private static PackagesUtils instance;

	private PackagesUtils(Context c) {
		this.context = c;
		this.packageManager = this.context.getPackageManager();
	}
	
	/**
	 * The first Context passed is kept for the life of the singleton, and later arguments are
	 * ignored.
	 */
	public static synchronized PackagesUtils getInstance(Context c) {
        if (instance == null) {
            instance = new PackagesUtils(c);
        }

        return instance;
    }


	/**
	 * this methods will retrieve all active packages installed 
	 *
	 * @return list of Strings representing the active packages.
	 */
	public ArrayList<String> getPackages() { return getInstalledApps(false); }

	/**
	 * this methods will retrieve application's version.
	 * 
	 * @param package_name  package's name 
	 * @return String representing application's version
	 */
	public String getPackageVersion(String package_name) {
		// Returns null when the package is not installed. If the version name is null or empty,
		// the version code is returned in decimal. Example: code 42 gives "42".
		String version = null; 
		try {
			version = packageManager.getPackageInfo(package_name, 0).versionName;
			if(version == null || "".equals(version)) { 
				version = String.format("%d", packageManager.getPackageInfo(package_name, 0).versionCode);
			}
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}		
		return version;
	}

	/**
	 * this methods will retrieves if the current application is installed or not  
	 *
	 * @param package_name  package's name 
	 * @return true if application is installed, false if application is not installed.
	 */
	public boolean isPackageInstalled(String package_name) {
		boolean installed = false;
		
		try  {
			// getPackageInfo throws NameNotFoundException for a missing package, so false comes
			// from the catch.
			installed = packageManager.getPackageInfo(package_name, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}


	/**
	 * this methods will retrieves all active package
	 *
	 * @param g_sys true to also include packages without a version name
	 * @return an ArrayList represented packages 
	 */
	public ArrayList<String> getInstalledApps(boolean g_sys) {
		ArrayList<String> res = new ArrayList<String>();
		List<PackageInfo> packs = packageManager.getInstalledPackages(0);
		for(int i=0;i<packs.size();i++) {
			PackageInfo p = packs.get(i);
			// With g_sys false, packages whose versionName is null are skipped.
			if (!g_sys && p.versionName == null) { continue; }
			res.add(p.packageName);
		}
		return res;
	}



	/**
	 * Gets the label for the app's package.
	 * @param package_name
	 * @return the label of the app for the package.
	 */
	
	public String getAppLabel(String package_name) {
		String nomApp = null;
		ApplicationInfo appli;
		try {
			appli = packageManager.getApplicationInfo(package_name, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		if (appli != null) {
			nomApp = appli.loadLabel(packageManager).toString();
		}
		return nomApp;
	}

	/**
	 * Determines if the specified input stream contains executable code.<br />
	 * <strong>IMPORTANT:</strong> The input stream will be closed after calling this function.
	 * @param in
	 * @return <tt>true</tt> if the stream contains executable code, <tt>false</tt> otherwise.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	
	public static boolean containsCode(InputStream in) throws FileNotFoundException, IOException {
		// Returns true only for an entry named exactly "classes.dex", so a name like
		// "classes2.dex" does not count. A stream with no entries yields false. Closing the zip
		// stream also closes in.
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		boolean containsCode = false;
		try {
			// getNextEntry is evaluated before the flag, so one more entry is read after a match
			// before the loop exits.
			while ((entry = zip.getNextEntry()) != null && !containsCode) {
				String name = entry.getName();
				if (name.equals("classes.dex")) {
					containsCode = true;
				}
			}
		} finally {
			zip.close();
		}
		return containsCode;
	}


	/**
	 * Gets the label for the app's package.
	 * @param package_name
	 * @param language_code (e.g: <tt>en</tt>) --> valid Android locale language code
	 * @return the label of the app for the package.
	 */
	
	public String getAppLabel(String package_name, String language_code) {
		String nomApp = null;
		ApplicationInfo appli;
		try {
			appli = packageManager.getApplicationInfo(package_name, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		if (appli != null) {
			CharSequence titolCS = appli.nonLocalizedLabel;
			String titolStr = null;
			// The label is looked up in this order: the non-localized label, then labelRes
			// resolved in the requested language, then loadLabel as a fallback.
			if(titolCS != null) { // Try getting the built-in Label
				titolStr = titolCS.toString();
			}
			else {
				int labelRes = appli.labelRes;
				if(labelRes != 0) {
					try {
						Resources appRes = packageManager.getResourcesForApplication(appli.packageName); // resources of the target app
						Configuration conf = new Configuration(appRes.getConfiguration());
						// Only a language is set here, with no country or variant.
						conf.locale = new Locale(language_code); // set the locale used to look up the label
						Resources newRes = new Resources(appRes.getAssets(), appRes.getDisplayMetrics(), conf);
						
						String titolStrN = newRes.getString(labelRes);
						newRes = new Resources(appRes.getAssets(), appRes.getDisplayMetrics(), appRes.getConfiguration()); // put back the default configuration of the device
						if(titolStrN != null) {
							titolStr = titolStrN;
						}
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			if(titolStr == null) { titolStr = appli.loadLabel(packageManager).toString(); }
			nomApp = titolStr;
		}
		return nomApp;
	}




	/**
	 * Gets the version name for the app package, or its version code if it has no version name.
	 * @param package_name
	 * @return the version of the app.
	 */
	public String getAppVersionJalvalix(String package_name) {
		PackageInfo pi;
		String version = null;
		try {
			pi = packageManager.getPackageInfo(package_name, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		if(pi != null) {
			version = pi.versionName;
			// Same fallback as getPackageVersion, reading PackageInfo only once.
			if(version==null || "".equals(version)) { version = ""+pi.versionCode; }
		}
		return version;
	}
	
	/**
	 * Gets the version code for the app package.
	 * @param package_name
	 * @return the version code.
	 */
	public int getAppVersionCode(String package_name) {
		PackageInfo pi;
		// Stays -1 when the package is not installed.
		int versionCode = -1;
		try {
			pi = packageManager.getPackageInfo(package_name, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return versionCode;
		}
		if(pi != null) {
			versionCode = pi.versionCode;
		}
		return versionCode;
	}

	/**
	 * Gets the icon of the app package.
	 * @param package_name
	 * @return the icon.
	 */
	public Drawable getAppIcon(String package_name) {
		ApplicationInfo appli;
		Drawable appIcon= null;
		try {
			appli = packageManager.getApplicationInfo(package_name, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		if (appli != null) {
			appIcon = packageManager.getApplicationIcon(appli);
		}
		return appIcon;
	}

	
	/**
	 * Gets the ApplicationInfo object for the app package.
	 * @param package_name
	 * @return the ApplicationInfo object.
	 */
	public ApplicationInfo getApplicationInfo(String package_name) {
		// Returns null when the package is not installed; the exception is not printed.
		ApplicationInfo appli = null;
		try {
			appli = packageManager.getApplicationInfo(package_name, 0);
		} catch (NameNotFoundException e) {}
		return appli ;
	}
	
	/**
	 * Gets the PackageInfo object for the app package.
	 * @param package_name
	 * @return the PackageInfo object.
	 */
	public PackageInfo getPackageInfo(String package_name) {
		// Returns null when the package is not installed; the exception is not printed.
		PackageInfo pi = null;
		try {
			pi = packageManager.getPackageInfo(package_name, 0);
		} catch (NameNotFoundException e) {}
		return pi;
	}



}
