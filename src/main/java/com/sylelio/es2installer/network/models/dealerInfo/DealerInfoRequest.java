/*
 * Asks for dealer details keyed by a numeric serialNo.
 */
package com.sylelio.es2installer.network.models.dealerInfo;

public class DealerInfoRequest {
    public int serialNo;
}
