/*
 * Lists the registration outcomes, each tied to an integer code, and provides lookup to map an
 * integer back to its constant.
 */
package com.sylelio.es2installer.services.models;

public enum RegisterVehicleReturnCode {
    Unknown(0),
    Accepted(1),
    Refused(2),
    MaximumAuthorizations(3),
    Expired(4),
    AlreadyUsed(5),
    WrongApp(6);

    private int value;

    private RegisterVehicleReturnCode(int value) {
        this.value = value;
    }

    /**
     * The switch lists the codes itself instead of reading value, so a new constant needs its own
     * case here. Any unlisted number, e.g. 7 or -1, maps to Unknown.
     */
    public static RegisterVehicleReturnCode lookup(int value) {
        RegisterVehicleReturnCode result;
        switch (value) {
            case 1:
                result = Accepted;
                break;
            case 2:
                result = Refused;
                break;
            case 3:
                result = MaximumAuthorizations;
                break;
            case 4:
                result = Expired;
                break;
            case 5:
                result = AlreadyUsed;
                break;
            case 6:
                result = WrongApp;
                break;
            case 0:
            default:
                result = Unknown;
        }
        return result;
    }
}
