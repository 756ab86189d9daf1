/*
 * Holds one customer-profile transaction as public fields, each with a matching getter and setter.
 * An instance is either built empty and filled afterwards, or built from an Object[] result that
 * goes straight to the JPAResult constructor, which decides how that array relates to these
 * fields. Because the fields are public, callers can also read or write them directly without the
 * accessors.
 */
package za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public class Transaction extends JPAResult {


    /**
     * Assigns none of this class's fields itself; the array reference is passed to the superclass
     * as is.
     */
    public Transaction(Object[] result) {
        super(result);
    }
    /**
     * Sets nothing here, so the fields keep their default null until a setter or direct assignment
     * fills them.
     */
    public Transaction(){

    }

    public String type;

    public String description;

    public BigDecimal amount;

    /**
     * Deprecation only makes the compiler warn on use; the field stays public and settable.
     */
    @Deprecated
    public String dateAndAdditional;

    public String feeAndAuth;

    public BigInteger id;

    /**
     * Being a Boolean wrapper, this can be null, and unboxing it to boolean then throws
     * NullPointerException.
     */
    public Boolean authChain;
    public Date createdDate;
    /**
     * Null when unset, so callers must check it before unboxing to int.
     */
    public Integer numberOfAttachments;
    public BigInteger contraTranId;
    public String source;
    public BigInteger accountId;
    public String comments;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Deprecated
    public String getDateAndAdditional() {
        return dateAndAdditional;
    }

    @Deprecated
    public void setDateAndAdditional(String dateAndAdditional) {
        this.dateAndAdditional = dateAndAdditional;
    }

    public String getFeeAndAuth() {
        return feeAndAuth;
    }

    public void setFeeAndAuth(String feeAndAuth) {
        this.feeAndAuth = feeAndAuth;
    }

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger id) {
        this.id = id;
    }

    /**
     * Returns the wrapper unchanged, including null, with no default applied.
     */
    public Boolean getAuthChain() {
        return authChain;
    }

    public void setAuthChain(Boolean authChain) {
        this.authChain = authChain;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getNumberOfAttachments() {
        return numberOfAttachments;
    }

    public void setNumberOfAttachments(Integer numberOfAttachments) {
        this.numberOfAttachments = numberOfAttachments;
    }

    public BigInteger getContraTranId() {
        return contraTranId;
    }

    public void setContraTranId(BigInteger contraTranId) {
        this.contraTranId = contraTranId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Like every accessor here, it only copies the reference and does no validation.
     */
    public BigInteger getAccountId() {
        return accountId;
    }

    public void setAccountId(BigInteger accountId) {
        this.accountId = accountId;
    }
}
