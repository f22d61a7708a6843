/*
 * Starts MainActivity on empty storage and checks its first screen. It looks at the toolbar title
 * and subtitle, the three tabs and the visible add button. It also checks the drawer's seven menu
 * items and the header's completed count of 0.
 */
package com.belreria.programms.myplan;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belreria.programms.myplan.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsFilterTitlesTabsAddButtonAndDrawer() {
        MainActivity activity = startMain().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("All tasks", toolbar.getTitle().toString());
        assertEquals("All", toolbar.getSubtitle().toString());

        TabLayout tabs = activity.findViewById(R.id.main_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All tasks", tabs.getTabAt(0).getText().toString());
        assertEquals("General", tabs.getTabAt(1).getText().toString());
        assertEquals("Topics", tabs.getTabAt(2).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_fab).getVisibility());

        DrawerLayout drawer = activity.findViewById(R.id.main_drawerlayout);
        // The drawer is opened and the looper run before the header view is read.
        drawer.openDrawer(Gravity.START);
        idle();
        NavigationView navigation = activity.findViewById(R.id.main_navigaionview);
        assertEquals(7, navigation.getMenu().size());
        TextView completedToday = navigation.getHeaderView(0).findViewById(R.id.nav_header_completed_tasks_tv);
        assertEquals("0", completedToday.getText().toString());
    }
}
