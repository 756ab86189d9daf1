/*
 * Orders contacts by their index string in natural String order; if either string is null it
 * returns -1, which places left first.
 */
package za.co.talderex.priviro;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
    public int compare(ContactItemInterface left, ContactItemInterface right) {
        if(left.getItemForIndex() != null && right.getItemForIndex() != null)
            return left.getItemForIndex().compareTo(right.getItemForIndex());
        else
            return -1;
    }
}
