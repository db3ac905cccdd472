/*
 * Declares two boolean checks on top of Validator: one on a User, and one matching
 * BasicCredentials against a Login.
 */
package com.sylelio.es2installer.callback;

import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.services.models.Login;
import com.sylelio.es2installer.services.models.User;

public interface LoginValidator extends Validator {
    boolean checkUser(User user);

    boolean checkLogin(BasicCredentials credentials, Login login);

}
