/*
 * Bottom-anchored picker dialog with two wheels: the days on one, and on the other the hour slots
 * of the day now selected. Each constructor reads the work start and end hours (9 and 21 when
 * blank) and the preset delay from the app config. It then builds a DaysEntities, either from a
 * server JSON day list or from the current clock. onCreate wires the day wheel so each change or
 * finished scroll rebuilds the hour wheel through updateHour and records the chosen day in the
 * entity. OK turns the selected day and slot into a DateBody for the listener, so the entity must
 * exist before onCreate, because the day adapter reads entity.dates.
 */
package com.h.app.ui.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择时间
 */
public class HuodongNewDateDialog extends Dialog {
    private static final String TAG = "NewDateDialog";

    /**
     * Day keys use an unpadded month and a two-digit day; display text uses a padded month and day
     * plus the weekday name.
     */
    private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-M-dd");
    public static SimpleDateFormat formatYMDdisp = new SimpleDateFormat("MM-dd E");
    WheelView dayView;
    WheelView hourView;
    Button okButton;

    OnOkClickListener okListener;
    private WindowManager.LayoutParams lp;

    public interface OnOkClickListener {
        void onOkClickListener(DateBody body);
    }

    private boolean scrollingDay = false;
    private boolean scrollingHour = false;

    /**
     * istoday is the number of days generated from the clock; this form never uses a server list.
     */
    public HuodongNewDateDialog(Context context, int theme,
                                OnOkClickListener listener, int istoday) {
        super(context, theme);
        this.okListener = listener;

        String worktimebegin = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimebegin;
        String worktimeend = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimeend;
        if (TextUtils.isEmpty(worktimebegin)) {
            worktimebegin = "9";
        }
        if (TextUtils.isEmpty(worktimeend)) {
            worktimeend = "21";
        }
        // Integer.valueOf throws NumberFormatException if the configured hours are not plain
        // integers.
        this.workbegin = Integer.valueOf(worktimebegin);
        this.workend = Integer.valueOf(worktimeend);
        // The calendar is handed to DaysEntities, which may move it one day forward, so after
        // construction this field need not hold the current time.
        calendar = Calendar.getInstance(Locale.CHINA);
        presetdelayhour = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().presetdelayhour;
        entity = new DaysEntities(calendar, istoday, presetdelayhour, 1, null);
    }

    /**
     * A non-empty dateList makes the entity parse that JSON instead of generating days, and
     * istoday is then ignored.
     */
    public HuodongNewDateDialog(Context context, int theme,
                                OnOkClickListener listener, int istoday, String dateList) {
        super(context, theme);
        this.okListener = listener;

        String worktimebegin = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimebegin;
        String worktimeend = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().worktimeend;
        if (TextUtils.isEmpty(worktimebegin)) {
            worktimebegin = "9";
        }
        if (TextUtils.isEmpty(worktimeend)) {
            worktimeend = "21";
        }
        this.workbegin = Integer.valueOf(worktimebegin);
        this.workend = Integer.valueOf(worktimeend);
        calendar = Calendar.getInstance(Locale.CHINA);
        presetdelayhour = YxhdCustomApp.getApp().getAppHConfig().getMyConfig().presetdelayhour;
        entity = new DaysEntities(calendar, istoday, presetdelayhour, 1, dateList);
    }

    public HuodongNewDateDialog(Context context) {
        // Theme 0, no listener and one generated day; without a listener, OK does nothing.
        this(context, 0, null, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_date_dialog, null);
        setContentView(view);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);

        // Bottom gravity with full width and wrapped height makes the dialog a sheet along the
        // screen's lower edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // A RuntimeException from dismiss is caught and dropped, so the click cannot
                    // crash the app.
                    dismiss();
                } catch (RuntimeException e) {
                }
            }
        });
        okButton = (Button) view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; closing it after a choice is left to the
                // listener.
                if (okListener != null) {
                    int dayId = dayView.getCurrentItem();
                    int hourId = hourView.getCurrentItem();
                    DaysEntity ent = entity.dates.get(dayId);
                    // When the chosen day has no slots, updateHour leaves index 0 on an empty
                    // list, so this check returns instead of throwing.
                    if (hourId < 0 || hourId >= ent.hours.size()) {
                        return;
                    }
                    MyHours hour = ent.hours.get(hourId);
                    // hour.hour is the slot label; starthour is 25 for the "立即" entry and for
                    // server hours without a value.
                    DateBody dbody = new DateBody(ent.dayDisplayValue, ent.dayValue, hour.hour,
                            hour.starthour, presetdelayhour);
                    okListener.onOkClickListener(dbody);
                }
            }

        });
        dayView = (WheelView) view.findViewById(R.id.day);
        hourView = (WheelView) view.findViewById(R.id.hour);
        dayView.setVisibleItems(1);
        dayView.setViewAdapter(new DaysAdapter(getContext()));

        dayView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // While a drag is in progress, changes are ignored; onScrollingFinished runs the
                // same update once, so the hour wheel is not rebuilt for every day passed over.
                if (!scrollingDay) {
                    try {
                        // An empty or short dates list throws here; the Throwable catch only
                        // prints it and the hour wheel stays as it was.
                        DaysEntity day = entity.dates.get(newValue);

                        updateHour(hourView, day, newValue);
                        entity.currentDayIndex = newValue;
                        entity.currentDay = day.dayName;

                        entity.currentEntity = day;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dayView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrollingDay = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrollingDay = false;
                try {
                    // The same steps as onChanged, using the item the wheel finally settled on.
                    int newValue = dayView.getCurrentItem();
                    DaysEntity day = entity.dates.get(newValue);
                    updateHour(hourView, day, newValue);
                    entity.currentDayIndex = newValue;
                    entity.currentDay = day.dayName;

                    entity.currentEntity = day;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // Moving to item 1 and back to 0 and then notifying 1→0 calls onChanged with newValue 0,
        // which fills the hour wheel for the first day.
        dayView.setCurrentItem(1, true);
        dayView.setCurrentItem(0, true);
        dayView.notifyChangingListeners(1, 0);
        hourView.setCurrentItem(0);

    }

    /**
     * Rebuilds the hour wheel from the day's slot labels while keeping the previous index when the
     * new list is long enough, and otherwise clamping it to the last entry. For example, index 5
     * on a day with 3 slots gives len1 = 2, so index 2 is selected; an empty list gives index 0.
     */
    protected void updateHour(WheelView hourView, DaysEntity daysEntity, int currentItem) {
        ArrayList<MyHours> hour = daysEntity.hours;
        int len = hour.size();
        String[] item = new String[len];
        for (int i = 0; i < len; i++) {
            item[i] = hour.get(i).hour;
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), item);
        hourView.setViewAdapter(adapter);
        int currentHour = hourView.getCurrentItem();
        int len1 = item.length - 1;
        if (len1 < currentHour) {
            if (len1 < 0) {
                len1 = 0;
            }
            hourView.setCurrentItem(len1);
        } else {
            hourView.setCurrentItem(currentHour);
        }

    }

    /**
     * Reads entity.dates on every call rather than copying it, so the count and the day texts
     * always match the entity's current list.
     */
    private class DaysAdapter extends AbstractWheelTextAdapter {
        protected DaysAdapter(Context context) {
            super(context, R.layout.country_layout, 0);
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return entity.dates.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return entity.dates.get(index).dayDisplayValue;
        }
    }

    /**
     * These defaults are replaced in every constructor, because field initializers run before the
     * constructor body.
     */
    private int workbegin = 9;
    private int workend = 21;
    private int presetdelayhour = 2;
    private Calendar calendar;
    DaysEntities entity;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

    /**
     * Inner class, so it can use the dialog's workbegin and workend. The dialog's wheel listeners
     * update currentDayIndex, currentDay and currentEntity.
     */
    public class DaysEntities {
        public int currentDayIndex;
        public int currentHourIndex;
        public String currentDay;
        public String currentHour;
        public String currentMinu;
        public DaysEntity currentEntity;
        public ArrayList<DaysEntity> dates = new ArrayList<DaysEntity>();

        /**
         * officalDhour is the slot length in hours and afterSend is the lead time before today's
         * first slot; neither is used on the server path.
         */
        public DaysEntities(Calendar calendar, int dayOfpaly, int officalDhour, int afterSend,
                            String dateList) {
            if (TextUtils.isEmpty(dateList)) {
                generateClientEntity(calendar, dayOfpaly, officalDhour, afterSend);
            } else {
                generateServerEntity(calendar, dateList);
            }
        }

        /**
         * Adjusts only the first day's slots against the clock at call time. At 17h with two slots
         * it prepends 18–20. With one slot it prepends 19–21 unless the time is 20:30 or later.
         * With more than two slots and "立即" first, it swaps the first two entries, so ["立即", A, B]
         * becomes [A, "立即", B].
         */
        public void rePailie() {
            Calendar curCalendar = Calendar.getInstance(Locale.CHINA);
            int hour = curCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = curCalendar.get(Calendar.MINUTE);

            int len = dates.size();
            if (len > 0) {
                DaysEntity de = dates.get(0);
                ArrayList<MyHours> hours = de.hours;
                int hourLen = hours.size();
                if (hourLen > 0) {
                    if (hourLen == 2 && hour == 17) {
                        MyHours liji2 = new MyHours();
                        liji2.hour = "18点－20点";
                        liji2.starthour = 18;
                        hours.add(0, liji2);
                    } else if (hourLen == 1) {
                        if (hour == 20 && minute >= 30) {

                        } else {
                            MyHours liji = new MyHours();
                            liji.hour = "19点－21点";
                            liji.starthour = 19;
                            hours.add(0, liji);
                        }

                    } else if (hourLen > 2) {
                        MyHours fisrt = hours.get(0);
                        MyHours second = hours.get(1);
                        if ("立即".equalsIgnoreCase(fisrt.hour)) {
                            hours.remove(1);
                            hours.remove(0);
                            hours.add(0, fisrt);
                            hours.add(0, second);
                        }
                    }
                }
            }
        }

        /**
         * Expects an array of objects with "value", "show" and an optional "hours" array of
         * {value, show}; entries that are not objects are skipped. Only the JSONArray constructor
         * can throw here, so malformed text leaves dates empty.
         */
        public void generateServerEntity(Calendar calendar2, String dateList) {
            try {
                JSONArray dateListJson = new JSONArray(dateList);
                if (dateListJson != null) {
                    int len = dateListJson.length();
                    for (int index = 0; index < len; index++) {
                        JSONObject dayjson = dateListJson.optJSONObject(index);
                        if (dayjson != null) {
                            DaysEntity dayObject = new DaysEntity();
                            // dayName and dayValue both take "value", matching how generated days
                            // set dayValue equal to dayName.
                            dayObject.dayName = dayjson.optString("value");
                            dayObject.dayValue = dayjson.optString("value");
                            dayObject.dayDisplayValue = dayjson.optString("show");
                            JSONArray hourJsoArray = dayjson.optJSONArray("hours");
                            if (hourJsoArray != null) {
                                int hourLen = hourJsoArray.length();
                                for (int hourindex = 0; hourindex < hourLen; hourindex++) {
                                    JSONObject hourJson = hourJsoArray.optJSONObject(hourindex);
                                    if (hourJson != null) {
                                        MyHours object = new MyHours();
                                        // A missing hour value defaults to 25, the same number the
                                        // generated "立即" entry uses.
                                        object.starthour = hourJson.optInt("value", 25);
                                        object.hour = hourJson.optString("show");
                                        dayObject.hours.add(object);
                                    }
                                }

                            }

                            dates.add(dayObject);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * From 'hour' o'clock onward (hour ≥ workend), every day starts with tomorrow and gets the
         * full set of slots from workbegin. Otherwise the first day starts after the lead time,
         * with "立即" prepended during work hours, and later days start at workbegin. Each slot [j,
         * j+officalDhour] is kept only if it ends by workend.
         */
        protected void generateClientEntity(Calendar calendar, int dayOfpaly, int officalDhour,
                                            int afterSend) {
            int year = calendar.get(Calendar.YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);// 24小时制
            int minute = calendar.get(Calendar.MINUTE);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            boolean istomorrow = false;
            if (minute == 0) {
                if (hour >= workend) {
                    istomorrow = true;
                }
            } else {
                if (hour >= workend) {
                    istomorrow = true;
                }
            }
            if (istomorrow) {
                // Relies on Calendar's default lenient mode, so day + 1 on the month's last day
                // rolls over into the next month.
                calendar.set(year, month, day + 1, hour, minute);
            }
            int dayOfPlay = dayOfpaly;
            int dhour;
            int firstHour = hour;
            for (int i = 0; i < dayOfPlay; i++) {
                DaysEntity object = new DaysEntity();
                // A clone is used so each day offsets the shared base by i without moving it.
                Calendar newCalendar = (Calendar) calendar.clone();
                newCalendar.add(Calendar.DAY_OF_YEAR, i);

                // dayValue takes dayName, as the server's days give both the same "value".
                object.dayName = formatYMD.format(newCalendar.getTime()).toString();
                object.dayValue = object.dayName;
                object.dayDisplayValue = formatYMDdisp.format(newCalendar.getTime()).toString();

                if (istomorrow) {
                    // With 9, 21 and 2-hour slots, j runs 9 to 19, giving 11 slots from 09点-11点 to
                    // 19点-21点.
                    firstHour = workbegin;
                    ArrayList<MyHours> hours = object.hours;
                    for (int j = firstHour; j < workend; j++) {
                        MyHours h = new MyHours();
                        int end = j + officalDhour;
                        if (end <= workend) {
                            h.starthour = j;
                            h.hour = String.format("%02d点-%02d点", j, end);
                            hours.add(h);


                        }
                    }
                    dates.add(object);
                } else {
                    dhour = firstHour - workbegin;
                    // 今天现在做什么？ 比上班早or在中间or晚
                    if (i == 0) {
                        // Example: at 14:20 with workbegin 9 and afterSend 1, dhour is 5 and the
                        // minute is non-zero, so firstHour = 14 + 1 + 1 = 16. At exactly 14:00 it
                        // would be 15, and before 9:00 it becomes workbegin.
                        if (dhour >= 0) {
                            if (minute == 0) {
                                firstHour += afterSend;// 从几点开始
                            } else {
                                firstHour += afterSend + 1;
                            }

                        } else if (dhour < 0) {
                            firstHour = workbegin;
                        }
                    } else {
                        firstHour = workbegin;
                    }
                    int workTime = 0;
                    // Classifies the current hour against the work window for the first day only;
                    // later days keep workTime 0.
                    if (i == 0) {
                        if (hour < workbegin) {
                            workTime = 0;
                        } else if (hour < workend) {
                            workTime = 1;
                        } else {
                            workTime = 2;
                        }
                    }

                    ArrayList<MyHours> hours = object.hours;
                    if (i == 0 && workTime != 0) {
                        if (workTime == 1) {
                            MyHours liji = new MyHours();
                            liji.hour = "立即";
                            // 25 lies outside 0–23, so this entry can never be mistaken for a real
                            // slot start.
                            liji.starthour = 25;
                            hours.add(0, liji);
                        }
                    }
                    // If firstHour + officalDhour passes workend, no slots are added; at 19:10
                    // with afterSend 1, firstHour is 21 and day 0 holds only "立即".
                    for (int j = firstHour; j < workend; j++) {
                        MyHours h = new MyHours();
                        int end = j + officalDhour;
                        if (end <= workend) {
                            h.starthour = j;
                            h.hour = String.format("%02d点-%02d点", j, end);
                            hours.add(h);
                        }
                    }

                    dates.add(object);
                }
            }
        }
    }

    /**
     * One day in the picker: key strings, display text and its ordered hour slots.
     */
    public static class DaysEntity {
        public String dayName;
        public String dayValue;
        public String dayRealValue;
        public String dayDisplayValue;

        public ArrayList<MyHours> hours = new ArrayList<MyHours>();

        @Override
        public String toString() {
            return "dayName =" + dayName + ", dayValue = " + dayValue;
        }

    }

    /**
     * One hour slot: the wheel label and its start hour, with 25 meaning no fixed hour.
     */
    public static class MyHours {
        public String hour;
        public int starthour;
    }

}
