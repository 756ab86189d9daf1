/*
 * Asks for one or more images on behalf of a user, each named by an ImageId. It checks the list
 * before running the inherited user validation.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class ImageDownloadRequest extends GenericUserRequest {
	private List<ImageId> images;

	public ImageDownloadRequest(List<ImageId> images) {
		this.images = images;
	}

	public ImageDownloadRequest(Long userId, List<ImageId> images) {
		super(userId);
		this.images = images;
	}

	public ImageDownloadRequest() {
	}
	public ImageDownloadRequest(Long userId) {
		super(userId);
	}

	public List<ImageId> getImages() {
		return images;
	}

	public void setImages(List<ImageId> images) {
		this.images = images;
	}

	@Override
	public boolean valid() {
		// A null list and an empty list are treated alike here, since CollectionUtils.isEmpty
		// returns true for both.
		if(CollectionUtils.isEmpty(images)) {
			return false;
		}

		// Every entry must be non-null and have a non-blank id. A single bad entry, such as a list
		// holding "a1" and " ", makes the whole request invalid before super.valid() runs.
		for(ImageId id : images) {
			if(id == null || StringUtils.isBlank(id.getImageId())) {
				return false;
			}
		}

		return super.valid();
	}

	@Override
	public String toString() {
		return "ImageDownloadRequest{" +
				"images=" + CollectionsUtil.toString(images) +
				"} " + super.toString();
	}

}
