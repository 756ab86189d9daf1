/*
 * Holds one attachment as plain mutable fields. Nothing is computed from the file or URI, so size,
 * display name, display size and thumbnail hold only what callers set, and any field may be null.
 */
package za.co.talderex.priviro.types;

import android.net.Uri;

import java.io.File;

/**
 * A file picked, captured or downloaded to go with a request: where it is, its bytes, a thumbnail
 * and the name and size shown for it.
 */
public class AttachmentFile {

    private File file;
    private Uri uri;
    private String displayName;
    private String displaySize;
    private int size;
    private String imageId;
    private byte[] imageData;
    private byte[] thumbNail;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(String displaySize) {
        this.displaySize = displaySize;
    }

    /**
     * Size in bytes.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Keeps only the low 32 bits of the long, so a length above Integer.MAX_VALUE wraps:
     * 3,000,000,000 is stored as -1,294,967,296.
     */
    public void setSize(long size) {
        this.size = (int) size;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getThumbNail() {
        return thumbNail;
    }

    public void setThumbNail(byte[] thumbNail) {
        this.thumbNail = thumbNail;
    }
}
