/*
 * A Jackson deserializer that reads a JSON value as text and strips every space character from it.
 */
package za.co.torbeto.phoenix.common.global.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class CustomRemoveSpacesDeSerializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        // replaceAll takes a regex, here a single space, so tabs and other whitespace remain. "12
        // 34 56" becomes "123456".
        return node.asText().replaceAll(" ", "");
    }
}
