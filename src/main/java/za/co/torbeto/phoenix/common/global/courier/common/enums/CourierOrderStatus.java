/*
 * Lists courier order statuses in declaration order, from internal processing through order
 * creation, collection and transit to delivered or not delivered, each constant storing a status
 * string.
 */
package za.co.torbeto.phoenix.common.global.courier.common.enums;

public enum CourierOrderStatus {

    TO_BE_PROCESSED_INTERNALLY("TO_BE_PROCESSED_INTERNALLY"),
    ORDER_REQUEST_SENT("ORDER_REQUEST_SENT"),
    ORDER_CREATED("ORDER_CREATED"),
    COURIER_TO_COLLECT("COURIER_TO_COLLECT"),
    COURIER_ON_ROUTE("COURIER_ON_ROUTE"),
    DELIVERED("DELIVERED"),
    NOT_DELIVERED("");

    private String orderStatus;

    CourierOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
