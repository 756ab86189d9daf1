/*
 * Serializable holder for device pairing data: a video path, cell number, ID number, app PIN, card
 * PIN and an int idd. It has only plain getters and setters with no checks. Being Serializable, it
 * can be handed between components as one object.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

public class PairDeviceData implements Serializable {

    /**
     * All five strings start as null and idd starts at 0 until the setters are called.
     */
    private String videoPath, cellNumber, idNumber, appPin, cardPin;
    private int idd;

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getIdd() {
        return idd;
    }

    public void setIdd(int idd) {
        this.idd = idd;
    }

    public String getAppPin() {
        return appPin;
    }

    public void setAppPin(String appPin) {
        this.appPin = appPin;
    }

    public String getCardPin() {
        return cardPin;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
