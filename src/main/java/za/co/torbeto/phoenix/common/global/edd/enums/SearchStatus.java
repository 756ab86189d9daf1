/*
 * Outcome of a search: successful, failed or ignored.
 */
package za.co.torbeto.phoenix.common.global.edd.enums;

public enum SearchStatus {
    SUCCESSFUL,
    FAILED,
    IGNORED
}
