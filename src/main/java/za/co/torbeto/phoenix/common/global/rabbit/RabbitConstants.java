/*
 * Names the broker exchanges, queues and routing keys that publishing and consuming code share, as
 * String constants with no behaviour. In the exchange/queue/binding model these names follow, a
 * message published to an exchange with a routing key reaches the queues bound under that key, so
 * sender and receiver must use the same constants. Several groups also name a dead-letter queue
 * and key.
 */
package za.co.torbeto.phoenix.common.global.rabbit;

/**
 * Each field is a static final String initialised with a literal, so the Java compiler copies its
 * value into every class that reads it; after changing a value, every dependent module must be
 * recompiled or it keeps using the old name.
 */
public class RabbitConstants {

    /**
     * The private constructor stops instantiation; only the constants are used.
     */
    private RabbitConstants(){}

    public static final String RISK_ASSESSMENT_QUEUE = "riskAssessmentQueue";

    public static final String VPS_FILE_PROCESS_QUEUE = "vpsFileProcessQueue";

    /**
     * Broker names are matched exactly, so each value, such as pay-upload.queue, must equal the
     * declared name character for character, case included.
     */
    public static final String PAY_UPLOAD_EXCHANGE = "pay-upload.exchange";
    public static final String PAY_UPLOAD_QUEUE = "pay-upload.queue";
    public static final String PAY_UPLOAD_ROUTING_KEY = "upload-attachments_send-pop";

    /**
     * The three SWIFT groups share one pattern: a queue, an exchange, and a routing key that is
     * the queue name without the Queue suffix, for example swiftOutMessageQueue and
     * swiftOutMessage.
     */
    public static final String SWIFT_MESSAGE_ALERT_QUEUE = "swiftMessageQueue";
    public static final String SWIFT_MESSAGE_EXCHANGE = "swiftMessageExchange";
    public static final String SWIFT_MESSAGE_ROUTING_KEY = "swiftMessage";

    public static final String SWIFT_OUT_MESSAGE_ALERT_QUEUE = "swiftOutMessageQueue";
    public static final String SWIFT_OUT_MESSAGE_EXCHANGE = "swiftOutMessageExchange";
    public static final String SWIFT_OUT_MESSAGE_ROUTING_KEY = "swiftOutMessage";

    public static final String SWIFT_MX_OUT_MESSAGE_ALERT_QUEUE = "swiftMXOutMessageQueue";
    public static final String SWIFT_MX_OUT_MESSAGE_EXCHANGE = "swiftMXOutMessageExchange";
    public static final String SWIFT_MX_OUT_MESSAGE_ROUTING_KEY = "swiftMXOutMessage";

    public static final String TRANSFER_REQUEST_EXCHANGE = "transferRequestExchange";
    public static final String TRANSFER_REQUEST_QUEUE = "transferRequestQueue";
    public static final String TRANSFER_REQUEST_ROUTING_KEY = "transferRequest";

    /**
     * This pair and the other INWARD_FILE_ALERT pairs below declare only a queue and a routing
     * key; TRANSFER_ALERT_EXCHANGE, declared next, is the only nearby exchange constant, but
     * nothing in this class ties them together.
     */
    public static final String XERO_INWARD_FILE_ALERT_QUEUE = "xeroRequestQueue";
    public static final String XERO_INWARD_FILE_ALERT_ROUTING_KEY = "xeroRequest";

    public static final String TRANSFER_ALERT_EXCHANGE = "transferAlertExchange";

    public static final String TASK_MANAGER_QUEUE = "taskManagerQueue";

    /**
     * Constant names and values do not always match word for word, as with
     * EFT_OUTWARD_FILE_SEND_EXCHANGE holding eftOutwardFileExchange, so search by value when
     * tracing a name seen on the broker.
     */
    public static final String EFT_OUTWARD_FILE_SEND_QUEUE = "eftOutwardFileSendQueue";
    public static final String EFT_OUTWARD_FILE_SEND_EXCHANGE = "eftOutwardFileExchange";
    public static final String EFT_OUTWARD_FILE_SEND_ROUTING_KEY = "eftOutward";

    public static final String VPS_INWARD_FILE_ALERT_QUEUE = "vpsInwardFileAlertQueue";
    public static final String VPS_INWARD_FILE_ALERT_ROUTING_KEY = "vpsInward";
    public static final String SHOPRITE_RECON_INWARD_FILE_ALERT_QUEUE = "shopriteReconQueue";
    public static final String SHOPRITE_RECON_INWARD_FILE_ALERT_ROUTING_KEY = "shopriteRecon";
    public static final String SETTLEMENT_ADVICE_INWARD_FILE_ALERT_QUEUE = "settlementAdviceQueue";
    public static final String SETTLEMENT_ADVICE_INWARD_FILE_ALERT_ROUTING_KEY = "settlementAdvice";
    public static final String LEXIS_NEXIS_INWARD_FILE_ALERT_QUEUE = "lexisNexisBatchQueue";
    public static final String LEXIS_NEXIS_INWARD_FILE_ALERT_ROUTING_KEY = "lexisNexisBatch";

    public static final String EFT_EMAIL_EXCHANGE = "eftEmailExchange";
    public static final String EFT_EMAIL_QUEUE = "eftEmailQueue";
    public static final String EFT_EMAIL_ROUTING_KEY = "eftEmail";

    public static final String EFT_SEC_EXCHANGE = "eftSECExchange";
    public static final String EFT_SEC_QUEUE = "eftSECQueue";
    public static final String EFT_SEC_ROUTING_KEY = "eftSEC";

    public static final String EFT_DEAD_LETTER_EXCHANGE = "eftDeadLetterExchange";
    public static final String EFT_DEAD_LETTER_QUEUE = "eftDeadLetterQueue";

    public static final String EFT_INWARD_FILE_ALERT_QUEUE = "eftInwardFileAlertQueue";
    public static final String EFT_INWARD_FILE_ALERT_ROUTING_KEY = "eftInward";

    /**
     * Each AVS queue has its own dead-letter queue and key, and AVS_EXCHANGE below is the only
     * exchange constant in the AVS group; the keys are dotted strings whose form does not follow
     * the queue names.
     */
    public static final String AVS_REQUEST_QUEUE="avs.request.queue";
    public static final String AVS_REQUEST_ROUTING_KEY="avs.request.routing.key";
    public static final String AVS_REQUEST_DEAD_LETTER_QUEUE="avs.request.dead.letter.queue";
    public static final String AVS_REQUEST_DEAD_LETTER_ROUTING_KEY="avs.request.dead.letter.routing.key";

    public static final String AVS_RESPONSE_QUEUE="avs.response.queue";
    public static final String AVS_RESPONSE_ROUTING_KEY="avs.response.routing.key";
    public static final String AVS_RESPONSE_DEAD_LETTER_QUEUE="avs.response.dead.letter.queue";
    public static final String AVS_RESPONSE_DEAD_LETTER_ROUTING_KEY="avs.response.dead.letter.routing.key";

    //Exchange
    public static final String AVS_EXCHANGE="avs.exchange";

    // BATCH STATEMENT QUEUES

    public static final String BATCH_STATEMENTS_QUEUE = "batch.statements.queue";
    public static final String BATCH_STATEMENTS_ROUTING_KEY = "batch.statements.routing.key";
    public static final String BATCH_STATEMENTS_EXCHANGE = "batch.statements.exchange";
    public static final String BATCH_STATEMENTS_DEAD_LETTER_QUEUE = "batch.statements.dead.letter.queue";
    public static final String BATCH_STATEMENTS_DEAD_LETTER_ROUTING_KEY = "batch.statements.dead.letter.routing.key";

    //CARD CLEARING QUEUE
    public static final String CARD_CLEARING_QUEUE = "card.clearing.queue";
    public static final String CARD_CLEARING_ROUTING_KEY = "card.clearing.key";
    public static final String CARD_CLEARING_DEAD_LETTER_QUEUE = "card.clearing.dead.letter.queue";
    public static final String CARD_CLEARING_DEAD_LETTER_ROUTING_KEY = "card.clearing.dead.letter.routing.key";
}
