/*
 * Plain value object for one step in a transaction's authorisation chain: the auth type, the
 * authoriser's name, the level as text, that level's amount and a timestamp. Its only constructor
 * takes all five values, so every instance starts fully set and is changed later through setters.
 * Unlike the Lombok DTOs beside it, it does not implement Serializable.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class TransactionAuthChainDetail {

    private String authType;
    private String authoriserName;
    /**
     * The level is text here, rather than the BigInteger used by AuthLevel and AuthLevelAndAmount.
     */
    private String level;
    private BigDecimal levelAuthoriseAmount;
    /**
     * LocalDateTime carries no time zone, so the stamp holds only a local date and time.
     */
    private LocalDateTime dateTimeStamp;

    public TransactionAuthChainDetail(String authType, String authoriserName, String level, BigDecimal levelAuthoriseAmount, LocalDateTime dateTimeStamp) {
        this.authType = authType;
        this.authoriserName = authoriserName;
        this.level = level;
        this.levelAuthoriseAmount = levelAuthoriseAmount;
        this.dateTimeStamp = dateTimeStamp;
    }


    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthoriserName() {
        return authoriserName;
    }

    public void setAuthoriserName(String authoriserName) {
        this.authoriserName = authoriserName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public BigDecimal getLevelAuthoriseAmount() {
        return levelAuthoriseAmount;
    }

    public void setLevelAuthoriseAmount(BigDecimal levelAuthoriseAmount) {
        this.levelAuthoriseAmount = levelAuthoriseAmount;
    }

    public LocalDateTime getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(LocalDateTime dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    /**
     * The timestamp is wrapped in quotes like the string fields even though it is a LocalDateTime,
     * so its ISO text form prints inside quotes.
     */
    @Override
    public String toString() {
        return "TransactionAuthChainDetail{" +
                "authType='" + authType + '\'' +
                ", authoriserName='" + authoriserName + '\'' +
                ", level='" + level + '\'' +
                ", levelAuthoriseAmount=" + levelAuthoriseAmount +
                ", dateTimeStamp='" + dateTimeStamp + '\'' +
                '}';
    }
}
