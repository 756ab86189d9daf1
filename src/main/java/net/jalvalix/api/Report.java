package net.jalvalix.api;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.jalvalix.api.RuleMatchDetails.MatchLevel;

/**
 * A class used to save server report
 */
public final class Report
{
	private static final String TAG = "Report";
	
	/**
	 * Rules compare by name only, so two valueOf calls with the same name give equal keys in
	 * ruleDetails.
	 */
	public static class Rule
	{
		public static Rule valueOf(String name)
		{
			return new Rule(name);
		}

		@Override
		public String toString()
		{
			return name;
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof Rule)
			{
				return this.name.equals(((Rule)o).name);
			}
			// Non-Rule objects fall back to identity, so a Rule never equals a plain String
			// holding its name.
			return super.equals(o);
		}
		
		@Override
		public int hashCode()
		{
			return this.name.hashCode();
		}

		// disallow object creation others way than valueOf
		private Rule(String name)
		{
			this.name = name;
		}
		
		private String name;
	}
    
    private Map<Rule, RuleMatchDetails> ruleDetails;
    private MatchLevel globalMatchLevel;
    private String scanDate = null;
    private String policyDate = null;
    private String applicationId = null;
    private String scannerVersion = null;
    
    /**
     * Report constructor (http response must be XML information)
     * Cannot be built without a report (xml)
     * @param report plist response body
     */
    protected Report(String report)
    {
        // The level starts at GREEN_LEVEL, so a report with no rules is green.
        this.ruleDetails = new HashMap<Rule, RuleMatchDetails>();
        this.globalMatchLevel = MatchLevel.GREEN_LEVEL;
        
		// Any parse error is thrown on as IllegalArgumentException, so a report that fails to parse
		// is never taken for a clean one.
		try
		{
			NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(report.getBytes());
			if (rootDict != null)
			{
				NSDictionary rulesDictionary = null;
				rulesDictionary = (NSDictionary)rootDict.objectForKey("rules");
				// These four fields are required. A missing or mistyped one throws, and then no
				// rule is read.
				scanDate = ((NSString)rootDict.objectForKey("scanDate")).toString();
				policyDate = ((NSString)rootDict.objectForKey("policyDate")).toString();
				scannerVersion = ((NSNumber)rootDict.objectForKey("sv")).toString();
				applicationId = ((NSString)rootDict.objectForKey("application_id")).toString();
				
				if (rulesDictionary != null)
				{
					NSDictionary detailsDict = null;
		    
					String[] ruleNames = rulesDictionary.allKeys();
					for (int ruleId = 0; ruleId < ruleNames.length; ruleId++)
					{
						String logMes = "report rule : " + ruleNames[ruleId];
						
						if (ruleNames[ruleId].equals("scanDate"))
						{
							scanDate = ((NSString)rootDict.objectForKey("scanDate")).toString();
						}
						else if (ruleNames[ruleId].equals("policyDate"))
						{
							policyDate = ((NSString)rootDict.objectForKey("policyDate")).toString();
						}
						else if (ruleNames[ruleId].equals("sv"))
						{
							scannerVersion = ((NSNumber)rootDict.objectForKey("sv")).toString();
						}
						else if (ruleNames[ruleId].equals("application_id"))
						{
							applicationId = ((NSString)rootDict.objectForKey("application_id")).toString();	
						}
						else
						{
							detailsDict = (NSDictionary)rulesDictionary.objectForKey(ruleNames[ruleId]);
							Rule rule = Rule.valueOf(ruleNames[ruleId]);
				    
							// A rule whose details are absent is neither stored nor counted in the
							// global level.
							if (detailsDict != null)
							{
				        		RuleMatchDetails ruleDetails = new RuleMatchDetails(detailsDict);
				        		this.ruleDetails.put(rule, ruleDetails);
				    
				        		MatchLevel matchLevel = ruleDetails.getMaxMatchLevel();
				        		// The global level is the highest of the rules' max levels,
				        		// compared by getValue(). On a tie the earlier level is kept.
				        		if (matchLevel.getValue() > this.globalMatchLevel.getValue())
				        		{
				        			this.globalMatchLevel = matchLevel;
				        		}
							}
						}
					}
				}
			}
		}
        catch (Exception ex)
		{
			throw new IllegalArgumentException("Malformed report", ex);
		}
    }

    /**
     * The map is stored as given, not copied here.
     */
    protected Report(Map<Rule, RuleMatchDetails> ruleDetails, MatchLevel globalMatchLevel, ReportId reportId)
    {
        this.ruleDetails = ruleDetails;
        this.globalMatchLevel = globalMatchLevel;
        scanDate = reportId.getLast_scan_id();
        policyDate = reportId.getLast_policy_id();
        scannerVersion = reportId.getScanner_version();
        applicationId = reportId.getApp_id();
    }

    /**
     * Gets conflicted rule in server report
     * @return rule list
     */
    public List<Rule> getConflictedRules()
    {
        // Only rules present in the report are listed, in the map's iteration order, which HashMap
        // leaves unspecified.
        List<Rule> ruleList = new ArrayList<Rule>();
        Iterator<Entry<Rule, RuleMatchDetails>> itr = ruleDetails.entrySet().iterator();

        while (itr.hasNext())
        {
            Entry<Rule, RuleMatchDetails> entry = itr.next();
            ruleList.add(entry.getKey());
        }
        return ruleList;
    }

    /**
     * Check if rule is contained in the report
     * @param ruleName rule name
     * @return true if the rule is contained in this report
     */
    public boolean isRuleInConflict(Rule ruleName)
    {
        return ruleDetails.containsKey(ruleName);
    }

    /**
     * Gets conflicted rule matching info values
     * @param ruleName rule name
     * @return null if the rule is not in this report
     */
    public RuleMatchDetails getRuleMatchingValues(Rule ruleName)
    {
        return ruleDetails.get(ruleName);
    }

    /**
     * Gets the report id
     * @return the report id
     */
    public ReportId getReportId()
    {
    	// A new ReportId is built on each call from the four stored fields.
    	return new ReportId(scanDate, policyDate, applicationId, scannerVersion);
    }

    /**
     * Gets the global match level 
     * @return the highest match level among the rules
     */
    public MatchLevel getGlobalMatchLevel()
    {
        return globalMatchLevel;
    }
}
