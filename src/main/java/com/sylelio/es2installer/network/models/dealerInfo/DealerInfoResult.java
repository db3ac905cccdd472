/*
 * Holds one dealer's contact and location details; the coordinates are doubles, and every other
 * value, the update date included, is a String.
 */
package com.sylelio.es2installer.network.models.dealerInfo;

public class DealerInfoResult {

    public String dealerCode;
    public String dealerName;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String email;
    public double longitude;
    public double latitude;
    public String website;
    public String phone1;
    public String phone2;
    public String image;
    public String dealerUpdatedDate;
}
