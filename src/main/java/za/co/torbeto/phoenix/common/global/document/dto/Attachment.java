package za.co.torbeto.phoenix.common.global.document.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file attached to a request: its name, its bytes and a thumbnail.
 */
@Data
@NoArgsConstructor
public class Attachment implements Serializable {

    private String name;
    private byte[] imageBytes;
    private byte[] thumbNail;
}
