/*
 * Holds the file name, file entity id and trace id of one transfer alert, with accessors and
 * constructors made by Lombok.
 */
package za.co.torbeto.phoenix.common.global.filetransfer.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Transfer Alert object
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TransferAlert {

    private String fileName;

    private String fileEntityId;

    private String traceId;

}
