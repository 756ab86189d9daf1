/*
 * Combines a DeviceInfo and a Location for one transaction in a Lombok-built mutable object.
 * Unlike the sibling detail classes, it does not implement Serializable.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.Location;

@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder(builderMethodName = "builder", buildMethodName = "build")
@Getter
public class LocationTransactionDetails {

    private DeviceInfo deviceInfo;
    private Location location;
}
