/*
 * Maps a country code to a country name, treating a null code as South Africa.
 */
package za.co.torbeto.phoenix.common.global.util;

public final class CountryMappingUtility {

    private CountryMappingUtility() {
        throw new UnsupportedOperationException("Utility Class");
    }

    public static String mapCountryCodeToCountry(String ISDCode) {

        if (ISDCode == null)
            return "South Africa";

        // Only "ZAF" is translated; any other code, such as "GBR", is returned as given.
        switch (ISDCode) {
            case "ZAF": return "South Africa";
            default: {
                return ISDCode;
            }
        }
    }
}
