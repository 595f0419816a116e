/*
 * The feed screen: a WebView showing the library feed with the app's bright theme and avatar icons
 * put into each page, pinch zoom for the image lightbox, and a script-free copy of the last page
 * kept in the app's files and shown when the feed can't be loaded.
 */
package ru.draritra.app

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.json.JSONTokener

// Bright theme stylesheet for the feed page
private const val BRIGHT_CSS = "/*\n * \u042f\u0440\u043a\u0430\u044f \u0442\u0435\u043c\u0430: \u043e\u0431\u0449\u0438\u0439 \u0444\u043e\u043d, \u0430\u0432\u0430\u0442\u0430\u0440\u043a\u0438, \u0432\u0435\u0440\u0445\u043d\u044f\u044f \u0447\u0430\u0441\u0442\u044c, \u043d\u0438\u0436\u043d\u0438\u0439 \u043f\u043e\u0434\u0432\u0430\u043b,\n * \u0441\u0441\u044b\u043b\u043a\u0430 \u00ab\u0427\u0438\u0442\u0430\u0442\u044c \u043d\u0430 \u0441\u0430\u0439\u0442\u0435\u00bb, \u043b\u0430\u0439\u043a \u0438 \u00ab\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f\u00bb. \u0412\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043d\u0443\u0442\u0440\u0438 APK.\n */\n:root{--bg:#12051F;--card:#1B0B2E;--ink:#F7ECFF;--ink2:#B49BD6;--line:#3B1B5E;--blue:#FF2E88;--blue-soft:rgba(255,46,136,.18);--pink:#FF2E88;--ic-news:linear-gradient(140deg,#FF2E88,#C2185B);--ic-games:linear-gradient(140deg,#7A2FF7,#19E3D1);--ic-book:linear-gradient(140deg,#FFD447,#FF8A00)}\nhtml,body{background-color:#12051F}\nbody{background-image:radial-gradient(130% 70% at 50% 0%,#43106B 0%,#220A39 45%,#12051F 100%);background-repeat:no-repeat;color:#F7ECFF}\n.top{background:linear-gradient(100deg,#45146B 0%,#8A1B86 45%,#D81E78 100%)!important;border-bottom:0;box-shadow:0 8px 22px rgba(69,10,110,.45),inset 0 -1px 0 rgba(255,255,255,.14)}\n.top .in{padding-bottom:10px!important}\n.top .who b{color:#fff}\n.top .who span{color:rgba(255,255,255,.88)}\n.top .ava{background:rgba(18,5,31,.45);color:#FFD447}\n.top .ava.logo-tile{background:#fff;border-color:rgba(255,255,255,.75)}\n.site-link{background:#12051F;color:#FFD447;box-shadow:0 4px 14px rgba(18,5,31,.35)}\n.ava{background:linear-gradient(140deg,#FF2E88,#7A2FF7 70%,#19E3D1);color:#fff}\n.post{background:linear-gradient(180deg,#241239,#180A29);border-color:#43206E;box-shadow:0 10px 30px rgba(0,0,0,.35)}\n.ph b{color:#fff}\n.ph .kind{background:rgba(255,46,136,.18);color:#FF7DC0}\n.ph .kind.k-book{background:rgba(255,122,47,.18);color:#FFA46B}\n.ph .kind.k-games{background:rgba(122,47,247,.25);color:#BE93FF}\n.pt a.t{color:#fff}\n.pt a.t:hover{color:#FFD447}\n.pt p{color:#DCCBF2}\n.pf{border-top:1px solid #3B1B5E;color:#B49BD6}\n.pf a{color:#19E3D1}\n.pf .go{color:#B49BD6}\n.sbtn{background:rgba(255,255,255,.05);border-color:#43206E;color:#D9C8F0}\n.sbtn:hover{color:#fff;border-color:#7A2FF7}\n.sbtn.like{color:#B49BD6}\n.sbtn.like.on{color:#FF2E88;border-color:#FF2E88;background:rgba(255,46,136,.16);box-shadow:0 0 16px rgba(255,46,136,.55)}\n.sbtn.share{color:#FFD447;border-color:rgba(255,212,71,.55);background:rgba(255,212,71,.1)}\n.sbtn.vk{color:#19E3D1;border-color:rgba(25,227,209,.5);background:rgba(25,227,209,.1)}\n.bnav{background:linear-gradient(90deg,#FF2E88 0%,#FF5A6E 55%,#FF7A2F 100%)!important;box-shadow:0 -8px 24px rgba(255,46,136,.4)}\n.bnav .tab{color:rgba(255,255,255,.85)}\n.bnav .tab.on{color:#fff;background:rgba(18,5,31,.42)}\n.imgwrap,.slider,.slide .imgwrap.cover{background:#2A1145}\n.slider .num{background:rgba(18,5,31,.7)}\n.dots i{background:#4B2A72}\n.dots i.on{background:#FF2E88}\n.post.teaser{background:linear-gradient(135deg,#FF2E88,#7A2FF7 55%,#19E3D1)!important}\n.teaser-body span.cta2{background:#12051F;color:#FFD447}\n.end a{background:linear-gradient(90deg,#FF2E88,#FF7A2F);color:#fff}\n.retry{background:#1B0B2E;border-color:#43206E;color:#19E3D1}\n.skel{background:#1B0B2E;border-color:#43206E}\n.skel i{background:linear-gradient(90deg,#2A1145,#3B1B5E,#2A1145);background-size:200% 100%}\n.spin{border:3px solid #43206E;border-top-color:#FF2E88}\n#toast{background:rgba(18,5,31,.95);color:#fff}\n"

// Replaces feed avatar letters with an SVG icon per post type and keeps them updated as the feed changes
private const val ICONS_JS = "(function(){\n  if (!document.getElementById('feed')) return;\n  if (window.__draritraIcons) { window.__draritraScan && window.__draritraScan(); return; }\n  var SVG = {\n    news: '<svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"1.8\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M4.5 5.5h10a2 2 0 0 1 2 2v11.5h-10a2 2 0 0 1-2-2z\"/><path d=\"M16.5 9.5h2a1 1 0 0 1 1 1v6.5a2 2 0 0 1-2 2\"/><path d=\"M7.5 9h5M7.5 12.2h5M7.5 15.4h3.2\"/></svg>',\n    games: '<svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"1.8\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M7.2 8h9.6a4.6 4.6 0 0 1 4.5 5.5l-.6 3a2.2 2.2 0 0 1-3.7 1.1L15.3 16H8.7L7 17.6a2.2 2.2 0 0 1-3.7-1.1l-.6-3A4.6 4.6 0 0 1 7.2 8z\"/><path d=\"M8 11v3M6.5 12.5h3\"/><path d=\"M15.8 12h.01M17.6 13.8h.01\"/></svg>',\n    book: '<svg viewBox=\"0 0 24 24\" fill=\"none\" stroke=\"#fff\" stroke-width=\"1.8\" stroke-linecap=\"round\" stroke-linejoin=\"round\"><path d=\"M12 6.6C10.6 5.5 8.7 5 6.2 5H4v12h2.2c2.5 0 4.4.5 5.8 1.6 1.4-1.1 3.3-1.6 5.8-1.6H20V5h-2.2c-2.5 0-4.4.5-5.8 1.6z\"/><path d=\"M12 6.6v12\"/></svg>'\n  };\n  function kind(a){\n    var p = a.closest('.post') || a.closest('article');\n    if (!p) return '';\n    var k = p.querySelector('.kind');\n    if (k && k.classList.contains('k-book')) return 'book';\n    if (k && k.classList.contains('k-games')) return 'games';\n    if (p.classList.contains('book')) return 'book';\n    if (p.classList.contains('teaser')) return 'games';\n    return 'news';\n  }\n  function scan(){\n    var list = document.querySelectorAll('.ph .ava');\n    for (var i=0;i<list.length;i++){\n      var a = list[i];\n      var t = kind(a);\n      if (!t) continue;\n      if (a.getAttribute('data-ic') === t) continue;\n      a.setAttribute('data-ic', t);\n      a.setAttribute('aria-hidden', 'true');\n      a.innerHTML = SVG[t];\n    }\n  }\n  window.__draritraScan = scan;\n  window.__draritraIcons = true;\n  scan();\n  var host = document.getElementById('feed') || document.body || document.documentElement;\n  try { new MutationObserver(function(){ scan(); }).observe(host, {childList:true, subtree:true}); } catch(e) {}\n  setTimeout(scan, 400); setTimeout(scan, 1500);\n})()"

// Styles for the avatar icons set by ICONS_JS
private const val ICON_CSS = "/* \u041a\u0440\u0443\u0436\u043a\u0438-\u0430\u0432\u0430\u0442\u0430\u0440\u043a\u0438 \u0432 \u043b\u0435\u043d\u0442\u0435: \u0437\u043d\u0430\u0447\u043e\u043a \u0432\u043c\u0435\u0441\u0442\u043e \u0431\u0443\u043a\u0432, \u0441\u0432\u043e\u0439 \u0434\u043b\u044f \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u0442\u0438\u043f\u0430 \u0437\u0430\u043f\u0438\u0441\u0438 */\n.ph .ava[data-ic]{color:transparent;overflow:hidden;display:grid;place-items:center}\n.ph .ava[data-ic] svg{width:62%;height:62%;display:block}\n.ph .ava[data-ic='news']{background:var(--ic-news,linear-gradient(140deg,#3056D3,#7A93F0))}\n.ph .ava[data-ic='games']{background:var(--ic-games,linear-gradient(140deg,#6C3FD0,#9B7BE8))}\n.ph .ava[data-ic='book']{background:var(--ic-book,linear-gradient(140deg,#C63A56,#EE7C8E))}\n.post.teaser .ph .ava[data-ic]{background:rgba(18,5,31,.42);box-shadow:inset 0 0 0 1px rgba(255,255,255,.3)}\n"

// Returns a script-free copy of the page for offline viewing, or null on failure
private const val SNAPSHOT_JS = "(function(){\n  try {\n    var d = document.documentElement.cloneNode(true);\n    var sc = d.querySelectorAll('script');\n    for (var i = 0; i < sc.length; i++) { sc[i].parentNode.removeChild(sc[i]); }\n    // \u0431\u0438\u0442\u044b\u0435 \u043a\u0430\u0440\u0442\u0438\u043d\u043a\u0438 \u0432 \u043e\u0444\u043b\u0430\u0439\u043d\u0435 \u0437\u0430\u043c\u0435\u043d\u044f\u0435\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u044c\u044e, \u0447\u0442\u043e\u0431\u044b \u043d\u0435 \u0431\u044b\u043b\u043e \u043f\u0443\u0441\u0442\u044b\u0445 \u0431\u043b\u043e\u043a\u043e\u0432\n    var ims = d.querySelectorAll('.imgwrap img, .slide .imgwrap img');\n    for (var k = 0; k < ims.length; k++) {\n      var box = ims[k].parentNode;\n      if (!box) continue;\n      box.removeChild(ims[k]);\n      var ph = document.createElement('span');\n      ph.setAttribute('data-off', '1');\n      ph.style.cssText = 'display:flex;align-items:center;justify-content:center;width:100%;height:100%;min-height:80px;color:#8a97a8;font:500 13px system-ui,sans-serif';\n      ph.textContent = '\u0444\u043e\u0442\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0431\u0435\u0437 \u0441\u0435\u0442\u0438';\n      box.appendChild(ph);\n    }\n    var lg = d.querySelector('.ava.logo-tile img');\n    if (lg && lg.parentNode) {\n      var lt = lg.parentNode;\n      lt.removeChild(lg);\n      var tx = document.createElement('span');\n      tx.style.cssText = 'display:flex;align-items:center;justify-content:center;width:100%;height:100%;font:700 12px system-ui,sans-serif;color:#3056D3';\n      tx.textContent = '\u0426\u0411\u0421';\n      lt.appendChild(tx);\n    }\n    var junk = d.querySelectorAll('#toast, #lb, .up');\n    for (var j = 0; j < junk.length; j++) { junk[j].parentNode.removeChild(junk[j]); }\n    var body = d.querySelector('body');\n    if (!body) return null;\n    var ban = document.createElement('div');\n    ban.setAttribute('data-offline', '1');\n    ban.style.cssText = 'background:#1F4E79;color:#fff;font:600 13px system-ui,sans-serif;padding:9px 12px;display:flex;gap:10px;align-items:center;justify-content:center;flex-wrap:wrap';\n    ban.innerHTML = '<span>\u041e\u0444\u043b\u0430\u0439\u043d-\u0432\u0435\u0440\u0441\u0438\u044f \u00b7 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e __SAVED__</span>' +\n      '<a href=\"https://library.example/feed/\" style=\"color:#fff;text-decoration:underline\">\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c</a>';\n    body.insertBefore(ban, body.firstChild);\n    return d.outerHTML;\n  } catch (e) { return null; }\n})()"

// Pinch zoom, pan and double-tap zoom for the image lightbox
private const val ZOOM_JS = "(function(){\n  if (window.__draritraZoom) return;\n  window.__draritraZoom = true;\n  var S = {pts:{}, scale:1, tx:0, ty:0, base:null, moved:false, lastTap:0, tapTimer:0,\n           sDist:0, sScale:1, sPx:0, sPy:0, sMx:0, sMy:0, panX:0, panY:0, startX:0, startY:0, t0:0, ids:[]};\n\n  function lbEl(){ return document.getElementById('lb'); }\n  function imgEl(){ var l = lbEl(); return l ? l.querySelector('img') : null; }\n  function isOn(){ var l = lbEl(); return !!(l && l.classList.contains('on')); }\n\n  function apply(){\n    var im = imgEl(); if (!im) return;\n    im.style.transform = 'translate(' + S.tx + 'px,' + S.ty + 'px) scale(' + S.scale + ')';\n    var l = lbEl(); if (l) l.classList.toggle('zoomed', S.scale > 1.02);\n  }\n  function reset(){ S.scale = 1; S.tx = 0; S.ty = 0; var im = imgEl(); if (im) im.style.transform = '';\n    var l = lbEl(); if (l) l.classList.remove('zoomed'); }\n  function clampPan(){\n    if (!S.base) return;\n    var vw = window.innerWidth, vh = window.innerHeight, m = 48;\n    var w = S.base.w * S.scale, h = S.base.h * S.scale;\n    S.tx = Math.min(vw - m - S.base.left, Math.max(m - S.base.left - w, S.tx));\n    S.ty = Math.min(vh - m - S.base.top, Math.max(m - S.base.top - h, S.ty));\n  }\n  function baseRect(){\n    var im = imgEl(); if (!im) return;\n    im.style.transform = '';\n    var r = im.getBoundingClientRect();\n    S.base = {left: r.left, top: r.top, w: r.width, h: r.height};\n    apply();\n  }\n  function two(){ var a = []; for (var i = 0; i < S.ids.length; i++) { var p = S.pts[S.ids[i]]; if (p) a.push(p); } return a; }\n  function dist(a, b){ return Math.hypot(a.x - b.x, a.y - b.y) || 1; }\n  function mid(a, b){ return {x: (a.x + b.x) / 2, y: (a.y + b.y) / 2}; }\n\n  function onDown(e){\n    if (!isOn()) return;\n    var t = e.target;\n    if (!t || (t.classList && t.classList.contains('close'))) return;\n    var l = lbEl(); if (!l || !l.contains(t)) return;\n    var im = imgEl(); if (!im) return;\n\n    e.stopPropagation();\n    if (!S.pts[e.pointerId] && S.ids.indexOf(e.pointerId) < 0) S.ids.push(e.pointerId);\n    S.pts[e.pointerId] = {x: e.clientX, y: e.clientY};\n\n    if (!im.style.transform || im.style.transform === 'none'){ S.scale = 1; S.tx = 0; S.ty = 0; S.base = null; }\n    if (!S.base) baseRect();\n\n    if (S.ids.length === 1){\n      S.moved = false; S.t0 = Date.now();\n      S.startX = e.clientX; S.startY = e.clientY;\n      S.panX = S.tx; S.panY = S.ty;\n    } else if (S.ids.length === 2){\n      var p = two(), m = mid(p[0], p[1]);\n      S.sDist = dist(p[0], p[1]); S.sScale = S.scale; S.sMx = m.x; S.sMy = m.y;\n      S.sPx = (m.x - S.base.left - S.tx) / S.scale;\n      S.sPy = (m.y - S.base.top - S.ty) / S.scale;\n    }\n  }\n\n  function onMove(e){\n    if (!(e.pointerId in S.pts)) return;\n    e.stopPropagation();\n    S.pts[e.pointerId] = {x: e.clientX, y: e.clientY};\n    if (S.ids.length >= 2){\n      var p = two(); if (p.length < 2) return;\n      var d = dist(p[0], p[1]), m = mid(p[0], p[1]);\n      var next = Math.min(4, Math.max(1, S.sScale * d / S.sDist));\n      S.scale = next;\n      S.tx = m.x - S.base.left - S.sPx * next;\n      S.ty = m.y - S.base.top - S.sPy * next;\n      clampPan();\n      if (S.scale <= 1.02){ reset(); } else { apply(); }\n      S.moved = true;\n    } else if (S.scale > 1.02){\n      var dx = e.clientX - S.startX, dy = e.clientY - S.startY;\n      if (Math.abs(dx) + Math.abs(dy) > 4) S.moved = true;\n      S.tx = S.panX + dx; S.ty = S.panY + dy;\n      clampPan(); apply();\n    }\n  }\n\n  function closeLb(){\n    var l = lbEl(); if (!l) return;\n    l.classList.remove('on'); l.setAttribute('aria-hidden', 'true');\n    document.body.style.overflow = '';\n    var im = imgEl(); if (im) im.style.transform = '';\n    S.scale = 1; S.tx = 0; S.ty = 0; S.base = null;\n    setTimeout(function(){ var i2 = imgEl(); if (i2 && l && !l.classList.contains('on')) i2.src = ''; }, 250);\n  }\n\n  function zoomAt(cx, cy, target){\n    if (!S.base) baseRect();\n    if (!S.base) return;\n    var px = (cx - S.base.left - S.tx) / S.scale;\n    var py = (cy - S.base.top - S.ty) / S.scale;\n    S.scale = target;\n    S.tx = cx - S.base.left - px * target;\n    S.ty = cy - S.base.top - py * target;\n    clampPan(); apply();\n  }\n\n  function onUp(e){\n    if (!(e.pointerId in S.pts)) return;\n    e.stopPropagation();\n    delete S.pts[e.pointerId];\n    var i = S.ids.indexOf(e.pointerId); if (i >= 0) S.ids.splice(i, 1);\n\n    if (S.ids.length === 1){\n      var p = two()[0];\n      if (p){ S.startX = p.x; S.startY = p.y; S.panX = S.tx; S.panY = S.ty; S.t0 = Date.now(); }\n      return;\n    }\n    if (S.ids.length > 0) return;\n    if (S.moved) return;\n    if (Date.now() - S.t0 > 400) return;\n    if (S.scale > 1.02){ reset(); return; }\n    var now = Date.now();\n    if (now - S.lastTap < 320){ S.lastTap = 0; clearTimeout(S.tapTimer); zoomAt(e.clientX, e.clientY, 2.5); return; }\n    S.lastTap = now;\n    S.tapTimer = setTimeout(function(){ if (Date.now() - S.lastTap >= 300 && isOn()) closeLb(); }, 310);\n  }\n\n  function onClick(e){\n    if (!isOn()) return;\n    var t = e.target;\n    if (t && t.tagName === 'IMG'){ e.preventDefault(); e.stopPropagation(); }\n  }\n\n  var opts = {capture: true, passive: false};\n  document.addEventListener('pointerdown', onDown, opts);\n  document.addEventListener('pointermove', onMove, opts);\n  document.addEventListener('pointerup', onUp, opts);\n  document.addEventListener('pointercancel', onUp, opts);\n  document.addEventListener('click', onClick, opts);\n})()"

private const val FEED_URL = "https://library.example/feed/"
private const val SNAPSHOT_FILE = "feed_snapshot.html"
private const val STYLE_ID = "draritra-style"

class MainActivity : Activity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = FeedClient()
        setContentView(webView)
        webView.loadUrl(FEED_URL)
    }

    private fun snapshotFile() = File(filesDir, SNAPSHOT_FILE)

    private fun decorate(view: WebView) {
        val css = JSONObject.quote(BRIGHT_CSS + "\n" + ICON_CSS)
        view.evaluateJavascript(
            "(function(){if(document.getElementById('$STYLE_ID'))return;" +
                "var s=document.createElement('style');s.id='$STYLE_ID';s.textContent=$css;" +
                "(document.head||document.documentElement).appendChild(s);})()",
            null
        )
        view.evaluateJavascript(ICONS_JS, null)
        view.evaluateJavascript(ZOOM_JS, null)
    }

    private fun saveSnapshot(view: WebView) {
        view.evaluateJavascript(SNAPSHOT_JS) { result ->
            // The result comes back as JSON: a quoted string, or null when the page gave none.
            val html = result?.let { JSONTokener(it).nextValue() } as? String ?: return@evaluateJavascript
            val saved = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
            snapshotFile().writeText(html.replace("__SAVED__", saved))
        }
    }

    private inner class FeedClient : WebViewClient() {
        private var loadingSnapshot = false
        private var showingSnapshot = false
        private var pageFailed = false

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            pageFailed = false
            showingSnapshot = loadingSnapshot
            loadingSnapshot = false
        }

        override fun onPageFinished(view: WebView, url: String?) {
            // A failed page shows the WebView's error page, which is neither decorated nor kept, and
            // pages outside the feed are left as they are.
            if (pageFailed || url?.startsWith(FEED_URL) != true) return
            decorate(view)
            if (!showingSnapshot) saveSnapshot(view)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) return
            pageFailed = true
            val file = snapshotFile()
            if (!file.exists()) return
            loadingSnapshot = true
            view.loadDataWithBaseURL(FEED_URL, file.readText(), "text/html", "utf-8", null)
        }
    }
}
