/*
 * Shows a running-sport screen with four title tabs and four tappable panels. onCreateView
 * inflates the layout into rootView. onFragmentFirstVisible then looks up every view from rootView
 * and attaches the listeners, so the view fields stay null until that first call. Tapping a title
 * puts that tab's string in the shared tv_label and restyles the tabs through selectTab. Tapping a
 * panel passes its index, 0 to 3, to showDescDialog, which picks a title and body for a bottom
 * dialog.
 */
package com.zm.sport_zy.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.sport_zy.R
import com.whjby.ynt.R as YntR

@Route(path = "/hw_run/zy_ynt_sport")
class ZyRunSportFragment : BaseFragment() {

    /**
     * Kept so onFragmentFirstVisible can look up child views after onCreateView has returned;
     * every lookup goes through a safe call, so a null rootView leaves all view fields null.
     */
    private var rootView: View? = null
    private var ll_back: LinearLayout? = null
    private var tv_title_one: AppCompatTextView? = null
    private var tv_title_two: AppCompatTextView? = null
    private var tv_title_three: AppCompatTextView? = null
    private var tv_title_four: AppCompatTextView? = null
    private var tv_label: AppCompatTextView? = null
    private var rl_one: RelativeLayout? = null
    private var rl_two: RelativeLayout? = null
    private var rl_three: RelativeLayout? = null
    private var rl_four: RelativeLayout? = null

    companion object {
        const val TAG = "ZyRunFragment"
        const val RECORD_KEY = "runnning_dk_record"
        /**
         * 60 × 30 gives 1800, and ONE_HOUR gives 60 × 60 = 3600.
         */
        const val THIRTY_MINUTES = 60L * 30L
        const val ONE_HOUR = 60L * 60L
        private const val MILLIS_PER_SECOND = 1000L
        private const val TAB_COUNT = 3
        fun newInstance(): ZyRunSportFragment {
            return ZyRunSportFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(YntR.layout.hw_run_sport_fragment, container, false)
        return rootView
    }

    /**
     * Runs the lookups and listener setup once, on first visibility, instead of in onCreateView,
     * so no tab or panel reacts to taps before then.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        rl_one = rootView?.findViewById(YntR.id.rl_one)
        rl_two = rootView?.findViewById(YntR.id.rl_two)
        rl_three = rootView?.findViewById(YntR.id.rl_three)
        rl_four = rootView?.findViewById(YntR.id.rl_four)
        ll_back = rootView?.findViewById(YntR.id.ll_back)
        tv_title_one = rootView?.findViewById(YntR.id.tv_title_one)
        tv_title_two = rootView?.findViewById(YntR.id.tv_title_two)
        tv_title_three = rootView?.findViewById(YntR.id.tv_title_three)
        tv_title_four = rootView?.findViewById(YntR.id.tv_title_four)
        tv_label = rootView?.findViewById(YntR.id.tv_label)
        ll_back?.setOnClickListener {
            router.back()
        }
        tv_title_one?.setOnClickListener {
            // The label changes first, then selectTab restyles the tabs, so the label always
            // matches the tab shown as selected.
            tv_label?.text = getString(YntR.string.hw_run_sport_one)
            selectTab(tv_title_one)
        }
        tv_title_two?.setOnClickListener {
            tv_label?.text = getString(YntR.string.hw_run_sport_two)
            selectTab(tv_title_two)
        }
        tv_title_three?.setOnClickListener {
            tv_label?.text = getString(YntR.string.hw_run_sport_three)
            selectTab(tv_title_three)
        }
        tv_title_four?.setOnClickListener {
            tv_label?.text = getString(YntR.string.hw_run_sport_four)
            selectTab(tv_title_four)
        }
        rl_one?.setOnClickListener {
            // Each panel passes a fixed index that picks its text pair in the when block of
            // showDescDialog.
            showDescDialog(0)
        }
        rl_two?.setOnClickListener {
            showDescDialog(1)
        }
        rl_three?.setOnClickListener {
            showDescDialog(2)
        }
        rl_four?.setOnClickListener {
            showDescDialog(3)
        }
    }

    // Shows the description of the chosen item in a full-width dialog at the bottom of the screen.
    private fun showDescDialog(type: Int) {
        val descDialog = Dialog(context, R.style.DialogCommon)
        // The dialog closes both on a tap outside it and on the back key.
        descDialog.setCanceledOnTouchOutside(true)
        descDialog.setCancelable(true)
        val contentView = View.inflate(
            context,
            YntR.layout.ynt_dialog_desc,
            null
        )
        var tv_title: AppCompatTextView? = contentView?.findViewById(R.id.tv_title)
        var tv_content: AppCompatTextView? = contentView?.findViewById(R.id.tv_content)
        descDialog.setContentView(contentView)
        val win: Window = descDialog.window!!
        // Full width, content height and bottom gravity make the dialog a sheet along the bottom
        // edge. The attributes are written back to the window so the change takes effect.
        val lp = win.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        descDialog.window!!.attributes = lp
        // Any index outside 0 to 3 leaves the title and content as the layout defines them.
        when (type) {
            0 -> {
                tv_title?.text = getString(YntR.string.hw_run_title_one)
                tv_content?.text = getString(YntR.string.hw_run_bottom_one)
            }

            1 -> {
                tv_title?.text = getString(YntR.string.hw_run_title_two)
                tv_content?.text = getString(YntR.string.hw_run_bottom_two)
            }

            2 -> {
                tv_title?.text = getString(YntR.string.hw_run_title_three)
                tv_content?.text = getString(YntR.string.hw_run_bottom_three)
            }

            3 -> {
                tv_title?.text = getString(YntR.string.hw_run_title_four)
                tv_content?.text = getString(YntR.string.hw_run_bottom_four)
            }
        }
        // Shown only after the text is filled, so the dialog never appears blank.
        descDialog.show()
    }

    /**
     * Resets all four titles to a transparent background, gray text and normal weight, then
     * highlights tv. Passing null leaves every tab unselected.
     */
    private fun selectTab(tv: AppCompatTextView?) {
        tv_title_one?.setBackgroundResource(R.color.transparent)
        tv_title_two?.setBackgroundResource(R.color.transparent)
        tv_title_three?.setBackgroundResource(R.color.transparent)
        tv_title_four?.setBackgroundResource(R.color.transparent)
        // Color lookup needs a context, so while the fragment has no activity the reset colors and
        // the white text are skipped.
        activity?.let { activity ->
            tv_title_one?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            tv_title_two?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            tv_title_three?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            tv_title_four?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))

            tv_title_one?.paint?.isFakeBoldText = false
            tv_title_two?.paint?.isFakeBoldText = false
            tv_title_three?.paint?.isFakeBoldText = false
            tv_title_four?.paint?.isFakeBoldText = false

            tv?.setTextColor(ContextCompat.getColor(activity, R.color.white))
        }
        // The red background and bold weight sit outside the activity check, so they always apply,
        // even when the text color was not set.
        tv?.setBackgroundResource(YntR.drawable.hw_run_top_red_ground)
        tv?.paint?.isFakeBoldText = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
