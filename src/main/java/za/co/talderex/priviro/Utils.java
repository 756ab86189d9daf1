/*
 * Static helpers for UI sizes, drawable tinting, string settings in one private preferences file,
 * currency symbols, the device's country dialling code and address comparison. A
 * currency-to-locale map is built once when the class loads, and getCurrencySymbol uses it to
 * localise symbols. getCountryIDD reads the static context, which is set only by the constructor,
 * so a Utils instance must exist before it is called. Each construction replaces that shared
 * context.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import za.co.torbeto.phoenix.common.global.account.dto.Address;

public class Utils {
    private static final String PREFERENCES_FILE    = "materialsample_settings";
    /**
     * Sorted by currency code. When several locales share a currency, put overwrites the entry, so
     * the last such locale in getAvailableLocales is kept.
     */
    public static SortedMap<Currency,Locale> currencyLocaleMap;
    private static Context context;

    static {
        currencyLocaleMap = new TreeMap<Currency, Locale>(new Comparator<Currency>() {
                @Override
                public int compare(Currency o1, Currency o2) {
                    return o1.getCurrencyCode().compareTo(o2.getCurrencyCode());
                }
            });

            for (Locale locale : Locale.getAvailableLocales()) {
                // Locales that make getInstance or the map insertion throw, such as those with no
                // country, are skipped by the catch.
                try {
                    Currency currency = Currency.getInstance( locale );
                    currencyLocaleMap.put(currency, locale);
                } catch (Exception exc) {
                    // Locale has no usable currency
                }
            }
    }

    public Utils(Context aContext) {
        context = aContext;
    }

    public static int getToolbarHeight( Context context ) {
        // getDimension returns pixels as a float, and the cast drops any fraction.
        return (int) context.getResources().getDimension( R.dimen.abc_action_bar_default_height_material );
    }

    public static int getStatusBarHeight( Context context ) {
        return (int) context.getResources().getDimension( R.dimen.statusbar_size );
    }

    public static Drawable tintMyDrawable( Drawable theDrawable, int theColor ) {
        Drawable wrapDrawable = DrawableCompat.wrap( theDrawable );
        DrawableCompat.setTint( wrapDrawable, theColor );
        return wrapDrawable;
    }

    public static String readSharedSetting( Context context, String preferenceName, String preferenceDefaultValue ) {
        SharedPreferences sharedPreferences = context.getSharedPreferences( PREFERENCES_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString( preferenceName, preferenceDefaultValue );
    }

    public static void saveSharedSetting( Context context, String preferenceName, String preferenceValue ) {
        SharedPreferences sharedPreferences = context.getSharedPreferences( PREFERENCES_FILE, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( preferenceName, preferenceValue );
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following readSharedSetting already sees the value.
        editor.apply();
    }

    public static String getCurrencySymbol ( String currencyCode ) {
        Currency currency = Currency.getInstance( currencyCode );
        System.out.println ( currencyCode + ":-" + currency.getSymbol( currencyLocaleMap.get( currency ) ));
        // Currency.getInstance throws for an unknown code. getSymbol also needs the map to hold a
        // locale for this currency, because a null locale is rejected.
        return currency.getSymbol(currencyLocaleMap.get(currency));
    }

    @SuppressWarnings("deprecation")
    public static int getCountryIDD() {
        int idd = 0;
        // Uses the default locale's country when the line number is null; otherwise it uses the
        // upper-cased SIM country ISO.
        String country_code     = (((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE )).getLine1Number() == null) ?
                Locale.getDefault().getCountry() :
                ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE )).getSimCountryIso().toUpperCase();

        String[] ctry_codes = context.getResources().getStringArray( R.array.CountryCodes );
        for( int i = 0; i < ctry_codes.length; i++ ) {
            // Each entry is "code,ISO". For example, "12,XY" matched by country "XY" returns 12.
            // The first match wins, and no match returns 0.
            String[] g = ctry_codes[i].split(",");
            if (g[1].trim().equals( country_code.trim() )) {
                idd = Integer.valueOf(g[0]);
                break;
            }
        }
        return idd;
    }

    @SuppressWarnings("deprecation")
    private String normalizeNumber( String number ) {
        String CountrySpecificCode = "+" + String.valueOf( getCountryIDD() );
        // All whitespace is removed first so the prefix check sees a contiguous "+<idd>".
        number = number.replaceAll( "\\s", "" );
        if ( number.startsWith( CountrySpecificCode ) ) {
            number = number.substring( CountrySpecificCode.length() - 1, number.length() - CountrySpecificCode.length() );
        }
        return number;
    }

    public static boolean isSameAddress(Address anAddress, Address otherAddress) {
        // Non-short-circuit & evaluates every getter. Objects.equals treats two nulls as equal,
        // but both addresses themselves must be non-null.
        return Objects.equals( anAddress.getComplex(),      otherAddress.getComplex() ) &
               Objects.equals( anAddress.getStreet(),       otherAddress.getStreet() ) &
               Objects.equals( anAddress.getSuburb(),       otherAddress.getSuburb() ) &
               Objects.equals( anAddress.getProvince(),     otherAddress.getProvince() ) &
               Objects.equals( anAddress.getCode(),         otherAddress.getCode() ) &
               Objects.equals( anAddress.getLatitude(),     otherAddress.getLatitude() ) &
               Objects.equals( anAddress.getLongitude(),    otherAddress.getLongitude() ) &
               Objects.equals( anAddress.getAddressType(),  otherAddress.getAddressType() );
    }
}
