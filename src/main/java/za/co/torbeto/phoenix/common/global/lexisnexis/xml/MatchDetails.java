/*
 * Jackson XML binding for a MatchDetails element that holds a single Entity child bound to
 * LNMatchDetailsEntity; other children are ignored, and a missing Entity leaves the field null.
 */
package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "MatchDetails")
public class MatchDetails {

	@JacksonXmlProperty(localName = "Entity")
	private LNMatchDetailsEntity entity;

	public LNMatchDetailsEntity getEntity() {
		return entity;
	}

	public void setEntity(LNMatchDetailsEntity entity) {
		this.entity = entity;
	}

	/**
	 * Delegates to the entity's own toString.
	 */
	@Override
	public String toString() {
		return "MatchDetails{" +
				"entity=" + entity +
				'}';
	}
}
