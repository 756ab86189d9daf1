/*
 * Maps each single-letter DSV instruction code to a readable action label and the name of the
 * routine that handles it. The private constructor builds each constant once, and the three
 * getters are the only way to read its values.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.enums;

import java.io.Serializable;

/**
 * Enumeration to assist in determining/routing to the correct service to process the status update
 */
public enum DSVInstructionType implements Serializable {
    NORMAL_INSTRUCTION("N", "Normal Instruction", "ProcessNormal"),
    DESTROY("D","Destroy", "ProcessDestroyDeliveryInstruction"),
    FOR_POST_DELIVERY_CALLING("P", "For Post Delivery Calling", "PostDelivery"),
    /**
     * Shares the PostDelivery routine name with the constant before it, so methodUsed does not
     * pick out one constant; its digit and action stay distinct.
     */
    FOR_30_DAY_POST_DELIVERY_CALLING("M", "For 30 Day Post Delivery Calling" , "PostDelivery"),
    RECALL_ITEMS("X", "Recalls Item", "ProcessRecallDeliveryInstruction"),
    REROUTE("R", "Reroute" , "ProcessRerouteDeliveryInstruction"),
    RETURN_TO_SENDER("S", "Return To Sender", "ProcessReturnToSenderDeliveryInstruction"),
    CANCEL_DELIVERY_INSTRUCTION("C","Cancel Delivery Instruction", "ProcessCancelDeliveryInstruction"),
    UNCONFIRMED("U", "Undeliverable/Unconfirm", "ProcessUndeliverableDeliveryInstruction"),
    RETURN_TU_CLIENT("B", "Return To Client", "ProcessReturnToClientDeliveryInstruction"),
    DELINK("K", "Delink" , "ProcessDelinkDeliveryInstruction"),
    UPDATE_FICA("F", "Update Fica", "UpdateBankCardFICA"),
    RESET_STOCK_ITEMS("A", "Reset Stock Item", "ProcessStockItemReset"),
    CREATE_NEW_BANKCARD("O", "Create New Bankcard", "ProcessNewBankCardDeliveryInstruction"),
    RECOLLECT_FICA("Z", "Recollect Fica", "ProcessRecollectFicaInstruction"),
    RETURN_TO_CLIENT_STOCK("E", "Return To client Stock", "ProcessReturnToClientStockDeliveryInstruction"),
    CANCEL_STOCK_ITEM_DATA("G", "Cancel Stock Item Data" , "ProcessCancelStockItemData");

    /**
     * Single-letter code; each of the seventeen constants has a different letter.
     */
    private String digit;
    /**
     * Human-readable label, such as Reroute for R.
     */
    private String action;
    /**
     * Name of the routine meant to process this instruction, kept as a plain string, so renaming
     * that routine is not caught at compile time.
     */
    private String methodUsed;
    DSVInstructionType(String digit, String action, String methodUsed){
        this.digit = digit;
        this.action = action;
        this.methodUsed = methodUsed;

    }

    public String getDigit() {
        return digit;
    }

    public String getAction() {
        return action;
    }

    public String getMethodUsed() {
        return methodUsed;
    }
}
