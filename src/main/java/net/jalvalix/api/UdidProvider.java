/*
 * Builds a device identifier of the form "android:<IMEI>-<12 hex chars>" and caches it in memory
 * and in SharedPreferences under "UDID", so it is computed only once while that entry exists. The
 * hex part hashes IMEI, build fields, Android ID and CPU serial through Hasher. A single shared
 * instance holds these caches.
 */
package net.jalvalix.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

final class UdidProvider {
  private Context context;
  private static UdidProvider instance;
  private SharedPreferences prefs;
  private TelephonyManager tm;
  private String udid;

  private UdidProvider(Context context) {
    this.context = context;
    this.prefs = PrefsHelper.getPrefs(context);
    this.tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static synchronized UdidProvider getInstance(Context context) {
    if (instance == null) {
      // Only the Context from the first call is kept; contexts passed in later calls are ignored.
      instance = new UdidProvider(context);
    }

    return instance;
  }

  //
  // IMEI
  //

  private String readImei() {
    try {
      // getDeviceId can throw, for example without the phone-state permission; that case yields
      // null like a missing TelephonyManager.
      return this.tm != null ? this.tm.getDeviceId() : null;
    } catch (Exception e) {
      return null;
    }
  }

  //
  // Hardware hash
  //

  private String getBuildInfo() {
    String toRet = "";
    try {
      toRet = toRet + Build.BOARD;
      toRet = toRet + Build.DEVICE;
      toRet = toRet + Build.MANUFACTURER;
      toRet = toRet + Build.MODEL;
      toRet = toRet + Build.CPU_ABI;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return toRet;
  }

  private String getAndroidId() {
    return Settings.Secure
        .getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Reads cpu serial number.
   *
   * @return CPU serial number.
   */
  private String readCpuSerial() {
    try {
      FileInputStream is = new FileInputStream("/proc/cpuinfo");
      DataInputStream in = new DataInputStream(is);
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String strLine;

      /* Find the line with the serial number */
      while ((strLine = br.readLine()) != null) {
        if (strLine.indexOf("Serial") != -1) {
          // substring(6) cuts the first six characters, so a line "Serial\t: abc" becomes "\t:
          // abc" with the separator still attached.
          String serial = strLine.substring(6);
          br.close();
          return serial;
        }
      }

      in.close();
    } catch (Exception e) {
    }

    return null;
  }

  private static String toHex(byte[] digest) {
    String hexStr = "";
    for (int i = 0; i < digest.length; i++) {
      // Adding 0x100 forces three hex digits and substring(1) drops the leading "1", keeping zero
      // padding: byte 0x0a gives "10a" and then "0a".
      hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
    }

    return hexStr;
  }

  /**
   * Computes a short hash of several device identifiers.
   *
   * @return the first 12 hex characters of the hash.
   */
  private String computeHardwareHash() {
    String toRet = "";

    // A null part is appended as the literal text "null", so missing sources still change the hash
    // input.
    toRet += readImei();
    toRet += getBuildInfo();
    toRet += getAndroidId();
    toRet += readCpuSerial();

    Hasher hasher = new Hasher();
    hasher.init();
    hasher.update(toRet);
    byte[] hash = new byte[64];
    hasher.finish(hash);

    String hexhash = toHex(hash);
    // Twelve hex characters are the first six bytes of the hash buffer.
    hexhash = hexhash.substring(0, 12);
    return new String(hexhash);
  }

  private String buildUdid() {
    String imeiInfo = null;
    try {
      if (this.tm != null) {
        imeiInfo = this.tm.getDeviceId();
      }
    } catch (Exception ex) {
      imeiInfo = null;
    }

    String devinfo = computeHardwareHash();

    // Default value
    if (imeiInfo == null || imeiInfo.length() == 0) {
      // Without an IMEI this fixed value is used, so the identifier is then distinguished only by
      // the hash part.
      imeiInfo = "350000000000000";
    }
    if (devinfo == null || devinfo.length() == 0) {
      devinfo = "000000000000";
    } else {
      // strip any colons from the identifier
      devinfo = devinfo.replaceAll(":", "");
    }

    return "android:"+imeiInfo+"-"+devinfo;
  }

  public String getUdid() {
    if(this.udid == null){

      // The stored value is read before building, so the identifier stays the same across process
      // restarts.
      this.udid = this.prefs.getString("UDID", null);

      if(this.udid == null){
        this.udid = buildUdid();

        SharedPreferences.Editor edi = this.prefs.edit();
        edi.putString("UDID", this.udid);
        // commit writes synchronously, so the value is saved before getUdid returns.
        edi.commit();
      }
    }
    return this.udid;
  }
}
