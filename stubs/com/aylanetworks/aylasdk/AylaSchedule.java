// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One of a device's fixed schedule slots. Fetched schedules are copies bound to their device:
 * their fields change nothing until AylaDevice.updateSchedule, while the action calls go to the
 * cloud at once.
 */
public class AylaSchedule {

    private final String name;
    private String displayName;
    private boolean active;
    private String startTimeEachDay = "00:00:00";
    private String endTimeEachDay = "";
    private int[] daysOfWeek = {1, 2, 3, 4, 5, 6, 7};
    private int duration;
    private boolean utc;
    private String startDate;
    private String endDate;
    private String direction;

    /** The device this copy was fetched from; null on the cloud's own record. */
    private AylaDevice device;
    /** The actions, kept on the cloud's own record only. */
    final List<AylaScheduleAction> actions = new ArrayList<>();

    private AylaSchedule(String name) {
        this.name = name;
        this.displayName = name;
    }

    /** A fresh, inactive slot. */
    static AylaSchedule slot(String name) {
        return new AylaSchedule(name);
    }

    /** A copy of the fields of the given schedule, bound to the given device. */
    static AylaSchedule copyOf(AylaSchedule s, AylaDevice device) {
        AylaSchedule c = new AylaSchedule(s.name);
        c.copyFields(s);
        c.device = device;
        return c;
    }

    void copyFields(AylaSchedule s) {
        displayName = s.displayName;
        active = s.active;
        startTimeEachDay = s.startTimeEachDay;
        endTimeEachDay = s.endTimeEachDay;
        daysOfWeek = s.daysOfWeek == null ? null : s.daysOfWeek.clone();
        duration = s.duration;
        utc = s.utc;
        startDate = s.startDate;
        endDate = s.endDate;
        direction = s.direction;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getStartTimeEachDay() { return startTimeEachDay; }
    public void setStartTimeEachDay(String startTimeEachDay) { this.startTimeEachDay = startTimeEachDay; }
    public String getEndTimeEachDay() { return endTimeEachDay; }
    public void setEndTimeEachDay(String endTimeEachDay) { this.endTimeEachDay = endTimeEachDay; }
    public int[] getDaysOfWeek() { return daysOfWeek; }
    public void setDaysOfWeek(int[] daysOfWeek) { this.daysOfWeek = daysOfWeek; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isUtc() { return utc; }
    public void setUtc(boolean utc) { this.utc = utc; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }

    /** The cloud's record of this slot. */
    private AylaSchedule record() throws AylaError {
        if (device == null) {
            throw new AylaError(AylaError.ErrorType.Precondition, "Schedule is not bound to a device");
        }
        return device.scheduleRecord(name);
    }

    public AylaAPIRequest<AylaScheduleAction[]> fetchActions(Response.Listener<AylaScheduleAction[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> copies(record().actions), ok, err);
    }

    public AylaAPIRequest<AylaScheduleAction> createAction(AylaScheduleAction action,
            Response.Listener<AylaScheduleAction> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            AylaSchedule rec = record();
            AylaScheduleAction stored = action.copy();
            stored.key = name + "-action-" + System.nanoTime();
            rec.actions.add(stored);
            return stored.copy();
        }, ok, err);
    }

    public AylaAPIRequest<AylaAPIRequest.EmptyResponse> deleteAllActions(
            Response.Listener<AylaAPIRequest.EmptyResponse> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            record().actions.clear();
            return new AylaAPIRequest.EmptyResponse();
        }, ok, err);
    }

    /** Stores the given actions over the stored ones with the same key. */
    public AylaAPIRequest<AylaScheduleAction[]> updateActions(AylaScheduleAction[] updated,
            Response.Listener<AylaScheduleAction[]> ok, ErrorListener err) {
        return InMemoryCloud.call(() -> {
            AylaSchedule rec = record();
            List<AylaScheduleAction> result = new ArrayList<>();
            for (AylaScheduleAction a : updated) {
                int i = indexOf(rec.actions, a.key);
                if (i < 0) {
                    throw InMemoryCloud.notFound("Schedule action");
                }
                rec.actions.set(i, a.copy());
                result.add(a.copy());
            }
            return result.toArray(new AylaScheduleAction[0]);
        }, ok, err);
    }

    private static int indexOf(List<AylaScheduleAction> actions, String key) {
        for (int i = 0; key != null && i < actions.size(); i++) {
            if (key.equals(actions.get(i).key)) {
                return i;
            }
        }
        return -1;
    }

    private static AylaScheduleAction[] copies(List<AylaScheduleAction> actions) {
        AylaScheduleAction[] out = new AylaScheduleAction[actions.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = actions.get(i).copy();
        }
        return out;
    }

    @Override
    public String toString() {
        return "AylaSchedule{name:" + name + ", displayName:" + displayName + ", active:" + active + "}";
    }
}
