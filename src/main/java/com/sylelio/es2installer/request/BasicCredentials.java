/*
 * Holds a username and password and turns them into the Base64 value used by the HTTP Basic
 * authorization scheme.
 */
package com.sylelio.es2installer.request;

import android.util.Base64;

/**
 * File containing dto representing basic credentials
 */

public class BasicCredentials implements ApiRequest {

    private String username;
    private String password;

    public BasicCredentials() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Joins the fields as username:password and encodes them without line breaks; ann and pw give
     * "YW5uOnB3". A null field is joined as the text null.
     */
    public String toBasicAuthValue() {
        return Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP).trim();
    }
}
