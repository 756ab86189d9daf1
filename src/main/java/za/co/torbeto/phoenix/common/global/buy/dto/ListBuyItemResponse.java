/*
 * Bundles the result of listing purchasable items: lists of items, fees, providers, products,
 * product items, staff-and-account pairs and role type strings, alongside the error code and
 * message inherited from StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.buy.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

/**
 * Lombok's all-arguments constructor takes only the seven lists, not the inherited error code or
 * message, and the generated equality also compares the superclass fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ListBuyItemResponse extends StandardResponse {

    private List<BuyItem> buyItems;
    private List<FeeInformation> feeInformation;
    private List<BuyProvider> buyProviders;
    private List<BuyProduct> buyProducts;
    private List<BuyProductItem> buyProductItems;
    private List<AccountStaffAndAccount> staffAndAccountList;
    private List<String> availableStaffRoleTypes;

    /**
     * Error form: sets only the inherited fields, so every list stays null and readers must check
     * before iterating.
     */
    public ListBuyItemResponse(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
