package za.co.torbeto.phoenix.common.global.general.dto;

import java.io.Serializable;
import java.math.BigInteger;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An image and its id. Downloaded images also carry their file name and size. Serializable because
 * holders such as WhoAmI and CustomerProfile are.
 */
@Data
@NoArgsConstructor
public class Image implements Serializable {

    private String imageId;
    private byte[] imageBytes;
    /**
     * True when the image shows a face.
     */
    private boolean face;
    private String fileName;
    /**
     * A BigInteger, as AuthchainTaskDetailsFragment reads it (compareTo and divide with
     * BigIntegers); ProofOfPaymentConfirmFragment takes its longValue().
     */
    private BigInteger fileSize;

    public Image(String imageId, byte[] imageBytes, boolean face) {
        this.imageId = imageId;
        this.imageBytes = imageBytes;
        this.face = face;
    }
}
