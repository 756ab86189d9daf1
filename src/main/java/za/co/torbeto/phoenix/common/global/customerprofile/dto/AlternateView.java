/*
 * Carries the message, image, contact name, phone number and settings type for an alternate view
 * as a serializable bean. The full constructor supplies all five values at once. The no-argument
 * constructor leaves them null for the setters to fill one by one. It holds no logic beyond
 * accessors and a toString.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.customerprofile.enums.SettingsType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Holds a message, image, name, phone number and settings type for an alternate view.
 */
public class AlternateView implements Serializable {
    private String message;
    private Image image;
    private String name;
    private String phoneNumber;
    private SettingsType settingsType;

    public AlternateView(String message, Image image, String name, String phoneNumber, SettingsType settingsType) {
        this.message = message;
        this.image = image;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.settingsType = settingsType;
    }

    public AlternateView() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public SettingsType getSettingsType() {
        return settingsType;
    }

    public void setSettingsType(SettingsType settingsType) {
        this.settingsType = settingsType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while the image and settings type print
        // through their own toString. Null fields print as the word null.
        return "AlternateView{" +
                "message='" + message + '\'' +
                ", image=" + image +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", settingsType=" + settingsType +
                '}';
    }
}
