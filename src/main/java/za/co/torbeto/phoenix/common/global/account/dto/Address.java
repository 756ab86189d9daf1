/*
 * Serializable address that pairs postal fields with map coordinates, a type and a category.
 * Lombok supplies the accessors plus empty and all-field constructors.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.general.enums.AddressType;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Address implements Serializable {

    private AddressType addressType;
    private String complex;
    private String street;
    private String province;
    private String suburb;
    private String code;
    /**
     * Primitive coordinates read 0.0 when never set and cannot be told apart from a real position
     * at 0,0.
     */
    private double latitude;
    private double longitude;
    private String pargoPointCode;
    private AddressCategory typeOf;

    /**
     * Nine-argument form that leaves out pargoPointCode, so it stays null. Lombok's constructor is
     * the one that sets every field.
     */
    public Address(AddressType addressType, String complex, String street, String province, String suburb, String code, double latitude, double longitude, AddressCategory typeOf) {
        this.addressType = addressType;
        this.complex = complex;
        this.street = street;
        this.province = province;
        this.suburb = suburb;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.typeOf = typeOf;
    }
}
