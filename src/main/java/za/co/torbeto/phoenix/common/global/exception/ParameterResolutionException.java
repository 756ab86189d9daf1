/*
 * Unchecked exception reporting text whose ${...} placeholders were not all substituted. It keeps
 * the text and the parameter map for callers and formats both into its message.
 */
package za.co.torbeto.phoenix.common.global.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterResolutionException extends RuntimeException {

    private static final long serialVersionUID = 3201299080405541742L;

    /**
     * Matches lazily between a "${" lookbehind and a "}" lookahead, so only the name is captured:
     * "Dear ${name}, due ${date}" yields name, then date.
     */
    private static final Pattern PARAM_FINDER = Pattern.compile("(?<=\\$\\{).*?(?=})");

    private final String partiallyResolvedText;
    private final Map<String, ?> paramList;

    public String getPartiallyResolvedText() {
        return partiallyResolvedText;
    }

    public Map<String, ?> getParamList() {
        return paramList;
    }

    public ParameterResolutionException(String partiallyResolvedText, Map<String, ?> paramList) {
        super(String.format("Could not resolve parametrised text %s with list of params: %s", partiallyResolvedText, paramList));
        this.partiallyResolvedText = partiallyResolvedText;
        this.paramList = paramList;
    }

    public List<String> getUnresolvedParameters() {
        List<String> list = new ArrayList<>();
        try {
            Matcher matcher = PARAM_FINDER.matcher(partiallyResolvedText);
            while(matcher.find()) {
                list.add(matcher.group());
            }
            return list;
        } catch (Exception e) {
            return Collections.singletonList("Could not extract unresolved parameters");
        }
    }
}
