/*
 * Names the vehicle part an alarm reports as open, as mapped by VehicleAlarms.parseAlertType.
 */
package com.sylelio.es2installer.util;

public enum OpenPart {
    Hood,
    Door,
    Trunk
}
