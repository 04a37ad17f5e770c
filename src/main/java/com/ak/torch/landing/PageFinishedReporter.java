/*
 * Report action that sends event 93 for the landing page's ad, reaching the page through the web
 * client's holder.
 */
package com.ak.torch.landing;

import com.ak.torch.core.report.TaskEventReporter;

final class PageFinishedReporter implements ReportAction {

    private LandingWebViewClient holder;
    PageFinishedReporter(LandingWebViewClient holder){
        this.holder = holder;
    }

    @Override
    public void execute() {
        TaskEventReporter reporter = new TaskEventReporter(
                holder.holder.getAdInfo(), 93, 0);
        reporter.report();
    }
}
