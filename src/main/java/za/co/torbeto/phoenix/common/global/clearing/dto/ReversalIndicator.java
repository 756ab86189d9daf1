/*
 * Pairs a prefix with an original processing date and renders them as one reversal key string
 * through toString.
 */
package za.co.torbeto.phoenix.common.global.clearing.dto;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ReversalIndicator implements Serializable {

    private LocalDate originalProcessingDate;
    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public LocalDate getOriginalProcessingDate() {
        return originalProcessingDate;
    }

    public void setOriginalProcessingDate(LocalDate originalProcessingDate) {
        this.originalProcessingDate = originalProcessingDate;
    }

    @Override
    public String toString() {
        // Produces the prefix, a hyphen, then the date as eight digits (year, month, day), so
        // prefix R gives R- followed by those digits. A null date throws NullPointerException,
        // while a null prefix prints as the text null.
        return prefix + "-" + originalProcessingDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }
}
