/*
 * Defines a fixed catalogue of delivery order reason codes. Each constant pairs a three-letter
 * order status with a reason code and a human-readable description. Callers read those three
 * values through plain getters. getOrderReasonCode turns an incoming status and code back into a
 * constant by switching on the two strings joined end to end, and returns null when nothing
 * matches. The constants hold all the data and are set once when the enum is initialised, so no
 * call order is required and no other state is shared.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.enums;

import java.io.Serializable;

/**
 * java.lang.Enum already implements Serializable, so this clause adds no behaviour. Enum
 * serialization writes only the constant's name, not its fields. Renaming a constant therefore
 * breaks reading back any stream that holds the old name, while editing a description does not.
 */
public enum DSVOrderReasonCode implements Serializable
{
    /**
     * Constants are declared in alphabetical order of name, and each name is its status followed
     * by its reason code. The same number recurs across statuses with near-identical text; for
     * example 004 reads "Client Cancelled Card" under ABU, AWI, DES, PAU, RTB, RTN and VLT. A
     * reason code on its own therefore does not identify a constant.
     */
    ABU001("ABU","001", "CLIENT CANCELLED - WRONG ORDER"),
    ABU002("ABU", "002", "CLIENT CANCELLED - DELIVERY TOOK TOO LONG"),
    ABU003("ABU", "003", "Client Cannot Supply FICA Documentation"),
    ABU004("ABU", "004", "Client Cancelled Card"),
    ABU005("ABU", "005", "CLIENT CANCELLED - FOUND A BETTER PRODUCT"),
    ABU008("ABU", "008", "Unable To Contact Client"),
    ABU011("ABU", "011", "Client Deceased"),
    ABU012("ABU", "012", "Client Want To Collect Card At Branch"),
    ABU014("ABU", "014", "Client Out of town/overseas"),
    ABU020("ABU", "020", "Client Already Received Card"),
    ABU021("ABU", "021", "Client Not Available"),
    ABU031("ABU", "031", "ID number incorrect"),
    ABU062("ABU", "062", "Re-direct to another regional address"),
    ABU085("ABU", "085", "All Contact Numbers unreachable"),
    ABU088("ABU", "088", "Incorrect Surname on item"),
    ABU089("ABU", "089", "Incorrect Intials on item"),
    ABU090("ABU", "090", "Client Refused to supply Fica Documents"),
    ABU094("ABU", "094", "Client Refused Face-to-Face Delivery"),
    ABU095("ABU", "095", "Incorrect Residential Address"),
    ABU348("ABU", "348", "Client request address change"),
    /**
     * Meaning depends on the status as well as the number. 005 here is "Contact Attempt Exceeded",
     * while ABU005 is "CLIENT CANCELLED - FOUND A BETTER PRODUCT". Any mapping keyed on the reason
     * code alone would conflate them.
     */
    AWI004("AWI", "004", "Client Cancelled Card"),
    AWI005("AWI", "005", "Contact Attempt Exceeded"),
    AWI007("AWI", "007", "Incorrect Details On Item (ID No/Name)"),
    AWI008("AWI", "008", "Unable To Contact Client"),
    AWI011("AWI", "011", "Client Deceased"),
    AWI012("AWI", "012", "Client Want To Collect Card At Branch"),
    AWI013("AWI", "013", "Client Refuse To Give Info"),
    AWI014("AWI", "014", "Out of town/overseas"),
    AWI015("AWI", "015", "Immigrated"),
    AWI020("AWI", "020", "Client Already Received Card"),
    AWI028("AWI", "028", "Overborder / International Number"),
    AWI029("AWI", "029", "No Contact Number(s)"),
    AWI030("AWI", "030", "Driver missed appointment"),
    AWI058("AWI", "058", "Incorrect Contact Details"),
    AWI094("AWI", "094", "Client Refused F2F Delivery"),
    AWI108("AWI", "108", "Corporate Address not on Master List"),
    /**
     * All eight DES codes are three digits. 107 carries the same text here as PAU107 and RTN107,
     * but IFD107 under another status says something unrelated.
     */
    DES004("DES", "004", "Client Cancelled Card"),
    DES005("DES", "005", "Contact Attempt Exceeded"),
    DES006("DES", "006", "Delivery Attempt Exceeded"),
    DES016("DES", "016", "Instructed By Card Division"),
    DES017("DES", "017", "Cards Recalled From Branch"),
    DES046("DES", "046", "Do not deliver"),
    DES047("DES", "047", "Account closed"),
    DES107("DES", "107", "Open Envelope Returned"),
    /**
     * Several FBU numbers match ABU numbers with different wording. 021 is "Client Requested a
     * call back" here but "Client Not Available" under ABU, and 062 differs likewise.
     */
    FBU003("FBU", "003", "Client Cannot Supply FICA Documentation"),
    FBU008("FBU", "008", "Unable To Contact Client"),
    FBU011("FBU", "011", "Client Deceased"),
    FBU014("FBU", "014", "Client Out of town/overseas"),
    FBU021("FBU", "021", "Client Requested a call back"),
    FBU031("FBU", "031", "ID No does not match Data Received"),
    FBU062("FBU", "062", "Client request a reroute"),
    FBU085("FBU", "085", "All Contact Numbers unreachable"),
    FBU088("FBU", "088", "Incorrect Surname on item"),
    FBU089("FBU", "089", "Incorrect Initials on item"),
    FBU090("FBU", "090", "Client Refused to supply Fica Documents"),
    FBU095("FBU", "095", "Incorrect Residential Address"),
    /**
     * The largest group, with 44 constants. Its codes are not contiguous: 033–044, 064–084,
     * 096–102, then 107, 114, 115 and 124. A lookup for a number in a gap, such as ("IFD", "050"),
     * reaches the switch default and returns null.
     */
    IFD033("IFD", "033", "ID document / Drivers License / Passport unclear"),
    IFD034("IFD", "034", "Drivers License supplied"),
    IFD035("IFD", "035", "ID document copy too light / dark "),
    IFD036("IFD", "036", "Proof of Residence Outdated (older than 3 months)"),
    IFD037("IFD", "037", "Proof of Residence has postal address"),
    IFD038("IFD", "038", "Proof of Residence not in cardholders name"),
    IFD039("IFD", "039", "Proof of Residence missing"),
    IFD040("IFD", "040", "Proof of Income missing"),
    IFD041("IFD", "041", "Proof of Income outdated / missing date"),
    IFD042("IFD", "042", "Cohabitant form missing"),
    IFD043("IFD", "043", "ID document missing"),
    IFD044("IFD", "044", "All FICA documents missing"),
    IFD064("IFD", "064", "Retail Accounts are Not Accepted"),
    IFD065("IFD", "065", "Proof of Residence does not have Street Address"),
    IFD066("IFD", "066", "Proof of Residence has different name"),
    IFD067("IFD", "067", "No name on Proof of Residence"),
    IFD068("IFD", "068", "Account posted to Residential address required"),
    IFD069("IFD", "069", "No date on Proof of Residence"),
    IFD070("IFD", "070", "Terms and Conditions missing"),
    IFD071("IFD", "071", "Proof of Residence unclear"),
    IFD072("IFD", "072", "No reason provided with Drivers/Temp ID/Passport"),
    IFD073("IFD", "073", "ID number does not correspond with ID on CPOD"),
    IFD074("IFD", "074", "3121 Document not completed"),
    IFD075("IFD", "075", "CPOD must be filled by CardHolder"),
    IFD076("IFD", "076", "Original Proof of Residence Required"),
    IFD077("IFD", "077", "Full Lease Agreement Required"),
    IFD078("IFD", "078", "Initials on Proof of Residence does not match ID"),
    IFD079("IFD", "079", "Terms and Conditions not signed"),
    IFD080("IFD", "080", "Affidavit is incomplete"),
    IFD081("IFD", "081", "Third Party delivery is not allowed"),
    IFD082("IFD", "082", "Address on PORis different from Banks Datafile "),
    IFD083("IFD", "083", "Document not Completed / Signed"),
    IFD084("IFD", "084", "Proof Of Income not in Cardholders Name"),
    IFD096("IFD", "096", "Surname on ID differs from POD/POR"),
    IFD097("IFD", "097", "None Bar-coded ID is not accepted"),
    IFD098("IFD", "098", "Need postal code on POR"),
    IFD099("IFD", "099", "Educational/medical/Vet docs not accepted"),
    IFD100("IFD", "100", "Passport/Drivers license expired"),
    IFD101("IFD", "101", "POR from same bank as card not acceptable"),
    IFD102("IFD", "102", "Receipt from home affairs is required"),
    IFD107("IFD", "107", "Authorization letter from CardHolder is required"),
    IFD114("IFD", "114", "PASSPORT \u2013 MISSING DRIVERS LICENCE"),
    IFD115("IFD", "115", "DRIVERS LICENCE \u2013 MISSING PASSPORT"),
    IFD124("IFD", "124", "Cellular Subscription Agreement Missing"),
    /**
     * IMT106 reads "Parcel was Damaged/Destroyed", while 106 under PAU, RTB, RTN and VLT reads
     * "Parcel was Damaged". Matching by description must allow for that difference.
     */
    IMT091("IMT", "091", "Parcel Stolen"),
    IMT092("IMT", "092", "Parcel Lost"),
    IMT093("IMT", "093", "Parcel Hijacked"),
    IMT104("IMT", "104", "Fraud Parcel"),
    IMT106("IMT", "106", "Parcel was Damaged/Destroyed"),
    /**
     * Many PAU descriptions are repeated word for word under RTN; for example 009 is "Misdirect -
     * Destination Not Serviced By Branch" in both. The two groups still differ in membership: PAU
     * has 008 and 132, and RTN has 336 and 338.
     */
    PAU001("PAU","001", "Customer Branch Closed Down"),
    PAU002("PAU", "002", "Illegal Customer Branch Return of Cards"),
    PAU003("PAU", "003", "Client Cannot Supply FICA Documentation"),
    PAU004("PAU", "004", "Client Cancelled Card"),
    PAU005("PAU", "005", "Contact Attempt Exceeded"),
    PAU006("PAU", "006", "Delivery Attempt Exceeded"),
    PAU007("PAU", "007", "Incorrect details on Item (Initials or Name)"),
    PAU008("PAU", "008", "Unable To Contact Client"),
    PAU009("PAU", "009", "Misdirect - Destination Not Serviced By Branch"),
    PAU010("PAU", "010", "Misdirect - Operation Mis-Sort."),
    PAU011("PAU", "011", "Client deceased"),
    PAU014("PAU", "014", "Client Out of Town"),
    PAU016("PAU", "016", "Instructed by Card Division"),
    PAU017("PAU", "017", "Cards Recalled From Branch"),
    PAU020("PAU", "020", "Client already received item"),
    PAU022("PAU", "022", "Cards Not on Manifest"),
    PAU031("PAU", "031", "Incorrect ID Number"),
    PAU045("PAU", "045", "Branch Refused To Sign"),
    PAU056("PAU", "056", "Shred Cards - open envelopes returned"),
    PAU062("PAU", "062", "Client Request Reroute"),
    PAU085("PAU", "085", "All Contact Numbers unreachable"),
    PAU088("PAU", "088", "Incorrect Surname on item"),
    PAU089("PAU", "089", "Incorrect Initials on item"),
    PAU090("PAU", "090", "Client Refused to supply Fica Documents"),
    PAU094("PAU", "094", "Client Refused Face-to-Face Delivery"),
    /**
     * Unlike its neighbours, this reason code is two characters. getReasonCode() returns "95", and
     * name() is not equal to getOrderStatus() + getReasonCode(), which holds for every other
     * constant.
     */
    PAU095("PAU", "95", "Incorrect Residential Address"),
    PAU106("PAU", "106", "Parcel was Damaged"),
    PAU107("PAU", "107", "Open Envelope Returned"),
    PAU132("PAU", "132", "Suspected Fraud"),
    /**
     * RFU and RRO each hold very few constants, one and two respectively. They are still distinct
     * statuses, so ("RFU", "062") and ("PAU", "062") resolve to different constants.
     */
    RFU062("RFU","062", "Reroute from F2F to Uplift"),
    /**
     * Text for 016 varies in capitalisation across statuses ("Instructed by Card Division" here,
     * "Instructed By Card Division" under DES, RTB and VLT). String.equals is case-sensitive, so
     * matching these texts needs equalsIgnoreCase or similar.
     */
    RRO016("RRO","016", "Instructed by Card Division"),
    RRO103("RRO","103", "Requested by Cardholder"),
    /**
     * Several RTB descriptions end with a space (001, 002, 003, 004, 009, 019, 023, 030, 032).
     * getDescription returns the text exactly as declared, so a caller comparing against trimmed
     * text must trim this side too.
     */
    RTB001("RTB","001", "Customer Branch Closed Down "),
    RTB002("RTB", "002", "Illegal Customer Branch Return of Cards "),
    RTB003("RTB", "003", "Client Cannot Supply FICA Documentation "),
    RTB004("RTB", "004", "Client Cancelled Card "),
    RTB007("RTB", "007", "Incorrect Details on Item (ID No / Name/Initials)"),
    RTB009("RTB", "009", "Misdirect -Not Serviced By Branch "),
    RTB010("RTB", "010", "Misdirect - Operation Mis-Sort"),
    RTB016("RTB", "016", "Instructed By Card Division"),
    RTB019("RTB", "019", "Client missed appointment "),
    RTB022("RTB", "022", "Cards Not on Manifest"),
    RTB023("RTB", "023", "Recalls "),
    RTB030("RTB", "030", "Driver missed appointment "),
    RTB031("RTB", "031", "Invalid ID"),
    RTB032("RTB", "032", "Delayed in Branch "),
    RTB045("RTB", "045", "Branch refused to sign"),
    RTB060("RTB", "060", "Client Branch Closed - Unforeseen Circumstances"),
    RTB063("RTB", "063", "Client Refused to Sign Terms and Conditions"),
    RTB105("RTB", "105", "Unforeseen (Accident/Hijacking,Power failure)"),
    RTB106("RTB", "106", "Parcel was Damaged"),
    RTB113("RTB", "113", "Corporate Address is incorrect"),
    RTB132("RTB", "132", "Suspected Fraud"),
    RTB337("RTB", "337", "Could Not Find Address"),
    RTB339("RTB", "339", "Could not deliver (Knock and Drop)"),
    /**
     * The reason code here is letters, not digits. Reason codes cannot all be treated as numbers;
     * Integer.parseInt("BT") throws NumberFormatException.
     */
    RTBBT("RTB", "BT", "Bag marked as tampered on Mobile Device"),
    /**
     * RTN holds 29 constants, as many as PAU. Most of its numbers and texts mirror PAU, apart from
     * the members noted there.
     */
    RTN001("RTN","001", "Customer Branch Closed Down"),
    RTN002("RTN", "002", "Illegal Customer Branch Return of Cards"),
    RTN003("RTN", "003", "Client Cannot Supply FICA Documentation"),
    RTN004("RTN", "004", "Client Cancelled Card"),
    RTN005("RTN", "005", "Contact Attempt Exceeded"),
    RTN006("RTN", "006", "Delivery Attempt Exceeded"),
    RTN007("RTN", "007", "Incorrect details on Item (Initials or Name)"),
    RTN009("RTN", "009", "Misdirect - Destination Not Serviced By Branch"),
    RTN010("RTN", "010", "Misdirect - Operation Mis-Sort."),
    RTN011("RTN", "011", "Client deceased"),
    RTN014("RTN", "014", "Client Out of Town"),
    RTN016("RTN", "016", "Instructed by Card Division"),
    RTN017("RTN", "017", "Cards Recalled From Branch"),
    RTN020("RTN", "020", "Client already received item"),
    RTN022("RTN", "022", "Cards Not on Manifest"),
    RTN031("RTN", "031", "Incorrect ID Number"),
    RTN045("RTN", "045", "Branch Refused To Sign"),
    RTN056("RTN", "056", "Shred Cards - open envelopes returned"),
    RTN062("RTN", "062", "Client Request Reroute"),
    RTN085("RTN", "085", "All Contact Numbers unreachable"),
    RTN088("RTN", "088", "Incorrect Surname on item"),
    RTN089("RTN", "089", "Incorrect Intials on item"),
    RTN090("RTN", "090", "Client Refused to supply Fica Documents"),
    RTN094("RTN", "094", "Client Refused Face-to-Face Delivery"),
    RTN095("RTN", "095", "Incorrect Residential Address"),
    RTN106("RTN", "106", "Parcel was Damaged"),
    RTN107("RTN", "107", "Open Envelope Returned"),
    RTN336("RTN", "336", "Could Not Find Address"),
    RTN338("RTN", "338", "Unable to Print Contract"),
    /**
     * UTA023 and UTA057 carry identical descriptions, so description text cannot tell them apart;
     * only the reason code distinguishes them. RTB023 uses the same number for "Recalls".
     */
    UTA018("UTA", "018", "Do not have Item"),
    UTA023("UTA", "023", "Instruction received too late"),
    UTA057("UTA", "057", "Instruction received too late"),
    /**
     * VLT shares most numbers with RTB, often with small wording changes such as "Contact Attempts
     * Exceeded" versus "Contact Attempt Exceeded" under RTN. Text equality across these groups is
     * therefore unreliable.
     */
    VLT001("VLT","001", "Customer Branch Closed Down"),
    VLT002("VLT", "002", "Illegal Customer Branch Return of Cards"),
    VLT004("VLT", "004", "Client Cancelled Card"),
    VLT005("VLT", "005", "Contact Attempts Exceeded"),
    VLT006("VLT", "006", "Delivery Attempts Exceeded"),
    VLT007("VLT", "007", "Incorrect Details On Item (ID No/Name/Initials)"),
    VLT008("VLT", "008", "Unable to Contact Client"),
    VLT009("VLT", "009", "Misdirect - Not Serviced By Branch"),
    VLT010("VLT", "010", "Misdirect - Operations Mis-Sort"),
    VLT011("VLT", "011", "Client Deceased"),
    VLT016("VLT", "016", "Instructed By Card Division"),
    VLT017("VLT", "017", "Cards Recalled from Branch"),
    VLT063("VLT", "063", "Client Refused to Sign Terms and Conditions"),
    VLT085("VLT", "085", "All Contact Numbers Unreachable"),
    VLT105("VLT", "105", "Unforeseen (Accident/Hijacking,Power failure)"),
    VLT106("VLT", "106", "Parcel was Damaged"),
    VLT132("VLT", "132", "Suspected Fraud"),
    /**
     * Shares reason code "BT" and its description with RTBBT; only the status separates them. The
     * semicolon ends the constant list, which Java requires before the fields and methods that
     * follow.
     */
    VLTBT("VLT", "BT", "Bag marked as tampered on Mobile Device");

    /**
     * Holds the constant's group, three upper-case letters, which for every constant equal the
     * first three characters of its name. It is assigned only in the constructor, and no method
     * here changes it.
     */
    private String orderStatus;
    /**
     * Three digits for every constant except PAU095 ("95") and the two "BT" constants. Set once by
     * the constructor.
     */
    private String reasonCode;
    /**
     * Free text, not unique across constants, and not normalised for case or trailing spaces. Set
     * once by the constructor.
     */
    private String description;

    /**
     * Stores the three arguments as given, without trimming, padding or validation. A typo in a
     * constant's arguments therefore flows straight into the getters and into which switch key
     * would correspond to it.
     */
    DSVOrderReasonCode(String orderStatus,String reasonCode,String description){
        this.orderStatus = orderStatus;
        this.reasonCode = reasonCode;
        this.description = description;
    }

    /**
     * Returns the status stored at construction; for example RTB105.getOrderStatus() gives "RTB".
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Returns the code exactly as stored, keeping leading zeros; for example
     * ABU001.getReasonCode() gives "001", not "1".
     */
    public String getReasonCode() {
        return reasonCode;
    }

    /**
     * Returns the declared text unchanged, including any trailing space or the en dash in IFD114
     * and IFD115.
     */
    public String getDescription(){
        return description;
    }

    // Looks up by order status followed by reason code; PAU095 is keyed as "PAU95"
    public static DSVOrderReasonCode getOrderReasonCode(String orderStatus, String reasonCode){
        // Java string concatenation turns a null argument into the text "null". A null status or
        // code therefore builds a key such as "null001" that matches no case and returns null
        // rather than throwing. The key has no separator, so a different split of the same
        // characters, such as ("RT", "BBT"), also yields RTBBT. Matching is exact and
        // case-sensitive, with no trimming, so ("rtb", "001") or ("RTB", "1") both return null.
        switch (orderStatus+reasonCode){
            // Every constant has exactly one case whose label equals its status followed by its
            // reason code; the order of cases differs from the declaration order. Order does not
            // affect results, because a String switch compares hash and equality and the compiler
            // rejects duplicate labels. A newly added constant is found by this method only if a
            // matching case is added here.
            case "IMT091":
                return IMT091;
            case "IMT092":
                return IMT092;
            case "IMT093":
                return IMT093;
            case "IMT104":
                return IMT104;
            case "IMT106":
                return IMT106;
            case "RTB001":
                return RTB001;
            case "RTB002":
                return RTB002;
            case "RTB003":
                return RTB003;
            case "RTB004":
                return RTB004;
            case "RTB007":
                return RTB007;
            case "RTB009":
                return RTB009;
            case "RTB010":
                return RTB010;
            case "RTB016":
                return RTB016;
            case "RTB019":
                return RTB019;
            case "RTB022":
                return RTB022;
            case "RTB023":
                return RTB023;
            case "RTB030":
                return RTB030;
            case "RTB031":
                return RTB031;
            case "RTB032":
                return RTB032;
            case "RTB045":
                return RTB045;
            case "RTB060":
                return RTB060;
            case "RTB063":
                return RTB063;
            case "RTB105":
                return RTB105;
            case "RTB106":
                return RTB106;
            case "RTB113":
                return RTB113;
            case "RTB132":
                return RTB132;
            case "RTB337":
                return RTB337;
            case "RTB339":
                return RTB339;
            // One of two five-character keys, built from a three-letter status and the two-letter
            // code "BT".
            case "RTBBT":
                return RTBBT;
            case "RFU062":
                return RFU062;
            case "RRO016":
                return RRO016;
            case "RRO103":
                return RRO103;
            case "VLT001":
                return VLT001;
            case "VLT002":
                return VLT002;
            case "VLT004":
                return VLT004;
            case "VLT005":
                return VLT005;
            case "VLT006":
                return VLT006;
            case "VLT007":
                return VLT007;
            case "VLT008":
                return VLT008;
            case "VLT009":
                return VLT009;
            case "VLT010":
                return VLT010;
            case "VLT011":
                return VLT011;
            case "VLT016":
                return VLT016;
            case "VLT017":
                return VLT017;
            case "VLT063":
                return VLT063;
            case "VLT085":
                return VLT085;
            case "VLT105":
                return VLT105;
            case "VLT106":
                return VLT106;
            case "VLT132":
                return VLT132;
            // The other five-character key, identical in shape to RTBBT but under the VLT status.
            case "VLTBT":
                return VLTBT;
            case "RTN001":
                return RTN001;
            case "RTN002":
                return RTN002;
            case "RTN003":
                return RTN003;
            case "RTN004":
                return RTN004;
            case "RTN005":
                return RTN005;
            case "RTN006":
                return RTN006;
            case "RTN007":
                return RTN007;
            case "RTN009":
                return RTN009;
            case "RTN010":
                return RTN010;
            case "RTN011":
                return RTN011;
            case "RTN014":
                return RTN014;
            case "RTN016":
                return RTN016;
            case "RTN017":
                return RTN017;
            case "RTN020":
                return RTN020;
            case "RTN022":
                return RTN022;
            case "RTN031":
                return RTN031;
            case "RTN045":
                return RTN045;
            case "RTN056":
                return RTN056;
            case "RTN062":
                return RTN062;
            case "RTN085":
                return RTN085;
            case "RTN088":
                return RTN088;
            case "RTN089":
                return RTN089;
            case "RTN090":
                return RTN090;
            case "RTN094":
                return RTN094;
            case "RTN095":
                return RTN095;
            case "RTN106":
                return RTN106;
            case "RTN107":
                return RTN107;
            case "RTN336":
                return RTN336;
            case "RTN338":
                return RTN338;
            case "PAU001":
                return PAU001;
            case "PAU002":
                return PAU002;
            case "PAU003":
                return PAU003;
            case "PAU004":
                return PAU004;
            case "PAU005":
                return PAU005;
            case "PAU006":
                return PAU006;
            case "PAU007":
                return PAU007;
            case "PAU008":
                return PAU008;
            case "PAU009":
                return PAU009;
            case "PAU010":
                return PAU010;
            case "PAU011":
                return PAU011;
            case "PAU014":
                return PAU014;
            case "PAU016":
                return PAU016;
            case "PAU017":
                return PAU017;
            case "PAU020":
                return PAU020;
            case "PAU022":
                return PAU022;
            case "PAU031":
                return PAU031;
            case "PAU045":
                return PAU045;
            case "PAU056":
                return PAU056;
            case "PAU090":
                return PAU090;
            case "PAU089":
                return PAU089;
            case "PAU088":
                return PAU088;
            case "PAU085":
                return PAU085;
            // Traced: getOrderReasonCode("PAU", "95") builds "PAU95" and returns PAU095.
            // getOrderReasonCode("PAU", "095") builds "PAU095", which no case matches, so it falls
            // through to default and returns null.
            case "PAU95":
                return PAU095;
            case "PAU062":
                return PAU062;
            case "PAU094":
                return PAU094;
            case "PAU106":
                return PAU106;
            case "PAU107":
                return PAU107;
            case "PAU132":
                return PAU132;
            case "UTA018":
                return UTA018;
            // UTA057 is listed before UTA023 here. That has no effect, since each label is unique
            // and compared exactly.
            case "UTA057":
                return UTA057;
            case "UTA023":
                return UTA023;
            case "ABU001":
                return ABU001;
            case "ABU002":
                return ABU002;
            case "ABU003":
                return ABU003;
            case "ABU004":
                return ABU004;
            case "ABU005":
                return ABU005;
            case "ABU008":
                return ABU008;
            case "ABU011":
                return ABU011;
            case "ABU012":
                return ABU012;
            case "ABU014":
                return ABU014;
            case "ABU020":
                return ABU020;
            case "ABU021":
                return ABU021;
            case "ABU031":
                return ABU031;
            case "ABU062":
                return ABU062;
            case "ABU085":
                return ABU085;
            case "ABU088":
                return ABU088;
            case "ABU089":
                return ABU089;
            case "ABU090":
                return ABU090;
            case "ABU094":
                return ABU094;
            case "ABU095":
                return ABU095;
            case "ABU348":
                return ABU348;
            case "AWI004":
                return AWI004;
            case "AWI005":
                return AWI005;
            case "AWI007":
                return AWI007;
            case "AWI008":
                return AWI008;
            case "AWI011":
                return AWI011;
            case "AWI012":
                return AWI012;
            case "AWI013":
                return AWI013;
            case "AWI014":
                return AWI014;
            case "AWI015":
                return AWI015;
            case "AWI020":
                return AWI020;
            case "AWI028":
                return AWI028;
            case "AWI029":
                return AWI029;
            case "AWI030":
                return AWI030;
            case "AWI058":
                return AWI058;
            case "AWI094":
                return AWI094;
            case "AWI108":
                return AWI108;
            case "DES004":
                return DES004;
            case "DES005":
                return DES005;
            case "DES006":
                return DES006;
            case "DES016":
                return DES016;
            case "DES017":
                return DES017;
            case "DES046":
                return DES046;
            case "DES047":
                return DES047;
            case "DES107":
                return DES107;
            case "FBU003":
                return FBU003;
            case "FBU008":
                return FBU008;
            case "FBU011":
                return FBU011;
            case "FBU014":
                return FBU014;
            case "FBU021":
                return FBU021;
            case "FBU031":
                return FBU031;
            case "FBU062":
                return FBU062;
            case "FBU085":
                return FBU085;
            case "FBU088":
                return FBU088;
            case "FBU089":
                return FBU089;
            case "FBU090":
                return FBU090;
            case "FBU095":
                return FBU095;
            // IFD034 precedes IFD033 in the switch, which again does not matter. Each IFD constant
            // is reachable only through its own three-digit key.
            case "IFD034":
                return IFD034;
            case "IFD033":
                return IFD033;
            case "IFD035":
                return IFD035;
            case "IFD036":
                return IFD036;
            case "IFD037":
                return IFD037;
            case "IFD038":
                return IFD038;
            case "IFD039":
                return IFD039;
            case "IFD040":
                return IFD040;
            case "IFD041":
                return IFD041;
            case "IFD042":
                return IFD042;
            case "IFD043":
                return IFD043;
            case "IFD044":
                return IFD044;
            case "IFD064":
                return IFD064;
            case "IFD065":
                return IFD065;
            case "IFD066":
                return IFD066;
            case "IFD067":
                return IFD067;
            case "IFD068":
                return IFD068;
            case "IFD069":
                return IFD069;
            case "IFD070":
                return IFD070;
            case "IFD071":
                return IFD071;
            case "IFD072":
                return IFD072;
            case "IFD073":
                return IFD073;
            case "IFD074":
                return IFD074;
            case "IFD075":
                return IFD075;
            case "IFD076":
                return IFD076;
            case "IFD077":
                return IFD077;
            case "IFD078":
                return IFD078;
            case "IFD079":
                return IFD079;
            case "IFD080":
                return IFD080;
            case "IFD081":
                return IFD081;
            case "IFD082":
                return IFD082;
            case "IFD083":
                return IFD083;
            case "IFD084":
                return IFD084;
            case "IFD096":
                return IFD096;
            case "IFD097":
                return IFD097;
            case "IFD098":
                return IFD098;
            case "IFD099":
                return IFD099;
            case "IFD100":
                return IFD100;
            case "IFD101":
                return IFD101;
            case "IFD102":
                return IFD102;
            case "IFD107":
                return IFD107;
            case "IFD114":
                return IFD114;
            case "IFD115":
                return IFD115;
            case "IFD124":
                return IFD124;
            // Reached for any unlisted combination, including null or differently padded input.
            // Callers must check the result for null before calling a getter on it, or they will
            // get a NullPointerException.
            default:
                return null;

        }

    }
}
