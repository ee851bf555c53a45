/*
 * Checks the sport page that the run page's ll_sport row opens through BaseFragment.Router. It
 * should show over the hidden run page, have four tabs that set one label and four cards that open
 * description dialogs, and have a back row that pops it. Push and pop are committed
 * asynchronously, so the main looper is idled before the fragment manager is inspected.
 */
package com.zm.sport_zy.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.whjby.ynt.MainActivity
import com.whjby.ynt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SportPageTest {

    private val activity: FragmentActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * single() fails if the run page is missing or present twice.
     */
    private fun runPage() = activity.supportFragmentManager.fragments.filterIsInstance<ZyRunFragment>().single()

    /**
     * Taps the run page's sport row and returns the sport page's view.
     */
    private fun openSportPage(): View {
        activity.findViewById<View>(R.id.ll_sport).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<ZyRunSportFragment>().single().requireView()
    }

    @Test
    fun sportRowOpensTheRoutedSportPageOverTheRunPage() {
        val sport = openSportPage()
        assertTrue(sport.isShown)
        // Push hides the run page rather than removing it.
        assertTrue(runPage().isHidden)
    }

    @Test
    fun tabsSetTheLabelAndHighlightOnlyTheTappedTab() {
        val sport = openSportPage()
        val tabs = listOf(R.id.tv_title_one, R.id.tv_title_two, R.id.tv_title_three, R.id.tv_title_four)
            .map { sport.findViewById<TextView>(it)!! }
        val labels = listOf(R.string.hw_run_sport_one, R.string.hw_run_sport_two, R.string.hw_run_sport_three, R.string.hw_run_sport_four)
        // Reverse order makes every check follow a change of selection, even if the first tab
        // starts selected.
        for (tapped in tabs.indices.reversed()) {
            tabs[tapped].performClick()
            assertEquals(activity.getString(labels[tapped]), sport.findViewById<TextView>(R.id.tv_label).text.toString())
            // The tabs use the same selected and unselected styles as the run page's weekday
            // titles.
            assertOnlySelected(tabs, tapped)
        }
    }

    @Test
    fun cardsOpenTheirDescriptionDialog() {
        val sport = openSportPage()
        val cards = listOf(R.id.rl_one, R.id.rl_two, R.id.rl_three, R.id.rl_four)
        val titles = listOf(R.string.hw_run_title_one, R.string.hw_run_title_two, R.string.hw_run_title_three, R.string.hw_run_title_four)
        val contents = listOf(R.string.hw_run_bottom_one, R.string.hw_run_bottom_two, R.string.hw_run_bottom_three, R.string.hw_run_bottom_four)
        for (index in cards.indices) {
            sport.findViewById<View>(cards[index]).performClick()
            // The newest dialog belongs to this card; dialogs from earlier cards may still be
            // open.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // Looked up in the dialog, whose views do not sit under the activity's content.
            assertEquals(activity.getString(titles[index]), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(activity.getString(contents[index]), dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        }
    }

    @Test
    fun backRowReturnsToTheRunPage() {
        // ll_back is found in the sport page's view, so no view of the run page can match.
        openSportPage().findViewById<View>(R.id.ll_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is ZyRunSportFragment })
        // isShown needs the run page's view and all its ancestors visible, so the page must no
        // longer be hidden.
        assertTrue(runPage().requireView().isShown)
    }
}
