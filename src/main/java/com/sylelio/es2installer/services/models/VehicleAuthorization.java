/*
 * Represents an authorization for a vehicle, either pending behind an activation code or activated
 * for a named person. createWithCode builds the pending form with every flag false. toString shows
 * the person's name once activated and the dashed code otherwise.
 */
package com.sylelio.es2installer.services.models;

public class VehicleAuthorization {

    public static VehicleAuthorization createWithCode(String code) {
        VehicleAuthorization authorization = new VehicleAuthorization();
        authorization.setActivated(false);
        authorization.setCanRevoke(false);
        authorization.setOwner(false);
        // Double quote characters are stripped from the code, so a quoted "123456789" is stored as
        // 123456789.
        authorization.setActivationCode(code.replace("\"", ""));
        return authorization;
    }

    private String activationCode, firstName, id, lastName;
    private boolean activated, canRevoke, owner;

    public String getActivationCode() {
        return activationCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isCanRevoke() {
        return canRevoke;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setCanRevoke(boolean canRevoke) {
        this.canRevoke = canRevoke;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        if (activated) {
            return String.format("%s %s", firstName, lastName);
        } else {
            StringBuilder builder = new StringBuilder(activationCode);
            // Inserting at 6 before 3 keeps the later position valid: 123456789 becomes
            // 123456-789, then 123-456-789. The code needs at least six characters, or insert
            // throws.
            builder.insert(6, '-').insert(3, '-');
            return builder.toString();
        }
    }
}
