/*
 * Carries the device details, a user id and an include-images flag for a customer profile request,
 * and renders them as a JSON string. toJSONString fills in the device part by calling
 * DeviceInfo.toJSONString.
 */
package za.co.talderex.priviro.types;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerProfileRequest {

    private DeviceInfo deviceInfo;
    private int userID;
    private boolean includeImages;

    /**
     * The arguments come in a different order from the fields: includeImages comes before userID.
     */
    public CustomerProfileRequest(DeviceInfo deviceInfo, boolean includeImages, int userID) {
        this.deviceInfo = deviceInfo;
        this.includeImages = includeImages;
        this.userID = userID;
    }

    public CustomerProfileRequest() {
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isIncludeImages() {
        return includeImages;
    }

    public void setIncludeImages(boolean includeImages) {
        this.includeImages = includeImages;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {

        return  "CustomerProfileRequest{" +
                "deviceInfo=" + deviceInfo +
                ", userID=" + userID +
                ", includeImages=" + includeImages +
                '}';
    }

    /**
     * The device details go in as a string under the capitalised key "DeviceInfo", so they appear
     * as an escaped string value, not a nested object; for example
     * {"DeviceInfo":"{\"osVersion\":...}","userID":5,"includeImages":true}, with key order free to
     * vary. A JSONException is printed, and the keys already added are still returned.
     */
    public String toJSONString(){

        JSONObject generated = new JSONObject();

        try{
            generated.put("DeviceInfo", deviceInfo.toJSONString());
            generated.put("userID", userID);
            generated.put("includeImages", includeImages);

        } catch (JSONException e){
            e.printStackTrace();
        }

        return generated.toString();
    }
}
