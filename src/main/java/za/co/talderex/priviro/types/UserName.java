package za.co.talderex.priviro.types;

/**
 * A user's name as used to look a stored user up by name.
 */
public class UserName {

    private final String nickName;

    public UserName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
