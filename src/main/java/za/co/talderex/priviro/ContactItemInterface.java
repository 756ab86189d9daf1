/*
 * Accessors a contact must supply for listing, searching and section indexing.
 */
package za.co.talderex.priviro;

public interface ContactItemInterface {
    String getFullName();
    String getContactID();
    String getMainNumber();
    String getNumberForIndex();
    String getItemForIndex();

}
