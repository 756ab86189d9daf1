/*
 * Works out a person's age in whole years from the first six characters of an identity number,
 * read as yyMMdd, and treats an age under 16 as a minor.
 */
package za.co.torbeto.phoenix.common.global.util;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

public class AgeUtil {

    private AgeUtil(){}

    public static boolean isMinor(String identityNumber){
        return getAgeFromIdNumber(identityNumber) < 16;
    }

    public static int getAgeFromIdNumber(String identityNumber){
        // An input shorter than six characters throws StringIndexOutOfBoundsException, and six
        // characters that are not a valid date make the parse throw DateTimeParseException.
        String dateOfBirth = identityNumber.substring(0, 6);

        final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyMMdd");
        // The two-digit yy pattern resolves into the years 2000 to 2099, so "850101" parses as
        // 2085.
        LocalDate ld = LocalDate.parse(dateOfBirth, dtf);

        LocalDate now = LocalDate.now();

        LocalDate pastBirthdate;
        // A parsed year after the current year is moved back a century, so 2085 becomes 1985 and
        // the period to today gives the age.
        if(ld.getYear() > now.getYear()){
            pastBirthdate = ld.minusYears(100);
        } else {
            pastBirthdate = ld;
        }

        Period pd = pastBirthdate.until(now);
        return pd.getYears();
    }
}
