/*
 * Callback for viewing or deleting the attachment bound to an adapter row.
 */
package za.co.talderex.priviro;

public interface ViewDeleteAttachment {
    void view( PaymentsAttachmentAdapter.ViewHolder theHolder );
    void delete( PaymentsAttachmentAdapter.ViewHolder theHolder );
}
