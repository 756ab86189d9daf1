/*
 * A Jackson deserializer that parses a Date with Jackson's standard java.util.Date deserializer
 * and then passes the result to DateUtil.getTemporalDateFromDateTime.
 */
package za.co.torbeto.phoenix.common.global.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;

import java.io.IOException;
import java.util.Date;

public class CustomDateOnlyDeSerializer extends JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
			// find looks up the standard deserializer for java.util.Date. The cast to its concrete
			// type lets deserialize be called directly with this parser and context.
			final DateDeserializers.DateDeserializer deserializer = (DateDeserializers.DateDeserializer) DateDeserializers.find(Date.class, "java.util.Date");
			final Date date = deserializer.deserialize(jsonParser, deserializationContext);
			return DateUtil.getTemporalDateFromDateTime(date);
	}
}
