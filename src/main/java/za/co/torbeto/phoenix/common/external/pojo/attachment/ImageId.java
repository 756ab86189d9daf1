/*
 * Names one image to fetch inside an ImageDownloadRequest, with flags for whether the full image
 * is wanted and whether only its information is wanted.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import java.io.Serializable;

public class ImageId implements Serializable {

	private String imageId;
	private boolean fullImage;
	private boolean infoOnly;

	/**
	 * infoOnly is not set by this constructor and stays false until setInfoOnly is called.
	 */
	public ImageId(String imageId, boolean fullImage) {
		this.imageId = imageId;
		this.fullImage = fullImage;
	}

	public ImageId() {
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
}
