/*
 * Holds one file's name, MIME type and raw bytes, built only through static factories. Each typed
 * factory pairs a fixed MIME type with a default extension, which is added only when the name has
 * none. forType takes the name and type exactly as given. toString prints the whole content as
 * Base64, while toStringLite leaves the bytes out.
 */
package za.co.torbeto.phoenix.common.global.callout.dto;

import java.io.Serializable;
import java.util.Base64;

public final class Attachment implements Serializable {

	/**
	 * The whole name must match: any characters, a dot, then at least one more character. So
	 * "report.pdf" and "a.b.c" pass, and "report" does not.
	 */
	private static final String FILES_EXTENSION_REGEX = ".*\\..+";
	
	private final String name;
	private final String mimeType;
	private final byte[] content;

	private Attachment(String fileName, String mimeType, byte[] content) {
		this.name = fileName;
		this.mimeType = mimeType;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Returns the held array itself, so a caller that changes it changes this attachment.
	 */
	public byte[] getContent() {
		return content;
	}

	@Override
	public String toString() {
		// Fails if content is null, and large files make this string as long as their Base64 form.
		return "Attachment [name=" + name + ", mimeType=" + mimeType + ", content=" + Base64.getEncoder().encodeToString(content) + "]";
	}
	
	public String toStringLite() {
		return "Attachment [name=" + name + ", mimeType=" + mimeType + ", content=...]";
	}

	public static Attachment forCsv(String fileName, byte[] content) {
		fileName = appendExtensionIfNecessary(fileName, "csv");

		return new Attachment(fileName, "application/csv", content);
	}

	public static Attachment forExcel(String fileName, byte[] content) {
		fileName = appendExtensionIfNecessary(fileName, "xls");

		return new Attachment(fileName, "application/vnd.ms-excel", content);
	}

	public static Attachment forPdf(String fileName, byte[] content) {
		fileName = appendExtensionIfNecessary(fileName, "pdf");

		return new Attachment(fileName, "application/pdf", content);
	}

	public static Attachment forWord(String fileName, byte[] content) {
		fileName = appendExtensionIfNecessary(fileName, "doc");

		return new Attachment(fileName, "application/msword", content);
	}

	public static Attachment forText(String fileName, byte[] content) {
		fileName = appendExtensionIfNecessary(fileName, "txt");

		return new Attachment(fileName, "text/plain", content);
	}

	public static Attachment forType(String fileName, String mimeType, byte[] content) {
		return new Attachment(fileName, mimeType, content);
	}

	private static String appendExtensionIfNecessary(String fileName, String extension) {
		// fileName must not be null, because matches is called on it. forCsv turns "report" into
		// "report.csv" but keeps "data.xlsx" unchanged.
		if (!fileName.matches(FILES_EXTENSION_REGEX)) {
			fileName = fileName + "." + extension;
		}
		return fileName;
	}
}
