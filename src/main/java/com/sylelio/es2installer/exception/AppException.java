/*
 * A checked exception that adds nothing to Exception; it has only the default no-argument
 * constructor.
 */
package com.sylelio.es2installer.exception;

public class AppException extends Exception {
}
