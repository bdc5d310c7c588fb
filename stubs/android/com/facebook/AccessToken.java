// Stand-in for the Facebook SDK's AccessToken (the sign-in service doesn't run here).
package com.facebook;

import android.os.Bundle;

/**
 * The access granted by a Facebook login; it knows the account it was granted for, which the
 * Graph requests made with it answer from.
 */
public class AccessToken {

    private final Bundle account;

    /** account holds the account's Graph fields (id, name, first_name, last_name, email). */
    public AccessToken(Bundle account) {
        this.account = account;
    }

    Bundle getAccount() {
        return account;
    }
}
