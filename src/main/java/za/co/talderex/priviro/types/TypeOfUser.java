package za.co.talderex.priviro.types;

import java.io.Serializable;

/**
 * One user stored on this device: a row of the users table that UserDataSource reads and writes.
 * New objects start with the table's column defaults. The password is the PIN of the logged-in
 * user; it is held in memory for token refreshes and is never written to the table.
 */
public class TypeOfUser implements Serializable {

    private long userID;
    private String userName = "";
    private String middleName = "";
    private String surName = "";
    private String nickName = "";
    private int idd = 27;
    private String telNumber = "";
    private boolean otpConfirmed;
    private byte[] signData = new byte[0];
    private boolean primary;
    private long lastActiveDate;
    private String imageId = "";
    private byte[] imageData = new byte[0];
    private int taskCount;
    private String taskColour = "black";
    private String cKey = "";
    private String password;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIdd() {
        return idd;
    }

    public void setIdd(int idd) {
        this.idd = idd;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public boolean isOtpConfirmed() {
        return otpConfirmed;
    }

    public void setOtpConfirmed(boolean otpConfirmed) {
        this.otpConfirmed = otpConfirmed;
    }

    /**
     * The PIN encrypted with the device key, kept for biometric login; empty when none is stored.
     */
    public byte[] getSignData() {
        return signData;
    }

    public void setSignData(byte[] signData) {
        this.signData = signData;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public long getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(long lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public int getTaskCount() {
        return taskCount;
    }

    /**
     * Takes the server's count, which comes as a long.
     */
    public void setTaskCount(long taskCount) {
        this.taskCount = (int) taskCount;
    }

    public String getTaskColour() {
        return taskColour;
    }

    public void setTaskColour(String taskColour) {
        this.taskColour = taskColour;
    }

    /**
     * The server's public key (Base64) that this user's PIN is encrypted with.
     */
    public String getcKey() {
        return cKey;
    }

    public void setcKey(String cKey) {
        this.cKey = cKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
