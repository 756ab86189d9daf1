/*
 * Maps each outcome of an authorisation-chain operation to a fixed text and back. Each constant's
 * text equals its own name, so getText and fromString round-trip any constant.
 */
package za.co.torbeto.phoenix.common.global.authchain.enums;

public enum AuthChainReturnType {
    SUCCESSFUL("SUCCESSFUL"),
    AUTHORIZER_FOR_CUSTOMER_ALREADY_EXISTS("AUTHORIZER_FOR_CUSTOMER_ALREADY_EXISTS"),
    AUTH_LIMIT_DOES_NOT_MATCH_LEVEL_LIMIT("AUTH_LIMIT_DOES_NOT_MATCH_LEVEL_LIMIT"),
    CUSTOMER_HAS_NO_AUTH_LEVELS("CUSTOMER_HAS_NO_AUTH_LEVELS"),
    TRANSACTION_ALREADY_ON_AUTH_QUEUE("TRANSACTION_ALREADY_ON_AUTH_QUEUE"),
    TRANSACTION_NOT_ON_AUTH_QUEUE("TRANSACTION_NOT_ON_AUTH_QUEUE"),
    TRANSACTION_ALREADY_AUTHORISED_OR_DECLINED("TRANSACTION_ALREADY_AUTHORISED_OR_DECLINED"),
    TRANSACTION_ALREADY_DECLINED("TRANSACTION_ALREADY_DECLINED"),
    TRANSACTION_ALREADY_AUTHORIZED("TRANSACTION_ALREADY_AUTHORIZED");

    /**
     * Text supplied by the constructor, kept identical to the constant name for every value.
     */
    private final String text;

    AuthChainReturnType(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * This is an instance method, so it must be called on an existing constant, and the constant
     * it is called on does not affect the result. A text matching no case falls through the switch
     * and returns null rather than throwing as valueOf would. A null argument throws
     * NullPointerException, because switching on a null String does.
     */
    public AuthChainReturnType fromString(String text) {
        switch (text) {
            case "SUCCESSFUL" : {
                return SUCCESSFUL;
            }

            case "AUTHORIZER_FOR_CUSTOMER_ALREADY_EXISTS" : {
                return AUTHORIZER_FOR_CUSTOMER_ALREADY_EXISTS;
            }

            case "AUTH_LIMIT_DOES_NOT_MATCH_LEVEL_LIMIT" : {
                return AUTH_LIMIT_DOES_NOT_MATCH_LEVEL_LIMIT;
            }

            case "CUSTOMER_HAS_NO_AUTH_LEVELS" : {
                return CUSTOMER_HAS_NO_AUTH_LEVELS;
            }

            case "TRANSACTION_ALREADY_ON_AUTH_QUEUE" : {
                return TRANSACTION_ALREADY_ON_AUTH_QUEUE;
            }

            case "TRANSACTION_NOT_ON_AUTH_QUEUE" : {
                return TRANSACTION_NOT_ON_AUTH_QUEUE;
            }

            case "TRANSACTION_ALREADY_AUTHORISED_OR_DECLINED" : {
                return TRANSACTION_ALREADY_AUTHORISED_OR_DECLINED;
            }

            case "TRANSACTION_ALREADY_DECLINED" : {
                return TRANSACTION_ALREADY_DECLINED;
            }

            case "TRANSACTION_ALREADY_AUTHORIZED" : {
                return TRANSACTION_ALREADY_AUTHORIZED;
            }

        }
        // Reached only for unrecognised text, for example "PENDING" yields null.
        return null;
    }
}
