/*
 * Lists the two courier delivery types, each storing a string equal to its constant name.
 */
package za.co.torbeto.phoenix.common.global.courier.common.enums;

public enum CourierDeliveryType {

    PICK_UP("PICK_UP"),
    DROP_OFF("DROP_OFF");

    private String deliveryType;

    CourierDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }
}
