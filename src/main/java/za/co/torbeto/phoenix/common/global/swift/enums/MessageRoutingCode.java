/*
 * Maps each SAMOS message routing constant to three values: an MRT routing number, an MT message
 * type number and a display text, which toString returns. Callers can get a constant by ordinal,
 * by MRT or by MT. The MRT and MT lookups scan the constants in declaration order and return the
 * first match. Several MRT numbers are declared twice, and many constants share one MT, so the
 * order of the constants decides which one a lookup returns. Moving or inserting a constant also
 * changes every later ordinal.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

/**
 * <p>
 * SAMOS message routing codes, each with its MRT code, its MT message type
 * and a description.
 * </p>
 */
public enum MessageRoutingCode {

    /**
     * The first block holds instruction codes in the 15xx, 17xx and 18xx MRT ranges, paired with
     * MT 598, 292 or 298. Each constant's arguments are (MRT, MT, text), which matches the
     * constructor's parameter order rather than the order of the field declarations. For example,
     * CPRI has MRT 1502 and MT 598. Because CPRI is declared first, it is also what the MT lookup
     * returns for 598.
     */
    CPRI(1502, 598, "COLLATERAL PRIORITY INSTRUCTION (CPRI)"),
    CRMI(1504, 598, "COLLATERAL REMOVE INSTRUCTION (CRMI)"),
    CRVI(1506, 598, "COLLATERAL RESERVE INSTRUCTION (CRVI)"),
    CSI( 1507, 598, "COLLATERAL SUBSTITUTE INSTRUCTION (CSI)"),
    CPRAI(1509,598, "COLLATERAL POSITION RE-ASSESS INSTRUCTION (CPRAI)"),
    /**
     * IFRMI is the first constant with MT 292, so getMessageRoutingCodeFromMT(292) returns it.
     * IFRSI on the next line is likewise the first with MT 298, so any MT 298 lookup yields IFRSI,
     * not any of the many later 298 entries.
     */
    IFRMI(1700,292, "INSUFFICIENT FUNDS LIST REMOVE INSTRUCTION (IFRMI)"),
    IFRSI(1701,298, "INSUFFICIENT FUNDS LIST RESUBMIT INSTRUCTION (IFRSI)"),
    ESAI(1702,298, "END-OF-DAY SI ACCEPT INSTRUCTION (ESAI)"),
    ESARI(1703,292, "END-OF-DAY SI ACCEPT REMOVE INSTRUCTION (ESARI)"),
    ESRI(1704,292, "END-OF-DAY SI REMOVE INSTRUCTION (ESRI)"),
    /**
     * The text is built by compile-time string concatenation, giving one constant string per
     * constant. The "_R", "_B", "_C" and "_CBPL" suffixes keep the Java names unique even though
     * several entries share a description prefix.
     */
    SLRMI_R(1705, 292, "SCHEDULED LIST REMOVE INSTRUCTION " +
    		"(SNGL, RTL) (SLRMI-R)"),
    SLTI_R(1706, 298, "SCHEDULED LIST TRIGGER INSTRUCTION " +
    		"(RTL) (SLTI-R)"),
    SLTI_B(1707, 298, "SCHEDULED LIST TRIGGER INSTRUCTION " +
    		"(CB) (SLTI-B)"),
    SLRMI_B(1708, 292, "SCHEDULED LIST REMOVE INSTRUCTION " +
    		"(CB) (SLRMI-B)"),
    SLRMI_CBPL(1709, 292, "SCHEDULED LIST REMOVE INSTRUCTION " +
    		"(CBPL) (SLRMI-CBPL)"),
    CPRMI(1800, 292, "CPL ON HOLD REMOVE INSTRUCTION (CPRMI)"),
    CPRMI_CBPL(1801, 292, "CPL ON HOLD REMOVE INSTRUCTION " +
    		"(CBPL) (CPRMI-CBPL)"),
    SLRMI_C(1802, 292, "SCHEDULED LIST REMOVE INSTRUCTION " +
    		"(SNGL, CPL) (SLRMI-C)"),
    SLTI_C(1803, 298, "SCHEDULED LIST TRIGGER INSTRUCTION " +
    		"(CPL) (SLTI-C)"),

    /**
     * LGSNSL reuses MRT 5127, which LOAN_GRANTED_RTL_SA declares again further down. Since the MRT
     * lookup stops at the first match, getMessageRoutingCodeFromMRT(5127) returns LGSNSL. LGSNSL
     * is also the first constant with MT 900, so it wins MT 900 lookups as well.
     */
    LGSNSL(5127, 900, "LOAN GRANTED NOTIFICATION (SI RELATED," +
    		"PAYER SEND, LA)(LGSNSL)"),
    /**
     * LGSNSL_2 shares MRT 5129 with LOAN_GRANTED_RTL_SA_CR and has the same description as LGSNSL.
     * It is the first constant with MT 910, so both getMessageRoutingCodeFromMRT(5129) and
     * getMessageRoutingCodeFromMT(910) return it.
     */
    LGSNSL_2(5129, 910, "LOAN GRANTED NOTIFICATION (SI RELATED," +
    		"PAYER SEND, LA)(LGSNSL)"),
    /**
     * AIIN has MRT 5399, the same number as ADMIN_INSTRUCTION_INVALID further down. It is the
     * first constant with MT 296, so MRT 5399 and MT 296 lookups both resolve here.
     */
    AIIN(5399, 296, "ADMINISTRATION INSTRUCTION RELATED INVALID" +
    		" NOTIFICATION (AIIN)"),
    /**
     * CPN takes MRT 5506 before COLLATERAL_PLEDGE_SI, and CRLN_I takes 5509 before
     * COLLATERAL_RELEASE_SI. The MRT lookup therefore returns these earlier constants for both
     * numbers.
     */
    CPN(5506, 598, "COLLATERAL PLEDGE NOTIFICATION (SI RELATED " +
    		"INSTRUCTION)(CPN)"),
    CRLN_I(5509, 598, "COLLATERAL RELEASE NOTIFICATION (SETTLEMENT" +
    		" INSTRUCTION)(CRLN-I)"),
    
    /**
     * ESIL (6601) and RPLR (6609) are declared before EOD_SI_LIST and REPORT_PARAMETER_LIST, which
     * carry the same MRT numbers. The MRT lookup resolves 6601 and 6609 to these two.
     */
    ESIL(6601, 298 , "END-OF-DAY SI LIST RESPONSE (ESIL)"),
    RPLR(6609, 298, "REPORT PARAMETER LIST RESPONSE (RPLR)"),
    
    /**
     * From here on, the constants mostly run in ascending MRT order, grouped by range.
     * SAMOS_POSITION_REFRESH is the first constant with MT 998, and NON_DELIVERY_MESSAGE two lines
     * below is the first with MT 999, so MT lookups for those numbers stop there.
     */
    SAMOS_POSITION_REFRESH(2100, 998, "SAMOS Position Refresh"),
    CPL_POSITION_REFRESH(2200, 998, "CPL Position Refresh"),
    NON_DELIVERY_MESSAGE(3900, 999, "Non-Delivery Message"),
    NETWORK_EVENT_MESSAGE(3901, 999, "Network Event Message"),
    NON_ROUTABLE_MESSAGE(3902, 999 , "Non-Routable Message"),
    /**
     * These three constants share the description prefix and are told apart by MT 196, 296 and
     * 596. INSTRUCTION_ERROR_MT1 is the only constant with MT 196, so an MT 196 lookup returns it.
     * The MT 596 lookup returns INSTRUCTION_ERROR_MT5, because no earlier constant uses 596.
     */
    INSTRUCTION_ERROR_MT1(3904, 196, "Instruction Error Notification(MT1-range message)"),
    INSTRUCTION_ERROR_MT2(3905, 296, "Instruction Error Notification(MT2-range message)"),
    INSTRUCTION_ERROR_MT5(3906, 596, "Instruction Error Notification(MT5-range message)"),
    IATC_DT_RTL_SA(4000, 900, "Intra Account Transfer Confirmation (RTL, SA)"),
    IATC_CR_RTL_SA(4001, 910, "Intra Account Transfer Confirmation (RTL, CA)"),
    IATC_DT_CPL_CA(4002, 900,"Intra Account Transfer Confirmation (CPL, CA)"),
    IATC_CR_CPL_CA(4003, 910, "Intra Account Transfer Confirmation (CPL, SA)"),
    SCHEDULED_IATC(4004, 298, "Scheduled Intra Account Transfer Confirmation"),
    IATC_CR_Z_DT_SA(4005, 298, "Intra Account Transfer Confirmation (CR-Z,DEBIT,SA)"),
    IATC_CR_Z_CR_SA(4006, 910, "Intra Account Transfer Confirmation (CR-Z,Credit,RA)"),
    IATC_CR_X_DT_RA(4007, 900, "Intra Account Transfer Confirmation (CR-X, Debit RA)"),
    IATC_CR_X_CR_SA(4008, 910, "Intra Account Transfer Confirmation (CR-X,Credit,SA)"),
    SCHEDULED_IATC_2(4009, 298, "Scheduled Intra Account Transfer Confirmation"),
    STANDARD_SETTLE_CONFIRM_PAYER_RTL(4100, 900, "Standard Settlement Confirmation(Sngl,Payer,RTL)"),
    /**
     * SAMOS_CHARGES_SETTLE_CONFIRM_DT is the first constant with MT 290. INTEREST_PAID_DT, which
     * also uses 290, is never returned by an MT lookup.
     */
    SAMOS_CHARGES_SETTLE_CONFIRM_DT(4101, 290, "SAMOS Charges Settlement Confirmation(Debit)"),
    STANDARD_SETTLE_CONFIRM_ORIG_RTL(4102, 298,"Standard Settlement Confirmation(Sngl,Originator,RTL)"),
    INTEREST_PAID_DT(4103, 290,"Interest Paid Settlement Confirmation (Debit)"),
    STANDARD_SETTLE_CONFIRM_CB_RTL(4104, 298, "Standard Settlement Confirmation(CB,RTL)"),
    EOD_SETTLE_CONFIRM_RTL(4105, 900, "End-of-Day Settlement Confirmation(Sngl,RTL)"),
    SCHEDULED_SETTLE_CONFIRM_RTL(4106, 298, "Scheduled Settlement Confirmation(Sngl,RTL)"),
    MATURING_INSTR_SETTLE_CONFIRM(4107, 900, "Maturing Financial Instrument Settlement Confirmation"),
    SCHEDULED_SETTLE_CONFIRM_CB_RTL(4108, 298, "Scheduled Settlement Confirmation(CB,RTL)"),
    STANDARD_SETTLE_CONFIRM_CR_PAYER_RTL(4109, 900,"Standard Settlement Confirmation (Sngl-CR,Payer,RTL)"),
    STANDARD_SETTLE_CONFIRM_CR_ORIG_RTL(4110, 298, "Standard Settlement Confirmation (Sngl-CR,Originator,RTL)"),
    /**
     * CLS_ORIG_CLS is the first of several constants whose MT is 0, so
     * getMessageRoutingCodeFromMT(0) returns it. The same lookup never returns later MT 0 entries
     * such as SETTLEMENT_BANK_LIST or COLLATERAL_INSTRUCT_LIST.
     */
    CLS_ORIG_CLS(4111, 0, "Standard Settlement Confirmation (Sngl-CLS,Originator,CLS)"),
    MT097_CLS_ORIG_CLS(4112, 0 , "MT097 Message Confirmation (Sngl-CLS,Originator,CLS)"),
    STANDARD_SETTLE_CONFIRM_PAYER_CPL(4201, 900,"Standard Settlement Confirmation(Sngl,Payer,CPL)"),
    STANDARD_SETTLE_CONFIRM_ORIG_CPL(4203, 298,"Standard Settlement Confirmation(Sngl,Originator,CPL)"),
    SCHEDULED_SETTLE_CONFIRM_CPL(4206, 298, "Scheduled Settlement Confirmation(Sngl,CPL)"),
    SCHEDULED_SETTLE_CONFIRM_CBPL_CPL(4207, 298, "Scheduled Settlement Confirmation (CBPL, CPL)"),
    STANDARD_SETTLE_CONFIRM_CBPL_CPL(4208, 298, "Standard Settlement Confirmation (CBPL, CPL)"),
    BANK_PROFILE_PARAMETER_CONFIRM(4302, 298, "Bank Profile Parameter Confirmation"),
    CONTACT_DETAIL_CONFIRM(4303, 298, "Contact Detail Confirmation"),
    MESSAGE_PARAMETER_CONFIRM(4304, 298, "Message Parameter Confirmation"),
    REPORT_PARAMETER_CONFIRM(4305, 298, "Report Parameter Confirmation"),
    BANK_PROFILE_LAR_PARAMETER_CONFIRM(4306, 298, "Bank Profile LAR Parameter Confirmation"),
    SCHEDULED_ADMIN_CONFIRM(4307, 298, "Scheduled Administration Confirmation"),
    CBPL_MULTI_PARAMETER_CONFIRM(4308, 298, "CBPL Multiple Notification Parameter Confirmation"),
    CBPL_AUTO_FUNDS_TRANSFER_CONFIRM(4309,298,"CBPL Automatic Funds Transfer Confirmation"),
    BPRI_PROFILE_RAH_CONFIRM(4310, 298, "BPRI Bank Profile RAH Confirmation"),
    COLLATERAL_AUTO_FI_CONFIRM(4503, 598, "Collateral Auto Load Financial Instrument Confirmation"),
    COLLATERAL_REMOVE_CONFIRM(4504, 598, "Collateral Remove Confirmation"),
    FI_MARKET_VAL_CONFIRM(4505, 598, "Financial Instrument Market Value Confirmation"),
    COLLATERAL_RESERVE_CONFIRM(4506, 598, "Collateral Reserve Confirmation"),
    COLLATERAL_SUB_BATCH_CONFIRM(4507, 598,"Collateral Substitute Batch Confirmation"),
    COLLATERAL_POSITION_REASSES_CONFIRM(4508, 598, "Collateral Position Re-assess Confirmation"),
    COLLATERAL_PRIORITY_CONFRIM_SGL(4510, 598, "Collateral Priority Confirmation(Sngl)"),
    COLLATERAL_PRIORITY_CONFIRM_BATCH(4511, 598, "Collateral Priority Confirmation(Collateral Batch)"),
    IATN_RTL_CA(5000, 910, "Intra Account Transfer Notification(RTL,CA)"),
    IATN_CPL_CA(5001, 900, "Intra Account Transfer Notification(CPL,CA)"),
    IATN_CR_Y_DT_RA(5011, 900, "Intra Account Transfer Notification (CR-Y,Debit,RA)"),
    IATN_CR_Y_CR_SA(5012, 910, "Intra Account Transfer Notification (CR-Y,Credit,SA)"),
    IATN_CR_I_CR_RA(5013, 910, "Intra Account Transfer Notification (CRI, Credit, RA)"),
    IATN_CR_D_DT_RA(5014, 900, "Intra Account Transfer Notification (CR-D,Debit,RA)"),
    IATN_CR_CR_RA(5015, 910, "Intra Account Transfer Notification (CR,Credit,RA)"),
    IATN_CR_DT_SA(5016, 900, "Intra Account Transfer Notification (CR,Debit,SA)"),
    IATN_CR_I_DT_SA(5017, 900, "Intra Account Transfer Notification (CR-I,Debit,SA)"),
    IATN_CR_D_CR_SA(5018, 910, "Intra Account Transfer Notification (CR-D,Credit,SA)"),
    IATN_RA_FMD_CA(5019, 900, "Intra Account Transfer Notification (RA-FMD,CA)"),
    IATN_RA_FMD_SA(5020, 910, "Intra Account Transfer Notification (RA-FMD,SA)"),
    SSN_CR_RTL(5100, 910, "Standard Settlement Notification(Sngl,Credit,RTL)"),
    INSUFFICIENT_FUNDS_RTL(5101, 298, "Insufficient Funds Notification(Defaulter,RTL)"),
    RA_UTILIZATION_WARN(5102, 298, "RA Over Utilization Warning Notification (Defaulter-CR,RTL)"),
    SAMOS_CHARGES_SETTLE_CR(5103, 910,"SAMOS Charges Settlement Notification(Credit)"),
    INTEREST_RECEIVED_SETTLE_CR(5104, 910, "Interest Received Settlement Notification (Credit)"),
    INTEREST_PAID_SETTLE_CR(5105, 910, "Interest Paid Settlement Notification (Credit)"),
    STANDARD_SETTLE_CB_GEN_RTL(5107, 298, "Standard Settlement Notification(CB,General,RTL)"),
    CONCURRENT_BATCH_DISCARD(5108, 296, "Concurrent Batch Discard Notification(Originator)"),
    INSUFFICIENT_FUNDS_CB_RTL(5110, 298, "Insufficient Funds Notification(CB,Defaulter,RTL)"),
    EOD_SETTLE_RTL(5111, 910, "End-of-Day Settlement Notification(Sngl,RTL)"),
    STANDARD_SETTLE_CB_CR_RTL(5112, 910, "Standard Settlement Notification(CB,Credit,RTL)"),
    STANDARD_SETTLE_CB_DT_RTL(5113, 900, "Standard Settlement Notification(CB,Debit,RTL)"),
    INSUFFICIENT_FUNDS_CB_ORIG_RTL(5114,298, "Insufficient Funds Notification(CB,Originator,RTL)"),
    CLS_CR_RTL(5115, 0, "CLS Settlement Notification (Sngl-CLS,Credit,RTL)"),
    STANDARD_SETTLE_ICMS_RTL(5116, 298, "Standard Settlement Notification (Sngl, ICMS, RTL)"),
    INTEREST_PAID_DEBIT(5117, 900, "Interest Paid Settlement Notification (Debit)"),
    INTEREST_RECEIVED_DEBIT(5118, 900, "Interest Received Settlement Notification (Debit)"),
    SAMOS_CHARGES_DEBIT(5119, 900,"SAMOS Charges Settlement Notification(Debit)"),
    LOAN_ACCOUNT_CLEARED_DT(5120, 900, "Loan Account Cleared Settlement Notification(Debit)"),
    LOAN_ACCOUNT_CLEARED_CR(5121, 910,"Loan Account Cleared Settlement Notification(Credit)"),
    SETTLE_ACCOUNT_CLEARED_DT(5122, 900, "Settlement Account Cleared Settlement Notification(Debit)"),
    SETTLE_ACCOUNT_CLEARED_CR(5123, 910,  "Settlement Account Cleared Settlement Notification(Credit)"),
    SCHEDULED_SETTLE_RTL(5124, 298, "Scheduled Settlement Notification (Sngl, RTL)"),
    INSUFFICIENT_FUNDS_ORIG_RTL(5125, 298, "Insufficient Funds Notification(Originator,RTL)"),
    LOAN_GRANTED_CB_LA(5126, 900, "Loan Granted Notification(CB,LA)"),
    /**
     * LOAN_GRANTED_RTL_SA repeats MRT 5127 and MT 900, both of which LGSNSL claims first. Neither
     * getMessageRoutingCodeFromMRT nor getMessageRoutingCodeFromMT returns this constant. It can
     * only be obtained by direct reference, valueOf or its ordinal.
     */
    LOAN_GRANTED_RTL_SA(5127, 900, "Loan Granted Notification(RTL,SA)"),
    LOAN_GRANTED_CB_SA(5128,910, "Loan Granted Notification(CB,SA)"),
    /**
     * LOAN_GRANTED_RTL_SA_CR repeats MRT 5129 and MT 910 from LGSNSL_2, so neither lookup returns
     * it. It shares its description with LOAN_GRANTED_RTL_SA, so the two cannot be told apart by
     * toString output alone.
     */
    LOAN_GRANTED_RTL_SA_CR(5129, 910, "Loan Granted Notification(RTL,SA)"),
    LOAN_REPAID_CB_LA(5130, 910, "Loan Repaid Notification(CB,LA)"),
    LOAN_REPAID_SAMOS_LA(5131, 910, "Loan Repaid Notification(SAMOS,LA)"),
    LOAN_REPAID_RTL_LA(5132, 910, "Loan Repaid Notification(RTL,LA)"),
    LOAN_REPAID_CB_SA(5133, 900,"Loan Repaid Notification(CB,SA)"),
    LOAN_REPAID_SAMOS_SA(5134, 900,  "Loan Repaid Notification(SAMOS,SA)"),
    LOAN_REPAID_RTL_SA(5135, 900,"Loan Repaid Notification(RTL,SA)"),
    MATURING_FI_SETTLE(5136, 910, "Maturing Financial Instrument Settlement Notification"),
    CONCURRENT_BATCH_DISCARD_PARTICIPANT(5139, 296, "Concurrent Batch Discard Notification(Participant)"),
    STANDARD_SETTLE_DT_RTL(5140,900, "Standard Settlement Notification(Sngl,Debit,RTL)"),
    LOAN_GRANTED_SI_LA(5141, 900, "Loan Granted Notification (SI Related,Third Party send, LA)"),
    LOAN_GRANTED_SI_SA(5142, 910, "Loan Granted Notification (SI Related,Third Party send, SA)"),
    STANDARD_SETTLE_CR_RTL(5144, 910, "Standard Settlement Notification (Sngl,Credit,RTL)"),
    RA_CLEARED_DT(5147, 900, "RA Cleared Settlement Notification (Debit)"),
    RA_CLEARED_CR(5148, 910, "RA Cleared Settlement Notification (Credit)"),
    STANDARD_SETTLE_SNGL_DT_RTL(5149, 900, "Standard Settlement Notification (Sngl,Debit,RTL)"),
    /**
     * SETTLEMENT_INFORMATION is the first constant with MT 299. An MT 299 lookup returns it rather
     * than ADMIN_INFO or the stop and start payment variants below.
     */
    SETTLEMENT_INFORMATION(5190, 299, "Settlement Information Notification"),
    SI_INVALID_DUPLICATE(5196, 296, "Settlement Instruction Related Invalid Notification Duplicate"),
    SI_DISCARD_PART(5197, 296, "Settlement Instruction Related Discard Notification (Part)"),
    SI_DISCARD(5198, 296, "Settlement Instruction Discard Notification"),
    SI_INVALID(5199, 296,"Settlement Instruction Invalid Notification"),
    STANDARD_SETTLE_SNGL_CR_CPL(5200, 910, "Standard Settlement Notification(Sngl,Credit,CPL)"),
    STANDARD_SETTLE_SNGL_DT_CPL(5201, 900, "Standard Settlement Notification(Sngl,Debit,CPL)"),
    SCHEDULED_SETTLE_SNGL_CPL(5202, 298, "Scheduled Settlement Notification (Sngl, CPL)"),
    INSUFFICIENT_FUNDS_DEFAULTER_CPL(5204, 298, "Insufficient Funds Notification(Defaulter,CPL)"),
    INSUFFICIENT_FUNDS_ORIG_CPL(5205, 298, "Insufficient Funds Notification(Originator,CPL)"),
    CONCURRENT_BATCH_DISCARD_CPL_ORIG(5207, 296, "Concurrent Batch Discard Notification CPL (Originator)"),
    INSUFFICIENT_FUNDS_CBPL_DEFAULTER_CPL(5208, 298, "Insufficient Funds Notification (CBPL, Defaulter, CPL)"),
    STANDARD_SETTLE_CBPL_NET_DT_CPL(5209, 900, "Standard Settlement Notification (CBPL, Net Debit, CPL)"),
    STANDARD_SETTLE_CBPL_NET_CR_CPL(5210, 910, "Standard Settlement Notification (CBPL, Net Credit, CPL)"),
    INSUFFICIENT_FUNDS_CBPL_ORIG_CPL(5211, 298, "Insufficient Funds Notification (CBPL, Originator, CPL)"),
    OUTSTANDING_CPL_FUNDS_P(5212, 298, "Outstanding CPL Funds Notification (CBPL, P-Warning, CPL)"),
    CONCURRENT_BATCH_DISCARD_CPL_PART(5213, 296, "Concurrent Batch Discard Notification CPL (Participant)"),
    STANDARD_SETTLE_CBPL_DT_CPL(5214, 900, "Standard Settlement Notification (CBPL, Debit, CPL)"),
    STANDARD_SETTLE_CBPL_CR_CPL(5215, 910, "Standard Settlement Notification (CBPL, Credit, CPL)"),
    OUTSTANDING_CPL_FUNDS_O(5216, 298,"Outstanding CPL Funds Notification (CBPL, O-Warning, CPL)"),
    STANDARD_SETTLE_CBPL_ACK_CPL(5217, 298, "Standard Settlement Notification (CBPL, Acknowledge, CPL)"),
    BANK_PROFILE_PARAMETER(5302, 298, "Bank Profile Parameter Notification"),
    CONTACT_DETAIL(5303, 298,  "Contact Detail Notification"),
    BANK_PROFILE_LAR(5306, 298,"Bank Profile LAR Parameter Notification"),
    BANK_PROFILE_RA(5307, 298, "Bank Profile RA Parameter Notification"),
    BANK_LAR_REMINDER(5310, 298,"Bank LAR Reminder Notification"),
    BANK_RAH_REMINDER(5311, 298, "Bank RAH Reminder Notification"),
    ADMIN_INFO(5390, 299, "Administration Information Notification"),
    INIT_SAMOS_EOD(5391, 298, "Initiate SAMOS End-of-Day Instruction"),
    ADMIN_INFO_STOP_PAYMENTS(5393, 299, "Administration Information Notification for stop payments"),
    ADMIN_INFO_START_PAYMENTS(5394, 299, "Administration Information Notification for start payments"),
    ADMIN_INSTRUCTION_INVALID_DUPLICATES(5396, 296, "Admin Instruction Related Invalid Notification Duplicates"),
    ADMIN_INSTRUCTION_DISCARD(5398, 296, "Administration Instruction Discard Notification"),
    /**
     * ADMIN_INSTRUCTION_INVALID duplicates MRT 5399 from AIIN, which is declared earlier. The MRT
     * lookup therefore never returns this constant.
     */
    ADMIN_INSTRUCTION_INVALID(5399, 296, "Administration Instruction Invalid Notification"),
    COLLATERAL_RESERVE(5500, 598, "Collateral Reserve Notification"),
    COLLATERAL_REMOVE(5501, 598, "Collateral Remove Notification (SAMOS Processing)"),
    COLLATERAL_DISCARD_BATCH(5502, 596, "Collateral Discard Batch Notification"),
    COLLATERAL_DISCARD_REMOVE(5503, 596, "Collateral Discard Remove Notification"),
    COLLATERAL_PLEDGE_SAMOS(5504, 598, "Collateral Pledge Notification(SAMOS Processing)"),
    COLLATERAL_PLEDGE_CONCURRENT_BATCH(5505, 598, "Collateral Pledge Notification(Concurrent Batch)"),
    /**
     * COLLATERAL_PLEDGE_SI repeats MRT 5506 and MT 598 from CPN, and COLLATERAL_RELEASE_SI on the
     * line below repeats 5509 from CRLN_I. Both lookups return the earlier constants for these
     * numbers.
     */
    COLLATERAL_PLEDGE_SI(5506, 598, "Collateral Pledge Notification(Settlement Instruction)"),
    COLLATERAL_RELEASE_SAMOS(5507, 598, "Collateral Release Notification(SAMOS Processing)"),
    COLLATERAL_RELEASE_CONCURRENT_BATCH(5508, 598, "Collateral Release Notification(Concurrent Batch)"),
    COLLATERAL_RELEASE_SI(5509, 598, "Collateral Release Notification(Settlement Instruction)"),
    INSUFFICIENT_COLLATERAL(5510, 598,"Insufficient Collateral Notification"),
    INSUFFICIENT_COLLATERAL_LAR(5511, 598, "Insufficient Collateral (LAR) Notification"),
    COLLATERAL_REMOVE_INSTRUCTION(5512, 598, "Collateral Remove Notification (Instruction)"),
    COLLATERAL_PLEDGE_INSTRUCTION(5518, 598, "Collateral Pledge Notification(Collateral Instruction)"),
    COLLATERAL_RELEASE_INSTUCTION(5519, 598, "Collateral Release Notification(Collateral Instruction)"),
    /**
     * COLLATERAL_INFO is the only constant with MT 599, so getMessageRoutingCodeFromMT(599)
     * returns it.
     */
    COLLATERAL_INFO(5590, 599, "Collateral Information Notification"),
    CI_INVALID_DUPLICATE(5596, 596, "Collateral Instruction Related Invalid Notification Duplicat"),
    CI_DISCARD(5598, 596, "Collateral Instruction Discard Notification"),
    CI_INVALID(5599, 596, "Collateral Instruction Invalid Notification"),
    EOD_SI_ACCEPT_REMOVE(5701, 298, "End-of-Day SI Accept Remove Notification"),
    EOD_SI_REMOVE(5702, 298, "End-of-Day SI Remove Notification"),
    OUTSTANDING_SCHEDULED(5703, 298, "Outstanding Scheduled SI Manage Notification"),
    EOD_SI_ACCEPT_LIST(6600, 298, "End-of-Day SI Accept List Response"),
    /**
     * EOD_SI_LIST shares MRT 6601 with ESIL, which is declared first. EOD_SI_ACCEPT_LIST on the
     * line above has a different description from ESAI's, even though the wording is close.
     */
    EOD_SI_LIST(6601, 298, "End-of-Day SI List Response"),
    ACCOUNT_LIST(6602, 298, "Account List Response"),
    BANK_RPOFILE_LIST(6603, 298, "Bank Profile Parameter List Response"),
    CONCURRENT_BATCH_LIST(6604, 298, "Concurrent Batch List Response"),
    CONTACT_DETAIL_LIST(6605, 298, "Contact Detail List Response"),
    CSD_LIST(6606, 298, "Central Securities Depository List Response"),
    FI_LIST(6607,598,  "Financial Instrument List Response"),
    MESSAGE_PARAMETER_LIST(6608, 298, "Message Parameter List Response"),
    /**
     * REPORT_PARAMETER_LIST repeats MRT 6609 from RPLR, so getMessageRoutingCodeFromMRT(6609)
     * returns RPLR instead.
     */
    REPORT_PARAMETER_LIST(6609, 298, "Report Parameter List Response"),
    SETTLEMENT_BANK_LIST(6610, 0, "Settlement Bank List Response"),
    SETTLEMENT_CYCLE_DAYS_LIST(6611, 0, "Settlement Cycle Days List Response"),
    ENQUIRY_RPT_LIST(6612, 298, "Enquiry/Report Type List Response"),
    FI_TYPE_LIST(6613, 598, "Financial Instrument Type List Response"),
    MESSAGE_TYPE_LIST(6614, 598, "Message Type List Response"),
    PCH_LIST(6615, 0, "Payment Clearing House List Response"),
    PCH_PARTICIPATING_LIST(6616, 0, "Payment Clearing House Participating Bank List Response"),
    COLLATERAL_LIST_ITEM(6619, 0, "Collateral List Item List Response"),
    COLLATERAL_PRIORITY_SPEC_LIST(6620, 598, "Collateral Priority Specification List Response"),
    COLLATERAL_REMOVE_LIST(6621, 598, "Collateral Remove List Response"),
    COLLATERAL_SUB_LIST(6622, 598, "Collateral Substitute List Response"),
    CPL_AGREE_LIST(6623, 298, "CPL Agreement List Response"),
    INFO_GROUP_LIST(6624, 298, "Information Notification Group List Response"),
    CPL_AGREE_PART_LIST(6625, 298, "CPL AGREEMENT PARTICIPANT LIST RESPONSE"),
    INSUFFICIENT_FUNDS_LIST(6626, 298, "Insufficient Funds List Response"),
    FREQUENCY_TYPE_LIST(6627, 298, "Frequency Type List Response"),
    CONTACT_REASON_TYPE_LIST(6628, 298, "Contact Reason Type List Response"),
    PCH_AGREE_LIST(6629, 298, "Payment Clearing House Agreement List Response"),
    CPL_ON_HOLD_LIST(6630, 298, "CPL ON HOLD LIST RESPONSE"),
    PAYMENT_INTRUCTION_TYPE_LIST(6631, 298, "Payment Instruction Type List Response(REC)"),
    TYPE_SYSTEM_CODES(6632, 298, "Type of System Codes Request"),
    ENQUIRY_TYPE_LIST(6633, 298, "Enquiry Type List Response"),
    INSTITUTION_LIST(6634, 298, "Institution List Request"),
    SCHEDULED_SI_LIST(6635, 298, "Scheduled Settlement Instructions List Response"),
    SAMOS_ENTITIES_LIST(6636, 0, "SAMOS Entities List Response"),
    SAMOS_EVENTS_LIST(6637, 0,  "SAMOS Events List Response"),
    SCHEDULED_CONCURRENT_BATCH_LIST(6638, 298, "Scheduled Concurrent Batch List Response"),
    SETTLEMENT_ACCOUNT_ENTRIES(6639, 298, "Settlement Account Entries Response"),
    INFO_LAYOUT_LIST(6640, 298, "Information Notification Layout List Response"),
    INSUFFICIENT_FUNDS_LIST_PAYING(6641, 298, "Insufficient Funds List Response (Paying Bank)"),
    SCHEDULED_INSTRUCTION_LIST_PAYING(6642, 298, "Scheduled Instruction List Response (Sngl, Paying Bank)"),
    CPL_ON_HOLD(6643, 298, "CPL On Hold List Response (Payer)"),
    CBPL_IND_LIST(6644, 298, "CBPL Notification Indicator List Response"),
    CBPL_FUND_TRANSFER(6645, 298, "CBPL Funds Transfer Indicator List Response"),
    CBPL_AGREE_LIST(6646, 298, "CBPL Agreement List Response"),
    CBPL_AGREE_PART_LIST(6647, 298, "CBPL Agreement Participant List Response"),
    /**
     * The semicolon after the last constant ends the constant list, and the fields and methods
     * follow. New constants added at the end keep every existing ordinal unchanged. Constants
     * inserted earlier shift the ordinals that getMessageRoutingCodeFromInt depends on.
     */
    COLLATERAL_INSTRUCT_LIST(6649, 0, "Collateral Instruction List Response");

    /**
     * Display text, which toString also returns, so string concatenation and logging show this
     * rather than the constant name.
     */
    private final String text;
    /**
     * The MRT routing number. It is not unique across constants, so it cannot serve as a
     * one-to-one key.
     */
    private final int mrt;
    /**
     * The MT message type number. Many constants share each value, and 0 appears on several.
     */
    private final int mt;

    public String getText() {
        return this.text;
    }

    public int getMrt() {
        return mrt;
    }

    public int getMt() {
        return mt;
    }

    /**
     * The parameters arrive as (mrt, mt, text), the order every constant uses, and are stored in
     * final fields so each constant's values never change after class initialisation.
     */
    private MessageRoutingCode(int mrt, int mt, String text) {
        this.text = text;
        this.mrt = mrt;
        this.mt = mt;
    }

    /**
     * Overriding toString makes it differ from name(). For CSI, name() is "CSI" but toString() is
     * "COLLATERAL SUBSTITUTE INSTRUCTION (CSI)". valueOf accepts only the name, so passing the
     * text to valueOf throws IllegalArgumentException.
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Returns the Message Routing Code at the ordinal position
     * <i>i</i> of this enum.
     * 
     * @param i the ordinal of the constant
     * @return the constant at that ordinal
     */
    public static MessageRoutingCode getMessageRoutingCodeFromInt(int i) {
        // values() builds a new array on every call, then the ordinal indexes it directly. 0
        // returns CPRI and 1 returns CRMI. A negative index, or one not below the number of
        // constants, throws ArrayIndexOutOfBoundsException rather than returning null.
        return MessageRoutingCode.values()[i];
    }
    
    /**
     * Returns the first Message Routing code with 
     * the matching MRT field <i>mrt</i>, or null if none matches.
     * 
     * @param mrt the MRT code to look up
     * @return the first matching constant, or null
     */
    public static MessageRoutingCode getMessageRoutingCodeFromMRT(int mrt){
        // A linear scan over a fresh values() array, in declaration order. The first constant
        // whose MRT equals the argument is returned, so for duplicated numbers like 5127, 5129,
        // 5399, 5506, 5509, 6601 and 6609, the earlier-declared constant always wins.
        for(MessageRoutingCode code: MessageRoutingCode.values()){
            if(code.mrt==mrt){
                return code;
            }
        }
        // Reached when no constant has that MRT, for example 9999 or any value that is not
        // declared. Callers get null and must check it before dereferencing.
        return null;
    }
    
    /**
     * Returns the first Message Routing code with the specified MT field,
     * or null if none matches.
     * @param mt the MT message type to look up
     * @return the first matching constant, or null
     */
    public static MessageRoutingCode getMessageRoutingCodeFromMT(int mt){
        // The same first-match scan as the MRT lookup, but comparing MT. Because MT values repeat
        // widely, the result is the earliest constant with that type. For example, 298 yields
        // IFRSI, 900 yields LGSNSL, 598 yields CPRI and 0 yields CLS_ORIG_CLS.
        for(MessageRoutingCode code: MessageRoutingCode.values()){
            if(code.mt==mt){
                return code;
            }
        }
        // Returned when no constant carries the requested MT, for example 103, so callers need a
        // null check here as well.
        return null;
    }

}
