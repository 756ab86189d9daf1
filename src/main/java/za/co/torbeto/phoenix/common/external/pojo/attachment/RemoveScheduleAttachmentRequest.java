/*
 * Carries the recipient id and image id that pick out one attachment, on top of the account fields
 * inherited from GenericAccountRequest.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

/**
 * Used to remove an attachment from a schedule recipient
 */
public class RemoveScheduleAttachmentRequest extends GenericAccountRequest {


    private long recipientId;
    private String imageId;


    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * Adds no check of its own, so a zero recipientId or a null imageId still passes whenever the
     * inherited account validation passes.
     */
    @Override
    public boolean valid() {
        return super.valid();
    }

    @Override
    public String toString() {
        // The parent's toString output is appended after the closing brace so inherited fields
        // also appear.
        return "RemoveScheduleAttachmentRequest{" +
                "recipientId=" + recipientId +
                ", imageId='" + imageId + '\'' +
                "} " + super.toString();
    }
}
