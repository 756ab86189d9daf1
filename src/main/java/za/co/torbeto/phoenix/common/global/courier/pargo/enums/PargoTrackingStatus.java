/*
 * Catalogs the tracking events of warehouse-to-pickup-point orders, giving each one a dotted event
 * code, a dotted event key and a readable description. fromEventCode turns an incoming event code
 * into a constant. getEventCodeByDescription and getEventByDescription go the other way by
 * scanning the constants for a matching description. Several descriptions and event keys repeat
 * across constants, so the reverse lookups resolve to whichever constant is declared first. The
 * constants are the only shared state, and no call order is needed.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.enums;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * Lombok generates the static log field that the two description lookups write to.
 */
@Slf4j
public enum PargoTrackingStatus {
    // PargoOrderType.WAREHOUSE_TO_PICKUP_POINT
    ORDER_CREATED("1.20.1.0", "order.w2p.created", "Order created"),
    /**
     * A third code segment of 4 marks status events and 5 marks action events, matching the status
     * or action part of the event key. The second segment, 20 or 21, separates w2p from
     * w2p_not_completed.
     */
    VERIFYING_ORDER_DETAILS("1.20.4.100", "order.w2p.status.pending", "Verifying order details"),
    COURIER_INFORMED_TO_COLLECT("1.20.4.200", "order.w2p.status.confirmed", "Courier informed to collect"),
    PARCEL_CAPTURED_BY_COURIER_1("1.20.4.300", "order.w2p.status.atCourierForDelivery", "Parcel captured by courier"),
    PARCEL_CAPTURED_BY_COURIER_2("1.20.4.301", "order.w2p.status.courierCollected", "Parcel captured by courier"),
    PARCEL_BEING_PROCESSED_BY_COURIER("1.20.4.302", "order.w2p.status.courierAtDepot", "Parcel being processed by courier"),
    PARCEL_ON_ROUTE("1.20.4.303", "order.w2p.status.courierInVehicle", "Parcel on route"),
    PROOF_OF_DELIVERY_PROVIDED_BY_COURIER("1.20.4.304", "order.w2p.status.courierPOD", "Proof of delivery provided by courier"),
    PARCEL_READY_FOR_CUSTOMER_COLLECTION("1.20.4.400", "order.w2p.status.atCollectionPoint", "Parcel ready for customer collection"),
    PARCEL_COLLECTED_BY_CUSTOMER("1.20.4.500", "order.w2p.status.completed", "Parcel collected by customer"),

    /**
     * Has the same description as ORDER_CANCELLED further down. Because this constant is declared
     * first, it wins description lookups, so "Order has been cancelled" yields 1.20.4.10000, not
     * 1.21.4.10000.
     */
    ORDER_HAS_BEEN_CANCELLED("1.20.4.10000", "order.w2p.status.cancelled", "Order has been cancelled"),
    PARCEL_PROCESS_W2P_CLOSED("1.20.4.10010", "order.w2p.status.notCompleted", "Parcel process w2p closed"),
    /**
     * Shares its description with ESCALATION_PARGO_NOTIFIED_TO_RESOLVE_2, so description lookups
     * return 1.20.4.10030 for both.
     */
    ESCALATION_PARGO_NOTIFIED_TO_RESOLVE_1("1.20.4.10030", "order.w2p.status.courierEscalation", "Escalation. Pargo notified to resolve"),

    // order.w2p.action
    WAYBILL_GENERATED_AND_AVAILABLE("1.20.5.101", "order.w2p.action.orderLabelCreated", "Waybill generated and available"),
    PARCEL_STORAGE_NUMBER_ALLOCATED("1.20.5.201", "order.w2p.action.assignStorageNumber", "Parcel storage number allocated"),
    /**
     * The key order.w2p.action.notifyReceiverMail is also used by FIRST_COLLECTION_EMAIL_SENT and
     * SUCCESSFUL_COLLECTION_EMAIL_SENT, so the event key cannot tell these three apart; only the
     * event code can.
     */
    CONFIRMATION_EMAIL_SENT_TO_CUSTOMER("1.20.5.202", "order.w2p.action.notifyReceiverMail", "Confirmation email sent to customer advising order received"),
    /**
     * Likewise, notifyReceiverSms is shared with FIRST_COLLECTION_SMS_SENT and
     * SUCCESSFUL_COLLECTION_SMS_SENT.
     */
    CONFIRMATION_SMS_SENT_TO_CUSTOMER("1.20.5.203", "order.w2p.action.notifyReceiverSms", "Confirmation SMS sent to customer advising order received"),

    UNIQUE_COLLECTION_CODE_CREATED_FOR_CUSTOMER("1.20.5.401", "order.w2p.action.assignCollectionCode", "Unique collection code created for customer"),
    FIRST_COLLECTION_EMAIL_SENT("1.20.5.402", "order.w2p.action.notifyReceiverMail", "First collection email sent to customer"),
    FIRST_COLLECTION_SMS_SENT("1.20.5.403", "order.w2p.action.notifyReceiverSms", "First collection SMS sent to customer"),
    FIRST_REMINDER_EMAIL_SENT("1.20.5.404", "order.w2p.action.reminderReceiverMail1", "1st email reminder sent to customer to collect"),
    FIRST_REMINDER_SMS_SENT("1.20.5.405", "order.w2p.action.reminderReceiverSms1", "1st SMS reminder sent to customer to collect"),
    SECOND_REMINDER_EMAIL_SENT("1.20.5.406", "order.w2p.action.reminderReceiverMail2", "2nd email reminder sent to customer to collect"),
    SECOND_REMINDER_SMS_SENT("1.20.5.407", "order.w2p.action.reminderReceiverSms2", "2nd SMS reminder sent to customer to collect"),
    /**
     * Its description is a bare dash, so the description lookups reach it only when passed exactly
     * "-".
     */
    ASSIGN_STATUS_CONFIRMATION_CODE("1.20.5.408", "order.w2p.action.assignStatusConfirmationCode", "-"),
    PARCEL_NOT_COLLECTED_WITHIN_THE_INDICATED_TIME("1.20.5.409", "order.w2p.action.timeout", "Parcel not collected within the indicated time period"),

    SUCCESSFUL_COLLECTION_EMAIL_SENT("1.20.5.501", "order.w2p.action.notifyReceiverMail", "Successful collection email sent to customer"),
    SUCCESSFUL_COLLECTION_SMS_SENT("1.20.5.502", "order.w2p.action.notifyReceiverSms", "Successful collection SMS sent to customer"),


    //PargoOrderType.WAREHOUSE_TO_PICKUP_POINT -> not completed
    ORDER_CANCELLED("1.21.4.10000", "order.w2p_not_completed.status.cancelled", "Order has been cancelled"),
    PARCEL_PROCESS_NOT_COLLECTED("1.21.4.10010", "order.w2p_not_completed.status.notCompleted", "Parcel process w2p not collected closed"),
    ESCALATION_PARGO_NOTIFIED_TO_RESOLVE_2("1.21.4.10030", "order.w2p_not_completed.status.courierEscalation", "Escalation. Pargo notified to resolve"),
    ;

    /**
     * fromEventCode matches this field exactly. The description field is the key for both reverse
     * lookups.
     */
    private final String eventCode;
    private final String event;
    private final String description;

    public static PargoTrackingStatus fromEventCode(String eventCode) {
        switch (eventCode) {
            case "1.20.1.0" -> {
                return ORDER_CREATED;
            }
            case "1.20.4.100" -> {
                return VERIFYING_ORDER_DETAILS;
            }
            case "1.20.4.200" -> {
                return COURIER_INFORMED_TO_COLLECT;
            }
            case "1.20.4.300" -> {
                return PARCEL_CAPTURED_BY_COURIER_1;
            }
            case "1.20.4.301" -> {
                return PARCEL_CAPTURED_BY_COURIER_2;
            }
            case "1.20.4.302" -> {
                return PARCEL_BEING_PROCESSED_BY_COURIER;
            }
            case "1.20.4.303" -> {
                return PARCEL_ON_ROUTE;
            }
            case "1.20.4.304" -> {
                return PROOF_OF_DELIVERY_PROVIDED_BY_COURIER;
            }
            case "1.20.4.400" -> {
                return PARCEL_READY_FOR_CUSTOMER_COLLECTION;
            }
            case "1.20.4.500" -> {
                return PARCEL_COLLECTED_BY_CUSTOMER;
            }
            case "1.20.5.101" -> {
                return WAYBILL_GENERATED_AND_AVAILABLE;
            }
            case "1.20.5.201" -> {
                return PARCEL_STORAGE_NUMBER_ALLOCATED;
            }
            case "1.20.5.202" -> {
                return CONFIRMATION_EMAIL_SENT_TO_CUSTOMER;
            }
            case "1.20.5.203" -> {
                return CONFIRMATION_SMS_SENT_TO_CUSTOMER;
            }
            case "1.20.5.401" -> {
                return UNIQUE_COLLECTION_CODE_CREATED_FOR_CUSTOMER;
            }
            case "1.20.5.402" -> {
                return FIRST_COLLECTION_EMAIL_SENT;
            }
            case "1.20.5.403" -> {
                return FIRST_COLLECTION_SMS_SENT;
            }
            case "1.20.5.404" -> {
                return FIRST_REMINDER_EMAIL_SENT;
            }
            case "1.20.5.405" -> {
                return FIRST_REMINDER_SMS_SENT;
            }
            case "1.20.5.406" -> {
                return SECOND_REMINDER_EMAIL_SENT;
            }
            case "1.20.5.407" -> {
                return SECOND_REMINDER_SMS_SENT;
            }
            case "1.20.5.408" -> {
                return ASSIGN_STATUS_CONFIRMATION_CODE;
            }
            case "1.20.5.409" -> {
                return PARCEL_NOT_COLLECTED_WITHIN_THE_INDICATED_TIME;
            }
            case "1.20.5.501" -> {
                return SUCCESSFUL_COLLECTION_EMAIL_SENT;
            }
            case "1.20.5.502" -> {
                return SUCCESSFUL_COLLECTION_SMS_SENT;
            }
            case "1.21.4.10000" -> {
                return ORDER_CANCELLED;
            }
            case "1.21.4.10010" -> {
                return PARCEL_PROCESS_NOT_COLLECTED;
            }
            case "1.21.4.10030" -> {
                return ESCALATION_PARGO_NOTIFIED_TO_RESOLVE_2;
            }
            case "1.20.4.10000" -> {
                return ORDER_HAS_BEEN_CANCELLED;
            }
            case "1.20.4.10010" -> {
                return PARCEL_PROCESS_W2P_CLOSED;
            }
            case "1.20.4.10030" -> {
                return ESCALATION_PARGO_NOTIFIED_TO_RESOLVE_1;
            }
            // Any code without a case ends here, so callers get null rather than an exception and
            // must check for it.
            default -> {
                return null;
            }
        }
    }

    PargoTrackingStatus(String eventCode, String event, String description) {
        this.eventCode = eventCode;
        this.event = event;
        this.description = description;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getEvent() {
        return event;
    }

    public String getDescription() {
        return description;
    }

    public static String getEventCodeByDescription(String description) {
        log.info("description {}", description);
        // The loop has no braces and its body is the single if, so return null runs only after
        // every constant fails to match.
        for (PargoTrackingStatus status : PargoTrackingStatus.values())
            if (Objects.equals(status.getDescription(), description)) {
                log.info("pargoTrackingStatus {}", status.getEventCode());
                return status.getEventCode();
            }
        return null;
    }
    /**
     * Uses the same first-match scan as getEventCodeByDescription but returns the event key. So
     * "Order has been cancelled" yields order.w2p.status.cancelled and never the w2p_not_completed
     * key.
     */
    public static String getEventByDescription(String description) {
        log.info("description {}", description);
        for (PargoTrackingStatus status : PargoTrackingStatus.values())
            if (Objects.equals(status.getDescription(), description)) {
                log.info("pargoTrackingStatus {}", status.getEvent());
                return status.getEvent();
            }
        return null;
    }
}
