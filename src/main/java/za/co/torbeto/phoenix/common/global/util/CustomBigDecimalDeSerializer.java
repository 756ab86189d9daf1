/*
 * A Jackson deserializer that reads a JSON value as text and builds a BigDecimal from it,
 * appending ".00" when the text has no decimal point.
 */
package za.co.torbeto.phoenix.common.global.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.math.BigDecimal;

public class CustomBigDecimalDeSerializer extends JsonDeserializer<BigDecimal> {

    @Override
    public BigDecimal deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        final String text = node.asText();
        // Appending ".00" gives whole numbers a scale of 2, so 150 becomes 150.00. Text that
        // already has a point keeps its own scale, so 1.5 stays at scale 1.
        if (text != null && !text.contains(".")) {
            return new BigDecimal(node.asText()+".00");
        }
        return new BigDecimal(node.asText());
    }
}
