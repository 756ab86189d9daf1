package za.co.torbeto.phoenix.common.global.kyc;

import java.io.Serializable;

/**
 * Text read by OCR from an identity document.
 */
public class KycIdDocOCRInfo implements Serializable {
}
