/*
 * Report action that sends event 94 with flag 0 for the landing page's ad when executed.
 */
package com.ak.torch.landing;

import com.ak.torch.core.report.TaskEventReporter;

final class LoadErrorReporter implements ReportAction {

    private LandingPageView holder;
    LoadErrorReporter(LandingPageView holder){
        this.holder = holder;
    }

    @Override
    public void execute() {
        TaskEventReporter reporter = new TaskEventReporter(holder.getAdInfo(), 94, 0);
        reporter.report();
    }
}
