package za.co.talderex.priviro;

/**
 * One address book contact: its id, display name and main number. The name is the text the list
 * sorts and indexes by.
 */
public class ContactItem implements ContactItemInterface {
    private String contactID;
    private String fullName;
    private String mainNumber;

    public ContactItem(String contactID, String fullName, String mainNumber) {
        this.contactID = contactID;
        this.fullName = fullName;
        this.mainNumber = mainNumber;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getContactID() {
        return contactID;
    }

    @Override
    public String getMainNumber() {
        return mainNumber;
    }

    @Override
    public String getNumberForIndex() {
        return mainNumber;
    }

    @Override
    public String getItemForIndex() {
        return fullName;
    }
}
