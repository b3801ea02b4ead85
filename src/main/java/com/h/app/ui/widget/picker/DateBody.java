/*
 * Holds the day and hour slot picked in the date dialog, plus the preset delay hours, as plain
 * public fields that the dialog's OK button fills and passes to its listener.
 */
package com.h.app.ui.widget.picker;

import java.util.Date;

public class DateBody {

    public String dayValue;
    public String dayDisplay;
    public String dispHour;
    public Date time;
    public int startHour;
    public int presetdelayhour = 2;
    public int type = 0;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The text lists the day, hour and delay fields; time and type are left out.
        builder.append("dayDisplay = ").append(dayDisplay).append(" , ").append("dayValue = ")
                .append(dayValue).append(" , ").append("dispHour = ").append(dispHour).append(" , ")
                .append("startHour = ").append(startHour).append(" , ").append("presetdelayhour = ")
                .append(presetdelayhour).append(" , ");
        return builder.toString();
    }

    /**
     * The first argument goes to dayDisplay and the second to dayValue, so callers pass the
     * display text first and the value string second.
     */
    public DateBody(String displayvalue, String realValue, String display, int starthour,
                    int presetdelayhour) {
        this.dayValue = realValue;
        this.dayDisplay = displayvalue;
        this.dispHour = display;
        this.startHour = starthour;
        this.presetdelayhour = presetdelayhour;
    }

    /**
     * This form sets time instead, leaving dayValue and dayDisplay null.
     */
    public DateBody(Date time, String display, int starthour, int presetdelayhour) {
        this.time = time;
        this.dispHour = display;
        this.startHour = starthour;

        this.presetdelayhour = presetdelayhour;
    }

}
