/*
 * Outcome codes of a CDV check, with a translation into the general ErrorCode set and a shortcut
 * from a plain pass/fail boolean.
 */
package za.co.torbeto.phoenix.common.global.cdv;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public enum CdvResult {
    SUCCESS, INVALID_BRANCH, INVALID_CDV, CDV_ERROR;

    /**
     * Each result maps to the ErrorCode of the same name, with CDV_ERROR reaching the default
     * branch. A null argument throws NullPointerException, because a switch on an enum
     * dereferences it.
     */
    public static ErrorCode mapToErrorCode(CdvResult result) {
        switch (result) {
            case SUCCESS:
                return ErrorCode.SUCCESS;
            case INVALID_BRANCH:
                return ErrorCode.INVALID_BRANCH;
            case INVALID_CDV:
                return ErrorCode.INVALID_CDV;
            default:
                 return ErrorCode.CDV_ERROR;
        }
    }

    /**
     * A boolean carries no branch detail, so false becomes INVALID_CDV and never INVALID_BRANCH or
     * CDV_ERROR.
     */
    public static CdvResult ofBoolean(boolean success) {
        return success ? SUCCESS : INVALID_CDV;
    }
}
