/*
 * Callback for removing an attachment identified by its name.
 */
package za.co.talderex.priviro;

public interface DeleteAttachment {
    public void delete(String name);
}
