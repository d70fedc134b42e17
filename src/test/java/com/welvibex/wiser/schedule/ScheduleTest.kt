/*
 * Robolectric tests of schedules, covering the home screen's schedule tab, a device's
 * ManageScheduleActivity list, the CreateorUpdateSchedule editor, OffsetsScheduleActivity for sun
 * times, deletion, and leaving unsaved. Each device's schedules are named slots, such as
 * schedule_01, in the in-memory cloud. seed and store write the slots directly, while slots, slot
 * and actions read them back, so each test can compare the screens with the cloud. The screens are
 * driven in order: manage opens device control and then the list, and the add button or editFirst
 * opens the editor. choose goes through the offsets screen, and returnResult hands that screen's
 * result to the editor.
 */
package com.welvibex.wiser.schedule

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaSchedule
import com.aylanetworks.aylasdk.AylaScheduleAction
import com.aylanetworks.aylasdk.AylaScheduleAction.AylaScheduleActionFirePoint
import com.aylanetworks.aylasdk.InMemoryCloud
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvibex.wiser.Accounts
import com.welvibex.wiser.R
import com.welvibex.wiser.Screens
import com.welvibex.wiser.ui.devicemanagement.devicecontrol.DeviceControlActivity
import com.welvibex.wiser.ui.home.view.HomeScreenActivity
import com.welvibex.wiser.ui.schedule.manageschedule.ManageScheduleActivity
import com.welvibex.wiser.ui.schedule.modifyschedule.CreateorUpdateSchedule
import com.welvibex.wiser.ui.schedule.offsets.OffsetsScheduleActivity
import com.welvibex.wiser.util.CommonFunc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Schedules: the schedule tab, a device's schedules, add, edit, sun offsets, delete, leaving unsaved. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val email = "ann@example.com"
    private val switch = "WX0000000001"   // "Smart Switch"
    private val dimmer = "WX0000000002"   // "Smart Dimmer"
    /**
     * Days as schedules store them, 1 to 7. The rules tests show 1 as Sunday, 2 as Monday and 7 as
     * Saturday.
     */
    private val everyday = intArrayOf(1, 2, 3, 4, 5, 6, 7)

    /**
     * Runs before each test. fromAddSchedule is static, so it is reset to keep a value left by an
     * earlier test from carrying over.
     */
    @Before
    fun signedInWithTwoDevices() {
        InMemoryCloud.reset()
        Screens.online()
        Accounts.signedIn(email)
        InMemoryCloud.registerDevice(email, switch)
        InMemoryCloud.registerDevice(email, dimmer)
        ManageScheduleActivity.fromAddSchedule = false
    }

    // ---------------------------------------------------------------- cloud side

    private fun device(dsn: String) =
        AylaNetworks.sharedInstance().getSessionManager("WiserSession").deviceManager.deviceWithDSN(dsn)

    /**
     * Schedules come back through a callback, so the !! fails the test if it has not run by the
     * end of Screens.idle.
     */
    private fun slots(dsn: String): Array<AylaSchedule> {
        var out: Array<AylaSchedule>? = null
        device(dsn).fetchSchedules({ out = it }, { throw AssertionError(it.toString()) })
        Screens.idle()
        return out!!
    }

    /**
     * single fails when no slot, or more than one, has this name.
     */
    private fun slot(dsn: String, name: String) = slots(dsn).single { it.name == name }

    /** Writes the fields of [s] to its slot, as the cloud would hold them. */
    private fun store(dsn: String, s: AylaSchedule) {
        device(dsn).updateSchedule(s, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
    }

    /**
     * Each action is rendered as "name value start|end on|off". For example, an active switch-on
     * at start reads "Switch 1 start on".
     */
    private fun actions(dsn: String, name: String): List<String> {
        var out: Array<AylaScheduleAction>? = null
        slot(dsn, name).fetchActions({ out = it }, { throw AssertionError(it.toString()) })
        Screens.idle()
        return out!!.map { "${it.name} ${it.value} ${if (it.isAtStart) "start" else "end"} ${if (it.isActive) "on" else "off"}" }
    }

    /** An active schedule in slot [index], saved as the app saves it: no end is "00:00:00" with an inactive end action. */
    private fun seed(dsn: String, index: Int, name: String, start: String, end: String = "", days: IntArray = everyday) {
        val s = slots(dsn)[index]
        s.isActive = true; s.displayName = name; s.startTimeEachDay = start
        s.endTimeEachDay = if (end == "") "00:00:00" else end; s.daysOfWeek = days
        // Two actions are created. The start action is Switch 1, active. With an end, the end
        // action is Switch 0 and active. With no end, it is Switch 1 and inactive, so a seed with
        // end "" reads back as "Switch 1 start on" and "Switch 1 end off".
        for ((value, point, active) in listOf(Triple("1", AylaScheduleActionFirePoint.AtStart, true),
                Triple(if (end == "") "1" else "0", AylaScheduleActionFirePoint.AtEnd, end != ""))) {
            val a = AylaScheduleAction()
            a.name = "Switch"; a.value = value; a.setScheduleActionFirePoint(point); a.isActive = active
            s.createAction(a, {}, { throw AssertionError(it.toString()) })
        }
        // The slot is written after its actions are created, with isActive set, so the lists treat
        // it as active.
        device(dsn).updateSchedule(s, {}, { throw AssertionError(it.toString()) })
        Screens.idle()
    }

    // ---------------------------------------------------------------- screens

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); Screens.idle() }
    /**
     * The latest dialog of any kind, so it must be read right after the step that opens it.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun dialogTexts() = Screens.texts(dialog().window!!.decorView)
    private fun clickIn(id: Int) { dialog().findViewById<View>(id).performClick(); Screens.idle() }

    /** The schedule tab of the home screen. */
    private fun scheduleTab(home: HomeScreenActivity): RecyclerView {
        // Setting selectedItemId switches the bottom navigation as a tap does, running its
        // selection listener.
        home.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navigation_schedule
        Screens.idle()
        return home.findViewById(R.id.recyclerview_schedule_list)
    }

    /**
     * Texts of each attached child; device headers and schedule rows alike.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { Screens.texts(list.getChildAt(it)) }

    /**
     * Matches on the first text only, and first takes the topmost match.
     */
    private fun row(list: RecyclerView, first: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.texts(it).firstOrNull() == first }

    /** Device control opened as a room row opens it, then "Manage schedules". */
    private fun manage(dsn: String): ManageScheduleActivity {
        // The static aylaDevice is set before launch, and the same extras a room row passes are
        // sent, so device control opens as it does from the room list.
        val d = device(dsn)
        DeviceControlActivity.aylaDevice = d
        val control = Screens.launch(DeviceControlActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity::class.java)
                .putExtra("device", d.deviceName).putExtra("oemModel", d.oemModel))
        click(control, R.id.txtmanageSchedule)
        return Screens.next(control) as ManageScheduleActivity
    }

    /** Taps the first schedule of a device's list; the editor it opens. */
    private fun editFirst(manage: Activity): Activity {
        // Taps child 0, the first attached row.
        manage.findViewById<RecyclerView>(R.id.scheduleRecyclerView).getChildAt(0).performClick()
        return Screens.next(manage)
    }

    private fun comeBackTo(a: Activity) {
        // Pauses and then resumes the activity on the main thread, as coming back to it does. The
        // tests then expect its list to show changes saved elsewhere.
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync { instrumentation.callActivityOnPause(a); instrumentation.callActivityOnResume(a) }
        Screens.idle()
    }

    /** Start or end ([which]) through the time / sunrise / sunset popup ([option]) and the offsets screen. */
    private fun choose(edit: Activity, which: Int, option: Int, onOffsets: (OffsetsScheduleActivity) -> Unit) {
        // Taps the start or end row and picks an entry in the popup. It then lets onOffsets set up
        // the offsets screen, saves that screen, and hands its result back to the editor.
        click(edit, which)
        clickIn(option)
        val offsets = Screens.next(edit) as OffsetsScheduleActivity
        onOffsets(offsets)
        click(offsets, R.id.btnSave)
        returnResult(edit, offsets)
    }

    private fun returnResult(to: Activity, from: Activity) {
        // The offsets screen must have finished after Save. Its result code and intent are then
        // delivered through the editor's shadow, with the offsets screen's own intent as the
        // request.
        assertTrue(from.isFinishing)
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        Screens.idle()
    }

    private fun clock(offsets: OffsetsScheduleActivity, hour: Int, minute: Int) {
        // Values are in 24-hour form: 6 and 45 later show as 6:45 AM in the editor.
        val picker = offsets.findViewById<TimePicker>(R.id.time_picker)
        picker.hour = hour; picker.minute = minute
    }

    /** Turns a number picker to the entry that shows [label], as a person scrolling it does. */
    private fun spin(picker: NumberPicker, label: String) {
        // setValueInternal with notify set to true runs the picker's change listener, which
        // setting value does not. The index is minValue plus the label's position in
        // displayedValues, so a label at position 3 with minValue 0 gives 3. The label must be one
        // of displayedValues.
        val turn = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
        turn.isAccessible = true
        turn.invoke(picker, picker.minValue + picker.displayedValues.indexOf(label), true)
        Screens.idle()
    }

    /**
     * Each click toggles a day. savingWithNoDayChosenAsksForADay unselects Sunday this way.
     */
    private fun days(edit: Activity, vararg ids: Int) = ids.forEach { click(edit, it) }

    /** The offsets screen of a start at sunset, opened on the [stored] offset. */
    private fun offsets(stored: String) = Screens.launch(OffsetsScheduleActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OffsetsScheduleActivity::class.java).putExtra("type", "Sunset")
            .putExtra("type_for", "start").putExtra("offset", stored).putExtra("offsetTemp", stored))

    /** Taps [button]; the cloud answers the first [answers] requests, then the network drops. */
    private fun cutOffAfter(button: View, answers: Int) {
        // Each runOneTask runs a single queued main-looper task. Going offline then makes the
        // remaining cloud calls fail while idling, and going back online leaves the cloud usable
        // for the test's next step.
        button.performClick()
        repeat(answers) { shadowOf(Looper.getMainLooper()).runOneTask() }
        InMemoryCloud.setOffline(true)
        Screens.idle()
        InMemoryCloud.setOffline(false)
    }

    /** Confirms the result popup of a save and returns its message. */
    private fun confirmSave(): String {
        // The cast fails unless the latest dialog is a platform AlertDialog. The message is read
        // before the positive button dismisses it.
        val popup = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val message = shadowOf(popup).message.toString()
        popup.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        return message
    }

    private fun backArrow(a: Activity): View {
        val found = ArrayList<View>()
        // The back arrow is found by its "Back" content description; single fails when there is
        // none or more than one.
        a.window.decorView.findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return found.single()
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun scheduleTabListsActiveSchedulesByDeviceSortedAndARowOpensItForEditing() {
        // Three active schedules over two devices. The tab should first list the devices as
        // collapsed headers, Smart Dimmer before Smart Switch. Expanding the dimmer should list
        // Away, then evening.
        seed(switch, 0, "Morning", "07:00:00")
        seed(dimmer, 1, "evening", "18:30:00")
        seed(dimmer, 2, "Away", "09:00:00")
        val home = Screens.launch(HomeScreenActivity::class.java)
        val list = scheduleTab(home)
        assertEquals(listOf(listOf("Smart Dimmer"), listOf("Smart Switch")), rows(list))

        list.getChildAt(0).performClick(); Screens.idle()
        assertEquals(listOf("Smart Dimmer", "Away", "evening", "Smart Switch"), rows(list).map { it.single() })

        row(list, "evening").performClick()
        val edit = Screens.next(home) as CreateorUpdateSchedule
        assertEquals("Edit schedule", text(edit, R.id.tv_title))
        assertEquals("evening", text(edit, R.id.editSchedulename))
        // The stored 18:30:00 should show as 6:30 PM.
        assertEquals("6:30 PM", text(edit, R.id.txtStarttime))
    }

    /**
     * With no schedules, each of two visits should show the empty message with no loading dialog
     * left showing.
     */
    @Test
    fun scheduleTabSaysNoScheduleAndEndsItsSpinnerOnEveryVisit() {
        val home = Screens.launch(HomeScreenActivity::class.java)
        repeat(2) {
            scheduleTab(home)
            assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txtNoSchedule).visibility)
            assertFalse(dialog().isShowing)
            home.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navigation_home
            Screens.idle()
        }
    }

    @Test
    fun aDevicesSchedulesListTheActiveOnesAndAddTakesTheFirstFreeSlot() {
        // Days 2 to 6 should read Weekdays. A start with an end carries a trailing "-" before the
        // end time. Slot 0 is taken, so Add should pick schedule_02.
        seed(switch, 0, "Morning", "07:05:00", "08:00:00", intArrayOf(2, 3, 4, 5, 6))
        val manage = manage(switch)
        assertEquals("Smart Switch Schedule", text(manage, R.id.tv_title))
        val list = manage.findViewById<RecyclerView>(R.id.scheduleRecyclerView)
        assertEquals(listOf(listOf("Morning", "7:05 AM-", "8:00 AM", "Weekdays")), rows(list))

        click(manage, R.id.img_add_schedule)
        val add = Screens.next(manage) as CreateorUpdateSchedule
        assertEquals("Add schedule", text(add, R.id.tv_title))
        assertEquals("schedule_02", add.aylaSchedule!!.name)
    }

    /**
     * Even with no current device, the list screen should close its loading dialog.
     */
    @Test
    fun aDevicesSchedulesWithNoCurrentDeviceEndTheirLoader() {
        DeviceControlActivity.aylaDevice = null
        Screens.launch(ManageScheduleActivity::class.java)
        assertFalse(dialog().isShowing)
    }

    /**
     * The seeded slot's end is cleared. The row should show only the start, and the editor should
     * hide its end time.
     */
    @Test
    fun aScheduleWhoseEndIsUnsetListsAndOpensWithItsStartAlone() {
        seed(switch, 0, "Porch", "19:00:00")
        store(switch, slot(switch, "schedule_01").also { it.endTimeEachDay = null })
        val manage = manage(switch)
        assertEquals(listOf(listOf("Porch", "7:00 PM", "Every day")), rows(manage.findViewById(R.id.scheduleRecyclerView)))
        assertEquals(View.GONE, editFirst(manage).findViewById<View>(R.id.txtEndtime).visibility)
    }

    @Test
    fun rowsScrolledBackIntoViewShowTheirOwnTimes() {
        // Thirteen schedules are seeded: six clock rows, one sunrise start, three sunset starts
        // and three 07:00 starts. Scrolling to the bottom and back rebinds recycled rows. Every C
        // row should still show its own times and no start icon, even when its view was last used
        // by a sun row.
        for (i in 0 until 6) seed(switch, i, "C$i", "08:00:00", "09:00:00")
        seed(switch, 6, "D", "Sunrise", "22:00:00")
        for (i in 7 until 10) seed(switch, i, "S$i", "Sunset")
        for (i in 10 until 13) seed(switch, i, "N$i", "07:00:00")
        val list = manage(switch).findViewById<RecyclerView>(R.id.scheduleRecyclerView)
        list.scrollBy(0, 100000); Screens.idle()
        list.scrollBy(0, -100000); Screens.idle()
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.filter { Screens.texts(it)[0].startsWith("C") }
        assertTrue(shown.size > 2)
        for (row in shown) {
            assertEquals(listOf("8:00 AM-", "9:00 AM", "Every day"), Screens.texts(row).drop(1))
            assertEquals(null, row.findViewById<TextView>(R.id.tv_schedule_start).compoundDrawables[0])
        }
    }

    @Test
    fun addingOnASlotWithAnEmptyStartOpensWithNoStart() {
        // An empty start in slot 0 should make the add screen hide the start time and keep Add
        // disabled.
        store(switch, slots(switch)[0].also { it.startTimeEachDay = "" })
        val manage = manage(switch)
        click(manage, R.id.img_add_schedule)
        val add = Screens.next(manage)
        assertEquals(View.GONE, add.findViewById<View>(R.id.txtStarttime).visibility)
        assertFalse(add.findViewById<View>(R.id.btnAddSchedule).isEnabled)
    }

    @Test
    fun addingASchedulesSavesItAndItsActionsAndItListsAsActive() {
        val manage = manage(switch)
        click(manage, R.id.img_add_schedule)
        val add = Screens.next(manage) as CreateorUpdateSchedule
        // Add is disabled on an empty form.
        assertFalse(add.findViewById<View>(R.id.btnAddSchedule).isEnabled)
        add.findViewById<EditText>(R.id.editSchedulename).setText("Wake up")
        choose(add, R.id.llStarttime, R.id.cl_time) { clock(it, 6, 45) }
        choose(add, R.id.llEndtime, R.id.cl_time) { clock(it, 7, 30) }
        days(add, R.id.btnMonday, R.id.btnFriday)
        assertEquals("6:45 AM", text(add, R.id.txtStarttime))
        click(add, R.id.btnAddSchedule)
        assertEquals("The schedule has been successfully updated.", confirmSave())
        assertTrue(add.isFinishing)

        val saved = slot(switch, "schedule_01")
        assertTrue(saved.isActive)
        // Times are saved as HH:mm:ss, so 6:45 AM becomes 06:45:00. Monday and Friday are saved as
        // days 2 and 6.
        assertEquals(listOf("Wake up", "06:45:00", "07:30:00"), listOf(saved.displayName, saved.startTimeEachDay, saved.endTimeEachDay))
        assertEquals(listOf(2, 6), saved.daysOfWeek.toList())
        // With an end set, Switch 1 runs at start and Switch 0 at end, both active.
        assertEquals(listOf("Switch 1 start on", "Switch 0 end on"), actions(switch, "schedule_01"))
        comeBackTo(manage)
        assertEquals(listOf(listOf("Wake up", "6:45 AM-", "7:30 AM", "Mon, Fri")),
            rows(manage.findViewById(R.id.scheduleRecyclerView)))
    }

    @Test
    fun editingChangesTheNameAndTheDimmerLevel() {
        // Choosing 40% on the dimmer's picker should add a Level 40 action at start between the
        // two switch actions.
        seed(dimmer, 0, "Night", "21:00:00", "23:00:00")
        val manage = manage(dimmer)
        val edit = editFirst(manage) as CreateorUpdateSchedule
        edit.findViewById<EditText>(R.id.editSchedulename).setText("Late night")
        spin(edit.findViewById(R.id.picker_on_off), "40%")
        click(edit, R.id.btnSave)
        // Advances the main looper by one second of clock time before the result popup is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("The schedule has been successfully updated.", confirmSave())

        assertEquals("Late night", slot(dimmer, "schedule_01").displayName)
        assertEquals(listOf("Switch 1 start on", "Level 40 start on", "Switch 0 end on"), actions(dimmer, "schedule_01"))
        comeBackTo(manage)
        assertEquals("Late night", rows(manage.findViewById(R.id.scheduleRecyclerView)).single().first())
    }

    @Test
    fun savingWithNoDayChosenAsksForADay() {
        // Sunday is the only day, so tapping it leaves none. Save should then show the alert and
        // keep the editor open.
        seed(switch, 0, "Sunday", "10:00:00", days = intArrayOf(1))
        val manage = manage(switch)
        val edit = editFirst(manage)
        days(edit, R.id.btnSunday)
        click(edit, R.id.btnSave)
        assertEquals(listOf("Schedule", "Please select at least one day.", "OK"), dialogTexts())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun startAndFinishAtSunsetAndSunriseWithOffsets() {
        val manage = manage(switch)
        click(manage, R.id.img_add_schedule)
        val add = Screens.next(manage) as CreateorUpdateSchedule
        add.findViewById<EditText>(R.id.editSchedulename).setText("Porch")
        // The start uses the 30-minute-before-sunset preset. The end uses a custom offset of 1:15
        // after sunrise, set through the three pickers of the custom dialog.
        choose(add, R.id.llStarttime, R.id.cl_sunset) { click(it, R.id.tv_30min_bef) }
        choose(add, R.id.llEndtime, R.id.cl_sunrise) {
            click(it, R.id.ll_custom_offset)
            spin(dialog().findViewById(R.id.np_hour), "01")
            spin(dialog().findViewById(R.id.np_minute), "15")
            spin(dialog().findViewById(R.id.picker_before_after), "After")
            clickIn(R.id.btnSet)
        }
        assertEquals("00:30 before sunset", text(add, R.id.txtStarttime))
        assertEquals("01:15 after sunrise", text(add, R.id.txtEndtime))
        days(add, R.id.btnSaturday)
        click(add, R.id.btnAddSchedule)
        confirmSave()

        val saved = slot(switch, "schedule_01")
        // The cloud keeps seconds and capitalised words, while the editor shows "00:30 before
        // sunset". List rows carry a leading space before the offset.
        assertEquals(listOf("00:30:00 Before Sunset", "01:15:00 After Sunrise"), listOf(saved.startTimeEachDay, saved.endTimeEachDay))
        comeBackTo(manage)
        assertEquals(listOf(listOf("Porch", " 00:30 before sunset-", " 01:15 after sunrise", "Saturday")),
            rows(manage.findViewById(R.id.scheduleRecyclerView)))
    }

    @Test
    fun deletingAScheduleFreesItsSlotAndItLeavesBothLists() {
        // Twenty schedules are seeded, S01 to S20. With all of them active, the add button should
        // be invisible.
        for (i in 0 until 20) seed(switch, i, "S%02d".format(i + 1), "08:00:00")
        assertEquals(View.INVISIBLE, manage(switch).findViewById<View>(R.id.img_add_schedule).visibility)

        val home = Screens.launch(HomeScreenActivity::class.java)
        var list = scheduleTab(home)
        list.getChildAt(0).performClick(); Screens.idle()
        row(list, "S01").performClick()
        val edit = Screens.next(home)
        click(edit, R.id.btnDelete)
        assertEquals("Are you sure you want to delete S01?", dialogTexts()[1].trim())
        clickIn(R.id.txtJoin)
        assertEquals("The schedule has been removed.", ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isFinishing)

        val freed = slot(switch, "schedule_01")
        assertFalse(freed.isActive)
        // A freed slot is inactive, has its display name back to the slot name, a start of
        // 00:00:00, an empty end, and no actions.
        assertEquals(listOf("schedule_01", "00:00:00", ""), listOf(freed.displayName, freed.startTimeEachDay, freed.endTimeEachDay))
        assertEquals(emptyList<String>(), actions(switch, "schedule_01"))

        home.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navigation_home
        list = scheduleTab(home)
        list.getChildAt(0).performClick(); Screens.idle()
        // Row 0 is the device header, so row 1 is the first remaining schedule, S02.
        assertEquals("S02", rows(list)[1].single())
        val manage = manage(switch)
        assertEquals(View.VISIBLE, manage.findViewById<View>(R.id.img_add_schedule).visibility)
        click(manage, R.id.img_add_schedule)
        // Add should now take schedule_01, the slot just freed.
        assertEquals("schedule_01", (Screens.next(manage) as CreateorUpdateSchedule).aylaSchedule!!.name)
    }

    @Test
    fun aDeleteCutOffPartWayEndsTheLoaderAndTellsWhy() {
        seed(switch, 0, "Work", "10:00:00")
        val edit = editFirst(manage(switch)) as CreateorUpdateSchedule
        for (answers in 0..1) {   // removing the actions fails, then disabling the schedule fails
            click(edit, R.id.btnDelete)
            cutOffAfter(dialog().findViewById(R.id.txtJoin), answers)
            // After a failed delete, the editor's loading dialog must be closed, the failure alert
            // shown, and the editor left open.
            assertFalse(edit.dialog.isShowing())
            assertEquals(listOf("No internet connection, or the operation failed. Please try again.", "OK"), dialogTexts())
            clickIn(R.id.txtOK)
            assertFalse(edit.isFinishing)
        }
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        // An untouched editor should close on back without asking. After toggling Monday, back
        // should ask first: Cancel stays and OK leaves.
        seed(switch, 0, "Morning", "07:00:00")
        val manage = manage(switch)
        val untouched = editFirst(manage)
        backArrow(untouched).performClick()
        assertTrue(untouched.isFinishing)

        val edit = editFirst(manage)
        days(edit, R.id.btnMonday)
        backArrow(edit).performClick(); Screens.idle()
        assertEquals(listOf("Are you sure?", "You have not saved your changes. Do you want to leave this screen?"),
            dialogTexts().take(2))
        clickIn(R.id.txtCancel)
        assertFalse(edit.isFinishing)
        backArrow(edit).performClick(); Screens.idle()
        clickIn(R.id.txtOK)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun aScheduleWithNoEndOpenedFromTheTabStillHasNoEndAfterSaving() {
        // Seeded with no end and opened from the tab. Saving it unchanged must keep the inactive
        // end action, "Switch 1 end off".
        seed(switch, 0, "Lights", "19:00:00")
        val home = Screens.launch(HomeScreenActivity::class.java)
        val list = scheduleTab(home)
        list.getChildAt(0).performClick(); Screens.idle()
        row(list, "Lights").performClick()
        val edit = Screens.next(home)
        assertEquals(View.GONE, edit.findViewById<View>(R.id.txtEndtime).visibility)
        click(edit, R.id.btnSave)
        confirmSave()
        assertEquals(listOf("Switch 1 start on", "Switch 1 end off"), actions(switch, "schedule_01"))
    }

    // ---------------------------------------------------------------- rules

    @Test
    @Config(qualifiers = "h2000dp")
    fun daysShowAsWeekdaysWeekendsEveryDayOneFullNameOrShortNames() {
        // Six day sets are seeded in slots 0 to 5, named A to F through 'A' + i. The last text of
        // each row is its day label: weekdays, weekends, every day, a single day by its full name,
        // and other sets as short names joined by ", ".
        val cases = listOf(intArrayOf(2, 3, 4, 5, 6), intArrayOf(1, 7), everyday, intArrayOf(4), intArrayOf(2, 4), intArrayOf(1, 2))
        cases.forEachIndexed { i, days -> seed(switch, i, "${'A' + i}", "08:00:00", days = days) }
        val list = manage(switch).findViewById<RecyclerView>(R.id.scheduleRecyclerView)
        assertEquals(listOf("Weekdays", "Weekends", "Every day", "Wednesday", "Mon, Wed", "Sun, Mon"), rows(list).map { it.last() })
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun timesShowIn12hOr24hAndSunTimesWithTheirOffsets() {
        // Three stored forms are used: clock HH:mm:ss, a bare Sunset, and an offset such as
        // "00:15:00 After Sunrise". Rows are sorted by name before comparing, and B has no end, so
        // its row holds one time.
        seed(switch, 0, "A", "18:30:00", "23:05:00")
        seed(switch, 1, "B", "Sunset")
        seed(switch, 2, "C", "00:15:00 After Sunrise", "22:00:00")
        seed(switch, 3, "D", "06:00:00", "Sunset")
        val manage = manage(switch)
        val list = manage.findViewById<RecyclerView>(R.id.scheduleRecyclerView)
        assertEquals(listOf(listOf("A", "6:30 PM-", "11:05 PM"), listOf("B", " sunset"),
            listOf("C", " 00:15 after sunrise-", "10:00 PM"), listOf("D", "6:00 AM-", " sunset")),
            rows(list).map { it.dropLast(1) }.sortedBy { it[0] })

        // After the stored format is switched to 24h and the screen resumed, 18:30:00 shows as
        // 18:30 and 06:00:00 as 6:00. Filtering to rows of three texts drops B.
        CommonFunc.setvalueAgainstKey(manage, "time_format", "24h")
        comeBackTo(manage)
        assertEquals(listOf(listOf("A", "18:30-", "23:05"), listOf("C", " 00:15 after sunrise-", "22:00"), listOf("D", "6:00-", " sunset")),
            rows(list).map { it.dropLast(1) }.filter { it.size == 3 }.sortedBy { it[0] })
        assertEquals("18:30", text(editFirst(manage), R.id.txtStarttime))
    }

    @Test
    fun offsetTextsAndHowTheOffsetsScreenReadsThem() {
        val app = RuntimeEnvironment.getApplication()
        // The formatters drop the seconds, so "00:30:00 Before Sunset" becomes "00:30 Before
        // Sunset". A bare event passes through unchanged.
        assertEquals("Sunset", CommonFunc.offsetTimeFormat(app, "Sunset"))
        assertEquals("00:30 Before Sunset", CommonFunc.offsetTimeFormat(app, "00:30:00 Before Sunset"))
        assertEquals("02:00 After Sunrise", CommonFunc.offsetTimeFormatList(app, "02:00:00 After Sunrise"))

        // saved taps Save and reads the offset extra from the result. shown lists which preset
        // check marks are visible.
        fun saved(o: OffsetsScheduleActivity): String { click(o, R.id.btnSave); return shadowOf(o).resultIntent.getStringExtra("offset")!! }
        fun shown(o: OffsetsScheduleActivity) = listOf(R.id.img_no_offset, R.id.img_30_bef, R.id.img_1h_aft)
            .filter { o.findViewById<View>(it).visibility == View.VISIBLE }

        // A stored 1 hour after sunset marks that preset, and choosing 30 minutes before saves
        // that instead.
        val preset = offsets("01:00:00 After Sunset")
        assertEquals(listOf(R.id.img_1h_aft), shown(preset))
        click(preset, R.id.tv_30min_bef)
        assertEquals("00:30:00 Before Sunset", saved(preset))

        // A sunrise offset on a sunset screen matches no preset. It shows as no offset and saves
        // the bare "Sunset".
        val otherEvent = offsets("00:30:00 Before Sunrise")
        assertEquals(listOf(R.id.img_no_offset), shown(otherEvent))
        assertEquals("Sunset", saved(otherEvent))

        // 01:15 after matches no preset, so no mark shows, and the custom dialog should open on
        // 01, 15, After.
        val custom = offsets("01:15:00 After Sunset")
        assertEquals(listOf<Int>(), shown(custom))
        click(custom, R.id.ll_custom_offset)
        val pickers = listOf(R.id.np_hour, R.id.np_minute, R.id.picker_before_after).map { dialog().findViewById<NumberPicker>(it) }
        assertEquals(listOf("01", "15", "After"), pickers.map { it.displayedValues[it.value] })
        clickIn(R.id.btnSet)
        assertEquals("01:15:00 After Sunset", saved(custom))

        // With an empty stored offset, Set without turning any picker saves 00:01:00 Before
        // Sunset.
        val fresh = offsets("")
        click(fresh, R.id.ll_custom_offset)
        clickIn(R.id.btnSet)
        assertEquals("00:01:00 Before Sunset", saved(fresh))
    }

    @Test
    fun aCustomOffsetSavesTheTimeItsPickersShow() {
        // Each case checks that the saved offset equals what the pickers show. From 00:30 Before,
        // turning the hour to 01 shows and saves 01:00 with the minute at 00. Turning minute to 20
        // and then hour to 02 from 01:15 After shows and saves 02:15. btnReSet between turns
        // leaves only the later minute of 10.
        fun spinIn(id: Int, label: String) = spin(dialog().findViewById(id), label)
        /** The custom dialog opened on [stored] and turned by [turn]: the time its pickers show, and the offset saved. */
        fun custom(stored: String, turn: () -> Unit): List<String> {
            val o = offsets(stored)
            click(o, R.id.ll_custom_offset)
            turn()
            val shown = listOf(R.id.np_hour, R.id.np_minute, R.id.picker_before_after)
                .map { dialog().findViewById<NumberPicker>(it) }.joinToString(" ") { it.displayedValues[it.value] }
            clickIn(R.id.btnSet)
            click(o, R.id.btnSave)
            return listOf(shown, shadowOf(o).resultIntent.getStringExtra("offset")!!)
        }
        assertEquals(listOf("01 00 Before", "01:00:00 Before Sunset"), custom("00:30:00 Before Sunset") { spinIn(R.id.np_hour, "01") })
        assertEquals(listOf("00 15 After", "00:15:00 After Sunset"), custom("01:15:00 After Sunset") { spinIn(R.id.np_hour, "00") })
        assertEquals(listOf("02 15 After", "02:15:00 After Sunset"),
            custom("01:15:00 After Sunset") { spinIn(R.id.np_minute, "20"); spinIn(R.id.np_hour, "02") })
        assertEquals(listOf("00 10 Before", "00:10:00 Before Sunset"),
            custom("") { spinIn(R.id.np_hour, "01"); clickIn(R.id.btnReSet); spinIn(R.id.np_minute, "10") })
    }

    @Test
    fun savingChecksTheTimesAndReplacesTheActions() {
        // An end of 09:00 before a 10:00 start, and an end equal to the start, are each rejected
        // with a message while the editor stays open. Then 11:00 with Off on the picker saves
        // Switch 0 at start and Switch 1 at end.
        seed(switch, 0, "Work", "10:00:00", "12:00:00")
        val manage = manage(switch)
        val edit = editFirst(manage) as CreateorUpdateSchedule
        choose(edit, R.id.llEndtime, R.id.cl_time) { clock(it, 9, 0) }
        click(edit, R.id.btnSave)
        assertEquals("The end time must be later than the start time.", confirmSave())
        choose(edit, R.id.llEndtime, R.id.cl_time) { clock(it, 10, 0) }
        click(edit, R.id.btnSave)
        assertEquals("The start and end times must be different.", confirmSave())
        assertFalse(edit.isFinishing)

        choose(edit, R.id.llEndtime, R.id.cl_time) { clock(it, 11, 0) }
        spin(edit.findViewById(R.id.picker_on_off), "Off")
        click(edit, R.id.btnSave)
        confirmSave()
        assertEquals("11:00:00", slot(switch, "schedule_01").endTimeEachDay)
        assertEquals(listOf("Switch 0 start on", "Switch 1 end on"), actions(switch, "schedule_01"))
    }

    @Test
    fun aSaveCutOffPartWayTellsWhyAndStaysOpen() {
        seed(switch, 0, "Work", "10:00:00", "12:00:00")
        val edit = editFirst(manage(switch))
        // Each try starts where the last stopped: removing the old actions fails (1), making the end
        // action fails with the start one made (3), making the start action fails (2).
        for (answers in listOf(1, 3, 2)) {
            cutOffAfter(edit.findViewById(R.id.btnSave), answers)
            // The failure message is expected to be the network error's own text.
            assertEquals("Unable to resolve host \"cloud\": No address associated with hostname", confirmSave())
            assertFalse(edit.isFinishing)
        }
    }
}
