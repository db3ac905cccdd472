/*
 * Mutable account record with no logic of its own. Each of the ten fields has a setter, but only
 * six have getters: id, email, login and the must-change-password flag can be written here but not
 * read back through a getter. The String fields stay null until set.
 */
package com.sylelio.es2installer.services.models;

/**
 * Plain holder for the account data that UserResponse reads and the account screens show.
 */
public class User {
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String address1;
    private String address2;
    private String phoneNumber;
    private String login;
    /**
     * This is a primitive, so it reads false until setMustChangePassword runs, unlike the String
     * fields beside it, which stay null.
     */
    private boolean mustChangePassword;
    private String pinCode;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The PIN comes back exactly as it was set, with no check or formatting, so a missing PIN
     * arrives as null.
     */
    public String getPinCode() {
        return pinCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
