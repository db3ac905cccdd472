package com.sylelio.es2installer.request;

/**
 * File containing dto for request dto sent to the api
 */

public interface ApiRequest  {
}
