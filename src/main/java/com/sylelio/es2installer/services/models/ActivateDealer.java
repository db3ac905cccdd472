/*
 * Holds a dealer's name and an image id as plain strings with no checks; both stay null until set.
 */
package com.sylelio.es2installer.services.models;

public class ActivateDealer {
    private String imageId;
    private String dealerName;

    public String getDealerName() {
        return dealerName;
    }

    public String getImageId() {
        return imageId;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}
