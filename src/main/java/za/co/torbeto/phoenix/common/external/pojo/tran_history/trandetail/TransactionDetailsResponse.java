/*
 * Carries the full detail view of one transaction as a response object. It adds dates, attached
 * file names, device, location, person, general and type-specific details and two action flags to
 * the code and message held by StandardResponse. Instances come from the all-fields constructor,
 * reached directly or through the nested builder, or from the two error constructors, which set
 * only the inherited data and leave every field here null or false. Lombok's @Data supplies the
 * getters, while equals, hashCode and toString also take in the parent's fields. Both dates go to
 * JSON through CustomDateSerializer, so their text format is set in that class.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collection;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CustomDateSerializer;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class TransactionDetailsResponse extends StandardResponse {


	/**
	 * Version id used by Java serialization; changing it stops instances written under the old
	 * value from being read back.
	 */
	private static final long	serialVersionUID	= -5678600892750901230L;

	/**
	 * Jackson formats this date through CustomDateSerializer instead of its own date handling, so
	 * any format change belongs in that class.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	private Date									transactionDate;

	/**
	 * Uses the same serializer as transactionDate, so both dates come out in one format.
	 */
	@JsonSerialize(using = CustomDateSerializer.class)
	private Date									valueDate;

	/**
	 * Holds the caller's collection itself, not a copy, because the constructor, setter and
	 * builder all assign the reference; later changes to that collection show through this
	 * response.
	 */
	private Collection<String>		attachedFiles;
	private String								deviceName;
	private LocationDetails				where;
	private GeneralTransactionDetails	generalTransactionDetails;
	private PersonDetails					who;
	private TransactionSpecificDetails	specifics;
	/**
	 * Plain boolean, so it reads false whenever nothing sets it, as with the error constructors or
	 * a builder that skips it.
	 */
	private boolean								canBeDisputed;
	private boolean								canBeStopped;

	/**
	 * The name starts with capitals, so the constructor and setter assign it without this. because
	 * the parameter is spelled doCompanyName; Lombok names its getter getDOCompanyName.
	 */
	private String								DOCompanyName;

	public TransactionDetailsResponse() {

	}

	/**
	 * Assigns each argument as given with no checks, so nulls pass straight through; build() calls
	 * this with every builder field in this parameter order.
	 */
	public TransactionDetailsResponse(Date transactionDate, Date valueDate, Collection<String> attachedFiles, String deviceName, LocationDetails where, GeneralTransactionDetails generalTransactionDetails,
			PersonDetails who, TransactionSpecificDetails specifics, boolean canBeDisputed, boolean canBeStopped, String doCompanyName) {
		super();
		this.transactionDate = transactionDate;
		this.valueDate = valueDate;
		this.attachedFiles = attachedFiles;
		this.deviceName = deviceName;
		this.where = where;
		this.generalTransactionDetails = generalTransactionDetails;
		this.who = who;
		this.specifics = specifics;
		this.canBeDisputed = canBeDisputed;
		this.canBeStopped = canBeStopped;
		DOCompanyName = doCompanyName;
	}


	/**
	 * Error response: hands code and message to StandardResponse and leaves all transaction data
	 * null or false.
	 */
	public TransactionDetailsResponse(ErrorCode code, String message) {
		super(code, message);
	}

	/**
	 * Like the constructor above, but hands StandardResponse only the code.
	 */
	public TransactionDetailsResponse(ErrorCode code) {
		super(code);
	}

	/**
	 * These written-out setters take the place of the ones Lombok would generate for the same
	 * names, doing the same plain assignment.
	 */
	public void setAttachedFiles(Collection<String> attachedFiles) {
		this.attachedFiles = attachedFiles;
	}

	public void setCanBeDisputed(boolean canBeDisputed) {
		this.canBeDisputed = canBeDisputed;
	}

	public void setCanBeStopped(boolean canBeStopped) {
		this.canBeStopped = canBeStopped;
	}

	public void setDOCompanyName(String doCompanyName) {
		DOCompanyName = doCompanyName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setGeneralTransactionDetails(GeneralTransactionDetails generalTransactionDetails) {
		this.generalTransactionDetails = generalTransactionDetails;
	}

	public void setSpecifics(TransactionSpecificDetails specifics) {
		this.specifics = specifics;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	public void setWhere(LocationDetails where) {
		this.where = where;
	}

	public void setWho(PersonDetails who) {
		this.who = who;
	}

	/**
	 * Entry point for the builder, whose constructor is package-private.
	 */
	public static TransactionDetailsResponseBuilder builder() {
		return new TransactionDetailsResponseBuilder();
	}

	/**
	 * Collects values one call at a time, each setter returning this for chaining; build() can be
	 * called again, each time making a new response that shares the same referenced objects.
	 */
	public static class TransactionDetailsResponseBuilder {
		private Date									transactionDate;
		private Date									valueDate;
		private String								DOCompanyName;

		private String								deviceName;
		private LocationDetails				where;
		private GeneralTransactionDetails	generalTransactionDetails;
		private PersonDetails					who;
		private TransactionSpecificDetails	specifics;

		private Collection<String>		attachedFiles;

		private boolean								canBeDisputed;
		private boolean								canBeStopped;

		TransactionDetailsResponseBuilder() {
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder DOCompanyName(String doCompanyName) {
			this.DOCompanyName = doCompanyName;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder attachedFiles(Collection<String> attachedFiles) {
			this.attachedFiles = attachedFiles;
			return this;
		}

		/**
		 * Fields never set arrive as null, or false for the two flags; no field is required.
		 */
		public TransactionDetailsResponse build() {
			return new TransactionDetailsResponse(this.transactionDate, this.valueDate, this.attachedFiles, this.deviceName, this.where, this.generalTransactionDetails, this.who, this.specifics, this.canBeDisputed,
					this.canBeStopped, this.DOCompanyName);
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder canBeDisputed(boolean canBeDisputed) {
			this.canBeDisputed = canBeDisputed;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder canBeStopped(boolean canBeStopped) {
			this.canBeStopped = canBeStopped;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder deviceName(String deviceName) {
			this.deviceName = deviceName;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder generalTransactionDetails(GeneralTransactionDetails generalTransactionDetails) {
			this.generalTransactionDetails = generalTransactionDetails;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder specifics(TransactionSpecificDetails specifics) {
			this.specifics = specifics;
			return this;
		}

		@Override
		public String toString() {
			// Lists only the builder's own pending values, without any StandardResponse data,
			// since the builder holds none.
			return "TransactionDetailsResponse.TransactionDetailsResponseBuilder(transactionDate=" + this.transactionDate + ", valueDate=" + this.valueDate + ", attachedFiles=" + this.attachedFiles + ", deviceName="
					+ this.deviceName + ", where=" + this.where + ", generalTransactionDetails=" + this.generalTransactionDetails + ", who=" + this.who + ", specifics=" + this.specifics + ", canBeDisputed="
					+ this.canBeDisputed + ", canBeStopped=" + this.canBeStopped + ", DOCompanyName=" + this.DOCompanyName + ")";
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder transactionDate(Date transactionDate) {
			this.transactionDate = transactionDate;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder valueDate(Date valueDate) {
			this.valueDate = valueDate;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder where(LocationDetails where) {
			this.where = where;
			return this;
		}

		public TransactionDetailsResponse.TransactionDetailsResponseBuilder who(PersonDetails who) {
			this.who = who;
			return this;
		}
	}

}
