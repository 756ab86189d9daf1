package za.co.torbeto.phoenix.common.global.courier.pargo.dto.general;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A Pargo pickup point a card can be delivered to, with the field names Pargo uses. distance is in
 * metres; businessHours is a comma-separated list; photo_small is an image URL.
 */
public class PargoPickupLocation implements Serializable {

    private String pargoPointCode;
    private String storeName;
    private String address1;
    private String address2;
    private String city;
    private String province;
    private String postalcode;
    private BigDecimal latitude;
    private BigDecimal longitude;
    private BigDecimal distance;
    private String businessHours;
    private String photo_small;

    public String getPargoPointCode() {
        return pargoPointCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getpostalcode() {
        return postalcode;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getPhoto_small() {
        return photo_small;
    }
}
