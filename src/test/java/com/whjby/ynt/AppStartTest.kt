/*
 * Smoke test that launching MainActivity puts the run page on screen.
 */
package com.whjby.ynt

import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherActivityShowsTheRunPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<View>(android.R.id.content)
        // Checks the weekday titles 一 to 日, the unmarked clock-in label and the default 30:00
        // countdown.
        for (text in listOf("一", "二", "三", "四", "五", "六", "日", "未打卡", "30:00")) {
            val found = ArrayList<View>()
            content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
            // isShown needs the view and every ancestor visible; the assertion message names the
            // text that is missing.
            assertTrue(text, found.any { it.isShown })
            println("On screen: $text")
        }
    }
}
