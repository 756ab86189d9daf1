/*
 * A Jackson serializer that writes a Date as a JSON number of epoch milliseconds, or JSON null.
 */
package za.co.torbeto.phoenix.common.global.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

public class CustomDateSerializer extends JsonSerializer<Date> {

	@Override
	public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException {

		if (value != null) {
			// Epoch milliseconds carry no time zone, so the output does not depend on the server's
			// zone.
			jgen.writeNumber(value.toInstant().toEpochMilli());
		} else {
			jgen.writeNull();
		}
	}
}
