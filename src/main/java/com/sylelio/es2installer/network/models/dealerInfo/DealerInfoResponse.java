/*
 * Pairs a server status with dealer details; both fields start as empty objects rather than null.
 */
package com.sylelio.es2installer.network.models.dealerInfo;

import com.sylelio.es2installer.network.models.ServerStatus;

public class DealerInfoResponse {

    public ServerStatus status = new ServerStatus();

    public DealerInfoResult result = new DealerInfoResult();
}
