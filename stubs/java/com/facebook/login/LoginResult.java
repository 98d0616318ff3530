/*
 * Stand-in for the Facebook SDK (sign-in and Graph service), which cannot be had here.
 * The README lists the stand-ins.
 */
package com.facebook.login;

/** A sign-in's result; the app reads only the current token that the sign-in set. */
public class LoginResult {
}
