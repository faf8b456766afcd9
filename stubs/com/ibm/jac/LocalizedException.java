/*
 * Stand-in for the collector host's API (com.ibm.jac), which can't be had here:
 * only what this project's code calls.
 */
package com.ibm.jac;

public class LocalizedException extends Exception {

    public LocalizedException(String message) {
        super(message);
    }
}
