/*
 * Edits availability for one calendar day, passed in as a serialized Day extra, and shows its
 * slots in a list beside an hour column whose scrolling is kept in step with it. init finds the
 * views and then calls setData, which loads the Day and stores it in Prefs under
 * "current_day_slots"; Reset and a failed full-day request read that stored day back to restore
 * the slots. Saving, and turning a blocked day back on, both post the slot list, the repeat dates
 * and the week status to setDayAvailability. A successful request sets isAvailabilityChanged, so
 * performBackAction returns the updated Day and a reload flag as the activity result. The
 * availability switch gets its listener only after setData has set its first state, so that first
 * state never starts a request.
 */
package com.obvalin.activities

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.EZLOGISTICS.DELIVERER.R
import com.obvalin.adapter.EditAvailabilityAdapter
import com.obvalin.adapter.HourViewAdapterForEdit
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.customview.ScrollViewForCalender
import com.obvalin.customview.ScrollViewForHoursView
import com.obvalin.dialog.AlertDialog
import com.obvalin.dialog.OptionsDialog
import com.obvalin.dialog.RepeatAvailabilityDialog
import com.obvalin.model.UniversalPojo
import com.obvalin.model.availability.Day
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.RestClient
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.DateUtils
import com.obvalin.utility.Prefs
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own click listener for the buttons and the overlay, and as the checked-change
 * listener for the availability switch.
 */
class EditScheduleActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * These view ids are used both to find the buttons in init and to tell them apart by view.id
     * in onClick.
     */
    private val iBack: Int = R.id.llBack
    private val iReset = com.obvalin.R.id.btnReset
    private val iSave = com.obvalin.R.id.btnSave
    private val iSetRepeat = com.obvalin.R.id.rlRepeat
    /**
     * The Reset/Save bar; setResetSaveVisibility is the only place that shows or hides it.
     */
    private var llResetSave: LinearLayout? = null


    /**
     * The hour column and the slot area each scroll in their own view; setupScrollingSystem
     * mirrors one onto the other.
     */
    private lateinit var hoursScrollView: ScrollViewForHoursView
    private lateinit var scrollViewForCalender: ScrollViewForCalender

    /**
     * The day being edited. Saving and the full-day action change its slots in place, and
     * performBackAction returns it to the caller.
     */
    internal var day: Day? = null
    internal lateinit var switchAvailability: SwitchCompat
    internal lateinit var tvConfirmUnAvailable: TextView
    private lateinit var tvTitle: TextView
    internal lateinit var tvMarkAvailable: TextView
    private lateinit var tvFullDayAvailability: TextView
    private lateinit var rlOverlay: RelativeLayout
    private lateinit var recyclerView: RecyclerView
    internal lateinit var imgPointingArrow: ImageView
    private lateinit var rlRepeat: RelativeLayout
    private lateinit var tvRepeat: TextView
    private lateinit var btnReset: Button
    private lateinit var btnSave: Button


    /**
     * Stays null until the repeat dialog is confirmed. It is sent as copy_to_date_json, and Reset
     * and an "unavailable" save clear it.
     */
    internal var jsonArrayRepeat: JSONArray? = null
    /**
     * Built once and then reused, so reopening it keeps the earlier choices; Reset drops it so
     * that a fresh one is built.
     */
    private var repeatDialog: RepeatAvailabilityDialog? = null
    /**
     * Null means it has not been worked out yet; onCheckedChanged fills it the first time the
     * switch changes.
     */
    internal var isBusyOnThatDay: Boolean? = null
    /**
     * Only when this is true does performBackAction set RESULT_OK with the updated day.
     */
    internal var isAvailabilityChanged = false
    /**
     * Stays 0 unless the repeat dialog returns "every_week_status"; it goes with every request.
     */
    private var everyWeekStatus: Int = 0
    /**
     * Set when a save that carried repeat dates succeeds, and returned as "reload_availability".
     */
    internal var reloadAvailability = false
    internal var editAvailabilityAdapter: EditAvailabilityAdapter? = null

    protected override fun init(layoutResourceId: Int) {
        // The layout argument is ignored and activity_edit_schedule is always inflated, so every
        // findViewById below runs against that layout.
        super.init(com.obvalin.R.layout.activity_edit_schedule)
        tvTitle = findViewById(R.id.tvTitle)
        switchAvailability = findViewById(com.obvalin.R.id.switchAvailablity)
        rlOverlay = findViewById(com.obvalin.R.id.rlOverlay)
        // A tap on the overlay reaches onClick, which has no branch for its id, so the overlay
        // takes the tap and nothing happens.
        rlOverlay.setOnClickListener(this)
        tvFullDayAvailability = findViewById(com.obvalin.R.id.tvFullDayAvailability)
        tvConfirmUnAvailable = findViewById(com.obvalin.R.id.tvConfirmUnAvailable)
        tvMarkAvailable = findViewById(com.obvalin.R.id.tvMarkAvailable)
        imgPointingArrow = findViewById(com.obvalin.R.id.imgPointingArrow)
        // Screen density, used to turn the fixed dp height below into pixels.
        val dpConversion = resources.displayMetrics.density

        recyclerView = findViewById(com.obvalin.R.id.availability_recycler_view)
        // The height is 180 * 24 = 4320 dp turned into pixels; at a density of 2.0 that is 8640 +
        // 0.5, which truncates to 8640 px. The + 0.5f rounds to the nearest pixel.
        recyclerView.layoutParams.height = (180 * 24 * dpConversion + 0.5f).toInt()
        recyclerView.setHasFixedSize(true)
        // With nested scrolling off, the list does not take part in nested scroll events, and
        // scrolling is left to the view that encloses it.
        recyclerView.isNestedScrollingEnabled = false
        val linearLayoutManagerChecklist = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManagerChecklist

        val recyclerViewHour = findViewById<RecyclerView>(com.obvalin.R.id.hour_recycler_view)
        val adapterHourView = HourViewAdapterForEdit(this)
        // It gets the same computed height as the availability list, so the two columns have the
        // same length.
        recyclerViewHour.layoutParams.height = (180 * 24 * dpConversion + 0.5f).toInt()
        recyclerViewHour.setHasFixedSize(true)
        recyclerViewHour.isNestedScrollingEnabled = false
        val linearLayoutManagerHourView = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        recyclerViewHour.layoutManager = linearLayoutManagerHourView
        recyclerViewHour.adapter = adapterHourView
        llResetSave = findViewById(com.obvalin.R.id.llSaveReset)
        rlRepeat = findViewById(iSetRepeat)
        tvRepeat = findViewById(com.obvalin.R.id.tvRepeat)
        btnReset = findViewById(iReset)
        btnSave = findViewById(iSave)
        Utils.setOnClickListener(this, btnSave, btnReset, findViewById(iBack), rlRepeat)

        // setData needs recyclerView, tvTitle and the overlay views found first, and
        // setupScrollingSystem must run before any user scrolling. setStrings sets only label
        // texts, so it can run last.
        setData()
        setupScrollingSystem()
        setStrings()
    }

    private fun setStrings() {
        findViewById<TextView>(com.obvalin.R.id.tvMessage).text = Restring.getString(this, com.obvalin.R.string.tap_to_edit_availability)
        findViewById<TextView>(com.obvalin.R.id.tvAvailableLabel).text = Restring.getString(this, com.obvalin.R.string.available)
        findViewById<TextView>(com.obvalin.R.id.tvUnavailableLabel).text = Restring.getString(this, com.obvalin.R.string.unavailable)
        findViewById<TextView>(com.obvalin.R.id.tvBusyLabel).text = Restring.getString(this, com.obvalin.R.string.busy)
        findViewById<TextView>(com.obvalin.R.id.tvRepeat).text = Restring.getString(this, com.obvalin.R.string.repeat_this_day_on)

        findViewById<TextView>(com.obvalin.R.id.tvMarkAvailable).text = Restring.getString(this, com.obvalin.R.string.mark_available_to_change)
        findViewById<TextView>(com.obvalin.R.id.tvConfirmUnAvailable).text = Restring.getString(this, com.obvalin.R.string.confirm_unavailable)

        btnReset.text = Restring.getString(this, com.obvalin.R.string.reset_text)
        btnSave.text = Restring.getString(this, com.obvalin.R.string.save)
    }

    private fun setData() {
        // The caller must put the Day under its class name. The cast to a non-null Day throws if
        // that extra is missing.
        day = intent.getSerializableExtra(Day::class.java.name) as Day
        // This stored day is what Reset and a failed full-day request use to restore the slots.
        Prefs.with(this).save("current_day_slots", day)

        // Turns the stored UTC timestamp pattern into the user's date format and locale for the
        // title.
        val displayDate = DateUtils.getInstance().parseDateAs(day!!.dateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Dependencies.getDateFormat(this), Dependencies.getLocale(this))
        tvTitle.text = Utils.assign(displayDate)

        val slots = day!!.getSlots()
        editAvailabilityAdapter = EditAvailabilityAdapter(this, slots)
        recyclerView.adapter = editAvailabilityAdapter

        // A blocked day opens switched off, with the overlay and the "mark available" hint showing
        // and repeat hidden.
        if (day!!.isDayBlocked) {
            tvMarkAvailable.visibility = View.VISIBLE
            imgPointingArrow.visibility = View.VISIBLE
            tvConfirmUnAvailable.visibility = View.GONE
            tvFullDayAvailability.text = Restring.getString(this, com.obvalin.R.string.unavailable)
            rlOverlay.visibility = View.VISIBLE
            switchAvailability.isChecked = false
            // A grey track for the off state, the same colour onCheckedChanged uses.
            switchAvailability.trackDrawable.setColorFilter(ContextCompat.getColor(this, com.obvalin.R.color.separator), PorterDuff.Mode.SRC_IN)
            rlRepeat.visibility = View.GONE
        } else {
            tvFullDayAvailability.text = Restring.getString(this, com.obvalin.R.string.available)
        }


        // The listener is attached last, so setting isChecked above does not call
        // onCheckedChanged.
        switchAvailability.setOnCheckedChangeListener(this)
    }

    /**
     * Each listener scrolls the other view to the same offset. View.scrollTo reports a change only
     * when the offset differs, so the echo stops once both views are at the same position.
     */
    private fun setupScrollingSystem() {
        scrollViewForCalender = findViewById(com.obvalin.R.id.scrollViewForCalander)
        hoursScrollView = findViewById(com.obvalin.R.id.hoursScrollView)
        scrollViewForCalender.setOnScrollChangedListener(object : ScrollViewForCalender.OnScrollChangedListener {
            override fun onScrollChanged(who: ScrollViewForCalender?, l: Int, t: Int, oldl: Int, oldt: Int) {
                hoursScrollView.scrollTo(l, t)
            }
        })
        hoursScrollView.setOnScrollChangedListener(object : ScrollViewForHoursView.OnScrollChangedListener {
            override fun onScrollChanged(who: ScrollView?, l: Int, t: Int, oldl: Int, oldt: Int) {
                scrollViewForCalender.scrollTo(l, t)
            }
        })
    }


    /**
     * Left empty; all setup happens in init.
     */
    override fun render(savedInstanceState: Bundle?) {
    }

    override fun onClick(view: View) {
        val viewId = view.id
        if (viewId == iBack) {
            performBackAction()
        } else if (viewId == iReset) {
            // The adapter gets the slots of the stored day, and the day field itself is not
            // reassigned.
            val newDay = Prefs.with(this).getObject("current_day_slots", Day::class.java)
            editAvailabilityAdapter!!.reset(newDay.getSlots())
            setResetSaveVisibility(false)
            // Turning the switch on here fires onCheckedChanged. For a blocked day that calls
            // makeAvailableForFullDay, which sends a request at once.
            if (!switchAvailability.isChecked) {
                switchAvailability.isChecked = true
            }
            jsonArrayRepeat = null
            repeatDialog = null
            tvRepeat.text = Restring.getString(this, com.obvalin.R.string.repeat_this_day_on)
            AppManager.getInstance().logFirebaseEvent("sched_available_reset")
        } else if (viewId == iSave) {
            AppManager.getInstance().logFirebaseEvent("sched_available_save")
            performSaveAction()
        } else if (viewId == iSetRepeat) {
            // The dialog is built only on the first tap; after that the same instance is shown
            // again.
            if (repeatDialog == null)
                repeatDialog = RepeatAvailabilityDialog.Builder(this@EditScheduleActivity).setCalendar(day!!.dateTime).listener(object : RepeatAvailabilityDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle) {
                        // An empty selection puts back the default "repeat this day on" label and
                        // leaves the Save bar as it was; one or more dates show the Save bar.
                        everyWeekStatus = backpack.getInt("every_week_status")
                        jsonArrayRepeat = getRepeatJsonArray(backpack.getStringArrayList("repeat_json"))
                        val count = jsonArrayRepeat!!.length()
                        tvRepeat.text = if (count > 0) backpack.getString("repeat_availability_text") else Restring.getString(this@EditScheduleActivity, com.obvalin.R.string.repeat_this_day_on)
                        if (count > 0) {
                            setResetSaveVisibility(true)
                        }
                    }
                }).build()
            repeatDialog!!.show()
            AppManager.getInstance().logFirebaseEvent("sched_repeat_on")
        }
    }

    /**
     * Wraps each date string in an object of its own. For example, ["a","b"] becomes
     * [{"local_date_time":"a"},{"local_date_time":"b"}]. The list must not be null.
     */
    private fun getRepeatJsonArray(alRepeat: ArrayList<String>?): JSONArray {
        val jsonArray = JSONArray()
        var jsonObject: JSONObject
        for (strRepeat in alRepeat!!) {
            jsonObject = JSONObject()
            try {

                jsonObject.put("local_date_time", strRepeat)
                jsonArray.put(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return jsonArray
    }

    /**
     * Builds calendar_information_json from the day's slots and posts it together with the repeat
     * dates. After a success it updates the local day to match and leaves the screen.
     */
    private fun performSaveAction() {
        var jsonArray = JSONArray()
        val isUnavailableCheckbox = !switchAvailability.isChecked
        var availableStatus: Int

        for (slot in day!!.getSlots()) {
            availableStatus = slot.availableStatus
            // Busy slots are never sent and never changed.
            if (availableStatus == Constants.AvailableStatus.BUSY.status)
                continue
            var jsonObject = JSONObject()
            try {

                // Selected slots flip their availability when saved
                if (Constants.AvailableStatus.getStatusByCode(availableStatus) === Constants.AvailableStatus.AVAILABLE_SELECTED) {
                    slot.availableStatus =  Constants.AvailableStatus.UNAVAILABLE.status
                } else if (Constants.AvailableStatus.getStatusByCode(availableStatus) === Constants.AvailableStatus.UNAVAILABLE_SELECTED) {
                    slot.availableStatus =  Constants.AvailableStatus.AVAILABLE.status
                }
                jsonObject.put("slot_timming", slot.slotTimming)
                // When the switch is off, every non-busy slot is sent as UNAVAILABLE, whatever its
                // own status. Otherwise the flipped status is sent. The flip is written into day's
                // slots before the request, so it stays even if the request fails.
                jsonObject.put("available_status", if (isUnavailableCheckbox) Constants.AvailableStatus.UNAVAILABLE.status else slot.availableStatus)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            jsonArray.put(jsonObject)
        }
        // An "unavailable" save drops the repeat dates, so copy_to_date_json is sent as null.
        if (isUnavailableCheckbox) {
            jsonArrayRepeat = null
        }
        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).add("local_date_time", day!!.dateTime).add("calendar_information_json", jsonArray).add("copy_to_date_json", jsonArrayRepeat).add("every_week_status", everyWeekStatus).build()
        RestClient.getApiInterface(this).setDayAvailability(params.map).enqueue(object : ResponseResolver<CommonResponse>(this@EditScheduleActivity, true, true) {
            override fun success(commonResponse: CommonResponse) {
                // AVAIBALITY_STATUS_CHANGED takes the edit and view flags from the response and
                // shows the server message. The screen closes only after that alert is dismissed.
                if (Codes.StatusCode.get(commonResponse.status) === Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    isAvailabilityChanged = true
                    try {
                        val availableStatusPojo = commonResponse.toResponseModel(UniversalPojo::class.java)
                        day!!.availableStatusChanged = true
                        day!!.isEdit = availableStatusPojo.fleet_calendar__edit_status == 1
                        day!!.isView = availableStatusPojo.fleet_calendar__view_status == 1
                        AlertDialog.Builder(this@EditScheduleActivity).message(commonResponse.message).listener(object : AlertDialog.Listener {
                            override fun performPostAlertAction(purpose: Int, bundle: Bundle) {
                                performBackAction()
                            }
                        }).build().show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    isAvailabilityChanged = true
                    // Repeat dates changed other days too, so the caller is told to reload instead
                    // of relying on this one day.
                    if (jsonArrayRepeat != null && jsonArrayRepeat!!.length() > 0)
                        reloadAvailability = true
                    else if (isUnavailableCheckbox) {
                        // Mirrors the "unavailable" save in the local copy, leaving busy slots as
                        // they are.
                        for (slot in day!!.getSlots()) {
                            if (slot.availableStatus != Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
                                slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status)
                            }
                        }
                        // The day counts as fully blocked (1) only when it has no busy slot; with
                        // busy slots it stays 0.
                        day!!.setIsDayBlocked(if (!isBusyOnThatDay!!) 1 else 0)
                        AppManager.getInstance().logFirebaseEvent("sched_unavailable")
                    } else {
                        day!!.setIsDayBlocked(0)
                    }
                    performBackAction()
                }

            }

            override fun failure(error: APIError) {
                // Turning the switch back on fires onCheckedChanged, which hides the overlay and
                // the Save bar again.
                switchAvailability.isChecked = true
            }
        })
    }

    /**
     * With no successful request the result is not set, so the caller gets Activity's default
     * RESULT_CANCELED; either way Transition.exit is called.
     */
    internal fun performBackAction() {
        if (isAvailabilityChanged) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable(Day::class.java.name, day)
            bundle.putBoolean("reload_availability", reloadAvailability)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
        }
        Transition.exit(this)
    }

    public override fun onBackPressed() {
        performBackAction()
    }

    fun setResetSaveVisibility(isChanged: Boolean) {
        llResetSave!!.visibility = if (isChanged) View.VISIBLE else View.GONE
    }

    /**
     * Recolours the track, works out once whether the day has busy slots, and then either asks for
     * confirmation or updates the overlay, the hints, the Save bar and the repeat row.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            switchAvailability.trackDrawable.setColorFilter(ContextCompat.getColor(this, com.obvalin.R.color.green), PorterDuff.Mode.SRC_IN)
        } else {
            switchAvailability.trackDrawable.setColorFilter(ContextCompat.getColor(this, com.obvalin.R.color.separator), PorterDuff.Mode.SRC_IN)
        }
        // The loop sets false on each slot and stops at the first BUSY one. For example, statuses
        // [AVAILABLE, BUSY] give true.
        if (isBusyOnThatDay == null) {
            for (slot in day!!.getSlots()) {
                isBusyOnThatDay = false
                if (slot.availableStatus == Constants.AvailableStatus.getStatus(Constants.AvailableStatus.BUSY)) {
                    isBusyOnThatDay = true
                    break
                }
            }

        }
        tvFullDayAvailability.text = if (isChecked) Restring.getString(this, com.obvalin.R.string.available) else Restring.getString(this, com.obvalin.R.string.unavailable)
        // Switching off a day with busy slots goes through a confirmation dialog first and changes
        // no visibilities here.
        if (!isChecked && isBusyOnThatDay!!) {
            showMessage()
        } else {
            rlOverlay.visibility = if (isChecked) View.GONE else View.VISIBLE
            tvConfirmUnAvailable.visibility = View.VISIBLE
            tvMarkAvailable.visibility = View.GONE
            imgPointingArrow.visibility = View.GONE
            // Switching off shows Save/Reset, because the change only reaches the server through
            // Save; switching on hides them.
            setResetSaveVisibility(!isChecked)
            rlRepeat.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Turning a blocked day on does not wait for Save: it sends the full-day request right
            // away.
            if (day!!.isDayBlocked && isChecked) {
                makeAvailableForFullDay()
            }
        }
    }

    /**
     * English builds the sentence from separate strings plus the task name; other languages use
     * the single busy_error_message string. OK saves with the switch off, and Cancel turns the
     * switch back on.
     */
    private fun showMessage() {
        val message: String
        if (appManager.isEnglishLanguage(this)) {
            val un_available = Restring.getString(this, com.obvalin.R.string.unavailable_text)
            val but_you_do_have_few_accepted = Restring.getString(this, com.obvalin.R.string.but_you_do_have_few_accepted)
            val taskName = appManager.getTaskName(this)
            val s_word = Restring.getString(this, com.obvalin.R.string.s_word)
            var pending = Restring.getString(this, com.obvalin.R.string.pending_tasks)
            // Lowercased with the app's chosen language, not the device locale.
            pending = pending.lowercase(Locale(AppManager.getInstance().getLanguage(this)))
            message = "$un_available $but_you_do_have_few_accepted $taskName$s_word $pending!"
        } else {
            message = Restring.getString(this, com.obvalin.R.string.busy_error_message)
        }
        OptionsDialog.Builder(this).message(message).positiveButton(com.obvalin.R.string.ok_text).negativeButton(com.obvalin.R.string.cancel_text).listener(object : OptionsDialog.Listener {
            override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                performSaveAction()
            }

            override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
                // Fires onCheckedChanged with true, which hides the overlay and turns the track
                // green.
                switchAvailability.isChecked = true
            }
        }).build().show()
    }

    /**
     * Sets every slot, busy ones included, to AVAILABLE. The adapter is reset before the request so
     * the change shows at once.
     */
    private fun makeAvailableForFullDay() {
        // Each slot's status is changed in place as it is added, so the adapter reset below shows
        // the new state before the server answers.
        var jsonArray = JSONArray()
        for (slot in day!!.getSlots()) {
            var jsonObject = JSONObject()
            try {

                jsonObject.put("slot_timming", slot.slotTimming)
                slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status)
                jsonObject.put("available_status", Constants.AvailableStatus.AVAILABLE.status)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            jsonArray.put(jsonObject)
        }
        editAvailabilityAdapter!!.reset(day!!.getSlots())
        // Sends the same parameter set as performSaveAction, including any repeat dates already
        // chosen.
        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).add("local_date_time", day!!.dateTime).add("calendar_information_json", jsonArray).add("copy_to_date_json", jsonArrayRepeat).add("every_week_status", everyWeekStatus).build()
        RestClient.getApiInterface(this).setDayAvailability(params.map).enqueue(object : ResponseResolver<CommonResponse>(this@EditScheduleActivity, true, true) {
            override fun success(commonResponse: CommonResponse) {
                if (Codes.StatusCode.get(commonResponse.status) === Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    isAvailabilityChanged = true
                    try {
                        val availableStatusPojo = commonResponse.toResponseModel(UniversalPojo::class.java)
                        day!!.availableStatusChanged = true
                        day!!.isEdit = availableStatusPojo.fleet_calendar__edit_status == 1
                        day!!.isView = availableStatusPojo.fleet_calendar__view_status == 1
                        AlertDialog.Builder(this@EditScheduleActivity).message(commonResponse.message).listener(object : AlertDialog.Listener {
                            override fun performPostAlertAction(purpose: Int, bundle: Bundle) {
                                performBackAction()
                            }
                        }).build().show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // Unlike performSaveAction, this stays on the screen. The stored day is
                    // replaced so that a later Reset or failure restores this unblocked state.
                    isAvailabilityChanged = true
                    day!!.setIsDayBlocked(0)
                    Prefs.with(this@EditScheduleActivity).save("current_day_slots", day)
                    editAvailabilityAdapter!!.updateDay()
                }
            }

            override fun failure(error: APIError) {
                // The slots in the list come back from the stored day, but the day field keeps the
                // AVAILABLE statuses set above.
                val oldDay = Prefs.with(this@EditScheduleActivity).getObject("current_day_slots", Day::class.java)
                editAvailabilityAdapter!!.reset(oldDay.getSlots())
                // This fires onCheckedChanged with false, which changes the overlay and the Save
                // bar; the lines after it run later and so decide the final visibilities.
                switchAvailability.isChecked = false
                tvMarkAvailable.visibility = View.VISIBLE
                imgPointingArrow.visibility = View.VISIBLE
                tvConfirmUnAvailable.visibility = View.GONE
                setResetSaveVisibility(false)
            }
        })
    }

}
