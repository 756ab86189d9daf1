/*
 * Row contract for a list mixing header rows with recipient rows.
 */
package za.co.talderex.priviro;

import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;

public interface ListItem {
    String getName();

    boolean isHeader();

    RecipientListItem getRecipient();
}
