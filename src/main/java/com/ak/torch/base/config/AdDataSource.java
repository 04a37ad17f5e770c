/*
 * Exposes an ad's tracking URL lists as one untyped List per event, such as clicks, shows,
 * download stages, installs, video states, deep links, opens and reports.
 */
package com.ak.torch.base.config;

import java.util.List;

public interface AdDataSource {
    List getClickUrls();

    List getShowUrls();

    List getDownloadUrls();

    List getCloseUrls();

    List getShowSlideUrls();

    List getDownloadBeginUrls();

    List getDownloadDoneUrls();

    List getInstallUrls();

    List getErrorUrls();

    List getStartUrls();

    List getEndUrls();

    List getPlayUrls();

    List getPauseUrls();

    List getSkipUrls();

    List getActiveUrls();

    List getDeepLinkUrls();

    List getOpenUrls();

    List getReportUrls();
}
