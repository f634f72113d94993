/*
 * Opens a date picker when its view is clicked, as the first step of a date-then-time choice that
 * ends with formatted text in a TextView. The picker starts at the date held in the shared
 * Calendar. The DatePickedListener it receives carries the same Calendar, TextView, format and
 * fragment. $r8$classId 1 logs a pick-end click and passes id 1 on, and any other value logs a
 * pick-start click and passes id 0.
 */
package app.trackmanager;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import logging.AppLogger;

public final class DatePickerClickListener
implements View.OnClickListener {
    public final int $r8$classId;
    public final Calendar $startCal;
    public final TrackManagerFragment this$0;
    public final TextView startTimeView;
    public final SimpleDateFormat timeFormat;

    public DatePickerClickListener(int classId, TextView textView, SimpleDateFormat simpleDateFormat, Calendar calendar, TrackManagerFragment tracks) {
        this.$r8$classId = classId;
        this.this$0 = tracks;
        this.$startCal = calendar;
        this.startTimeView = textView;
        this.timeFormat = simpleDateFormat;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            default: {
                TrackManagerFragment trackManagerFragment = this.this$0;
                AppLogger.logger.d("[USR-CLK] create-my-track-pick-start");
                Context context = trackManagerFragment.V();
                Calendar calendar = this.$startCal;
                TextView textView = this.startTimeView;
                SimpleDateFormat simpleDateFormat = this.timeFormat;
                // The dialog's year, month and day arguments are read from the Calendar, so
                // reopening the picker shows whatever date the Calendar last held.
                DatePickerDialog startDialog = new DatePickerDialog(context, (DatePickerDialog.OnDateSetListener)new DatePickedListener(0, textView, simpleDateFormat, calendar, trackManagerFragment), calendar.get(1), calendar.get(2), calendar.get(5));
                startDialog.show();
                return;
            }
            case 1: 
        }
        // Only id 1 reaches this point, because case 1 falls out of the switch while the default
        // branch returns.
        TrackManagerFragment trackManagerFragment = this.this$0;
        AppLogger.logger.d("[USR-CLK] create-my-track-pick-end");
        Context context = trackManagerFragment.V();
        Calendar calendar = this.$startCal;
        TextView textView = this.startTimeView;
        SimpleDateFormat simpleDateFormat = this.timeFormat;
        DatePickerDialog endDialog = new DatePickerDialog(context, (DatePickerDialog.OnDateSetListener)new DatePickedListener(1, textView, simpleDateFormat, calendar, trackManagerFragment), calendar.get(1), calendar.get(2), calendar.get(5));
        endDialog.show();
    }
}
