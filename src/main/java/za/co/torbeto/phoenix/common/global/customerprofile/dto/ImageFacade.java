/*
 * Declares only a private java.util.logging Logger field, with no methods.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import java.util.logging.Logger;

public class ImageFacade {
    private Logger log;

}
