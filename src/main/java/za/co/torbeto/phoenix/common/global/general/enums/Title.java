/*
 * Lists personal titles, each with a display text, and answers whether a given text is one of
 * those display texts. A static lookup map keyed by that text is built once when the enum class
 * initialises, after every constant exists, so isMember is a single map check.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum of personal titles
 */

public enum Title {

	// ****************************************************************************
	// *** TITLES
	// ****************************************************************************

	MR("Mr"),

	MRS("Mrs"),

	MS("Ms"),

	MISS("Miss"),

	DR("Dr"),

	PROF("Prof"),

	JUDGE("Judge");

	// ****************************************************************************
	// *** VARIABLES
	// ****************************************************************************

	
	public String getText() {
		return this.text;
	}

	private final String text;

	/**
	 * Keyed by display text, not constant name; filled only in the static block below and never
	 * written anywhere else.
	 */
	private static final Map<String, Title> MEMBER_MAP;

	// ****************************************************************************
	// *** DERIVED CONSTANTS
	// ****************************************************************************

	static {

		final Title[] values = Title.values();
		MEMBER_MAP = new HashMap<String, Title>();
		for (final Title e : values) {
			MEMBER_MAP.put(e.text, e);
		}
	}

	// ****************************************************************************
	// *** CONSTRUCTOR
	// ****************************************************************************

	private Title(final String text) {
		this.text = text;
	}

	// ****************************************************************************
	// *** STATIC METHODS
	// ****************************************************************************

	public static boolean isMember(final String text) {

		// Matching is exact and case-sensitive: "Mrs" is a member, while "MRS" and "mrs" are not;
		// null returns false because the map holds no null key.
		return MEMBER_MAP.containsKey(text);

	}

}
