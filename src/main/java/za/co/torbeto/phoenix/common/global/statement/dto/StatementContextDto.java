/*
 * Carries the inputs for producing one account's statement. The trace id, account id, statement
 * date and stored flag are fixed at construction. The two generation flags use setters that return
 * this, so they can be chained after the constructor. The optional branding and tip texts are held
 * as Optionals and start empty.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import org.apache.commons.lang3.StringUtils;

@Getter
public class StatementContextDto {
    private final String traceId;
    private final long accountId;
    private final StatementDate statementDate;
    private final boolean stored;
    /**
     * Generation flags are not final. Their setters return this, so a caller can write new
     * StatementContextDto(...).setGenerateNew(true).setShouldGenerateIfNil(false).
     */
    private boolean generateNew;
    private boolean shouldGenerateIfNil;
    /**
     * These fields start as Optional.empty(), so the Lombok getters never return null even if the
     * setter is never called.
     */
    private Optional<String> tipOfTheMonth = Optional.empty();
    private Optional<String> currentBzAddress = Optional.empty();
    private Optional<String> currentBzDirectorsString = Optional.empty();
    private Optional<String> currentBzPOBox = Optional.empty();
    private Optional<String> currentBzPhoneNumber = Optional.empty();

    public StatementContextDto(final String traceId, final long accountId, final StatementDate statementDate, final boolean stored) {
        this.traceId = traceId;
        this.accountId = accountId;
        this.statementDate = statementDate;
        this.stored = stored;
    }

    public StatementContextDto setGenerateNew(boolean generateNew) {
        this.generateNew = generateNew;
        return this;
    }

    public StatementContextDto setShouldGenerateIfNil(boolean shouldGenerateIfNil) {
        this.shouldGenerateIfNil = shouldGenerateIfNil;
        return this;
    }

    /**
     * A null argument is stored as Optional.empty(), so passing null clears any earlier value. The
     * same holds for the four business-detail setters below.
     */
    public void setTipOfTheMonth(String tipOfTheMonth) {
        this.tipOfTheMonth = Optional.ofNullable(tipOfTheMonth);
    }

    public void setCurrentBzAddress(String currentBzAddress) {
        this.currentBzAddress = Optional.ofNullable(currentBzAddress);
    }

    public void setCurrentBzDirectorsString(String currentBzDirectorsString) {
        this.currentBzDirectorsString = Optional.ofNullable(currentBzDirectorsString);
    }

    public void setCurrentBzPOBox(String currentBzPOBox) {
        this.currentBzPOBox = Optional.ofNullable(currentBzPOBox);
    }

    public void setCurrentBzPhoneNumber(String currentBzPhoneNumber) {
        this.currentBzPhoneNumber =  Optional.ofNullable(currentBzPhoneNumber);
    }

    /**
     * Needs a non-blank trace id, an account id above zero, and a non-null date that passes its
     * own month and year check. For example, accountId 0 or month 13 makes this false. The null
     * check comes first so that statementDate.valid() is never called on null.
     */
    public boolean valid() {
        return StringUtils.isNotBlank(traceId) && accountId > 0
                && Objects.nonNull(statementDate) && statementDate.valid();
    }

    /**
     * The Optional text fields are left out of this output.
     */
    @Override
    public String toString() {
        return "StatementContextDto{" +
                "traceId='" + traceId + '\'' +
                ", accountId=" + accountId +
                ", statementDate=" + statementDate +
                ", stored=" + stored +
                ", generateNew=" + generateNew +
                ", shouldGenerateIfNil=" + shouldGenerateIfNil +
                '}';
    }
}
