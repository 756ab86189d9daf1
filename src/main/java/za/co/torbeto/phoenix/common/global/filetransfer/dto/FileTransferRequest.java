/*
 * Carries one file transfer job as a serializable, JSON-mapped bean whose accessors, builder and
 * constructors are made by Lombok. Callers fill it through the builder, the all-field constructor
 * or the five-argument constructor, then call valid() to check that the names it needs are
 * present.
 */
package za.co.torbeto.phoenix.common.global.filetransfer.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Transfer Request object
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class FileTransferRequest implements Serializable {

    private String traceId;

    private String transferName;

    private String sourceFileName;

    private String destinationFileName;

    private String mongoFileId;

    /**
     * The explicit jsr310 serializer and deserializer let this LocalDate round-trip through JSON
     * without depending on a module registered on the mapper.
     */
    @JsonSerialize(using = LocalDateSerializer.class)
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate transferDate;

    /**
     * Creates a request without a stored file id
     */
    public FileTransferRequest(String traceId, String transferName, String sourceFileName, String destinationFileName,
            LocalDate transferDate) {
        // The stored file id is not a parameter, so mongoFileId stays null after this constructor.
        this.traceId = traceId;
        this.transferName = transferName;
        this.sourceFileName = sourceFileName;
        this.destinationFileName = destinationFileName;
        this.transferDate = transferDate;
    }

    /**
     * Checks if the object is valid
     *
     * @return True if valid, false otherwise
     */
    public boolean valid() {

        // Blank covers null, empty and whitespace-only text, so a name of "  " fails; each check
        // returns false at the first missing field.
        if (StringUtils.isBlank(this.transferName)) {
            return false;
        }

        if (StringUtils.isBlank(this.transferName)) {
            return false;
        }

        if (StringUtils.isBlank(this.sourceFileName)) {
            return false;
        }

        // A request passes only when transferName, sourceFileName and destinationFileName are all
        // non-blank.
        return !StringUtils.isBlank(this.destinationFileName);

    }

}
