/*
 * Holds one generated statement file with its bytes, type and date range, plus a check that it
 * holds real content.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

/**
 * The generated constructor takes the fields in declaration order: accountId, fileName, mimeType,
 * fileBytes, fromDate, toDate.
 */
@AllArgsConstructor
@Getter
@Setter
public class StatementFile implements Serializable {
    private long accountId;
    private String fileName;
    private String mimeType;
    private byte[] fileBytes;
    private LocalDate fromDate;
    private LocalDate toDate;

    /**
     * A file counts as usable only when all of these hold. The name must be non-blank and must not
     * contain "No File Found". The MIME type must be present and not application/octet-stream, in
     * any letter case. The byte array must exist and be non-empty. The account id and dates are
     * not checked.
     */
    public boolean valid() {
        return StringUtils.isNotBlank(fileName) && !fileName.contains("No File Found") && Objects.nonNull(mimeType) && !mimeType.equalsIgnoreCase("application/octet-stream")
                && Objects.nonNull(fileBytes) && fileBytes.length != 0;
    }
}
