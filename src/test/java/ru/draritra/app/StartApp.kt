/*
 * Starts the app under Robolectric as a launcher tap would: Robolectric creates the App that the
 * manifest names, then the launcher activity is set up and what its feed screen loaded is printed.
 * Run it with the README's start command; the test run leaves it out, as its name is no test's.
 */
package ru.draritra.app

import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher's intent, found from the manifest's MAIN and LAUNCHER filter.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityName = launch.component!!.className
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(activityName) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        println("Application: ${app.javaClass.name}")
        println("Launcher activity: $activityName")
        println("Feed screen loaded: ${shadowOf(webView).lastLoadedUrl}")
    }
}
