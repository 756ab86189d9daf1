/*
 * Holds one audit-trail step as plain mutable fields, each with a getter and setter and no checks,
 * so any object field may be null until it is set.
 */
package za.co.talderex.priviro.types;

import java.math.BigDecimal;

/** One step of a pending transaction's audit trail: who, in what role, and whether it is done. */
public class ZeroAuthoriserSummary {
    private String name;
    private String role;
    private String itemDescription;
    private BigDecimal amount;
    /**
     * A primitive that defaults to false, so a step whose flag was never set reads the same as one
     * not yet done.
     */
    private boolean authorised;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getItemDescription() { return itemDescription; }
    public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public boolean isAuthorised() { return authorised; }
    public void setAuthorised(boolean authorised) { this.authorised = authorised; }
}
