/*
 * Kinds of screening list: sanctions, PEP and adverse media.
 */
package za.co.torbeto.phoenix.common.global.edd.enums;

public enum ListType {
    SANCTIONS, PEP, ADVERSE_MEDIA;
}
