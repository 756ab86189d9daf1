/*
 * Asks for a single image by id on behalf of a user, with the same full-image and info-only flags
 * as ImageId. It adds an id check on top of the inherited user validation.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class ImageRequest extends GenericUserRequest {

	private String imageId;
	private boolean fullImage;
	private boolean infoOnly;

	/**
	 * Without a user id, the parent's no-arg constructor runs implicitly. The three-argument form
	 * instead passes the id to super(userId), and infoOnly stays false in both until set.
	 */
	public ImageRequest(String imageId, boolean fullImage) {
		this.imageId = imageId;
		this.fullImage = fullImage;
	}

	public ImageRequest(Long userId, String imageId, boolean fullImage) {
		super(userId);
		this.imageId = imageId;
		this.fullImage = fullImage;
	}

	public ImageRequest() {
	}

	public ImageRequest(Long userId) {
		super(userId);
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public boolean isFullImage() {
		return fullImage;
	}

	public void setFullImage(boolean fullImage) {
		this.fullImage = fullImage;
	}

	public boolean isInfoOnly() {
		return infoOnly;
	}

	public void setInfoOnly(boolean infoOnly) {
		this.infoOnly = infoOnly;
	}

	@Override
	public boolean valid() {

		// A null, empty or whitespace-only id such as "  " fails before super.valid() is reached.
		if(StringUtils.isBlank(imageId)) {
			return false;
		}

		return super.valid();
	}

	@Override
	public String toString() {
		return "ImageRequest{" +
				"imageId='" + imageId + '\'' +
				", fullImage=" + fullImage +
				", infoOnly=" + infoOnly +
				"} " + super.toString();
	}
}
