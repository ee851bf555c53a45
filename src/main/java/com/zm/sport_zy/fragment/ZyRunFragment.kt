/*
 * Runs a countdown timer of 30 or 60 minutes, shows the current Monday-to-Sunday week with today
 * highlighted, records one daily clock-in in shared preferences, and offers two numeric pickers.
 * Views are looked up and wired in onFragmentFirstVisible rather than onCreateView, so
 * onCreateView must have inflated rootView first. The timer is driven by the Handler: each
 * MSG_TICK message decrements remainingSeconds and posts the next tick one second later until
 * zero. Clock-ins are stored as a JSON array under RECORD_KEY. saveClockIn appends to that array,
 * then refreshClockInStatus re-reads it to update the label for the selected day.
 */
package com.zm.sport_zy.fragment

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.mediamain.android.rg.g
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.common.util.StringUtils
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.sport_zy.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class ZyRunFragment : BaseFragment() {

    private var titleOne: AppCompatTextView? = null
    private var titleTwo: AppCompatTextView? = null
    private var titleThree: AppCompatTextView? = null
    private var titleFour: AppCompatTextView? = null
    private var titleFive: AppCompatTextView? = null
    private var titleSix: AppCompatTextView? = null
    private var titleSeven: AppCompatTextView? = null
    private var clockInText: AppCompatTextView? = null
    private var weekLeft: AppCompatTextView? = null
    private var weekCenter: AppCompatTextView? = null
    private var weekRight: AppCompatTextView? = null
    private var minText: AppCompatTextView? = null
    private var timeDescText: AppCompatTextView? = null
    private var startImage: AppCompatImageView? = null
    private var pauseImage: AppCompatImageView? = null
    private var resetImage: AppCompatImageView? = null
    private var countTimeOne: AppCompatTextView? = null
    private var countTimeTwo: AppCompatTextView? = null
    private var countOneLayout: RelativeLayout? = null
    private var countTwoLayout: RelativeLayout? = null
    private var sportLayout: LinearLayout? = null
    private var rootView: View? = null
    /**
     * Position in weekDays (0 is Monday) of the date matched as today; it stays 0 when no date in
     * the week matches.
     */
    private var selectedIndex = 0
    /**
     * Filled with seven yyyy-MM-dd strings in onFragmentFirstVisible; refreshClockInStatus and
     * saveClockIn index into it, so they must not run before that fill.
     */
    private val weekDays = mutableListOf<String>()
    /**
     * Bound to the looper of the thread that constructs the fragment; TimerCallback updates views,
     * so that thread has to be the UI thread.
     */
    private var handler = Handler(TimerCallback())
    /**
     * Seconds left in the countdown; it is rewound to the full length only by updateDurationText.
     */
    private var remainingSeconds = HALF_HOUR_SECONDS
    private var thirtyMinuteMode = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
            com.whjby.ynt.R.layout.hw_run_fragment,
            container,
            false
        )
        return rootView
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        titleOne = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_one)
        titleTwo = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_two)
        titleThree = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_three)
        titleFour = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_four)
        titleFive = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_five)
        titleSix = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_six)
        titleSeven = rootView?.findViewById(com.whjby.ynt.R.id.tv_title_seven)
        clockInText = rootView?.findViewById(com.whjby.ynt.R.id.tv_dk)
        weekLeft = rootView?.findViewById(com.whjby.ynt.R.id.tv_week_left)
        weekCenter = rootView?.findViewById(com.whjby.ynt.R.id.tv_week_center)
        weekRight = rootView?.findViewById(com.whjby.ynt.R.id.tv_week_right)
        minText = rootView?.findViewById(com.whjby.ynt.R.id.tv_min)
        startImage = rootView?.findViewById(com.whjby.ynt.R.id.iv_start)
        pauseImage = rootView?.findViewById(com.whjby.ynt.R.id.iv_pause)
        countTimeOne = rootView?.findViewById(com.whjby.ynt.R.id.tv_count_time_one)
        countTimeTwo = rootView?.findViewById(com.whjby.ynt.R.id.tv_count_time_two)
        timeDescText = rootView?.findViewById(com.whjby.ynt.R.id.tv_time_desc)
        resetImage = rootView?.findViewById(com.whjby.ynt.R.id.tv_reset)
        countOneLayout = rootView?.findViewById(com.whjby.ynt.R.id.rl_count_one)
        countTwoLayout = rootView?.findViewById(com.whjby.ynt.R.id.rl_count_two)
        sportLayout = rootView?.findViewById(com.whjby.ynt.R.id.ll_sport)

        // remainingSeconds is not reset here, so starting after a pause resumes from the paused
        // value; the first decrement comes one second after the tap.
        startImage?.setOnClickListener {
            startImage?.visibility = View.INVISIBLE
            pauseImage?.visibility = View.VISIBLE
            handler.sendEmptyMessageDelayed(MSG_TICK, ONE_SECOND_MS)
        }
        // Dropping the pending tick freezes the countdown while keeping remainingSeconds.
        pauseImage?.setOnClickListener {
            startImage?.visibility = View.VISIBLE
            pauseImage?.visibility = View.GONE
            handler.removeMessages(MSG_TICK)
        }
        // Switching modes rewinds remainingSeconds to the new full length; if the timer was
        // running, the pending tick is replaced so the next decrement comes a full second after
        // the switch.
        minText?.setOnClickListener {
            thirtyMinuteMode = !thirtyMinuteMode
            updateDurationText()
            if (handler.hasMessages(MSG_TICK)) {
                handler.removeMessages(MSG_TICK)
                handler.sendEmptyMessageDelayed(MSG_TICK, ONE_SECOND_MS)
            }
        }
        // Stops the timer and restores the full length of the current mode without changing the
        // mode.
        resetImage?.setOnClickListener {
            handler.removeMessages(MSG_TICK)
            updateDurationText()
            startImage?.visibility = View.VISIBLE
            pauseImage?.visibility = View.GONE
        }
        clockInText?.setOnClickListener {
            saveClockIn(selectedIndex)
        }
        // Type 1 limits the choices so the first value cannot exceed the one currently shown in
        // countTimeTwo.
        countOneLayout?.setOnClickListener {
            showOptionDialog(1) {
                countTimeOne?.text = it
            }
        }
        sportLayout?.setOnClickListener {
            router.push("/hw_run/zy_ynt_sport")
        }

        // The first value is lowered to match when it exceeds the newly picked second value; e.g.
        // first 4, pick 2, and both become 2. Both texts must parse as integers, or toInt throws
        // NumberFormatException.
        countTwoLayout?.setOnClickListener {
            showOptionDialog(0) {
                val oldOne = countTimeOne?.text ?: 0
                if (oldOne.toString().toInt() > it.toInt()) {
                    countTimeOne?.text = it
                }
                countTimeTwo?.text = it
            }
        }

        val times = arrayOfNulls<String>(7)

        // Dates use the same pattern for display and for comparison with g.b.d() and with the
        // stored currentDay values.
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd")
        val ca: Calendar = Calendar.getInstance()
        //让日历的星期从星期一开始
        ca.firstDayOfWeek = Calendar.MONDAY
        //定位到本周的星期一
        ca[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        // Because the week starts on Monday, setting DAY_OF_WEEK moves backwards from a Sunday
        // (six days back) rather than forward to the next Monday. Each pass then records the
        // current date and advances one day.
        for (index in 0..6) {
            times[index] = df.format(ca.time)
            ca.add(Calendar.DATE, 1)//日期加一
            // times[index] was formatted before the add, so this is the date for this pass, not
            // the next day.
            val time = times[index].toString()
            val todayData = g.b.d()
            if (todayData == time) {
                selectedIndex = index
            }
            weekDays.add(time)
        }

        // Maps the matched index to its title view; only one title is highlighted.
        when (selectedIndex) {
            0 -> {
                selectWeekDay(titleOne)
            }

            1 -> {
                selectWeekDay(titleTwo)
            }

            2 -> {
                selectWeekDay(titleThree)
            }

            3 -> {
                selectWeekDay(titleFour)
            }

            4 -> {
                selectWeekDay(titleFive)
            }

            5 -> {
                selectWeekDay(titleSix)
            }

            6 -> {
                selectWeekDay(titleSeven)
            }
        }
        LogUtils.debug(TAG,"===${weekDays}")
        refreshClockInStatus()

    }

    /**
     * Resets all seven titles to the unselected look before highlighting selectedTitle. Text
     * colours change only while the fragment is attached to an activity.
     */
    private fun selectWeekDay(selectedTitle: AppCompatTextView?) {
        titleOne?.setBackgroundResource(R.color.transparent)
        titleTwo?.setBackgroundResource(R.color.transparent)
        titleThree?.setBackgroundResource(R.color.transparent)
        titleFour?.setBackgroundResource(R.color.transparent)
        titleFive?.setBackgroundResource(R.color.transparent)
        titleSix?.setBackgroundResource(R.color.transparent)
        titleSeven?.setBackgroundResource(R.color.transparent)
        activity?.let { activity ->
            titleOne?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            titleTwo?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            titleThree?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            titleFour?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            titleFive?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            titleSix?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            titleSeven?.setTextColor(ContextCompat.getColor(activity, R.color.gray_999999))
            selectedTitle?.setTextColor(ContextCompat.getColor(activity, R.color.white))
        }
        selectedTitle?.setBackgroundResource(com.whjby.ynt.R.drawable.hw_run_top_red_ground)
        // Updates the clock-in label for the newly highlighted day.
        refreshClockInStatus()
    }

    /**
     * Scans stored records in order; the first record whose currentDay equals the selected date
     * sets the clocked-in look and returns. Each non-matching record before it sets the
     * not-clocked-in look, so a non-empty store with no match ends as not clocked in. An empty
     * store leaves the label as it was.
     */
    private fun refreshClockInStatus() {
        val recordJson =
            configs.getSp(Kue.kue).getString(RECORD_KEY, "")
        LogUtils.debug(TAG,"当前保存的打卡数据${recordJson}当前选中日期===${weekDays[selectedIndex]}")
        if (!StringUtils.isEmpty(recordJson)) {
            // JSONArray throws JSONException if the stored text is not a valid JSON array, as does
            // the JSONObject cast for a non-object element.
            val array = JSONArray(recordJson)
            val length = array.length()
            for (index in 0 until length) {
                val recordObj = array[index] as JSONObject
                recordObj.getInt("position")
                val currentDay = recordObj.getString("currentDay")
                if (weekDays[selectedIndex] == currentDay) {
                    clockInText?.setBackgroundResource(com.whjby.ynt.R.drawable.hw_run_dk_ground)
                    clockInText?.text = "已打卡"
                    // The colour is applied only while the fragment is attached to an activity.
                    activity?.run {
                        clockInText?.setTextColor(Color.parseColor("#F66161"))
                    }
                    return
                }

                clockInText?.setBackgroundResource(com.whjby.ynt.R.drawable.hw_run_un_dk_ground)
                clockInText?.text = "未打卡"
                activity?.run {
                    clockInText?.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
    }

    /**
     * Builds a full-width bottom dialog with five options. For type 1 the number in countTimeTwo
     * decides how many stay visible: e.g. 3 hides tv_end4 and tv_end5, leaving three. Any other
     * number, and type 0, shows all five. The callback and the dialog are handed to each option's
     * EndOptionListener.
     */
    private fun showOptionDialog(type: Int = 0, callback: (String) -> Unit) {
        val alertDialog = Dialog(context, R.style.DialogCommon)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setCancelable(true)
        val view: View = View.inflate(context, com.whjby.ynt.R.layout.ynt_dialog_end, null)
        alertDialog.setContentView(view)
        val window = alertDialog.window
        // The attributes are changed on the window's copy and set back so the width, height and
        // gravity take effect.
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        alertDialog.window.attributes = params
        if (type == 1) {
            // Throws NumberFormatException if countTimeTwo does not hold an integer.
            when ((countTimeTwo?.text ?: 0).toString().toInt()) {
                1 -> {
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end2).visibility = View.GONE
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end3).visibility = View.GONE
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end4).visibility = View.GONE
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end5).visibility = View.GONE
                }

                2 -> {
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end3).visibility = View.GONE
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end4).visibility = View.GONE
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end5).visibility = View.GONE
                }

                3 -> {
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end4).visibility = View.GONE
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end5).visibility = View.GONE
                }

                4 -> {
                    view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end5).visibility = View.GONE
                }
                else -> {
                    //什么都不做
                }
            }
        }
        val endText1 = view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end1)
        endText1.setOnClickListener(EndOptionListener(endText1, callback, alertDialog))
        val endText2 = view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end2)
        endText2.setOnClickListener(EndOptionListener(endText2, callback, alertDialog))
        val endText3 = view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end3)
        endText3.setOnClickListener(EndOptionListener(endText3, callback, alertDialog))
        val endText4 = view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end4)
        endText4.setOnClickListener(EndOptionListener(endText4, callback, alertDialog))
        val endText5 = view.findViewById<TextView>(com.whjby.ynt.R.id.tv_end5)
        endText5.setOnClickListener(EndOptionListener(endText5, callback, alertDialog))
        alertDialog.show()
    }

    /**
     * Sets the display text and remainingSeconds together, so every call also rewinds the
     * countdown. It is called by the mode toggle, by reset, and when the countdown finishes.
     */
    private fun updateDurationText() {
        if (thirtyMinuteMode) {
            minText?.text = "30:00"
            timeDescText?.text = "点击数字切换为60min"
            remainingSeconds = HALF_HOUR_SECONDS
        } else {
            minText?.text = "60:00"
            timeDescText?.text = "点击数字切换为30min"
            remainingSeconds = HOUR_SECONDS
        }
    }

    /**
     * Adds at most one record per date, so repeated taps on the same day leave the array
     * unchanged. It still writes the array back every time. apply updates the in-memory
     * preferences at once, so the refresh below sees the new record.
     */
    private fun saveClockIn(index: Int) {
        val recordJson =
            configs.getSp(Kue.kue).getString(RECORD_KEY, "")
        val array = if (!StringUtils.isEmpty(recordJson)) {
            JSONArray(recordJson)
        } else {
            JSONArray()
        }

        var hasClockIn = false
        val length = array.length()
        for (recordIndex in 0 until length) {
            val recordObj = array[recordIndex] as JSONObject
            val currentDay = recordObj.getString("currentDay")
            if (weekDays[selectedIndex] == currentDay) {
                hasClockIn = true
                break
            }
        }
        if (!hasClockIn) {
            val recordObj = JSONObject()
            // position stores the index argument; the date comes from selectedIndex.
            recordObj.put("position", index)
            recordObj.put("currentDay", weekDays[selectedIndex])
            array.put(recordObj)
        }
        val edit = configs.getSp(Kue.kue).edit()
        edit.putString(RECORD_KEY, array.toString())
        edit.apply()
        refreshClockInStatus()
    }

    /**
     * Each tick decrements first, then formats the remaining seconds for display; e.g. from 1800,
     * the first tick shows 1799. At zero it stops, restores the start button and rewinds to the
     * full length of the current mode. Returning false lets the Handler's own handleMessage run
     * too.
     */
    private inner class TimerCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if (message.what == MSG_TICK) {
                remainingSeconds -= 1
                val duration = SportStepJsonUtils.getTimeByMinStep(remainingSeconds)
                minText?.text = duration
                // Uses <= so the countdown still ends if the value ever drops below zero.
                if (remainingSeconds <= 0L) {
                    handler.removeMessages(MSG_TICK)
                    startImage?.visibility = View.VISIBLE
                    pauseImage?.visibility = View.GONE
                    updateDurationText()
                } else {
                    // Posting the next tick only from here keeps at most one tick pending at a
                    // time.
                    handler.sendEmptyMessageDelayed(MSG_TICK, ONE_SECOND_MS)
                }
            }
            return false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pending tick so TimerCallback does not touch views after the view hierarchy
        // is gone.
        handler.removeMessages(MSG_TICK)
    }

    companion object {

        fun create(): ZyRunFragment {
            return ZyRunFragment()
        }

        const val TAG = "ZyRunFragment"
        /**
         * The preference key as stored; changing its spelling would orphan existing clock-in
         * records.
         */
        const val RECORD_KEY = "runnning_dk_record"
        /**
         * Countdown lengths are in seconds, matching the one-second decrement per tick.
         */
        const val HALF_HOUR_SECONDS = 30L * 60L
        const val HOUR_SECONDS = 60L * 60L
        private const val ONE_SECOND_MS = 1000L
        private const val MSG_TICK = 3
    }
}
