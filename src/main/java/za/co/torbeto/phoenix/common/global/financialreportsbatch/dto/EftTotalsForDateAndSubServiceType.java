/*
 * Holds EFT in and out totals for one value date, split into same-day, one-day and dated
 * sub-service types. One constructor takes the six amounts directly. The other copies a
 * six-element row in a fixed order and turns nulls into zero. No totals or nets are derived here;
 * the class only stores the figures.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

public class EftTotalsForDateAndSubServiceType implements Serializable {
	
	private LocalDate valueDate;
	private BigDecimal sameDayIn;
	private BigDecimal sameDayOut;
	private BigDecimal oneDayIn;
	private BigDecimal oneDayOut;
	private BigDecimal datedIn;
	private BigDecimal datedOut;
	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public EftTotalsForDateAndSubServiceType() {
		
	}
	
	/**
	 * Stores the six amounts exactly as given. Unlike the array constructor, it does not replace
	 * null with zero.
	 */
	public EftTotalsForDateAndSubServiceType(LocalDate valueDate, BigDecimal sameDayIn, BigDecimal sameDayOut, BigDecimal oneDayIn,
			BigDecimal oneDayOut, BigDecimal datedIn, BigDecimal datedOut) {
		this.valueDate = valueDate;
		this.sameDayIn = sameDayIn;
		this.sameDayOut = sameDayOut;
		this.oneDayIn = oneDayIn;
		this.oneDayOut = oneDayOut;
		this.datedIn = datedIn;
		this.datedOut = datedOut;
	}

	/**
	 * Expects the values in the order same-day in, same-day out, one-day in, one-day out, dated
	 * in, dated out. Each element must be a BigDecimal or null, and an array with fewer than six
	 * elements throws.
	 */
	public EftTotalsForDateAndSubServiceType(LocalDate valueDate, Object[] values) {
		this.valueDate = valueDate;
		
		// A null row yields all six amounts as zero, so the object can still be used for that
		// date.
		if (values == null) {
			sameDayIn = BigDecimal.ZERO;
			sameDayOut = BigDecimal.ZERO;
			oneDayIn = BigDecimal.ZERO;
			oneDayOut = BigDecimal.ZERO;
			datedIn = BigDecimal.ZERO;
			datedOut = BigDecimal.ZERO;
			return;
		}
		
		Object temp = values[0];
		if (temp == null) {
			sameDayIn = BigDecimal.ZERO;
		} else {
			sameDayIn = (BigDecimal) temp;
		}
		
		temp = values[1];
		if (temp == null) {
			sameDayOut = BigDecimal.ZERO;
		} else {
			sameDayOut = (BigDecimal) temp;
		}
		
		temp = values[2];
		if (temp == null) {
			oneDayIn = BigDecimal.ZERO;
		} else {
			oneDayIn = (BigDecimal) temp;
		}
		
		temp = values[3];
		if (temp == null) {
			oneDayOut = BigDecimal.ZERO;
		} else {
			oneDayOut = (BigDecimal) temp;
		}	
		
		temp = values[4];
		if (temp == null) {
			datedIn = BigDecimal.ZERO;
		} else {
			datedIn = (BigDecimal) temp;
		}
		
		temp = values[5];
		if (temp == null) {
			datedOut = BigDecimal.ZERO;
		} else {
			datedOut = (BigDecimal) temp;
		}			
	}	



	public LocalDate getValueDate() {
		return valueDate;
	}

	public BigDecimal getSameDayIn() {
		return sameDayIn;
	}

	public BigDecimal getSameDayOut() {
		return sameDayOut;
	}

	public BigDecimal getOneDayIn() {
		return oneDayIn;
	}

	public BigDecimal getOneDayOut() {
		return oneDayOut;
	}

	public BigDecimal getDatedIn() {
		return datedIn;
	}

	public BigDecimal getDatedOut() {
		return datedOut;
	}

	public void setValueDate(LocalDate valueDate) {
		this.valueDate = valueDate;
	}

	public void setSameDayIn(BigDecimal sameDayIn) {
		this.sameDayIn = sameDayIn;
	}

	public void setSameDayOut(BigDecimal sameDayOut) {
		this.sameDayOut = sameDayOut;
	}

	public void setOneDayIn(BigDecimal oneDayIn) {
		this.oneDayIn = oneDayIn;
	}

	public void setOneDayOut(BigDecimal oneDayOut) {
		this.oneDayOut = oneDayOut;
	}

	public void setDatedIn(BigDecimal datedIn) {
		this.datedIn = datedIn;
	}

	public void setDatedOut(BigDecimal datedOut) {
		this.datedOut = datedOut;
	}

}
