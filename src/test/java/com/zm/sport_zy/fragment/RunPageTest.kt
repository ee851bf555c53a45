/*
 * Drives the run page of a Robolectric MainActivity through its views: today's weekday highlight,
 * the countdown, clock-in storage and the two count pickers. Results are read back as text,
 * visibility, background resource ids and preferences. Countdown ticks run as seconds() moves the
 * main looper's clock on, while taps run their listeners at once.
 */
package com.zm.sport_zy.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.whjby.ynt.MainActivity
import com.whjby.ynt.R
import com.zm.common.Kue
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The selected title or tab has the red background and white text, the others none and gray text.
 */
fun assertOnlySelected(titles: List<TextView>, selected: Int) {
    titles.forEachIndexed { index, title ->
        if (index == selected) {
            // createdFromResId identifies the drawable by its resource, because drawables don't
            // compare by content.
            assertEquals(R.drawable.hw_run_top_red_ground, shadowOf(title.background).createdFromResId)
            assertEquals(Color.WHITE, title.currentTextColor)
        } else {
            // An unselected title needs a ColorDrawable background; any other kind fails the cast.
            assertEquals(Color.TRANSPARENT, (title.background as ColorDrawable).color)
            // 0xFF999999 is a Long literal; toInt() turns it into the signed ARGB Int that
            // currentTextColor returns.
            assertEquals(0xFF999999.toInt(), title.currentTextColor)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class RunPageTest {

    private val activity: FragmentActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Each tick is scheduled a second after the previous one ran, so the ticks drift a little
     * behind the clock; 50 ms a second covers that.
     */
    private fun seconds(count: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(count * 1050))

    @Test
    fun runPageHighlightsTodayInThisWeek() {
        // Titles one to seven stand for Monday to Sunday; !! fails at once if an id is missing
        // from the layout.
        val titles = listOf(
            R.id.tv_title_one, R.id.tv_title_two, R.id.tv_title_three, R.id.tv_title_four,
            R.id.tv_title_five, R.id.tv_title_six, R.id.tv_title_seven
        ).map { activity.findViewById<TextView>(it)!! }
        // Monday is index 0, Sunday index 6.
        val today = (Calendar.getInstance()[Calendar.DAY_OF_WEEK] + 5) % 7
        // DAY_OF_WEEK counts Sunday as 1, so Sunday gives (1 + 5) % 7 = 6 and Monday gives (2 + 5)
        // % 7 = 0.
        assertOnlySelected(titles, today)
        assertEquals("未打卡", text(R.id.tv_dk))
    }

    @Test
    fun countdownStartsPausesResetsSwitchesAndEnds() {
        tap(R.id.iv_start)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_start).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_pause).visibility)
        seconds(1)
        // One tick takes 1800 s to 1799 s, which formats as 29:59.
        assertEquals("29:59", text(R.id.tv_min))
        seconds(1)
        assertEquals("29:58", text(R.id.tv_min))
        tap(R.id.iv_pause)
        seconds(5)
        assertEquals("29:58", text(R.id.tv_min))
        tap(R.id.iv_start)
        seconds(1)
        assertEquals("29:57", text(R.id.tv_min))
        // Reset restores 30:00 and stops ticking; the two idle seconds that follow would expose a
        // leftover tick.
        tap(R.id.tv_reset)
        seconds(2)
        assertEquals("30:00", text(R.id.tv_min))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_start).visibility)

        // Tapping the number toggles the length while the countdown is stopped, and the hint then
        // offers the other length.
        tap(R.id.tv_min)
        assertEquals("60:00", text(R.id.tv_min))
        assertEquals("点击数字切换为30min", text(R.id.tv_time_desc))
        tap(R.id.tv_min)
        assertEquals("30:00", text(R.id.tv_min))
        assertEquals("点击数字切换为60min", text(R.id.tv_time_desc))

        tap(R.id.iv_start)
        // 1800 ticks get 1800 × 1050 = 1,890,000 ms here, and the extra 90 s absorbs drift. At the
        // end the page should be back at 30:00 and stopped.
        seconds(1800)
        assertEquals("30:00", text(R.id.tv_min))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_start).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_pause).visibility)
        seconds(3)
        assertEquals("30:00", text(R.id.tv_min))

        // Leaving the page while it runs stops the ticks.
        tap(R.id.iv_start)
        seconds(1)
        val minText = activity.findViewById<TextView>(R.id.tv_min)
        // The run page is the only fragment, hence fragments[0]; commitNow removes it
        // synchronously.
        activity.supportFragmentManager.run { beginTransaction().remove(fragments[0]).commitNow() }
        seconds(3)
        // The detached view keeps its last text, so 29:59 means no tick ran after the removal.
        assertEquals("29:59", minText.text.toString())
    }

    @Test
    fun clockInStoresTodayOnceAndShowsItAgain() {
        // A second tap on the same day must not add a second record.
        tap(R.id.tv_dk)
        tap(R.id.tv_dk)
        // Records are a JSON array string under RECORD_KEY. The default "" throws on parsing, so a
        // missing save fails here.
        val records = JSONArray(
            activity.getSharedPreferences(Kue.kue, Context.MODE_PRIVATE).getString(ZyRunFragment.RECORD_KEY, "")
        )
        assertEquals(1, records.length())
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), records.getJSONObject(0).getString("currentDay"))
        assertEquals("已打卡", text(R.id.tv_dk))
        val clockIn = activity.findViewById<TextView>(R.id.tv_dk)
        assertEquals(R.drawable.hw_run_dk_ground, shadowOf(clockIn.background).createdFromResId)

        // Another activity in the same test shares the preferences, so the new page must read the
        // record back.
        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("已打卡", reopened.findViewById<TextView>(R.id.tv_dk).text.toString())
    }

    @Test
    fun countPickersKeepTheFirstCountWithinTheSecond() {
        // Opens the picker for layout, taps option in the newest dialog and checks that the tap
        // closed it.
        fun pick(layout: Int, option: Int) {
            tap(layout)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(option).performClick()
            assertFalse(dialog.isShowing)
        }
        // The second count is 3 at first, so options 4 and 5 are hidden for the first.
        tap(R.id.rl_count_one)
        val first = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_end3).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.tv_end4).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.tv_end5).visibility)
        first.findViewById<View>(R.id.tv_end3).performClick()
        assertEquals("3", text(R.id.tv_count_time_one))

        // Lowering the second count to 2 pulls the first count, then 3, down to 2.
        pick(R.id.rl_count_two, R.id.tv_end2)
        assertEquals("2", text(R.id.tv_count_time_two))
        assertEquals("2", text(R.id.tv_count_time_one))

        pick(R.id.rl_count_one, R.id.tv_end1)
        assertEquals("1", text(R.id.tv_count_time_one))
        // Raising the second count to 5 leaves a first count of 1 as it is.
        pick(R.id.rl_count_two, R.id.tv_end5)
        assertEquals("5", text(R.id.tv_count_time_two))
        assertEquals("1", text(R.id.tv_count_time_one))
    }
}
