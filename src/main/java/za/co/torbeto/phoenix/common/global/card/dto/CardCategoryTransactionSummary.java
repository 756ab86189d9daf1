/*
 * Holds a category's name, code and transaction total along with child summaries of the same type,
 * so categories form a tree of any depth. Plain getters and setters expose each field. A no-args
 * instance starts with an empty child collection, while the full constructor and the setter store
 * whatever collection they are given.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.util.ArrayList;
import java.util.Collection;

public class CardCategoryTransactionSummary {
    private String name;
    private String code;
    /**
     * A boxed Integer, so the total stays null until it is set.
     */
    private Integer total;
    /**
     * Starts as an empty ArrayList so a default-constructed summary has no children rather than
     * null; the four-argument constructor replaces it, possibly with null.
     */
    private Collection<CardCategoryTransactionSummary> subCategorySummaries = new ArrayList<>();

    
    public CardCategoryTransactionSummary() {
        super();
    }

    
    public CardCategoryTransactionSummary(String name, String code, Integer total,
            Collection<CardCategoryTransactionSummary> subCategorySummaries) {
        super();
        this.name = name;
        this.code = code;
        this.total = total;
        this.subCategorySummaries = subCategorySummaries;
    }


    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public Integer getTotal() {
        return total;
    }
    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * Returns the stored collection itself, so a caller that adds to it changes this summary's
     * children.
     */
    public Collection<CardCategoryTransactionSummary> getSubCategorySummaries() {
        return subCategorySummaries;
    }

    public void setSubCategorySummaries(Collection<CardCategoryTransactionSummary> subCategorySummaries) {
        this.subCategorySummaries = subCategorySummaries;
    }


    @Override
    public String toString() {
        // Children print recursively through the collection's toString, so deep trees give long
        // output.
        return "CardCategoryTransactionSummary [name=" + name + ", code=" + code + ", total=" + total
                + ", subCategorySummaries=" + subCategorySummaries + "]";
    }
    
}
