/*
 * Holder for one authorisation level with its amount and a list of numeric user values. It can be
 * built from a JPAResult row, built empty, or built from explicit values, and its fields are
 * public with getters and setters.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.JPAResult;

public class AuthLevelAndAmount extends JPAResult {
    public BigInteger level;
    public BigDecimal authAmount;
    public List<BigInteger> users;

    public AuthLevelAndAmount(Object[] objs) {
        super(objs);
    }

    /**
     * The defaults are level zero, amount zero and an empty mutable list, so users can be appended
     * without a null check. BigDecimal.valueOf(0.00) yields 0.0 with scale 1, which matters for
     * BigDecimal equals but not for compareTo.
     */
    public AuthLevelAndAmount() {
        level = BigInteger.ZERO;
        authAmount = BigDecimal.valueOf(0.00);
        users = new ArrayList<>();
    }

    /**
     * The list is kept by reference, not copied.
     */
    public AuthLevelAndAmount(BigInteger level, BigDecimal authAmount, List<BigInteger> users) {
        this.level = level;
        this.authAmount = authAmount;
        this.users = users;
    }

    /**
     * This form leaves users null, unlike the no-argument constructor.
     */
    public AuthLevelAndAmount(BigInteger level, BigDecimal authAmount) {
        this.level = level;
        this.authAmount = authAmount;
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

    public List<BigInteger> getUsers() {
        return users;
    }

    public void setUsers(List<BigInteger> users) {
        this.users = users;
    }
}
