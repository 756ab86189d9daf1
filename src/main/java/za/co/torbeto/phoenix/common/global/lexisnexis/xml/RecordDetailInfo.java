/*
 * Jackson XML binding that collects the repeated Identifications elements of a RecordDetailInfo
 * element into a list, ignoring any other children.
 */
package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "RecordDetailInfo")
public class RecordDetailInfo {
	
	/**
	 * Without wrapping, each Identifications element sits directly under RecordDetailInfo; with no
	 * setter, Jackson fills the list through this field, which stays null when no such element
	 * appears.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Identifications")
	private List<Identifications> identifications;

	public List<Identifications> getIdentifications() {
		return identifications;
	}

	@Override
	public String toString() {
		return "RecordDetailInfo{" +
				"identifications=" + identifications +
				'}';
	}
}
