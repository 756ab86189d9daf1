package za.co.torbeto.phoenix.common.global.customerprofile.enums;

/**
 * The kind of alternate view shown on a profile account tile.
 */
public enum SettingsType {
    FRIEND("friend");

    private final String text;

    SettingsType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
