/*
 * Plain mutable holder for an action's status, code, message and payload.
 */
package com.ak.common;

/**
 * Outcome of an action. The status is SUCCESS unless it is set otherwise.
 */
public class ActionResult {
    public int status = ResultCode.SUCCESS;
    public int code;
    public String message;
    public Object data;
}
