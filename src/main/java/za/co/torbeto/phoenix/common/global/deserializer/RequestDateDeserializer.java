/*
 * A Jackson deserializer that turns a JSON text value into a java.util.Date. It first rewrites
 * four-letter month abbreviations to three letters, then tries each pattern in order and keeps the
 * first that parses. When every pattern fails, it logs the miss and falls back to the deprecated
 * Date(String) constructor.
 */
package za.co.torbeto.phoenix.common.global.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class RequestDateDeserializer extends JsonDeserializer<Date> {

	/**
	 * Order matters because the first pattern that parses wins. SimpleDateFormat.parse(String)
	 * only needs to match the start of the text. If "yyyy-MM-dd" were tried first, it would accept
	 * a full timestamp and drop its time part.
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
			"EEE, dd MMM. yyyy HH:mm:ss Z",
			"EEE, dd MMM. yyyy h:mm:ss Z",
			"yyyy-MM-dd"
	};

	private final Logger log = Logger.getLogger(getClass().getName());

	public RequestDateDeserializer() {
	}

	@Override
	public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		String date = returnThreeLetterAbbreviatedMonthDate(jp.getText());
		Date finalDate = null;
		log.log(Level.INFO, "Found date as {0}, attempting to parse...", date);
		for (String fmt : ACCEPTED_CUSTOM_DATE_FORMATS) {
			try {
				// A new SimpleDateFormat is built per attempt because the class keeps mutable
				// state. It uses the default locale and time zone, and it is lenient by default.
				finalDate = new SimpleDateFormat(fmt).parse(date);
				break;
			} catch (ParseException p) {
				log.severe("Failed to parse date using format " + fmt + ". Attempting other available formats");
			}
		}
		if (finalDate == null) {
			log.severe("***************************************************");
			log.log(Level.SEVERE, "NO SUITABLE DATE PARSER FOUND FOR DATE FORMATTED AS {0}", date);
			log.severe("***************************************************");
			// Date(String) throws IllegalArgumentException when it cannot read the text either, so
			// that exception escapes deserialize.
			finalDate = new Date(date);
			log.log(Level.INFO, "Parsed date = {0}", finalDate);;
		}
		return finalDate;
	}

	//Java does not like four letter abbreviated months ("Sept", "Febr"); shorten them to three letters
	private String returnThreeLetterAbbreviatedMonthDate(String date) {
		// Blank input is returned unchanged, and null stays null.
		if (StringUtils.isBlank(date)) {
			return date;
		}

		// Only one of the two rewrites is applied, and replace changes every occurrence of "Sept".
		if (date.contains("Sept")) {
			return date.replace("Sept", "Sep");
		}
		if (date.contains("Febr")) {
			return date.replace("Febr", "Feb");
		}

		return date;


	}
}
