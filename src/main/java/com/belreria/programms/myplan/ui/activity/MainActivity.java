/*
 * The app's main screen. It has a three-page ViewPager with tabs (task list, tasks of one topic,
 * topic list), a navigation drawer whose menu sets the static task-type and sorting filters in
 * ReadOnlyMode, and a floating button that expands into add-task and add-call-task buttons. Task
 * changes are written through AppServices storage. notifyCurrentFragment then passes the task and
 * a reason code to the visible page, and ReminderScheduler cancels the alarms and notifications
 * that belong to it. When the layout has a detail container, task details open in a side fragment;
 * otherwise TaskActivity is started. onPause saves currentTopic and the current tab to preferences
 * and onResume reads them back, while a receiver registered in onCreate treats tasks named in
 * incoming broadcasts as removed.
 */
package com.belreria.programms.myplan.ui.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belreria.programms.myplan.R;
import com.belreria.programms.myplan.data.base.Selection;
import com.belreria.programms.myplan.data.AppServices;
import com.belreria.programms.myplan.data.NotificationFactory;
import com.belreria.programms.myplan.data.ReminderScheduler;
import com.belreria.programms.myplan.data.TaskRepository;
import com.belreria.programms.myplan.model.ContactTask;
import com.belreria.programms.myplan.model.Task;
import com.belreria.programms.myplan.ui.dialog.CallTaskDetailFragment;
import com.belreria.programms.myplan.ui.dialog.DialogHost;
import com.belreria.programms.myplan.ui.dialog.ReadOnlyMode;
import com.belreria.programms.myplan.ui.dialog.TaskDetailFragment;
import com.belreria.programms.myplan.ui.dialog.TopicListFragment;
import com.belreria.programms.myplan.ui.dialog.impl.CreateTopicDialog;
import com.belreria.programms.myplan.util.CallUtils;
import com.belreria.programms.myplan.util.TaskQueries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private FloatingActionButton mainFab;
    private FloatingActionButton addTaskFab;
    private FloatingActionButton addCallTaskFab;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    private View overlayView;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Topic shown on page 1 and in its tab title; saved in onPause and reloaded from preferences
     * in onResume.
     */
    private String currentTopic;
    private TextView completedTasksTextView;
    /**
     * Call task whose completion waits on a permission request; onRequestPermissionsResult uses it
     * and clears it.
     */
    private Task pendingTask;
    /**
     * True only when the inflated layout contains detail_fragment_container, meaning details open
     * beside the list rather than in TaskActivity.
     */
    private boolean hasDetailContainer;
    // 10, 11 or 12 for the pager tabs 0, 1 and 2
    private int currentTab = 10;
    private BroadcastReceiver taskUpdateReceiver;
    /**
     * Cached result of updateCompletedCount; updateCompletedTodayText only displays it, so the
     * count can be refreshed without touching the view.
     */
    private long completedTodayCount;

    /**
     * Checks the drawer items that match the current static filters; runs at creation and each
     * time the drawer closes, after the user may have changed them.
     */
    private void updateNavigationChecks(){
        Menu menu = navigationView.getMenu();
        menu.findItem(getTaskTypeMenuId()).setChecked(true);
        menu.findItem(getSortingMenuId()).setChecked(true);
    }

    /**
     * Same mapping as the task-type branch of onNavigationItemSelected, in reverse: 1 usual, 2
     * call, 20 all.
     */
    private int getTaskTypeMenuId(){
        int menuId = 0;
        switch (ReadOnlyMode.taskType){
            case 1:
                menuId = R.id.usual_tasks_menu_item;
                break;
            case 2:
                menuId = R.id.call_tasks_menu_item;
                break;
            case 20:
                menuId = R.id.all_tasks_menu_item;
                break;
        }
        return menuId;
    }

    /**
     * Reverse of the sorting branch of onNavigationItemSelected: 21 none, 24 with deadline, 22
     * missed, 23 completed.
     */
    private int getSortingMenuId(){
        int menuId = 0;
        switch (ReadOnlyMode.sorting){
            case 21:
                menuId = R.id.no_sorting_menu_item;
                break;
            case 24:
                menuId = R.id.with_deadline_tasks_menu_item;
                break;
            case 22:
                menuId = R.id.missed_tasks_menu_item;
                break;
            case 23:
                menuId = R.id.completed_tasks_menu_item;
                break;
        }
        return menuId;
    }

    private void scrollCurrentTabToTop(){
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already attached at that
        // position, or creates it through getItem, so this reaches the live page. The cast holds
        // because getFragment builds every page as a DialogHost.
        DialogHost dialogHost = (DialogHost)pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        dialogHost.scrollToTop();
    }

    private void refreshCurrentTab(){
        DialogHost dialogHost = (DialogHost)pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        dialogHost.refresh();
    }

    private void refreshTopicFragment(){
        // Page 1 is the topic page, built as a ReadOnlyMode; setTopic switches which topic it
        // lists.
        ReadOnlyMode taskFragment = (ReadOnlyMode)pagerAdapter.instantiateItem(viewPager, 1);
        taskFragment.setTopic(currentTopic);
    }

    private void hideDetailFragment(){
        // No-op in single-pane layouts; otherwise removes whatever fragment occupies the side
        // container, with a fade.
        if(hasDetailContainer){
            FragmentManager fm = getSupportFragmentManager();
            Fragment detailFragment = fm.findFragmentById(R.id.detail_fragment_container);
            if(detailFragment != null){
                fm.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(detailFragment)
                        .commit();
            }
        }
    }

    /**
     * Reason codes used in this class: 0 means edited, 1 removed, 2 renewed as a repeat, 3 created
     * and 4 edited with a changed deadline.
     */
    private void notifyCurrentFragment(Task task, int reason){
        // Only the visible page gets the event; other pages are brought up to date by
        // refreshCurrentTab when selectTab shows them.
        DialogHost dialogHost = (DialogHost)pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        dialogHost.onTaskAction(task, reason);
    }

    /**
     * currentTopic must change first when it is the renamed topic, because reloadTopicAndTasks
     * reads it for the tab title and the topic page.
     */
    private void renameTopic(String oldTopicName, String newTopicName){
        if(currentTopic.equals(oldTopicName)){
            currentTopic = newTopicName;
        }
        // Storage is renamed before reloadTopicAndTasks, so the topic page is handed a name that
        // already exists in storage.
        AppServices.getInstance().getStorage().renameTopic(oldTopicName, newTopicName);
        reloadTopicAndTasks();
        refreshCurrentTab();
    }

    /**
     * Reached from tab clicks and from openTopic. currentTab is updated right after the pager
     * moves, so the floating buttons act for the new page, and the add menu is collapsed on every
     * switch.
     */
    private void selectTab(int position){
        viewPager.setCurrentItem(position);
        setTabMode(position);
        refreshCurrentTab();
        collapseFabMenu();
        if(hasDetailContainer){
            FrameLayout detailContainer = findViewById(R.id.detail_fragment_container);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailContainer.getLayoutParams();
            // the topics tab shows no detail pane
            layoutParams.weight = position == 2 ? 0f : 3f;
            detailContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stores a new empty task under the topic, then opens its details so the user can fill it in.
     */
    private void createUsualTask(String topicName){
        Task task = new Task(topicName);
        AppServices.getInstance().getStorage().insertTask(task);
        onTaskCreated(task);
    }

    /**
     * Active notifications whose id equals a task's date key are copied onto the new topic's
     * channel. The lookup uses oldTopicName, so it has to run before renameTopic. cancelIds and
     * copies are parallel lists matched by index.
     */
    private void renameTopicWithNotifications(String oldTopicName, String newTopicName){
        List<Integer> cancelIds = new ArrayList<>();
        List<Notification> copies = new ArrayList<>();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getActiveNotifications needs Android M or later; the only caller reaches this on Android
        // O and later.
        if(nm != null){
            StatusBarNotification[] statusBarNotifications = nm.getActiveNotifications();
            // All active tasks of the topic: type 20 (plain and call), mode 21 (active)
            List<Task> tasks = TaskQueries.getThemedTasks(this, oldTopicName, 20, 21);
            for(int i=0;i<tasks.size();i++){
                // Every task is compared with every active notification, and a notification counts
                // as the task's only when its id equals the task's date key.
                for(StatusBarNotification sn : statusBarNotifications){
                    if(sn.getId() == tasks.get(i).getDateKey()){
                        cancelIds.add(sn.getId());
                        copies.add(NotificationFactory.copyWithChannel(this, sn.getNotification(), newTopicName));
                    }
                }
            }
        }
        // The rename follows the lookup, because the lookup queries tasks by the old topic name.
        renameTopic(oldTopicName, newTopicName);
        ReminderScheduler.deleteChannel(getApplicationContext(), oldTopicName);
        // On Android O and later a notification can only be posted to an existing channel, so the
        // new channel is created before the copies are reposted.
        ReminderScheduler.createChannel(getApplicationContext(), newTopicName);
        if(nm != null){
            for(int i=0;i<cancelIds.size();i++){
                // Posting under the original id makes each copy replace the notification with that
                // id.
                nm.notify(cancelIds.get(i), copies.get(i));
            }
        }
    }

    /**
     * Maps pager position 0, 1 or 2 to the tab code 10, 11 or 12; any other position leaves
     * currentTab unchanged.
     */
    private void setTabMode(int tabPosition){
        switch (tabPosition){
            case 0:
                currentTab = 10;
                break;
            case 1:
                currentTab = 11;
                break;
            case 2:
                currentTab = 12;
                break;
        }
    }

    /**
     * Only in two-pane layouts is the visible list told about the new task (reason 3), since the
     * task's detail then opens beside it. In single-pane layouts openTaskDetail starts
     * TaskActivity with request code 1.
     */
    private void onTaskCreated(Task task){
        if(hasDetailContainer){
            notifyCurrentFragment(task, 3);
        }
        Log.d("main_activity", "onTaskCreated");
        openTaskDetail(task);
    }

    private void createCallTask(String topicName){
        ContactTask contactTask = new ContactTask(topicName);
        AppServices.getInstance().getStorage().insertTask(contactTask);
        onTaskCreated(contactTask);
    }

    /**
     * A ContactTask gets the call-specific detail fragment. Both fragment kinds receive the task's
     * type and uuid, not the task object, and each new detail replaces the one currently in the
     * container.
     */
    private void openTaskDetail(Task task){
        if(hasDetailContainer){
            TaskDetailFragment td;
            if(task instanceof ContactTask){
                td = CallTaskDetailFragment.newInstance(task.getTaskType(), task.getUuid());
            }else{
                td = TaskDetailFragment.newInstance(task.getTaskType(), task.getUuid());
            }
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.detail_fragment_container, td)
                    .commit();
        }else{
            Intent intent = TaskActivity.newIntent(this, task.getUuid(), task.getTaskType());
            startActivityForResult(intent, 1);
        }
    }

    private void createTopic(String topicName){
        AppServices.getInstance().getStorage().insertTopic(topicName);
        refreshCurrentTab();
        // Notification channels exist only from Android O, so older versions skip channel
        // creation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ReminderScheduler.createChannel(getApplicationContext(), topicName);
        }
    }

    /**
     * A repeating task stays in storage after completion, so the list is told with reason 2
     * instead of removing it. The alarm is cancelled only when the task has deadline notification
     * on, but any shown notification for the task is cancelled either way.
     */
    private void onRepeatCompleted(Task task){
        notifyCurrentFragment(task, 2);
        closeDetailIfShowing(task);
        if(task.isNotifyDeadline()){
            ReminderScheduler.cancelAlarm(this, task);
        }
        ReminderScheduler.cancelNotification(this, task);
    }

    private void setTopicTabTitle(String topic){
        // Tab index 1 is the topic tab; its title follows currentTopic.
        tabLayout.getTabAt(1).setText(topic);
    }

    private void onTaskCompleted(Task task){
        // A completed task leaves the active list, so it goes through the same cleanup as a
        // deleted one.
        onTaskRemoved(task);
    }

    private void onTaskRemoved(Task task){
        // Cleanup order: cancel the alarm, tell the list (reason 1), close the detail pane if it
        // shows this task, and recount today's completions. The header text is rewritten only when
        // the drawer is open; otherwise the drawer's state-change listener rewrites it when it
        // next opens.
        if(task.isNotifyDeadline()){
            ReminderScheduler.cancelAlarm(this, task);
        }
        notifyCurrentFragment(task, 1);
        closeDetailIfShowing(task);
        updateCompletedCount();
        if(drawerLayout.isDrawerOpen(navigationView)){
            updateCompletedTodayText();
        }
        ReminderScheduler.cancelNotification(this, task);
    }

    private void closeDetailIfShowing(Task task){
        if(hasDetailContainer){
            // The cast assumes any fragment in the container is a TaskDetailFragment, and the pane
            // is hidden only when that fragment shows the task with the same uuid.
            TaskDetailFragment dialog = (TaskDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
            if(dialog != null){
                Task dialogTask = dialog.getTaskModel();
                if(task.getUuid().equals(dialogTask.getUuid())){
                    hideDetailFragment();
                }
            }
        }
    }

    private void updateCompletedCount(){
        final Date startOfToday = TaskQueries.getStartOfToday();
        // Counts tasks whose completed_date is strictly greater than the start of today in epoch
        // milliseconds. With the day starting at T, a task completed at T+1 counts and one
        // completed exactly at T does not.
        completedTodayCount = AppServices.getInstance().getStorage().countTasks(new Selection() {
            @Override
            public String getWhereClause() {
                return "completed_date > ?";
            }
            @Override
            public String[] getWhereArgs() {
                return  new String[]{String.valueOf(startOfToday.getTime())};
            }
        });
    }

    private void updateCompletedTodayText(){
        Log.d("main_activity", "updateCompletedTaskTodayCount");
        // Shows the cached value, so a fresh number needs updateCompletedCount first.
        completedTasksTextView.setText(String.valueOf(completedTodayCount));
    }

    /**
     * The title follows the task-type filter and the subtitle follows the sorting filter; a code
     * outside the mapped cases leaves its text null.
     */
    private void updateActionBarTitles(){
        String title = null, subtitle = null;
        switch (ReadOnlyMode.taskType){
            case 1:
                title = getString(R.string.usual_tasks);
                break;
            case 2:
                title = getString(R.string.call_tasks);
                break;
            case 20:
                title = getString(R.string.all_tasks);
                break;
        }
        switch (ReadOnlyMode.sorting){
            case 21:
                subtitle = getString(R.string.all);
                break;
            case 24:
                subtitle = getString(R.string.with_deadline);
                break;
            case 22:
                subtitle = getString(R.string.missed);
                break;
            case 23:
                subtitle = getString(R.string.completed);
                break;
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
    }

    private void onMainFabClick(){
        // On the topics page (12) the main button opens the create-topic dialog. On the other
        // pages it toggles the add menu, using addTaskFab's visibility as the open state.
        if (currentTab == 12) {
            showCreateTopicDialog();
        } else {
            if (addTaskFab.isShown()) {
                collapseFabMenu();
            } else {
                expandFabMenu();
            }
        }
    }

    private void showOverlay(){
        // The overlay is visible only while the add menu is open; onClick collapses the menu when
        // the overlay is tapped.
        overlayView.setVisibility(View.VISIBLE);
        Animation appearAnim = AnimationUtils.loadAnimation(this, R.anim.trasparent_from);
        overlayView.startAnimation(appearAnim);
    }

    private void hideOverlay(){
        overlayView.setVisibility(View.GONE);
        Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.transparent_to);
        overlayView.startAnimation(hideAnim);
    }

    private void onAddTaskClicked(){
        // Page 0 creates tasks under TaskRepository.currentTopic and page 1 under this activity's
        // currentTopic. On the topics page nothing is created, but the menu still collapses.
        switch (currentTab){
            case 10:
                createUsualTask(TaskRepository.currentTopic);
                break;
            case 11:
                createUsualTask(currentTopic);
                break;
        }
        collapseFabMenu();
    }

    private void onAddCallTaskClicked(){
        // Without call permissions this tap only requests them with code 2 and creates no task,
        // and the menu stays open.
        if(!CallUtils.hasPermissions(this)){
            CallUtils.requestPermissions(this, 2);
        }else{
            switch (currentTab){
                case 10:
                    createCallTask(TaskRepository.currentTopic);
                    break;
                case 11:
                    createCallTask(currentTopic);
                    break;
            }
            collapseFabMenu();
        }
    }

    private void expandFabMenu(){
        // The guard keeps repeated calls from replaying the animation; the 45-degree rotation set
        // here is undone by collapseFabMenu.
        if(!addTaskFab.isShown()){
            mainFab.setRotation(45f);
            Animation rotateFromNormal = AnimationUtils.loadAnimation(this, R.anim.fab_to_cancel);
            mainFab.startAnimation(rotateFromNormal);
            addTaskFab.show();
            addCallTaskFab.show();
            showOverlay();
        }
    }

    private void collapseFabMenu(){
        // Does nothing when the menu is already closed, which lets selectTab, hideAddButton and
        // the drawer call it freely.
        if(addTaskFab.isShown()){
            mainFab.setRotation(0f);
            Animation rotateToNormal = AnimationUtils.loadAnimation(this, R.anim.fab_to_normal);
            mainFab.startAnimation(rotateToNormal);
            addTaskFab.hide();
            addCallTaskFab.hide();
            hideOverlay();
        }
    }

    private void showCreateTopicDialog(){
        CreateTopicDialog dialog = CreateTopicDialog.newInstance();
        // The dialog is not cancelable; its result comes back through onDialogActionWithBundle
        // with the action "create_topic_dialog".
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "create_topic_dialog");
    }

    @Override
    public void onDialogActionWithBundle(Dialog dialog, String action, Bundle arguments) {
        String title = null;
        // Only the create-topic action is handled, and a missing or empty title creates nothing.
        if(action.equals("create_topic_dialog")){
            title = arguments.getString("topic_title_arg");
            if(title != null && !title.isEmpty()){
                createTopic(title);
            }
        }
    }

    @Override
    public void onTaskSelected(Task task) {
        openTaskDetail(task);
    }

    @Override
    public void onTaskEdited(Task task, boolean deadlineChanged) {
        // Reason 4 marks an edit that moved the deadline, and reason 0 a plain edit.
        if(deadlineChanged){
            notifyCurrentFragment(task, 4);
        }else{
            notifyCurrentFragment(task, 0);
        }
    }

    @Override
    public void deleteTopic(String topicName) {
        Log.d("main_activity", "remove topic: "+topicName);
        // All active tasks of the topic: type 20 (plain and call), mode 21 (active)
        List<Task> tasks = TaskQueries.getThemedTasks(this, topicName, 20, 21);
        for(Task task : tasks){
            ReminderScheduler.cancelNotification(this, task);
        }
        AppServices.getInstance().getStorage().deleteTopic(topicName);
        // When the topic on page 1 is deleted, the page falls back to TaskRepository.currentTopic.
        if(currentTopic.equals(topicName)){
            currentTopic = TaskRepository.currentTopic;
            reloadTopicAndTasks();
        }
        refreshCurrentTab();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ReminderScheduler.deleteChannel(getApplicationContext(), topicName);
        }
    }

    @Override
    public void createTask(String topicName, int taskType) {
        // A task type other than 1 or 2 creates nothing, but the page is still refreshed.
        switch (taskType){
            case 1:
                createUsualTask(topicName);
                break;
            case 2:
                createCallTask(topicName);
                break;
        }
        refreshCurrentTab();
    }

    @Override
    public void onTopicRenamed(String oldTopicName, String newTopicName) {
        // From Android O, notifications are tied to per-topic channels, so the rename also moves
        // the active ones to the new channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            renameTopicWithNotifications(oldTopicName, newTopicName);
        }else {
            renameTopic(oldTopicName, newTopicName);
        }
    }

    @Override
    public void completeTask(Task task) {
        // A call task first places the call. Without permission it is parked in pendingTask and
        // left incomplete until the permission result arrives.
        boolean remove = true;
        if(task instanceof ContactTask){
            if(CallUtils.hasPermissions(this)){
                CallUtils.callContact(this, (ContactTask)task);
            }else{
                CallUtils.requestPermissions(this, 2);
                pendingTask = task;
                remove = false;
            }
        }
        if(remove){
            // A true result from storage means the task is finished and goes to onTaskCompleted;
            // false goes to onRepeatCompleted.
            if(AppServices.getInstance().getStorage().completeOrUpdateTask(task)){
                onTaskCompleted(task);
            }else{
                onRepeatCompleted(task);
            }
        }
    }

    @Override
    public void openTopic(String topicName) {
        // currentTopic is set before the reload and tab switch, because both read it.
        currentTopic = topicName;
        reloadTopicAndTasks();
        selectTab(1);
    }

    @Override
    public void deleteTask(Task task) {
        AppServices.getInstance().getStorage().removeTask(task);
        onTaskRemoved(task);
    }

    @Override
    public void showAddButton() {
        // The main button stays hidden while the filters put ReadOnlyMode in read-only mode.
        if(!ReadOnlyMode.isReadOnly()){
            mainFab.show();
        }
    }

    @Override
    public void hideAddButton() {
        mainFab.hide();
        collapseFabMenu();
    }

    /**
     * Reads currentTopic, so callers must set it first.
     */
    public void reloadTopicAndTasks(){
        setTopicTabTitle(currentTopic);
        refreshTopicFragment();
    }
    //Activity:
    @Override
    public void onBackPressed(){
        // Back closes the drawer first, then the add menu, and only then leaves the activity.
        if(drawerLayout.isDrawerOpen(navigationView)){
            drawerLayout.closeDrawer(navigationView);
        }else if(addTaskFab.isShown()){
            collapseFabMenu();
        }else{
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        // One listener serves the three floating buttons and the overlay, dispatched by view id.
        switch (v.getId()){
            case R.id.main_fab:
                onMainFabClick();
                break;
            case R.id.add_task_fab:
                onAddTaskClicked();
                break;
            case R.id.add_calltask_fab:
                onAddCallTaskClicked();
                break;
            case R.id.main_frag_overlay_view:
                collapseFabMenu();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle update its icon for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateActionBarTitles();
        tabLayout = findViewById(R.id.main_tablayout);
        viewPager = findViewById(R.id.main_viewpager_fragment_container);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Pager swipes move the tab indicator, and tab selection moves the pager through
        // selectTab, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        drawerLayout = findViewById(R.id.main_drawerlayout);
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                getToolbar(),
                R.string.open_drawer_desc,
                R.string.close_drawer_desc);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerToggle.onDrawerStateChanged(newState);
                // Runs on every drawer state change, so the cached count is shown whenever the
                // drawer starts to open.
                updateCompletedTodayText();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerToggle.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerToggle.onDrawerSlide(drawerView, slideOffset);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerToggle.onDrawerClosed(drawerView);
                // Re-applies the checks from the current filters after the drawer closes.
                updateNavigationChecks();
            }
        });


        navigationView = findViewById(R.id.main_navigaionview);
        View header = navigationView.getHeaderView(0);
        completedTasksTextView = header.findViewById(R.id.nav_header_completed_tasks_tv);
        updateNavigationChecks();
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // The return value tells NavigationView whether to show the item as
                        // selected: true for items in either filter group, false otherwise.
                        boolean sortingChanged = false;
                        int groupId = item.getGroupId();
                        if(groupId == R.id.task_types_menu_group){
                            // The old check is removed by hand, because the check for the new item
                            // is set manually below.
                            navigationView.getMenu().findItem(getTaskTypeMenuId()).setChecked(false);
                            switch (item.getItemId()){
                                case R.id.usual_tasks_menu_item:
                                    ReadOnlyMode.taskType = 1;
                                    break;
                                case R.id.call_tasks_menu_item:
                                    ReadOnlyMode.taskType = 2;
                                    break;
                                case R.id.all_tasks_menu_item:
                                    ReadOnlyMode.taskType = 20;
                                    break;
                            }
                            sortingChanged = true;
                        }else if(groupId == R.id.tasks_sorting_menu_group){
                            navigationView.getMenu().findItem(getSortingMenuId()).setChecked(false);
                            switch (item.getItemId()){
                                case R.id.no_sorting_menu_item:
                                    ReadOnlyMode.sorting = 21;
                                    break;
                                case R.id.with_deadline_tasks_menu_item:
                                    ReadOnlyMode.sorting = 24;
                                    break;
                                case R.id.missed_tasks_menu_item:
                                    ReadOnlyMode.sorting = 22;
                                    break;
                                case R.id.completed_tasks_menu_item:
                                    ReadOnlyMode.sorting = 23;
                                    break;
                            }
                            sortingChanged = true;
                        }
                        // Read-only filters hide the add button; writable ones show it with the
                        // menu collapsed.
                        if(ReadOnlyMode.isReadOnly()){
                            hideAddButton();
                        }else{
                            showAddButton();
                            collapseFabMenu();
                        }
                        item.setChecked(true);
                        drawerLayout.closeDrawer(navigationView);
                        // After any drawer choice the page scrolls to the top, the titles follow
                        // the new filters, the page reloads and the detail pane closes.
                        scrollCurrentTabToTop();
                        updateActionBarTitles();
                        refreshCurrentTab();
                        hideDetailFragment();
                        return sortingChanged;
                    }
                }
        );
        overlayView = findViewById(R.id.main_frag_overlay_view);
        overlayView.setOnClickListener(this);
        mainFab = findViewById(R.id.main_fab);
        mainFab.setOnClickListener(this);
        addTaskFab = findViewById(R.id.add_task_fab);
        addTaskFab.setOnClickListener(this);
        addCallTaskFab = findViewById(R.id.add_calltask_fab);
        addCallTaskFab.setOnClickListener(this);

        // A layout without the detail container can still hold a detail fragment restored from
        // saved state; it is removed here and the options menu is rebuilt.
        if(findViewById(R.id.detail_fragment_container) != null){
            hasDetailContainer = true;
        }else{
            FragmentManager fm = getSupportFragmentManager();
            Fragment detailFragment = fm.findFragmentById(R.id.detail_fragment_container);
            if(detailFragment != null){
                fm.beginTransaction()
                        .remove(detailFragment)
                        .commit();
                invalidateOptionsMenu();
            }
        }


        // Looks up the broadcast's task by uuid and type, then runs the same cleanup as a
        // deletion.
        taskUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("main_activity","onReceive, action: " + intent.getAction());
                UUID taskUuid = (UUID)intent.getSerializableExtra("task_uuid2_extra");
                int taskType = intent.getIntExtra("task_type2_extra", -1);
                Task task = AppServices.getInstance().getStorage().findTask(taskUuid, taskType, true);
                onTaskRemoved(task);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.belreria.programms.myplan.ns_child");
        // Registered for the lifetime of the activity; onDestroy unregisters it.
        registerReceiver(taskUpdateReceiver, intentFilter);

        // Fills the cached count before the drawer first shows it.
        updateCompletedCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(taskUpdateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the main button while paused; onResume shows it again through showAddButton.
        hideAddButton();
        // Saves the page and topic that onResume restores.
        AppServices.getInstance().getPreferences().setLastTab(viewPager.getCurrentItem());
        AppServices.getInstance().getPreferences().setLastTopic(currentTopic);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restoration so the toggle icon matches whether the drawer is open.
        drawerToggle.syncState();
        if(drawerLayout.isDrawerOpen(navigationView)){
            updateCompletedTodayText();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the request code used by this activity's call-permission requests.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // After the permissions are granted, the parked call task is called and
                    // completed in storage.
                    if(pendingTask != null){
                        CallUtils.callContact(this, (ContactTask)pendingTask);
                        AppServices.getInstance().getStorage().completeOrUpdateTask(pendingTask);
                    }
                    refreshCurrentTab();
                }
                // Cleared whatever the outcome, so a denied request drops the parked task.
                pendingTask = null;
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAddButton();
        updateActionBarTitles();
        // Tasks may have been completed elsewhere, in a detail screen or from a notification.
        updateCompletedCount();
        updateCompletedTodayText();
        // The topic is read back from preferences before reloadTopicAndTasks, which reads
        // currentTopic.
        currentTopic = AppServices.getInstance().getPreferences().getLastTopic();
        reloadTopicAndTasks();
        viewPager.setCurrentItem(AppServices.getInstance().getPreferences().getLastTab());
    }

    /**
     * Pages 0 and 1 are ReadOnlyMode lists, unfiltered and for one topic; page 2 is the topic
     * list. Page 1 takes currentTopic when it is created, and refreshTopicFragment changes its
     * topic later.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }
        public DialogHost getFragment(int position){
            DialogHost dialogHost = null;
            switch (position){
                case 0:
                    dialogHost = ReadOnlyMode.newInstance(null);
                    break;
                case 1:
                    dialogHost = ReadOnlyMode.newInstance(currentTopic);
                    break;
                case 2:
                    dialogHost = TopicListFragment.newInstance();
                    break;
            }
            return dialogHost;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getFragment and the three tabs that selectTab
            // and setTabMode expect.
            return 3;
        }

    }
}
