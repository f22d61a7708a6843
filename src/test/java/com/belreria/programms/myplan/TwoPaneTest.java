package com.belreria.programms.myplan;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.dialog.TaskDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwoPaneTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void tabletShowsDetailBesideTheListAndClosesItWithTheTask() {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.main_fab).performClick();
        activity.findViewById(R.id.add_task_fab).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof TaskDetailFragment);

        ((EditText) activity.findViewById(R.id.task_title_edittext)).setText("Plan trip");
        idle();
        RecyclerView list = currentList(activity);
        assertEquals(Collections.singletonList("Plan trip General"), rows(list));

        list.getChildAt(0).findViewById(R.id.task_item_action_button).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container));

        ((TabLayout) activity.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        idle();
        assertEquals(0f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.detail_fragment_container).getLayoutParams()).weight, 0f);
    }
}
