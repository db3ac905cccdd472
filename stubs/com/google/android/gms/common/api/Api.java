// A stand-in for Google Play services' Api (a device's services, not rebuilt): the project's code only passes LocationServices.API to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
