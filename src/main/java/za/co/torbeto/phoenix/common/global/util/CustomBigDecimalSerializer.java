/*
 * A Jackson serializer that writes a BigDecimal as a JSON number with exactly two decimals and no
 * grouping, or JSON null for a null value.
 */
package za.co.torbeto.phoenix.common.global.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CustomBigDecimalSerializer extends JsonSerializer<BigDecimal> {

	@Override
	public void serialize(BigDecimal value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException {
		if (value == null) {
			jgen.writeNull();
		} else {
			final String bigDecimalToString;
			// Locale.ROOT fixes '.' as the separator whatever the server locale. DecimalFormat
			// rounds HALF_EVEN by default, so 2.345 becomes 2.34 and 7 becomes 7.00.
			final DecimalFormat df = new DecimalFormat("#############0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
			bigDecimalToString = df.format(value);
			// writeNumber with a String emits the formatted digits unquoted.
			jgen.writeNumber(bigDecimalToString);
		}
	}
}
