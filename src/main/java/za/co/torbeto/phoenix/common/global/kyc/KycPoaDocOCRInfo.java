package za.co.torbeto.phoenix.common.global.kyc;

import java.io.Serializable;

/**
 * Text read by OCR from a proof-of-address document.
 */
public class KycPoaDocOCRInfo implements Serializable {
}
