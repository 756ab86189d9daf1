/*
 * Describes one attachment found by a query: its file name, size, optional thumbnail bytes, image
 * reference and the date it was attached. It implements Serializable, and AttachmentQueryResponse
 * carries a list of these objects.
 */
package za.co.torbeto.phoenix.common.external.pojo.attachment;

import java.io.Serializable;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

/**
 * A simple class to carry attachment handling information
 */
public class QueryAttachment implements Serializable {

	private String fileName;
	private long fileSize;
	/**
	 * The setter and constructor store the given array reference and the getter returns that same
	 * reference, so a caller who changes the array also changes this object's thumbnail.
	 */
	private byte[] thumbNail;
	private Image image;
	private Date attachedDate;

	public QueryAttachment(String fileName, long fileSize, byte[] thumbNail, Image image, Date attachedDate) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.thumbNail = thumbNail;
		this.image = image;
		this.attachedDate = attachedDate;
	}

	public QueryAttachment() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public byte[] getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(byte[] thumbNail) {
		this.thumbNail = thumbNail;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Date getAttachedDate() {
		return attachedDate;
	}

	public void setAttachedDate(Date attachedDate) {
		this.attachedDate = attachedDate;
	}

	@Override
	public String toString() {
		// Prints the thumbnail's length via CollectionsUtil.getByteArrayLength instead of its raw
		// bytes, which keeps the text short. Unlike the request and response classes, this class
		// has no superclass text to append.
		return "QueryAttachment{" +
				"fileName='" + fileName + '\'' +
				", fileSize=" + fileSize +
				", thumbNailLength=" + CollectionsUtil.getByteArrayLength(thumbNail) +
				", image=" + image +
				", attachedDate=" + attachedDate +
				'}';
	}
}
