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
        assertEquals("dTpw", credentials.toBasicAuthValue());
    }
}
