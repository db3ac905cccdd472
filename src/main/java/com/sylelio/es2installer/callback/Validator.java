/*
 * Declares no members; LoginValidator extends it to add its checks.
 */
package com.sylelio.es2installer.callback;

public interface Validator {
}
