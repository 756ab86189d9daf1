/*
 * Builds a fixed-width token string from account verification fields, taken either from an
 * AvsTestRequest or passed one by one. Each text field is left-padded with spaces to its width.
 * The three boolean flags are rendered through AvsFieldResponse, and all parts are joined in a
 * fixed order.
 */
package za.co.torbeto.phoenix.common.global.util;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.avs.dto.AvsTestRequest;
import za.co.torbeto.phoenix.common.global.avs.enums.AvsFieldResponse;

public final class AvsUtil {

    private AvsUtil(){
        throw new IllegalStateException("Can not instantiate utility class");
    }

    /**
     * Only delegates, so the getter order here must match the parameter order of the overload
     * below.
     */
    public static String constructToken(AvsTestRequest avsTestRequest){
        return constructToken(avsTestRequest.getAccountNumber(),
                        avsTestRequest.getAccountType(),
                        avsTestRequest.getIdentityNumber(),
                        avsTestRequest.getInitials(),
                        avsTestRequest.getName(),
                        avsTestRequest.isDebitable(),
                        avsTestRequest.isCreditable(),
                        avsTestRequest.isOld(),
                        avsTestRequest.getEmail(),
                        avsTestRequest.getPhoneNumber());
    }

    public static String constructToken(Long accountNumber,
                                        Long accountType,
                                        String identityNumber,
                                        String initials,
                                        String name,
                                        boolean debit,
                                        boolean credit,
                                        boolean old,
                                        String email,
                                        String phoneNumber){

        final String memberNumber = "R700000";
        // Pads the seven-character member number to 8 on the left and then to 9 on the right,
        // giving one leading and one trailing space.
        String R700000 = StringUtils.rightPad(StringUtils.leftPad(memberNumber, 8), 9);
        // A null account number or type becomes the text "null" through String.valueOf and is then
        // padded like any other value.
        String sAccountNumber = StringUtils.leftPad(String.valueOf(accountNumber), 24);
        String sAccountType = StringUtils.leftPad(String.valueOf(accountType), 2);
        // leftPad pads but never truncates. A value longer than its width, such as a 14-character
        // id, widens the token and shifts every later field.
        String idOrRegNumber =  StringUtils.leftPad(identityNumber, 13);
        String sInitials = StringUtils.leftPad(initials, 5);
        String sName = StringUtils.leftPad(name, 60);
        // Each flag takes whatever width AvsFieldResponse's toString produces, with no padding
        // applied here.
        String sDebit = AvsFieldResponse.ofBoolean(debit).toString();
        String sCredit = AvsFieldResponse.ofBoolean(credit).toString();
        String sOld = AvsFieldResponse.ofBoolean(old).toString();
        String sEmail = StringUtils.leftPad(email, 100);
        String sPhone = StringUtils.leftPad(phoneNumber, 12);

        // Order is member number, account number, account type, id, initials, name, debit, credit,
        // old, email, phone. When every field fits its width, the padded parts total
        // 9+24+2+13+5+60+100+12 = 225 characters, plus the three flags.
        return String.format("%s%s%s%s%s%s%s%s%s%s%s",
                R700000,
                sAccountNumber,
                sAccountType,
                idOrRegNumber,
                sInitials,
                sName,
                sDebit,
                sCredit,
                sOld,
                sEmail,
                sPhone);
    }

}
