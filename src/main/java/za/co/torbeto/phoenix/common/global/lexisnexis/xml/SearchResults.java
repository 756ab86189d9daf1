/*
 * Jackson XML root binding for a Search_Results document, gathering its repeated Entity children
 * into a list of LNEntity objects; unknown elements are skipped.
 */
package za.co.torbeto.phoenix.common.global.lexisnexis.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlCData;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "Search_Results")
public class SearchResults {

    /**
     * Unwrapped, so Entity elements are direct children of Search_Results; if none are present the
     * list stays null rather than empty.
     */
    @JacksonXmlCData
    @JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Entity")
	private List<LNEntity> entities;


    public List<LNEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<LNEntity> entities) {
        this.entities = entities;
    }

    @Override
    public String toString() {
        return "SearchResults{" +
                "entities=" + entities +
                '}';
    }
}
