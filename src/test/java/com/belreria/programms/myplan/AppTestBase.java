package com.belreria.programms.myplan;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Starts each test on a fresh app: the static services and filters begin anew, as in a new process. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    @Before
    public void newProcess() throws Exception {
        Field instance = AppServices.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ReadOnlyMode.taskType = 20;
        ReadOnlyMode.sorting = 21;
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static RecyclerView visibleList(MainActivity activity) {
        for (RecyclerView list : RecyclerViews.of(activity.getWindow().getDecorView())) {
            if (list.isShown()) return list;
        }
        return null;
    }

    static class RecyclerViews {
        static java.util.List<RecyclerView> of(View root) {
            java.util.List<RecyclerView> found = new java.util.ArrayList<>();
            collect(root, found);
            return found;
        }

        private static void collect(View view, java.util.List<RecyclerView> found) {
            if (view instanceof RecyclerView) found.add((RecyclerView) view);
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
            }
        }
    }
}
