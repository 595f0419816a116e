/*
 * The feed screen, started as the launcher starts it: the feed loads, each finished page gets the
 * styles and scripts, and its snapshot is kept and shown when the feed fails to load;
 * the lightbox script is run over a small fake page to check its taps.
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
import org.mozilla.javascript.Context
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * The activity loads this URL on start. The tests pass it to the page callbacks and the fake
 * failed request, and it must come back as the base URL of the kept snapshot.
 */
private const val FEED = "https://library.example/feed/"

// An open lightbox with one picture, a clock and timers the test moves by hand, and a tap on the picture
private const val LIGHTBOX_PAGE = """
var clock = 1000, timers = [];
Date.now = function(){ return clock; };
function setTimeout(f, ms){ timers.push({f: f, at: clock + ms}); return timers.length; }
function clearTimeout(id){ if (id) timers[id - 1] = null; }
function advance(ms){ clock += ms; for (var i = 0; i < timers.length; i++) { var t = timers[i]; if (t && t.at <= clock) { timers[i] = null; t.f(); } } }
function classes(){ var s = {}; return {contains: function(c){ return !!s[c]; }, add: function(c){ s[c] = true; },
  remove: function(c){ delete s[c]; }, toggle: function(c, on){ if (on) s[c] = true; else delete s[c]; }}; }
var img = {classList: classes(), style: {}, getBoundingClientRect: function(){ return {left: 0, top: 100, width: 400, height: 300}; }};
var lb = {classList: classes(), setAttribute: function(){}, querySelector: function(){ return img; }, contains: function(t){ return t === img; }};
lb.classList.add('on');
var handlers = {}, window = this; window.innerWidth = 400; window.innerHeight = 800;
var document = {body: {style: {}}, getElementById: function(id){ return id === 'lb' ? lb : null; },
  addEventListener: function(type, f){ handlers[type] = f; }};
function tap(){ var e = {target: img, pointerId: 1, clientX: 200, clientY: 250, stopPropagation: function(){}};
  handlers.pointerdown(e); handlers.pointerup(e); }
"""

/**
 * Because of the Config line, every WebView in these tests is shadowed by RecordingWebView. JUnit
 * creates a new instance for each test, and the Before method starts a fresh activity each time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.RecordingWebView::class])
class MainActivityTest {
    /** Keeps every script sent to the page, where Robolectric's WebView keeps only the last. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Scripts are stored in the order they were sent. The tests pick scripts by position and
         * clear the list to count only later ones.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Passing the call on keeps the stock shadow's bookkeeping, so
            // lastEvaluatedJavascriptCallback still holds the callback of the latest script.
            super.evaluateJavascript(script, callback)
        }
    }

    private lateinit var activity: MainActivity
    private lateinit var webView: WebView
    private lateinit var shadow: RecordingWebView

    @Before
    fun startFromLauncher() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup drives the activity through create, start and resume, so the feed is already
        // loading when each test begins.
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The WebView is expected to be the first child of the content frame. If the activity used
        // any other layout, this cast would throw.
        webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // Extraction returns a RecordingWebView only because of the Config shadow line on this
        // class.
        shadow = Shadow.extract(webView)
    }

    private fun finishPage() {
        // Robolectric does not run real page loads, so the test calls the activity's own client
        // directly. A start followed by a finish stands for one completed load.
        shadow.webViewClient.onPageStarted(webView, FEED, null)
        shadow.webViewClient.onPageFinished(webView, FEED)
    }

    private fun failFeed() {
        // A main-frame GET of FEED with no redirect, no gesture and no headers.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(FEED)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            // ERROR_HOST_LOOKUP with the matching description is the failure reported when the
            // feed's host cannot be resolved.
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadow.webViewClient.onReceivedError(webView, request, error)
    }

    @Test
    fun loadsTheFeedWithJavaScriptOn() {
        // lastLoadedUrl records the URL given to loadUrl during setup.
        assertEquals(FEED, shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun finishedPageGetsStylesAndScripts() {
        finishPage()
        val scripts = shadow.scripts
        // The four scripts arrive in a fixed order: the style sheet, the icons, the zoom script
        // and the copy script. The copy script is last, so its callback is the one later tests
        // read.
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
        // WebView delivers script results JSON-encoded, so the HTML is quoted the way the WebView
        // would pass it on.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote("<html>saved __SAVED__</html>"))
        val kept = File(activity.filesDir, "feed_snapshot.html").readText()
        val today = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
        // After saving, the marker is gone and today's date, written as dd.MM.yyyy, is followed by
        // a space in its place.
        assertTrue(kept, kept.startsWith("<html>saved $today "))
        assertFalse(kept.contains("__SAVED__"))

        // Clearing the list here means the checks below see only scripts sent after the failure.
        shadow.scripts.clear()
        failFeed()
        // The failed page's own finish leaves the WebView's error page alone.
        shadow.webViewClient.onPageFinished(webView, FEED)
        assertTrue(shadow.scripts.isEmpty())
        val shown = shadow.lastLoadDataWithBaseURL
        // Loading the kept copy with FEED as its base lets its relative links resolve against the
        // feed's address.
        assertEquals(FEED, shown.baseUrl)
        assertEquals(kept, shown.data)

        // The kept copy is decorated but not saved over itself.
        finishPage()
        // A live page gets four scripts; this finish gets three, which shows the copy script was
        // left out.
        assertEquals(3, shadow.scripts.size)
    }

    @Test
    fun nullResultKeepsNothing() {
        finishPage()
        // A script whose result is null reports the string "null", so no file is written and a
        // later failure has nothing to show.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertFalse(File(activity.filesDir, "feed_snapshot.html").exists())
        failFeed()
        assertNull(shadow.lastLoadDataWithBaseURL)
    }

    @Test
    fun doubleTapZoomsAndKeepsTheLightboxOpen() {
        finishPage()
        // Rhino's Context is tied to the current thread from enter until the exit in finally.
        val cx = Context.enter()
        try {
            val scope = cx.initStandardObjects()
            // The fake page from LIGHTBOX_PAGE runs first, then the zoom script runs in the same
            // scope, so it finds the fake document and registers its pointer handlers there.
            cx.evaluateString(scope, LIGHTBOX_PAGE + shadow.scripts[2], "zoom", 1, null)
            fun run(steps: String) = Context.toString(cx.evaluateString(scope, steps, "steps", 1, null))
            // Both taps land at (200, 250). The picture's top-left corner is at (0, 100), so each
            // tap falls at (200, 150) inside the picture. The expected offsets, -300 and -225, are
            // 1.5 times those values. The last advance of 400 ms runs any timer the taps left
            // pending.
            assertEquals("true translate(-300px,-225px) scale(2.5)",
                run("tap(); advance(150); tap(); advance(400); lb.classList.contains('on') + ' ' + img.style.transform"))
            // A later tap undoes the zoom, and one more single tap closes the lightbox.
            assertEquals("false", run("advance(1000); tap(); advance(1000); tap(); advance(400); lb.classList.contains('on')"))
        } finally {
            Context.exit()
        }
    }
}
