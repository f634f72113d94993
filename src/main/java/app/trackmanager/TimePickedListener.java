/*
 * Completes the date-then-time choice by setting the chosen hour and minute on the shared
 * Calendar, zeroing two further fields, and showing the result in the TextView through the given
 * SimpleDateFormat. Both switch branches run the same steps, so $r8$classId does not change the
 * outcome.
 */
package app.trackmanager;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimePickedListener
implements TimePickerDialog.OnTimeSetListener {
    public final int $r8$classId;
    public final Calendar $startCal;
    public final TextView startTimeView;
    public final SimpleDateFormat timeFormat;

    public TimePickedListener(Calendar calendar, TextView textView, SimpleDateFormat simpleDateFormat, int classId) {
        this.$r8$classId = classId;
        this.$startCal = calendar;
        this.startTimeView = textView;
        this.timeFormat = simpleDateFormat;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        switch (this.$r8$classId) {
            default: {
                Calendar calendar = this.$startCal;
                TextView textView = this.startTimeView;
                SimpleDateFormat simpleDateFormat = this.timeFormat;
                calendar.set(11, hourOfDay);
                calendar.set(12, minute);
                // The two set(…, 0) calls clear values left from the Calendar's earlier state, so
                // picking the same date and time twice gives the same Date.
                calendar.set(13, 0);
                calendar.set(14, 0);
                Date date = calendar.getTime();
                // The text shown depends only on timeFormat. Fields the pattern leaves out are
                // still set in the Calendar.
                String formatted = simpleDateFormat.format(date);
                textView.setText((CharSequence)formatted);
                return;
            }
            case 1: 
        }
        Calendar calendar = this.$startCal;
        TextView textView = this.startTimeView;
        SimpleDateFormat simpleDateFormat = this.timeFormat;
        calendar.set(11, hourOfDay);
        calendar.set(12, minute);
        calendar.set(13, 0);
        calendar.set(14, 0);
        Date date = calendar.getTime();
        String formatted = simpleDateFormat.format(date);
        textView.setText((CharSequence)formatted);
    }
}
