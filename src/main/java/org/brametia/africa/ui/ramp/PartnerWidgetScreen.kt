package org.brametia.africa.ui.ramp

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.brametia.africa.R
import org.brametia.africa.ui.kit.Kit
import org.brametia.africa.ui.kit.KitAppBar
import org.brametia.africa.ui.kit.KitPanel
import org.brametia.africa.ui.kit.KitScreen
import org.brametia.africa.ui.kit.KitSpace
import org.brametia.africa.ui.kit.tag

/** Scheme and host of the URL the widget navigates to when it hands the user back. */
internal const val RAMP_RETURN_SCHEME = "africaapp"
internal const val RAMP_RETURN_HOST = "ramp"

/**
 * Whether [url] is the widget signalling it's finished and handing the user back, i.e. a
 * navigation to `africaapp://ramp` (case-insensitive).
 */
internal fun isRampHandBack(url: String?): Boolean = url?.startsWith("$RAMP_RETURN_SCHEME://$RAMP_RETURN_HOST", ignoreCase = true) == true

/**
 * On the device emulator the host machine's loopback is reachable as 10.0.2.2, so in debug
 * builds a localhost or 127.0.0.1 host is rewritten to it. Other builds get [url] unchanged.
 */
internal fun deviceReachable(
	url: String,
	debug: Boolean,
): String = if (!debug) {
	url
} else {
	url.replace(Regex("://(?:localhost|127\\.0\\.0\\.1)([:/?#]|$)")) { "://10.0.2.2${it.groupValues[1]}" }
}

/**
 * The provider's own widget, in a web view. A navigation to the hand-back URL is not loaded
 * but calls [onHandBack] instead; a main-frame load error replaces the page with a failure
 * message.
 */
@Composable
fun PartnerWidgetScreen(
	url: String,
	providerName: String?,
	onBack: () -> Unit,
	modifier: Modifier = Modifier,
	debugBuild: Boolean = false,
	onHandBack: () -> Unit = {},
) {
	// Keyed on url so that a different widget starts over with the progress bar shown and no
	// failure.
	var loading by remember(url) { mutableStateOf(true) }
	var failed by remember(url) { mutableStateOf<String?>(null) }
	val target = remember(url, debugBuild) { deviceReachable(url, debugBuild) }
	// Used when the provider's name is null.
	val who = providerName ?: stringResource(R.string.ramp_our_partner)

	KitScreen(
		modifier,
		topBar = { KitAppBar(title = who, onBack = onBack) },
		scrollable = false,
	) {
		if (loading) {
			LinearProgressIndicator(modifier = Modifier.fillMaxWidth().tag("widget-loading"))
		}
		failed?.let {
			Column(Modifier.padding(horizontal = KitSpace.gutter, vertical = 16.dp)) {
				Text(
					stringResource(R.string.ramp_widget_failed_title, who),
					style = MaterialTheme.typography.titleMedium,
					modifier = Modifier.tag("widget-failed"),
				)
				Text(
					stringResource(R.string.ramp_widget_failed_body),
					style = MaterialTheme.typography.bodySmall,
					color = Kit.colors.inkFaint,
					modifier = Modifier.padding(top = 6.dp),
				)
			}
			// Once a main-frame error is recorded, the web view leaves composition and only the
			// message stays. The failure clears only when the url changes, because that resets
			// this state.
			return@KitScreen
		}

		// Tells the user this part is the provider's own page, shown while loading too.
		KitPanel(Modifier.padding(horizontal = KitSpace.gutter), stringResource(R.string.ramp_widget_notice_plain, who), tag = "widget-notice")

		// Keyed on the target, so another url gets a new web view whose callbacks drive this url's
		// progress and failure.
		key(target) {
			AndroidView(
				modifier = Modifier.fillMaxSize().tag("widget-view"),
				factory = { context ->
					WebView(context).apply {
						@Suppress("SetJavaScriptEnabled")
						settings.javaScriptEnabled = true
						settings.domStorageEnabled = true
						settings.allowFileAccess = false
						settings.allowContentAccess = false
						webViewClient = object : WebViewClient() {
							override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
								val to = request?.url?.toString()
								// Returning true keeps the web view from trying to load the
								// custom-scheme hand-back page. The host app handles it through
								// onHandBack instead.
								return if (isRampHandBack(to)) {
									onHandBack()
									true
								} else {
									false
								}
							}

							override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
								loading = true
							}

							override fun onPageFinished(view: WebView?, url: String?) {
								loading = false
							}

							override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
								// Main-frame failures only — subresources erroring (a blocked
								// analytics pixel) says nothing about whether the widget loaded.
								if (request?.isForMainFrame == true) {
									// Clears the progress bar together with showing the failure, since
									// a failed load may not report a finished page.
									loading = false
									// A null error description still records a failure, using this
									// fallback text.
									failed = error?.description?.toString() ?: "unreachable"
								}
							}
						}
						loadUrl(target)
					}
				},
				// Destroyed when it leaves the screen, so its page and scripts stop with it.
				onRelease = { it.destroy() },
			)
		}
	}
}
