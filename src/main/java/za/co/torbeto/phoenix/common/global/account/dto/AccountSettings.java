/*
 * Holds an account's settings (identity, logo, savings goal, registered, physical and delivery
 * addresses, staff, payment flags and interest figures) as a Serializable bean whose accessors,
 * equality and both constructors Lombok generates. getEditableFields works only from the customer
 * type and account type passed to it, not from the object's own fields, and returns the property
 * names a caller may change for that combination.
 */
package za.co.torbeto.phoenix.common.global.account.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessAddressOwnership;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.deserializer.RequestDateDeserializer;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Settings of a customer's account.
 * {@link #getEditableFields(CustomerType, AccountType)} tells which of these fields
 * may be edited for a given customer type and account type.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AccountSettings implements Serializable {

    private CustomerType customerType;

    private AccountType accountType;

    /**
     * Only createdDate is read from JSON through RequestDateDeserializer; every other field uses
     * Jackson's default mapping.
     */
    @JsonDeserialize(using = RequestDateDeserializer.class)
    private Date createdDate;

    private String name;

    private Image logo;

    private BigDecimal goalAmount;

    private String registeredComplex;

    private String registeredStreet;

    private String registeredSuburb;

    private String registeredAreaCode;

    private String registeredProvince;

    /**
     * Latitudes and longitudes here and in the physical and delivery blocks are primitive doubles,
     * so an unset coordinate reads as 0.0 rather than null.
     */
    private double registeredLatitude;

    private double registeredLongitude;

    private BusinessAddressOwnership registeredAddressOwnership;

    private String physicalComplex;

    private String physicalStreet;

    private String physicalSuburb;

    private String physicalProvince;

    private String physicalAreaCode;

    private double physicalLatitude;

    private double physicalLongitude;

    private BusinessAddressOwnership physicalAddressOwnership;

    private String deliveryComplex;

    private String deliveryStreet;

    private String deliverySuburb;

    private String deliveryProvince;

    private String deliveryAreaCode;

    private double deliveryLatitude;

    private double deliveryLongitude;

    private List<AccountStaffAndStatus> accountStaffAndStatusList;

    /**
     * Primitive flags default to false when the no-argument constructor is used and the value is
     * never set.
     */
    private boolean autoPay;

    private boolean showAllActivity;

    private String cardDeliveryOption;

    private BigDecimal monthToDateInterestAccrued;

    private BigDecimal yearToDateInterestTotal;

    private BigDecimal priorYearInterestTotal;

    private BigDecimal creditInterestRate;

    /**
     * Gets names of the fields that are editable for the given {@code customerType} and {@code accountType}.
     *
     * @param customerType  the customer's type.
     * @param accountType   the type of the customer's account.
     * @return  the fields that are editable for the specified properties, or an empty list
     *          for account types without editable settings.
     */
    public List<String> getEditableFields(CustomerType customerType, AccountType accountType) {
        // A new ArrayList is built on each call, seeded with name and logo; these two survive only
        // if the switch reaches the final return.
        List<String> editableFields = new ArrayList<>();

        editableFields.add("name");
        editableFields.add("logo");

        // Switching on a null accountType throws NullPointerException before any name is returned.
        switch (accountType) {
            // SAVINGS yields exactly three names: name, logo and goalAmount.
            case SAVINGS:
                editableFields.add("goalAmount");
                break;
            // For a CHECK account of a non-business customer the list has 19 names: the 2 shared
            // ones, autoPay and showAllActivity, 8 delivery entries and 7 registered-address
            // entries.
            case CHECK:
                editableFields.add("autoPay");
                editableFields.add("showAllActivity");

                editableFields.add("deliveryComplex");
                editableFields.add("deliveryStreet");
                editableFields.add("deliveryProvince");
                editableFields.add("deliverySuburb");
                editableFields.add("deliveryAreaCode");
                editableFields.add("deliveryLongitude");
                editableFields.add("deliveryLatitude");
                editableFields.add("supportStaffList");

                editableFields.add("registeredComplex");
                editableFields.add("registeredStreet");
                editableFields.add("registeredProvince");
                editableFields.add("registeredSuburb");
                editableFields.add("registeredAreaCode");
                editableFields.add("registeredLongitude");
                editableFields.add("registeredLatitude");

                // customerType is consulted only in this branch, so a null customerType throws
                // NullPointerException for CHECK but passes unnoticed for SAVINGS. BUSINESS adds 9
                // more names (7 physical-address entries and both ownership fields), giving 28.
                if (customerType.equals(CustomerType.BUSINESS)) {
                    editableFields.add("physicalComplex");
                    editableFields.add("physicalStreet");
                    editableFields.add("physicalProvince");
                    editableFields.add("physicalSuburb");
                    editableFields.add("physicalAreaCode");
                    editableFields.add("physicalLongitude");
                    editableFields.add("physicalLatitude");
                    editableFields.add("physicalAddressOwnership");
                    editableFields.add("registeredAddressOwnership");
                }
                break;
            default:
                // Any other account type returns an immutable empty list and drops the name and
                // logo already collected; callers cannot add to it, unlike the mutable list
                // returned otherwise.
                return Collections.emptyList();
        }
        return editableFields;
    }
}
