/*
 * Returns the images fetched for a download request, together with the error code and description
 * from StandardResponse.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class ImageDownloadResponse extends StandardResponse {
	private List<Image> images;

	public ImageDownloadResponse(ErrorCode errorCode, String description) {
		super(errorCode, description);
	}

	/**
	 * Sets the error code, description and image list in one call. The two-argument form leaves
	 * images null.
	 */
	public ImageDownloadResponse(ErrorCode errorCode, String description, List<Image> images) {
		super(errorCode, description);
		this.images = images;
	}

	public ImageDownloadResponse() {
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	@Override
	public String toString() {
		return "ImageDownloadResponse{" +
				"images=" + CollectionsUtil.toString(images) +
				"} " + super.toString();
	}
}
