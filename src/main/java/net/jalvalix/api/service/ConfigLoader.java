package net.jalvalix.api.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class ConfigLoader {
	
	/**
	 * Copies assets/jalvalix_config.xml into the preferences. The file keys PRIVATE_KEY_FILE_NAME,
	 * CERTIFICATE_FILE_NAME and CA_FILE_NAME map to the *_NAME preferences; SERVER_ADDR has the
	 * same name in both.
	 */
	protected static void loadConfig(Context context, SharedPreferences pref) {
		
		
		/**
		 * example: 
		 *  <?xml version="1.0" encoding="UTF-8"?>
			<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
			<properties>
    			 <comment>config</comment>
     			<entry key="SERVER_ADDR">host:port</entry>
			     <entry key="CA_FILE_NAME">CA.cert</entry>
			     <entry key="PRIVATE_KEY_FILE_NAME">server.key</entry>
			     <entry key="CERTIFICATE_FILE_NAME">server.cert</entry>
	
			 </properties>
		 * **/
		//reading value from config file
		InputStream is = null;
		try {
			is = context.getAssets().open("jalvalix_config.xml");
			Properties p = new Properties();		
								
			
			// A missing file or malformed XML throws IOException before the editor is touched, so
			// earlier preferences stay.
			p.loadFromXML(is);
			
			String server_address=p.getProperty(JalvalixAPIService.PREF_KEY_SERVER_ADDR, null);
			
			String privatekey_name=p.getProperty("PRIVATE_KEY_FILE_NAME", null);
			String certificate_name=p.getProperty("CERTIFICATE_FILE_NAME", null);
			String CAcert_name=p.getProperty("CA_FILE_NAME", null);
			
			SharedPreferences.Editor prefEditor = pref.edit();
			// A missing entry gives null, and putString with null removes that preference.
			prefEditor.putString(JalvalixAPIService.PREF_KEY_SERVER_ADDR, server_address);
			
			prefEditor.putString(JalvalixAPIService.PREF_KEY_PRIVATE_KEY_NAME, privatekey_name);
			prefEditor.putString(JalvalixAPIService.PREF_KEY_CERTIFICATE_NAME, certificate_name);
			prefEditor.putString(JalvalixAPIService.PREF_KEY_CA_NAME, CAcert_name);
			
			// commit writes synchronously, so onCreate can read the new values right after.
			prefEditor.commit();
		} catch (IOException e) {

			e.printStackTrace();
			
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
