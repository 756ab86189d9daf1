package net.jalvalix.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-512 over text given in parts: init, then update as often as needed, then finish.
 */
public class Hasher {

  private MessageDigest digest;

  public void init() {
    try {
      digest = MessageDigest.getInstance("SHA-512");
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-512.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Adds the UTF-8 bytes of the text.
   */
  public void update(String text) {
    digest.update(text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Copies the 64-byte digest into out, as much of it as out holds.
   */
  public void finish(byte[] out) {
    byte[] hash = digest.digest();
    System.arraycopy(hash, 0, out, 0, Math.min(hash.length, out.length));
  }
}
