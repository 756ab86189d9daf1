/*
 * Holder for one authorisation level: its number, its approval amount, and its users and names,
 * each kept as a single string. It can be built from an object row handed to JPAResult, or built
 * empty. Its fields are public and also have getters and setters.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import za.co.torbeto.phoenix.common.global.general.dto.JPAResult;

public class AuthLevel extends JPAResult {
    public BigDecimal authAmount;
    public String names;
    public String users;
    public BigInteger level;

    /**
     * The row constructor relies entirely on JPAResult and sets no field here directly.
     */
    public AuthLevel(Object[] objs) {
        super(objs);
    }

    /**
     * The empty constructor starts level at zero, while amount, users and names stay null.
     */
    public AuthLevel() {
        level = new BigInteger("0");
    }

    public BigInteger getLevel() {
        return level;
    }

    public void setLevel(BigInteger level) {
        this.level = level;
    }

    public BigDecimal getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(BigDecimal authAmount) {
        this.authAmount = authAmount;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    @Override
    public String toString() {
        return "AuthLevel{" +
                "level=" + level +
                ", authAmount=" + authAmount +
                ", users='" + users + '\'' +
                ", names='" + names + '\'' +
                "} " + super.toString();
    }
}
