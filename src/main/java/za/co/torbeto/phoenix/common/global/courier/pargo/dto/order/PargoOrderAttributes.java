/*
 * Holds the four parts of an order posted to the courier (order data, consignee, warehouse and
 * return address) as one serializable object. It is built either all at once through the
 * four-argument constructor, or empty and then filled field by field through the setters. Any part
 * left unset stays null.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

public class PargoOrderAttributes implements Serializable {
    private PargoPostOrderOrderData orderData;
    private PargoPostOrderCosignee consignee;
    private PargoPostOrderWarehouse warehouse;
    private PargoPostOrderReturnAddress returnAddress;

    /**
     * Stores the given references as they are, so a null argument stays null and later changes to
     * a passed object show through this one.
     */
    public PargoOrderAttributes(PargoPostOrderOrderData orderData, PargoPostOrderCosignee consignee, PargoPostOrderWarehouse warehouse, PargoPostOrderReturnAddress returnAddress) {
        this.orderData = orderData;
        this.consignee = consignee;
        this.warehouse = warehouse;
        this.returnAddress = returnAddress;
    }

    /**
     * Leaves all four parts null until the setters fill them.
     */
    public PargoOrderAttributes() {
    }

    public PargoPostOrderOrderData getOrderData() {
        return orderData;
    }

    public void setOrderData(PargoPostOrderOrderData orderData) {
        this.orderData = orderData;
    }

    public PargoPostOrderCosignee getConsignee() {
        return consignee;
    }

    public void setConsignee(PargoPostOrderCosignee consignee) {
        this.consignee = consignee;
    }

    public PargoPostOrderWarehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(PargoPostOrderWarehouse warehouse) {
        this.warehouse = warehouse;
    }

    public PargoPostOrderReturnAddress getReturnAddress() {
        return returnAddress;
    }

    public void setReturnAddress(PargoPostOrderReturnAddress returnAddress) {
        this.returnAddress = returnAddress;
    }
}
