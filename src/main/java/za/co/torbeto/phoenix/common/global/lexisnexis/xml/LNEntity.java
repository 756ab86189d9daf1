/*
 * Jackson XML binding for one Entity element of a search result: an id read from an attribute, a
 * status string, and three nested objects bound to their own classes. Unknown child elements are
 * skipped, and any element missing from the input leaves its field null, so callers must
 * null-check the nested parts.
 */
package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "Entity")
public class LNEntity {
	
	/**
	 * Read from the ResultID attribute on the Entity tag itself, not from a child element.
	 */
	@JacksonXmlProperty(isAttribute = true, localName = "ResultID")
	private String resultID;
	
	@JacksonXmlProperty(localName = "WatchList")
	private WatchList watchlist;
	
	@JacksonXmlProperty(localName = "GeneralInfo")
	private GeneralInfo generalInfo;
	
	@JacksonXmlProperty(localName = "RecordDetailInfo")
	private RecordDetailInfo recordDetailInfo;

	@JacksonXmlProperty(localName = "Status")
	private String status;

	public String getResultID() {
		return resultID;
	}

	public void setResultID(String resultID) {
		this.resultID = resultID;
	}

	public GeneralInfo getGeneralInfo() {
		return generalInfo;
	}

	public void setGeneralInfo(GeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}

	public WatchList getWatchlist() {
		return watchlist;
	}

	public void setWatchlist(WatchList watchlist) {
		this.watchlist = watchlist;
	}

	public RecordDetailInfo getRecordDetailInfo() {
		return recordDetailInfo;
	}

	public void setRecordDetailInfo(RecordDetailInfo recordDetailInfo) {
		this.recordDetailInfo = recordDetailInfo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Lists the id and the three nested objects, each through its own toString; status is not part
	 * of the text.
	 */
	@Override
	public String toString() {
		return "LNEntity{" +
				"resultID='" + resultID + '\'' +
				", generalInfo=" + generalInfo +
				", watchlist=" + watchlist +
				", recordDetailInfo=" + recordDetailInfo +
				'}';
	}
}
