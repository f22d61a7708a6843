/*
 * Gives each test a fresh start and shared helpers. newProcess runs before every test and resets
 * the static state that tests change. The helpers start MainActivity, click its buttons and
 * chooser dialogs, and read back what the pager's current list shows. Every helper that clicks
 * ends with idle, so posted work and animations have run before the caller asserts.
 */
package com.belreria.programms.myplan;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts each test on a fresh app: the static services and filters begin anew, as in a new process. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    /**
     * Milliseconds in an hour; for example, 25 * HOUR is 90,000,000 ms after the start of today.
     */
    protected static final long HOUR = 3600 * 1000L;

    @Before
    public void newProcess() throws Exception {
        // Clearing the static field by reflection keeps storage() from reaching the services
        // object an earlier test used.
        Field instance = AppServices.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // StorageTest writes these statics, so setting them back before every test keeps one
        // test's mode out of the next, whatever the run order.
        ReadOnlyMode.taskType = 20;
        ReadOnlyMode.sorting = 21;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected static TaskRepository storage() {
        return AppServices.getInstance().getStorage();
    }

    protected static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what the main thread has due, animations and layout passes included. */
    protected static void idle() {
        // On the paused main looper, this moves the clock 500 ms ahead and runs every message due
        // in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static void grantCallPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
    }

    /** Add button, then add call task: returns the intent it starts. */
    protected static Intent addCallTask(MainActivity activity) {
        // The add-call-task button is clicked only after the main add button. The returned intent
        // is the permission request while CALL_PHONE and READ_CONTACTS are not granted; otherwise
        // it is the screen the app opens.
        activity.findViewById(R.id.main_fab).performClick();
        activity.findViewById(R.id.add_calltask_fab).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void chooseContactWay(int which) {
        // which is the row index in the latest dialog's list. In CallsTest, 0 leads to the contact
        // picker and 1 to the typing dialog.
        RecyclerView ways = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        ways.getChildAt(which).performClick();
        idle();
    }

    /** The list of the pager's current page. */
    protected static RecyclerView currentList(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager_fragment_container);
        // The fragment at the current position is fetched through instantiateItem and its root
        // view is cast, so this works only while that page's view is the RecyclerView itself.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (RecyclerView) page.getView();
    }

    /** The shown texts of each row, joined by spaces. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)).trim());
        return rows;
    }

    private static String texts(View view) {
        // A TextView adds its text plus one space only when it is VISIBLE itself; a parent's
        // visibility is not checked. Buttons and EditTexts count as TextViews here, and rows()
        // trims the final space.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
