/*
 * Pulls out the text that sits between pairs of angle-bracket tags. For example, "<a>x<b> <c>y<d>"
 * gives ["x", "y"], null gives an empty array, and text with no complete tag pair also gives an
 * empty array.
 */
package za.co.torbeto.phoenix.common.global.transaction.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DescriptionComponentUtil
{
    /**
     * Lazy quantifiers make each match stop at the nearest closing bracket, so one match spans an
     * opening tag, its text and the next tag.
     */
    private static final Pattern REGEX = Pattern.compile("<.*?>.*?<.*?>");

    private DescriptionComponentUtil()
    {
        throw new UnsupportedOperationException("Util Class");
    }

    public static String[] getDescriptionComponents(String sql)
    {
        if (sql == null)
        {
            return new String[0];
        }

        List<String> matchList = new ArrayList<>();
        // Carriage returns and line feeds are removed first because "." does not match line
        // terminators, so a value split over lines would otherwise not be found.
        Matcher matchedPattern = REGEX.matcher(sql.replace("\r", "").replace("\n", "").trim());

        while (matchedPattern.find())
        {
            matchList.add(matchedPattern.group());
        }
        return matchList.stream()
                .map(DescriptionComponentUtil::replaceAngleBraces)
                .toArray(String[]::new);
    }

    /**
     * Deletes every bracketed tag in one match and keeps the text between them; "<a>x<b>" becomes
     * "x".
     */
    private static String replaceAngleBraces(String p)
    {
        return p.replaceAll("<.*?>", "");
    }
}
