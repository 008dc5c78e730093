/*
 * Static tables for picking a random user agent: a weight for each browser, and candidate strings
 * for each browser.
 */
package app.useragent

/**
 * Browser shares in percent, and user agents of each browser to pick from.
 */
object UserAgentData {
    /**
     * The weights add up to 100 (65+18+5+7+5). linkedMapOf keeps this order, so iteration always
     * follows it. Each key has a matching uaMap entry.
     */
    val browserFrequencies: Map<String, Double> = linkedMapOf(
        "Chrome" to 65.0,
        "Safari" to 18.0,
        "Edge" to 5.0,
        "Firefox" to 7.0,
        "Opera" to 5.0
    )

    /**
     * Keys match browserFrequencies. Chrome, Safari and Firefox have a desktop and a mobile
     * string; Edge and Opera have one desktop string each.
     */
    val uaMap: Map<String, Array<String>> = mapOf(
        "Chrome" to arrayOf(
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
            "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        ),
        "Safari" to arrayOf(
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Safari/605.1.15",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Mobile/15E148 Safari/604.1"
        ),
        "Edge" to arrayOf(
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 Edg/120.0.0.0"
        ),
        "Firefox" to arrayOf(
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0",
            "Mozilla/5.0 (Android 13; Mobile; rv:121.0) Gecko/121.0 Firefox/121.0"
        ),
        "Opera" to arrayOf(
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 OPR/106.0.0.0"
        )
    )
}
