/*
 * Jackson deserializer that turns a JSON text value into a java.util.Date by trying fixed patterns
 * in order; if none fit, it cuts the third space-separated token to three characters and tries
 * once more. It returns null instead of throwing, so the target property simply ends up null.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDateDeserializer extends JsonDeserializer<Date> {

	private static final Logger log = LoggerFactory.getLogger(CustomDateDeserializer.class);

	/**
	 * The first pattern that parses wins, so a bare date such as 2020-01-15 matches only the last
	 * entry, after the ten longer patterns have failed.
	 */
	private static final String[] ACCEPTED_CUSTOM_DATE_FORMATS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'h:mm:ss.SSSZ",
			"EEE., dd MMM yyyy HH:mm:ss Z",
			"EEE., dd MMM yyyy h:mm:ss Z",
			"EEE., dd MMMM yyyy HH:mm:ss Z",
			"EEE., dd MMMM yyyy h:mm:ss Z",
			"EEE, dd MMM yyyy HH:mm:ss Z",
			"EEE, dd MMM yyyy h:mm:ss Z",
			"EEE, dd MMMM yyyy HH:mm:ss Z",
			"EEE, dd MMMM yyyy h:mm:ss Z",
			"yyyy-MM-dd"
	};

	@Override
	public Date deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
		Date date = null;
		String dateString = p.getText();

		log.debug("Found date as {}, attempting to parse...", dateString);

		date = this.parseDate(dateString);
		if (date == null) {
			List<String> dateParts = Arrays.asList(dateString.split(" "));
			// Index 2 exists only when there are three or more tokens; Tue, 15 Sept 2020 10:00:00
			// +0200 is rebuilt as Tue, 15 Sep 2020 10:00:00 +0200 with a trailing space.
			if (dateParts.size() > 2 && dateParts.get(2).length() > 3) {
				//So it doesn't support month more than 3 characters in length.
				//4 characters will have to be sliced to 3 characters
				log.debug("Month found as 4 characters, manipulating down to 3");

				//Set the short month so
				dateParts.set(2, dateParts.get(2).substring(0, 3));
				StringBuilder builder = new StringBuilder();
				dateParts.forEach(s -> {
					builder.append(s);
					builder.append(" ");
				});

				dateString = builder.toString();
				date = this.parseDate(dateString);
			}
		}

		if (date == null) {
			log.error("***************************************************");
			log.error("NO SUITABLE DATE PARSER FOUND FOR DATE FORMATTED AS {}", dateString);
			log.error("***************************************************");
		}

		return date;
	}

	private Date parseDate(String dateString) {
		Date dateToParse = null;

		for (String aFormat : ACCEPTED_CUSTOM_DATE_FORMATS) {
			try {
				// Each attempt builds a new formatter; parse(String) need only match from the
				// start of the text, so trailing text such as the rebuilt string's final space is
				// ignored.
				DateFormat df = new SimpleDateFormat(aFormat);
				dateToParse = df.parse(dateString);

				break;

			} catch (ParseException e) {
				log.error("Failed to parse date {} using format {}. Attempting other available formats", dateString, aFormat);
			}
		}

		return dateToParse;
	}
}
