/*
 * Holds one authoriser's details, filled either from JSON, from a positional query row or from
 * explicit values. Lombok supplies getters, setters and toString, except that userIdOfAuthoriser
 * is set only through its own private converter. Free-form parameters are stored as one string and
 * parsed on demand.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

/**
 * Extra JSON properties are skipped instead of failing deserialisation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
public class Authoriser {

	private BigInteger id;
	private String preferredName;
	/**
	 * The custom deserializer runs on JSON input only; the constructors and setters store phone
	 * values unchanged.
	 */
	@JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
	private String phoneNumber;
	@JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
	private String phoneCountryCode;
	private String status;
	private BigDecimal authAmount;
	private int origin;
	private long customerId;
	private String parameters;
	private String name;
	private String surname;
	private Image image;
	private long userIdOfAuthoriser;

	public Authoriser(BigInteger id, String preferredName, String name, String surname, String phoneNumber, String phoneCountryCode, String status, BigDecimal authAmount, String parameters){
		this.id = id;
		this.preferredName = preferredName;
		this.name = name;
		this.surname = surname;
		this.phoneNumber = phoneNumber;
		this.phoneCountryCode = phoneCountryCode;
		this.status = status;
		this.authAmount = authAmount;
		this.parameters = parameters;
	}

	/**
	 * Reads columns by position, so the array needs at least 11 elements or indexing throws, and
	 * each element must match its cast or a ClassCastException follows.
	 */
	public Authoriser(Object[] objectArr){
		this.id = (BigInteger) objectArr[0];
		this.setPreferredName((String) objectArr[1]);
		this.setPhoneNumber((String) objectArr[2]);
		this.setPhoneCountryCode((String) objectArr[3]);
		this.setStatus((String) objectArr[4]);
		Object authAmountObject = objectArr[5];
		// Any numeric type is accepted by going through toString and double, so "150.50" becomes
		// 150.5 and precision is limited to a double's.
		this.setAuthAmount(authAmountObject != null ? BigDecimal.valueOf(Double.parseDouble(authAmountObject.toString())) : null);
		// A null here throws NullPointerException when unboxed into the int origin.
		this.setOrigin((Integer) objectArr[6]);
		Object customerIdAmountObject = objectArr[7];
		// A null customer id becomes 0 rather than failing.
		this.setCustomerId(customerIdAmountObject != null ? ((BigInteger) customerIdAmountObject).longValue() : 0L);
		this.setParameters((String) objectArr[8]);
		this.setName((String) objectArr[9]);
		this.setSurname((String) objectArr[10]);

		// The twelfth column is optional, so shorter rows leave userIdOfAuthoriser at 0.
		if(objectArr.length >= 12){
			this.setUserIdOfAuthoriser((BigInteger) objectArr[11]);
		}
	}

	/**
	 * Starts id at zero rather than null.
	 */
	public Authoriser(){
		this.id = BigInteger.ZERO;
	}

	public Authoriser(BigInteger id, String phoneNumber){
		this.id = id;
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Defining this method stops Lombok generating a public setter, so this id is only set from
	 * query rows; a null argument throws NullPointerException.
	 */
	private void setUserIdOfAuthoriser(BigInteger userIdOfAuthoriser) {
		this.userIdOfAuthoriser = userIdOfAuthoriser.longValue();
	}

	/**
	 * Parses the stored string on every call, so changes through setParameters show up
	 * immediately.
	 */
	public Map<String, String> getParameterMap() {
		return StringUtil.convertStringToMap(parameters);
	}

}
