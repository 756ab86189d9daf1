/*
 * Two mobile platform constants, each holding a display label string.
 */
package za.co.torbeto.phoenix.common.global.appversion.enums;

public enum ApplicationOS {
    ANDROID("Android"),
    IOS("iOS");

    private String text;

    ApplicationOS(String text) {
        this.text = text;
    }
}
