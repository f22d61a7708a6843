/*
 * Lets the user pick an hour and minute on top of a given date and returns the combined time to
 * the caller. newIntent supplies the starting Date and a two-panel flag, and onCreate restores
 * them from saved state or the intent and fills a 24-hour picker. The action menu ends the screen
 * through saveTime or cancelTime. The result intent carries the new Date under the same key, time,
 * that the input used.
 */
package com.belreria.programms.myplan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.util.ContactUtils;

import java.util.Calendar;
import java.util.Date;

public class TimePickerActivity extends AppCompatActivity {
    private static final String TAG = TimePickerActivity.class.getSimpleName();

    private Date initialTime;
    private TimePicker timePicker;
    private Calendar calendar;
    private boolean twoPanelMode;

    /**
     * twoPanelMode is stored under "init_with_two_panel_mode", and onCreate reads that same key.
     */
    public static Intent newIntent(Context packageContext, Date time, boolean twoPanelMode) {
        Intent intent = new Intent(packageContext, TimePickerActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("init_with_two_panel_mode", twoPanelMode);

        return intent;
    }

    // Setting final time to the calendar and saving it to the result intent
    private void saveTime() {
        Intent result = new Intent();
        // Only hour and minute are replaced, so the date, seconds and milliseconds of the starting
        // time are kept. For example, a start of 14:05:30 with 09:45 picked yields 09:45:30 on the
        // same day.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        Log.d(TAG, "cur hour: "+timePicker.getCurrentHour()+" min: "+timePicker.getCurrentMinute());

        result.putExtra("time", calendar.getTime());
        // RESULT_OK with the time extra is the only result that carries a value. cancelTime and
        // any early finish leave the caller without one.
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancelTime() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_dialog);

        Log.d(TAG, "twoPanelMode: " + ContactUtils.isTablet());

        // Retrieving the time from the saved state or the intent
        if (savedInstanceState != null) {
            initialTime = (Date) savedInstanceState.getSerializable("time");
            twoPanelMode = savedInstanceState.getBoolean("init_with_two_panel_mode",
                    false);

            // A screen restored in two-panel mode on a device that is not a tablet closes. No
            // result was set, so the caller sees RESULT_CANCELED.
            if (twoPanelMode && !ContactUtils.isTablet())
                finish();
        } else {
            initialTime = (Date) getIntent().getSerializableExtra("time");
            twoPanelMode = getIntent().getBooleanExtra("init_with_two_panel_mode", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.time_picker_title);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);

        calendar = Calendar.getInstance();
        calendar.setTime(initialTime);

        timePicker = findViewById(R.id.time_picker);
        // In 24-hour view the picker takes HOUR_OF_DAY, 0 to 23, directly, with no AM/PM
        // conversion.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Initialising menu
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_menu_no_item:
                cancelTime();
                break;
            case R.id.action_menu_yes_item:
                saveTime();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The starting time is saved, not the picker's current selection.
        outState.putSerializable("time", initialTime);
        outState.putSerializable("init_with_two_panel_mode", twoPanelMode);
    }
}
