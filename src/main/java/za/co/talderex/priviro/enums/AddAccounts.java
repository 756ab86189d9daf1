/*
 * Options for adding an account, business, child, relationship banker, invite or saved business,
 * each paired with a display label that toString returns.
 */
package za.co.talderex.priviro.enums;

public enum AddAccounts
{

    ACCOUNT("New account"),
    BUSINESS("New business"),
    STAFF_ACCOUNT("Relationship banker"),
    CHILD_ACCOUNT("Child"),
    FRIEND("Invite friend"),
    SAVED_RECORD("Saved business"),
    INVITE_SOMEONE("Invite someone");

    private String thisValue;

    AddAccounts(String thisValue){
        this.thisValue = thisValue;
    }

    public String toString(){
        return this.thisValue;
    }

    /**
     * This lookup ignores case and returns null when nothing matches, including for null input. As
     * an instance method it needs any constant as receiver, e.g. ACCOUNT.fromString("child") gives
     * CHILD_ACCOUNT.
     */
    public AddAccounts fromString(String thisString){
        for(AddAccounts addAccounts: AddAccounts.values()){
            if(addAccounts.toString().equalsIgnoreCase(thisString)){
                return addAccounts;
            }
        }
        return null;
    }



}
