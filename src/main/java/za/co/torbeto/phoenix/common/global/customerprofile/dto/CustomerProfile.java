/*
 * Summarises a user's accounts for permission and selection checks: a list of ProfileAccount rows
 * plus profile flags such as safe mode, KYC status and risk. Most queries walk profileAccounts in
 * order and match on account id, customer (legal entity) id, account type number, or the
 * mandated-official and authoriser flags. They return a boolean, one row, or a list of ids. The
 * permission checks treat an account id of zero as the main profile. Every list a query returns is
 * a new ArrayList, but profileAccounts itself is handed out and taken in by reference through its
 * getter, setter and constructors.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * The purpose of this Class is to hold a summary of the Customers
 * Accounts and in summary form.
 * 
 * List of all Accounts the user has, this could include sub-users, businesses
 * etc.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerProfile implements Serializable {

    /**
     * isAccountInProfile, the three role checks and getProfileAccount test this for null. The
     * other queries iterate it directly, so it must be non-null before they are called.
     */
    private List<ProfileAccount> profileAccounts;
    private Long tasks;
    private String kycStatus;
    private boolean rateUs;
    private List<MainMenuOption> menuOptions;
    private boolean safeMode;
    private boolean viewTransactionList;
    private String safeModeReason;
    private boolean buyEnabled;
    private boolean child;
    private RiskCategory risk;
    private boolean dailyEmailSummaryEnabled;

    /**
     * Starts with an empty mutable account list, zero tasks and an empty KYC status. The boolean
     * flags stay false, and menuOptions, safeModeReason and risk stay null.
     */
    public CustomerProfile() {
        tasks = 0L;
        kycStatus = "";
        rateUs = false;
        profileAccounts = new ArrayList<ProfileAccount>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * every query.
     */
    public CustomerProfile(List<ProfileAccount> profileAccounts) {
        tasks = 0L;
        kycStatus = "";
        rateUs = false;
        this.profileAccounts = profileAccounts;
    }

    /**
     * Takes tasks and kycStatus straight from the arguments, so a null tasks stays null here; risk
     * stays null.
     */
    public CustomerProfile(List<ProfileAccount> profileAccounts,
                           Long tasks,
                           String kycStatus,
                           boolean rateUs,
                           List<MainMenuOption> menuOptions,
                           boolean safeMode,
                           String safeModeReason) {
        this.tasks = 0L;
        this.profileAccounts = profileAccounts;
        this.tasks = tasks;
        this.kycStatus = kycStatus;
        this.rateUs = rateUs;
        this.menuOptions = menuOptions;
        this.safeMode = safeMode;
        this.safeModeReason = safeModeReason;
    }

    /**
     * Same assignments as the seven-argument constructor, plus the risk category.
     */
    public CustomerProfile(List<ProfileAccount> profileAccounts,
                           Long tasks,
                           String kycStatus,
                           boolean rateUs,
                           List<MainMenuOption> menuOptions,
                           boolean safeMode,
                           String safeModeReason,
                           RiskCategory risk) {
        this.tasks = 0L;
        this.profileAccounts = profileAccounts;
        this.tasks = tasks;
        this.kycStatus = kycStatus;
        this.rateUs = rateUs;
        this.menuOptions = menuOptions;
        this.safeMode = safeMode;
        this.safeModeReason = safeModeReason;
        this.risk = risk;
    }

    /**
     * Sets the account list and safe-mode state with the same defaults as the one-list
     * constructor.
     */
    public CustomerProfile(List<ProfileAccount> profileAccounts, boolean safeMode, String safeModeReason) {
        tasks = 0L;
        kycStatus = "";
        rateUs = false;
        this.profileAccounts = profileAccounts;
        this.safeMode = safeMode;
        this.safeModeReason = safeModeReason;
    }

    /**
     * Returns true when some row has the given account id. An id of 0 returns true as long as the
     * list exists, standing for the main profile alone. A null id or a null list gives false.
     * Example: with rows 5 and 7, id 7 gives true, id 9 false and id 0 true.
     */
    public boolean isAccountInProfile(Long accountId) {
        //If accountId is blank or the same as the Customers MainProfile ID then allow this
        if (this.profileAccounts != null && accountId != null && accountId != 0) {

            for (ProfileAccount a : this.profileAccounts) {
                //TODO update this to take key from profileaccount
                if (a.getAccountid().equals(accountId)) {
                    return true;
                }
            }

        } else {
        	//Cater for the case where you ONLY have a Main Profile
            if (this.profileAccounts != null && accountId != null && accountId == 0) {
                return true;
            }

        }
        return false;
    }

    public boolean isMandatedOfficial(Long accountId) {
        // accountId is unboxed for the comparison with 0, so it must be non-null.
        if (this.profileAccounts != null && accountId != 0) {

            // The first row whose account id matches decides the result from its mandated-official
            // flag; no match gives false. Each row examined up to that point is logged to standard
            // output.
            for (ProfileAccount a : this.profileAccounts) {
                System.out.println(String.format("CustomerProfile.isMandatedOfficial checking account %s against %s", accountId, a.getAccountid()));
                if (a.getAccountid().equals(accountId)) {
                    if (a.isMandatedOfficial()) {
                        return true;
                    } else{
                        return false;
                    }

                }
            }
        } else {
            if (this.profileAccounts != null && accountId == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isAuthoriser(Long accountId) {
        // Same search as isMandatedOfficial but reads the authoriser flag. An id of 0 gives true
        // whenever the list is non-null.
        if (this.profileAccounts != null && accountId != 0) {

            for (ProfileAccount a : this.profileAccounts) {
                System.out.println(String.format("CustomerProfile.isAuthoriser checking account %s against %s", accountId, a.getAccountid()));
                if (a.getAccountid().equals(accountId)) {
                    if (a.isAuthoriser()) {
                        return true;
                    } else{
                        return false;
                    }

                }
            }
        } else {
            if (this.profileAccounts != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isMandatedOfficialOrAuthoriser(Long accountId) {
        if (this.profileAccounts != null && accountId != 0) {

            for (ProfileAccount a : this.profileAccounts) {
                System.out.println(String.format("CustomerProfile.isMandatedOfficialOrAuthoriser checking account %s against %s", accountId, a.getAccountid()));
                if (a.getAccountid().equals(accountId)) {
                    // A matching row passes if it holds either role. Example: a row flagged
                    // authoriser but not mandated official gives true here, while
                    // isMandatedOfficial gives false for it.
                    if (a.isAuthoriser() || a.isMandatedOfficial()) {
                        return true;
                    } else{
                        return false;
                    }

                }
            }
        } else {
            if (this.profileAccounts != null && accountId == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first row with the given account id, or null for id 0, a null list or no match.
     * Unlike the permission checks, 0 has no special meaning here.
     */
    public ProfileAccount getProfileAccount(Long key) {
        if (this.profileAccounts != null && key != 0) {

            for (ProfileAccount a : this.profileAccounts) {
                //TODO update this to take key from profileaccount
                if (a.getAccountid().equals(key)) {
                    return a;
                }
            }

        }
        return null;
    }

    public List<Long> getAccountsInLegalEntity(Long legalEntity) {
        // Collects, in list order, the account ids whose customer id equals legalEntity.
        // legalEntity must be non-null because equals is called on it.
        List<Long> accounts = new ArrayList<Long>();
        for (ProfileAccount a : this.profileAccounts) {
            if (legalEntity.equals(a.getCustomerid())) {
                accounts.add(a.getAccountid());
            }
        }
        return accounts;
    }

    public List<AccountAndBalance> getAccountsWithBalanceInLegalEntity(Long legalEntity) {
        // Same filter as getAccountsInLegalEntity, but pairs each id with the account name and
        // available balance.
        List<AccountAndBalance> accounts = new ArrayList<AccountAndBalance>();
        for (ProfileAccount a : this.profileAccounts) {
            if (legalEntity.equals(a.getCustomerid())) {
                accounts.add(new AccountAndBalance(a.getAccountid(), a.getName(),
                        a.getAvailablebalance()));
            }
        }
        return accounts;
    }

    public List<Long> getAccountsInLegalEntityExcludingThis(ProfileAccount excluded) {
        List<Long> accounts = new ArrayList<Long>();
        for (ProfileAccount a : this.profileAccounts) {
            // Rows are compared by account id, so excluded itself drops out and only the other
            // accounts of its customer remain.
            if (!a.getAccountid().equals(excluded.getAccountid())) {
                if (excluded.getCustomerid().equals(a.getCustomerid())) {
                    accounts.add(a.getAccountid());
                }
            }
        }
        return accounts;
    }

    /**
     * Return a List of Account IDs appropriate for the account. If a Fixed Deposit, Notice Deposit or
     * Savings Account, return the other check accounts within the same legal entity.
     * <p/>
     * If a Check Account, return all other accounts connected to this profile.
     */
    public List<Long> getDropContainersForAccount(ProfileAccount excluded) {
        // Maps the stored account type number to the enum. The result must be non-null, since a
        // switch on null throws.
        AccountType type = AccountType.getAccountTypeFromInt(excluded.getAccounttype());
        
        // Example with rows 10 (CHECK, customer 1), 11 (SAVINGS, customer 1) and 12 (CHECK,
        // customer 2). For 11 the result is [10], since only check accounts of customer 1 count.
        // For 10 it is [11, 12], every other account in the profile.
        switch (type) {
		case FIXED_DEPOSIT:
		case NOTICE_DEPOSIT_7DAY:
		case NOTICE_DEPOSIT_32DAY:
		case NOTICE_DEPOSIT_45DAY:
			return this.getCheckAccountsInLegalEntityExcludingThis(excluded);
		case CHECK:
			return this.getAccountsInProfileExcludingThis(excluded);
		case SAVINGS:
			return this.getCheckAccountsInLegalEntityExcludingThis(excluded);
		}

        // Types without a case above get an empty list.
        return new ArrayList<Long>();
    }

    public List<Long> getCheckAccountsInLegalEntityExcludingThis(ProfileAccount excluded) {
        List<Long> accounts = new ArrayList<Long>();
        for (ProfileAccount a : this.profileAccounts) {
            if (!a.getAccountid().equals(excluded.getAccountid())) {
                // Account types are stored as numbers and compared to the CHECK constant's
                // ordinal, so this relies on the enum's declaration order matching the stored
                // values.
                if (a.getAccounttype() == AccountType.CHECK.ordinal()) {
                    if (excluded.getCustomerid().equals(a.getCustomerid())) {
                        accounts.add(a.getAccountid());
                    }
                }
            }
        }
        return accounts;
    }

    /**
     * Every other account in the profile, regardless of customer or type.
     */
    public List<Long> getAccountsInProfileExcludingThis(ProfileAccount excluded) {
        List<Long> accounts = new ArrayList<Long>();
        for (ProfileAccount a : this.profileAccounts) {
            if (!a.getAccountid().equals(excluded.getAccountid())) {
                accounts.add(a.getAccountid());
            }
        }
        return accounts;
    }

    /**
     * Get a list of all CHeck accounts that are connected to the Profile where the customer is
     * NOT the one with excludedId
     */
    public List<Long> getAccountsInProfileWhereMandatedOfficialAndCheckAccountExcludingCustomerId(long excludedId) {
        List<Long> accounts = new ArrayList<Long>();
        for (ProfileAccount a : this.profileAccounts) {
            // Customer ids are compared by value; a row must also be mandated official and of type
            // CHECK.
            if (a.getCustomerid() != excludedId && a.isMandatedOfficial() == true) {
                if (a.getAccounttype() == AccountType.CHECK.ordinal()) {
                    accounts.add(a.getAccountid());
                }
            }
        }
        return accounts;
    }

    /**
     * Same filter as the previous method, returning id, name and available balance for each match.
     */
    public List<AccountAndBalance> getAccountsWithBalanceInProfileWhereMandatedOfficialAndCheckAccountExcludingCustomerId(long excludedId) {
        List<AccountAndBalance> accounts = new ArrayList<AccountAndBalance>();
        for (ProfileAccount a : this.profileAccounts) {
            if (a.getCustomerid() != excludedId && a.isMandatedOfficial() == true) {
                if (a.getAccounttype() == AccountType.CHECK.ordinal()) {
                    accounts.add(new AccountAndBalance(a.getAccountid(), a.getName(), a.getAvailablebalance()));
                }
            }
        }
        return accounts;
    }

    /**
     * Get the individuals Primary Check Account.
     */
    public ProfileAccount getIndividualPrimaryCheckAccount() {
        
        // Returns the first row that is an individual's mandated, primary check account, or null
        // when none qualifies. List order decides if several qualify.
        for (ProfileAccount a : this.profileAccounts) {
            if (a.getCustomerTypeType() == CustomerType.INDIVIDUAL && a.isMandatedOfficial() && a.isPrimaryAccount()) {
                if (a.getAccounttype() == AccountType.CHECK.ordinal()) {
                    return a;
                }
            }
        }
        return null;
    }

    public List<ProfileAccount> getProfileAccounts() {
        return profileAccounts;
    }

    public void setProfileAccounts(List<ProfileAccount> profileAccounts) {
        this.profileAccounts = profileAccounts;
    }

    public Long getTasks() {
        return tasks;
    }

    public void setTasks(Long tasks) {
        this.tasks = tasks;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public void setKycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    public boolean isRateUs() {
        return rateUs;
    }

    public void setRateUs(boolean rateUs) {
        this.rateUs = rateUs;
    }

    public List<MainMenuOption> getMenuOptions() {
        return menuOptions;
    }

    public void setMenuOptions(List<MainMenuOption> menuOptions) {
        this.menuOptions = menuOptions;
    }

    public boolean isSafeMode() {
        return safeMode;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public String getSafeModeReason() {
        return safeModeReason;
    }

    public void setSafeModeReason(String safeModeReason) {
        this.safeModeReason = safeModeReason;
    }

    @Override
    public String toString() {
        // Prints only accounts, tasks, KYC status, rate-us and safe mode; the other fields are
        // left out.
        return "CustomerProfile{" +
                "profileAccounts=" + profileAccounts +
                ", tasks=" + tasks +
                ", kycStatus='" + kycStatus + '\'' +
                ", rateUs=" + rateUs +
                ", safeMode=" + safeMode +
                '}';
    }

    /**
     * See if a specific customer Id is either in the profile or Menu Options.
     */
    public boolean isCustomerInProfileOrMenuOptions(long customerId, List<MainMenuOption> customerIds) {
    	//Check account list
    	for (ProfileAccount account : this.profileAccounts) {
    		// The profile's own accounts are searched first.
    		if (account.getCustomerid() == customerId) {
    			return true;
    		}
    	}
    	//Check customers listed in Menu's
    	for (MainMenuOption option: customerIds) {
    		// The menu options searched here come from the argument, not the menuOptions field.
    		// The argument must be non-null whenever no account matches.
    		if (option.getCustomerId() == customerId) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * True if any row for the customer is mandated official, whatever the account type.
     */
    public boolean isMandatedOfficialForCustomer(long customerId) {
        for (ProfileAccount a: this.profileAccounts) {
        	if (a.getCustomerid() == customerId && a.isMandatedOfficial()) {
        		return true;
        	}
        }
        return false;
    }

    /**
     * Account ids of the customer where the user is mandated official, of any type.
     * getCanPayOrBuyFromAccounts narrows the same filter to check accounts.
     */
    public List<Long> getCanTransactFromAccounts(long customerId) {
        List<Long> accounts = new ArrayList<>();
        for (ProfileAccount a: this.profileAccounts) {
            if (a.getCustomerid() == customerId && a.isMandatedOfficial()) {
                accounts.add(a.getAccountid());
            }
        }
        return accounts;
    }

    public List<Long> getCanPayOrBuyFromAccounts(long customerId) {
        List<Long> accounts = new ArrayList<>();
        for (ProfileAccount a: this.profileAccounts) {
            if (a.getCustomerid() == customerId && a.isMandatedOfficial() && a.getAccounttype() == AccountType.CHECK.ordinal() ) {
                accounts.add(a.getAccountid());
            }
        }
        return accounts;
    }

    public List<Long> getCustomerIdsWhereMO () {
        // Keying a map by customer id keeps each id once. The result order follows HashMap
        // iteration, not list order.
        Map<Long, Long> distinctCustomers = new HashMap<Long, Long>();
        for (ProfileAccount a: this.profileAccounts) {
            if (a.isMandatedOfficial() == true)
                distinctCustomers.put(a.getCustomerid(), a.getCustomerid());
        }
        return new ArrayList<>(distinctCustomers.values());
    }

    public List<Long> getCustomerIds() {
        // Same de-duplication as getCustomerIdsWhereMO without the mandated-official filter.
        // Example: rows for customers 1, 1 and 2 give the two ids 1 and 2.
        Map<Long, Long> distinctCustomers = new HashMap<Long, Long>();
        for (ProfileAccount a: this.profileAccounts) {
            distinctCustomers.put(a.getCustomerid(), a.getCustomerid());
        }
        return new ArrayList<>(distinctCustomers.values());
    }

    public List<LegalEntityAndType> getDistinctLegalEntityAndTypes() {
        List<LegalEntityAndType> results = new ArrayList<LegalEntityAndType>();
        for (ProfileAccount p: this.profileAccounts) {
            if (p.isMandatedOfficial() == true) {
                LegalEntityAndType a = new LegalEntityAndType(p.getCustomerid(), p.getCustomerName(), p.getCustomerTypeType());
                // contains uses LegalEntityAndType.equals, so duplicates are dropped only as far
                // as that equals recognises them. First-seen order is kept.
                if (!results.contains(a)) {
                    results.add(a);
                }
            }
        }
        return results;
    }

    /**
     * Get a List of the Customer Names of all Check Accounts that belong to a Business
     */
    public List<String> getBusinessCustomerNames() {
        // Adds one name per matching check account, so a business with two check accounts appears
        // twice.
        List<String> results = new ArrayList<String>();
        for (ProfileAccount p: this.profileAccounts) {
            if (p.getAccounttype() == AccountType.CHECK.ordinal() && p.getCustomerTypeType() == CustomerType.BUSINESS) {
                    results.add(p.getCustomerFullName());
            }
        }
        return results;
    }

    public boolean isViewTransactionList() {
        return viewTransactionList;
    }

    public void setViewTransactionList(boolean viewTransactionList) {
        this.viewTransactionList = viewTransactionList;
    }

    public boolean isBuyEnabled() {
        return buyEnabled;
    }

    public void setBuyEnabled(boolean buyEnabled) {
        this.buyEnabled = buyEnabled;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    /**
     * Set only by the eight-argument constructor or the setter; otherwise null.
     */
    public RiskCategory getRisk() {
        return risk;
    }

    public void setRisk(RiskCategory risk) {
        this.risk = risk;
    }

	public boolean isDailyEmailSummaryEnabled() {
		return dailyEmailSummaryEnabled;
	}

	public void setDailyEmailSummaryEnabled(boolean dailyEmailSummaryEnabled) {
		this.dailyEmailSummaryEnabled = dailyEmailSummaryEnabled;
	}

}
