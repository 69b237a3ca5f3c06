/*
 * Immutable serializable holder pairing a numeric user identifier with a login name; both values
 * are fixed at construction and afterwards only read back through the two getters.
 */
package eu.galnolix.authentication;

import java.io.Serializable;

/**
 * Dane zalogowanego uzytkownika (Uzytkownik.UzId i identyfikator logowania).
 */
public class TUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long userId;
    private final String userName;

    public TUserInfo(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
