/*
 * Jackson XML binding for a GeneralInfo element that keeps each mapped child element as an
 * unconverted string, read and written through plain getters and setters. Child elements not
 * mapped here are skipped rather than failing the parse, and no value is checked or converted, so
 * an absent element leaves its field null.
 */
package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "GeneralInfo")
public class GeneralInfo {
		
	@JacksonXmlProperty(localName = "EntityType")
	private String entityType;
	
	@JacksonXmlProperty(localName = "Name")
	private String name;
	
	/**
	 * Kept as text exactly as received; no date parsing happens here.
	 */
	@JacksonXmlProperty(localName = "DOBParsed")
	private String dobParsed;
	
	/**
	 * The XML tag is Country but the Java property is nationality, so renaming this field alone
	 * does not change which element it reads.
	 */
	@JacksonXmlProperty(localName = "Country")
	private String nationality;
	
	@JacksonXmlProperty(localName = "IDLabel")
	private String idLabel;
	
	@JacksonXmlProperty(localName = "IDNumber")
	private String idNumber;

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDobParsed() {
		return dobParsed;
	}

	public void setDobParsed(String dobParsed) {
		this.dobParsed = dobParsed;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getIdLabel() {
		return idLabel;
	}

	public void setIdLabel(String idLabel) {
		this.idLabel = idLabel;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
	
	@Override
	public String toString() {
		return "GeneralInfo{" +
				"entityType='" + entityType + '\'' +
				", name='" + name + '\'' +
				", idLabel='" + idLabel + '\'' +
				", idNumber='" + idNumber + '\'' +
				", dobParsed=" + dobParsed +
				", nationality='" + nationality + '\'' +
				'}';
	}
}
