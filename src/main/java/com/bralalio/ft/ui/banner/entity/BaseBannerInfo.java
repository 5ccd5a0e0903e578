package com.bralalio.ft.ui.banner.entity;

/**
 * One banner page: the image to show (a resource id, url or file) and its title.
 */
public interface BaseBannerInfo {

    /**
     * Typed Object so one banner list can mix resource ids, urls and files.
     */
    Object getXBannerUrl();

    String getXBannerTitle();
}
