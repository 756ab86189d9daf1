package za.co.torbeto.phoenix.common;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import za.co.torbeto.phoenix.common.global.account.dto.AccountDetails;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.LegalEntityAndType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.notification.dto.NotificationTransaction;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryResponse;
import za.co.torbeto.phoenix.common.global.transaction.dto.RedirectTransactionDetails;
import za.co.torbeto.phoenix.common.global.transaction.dto.TransactionAccountInfo;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** The rules of the DTO library that the app's jobs rest on. */
public class DtoRulesTest {

    static ProfileAccount account(long customerId, String name, boolean mandated) {
        ProfileAccount p = new ProfileAccount();
        p.setCustomerid(customerId);
        p.setCustomerName(name);
        p.setCustomertype("Business");
        p.setMandatedOfficial(mandated);
        return p;
    }

    @Test
    public void legalEntitiesAreDistinctInFirstSeenOrderAndOnlyMandated() {
        CustomerProfile profile = new CustomerProfile(Arrays.asList(
                account(7, "Acme", true), account(9, "Bolt", true), account(7, "Acme", true), account(11, "Cord", false)));
        assertEquals(Arrays.asList(new LegalEntityAndType(7L, "Acme", CustomerType.BUSINESS),
                new LegalEntityAndType(9L, "Bolt", CustomerType.BUSINESS)), profile.getDistinctLegalEntityAndTypes());
    }

    @Test
    public void transactionWritesAccountsThroughAndBuildsNeutralDetails() {
        AccountDetails source = new AccountDetails();
        TransactionAccountInfo info = new TransactionAccountInfo(source, "ref", "desc", new AccountDetails(), "tref", "tdesc");
        NotificationTransaction t = new NotificationTransaction(null, null, null, null, null, null, info, BigDecimal.TEN,
                null, null, false, false, false, 0, 0, null, 0, null, null, null, null, null, null);
        t.setSourceAccountNumber(1234L);
        assertSame(source, t.getSourceAccount());
        assertNotNull(t.getCardTransactionDetails());
        RedirectTransactionDetails redirect = t.getRedirectTransactionDetails();
        assertEquals(Long.valueOf(0L), redirect.getRedirectToAccountId());
        assertEquals(BigDecimal.ZERO, redirect.getBreakageAmount());
    }

    @Test
    public void newAuthoriserNeedsItsDetailsWhileAKnownOneDoesNot() {
        Authoriser fresh = new Authoriser();
        fresh.setId(BigInteger.ZERO);
        AuthoriserUpdateRequest request = new AuthoriserUpdateRequest(1L);
        request.setAuthorisers(Collections.singletonList(fresh));
        assertFalse(request.minimumPopulated());
        fresh.setName("Ann");
        fresh.setPhoneCountryCode("27");
        fresh.setPhoneNumber("821234567");
        fresh.setAuthAmount(BigDecimal.ZERO);
        assertTrue(request.minimumPopulated());
        Authoriser known = new Authoriser();
        known.setId(BigInteger.valueOf(5));
        request.setAuthorisers(Collections.singletonList(known));
        assertTrue(request.minimumPopulated());
    }

    @Test
    public void responseWithImagesAndFeesSurvivesGsonAndJackson() throws Exception {
        QrPayQueryResponse r = new QrPayQueryResponse();
        r.setAccountName("Cheque");
        r.setImage(new Image("img-1", new byte[] {1, 2, 3}, true));
        r.setFees(Collections.singletonList(new TransactionFee(FeeType.values()[0], "Service fee", new BigDecimal("2.50"))));
        ObjectMapper jackson = new ObjectMapper();
        for (QrPayQueryResponse back : List.of(new Gson().fromJson(new Gson().toJson(r), QrPayQueryResponse.class),
                jackson.readValue(jackson.writeValueAsString(r), QrPayQueryResponse.class))) {
                assertEquals("Cheque", back.getAccountName());
                assertEquals("img-1", back.getImage().getImageId());
                assertArrayEquals(new byte[] {1, 2, 3}, back.getImage().getImageBytes());
                assertTrue(back.getImage().isFace());
                assertEquals(new BigDecimal("2.50"), back.getFees().get(0).getAmount());
                assertEquals("Service fee", back.getFees().get(0).getDescription());
        }
    }
}
