/*
 * Declares one callback that launches a CameraX capture for a document type.
 */
package za.co.talderex.priviro;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

public interface OpenCameraX {
    void launchNewCameraXActivity( DocumentType documentType, String title, String desc, String password);
}
