/*
 * Stand-in for the Facebook SDK (sign-in and Graph service), which cannot be had here.
 * The README lists the stand-ins.
 */
package com.facebook;

/** The signed-in user's token: set by LoginManager's sign-in, cleared by its logOut. */
public final class AccessToken {

    /**
     * Kept only in memory, unlike the SDK, which caches the token across launches.
     */
    private static AccessToken sCurrent;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
