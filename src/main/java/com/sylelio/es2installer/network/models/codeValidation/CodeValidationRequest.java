/*
 * Carries an initialization code together with an application ID in one request object.
 */
package com.sylelio.es2installer.network.models.codeValidation;

public class CodeValidationRequest {

    public String initializationCode;
    public String applicationId;

}
