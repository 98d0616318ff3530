/*
 * Stand-in for the Facebook SDK (sign-in and Graph service), which cannot be had here.
 * The README lists the stand-ins.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // the stand-in signs in without another activity, so no result is ever owed
                    return false;
                }
            };
        }
    }
}
