/*
 * Holds one paired user's name, phone, pairing date and location, deactivation date, user id and
 * image; the fields are public, yet Lombok still generates accessors, equals, hashCode, toString
 * and both constructors.
 */
package za.co.torbeto.phoenix.common.external.pojo.device;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Details of a user paired to a device
 */
@Data
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DeviceUser implements Serializable {

   public String name;
   public String phoneCountry;
   public String phoneNumber;
   public Date pairedDate;
   /**
    * Primitive doubles, so an unset location reads as 0.0, not null.
    */
   public double pairedLongitude;
   public double pairedLattitude;
   public Date deActivatedDate;
   public Long userId;
   public Image image;


}
