/*
 * Carries login results: a PIN code, a car command timeout, and whether the password must be
 * changed.
 */
package com.sylelio.es2installer.services.models;

public class Login {
    private String pinCode;
    private int carCommandTimeOut_1s;
    private boolean mustChangePassword;

    public int getCarCommandTimeOut_1s() {
        return carCommandTimeOut_1s;
    }

    public String getPinCode() {
        return pinCode;
    }

    /**
     * This boolean getter has no get prefix, unlike the other getters here.
     */
    public boolean mustChangePassword() {
        return mustChangePassword;
    }

    public void setCarCommandTimeOut_1s(int carCommandTimeOut_1s) {
        this.carCommandTimeOut_1s = carCommandTimeOut_1s;
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
