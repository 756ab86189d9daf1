/*
 * Returns the app-private preferences file where UdidProvider caches its device identifier.
 */
package net.jalvalix.api;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsHelper {
  public static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("jalvalix_apibasepref", Context.MODE_PRIVATE);
  }

}
