/*
 * A mutable value object describing a payment recipient: display name, numeric account number,
 * bank name and recipient type. Lombok generates its getters, setters, full and empty constructors
 * and a builder.
 */
package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;

@Getter
@Setter
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class RecipientInfo {
    private String name;
    private long accountNumber;
    private String recipientBankName;
    private RecipientType recipientType;

    @Override
    public String toString() {
        // Prints all four fields; null text fields print as null, and the account number prints as
        // 0 when never set.
        return "RecipientInfo{" +
               "name='" + name + '\'' +
               ", accountNumber=" + accountNumber +
               ", recipientBankName='" + recipientBankName + '\'' +
               ", recipientType=" + recipientType +
               "}";
    }
}
