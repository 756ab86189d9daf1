/*
 * Host callback that receives "ok_clicked" or "cancel_clicked" from the confirmation dialog.
 */
package za.co.talderex.priviro;

public interface TransactionsConfirmInterface {

    public void buttonClicked(String value);
}
