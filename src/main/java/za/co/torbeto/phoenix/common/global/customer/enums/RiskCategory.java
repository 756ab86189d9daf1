package za.co.torbeto.phoenix.common.global.customer.enums;

/**
 * Risk rating of a customer.
 */
public enum RiskCategory {
    LOW,
    MEDIUM,
    HIGH
}
