/*
 * Holds an access token together with its lifetime in seconds, as a Serializable value that can be
 * built through either constructor or field by field through the setters.
 */
package za.co.torbeto.phoenix.common.external.pojo.auth;

import java.io.Serializable;

public class Token implements Serializable {

    // How long before the access token expires
    private int secondsBeforeExpiry;
    private String accessToken;


    public Token() {
    }

    public Token(int secondsBeforeExpiry, String accessToken) {
        this.secondsBeforeExpiry = secondsBeforeExpiry;
        this.accessToken = accessToken;
    }

    public int getSecondsBeforeExpiry() {
        return secondsBeforeExpiry;
    }

    /**
     * The value is a relative count of seconds, not an absolute time, so it only has meaning next
     * to the moment the token was received.
     */
    public void setSecondsBeforeExpiry(int secondsBeforeExpiry) {
        this.secondsBeforeExpiry = secondsBeforeExpiry;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // Renders both fields, with the token string in quotes.
        return "Token{" +
                "secondsBeforeExpiry=" + secondsBeforeExpiry +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
