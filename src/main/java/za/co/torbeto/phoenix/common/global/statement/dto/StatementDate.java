/*
 * Holds a statement period as a month and a year, with a range check. Equality and hashing use
 * both fields through Lombok.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class StatementDate implements Serializable {

    @Getter private int month;
    @Getter private int year;

    public void setMonth(final int month) {
        this.month = month;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    public StatementDate(int month, int year) {
        this.month = month;
        this.year = year;
    }

    /**
     * Leaves month and year at 0, which fails valid() until both are set.
     */
    public StatementDate() {
    }

    /**
     * Months 1 to 12 and years after 1900 pass. So 12/2020 is valid, while 0/2020, 13/2020 and
     * 6/1900 are not.
     */
    public boolean valid () {
        return month > 0 && month <= 12 && year > 1900;
    }
}
