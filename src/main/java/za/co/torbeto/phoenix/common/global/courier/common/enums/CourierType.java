/*
 * Names the two supported couriers, each storing a string equal to its constant name.
 */
package za.co.torbeto.phoenix.common.global.courier.common.enums;

public enum CourierType {

    DSV("DSV"), PARGO("PARGO");

    private String courierType;

    CourierType(String courierType) {
        this.courierType = courierType;
    }
}
