/*
 * Checks the Basic authorization value that BasicCredentials builds from a username and password.
 */
package com.sylelio.es2installer.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicCredentialsTest {

    @Test
    public void encodesUserAndPasswordAsBasicToken() {
        BasicCredentials credentials = new BasicCredentials();
        credentials.setUsername("u");
        credentials.setPassword("p");
        // The token for these short values is compared character for character.
        assertEquals("dTpw", credentials.toBasicAuthValue());
    }

    @Test
    public void longCredentialsGiveAOneLineToken() {
        BasicCredentials credentials = new BasicCredentials();
        credentials.setUsername("nora.new.with.a.rather.long.address@mail.example.com");
        credentials.setPassword("secret3");
        // A long e-mail is used so that an encoder that wraps lines would put a break into the
        // token, which the strict decoder below would reject.
        String token = credentials.toBasicAuthValue();
        // The decoded token is the username and password joined by a colon.
        assertEquals("nora.new.with.a.rather.long.address@mail.example.com:secret3",
                new String(java.util.Base64.getDecoder().decode(token)));
    }
}
