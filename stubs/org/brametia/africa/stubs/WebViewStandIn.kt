/*
 * Test stand-in for the device's WebView (android.webkit.WebView), whose Robolectric shadow loads nothing: a
 * Robolectric shadow whose loadUrl fetches the page over HTTP from this machine, as the device would (the emulator's
 * alias for this machine, 10.0.2.2, is 127.0.0.1 here; HTTP redirects are followed), and then tells the app's
 * WebViewClient what a browser does, on the main thread: onPageStarted and onPageFinished, or onReceivedError when
 * the page can't be fetched. A meta refresh on the page is a navigation the client is asked about through
 * shouldOverrideUrlLoading; unless the client takes it, an http(s) target is loaded next. No script runs.
 *
 * Registered for every test by the `shadows=` key in src/test/resources/robolectric.properties.
 */
package org.brametia.africa.stubs

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URI
import java.net.URL
import kotlin.concurrent.thread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class WebViewStandIn : ShadowWebView() {
    private val main = Handler(Looper.getMainLooper())

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        fetch(url)
    }

    private fun fetch(url: String) {
        thread(isDaemon = true) {
            val page = runCatching { URL(url.replaceFirst("://10.0.2.2", "://127.0.0.1")).readText() }
            main.post { report(url, page) }
        }
    }

    private fun report(url: String, page: Result<String>) {
        val view = realView as WebView
        val client = webViewClient ?: return
        val html = page.getOrElse { e ->
            client.onReceivedError(view, Request(url), object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_CONNECT
                override fun getDescription() = e.toString()
            })
            return
        }
        client.onPageStarted(view, url, null)
        client.onPageFinished(view, url)
        val next = REFRESH.find(html)?.let { URI(url).resolve(it.groupValues[1].trim()).toString() } ?: return
        if (!client.shouldOverrideUrlLoading(view, Request(next)) && next.startsWith("http")) fetch(next)
    }

    private class Request(private val to: String) : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(to)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private companion object {
        val REFRESH = Regex("""<meta\s+http-equiv=["']?refresh["']?\s+content=["']\d+\s*;\s*url=([^"']+)""", RegexOption.IGNORE_CASE)
    }
}
