/*
 * Robolectric test of the wide landscape layout, where a task's detail opens as a fragment beside
 * the list instead of in a new screen. Edits in that pane show in the list row at once, completing
 * the task from its row removes the pane, and switching to the topics tab sets the detail
 * container's weight to zero.
 */
package com.belreria.programms.myplan;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belreria.programms.myplan.ui.activity.MainActivity;
import com.belreria.programms.myplan.ui.dialog.TaskDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TwoPaneTest extends AppTestBase {

    /**
     * The landscape qualifier, 1024 dp wide, selects the two-pane layout.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void tabletShowsDetailBesideTheListAndClosesItWithTheTask() {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.main_fab).performClick();
        activity.findViewById(R.id.add_task_fab).performClick();
        idle();
        // No activity is started; instead the detail fragment is placed in the side container.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container) instanceof TaskDetailFragment);

        ((EditText) activity.findViewById(R.id.task_title_edittext)).setText("Plan trip");
        // Only idle() is needed for the typed title to reach the row, with no lifecycle steps as
        // there are on a phone.
        idle();
        RecyclerView list = currentList(activity);
        assertEquals(Collections.singletonList("Plan trip General"), rows(list));

        list.getChildAt(0).findViewById(R.id.task_item_action_button).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // Completing the shown task also removes its detail fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container));

        // a new call task's row shows only its own texts; a contact typed in the pane is saved and
        // shown in the row at once
        grantCallPermissions();
        // A null result again means the call task opened in the pane rather than in a new screen.
        assertNull(addCallTask(activity));
        assertEquals(Collections.singletonList("General"), rows(list));
        activity.findViewById(R.id.calltask_detail_contact_imageview).performClick();
        idle();
        // Option 1 leads to the name and phone dialog that is filled in below.
        chooseContactWay(1);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.in_cont_d_name_et)).setText("Jan Brzechwa");
        ((EditText) input.findViewById(R.id.in_cont_d_phone_et)).setText("+48 33 444 55 66");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The row shows "to" before the contact name, then the phone digits without the plus sign,
        // then the topic.
        assertEquals(Collections.singletonList("to Jan Brzechwa 48 33 444 55 66 General"), rows(list));
        assertTrue(list.getChildAt(0).findViewById(R.id.task_item_action_button).isEnabled());

        ((TabLayout) activity.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        idle();
        // On the topics tab the detail container's weight is 0, which collapses the pane; a delta
        // of 0 requires an exact match.
        assertEquals(0f, ((LinearLayout.LayoutParams) activity.findViewById(R.id.detail_fragment_container).getLayoutParams()).weight, 0f);
    }
}
