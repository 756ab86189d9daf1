/*
 * Serializable payload that describes a card order: the PIN, two printed lines, a card image, a
 * delivery address with contact phone and coordinates, the delivery method and a pargo point code.
 * Instances are built with the no-argument constructor and filled through setters. isValid is the
 * only check, and it looks at just the image and the PIN, so a request can pass with every
 * delivery field unset.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Java serialization of an instance needs the Image held in cardImage to be serializable as well,
 * or writing the object fails.
 */
public class CardRequest implements Serializable {

    /**
     * Held as an int, so leading zeros of a PIN cannot be kept, and 0 is the unset default that
     * isValid rejects.
     */
    private int cardPin;
    private String cardLine1;
    private String cardLine2;
    private String delComplex;
    private String delStreet;
    private String delProvince;
    private String delSuburb;
    private String delCode;
    private String delContactPhone;
    /**
     * These coordinates are primitive doubles that default to 0.0, so an unset coordinate cannot
     * be told apart from a real value of 0.0.
     */
    private double delLatitude;
    private double delLongitude;
    private Image cardImage;
    private CardDeliveryMethod cardDeliveryMethod;
    /**
     * Stored separately from cardDeliveryMethod; nothing in this class links the two values or
     * checks them against each other.
     */
    private String pargoPointCode;

    public CardRequest(){}

    public int getCardPin() {
        return cardPin;
    }

    public void setCardPin(int cardPin) {
        this.cardPin = cardPin;
    }

    public String getCardLine1() {
        return cardLine1;
    }

    public void setCardLine1(String cardLine1) {
        this.cardLine1 = cardLine1;
    }

    public String getCardLine2() {
        return cardLine2;
    }

    public void setCardLine2(String cardLine2) {
        this.cardLine2 = cardLine2;
    }

    public String getDelComplex() {
        return delComplex;
    }

    public void setDelComplex(String delComplex) {
        this.delComplex = delComplex;
    }

    public String getDelStreet() {
        return delStreet;
    }

    public void setDelStreet(String delStreet) {
        this.delStreet = delStreet;
    }

    public String getDelProvince() {
        return delProvince;
    }

    public void setDelProvince(String delProvince) {
        this.delProvince = delProvince;
    }

    public String getDelSuburb() {
        return delSuburb;
    }

    public void setDelSuburb(String delSuburb) {
        this.delSuburb = delSuburb;
    }

    public String getDelCode() {
        return delCode;
    }

    public void setDelCode(String delCode) {
        this.delCode = delCode;
    }

    public String getDelContactPhone() {
        return delContactPhone;
    }

    public void setDelContactPhone(String delContactPhone) {
        this.delContactPhone = delContactPhone;
    }

    public double getDelLatitude() {
        return delLatitude;
    }

    public void setDelLatitude(double delLatitude) {
        this.delLatitude = delLatitude;
    }

    public double getDelLongitude() {
        return delLongitude;
    }

    public void setDelLongitude(double delLongitude) {
        this.delLongitude = delLongitude;
    }

    public Image getCardImage() {
        return cardImage;
    }

    public void setCardImage(Image cardImage) {
        this.cardImage = cardImage;
    }

    /**
     * Returns false when cardImage is null or cardPin is 0. For example, an image with PIN 1234
     * passes and an image with PIN 0 fails. Address, contact, coordinates and delivery method are
     * not examined.
     */
    public boolean isValid(){
        if(cardImage== null) return false;
        return cardPin != 0;
    }

    public CardDeliveryMethod getCardDeliveryMethod() {
        return cardDeliveryMethod;
    }

    public void setCardDeliveryMethod(CardDeliveryMethod cardDeliveryMethod) {
        this.cardDeliveryMethod = cardDeliveryMethod;
    }

    public String getPargoPointCode() {
        return pargoPointCode;
    }

    public void setPargoPointCode(String pargoPointCode) {
        this.pargoPointCode = pargoPointCode;
    }
}
