package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import static org.apache.commons.lang3.StringUtils.EMPTY;
import static org.apache.commons.lang3.StringUtils.isBlank;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Request to verify a proof of payment (POP) by its base 64 encoded QR string.
 * <p>
 * The decoded QR string carries the transaction trace id as a
 * <strong>t#value!i</strong> chunk.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VerifyProofOfPaymentRequest extends StandardRequest {
    private static final Base64.Decoder DECODER = Base64.getDecoder();

    private static final Pattern TRANSACTION_TRACE_ID_REGEX = Pattern.compile("t#.*?!i");
    private String qrString;
    private String transactionTraceId;

    public VerifyProofOfPaymentRequest() {
        transactionTraceId = null;
    }

    public VerifyProofOfPaymentRequest(final String qrString,
                                       final String transactionTraceId) {
        this.qrString = qrString;
        this.transactionTraceId = transactionTraceId;
    }

    /**
     * For the request to be valid all of these need to be true ..
     * <ol>
     *     <li>qrString is not blank and decodes from base 64</li>
     *     <li>the decoded string starts with 'BZ' and ends with 'ZA'</li>
     *     <li>a transactionTraceId is present (taken from the decoded string when found there)
     *     or the base request is valid</li>
     * </ol>
     */
    @Override
    public boolean valid() {
        if (isBlank(qrString)) {
            return false;
        }
        final String decodedQr;
        try {
            decodedQr = decodeQrString();
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean valid = false;

        if (decodedQr.startsWith("BZ") && decodedQr.endsWith("ZA")) {
            // decoded string has not been tampered with
            // extract the transactionTraceId
            update();
            valid = (!isBlank(transactionTraceId)) || super.valid();
        }

        return valid;
    }

    private String decodeQrString() {
        return new String(DECODER.decode(qrString));
    }

    private void update() {
        final Matcher matcher = TRANSACTION_TRACE_ID_REGEX.matcher(decodeQrString());
        if (matcher.find()) {
            transactionTraceId = matcher.group().replace("t#", EMPTY).replace("!i",EMPTY);
        }
    }

    @Override
    public String toString() {
        return "VerifyProofOfPaymentRequest{" +
               "qrStringLength='" + (qrString != null ? qrString.length() : 0) + '\'' +
               ", transactionTraceId='" + transactionTraceId + '\'' +
               "} " + super.toString();
    }
}
