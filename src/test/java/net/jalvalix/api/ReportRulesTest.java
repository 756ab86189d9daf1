/*
 * Tests, under Robolectric, how Report parses a plist report, how ReportId splits its exported
 * string, and how ApiCtl sets up TLS from certificate streams. The Report and ReportId tests work
 * from the inline REPORT plist, and the TLS test reads files from the directory named by the
 * jalvalix.certDir system property.
 */
package net.jalvalix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.FileInputStream;
import java.io.InputStream;

import net.jalvalix.api.RuleMatchDetails.MatchLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsing and set-up rules the reporting job rests on. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

	/**
	 * A minimal valid report: the scan date, policy date, application id and sv feed the report
	 * id, and the contacts rule has two actions while sms has one, which the level assertions
	 * below read.
	 */
	private static final String REPORT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
			+ "<key>scanDate</key><string>100</string><key>policyDate</key><string>200</string>"
			+ "<key>sv</key><integer>3</integer><key>application_id</key><string>7</string><key>rules</key><dict>"
			+ "<key>contacts</key><dict><key>ruleActions</key><dict><key>send</key><integer>1</integer>"
			+ "<key>access</key><integer>0</integer></dict></dict>"
			+ "<key>sms</key><dict><key>ruleActions</key><dict><key>delete</key><integer>2</integer></dict></dict>"
			+ "</dict></dict></plist>";

	@Test
	public void reportLevelIsTheWorstRuleLevel() {
		Report report = new Report(REPORT);
		assertEquals(MatchLevel.RED_LEVEL, report.getGlobalMatchLevel());
		assertEquals(MatchLevel.ORANGE_LEVEL, report.getRuleMatchingValues(Report.Rule.valueOf("contacts")).getMaxMatchLevel());
		assertTrue(report.isRuleInConflict(Report.Rule.valueOf("sms")));
		// The id joins scanDate, policyDate, application_id and sv in that order with "--": 100,
		// 200, 7 and 3.
		assertEquals("100--200--7--3", report.getReportId().getExportedString());
	}

	@Test
	public void reportMissingARequiredFieldIsRefused() {
		// Covers both a plist without the required sv key and input that isn't a plist at all;
		// each must throw IllegalArgumentException, and fail() trips if either one constructs.
		for (String malformed : new String[] { REPORT.replace("<key>sv</key><integer>3</integer>", ""), "not a plist" }) {
			try {
				new Report(malformed);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void reportIdNeedsThreeSeparators() throws Exception {
		// Five parts parse and export unchanged, while three parts, with only two separators, are
		// refused.
		assertEquals("1--2--3--4--5", new ReportId("1--2--3--4--5").getExportedString());
		try {
			new ReportId("1--2--3");
			fail();
		} catch (ReportId.ExportedStringParseException expected) {
		}
	}

	/** The CA, client certificate and client key from make-certs.sh, in ApiCtl's order; swapped files fail. */
	@Test
	public void sslSetUpNeedsTheKeyAndCertificateInTheirPlaces() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String dir = System.getProperty("jalvalix.certDir") + "/";
		try (InputStream ca = new FileInputStream(dir + "jalvalix_ca.cert");
				InputStream cert = new FileInputStream(dir + "jalvalix_client.cert");
				InputStream key = new FileInputStream(dir + "jalvalix_client.key")) {
			new ApiCtl(app, "backend.example:9443", ca, cert, key);
		}
		boolean failed = false;
		try (InputStream ca = new FileInputStream(dir + "jalvalix_ca.cert");
				InputStream cert = new FileInputStream(dir + "jalvalix_client.cert");
				InputStream key = new FileInputStream(dir + "jalvalix_client.key")) {
			// Swaps the certificate and key arguments, so construction must throw
			// APIInitCertificate, which sets failed.
			new ApiCtl(app, "backend.example:9443", ca, key, cert);
		} catch (ApiCtl.APIInitCertificate expected) {
			failed = true;
		}
		assertTrue(failed);
	}
}
