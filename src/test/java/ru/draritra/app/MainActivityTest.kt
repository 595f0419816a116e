/*
 * The feed screen, started as the launcher starts it: the feed loads, each finished page gets the
 * styles and scripts, and its snapshot is kept and shown when the feed fails to load.
 */
package ru.draritra.app

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

private const val FEED = "https://library.example/feed/"

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.RecordingWebView::class])
class MainActivityTest {
    /** Keeps every script sent to the page, where Robolectric's WebView keeps only the last. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, callback)
        }
    }

    private lateinit var activity: MainActivity
    private lateinit var webView: WebView
    private lateinit var shadow: RecordingWebView

    @Before
    fun startFromLauncher() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        shadow = Shadow.extract(webView)
    }

    private fun finishPage() {
        shadow.webViewClient.onPageStarted(webView, FEED, null)
        shadow.webViewClient.onPageFinished(webView, FEED)
    }

    private fun failFeed() {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(FEED)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadow.webViewClient.onReceivedError(webView, request, error)
    }

    @Test
    fun loadsTheFeedWithJavaScriptOn() {
        assertEquals(FEED, shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun finishedPageGetsStylesAndScripts() {
        finishPage()
        val scripts = shadow.scripts
        assertEquals(4, scripts.size)
        assertTrue(scripts[0].contains("createElement('style')"))
        assertTrue(scripts[0].contains("--bg:#12051F") && scripts[0].contains(".ph .ava[data-ic]"))
        assertTrue(scripts[1].contains("__draritraIcons"))
        assertTrue(scripts[2].contains("__draritraZoom"))
        assertTrue(scripts[3].contains("cloneNode(true)"))
    }

    @Test
    fun snapshotIsKeptWithItsTimeAndShownOnLoadError() {
        finishPage()
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote("<html>saved __SAVED__</html>"))
        val kept = File(activity.filesDir, "feed_snapshot.html").readText()
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
        assertTrue(kept, kept.startsWith("<html>saved $today "))
        assertFalse(kept.contains("__SAVED__"))

        shadow.scripts.clear()
        failFeed()
        // The failed page's own finish leaves the WebView's error page alone.
        shadow.webViewClient.onPageFinished(webView, FEED)
        assertTrue(shadow.scripts.isEmpty())
        val shown = shadow.lastLoadDataWithBaseURL
        assertEquals(FEED, shown.baseUrl)
        assertEquals(kept, shown.data)

        // The kept copy is decorated but not saved over itself.
        finishPage()
        assertEquals(3, shadow.scripts.size)
    }

    @Test
    fun nullResultKeepsNothing() {
        finishPage()
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertFalse(File(activity.filesDir, "feed_snapshot.html").exists())
        failFeed()
        assertNull(shadow.lastLoadDataWithBaseURL)
    }
}
