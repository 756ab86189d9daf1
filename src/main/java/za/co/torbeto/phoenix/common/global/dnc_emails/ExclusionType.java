package za.co.torbeto.phoenix.common.global.dnc_emails;

import java.util.Arrays;
import java.util.Set;

//this is used for checking if clients have blocked messages : where category means certain messages they don't want
public enum ExclusionType {
    ALL, // block all
    DAILY_EMAILS,// no daily emails, but other statement emails still allowed
    NEVER;// -> never block this email
    
    /**
     * NEVER in exclusions wins over everything. Otherwise ALL among the categories excludes the
     * email. Otherwise any category found in exclusions excludes it. Empty categories give false.
     */
    public static boolean excludeEmail(Set<ExclusionType> exclusions,ExclusionType[] categories){
        if(exclusions.contains(NEVER))
            return false;
        
        if(Arrays.asList(categories).contains(ALL))
            return true;
        
        return Arrays.stream(categories)
                .anyMatch(exclusions::contains);
    }
}
