/*
 * Holds one scheduled transfer: target account, reference, amount, schedule type, next, last and
 * end run dates, occurrence count and day. It can be built from separate values, left empty for
 * setters, or filled from an untyped row whose ten columns come in a fixed order. The two row
 * constructors both delegate to extractData, so that column order is the single mapping they
 * share. The schedule type column is turned into a ScheduleType through its ordinal lookup.
 */
package za.co.torbeto.phoenix.common.global.scheduledtransactions.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

public class ScheduledTransfer implements Serializable {

	private static final long serialVersionUID = -8507191091947425456L;

	private long scheduleId;
	private long toAccountId;
	private String reference;
	private BigDecimal amount;
	private ScheduleType scheduleType;
	private Date nextRunDate;
	private Date lastRunDate;
	private Date endDate;
	private int numberOfOccurences;
	private int day;

	/**
	 * Fills the fields from one row. A null or zero-length array leaves every field at its default
	 * (0 or null) and throws nothing.
	 */
	public ScheduledTransfer(Object[] array) {
		super();
		if(array != null && array.length != 0){
			extractData(array);
		}
	}

	public ScheduledTransfer(long scheduleId, long toAccountId, String reference, BigDecimal amount,
			ScheduleType scheduleType, Date nextRunDate, Date lastRunDate, Date endDate, int numberOfOccurences,
			int day) {
		super();
		this.scheduleId = scheduleId;
		this.toAccountId = toAccountId;
		this.reference = reference;
		this.amount = amount;
		this.scheduleType = scheduleType;
		this.nextRunDate = nextRunDate;
		this.lastRunDate = lastRunDate;
		this.endDate = endDate;
		this.numberOfOccurences = numberOfOccurences;
		this.day = day;
	}

	public ScheduledTransfer() {
		super();
	}
	
	/**
	 * Reads only the first row and ignores any others. A null or empty list leaves every field at
	 * its default, as with the array constructor.
	 */
	public ScheduledTransfer(List<Object[]> listResults) {
		super();
		if(listResults != null && !listResults.isEmpty()){
			final Object[] array = listResults.get(0);
			extractData(array);
		}
	}

	public long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public long getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(long toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public ScheduleType getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(ScheduleType scheduleType) {
		this.scheduleType = scheduleType;
	}

	public Date getNextRunDate() {
		return nextRunDate;
	}

	public void setNextRunDate(Date nextRunDate) {
		this.nextRunDate = nextRunDate;
	}

	public Date getLastRunDate() {
		return lastRunDate;
	}

	public void setLastRunDate(Date lastRunDate) {
		this.lastRunDate = lastRunDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getNumberOfOccurences() {
		return numberOfOccurences;
	}

	public void setNumberOfOccurences(int numberOfOccurences) {
		this.numberOfOccurences = numberOfOccurences;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
	
	
	/**
	 * The reference is wrapped in single quotes, so a null reference prints as 'null'. Dates use
	 * Date.toString.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ScheduledTransfer{");
		sb.append("scheduleId=").append(scheduleId);
		sb.append(", toAccountId=").append(toAccountId);
		sb.append(", reference='").append(reference).append('\'');
		sb.append(", amount=").append(amount);
		sb.append(", scheduleType=").append(scheduleType);
		sb.append(", nextRunDate=").append(nextRunDate);
		sb.append(", lastRunDate=").append(lastRunDate);
		sb.append(", endDate=").append(endDate);
		sb.append(", numberOfOccurences=").append(numberOfOccurences);
		sb.append(", day=").append(day);
		sb.append('}');
		return sb.toString();
	}
	
	/**
	 * Expects at least ten columns. Columns 0 and 1 must be BigInteger and are narrowed with
	 * longValue, which keeps only the low 64 bits of larger values. Columns 4, 8 and 9 are unboxed
	 * as Integer, so another type throws ClassCastException and a null throws
	 * NullPointerException. A shorter array throws ArrayIndexOutOfBoundsException before the
	 * remaining fields are set.
	 */
	private void extractData(final Object[] array) {
		this.scheduleId = ((BigInteger)array[0]).longValue();
		this.toAccountId = ((BigInteger)array[1]).longValue();
		this.reference = (String)array[2];
		this.amount = (BigDecimal)array[3];
		// Column 4 is an index into ScheduleType.values(). For example, 2 gives MONTHLY, and 4 or
		// -1 throws ArrayIndexOutOfBoundsException.
		this.scheduleType = ScheduleType.getScheduleTypeFromInt((int)array[4]);
		this.nextRunDate = (Date)array[5];
		this.lastRunDate = (Date)array[6];
		this.endDate = (Date)array[7];
		this.numberOfOccurences = (int)array[8];
		this.day = (int)array[9];
	}
}
