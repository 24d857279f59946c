/*
 * Lets the user pick a date and a 24-hour time in a full-screen dialog, and hands the result back
 * through a static field. The caller passes a Runnable to showDialog. When OK is pressed, the
 * picker values are combined into a UTC Calendar and stored in selectedDate, and only then is the
 * Runnable run, so the callback reads selectedDate rather than receiving an argument.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import de.belrivex.urland.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SelectDateTimeDialog extends CustomDialogClass {

    private final Runnable onSelect;
    /**
     * Shared by all instances and not reset when a new dialog opens, so it keeps the previous
     * choice until OK is pressed again.
     */
    public static Date selectedDate;

    public static void showDialog(Activity a, Runnable onSelect) {
        SelectDateTimeDialog msg = new SelectDateTimeDialog(a, onSelect);
        msg.setCancelable(true);
        msg.show();

    }

    public SelectDateTimeDialog(Activity a, Runnable onSelect) {
        super(a, R.layout.dialog_selectdatetime);
        this.onSelect = onSelect;
        useBackground = false;
        fullScreen = true;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DatePicker dp = (DatePicker) findViewById(R.id.date_picker);
        TimePicker tp = (TimePicker) findViewById(R.id.time_picker);
        tp.setIs24HourView(true);
        // Only the hour is preset, to the current UTC hour; the minute and the date keep the
        // pickers' own defaults.
        Calendar tmp = new GregorianCalendar();
        tmp.setTimeZone(TimeZone.getTimeZone("UTC"));
        tp.setCurrentHour(tmp.get(Calendar.HOUR_OF_DAY));

        Button ok = (Button) findViewById(R.id.yes_button);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker dp = (DatePicker) findViewById(R.id.date_picker);
                TimePicker tp = (TimePicker) findViewById(R.id.time_picker);
                // Starts from the current instant, so seconds and milliseconds are not cleared and
                // keep the values from the moment of the click.
                Calendar tmp = new GregorianCalendar();
                tmp.setTimeZone(TimeZone.getTimeZone("UTC"));
                tmp.set(Calendar.YEAR, dp.getYear());
                // DatePicker months are zero-based like Calendar.MONTH, so the value is passed
                // through unchanged.
                tmp.set(Calendar.MONTH, dp.getMonth());
                tmp.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                tmp.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                tmp.set(Calendar.MINUTE, tp.getCurrentMinute());
                selectedDate = tmp.getTime();
                if (onSelect != null) {
                    onSelect.run();
                }
                dismiss();
            }
        });

    }


}
