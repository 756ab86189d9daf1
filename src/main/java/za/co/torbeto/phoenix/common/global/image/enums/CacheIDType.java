/*
 * Names three kinds of cached image, and toString returns each kind's display text instead of the
 * constant name.
 */
package za.co.torbeto.phoenix.common.global.image.enums;

public enum CacheIDType {

	PHOTO("Photo"),
	LOGO("Logo"),
	ACCOUNT_IMAGE("Account Image");
	
	
	public String getText() {
		return this.text;
	}
	
	private final String text;
	
	private CacheIDType(final String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return this.text;
	}
	
	public static CacheIDType getCacheIDTypeFromInt(final int i) {
		// Looks a kind up by its declaration position: 0 gives PHOTO and 2 gives ACCOUNT_IMAGE,
		// while any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return values()[i];
	}
}
