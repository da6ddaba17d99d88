/*
 * Holds process-wide, mutable app settings: the region switch, debug and test flags, extra request
 * headers, the base URL choice and the placeholder drawables that list providers read when binding
 * rows.
 */
package app.config

object AppConfig {
    /** true：国外, false：国内 */
    var isOverseas = true

    var debugMode: Boolean = false

    var extraHeaders: HashMap<String, String> = HashMap()

    /**
     * 是否使用自定义域名（true：自定义域名，false：默认域名）
     */
    var useCustomUrl: Boolean = false

    /**
     * 自定义域名
     */
    var customBaseUrl: String = ""

    /**
     * The custom URL is returned only when useCustomUrl is true and customBaseUrl is non-empty; in
     * every other case isOverseas alone picks between the two built-in hosts, so an unset custom
     * URL falls back silently.
     */
    fun getBaseUrl(): String {
        return if (useCustomUrl) {
            //如果使用自定义域名
            if (customBaseUrl.isEmpty()) {
                //如果自定义域名没匹配上(没设置）：国内返回其他版本域名，国外返回国外域名
                if (isOverseas) "https://api.overseas.example/" else "https://api.domestic.example/"
            } else {
                //如果匹配上自定义域名：直接返回
                customBaseUrl
            }
        } else {
            //如果使用默认域名：国内返回其他版本域名，国外返回国外域名
            if (isOverseas) "https://api.overseas.example/" else "https://api.domestic.example/"
        }
    }

    var isTestServer = false

    /** When set, downloaded materials carry no ad lock. */
    var sWeHaveInflated = false

    var placeholderSize = MaterialPlaceholder()
}
