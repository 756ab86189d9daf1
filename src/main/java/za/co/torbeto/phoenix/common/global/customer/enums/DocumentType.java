/*
 * Catalogue of document kinds a customer can supply, each pairing display text with a
 * DocumentCategory. The static predicates group constants into biometric, profile-image, identity
 * and minor-acceptable sets, and fromString maps text back case-insensitively. The predicate sets
 * are hand-written lists, separate from the categories. For example, SAFE_MODE_VOICE is BIOMETRIC
 * by category but isBiometrics does not match it, and FOREIGN_ID_DOCUMENT is IDENTITY by category
 * but isIdDocument does not match it.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum DocumentType {
	/**
	 * Display texts must stay distinct when case is ignored, because fromString returns the first
	 * match in declaration order.
	 */
	PHOTO("Photo", DocumentCategory.BIOMETRIC),
	ID_DOCUMENT("ID document", DocumentCategory.IDENTITY),
	FOREIGN_ID_DOCUMENT("Foreign ID document", DocumentCategory.IDENTITY),
	POA("Proof of address", DocumentCategory.POA),
	PAYSLIP("Payslip", DocumentCategory.INCOME),
	COMPANY_REGISTRATION("Company registration", DocumentCategory.COMPANY_REGISTRATION),
	TAX_NUMBER("Tax number", DocumentCategory.TAX),
	VAT_NUMBER("VAT Number", DocumentCategory.TAX),
	LOGO("Logo", DocumentCategory.COMPANY_REGISTRATION),
	MANDATE("Mandate", DocumentCategory.COMPANY_REGISTRATION),
	CONSTITUTION("Constitution", DocumentCategory.COMPANY_REGISTRATION),
	PASSPORT("Passport", DocumentCategory.IDENTITY),
	POA_AFFIDAVIT("Affidavit to confirm residential address", DocumentCategory.POA),
	DRIVERS_LICENSE_FRONT("Driving licence front", DocumentCategory.IDENTITY),
	DRIVERS_LICENSE_BACK("Driving licence back", DocumentCategory.IDENTITY),
	DRIVERS_LICENSE("Driving licence", DocumentCategory.IDENTITY),
	TEMPORARY_DRIVERS_LICENSE("Temporary driving licence", DocumentCategory.IDENTITY),
	BIRTH_CERTIFICATE("Birth certificate", DocumentCategory.IDENTITY),
	TEMPORARY_ID_DOCUMENT("Temporary ID document", DocumentCategory.IDENTITY),
    REGISTERED_ADDRESS("Registered address", DocumentCategory.POA),
    LETTERHEAD("Letterhead", DocumentCategory.COMPANY_REGISTRATION),
    TRUST_DEED("Trust deed", DocumentCategory.COMPANY_REGISTRATION),
    PARTNERSHIP_AGREEMENT("Partnership agreement", DocumentCategory.COMPANY_REGISTRATION),
	ID_CARD_FRONT("ID card front", DocumentCategory.IDENTITY),
	ID_CARD_BACK("ID card back", DocumentCategory.IDENTITY),
	ID_CARD("ID card", DocumentCategory.IDENTITY),
	VIDEO("Video", DocumentCategory.BIOMETRIC),
	BENEFICIAL_OWNER_DECLARATION("Beneficial owner declaration", DocumentCategory.COMPANY_REGISTRATION),
    GOAL_ACCOUNT_IMAGE("Goal account image", DocumentCategory.GENERAL),
    CHEQUE_ACCOUNT_IMAGE("Cheque account image", DocumentCategory.GENERAL),
    PROFILE_IMAGE_SMILE("Profile image smile", DocumentCategory.BIOMETRIC),
	PROFILE_IMAGE_UP("Profile image up", DocumentCategory.BIOMETRIC),
	PROFILE_IMAGE_LEFT("Profile image left", DocumentCategory.BIOMETRIC),
	PROFILE_IMAGE_RIGHT("Profile image right", DocumentCategory.BIOMETRIC),
	PROFILE_IMAGES("Profile images", DocumentCategory.BIOMETRIC),
	SAFE_MODE_PROFILE_IMAGE_SMILE("Safe mode profile image smile", DocumentCategory.BIOMETRIC),
	SAFE_MODE_PROFILE_IMAGE_UP("Safe mode profile image up", DocumentCategory.BIOMETRIC),
	SAFE_MODE_PROFILE_IMAGE_LEFT("Safe mode profile image left", DocumentCategory.BIOMETRIC),
	SAFE_MODE_PROFILE_IMAGE_RIGHT("Safe mode profile image right", DocumentCategory.BIOMETRIC),
	SAFE_MODE_PROFILE_IMAGES("Safe mode profile images", DocumentCategory.BIOMETRIC),
	VOICE("Voice", DocumentCategory.BIOMETRIC),
	SAFE_MODE_VOICE("Safe mode voice", DocumentCategory.BIOMETRIC),
	BIOMETRICS_DATA("Profile images and voice", DocumentCategory.BIOMETRIC),
	CHILD_PASSPORT("Child's passport", DocumentCategory.IDENTITY),

	BUSINESS_POA("Business Proof of address", DocumentCategory.POA),
	PROOF_OF_LEGAL_EXISTANCE("Proof of legal existence", DocumentCategory.COMPANY_REGISTRATION),
	OWNERSHIP_AND_CONTROL_STRUCTURE("Ownership and control structure", DocumentCategory.COMPANY_REGISTRATION),
	RESOLUTION_OR_EXTRACT("Resolution or extract of minutes for mandated official", DocumentCategory.COMPANY_REGISTRATION),
	/**
	 * Unlike POA_AFFIDAVIT, this affidavit is filed under COMPANY_REGISTRATION rather than POA, so
	 * any handling based on category treats the two differently.
	 */
	BUSINESS_POA_AFFIDAVIT("Affidavit to confirm business physical address", DocumentCategory.COMPANY_REGISTRATION),
	ACCOUNT_CONFIRMATION("Account confirmation letter", DocumentCategory.COMPANY_REGISTRATION),
	CHANGE_OF_NAME("Change of name", DocumentCategory.COMPANY_REGISTRATION),
	SARS_PBO_CERTIFICATE("SARS PBO Certificate", DocumentCategory.COMPANY_REGISTRATION)
    ;

	private final String text;
	/**
	 * The category decides face extraction through DocumentCategory.shouldExtractFace.
	 */
	private final DocumentCategory category;

	DocumentType(String text, DocumentCategory category) {
		this.text = text;
		this.category = category;
	}

	public static boolean isBiometrics(DocumentType type) {
		// Matches only the PROFILE_IMAGE_* constants, PROFILE_IMAGES and VOICE. PHOTO, VIDEO,
		// BIOMETRICS_DATA and the SAFE_MODE_* constants give false even though their category is
		// BIOMETRIC.
		return isProfileImage(type) || type == VOICE;
	}

	public static boolean isProfileImage(DocumentType type) {
		// Compares references, so null input gives false rather than throwing.
		return type == PROFILE_IMAGE_LEFT ||
				type == PROFILE_IMAGE_RIGHT ||
				type == PROFILE_IMAGE_SMILE ||
				type == PROFILE_IMAGE_UP ||
				type == PROFILE_IMAGES;
	}

	public static boolean isIdDocument(DocumentType type) {
		// Twelve identity kinds; FOREIGN_ID_DOCUMENT is IDENTITY by category but is not among
		// them.
		return  type == ID_DOCUMENT ||
				type == PASSPORT ||
				type == CHILD_PASSPORT ||
				type == ID_CARD ||
				type == ID_CARD_BACK ||
				type == ID_CARD_FRONT ||
				type == DRIVERS_LICENSE ||
				type == DRIVERS_LICENSE_BACK ||
				type == DRIVERS_LICENSE_FRONT ||
				type == BIRTH_CERTIFICATE ||
				type == TEMPORARY_ID_DOCUMENT ||
				type == TEMPORARY_DRIVERS_LICENSE;
	}

	public String getText() {
		return text;
	}

	public DocumentCategory getCategory() {
		return category;
	}

	@Override
	public String toString() {
		// Display text rather than the constant name, so logged or concatenated values read, for
		// example, "Proof of address"; use name() for the constant name.
		return text;
	}

	public static DocumentType fromString(String value) {
		// Linear scan in declaration order, ignoring case: "passport" gives PASSPORT. Null or
		// unknown text gives null, since equalsIgnoreCase(null) is false.
		for (DocumentType e : DocumentType.values()) {
			if (e.getText().equalsIgnoreCase(value)) {
				return e;
			}
		}
		return null;
	}

	public static boolean isValidMinorDocument(DocumentType documentType) {
		// Accepts only a birth certificate and the two passport kinds; a minor's ID_DOCUMENT gives
		// false.
		return documentType == BIRTH_CERTIFICATE || documentType == CHILD_PASSPORT || documentType == PASSPORT;
	}
}
