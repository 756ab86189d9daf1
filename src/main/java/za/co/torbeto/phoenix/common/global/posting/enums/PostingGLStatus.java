/*
 * Marks a GL posting as pending or posted, with labels equal to the constant names.
 */
package za.co.torbeto.phoenix.common.global.posting.enums;

public enum PostingGLStatus {
    PENDING   				("PENDING"),
    POSTED					("POSTED");

    private final String text;

    public String getText() {
        return text;
    }


    PostingGLStatus(String s){

        this.text = s;
    }

    /**
     * Matches case-sensitively, so "posted" or any other text returns null, and a null status
     * throws NullPointerException from the string switch.
     */
    public static PostingGLStatus fromString(String status) {
        switch (status) {
            case "PENDING":
                return PostingGLStatus.PENDING;
            case "POSTED":
                return PostingGLStatus.POSTED;
        }
        return null;
    }

}
