package net.jalvalix.api;

import android.os.Build;

import java.io.File;
import java.util.regex.Pattern;

final class RootDetector extends Thread{

  private static final String[] KNOWN_BIN_DIRS = {
      "/sbin",
      "/system/bin",
      "/system/xbin",
      "/data/local/xbin",
      "/data/local/bin",
      "/system/sd/xbin",
      "/system/bin/failsafe",
      "/data/local"
  };

  /**
   * Cheap checks run first, and any single hit means rooted. Only test-keys builds, Superuser.apk
   * or an su binary are detected.
   */
  public static boolean isRooted() {
    String buildTags = Build.TAGS;

    if (buildTags != null && buildTags.contains("test-keys")) {
      return true;
    }

    try {
      if (new File("/system/app/Superuser.apk").exists()) {
        return true;
      }
    }catch (Throwable err){;}

    return hasBinary("su");
  }


  /**
   * Methode for looking into path for binary test
   * @param binaryName the binary that test
   * @return true if binary is found otherwise false
   */
  private static boolean findInPath(String binaryName) {
    // Stops at the first PATH entry that holds the binary. An empty entry checks "/" plus the
    // name.
    boolean result = false;

    String pathStr = System.getenv("PATH");
    String[] pathArr = pathStr.split(Pattern.quote(":"));

    int i=0;
    while(!result && i<pathArr.length){

      File check = new File(pathArr[i]+"/"+binaryName);
      if(check.exists()) {
        result = true;
        String info = "path bin find in : "+pathArr[i];
      }

      i++;
    }

    return result;
  }

  /**
   * Methode for looking into know binary dirs for binary test
   * @param binaryName the binary that test
   * @return true if binary is found otherwise false
   */
  private static boolean findInKnownDirs(String binaryName)
  {
    // Covers directories that may be missing from PATH.
    boolean result = false;
    int i=0;
    while(!result && i<KNOWN_BIN_DIRS.length){

      File check = new File(KNOWN_BIN_DIRS[(i)]+"/"+binaryName);
      if(check.exists()) {
        result = true;
        String info = "know bin find in : "+KNOWN_BIN_DIRS[(i)];
      }

      i++;
    }

    return result;
  }

  /**
   * Methode for looking if a binary name exist
   * @param binaryName the binary that test
   * @return true if binary is found otherwise false
   */
  private static boolean hasBinary(String binaryName) {
    // The known directories are only searched when PATH has no match.
    return findInPath(binaryName) || findInKnownDirs(binaryName);
  }
}
