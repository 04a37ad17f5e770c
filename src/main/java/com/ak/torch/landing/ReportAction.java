/*
 * Single-step action that sends one landing page event.
 */
package com.ak.torch.landing;

interface ReportAction {

    public abstract void execute();
}
