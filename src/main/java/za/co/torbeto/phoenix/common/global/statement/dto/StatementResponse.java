/*
 * Carries one generated statement between callers: account and customer types, a PDF and a
 * spreadsheet StatementFile, a subject, a trace id, the month-end balance, the creation date and a
 * nil-statement flag. The three constructors fill progressively more fields and leave the rest
 * null or false. The file and subject getters substitute placeholders for null fields, but valid()
 * and toString() read the raw fields, so a response whose getters look populated can still fail
 * validation.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

public class StatementResponse implements Serializable {

    /**
     * Fixed so serialized instances stay readable after recompiling; changing it makes previously
     * serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -3493261395815229824L;
    private AccountType accountType;
    private CustomerType customerType;
    private StatementFile statementPdf;
    private StatementFile statementXls;
    private String subject;
    private String traceId;
    private BigDecimal monthEndBalance;
    private LocalDate createdDate;
    /**
     * Primitive, so it is false unless the nine-argument constructor or setNilStatement sets it;
     * valid() does not look at it.
     */
    private boolean nilStatement;

    public StatementResponse() {
    }

    /**
     * Leaves traceId, monthEndBalance and createdDate null and nilStatement false; because
     * createdDate stays null, valid() returns false until setCreatedDate is called.
     */
    public StatementResponse(AccountType accountType, CustomerType customerType, StatementFile statementPdf, StatementFile statementXls, String subject) {
        this.accountType = accountType;
        this.customerType = customerType;
        this.statementPdf = statementPdf;
        this.statementXls = statementXls;
        this.subject = subject;
    }

    public StatementResponse(AccountType accountType, CustomerType customerType, StatementFile statementPdf, StatementFile statementXls, String subject, String traceId) {
        this.accountType = accountType;
        this.customerType = customerType;
        this.statementPdf = statementPdf;
        this.statementXls = statementXls;
        this.subject = subject;
        this.traceId = traceId;
    }

    /**
     * The only constructor that sets every field, and so the only one after which valid() can pass
     * without a further setter call.
     */
    public StatementResponse(AccountType accountType, CustomerType customerType, StatementFile statementPdf, StatementFile statementXls, String subject, String traceId, BigDecimal monthEndBalance, LocalDate createdDate, boolean nilStatement) {
        this.accountType = accountType;
        this.customerType = customerType;
        this.statementPdf = statementPdf;
        this.statementXls = statementXls;
        this.subject = subject;
        this.traceId = traceId;
        this.monthEndBalance = monthEndBalance;
        this.createdDate = createdDate;
        this.nilStatement = nilStatement;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public CustomerType getCustomerType() {
        return customerType;
    }

    public String getTraceId() {
        return traceId;
    }

    public BigDecimal getMonthEndBalance() {
        return monthEndBalance;
    }

    public LocalDate getCreatedDate() {
        return createdDate;
    }

    public boolean isNilStatement() {
        return nilStatement;
    }

    public StatementFile getStatementPdf() {
        // Never returns null: with no PDF set it builds a fresh placeholder on each call from 0L,
        // the text "No file found", an empty byte array, and LocalDate.MIN and LocalDate.MAX. A
        // non-null result is therefore no proof that a file exists.
        return (statementPdf == null) ? new StatementFile(0L, "No file found", "application/octet-stream", new byte[]{}, LocalDate.MIN, LocalDate.MAX) : this.statementPdf;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing file shows as null rather than as the getter
        // placeholder; nilStatement is not included.
        return "StatementResponse{" +
                "accountType=" + accountType +
                ", customerType=" + customerType +
                ", statementPdf=" + statementPdf +
                ", statementXls=" + statementXls +
                ", subject='" + subject + '\'' +
                ", traceId='" + traceId + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", monthEndBalance=" + monthEndBalance +
                '}';
    }

    public StatementFile getStatementXls() {
        // Same null-to-placeholder rule as getStatementPdf, applied to the spreadsheet file.
        return (statementXls == null) ? new StatementFile(0L, "No File found", "application/octet-stream", new byte[]{}, LocalDate.MIN, LocalDate.MAX) : this.statementXls;
    }

    public String getSubject() {
        // Only null is replaced; an empty or blank subject is returned unchanged even though
        // valid() rejects it.
        return (subject == null) ? "Subject not set" : this.subject;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setCreatedDate(LocalDate createdDate) {
        this.createdDate = createdDate;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }

    public void setMonthEndBalance(BigDecimal monthEndBalance) {
        this.monthEndBalance = monthEndBalance;
    }

    public void setNilStatement(boolean nilStatement) {
        this.nilStatement = nilStatement;
    }

    public void setStatementPdf(StatementFile statementPdf) {
        this.statementPdf = statementPdf;
    }

    public void setStatementXls(StatementFile statementXls) {
        this.statementXls = statementXls;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Needs account type, customer type, creation date, a subject with at least one non-whitespace
     * character, and both files present and passing their own valid(); traceId, monthEndBalance
     * and nilStatement are ignored. Example: a subject of "  " makes it false even when everything
     * else is set.
     */
    public boolean valid(){
        return Objects.nonNull(this.accountType) &&
                Objects.nonNull(this.customerType) &&
                Objects.nonNull(this.createdDate) &&
                StringUtils.isNotBlank(this.subject) &&
                Objects.nonNull(statementPdf) && statementPdf.valid() &&
                Objects.nonNull(statementXls) && statementXls.valid();
    }
}
