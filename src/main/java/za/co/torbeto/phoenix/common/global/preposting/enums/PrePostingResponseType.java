/*
 * Lists the outcome codes that a pre-posting check or a posting can report. They run from
 * VALIDATED and POSTING_SUCCESS through missing, inactive, held or closed accounts and customers,
 * missing GL, fee or VAT data, and FICA limit breaches, to request and system errors. Each
 * constant carries a text equal to its own name, and getText and toString both return it.
 * fromString turns that same text back into its constant, so a code can be written out as a string
 * and read back again.
 */
package za.co.torbeto.phoenix.common.global.preposting.enums;

public enum PrePostingResponseType {

  /**
   * The text given to each constant matches its name exactly, and fromString relies on that
   * pairing, so renaming a constant or its text means changing the matching case there too.
   */
  VALIDATED("VALIDATED"),
  SOURCE_ACC_NO_EXIST("SOURCE_ACC_NO_EXIST"),
  TARGET_ACC_NO_EXIST("TARGET_ACC_NO_EXIST"),
  FEE_GL_ACC_NO_EXIST("FEE_GL_ACC_NO_EXIST"),
  VAT_GL_ACC_NO_EXIST("VAT_GL_ACC_NO_EXIST"),
  INTERCHNG_SRC_GL_ACC_NO_EXIST("INTERCHNG_SRC_GL_ACC_NO_EXIST"),
  INTERCHNG_TGT_GL_ACC_NO_EXIST("INTERCHNG_TGT_GL_ACC_NO_EXIST"),
  INTERCHNG_VAT_GL_ACC_NO_EXIST("INTERCHNG_VAT_GL_ACC_NO_EXIST"),
  NO_VALID_FEE_GL_DATA("NO_VALID_FEE_GL_DATA"),
  NO_VALID_FEE_DATA("NO_VALID_FEE_DATA"),
  NO_VALID_INPUT_VAT_DATA("NO_VALID_INPUT_VAT_DATA"),
  NO_VALID_GL_ACC_DATA("NO_VALID_GL_ACC_DATA"),
  NO_VALID_INTERCHNG_DATA("NO_VALID_INTERCHNG_DATA"),
  SOURCE_ACC_NO_ENOUGH_BALANCE("SOURCE_ACC_NO_ENOUGH_BALANCE"),
  SOURCE_ACC_NO_ACTIVE("SOURCE_ACC_NO_ACTIVE"),
  TARGET_ACC_NO_ACTIVE("TARGET_ACC_NO_ACTIVE"),
  TARGET_ACC_NO_CUSTOMER("TARGET_ACC_NO_CUSTOMER"),
  USER_NO_EXIST("USER_NO_EXIST"),
  SRC_FICA_LIMITS_EXCEEDED("SRC_FICA_LIMITS_EXCEEDED"),
  TGT_FICA_LIMITS_EXCEEDED("TGT_FICA_LIMITS_EXCEEDED"),

  SOURCE_CUSTOMER_NO_EXIST("SOURCE_CUSTOMER_NO_EXIST"),
  SOURCE_CUSTOMER_CLOSED("SOURCE_CUSTOMER_CLOSED"),
  SOURCE_CUSTOMER_HOLD("SOURCE_CUSTOMER_HOLD"),
  SOURCE_CUSTOMER_HARD_HOLD("SOURCE_CUSTOMER_HARD_HOLD"),
  TARGET_CUSTOMER_CLOSED("TARGET_CUSTOMER_CLOSED"),
  TARGET_CUSTOMER_HOLD("TARGET_CUSTOMER_HOLD"),
  TARGET_CUSTOMER_HARD_HOLD("TARGET_CUSTOMER_HARD_HOLD"),
  SOURCE_ACC_HOLD("SOURCE_ACC_HOLD"),
  SOURCE_ACC_HARD_HOLD("SOURCE_ACC_HARD_HOLD"),
  SOURCE_ACC_CLOSED("SOURCE_ACC_CLOSED"),
  TARGET_ACC_HOLD("TARGET_ACC_HOLD"),
  TARGET_ACC_HARD_HOLD("TARGET_ACC_HARD_HOLD"),
  TARGET_ACC_CLOSED("TARGET_ACC_CLOSED"),

  INCORRECT_PRE_POSTING_REQUEST("INCORRECT_PRE_POSTING_REQUEST"),
  SYSTEM_ERROR("SYSTEM_ERROR"),
  POSTING_FAILURE("POSTING_FAILURE"),
  POSTING_SUCCESS("POSTING_SUCCESS");
  /**
   * The constant's code as a string, set once by the constructor; it is final, so a constant's
   * text never changes at run time.
   */
  private final String text;

  public String getText() {
    return text;
  }

  /**
   * Returns the same text as getText, so string concatenation and logging show the code itself;
   * for every constant here this also equals name().
   */
  @Override
  public String toString() {
    return text;
  }

  /**
   * Enum constructors are private by the language's rules; the modifier only makes that explicit.
   */
  private PrePostingResponseType(String text) {
    this.text = text;
  }

  /**
   * Maps a code text back to its constant by an exact, case-sensitive match. Every constant has a
   * case, so for known texts the result is the same as valueOf. Unlike valueOf, unknown text
   * returns null instead of throwing: "validated" or "POSTING_PENDING" both yield null, so callers
   * must check the result. A new constant needs its own case here, or fromString will return null
   * for it.
   */
  public static PrePostingResponseType fromString(String text) {
      // Switching on a null String throws NullPointerException before any case is tried, so null
      // input never reaches the default branch.
      return switch (text) {
          case "VALIDATED" -> PrePostingResponseType.VALIDATED;
          case "SYSTEM_ERROR" -> PrePostingResponseType.SYSTEM_ERROR;
          case "INCORRECT_PRE_POSTING_REQUEST" ->
                  PrePostingResponseType.INCORRECT_PRE_POSTING_REQUEST;
          case "SOURCE_ACC_NO_EXIST" -> PrePostingResponseType.SOURCE_ACC_NO_EXIST;
          case "SRC_FICA_LIMITS_EXCEEDED" ->
                  PrePostingResponseType.SRC_FICA_LIMITS_EXCEEDED;
          case "TGT_FICA_LIMITS_EXCEEDED" ->
                  PrePostingResponseType.TGT_FICA_LIMITS_EXCEEDED;
          case "TARGET_ACC_NO_EXIST" -> PrePostingResponseType.TARGET_ACC_NO_EXIST;
          case "SOURCE_ACC_NO_ACTIVE" -> PrePostingResponseType.SOURCE_ACC_NO_ACTIVE;
          case "TARGET_ACC_NO_ACTIVE" -> PrePostingResponseType.TARGET_ACC_NO_ACTIVE;
          case "FEE_GL_ACC_NO_EXIST" -> PrePostingResponseType.FEE_GL_ACC_NO_EXIST;
          case "VAT_GL_ACC_NO_EXIST" -> PrePostingResponseType.VAT_GL_ACC_NO_EXIST;
          case "INTERCHNG_SRC_GL_ACC_NO_EXIST" ->
                  PrePostingResponseType.INTERCHNG_SRC_GL_ACC_NO_EXIST;
          case "INTERCHNG_TGT_GL_ACC_NO_EXIST" ->
                  PrePostingResponseType.INTERCHNG_TGT_GL_ACC_NO_EXIST;
          case "INTERCHNG_VAT_GL_ACC_NO_EXIST" ->
                  PrePostingResponseType.INTERCHNG_VAT_GL_ACC_NO_EXIST;
          case "NO_VALID_FEE_GL_DATA" -> PrePostingResponseType.NO_VALID_FEE_GL_DATA;
          case "NO_VALID_FEE_DATA" -> PrePostingResponseType.NO_VALID_FEE_DATA;
          case "NO_VALID_INPUT_VAT_DATA" ->
                  PrePostingResponseType.NO_VALID_INPUT_VAT_DATA;
          case "NO_VALID_GL_ACC_DATA" -> PrePostingResponseType.NO_VALID_GL_ACC_DATA;
          case "NO_VALID_INTERCHNG_DATA" ->
                  PrePostingResponseType.NO_VALID_INTERCHNG_DATA;
          case "SOURCE_ACC_NO_ENOUGH_BALANCE" ->
                  PrePostingResponseType.SOURCE_ACC_NO_ENOUGH_BALANCE;
          case "SOURCE_CUSTOMER_NO_EXIST" ->
                  PrePostingResponseType.SOURCE_CUSTOMER_NO_EXIST;
          case "SOURCE_CUSTOMER_CLOSED" ->
                  PrePostingResponseType.SOURCE_CUSTOMER_CLOSED;
          case "SOURCE_CUSTOMER_HARD_HOLD" ->
                  PrePostingResponseType.SOURCE_CUSTOMER_HARD_HOLD;
          case "SOURCE_ACC_CLOSED" -> PrePostingResponseType.SOURCE_ACC_CLOSED;
          case "SOURCE_CUSTOMER_HOLD" ->
                  PrePostingResponseType.SOURCE_CUSTOMER_HOLD;
          case "TARGET_CUSTOMER_HOLD" ->
                  PrePostingResponseType.TARGET_CUSTOMER_HOLD;
          case "TARGET_CUSTOMER_CLOSED" ->
                  PrePostingResponseType.TARGET_CUSTOMER_CLOSED;
          case "TARGET_CUSTOMER_HARD_HOLD" ->
                  PrePostingResponseType.TARGET_CUSTOMER_HARD_HOLD;
          case "TARGET_ACC_HOLD" -> PrePostingResponseType.TARGET_ACC_HOLD;
          case "TARGET_ACC_HARD_HOLD" -> PrePostingResponseType.TARGET_ACC_HARD_HOLD;
          case "TARGET_ACC_CLOSED" -> PrePostingResponseType.TARGET_ACC_CLOSED;
          case "TARGET_ACC_NO_CUSTOMER" ->
                  PrePostingResponseType.TARGET_ACC_NO_CUSTOMER;
          case "USER_NO_EXIST" -> PrePostingResponseType.USER_NO_EXIST;
          case "SOURCE_ACC_HOLD" -> PrePostingResponseType.SOURCE_ACC_HOLD;
          case "SOURCE_ACC_HARD_HOLD" -> PrePostingResponseType.SOURCE_ACC_HARD_HOLD;
          case "POSTING_FAILURE" -> PrePostingResponseType.POSTING_FAILURE;
          case "POSTING_SUCCESS" -> PrePostingResponseType.POSTING_SUCCESS;

          // Any text without a case lands here, including an empty string or a known code with
          // surrounding spaces.
          default -> null;

      };
  }
}
