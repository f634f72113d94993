/*
 * Handles the date chosen in a date picker by writing it into a shared Calendar and then opening a
 * time picker on that same Calendar, so the date is picked first and the time second. The
 * Calendar, TextView and SimpleDateFormat are passed unchanged to a TimePickedListener, which
 * finishes the value and shows it in the TextView. $r8$classId only decides which id that
 * TimePickedListener gets: 1 leads to id 0, and any other value leads to id 1.
 */
package app.trackmanager;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickedListener
implements DatePickerDialog.OnDateSetListener {
    public final int $r8$classId;
    public final Calendar $startCal;
    public final TrackManagerFragment this$0;
    public final TextView startTimeView;
    public final SimpleDateFormat timeFormat;

    public DatePickedListener(int classId, TextView textView, SimpleDateFormat simpleDateFormat, Calendar calendar, TrackManagerFragment tracks) {
        this.$r8$classId = classId;
        this.$startCal = calendar;
        this.this$0 = tracks;
        this.startTimeView = textView;
        this.timeFormat = simpleDateFormat;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        switch (this.$r8$classId) {
            default: {
                Calendar calendar = this.$startCal;
                TrackManagerFragment trackManagerFragment = this.this$0;
                TextView textView = this.startTimeView;
                SimpleDateFormat simpleDateFormat = this.timeFormat;
                // Only year, month and day change here, so the hour and minute already in the
                // Calendar stay and become the time dialog's starting values.
                calendar.set(year, month, dayOfMonth);
                TimePickerDialog startTimeDialog = new TimePickerDialog(trackManagerFragment.V(), (TimePickerDialog.OnTimeSetListener)new TimePickedListener(calendar, textView, simpleDateFormat, 1), calendar.get(11), calendar.get(12), true);
                startTimeDialog.show();
                return;
            }
            case 1: 
        }
        // Only $r8$classId 1 reaches this point, because case 1 falls out of the switch while the
        // default branch returns. The steps match the default branch except for the id handed on.
        Calendar calendar = this.$startCal;
        TrackManagerFragment trackManagerFragment = this.this$0;
        TextView textView = this.startTimeView;
        SimpleDateFormat simpleDateFormat = this.timeFormat;
        calendar.set(year, month, dayOfMonth);
        TimePickerDialog endTimeDialog = new TimePickerDialog(trackManagerFragment.V(), (TimePickerDialog.OnTimeSetListener)new TimePickedListener(calendar, textView, simpleDateFormat, 0), calendar.get(11), calendar.get(12), true);
        endTimeDialog.show();
    }
}
