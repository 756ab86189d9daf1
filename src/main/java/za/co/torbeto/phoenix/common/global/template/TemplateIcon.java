/*
 * Pairs each icon constant with a classpath image location and, for most icons, a transaction
 * type. Several transaction types appear under more than one icon, and four icons have no type at
 * all. The mapping is therefore only one-way: an icon gives its type, but a type does not pick out
 * a single icon.
 */
package za.co.torbeto.phoenix.common.global.template;

import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;

public enum TemplateIcon {
    CELLPHONE("classpath:images/SendMoney.png", TransactionType.SEND_MONEY),
    CARD("classpath:images/card-icon.png", TransactionType.CARD_PURCHASE),
    TRANSFER("classpath:images/Transfer.png", TransactionType.TRANSFER_IN),
    INTER_ACCOUNT_TRANSFER("classpath:images/Transfer.png", TransactionType.TRANSFER_OUT),
    PAY("classpath:images/Pay.png", TransactionType.PAYMENT_OUT),
    RECEIVE("classpath:images/thumbs-up-icon.png", TransactionType.PAYMENT_IN),
    DEBIT_ORDER("classpath:images/debit-order-icon.png", TransactionType.DEBIT_ORDER),
    CASH("classpath:images/cash-icon.png", TransactionType.CASH_BACK),
    TELEPHONE("classpath:images/telephone-icon.png", TransactionType.BUY_AIRTIME),
    USB_MODEM("classpath:images/usb-modem-icon.png", TransactionType.BUY_DATA),
    LETTER("classpath:images/letter-icon.png", TransactionType.BUY_SMS),
    CART("classpath:images/Buy.png", TransactionType.BUY_BUNDLE),
    POWER_PLUG("classpath:images/power-plug-icon.png", TransactionType.BUY_ELECTRICITY),
    /**
     * This icon has no transaction type, and neither do LOCK, CLOCK and AUTHORISE_PENDING below,
     * so getTransactionType returns null for all four.
     */
    BANK_ZERO_FLOWER("classpath:images/priviro-flower-icon.png", null),
    LOCK("classpath:images/lock-icon.png", null),
    SCALE("classpath:images/percentage.png", TransactionType.CREDIT_INTEREST),
    QR_PAY("classpath:images/QRPay.png", TransactionType.QR_PAY),
    QR_RECEIVE("classpath:images/QRReceive.png", TransactionType.QR_RECEIVE),
    JOURNAL("classpath:images/journal.png", TransactionType.JOURNAL),
    CLOCK("classpath:images/clock-icon.png", null),
    AUTHORISE_PENDING("classpath:images/authorise-pending-icon.png", null),
    /**
     * PAY also maps to PAYMENT_OUT, and INTER_ACCOUNT_TRANSFER also maps to TRANSFER_OUT on the
     * next line, so each scheduled icon shares its type with an unscheduled one and differs only
     * in image.
     */
    PAY_SCHEDULED("classpath:images/pay_scheduled.png", TransactionType.PAYMENT_OUT),
    TRANSFER_SCHEDULED("classpath:images/transfer_scheduled.png", TransactionType.TRANSFER_OUT),
    /**
     * Same image and same type as SCALE, so the two constants differ only by name and ordinal.
     */
    PERCENTAGE("classpath:images/percentage.png", TransactionType.CREDIT_INTEREST);

    private final String imagePath;
    private final TransactionType transactionType;

    TemplateIcon(String imagePath, TransactionType transactionType) {
        this.imagePath = imagePath;
        this.transactionType = transactionType;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Returns null for icons declared without a type.
     */
    public TransactionType getTransactionType() {
        return transactionType;
    }
}
