/*
 * Wraps an Int image reference for the banner view and always gives a null title; name is kept but
 * not read here.
 */
package com.eltetor.build.entities

import com.bralalio.ft.ui.banner.entity.BaseBannerInfo

class BannerInfo(var imageUrl: Int, var name: String) : BaseBannerInfo {

    override fun getXBannerUrl(): Int {
        return imageUrl
    }

    override fun getXBannerTitle(): String? {
        return null
    }
}
