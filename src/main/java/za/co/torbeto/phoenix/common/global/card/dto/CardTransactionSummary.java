/*
 * Groups per-category card transaction summaries with an overall total in a mutable holder that
 * can be built empty and filled through setters.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.util.Collection;

public class CardTransactionSummary {
	
	private Collection<CardCategoryTransactionSummary> categorySummaries;
	/**
	 * Stored independently of categorySummaries, so nothing keeps it equal to any sum over the
	 * categories. It is null after the no-args constructor.
	 */
	private Integer total;
	
	public CardTransactionSummary() {
	}

	public CardTransactionSummary(Collection<CardCategoryTransactionSummary> categorySummaries, Integer total) {
		super();
		this.categorySummaries = categorySummaries;
		this.total = total;
	}

	/**
	 * Returns the stored collection itself, so changes made through it alter this summary.
	 */
	public Collection<CardCategoryTransactionSummary> getCategorySummaries() {
		return categorySummaries;
	}

	public void setCategorySummaries(Collection<CardCategoryTransactionSummary> categorySummaries) {
		this.categorySummaries = categorySummaries;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "CardTransactionSummary [categorySummaries=" + categorySummaries + ", total=" + total + "]";
	}

}
