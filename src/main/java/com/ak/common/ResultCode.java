/*
 * Status values for ActionResult; SUCCESS is its default.
 */
package com.ak.common;

public final class ResultCode {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private ResultCode() {
    }
}
