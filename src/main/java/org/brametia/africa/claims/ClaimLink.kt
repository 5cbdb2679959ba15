package org.brametia.africa.claims

/**
 * Pulls the secret half of a link like `https://claims.example/claim#secret=0x<64 hex>` — the
 * part after the `#`. Also accepts it in the query string.
 */
internal object ClaimLink {

    /**
     * The whole value must be "0x" followed by exactly 64 hex digits.
     */
    private val SECRET = Regex("^0x[0-9a-fA-F]{64}$")

    fun secretFrom(url: String?): String? {
        if (url.isNullOrBlank()) return null
        fun param(query: String): String? {
            if (query.isEmpty()) return null
            // only the first "secret" pair counts
            val pair = query.split('&').firstOrNull { it.substringBefore('=') == "secret" } ?: return null
            // A pair without '=' yields "" and fails the pattern.
            return pair.substringAfter('=', "").takeIf(SECRET::matches)
        }
        // The fragment is tried first. The query is cut at '#' so fragment text is never read as a
        // query pair.
        return param(url.substringAfter('#', ""))
            ?: param(url.substringAfter('?', "").substringBefore('#'))
    }

    fun isClaimLink(url: String?): Boolean = secretFrom(url) != null
}
