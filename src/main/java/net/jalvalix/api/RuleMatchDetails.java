package net.jalvalix.api;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the information on how a specific rule was matched against an application.
 */
public final class RuleMatchDetails {

	private static final String TAG = "RuleMatchDetails";

	public String action;
	
	/**
	 * The list of actions that were performed. For each action performed, the MatchLevel of this
	 * action is given
	 */
	private Map<MatchAction, MatchLevel> matchActions;

	/** The maximum match level on all the actions performed. */
	private MatchLevel maxMatchLevel;

	/**
	 * Reverse lookups for parsing: level by its integer value, action by its name, e.g. "send".
	 * Both need unique values, or a later constant replaces an earlier one.
	 */
	protected static final Map<Integer, MatchLevel> intToMatchLevel = new HashMap<Integer, MatchLevel>();
	static {
		for (MatchLevel val : MatchLevel.values()) {
			intToMatchLevel.put(val.getValue(), val);
		}
	}

	protected static final Map<String, MatchAction> stringToMatchAction = new HashMap<String, MatchAction>();
	static {
		for (MatchAction val : MatchAction.values()) {
			stringToMatchAction.put(val.toString(), val);
		}
	}

	/**
	 * Expects "ruleActions" to map action names to integer levels. A missing dictionary, an
	 * unknown action name or an unknown level makes this throw NullPointerException.
	 */
	protected RuleMatchDetails(NSDictionary data) {

		matchActions = new HashMap<MatchAction, MatchLevel>();

		NSDictionary actions = (NSDictionary) data.objectForKey("ruleActions");
		// GREEN_LEVEL is the result when no action is listed.
		maxMatchLevel = MatchLevel.GREEN_LEVEL;
		MatchAction matchAction;
		MatchLevel matchLevel;
		String[] keys = actions.allKeys();
		for (int i = 0; i < keys.length; i++) {
			
			matchAction = stringToMatchAction.get(keys[i]);
			matchLevel = intToMatchLevel.get(((NSNumber) actions.objectForKey(keys[i])).intValue());
			
			this.matchActions.put(matchAction, matchLevel);

			String message = "ACTION ADDED " + matchAction.toString() + " LEVEL : " + matchLevel.getValue();

			// check if the current level is not worse than the actual max value
			if (matchLevel.getValue() > maxMatchLevel.getValue()) {
				maxMatchLevel = matchLevel;
			}
		}
	}

	protected RuleMatchDetails(Map<MatchAction, MatchLevel> matchActions, MatchLevel maxMatchLevel) {
		
		// The map is stored as given, not copied; later changes by the caller show through.
		this.matchActions = matchActions;
		this.maxMatchLevel = maxMatchLevel;

	}

	/**
	 * Returns the list and level of all the actions that were matched
	 * 
	 * @return the matched actions, and their MatchLevel
	 */
	public Map<MatchAction, MatchLevel> getMatchActions() {
		// Returns the internal map itself.
		return matchActions;
	}

	/**
	 * Returns the worst MatchLevel of all the actions that were matched
	 * 
	 * @return the MatchLevel
	 */
	public MatchLevel getMaxMatchLevel() {
		return maxMatchLevel;
	}

	public String toString() {
		return "--" + maxMatchLevel + "-- " + matchActions.toString();
	}

	/**
	 * Describes the actions that can be performed by an application
	 * 
	 */
	public enum MatchAction {
		/** Sending data */
		ACTION_SEND("send"),
		/** Accessing data */
		ACTION_ACCESS("access"),
		/** Deleting data */
		ACTION_DELETE("delete"),
		/** Modifying data */
		ACTION_MODIFY("modify"),
		/** This rule does not imply an action */
		ACTION_NO_ACTION("__no_action__");

		private final String actionName;

		private MatchAction(String actionName) {
			this.actionName = actionName;
		}

		public String toString() {
			return actionName;
		}
	}

	/**
	 * Describes the level of every action that can be matched. A higher value means a worse
	 * level.
	 * 
	 */
	public enum MatchLevel {
		/** Lowest level */
		GREEN_LEVEL(0),
		/** Intermediate level */
		ORANGE_LEVEL(1),
		/** Highest level */
		RED_LEVEL(2);

		private final int value;

		private MatchLevel(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
