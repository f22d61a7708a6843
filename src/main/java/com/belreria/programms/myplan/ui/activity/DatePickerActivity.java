/*
 * Shows a date picker set to a date passed in the launch intent and returns the chosen day to the
 * caller as an activity result. createIntent writes the "date_arg" and "init_with_two_panel_mode"
 * extras that onCreate reads back, and onSaveInstanceState stores the same two values so a
 * recreated activity can restore them from the bundle instead. The toolbar menu's yes item returns
 * the picked date with RESULT_OK, and its no item returns RESULT_CANCELED; both finish the
 * activity.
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
import android.widget.DatePicker;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.util.ContactUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerActivity extends AppCompatActivity {

    private static final String TAG = DatePickerActivity.class.getSimpleName();

    private DatePicker datePicker;

    private Date date;

    private boolean twoPanelMode;

    private Calendar calendar;

    /**
     * The extra keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static Intent createIntent(Context context, Date date, boolean initWithTwoPanelMode){
        Intent intent = new Intent(context, DatePickerActivity.class);
        intent.putExtra("date_arg", date);
        intent.putExtra("init_with_two_panel_mode", initWithTwoPanelMode);
        return intent;
    }

    /**
     * Only year, month and day are copied onto calendar, which onCreate set from the incoming
     * date, so the result keeps the original time of day. For example, 10:30 on 3 May with 7 June
     * picked gives 10:30 on 7 June. DatePicker and Calendar both count months from zero, so the
     * month needs no conversion.
     */
    private void returnSelectedDate(){
        int y = datePicker.getYear();
        int m = datePicker.getMonth();
        int d = datePicker.getDayOfMonth();
        calendar.set(Calendar.YEAR, y);
        calendar.set(Calendar.MONTH, m);
        calendar.set(Calendar.DAY_OF_MONTH, d);
        Intent intent = new Intent();
        intent.putExtra("date_arg", calendar.getTime());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancel(){
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker_dialog);
        Log.d(TAG, "initWithTwoPanelMode: " + ContactUtils.isTablet());
        // On recreation the values come from the saved bundle. If the saved mode asks for two
        // panels and the device is not a tablet, the activity finishes.
        if(savedInstanceState != null){
            date = (Date) savedInstanceState.getSerializable("date_arg");
            twoPanelMode = savedInstanceState.getBoolean("init_with_two_panel_mode", false);
            if(twoPanelMode && !ContactUtils.isTablet()){
               finish();
            }
        }else{
            date = (Date) getIntent().getSerializableExtra("date_arg");
            twoPanelMode = getIntent().getBooleanExtra("init_with_two_panel_mode", false);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.date_picker_title);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        // The incoming date must be non-null, because Calendar.setTime reads it directly;
        // returnSelectedDate reuses this calendar.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker = findViewById(R.id.date_picker_fragment);
        // No change listener is set; the picker's value is read only when the user confirms.
        datePicker.init(year, month, day, null);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_menu_yes_item:
                returnSelectedDate();
                break;
            case R.id.action_menu_no_item:
                cancel();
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
        // The incoming date is saved, not the picker's current value.
        outState.putSerializable("date_arg", date);
        outState.putBoolean("init_with_two_panel_mode", twoPanelMode);
    }


}
