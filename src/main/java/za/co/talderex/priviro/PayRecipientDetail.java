/*
 * Wraps a RecipientListItem as a non-header ListItem. setItem must be called before getName,
 * because getName reads from the wrapped item.
 */
package za.co.talderex.priviro;

import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;

public class PayRecipientDetail
  implements ListItem
{
	RecipientListItem item;

    public void setItem(RecipientListItem newItem) 
    {
      item = newItem;
    }

	@Override
	public String getName() 
	{
		return item.getName();
	}

	@Override
	public boolean isHeader() 
	{
		return false;
	}

	@Override
	public RecipientListItem getRecipient() 
	{
		return item;
	}
}
