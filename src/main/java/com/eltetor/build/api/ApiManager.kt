/*
 * Gives the shared CoreHttpManager setup its configuration, which takes its base URL from
 * ApiConfig; each getConfig call builds a new ApiHttpConfig.
 */
package com.eltetor.build.api

import com.eltetor.build.http.CoreHttpConfig
import com.eltetor.build.http.CoreHttpManager

object ApiManager: CoreHttpManager() {

    class ApiHttpConfig : CoreHttpConfig() {
        override fun getBaseUrl() = ApiConfig.BASE_URL
    }

    override fun getConfig(): CoreHttpConfig = ApiHttpConfig()

}
