package za.co.torbeto.phoenix.common.global.callout.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An attachment of a queued message: file name, MIME type and content.
 */
@Data
@NoArgsConstructor
public class AttachmentDTO {

    private String name;
    private String mimeType;
    private byte[] content;

    /**
     * Like toString, but without the content bytes.
     */
    public String toStringLite() {
        return "AttachmentDTO [name=" + name + ", mimeType=" + mimeType + ", content=...]";
    }
}
