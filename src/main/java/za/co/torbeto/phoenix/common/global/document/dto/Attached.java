package za.co.torbeto.phoenix.common.global.document.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file already stored on the server: its image id, file name and display size.
 */
@Data
@NoArgsConstructor
public class Attached implements Serializable {

    private String imageId;
    private String fileName;
    private String fileSize;
}
