/*
 * Pins down behaviours of the shared DTO classes that callers rely on: how a customer profile
 * derives its legal entities from its account rows, when an authoriser update request counts as
 * minimally populated, and that timestamps carrying a +0200 offset convert to the right instant
 * when Jackson reads them. Each test builds its inputs directly or parses a one-field JSON string
 * with a fresh ObjectMapper.
 */
package za.co.torbeto.phoenix.common;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettings;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.LegalEntityAndType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/** The rules of the DTO library that the app's jobs rest on. */
public class DtoRulesTest {

    /**
     * Every row is of type Business; only the customer id, name and mandated flag vary, so each
     * duplicate or unmandated row takes one call.
     */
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
        // Id 7 appears twice and id 11 is not mandated, so the expected list is 7 then 9, with the
        // repeat dropped and first-seen order kept.
        CustomerProfile profile = new CustomerProfile(Arrays.asList(
                account(7, "Acme", true), account(9, "Bolt", true), account(7, "Acme", true), account(11, "Cord", false)));
        assertEquals(Arrays.asList(new LegalEntityAndType(7L, "Acme", CustomerType.BUSINESS),
                new LegalEntityAndType(9L, "Bolt", CustomerType.BUSINESS)), profile.getDistinctLegalEntityAndTypes());
    }

    @Test
    public void newAuthoriserNeedsItsDetailsWhileAKnownOneDoesNot() {
        Authoriser fresh = new Authoriser();
        // The test expects an id of zero to mark a new authoriser, which fails the check until
        // name, both phone parts and the amount are set.
        fresh.setId(BigInteger.ZERO);
        AuthoriserUpdateRequest request = new AuthoriserUpdateRequest(1L);
        request.setAuthorisers(Collections.singletonList(fresh));
        assertFalse(request.minimumPopulated());
        fresh.setName("Ann");
        fresh.setPhoneCountryCode("27");
        fresh.setPhoneNumber("821234567");
        // A zero amount still lets the check pass.
        fresh.setAuthAmount(BigDecimal.ZERO);
        assertTrue(request.minimumPopulated());
        Authoriser known = new Authoriser();
        // A non-zero id with no other details is expected to pass.
        known.setId(BigInteger.valueOf(5));
        request.setAuthorisers(Collections.singletonList(known));
        assertTrue(request.minimumPopulated());
    }

    @Test
    public void aTimestampWithItsOffsetKeepsItsTime() throws Exception {
        RegistrationDocuments documents = new ObjectMapper().readValue(
                "{\"idDocumentExpiry\":\"2026-03-04T10:15:30.000+0200\"}", RegistrationDocuments.class);
        // 10:15:30 at +02:00 is 08:15:30 UTC, so a reading that dropped the offset would give a
        // different instant.
        assertEquals(Instant.parse("2026-03-04T08:15:30Z"), documents.getIdDocumentExpiry().toInstant());
    }

    @Test
    public void aRequestTimestampWithItsOffsetKeepsItsTime() throws Exception {
        AccountSettings settings = new ObjectMapper().readValue(
                "{\"createdDate\":\"2026-03-04T10:15:30.000+0200\"}", AccountSettings.class);
        assertEquals(Instant.parse("2026-03-04T08:15:30Z"), settings.getCreatedDate().toInstant());
    }
}
