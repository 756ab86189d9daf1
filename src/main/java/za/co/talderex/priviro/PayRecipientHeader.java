/*
 * Stands for a group header in a ListItem list. It returns its label as the name and returns null
 * for getRecipient, since a header has no recipient behind it.
 */
package za.co.talderex.priviro;

import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;

public class PayRecipientHeader
  implements ListItem
{
	String header;

    public void setHeader(String newHeader) 
    {
    	header = newHeader;
    }

	@Override
	public String getName() 
	{
		return header;
	}

	@Override
	public boolean isHeader() 
	{
		return true;
	}

	@Override
	public RecipientListItem getRecipient() 
	{
		return null;
	}
}
