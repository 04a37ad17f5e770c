package com.ak.torch.base.config;

import java.util.List;

/**
 * Every getter returns a raw List whose element type is not declared here.
 */
public interface AdDataSource {
    List getClickUrls();

    List getShowUrls();

    List getDownloadUrls();

    List getCloseUrls();

    List getVideoUrls();

    List getLogoUrls();

    List getLinkedUrls();

    List getTrackUrls();

    List getErrorUrls();

    List getStartUrls();

    List getEndUrls();

    List getPlayUrls();

    List getPauseUrls();

    List getSkipUrls();

    List getReplayUrls();

    List getDeepLinkUrls();

    List getLandingUrls();

    List getReportUrls();
}
