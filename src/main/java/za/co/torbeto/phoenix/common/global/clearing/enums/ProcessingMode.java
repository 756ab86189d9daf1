/*
 * Maps a one-letter code to one of two processing modes, each constant overriding getDescription
 * with its own display text, while from does the reverse lookup from code to constant.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

public enum ProcessingMode {
    PRODUCTION("P") {
        @Override
        public String getDescription() {
            return "Production";
        }
    },
    TEST("T") {
        @Override
        public String getDescription() {
            return "Test";
        }
    };

    private final  String value;

    ProcessingMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public abstract  String getDescription();

    /**
     * Matching is exact and case-sensitive, so "t" or a null code equals neither value and falls
     * through to the exception.
     */
    public static ProcessingMode from(String code){
        if(PRODUCTION.getValue().equals(code))
            return PRODUCTION;

        if(TEST.getValue().equals(code))
            return TEST;

        throw new IllegalArgumentException("Invalid Processing mode : " + code);
    }
}
