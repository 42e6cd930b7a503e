/*
 * Robolectric tests for the pre-order list screen, each driving the app against an in-memory
 * backend whose state the test can inspect and change. Every test logs in, places pre-orders
 * through the app, sometimes moves them to another state on the server, then opens the list from
 * the drawer. The shared helpers read or tap rows by group index of the expandable list. The tests
 * check which orders land in which group, which rows offer cancelling or tracking, and how server
 * errors or concurrent state changes are reported.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sl.orderclient.models.Task;
import com.sl.orderclient.preorder.PreOrderListActivity_;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

import static com.sl.orderclient.HistoryJobsTest.CASH;
import static com.sl.orderclient.App.ride;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreOrderJobsTest {

    /**
     * Group positions of the expandable list: the adapter's group 0 holds orders already in
     * process and group 1 holds waiting pre-orders, as the assertions on each group's contents
     * show.
     */
    private static final int IN_PROCESS = 0, PRE_ORDERS = 1;

    /**
     * Backend state shared with the app under test; tests use it to inject failures, change order
     * states and check results.
     */
    private BackendState server;

    @Before
    public void setUp() throws Exception {
        // The app process and the backend are reset before each test so no orders or sessions
        // carry over between tests.
        App.freshProcess();
        server = BackendServer.state();
        server.reset();
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @Test
    public void preOrderListShowsComingOrdersAndRefreshes() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // Placed sixty minutes ahead and left in its initial state, so it is expected in the
        // pre-orders group.
        preOrder("Andrássy út", 60);

        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        assertEquals(PreOrderListActivity_.class, list.getClass());
        ExpandableListView view = list.findViewById(android.R.id.list);
        // Rows are loaded asynchronously, so the test polls until the adapter reports the expected
        // count instead of reading it right after opening.
        App.waitFor("the pre-order", () -> rows(view, PRE_ORDERS).size() == 1);
        assertTrue(rows(view, PRE_ORDERS).get(0), rows(view, PRE_ORDERS).get(0).contains("Budapest, Andrássy út 12"));

        preOrder("Rákóczi út", 90);
        // The second order exists only on the server until the refresh menu item reloads the list,
        // which is what the wait for two rows checks.
        HistoryJobsTest.tapMenu(list, R.id.menu_item_refresh);
        App.waitFor("both pre-orders", () -> rows(view, PRE_ORDERS).size() == 2);

        // Back from the list leaves the screen.
        list.onBackPressed();
        // Lets the pending finish from the back press run on the main looper before the assertion.
        App.idle();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aServerErrorOnTheListIsShownAndEndsTheLoading() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // Makes the backend fail requests to this path, so the list load errors out.
        server.failingPath = "/rest/taxi/v1/task/pre-orders";
        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        App.waitFor("the error", () -> list.getString(R.string.error_etc).equals(ShadowToast.getTextOfLatestToast()));
        // Flushes remaining UI work so the progress bar check sees the state after the error was
        // handled.
        App.idle();
        assertEquals(View.GONE, list.findViewById(R.id.general_toolbar_progress_bar).getVisibility());
    }

    @Test
    public void revokeAPreOrder() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = preOrder("Andrássy út", 60);

        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        ExpandableListView view = list.findViewById(android.R.id.list);
        App.waitFor("the pre-order", () -> rows(view, PRE_ORDERS).size() == 1);
        // Tapping delete only opens a confirmation dialog; the revoke request is sent after the
        // positive button is clicked.
        tapDelete(view, PRE_ORDERS, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.confirm_revoke), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        App.waitFor("the cancelled list", () -> rows(view, PRE_ORDERS).isEmpty());
        // Checks the server side as well as the UI: the order must really be revoked, not just
        // hidden.
        assertEquals(TaskState.revoked, server.stateOf(server.orders.get(id)));
        assertEquals(list.getString(R.string.revoke_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackAPreOrderThatGotATaxi() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = preOrder("Andrássy út", 20);
        // Moving the order to found on the server puts it in the in-process group once the list
        // loads.
        server.setOrderState(id, TaskState.found);

        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        ExpandableListView view = list.findViewById(android.R.id.list);
        App.waitFor("the pre-order in process", () -> rows(view, IN_PROCESS).size() == 1);
        tapRow(view, IN_PROCESS, 0);

        // Starting the tracking screen may happen after a server round trip, so the test waits for
        // a started activity.
        App.waitFor("tracking", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent tracking = shadowOf(list).getNextStartedActivity();
        assertEquals(ProgressOrderMapActivity_.class.getName(), tracking.getComponent().getClassName());
        assertEquals(Integer.valueOf(id), ((Task) tracking.getSerializableExtra("initTask")).getId());
        assertEquals(TaskState.found, ((Task) tracking.getSerializableExtra("initTask")).getState());
        assertTrue(tracking.getBooleanExtra("preorder", false));
    }

    @Test
    public void newPreOrderOpensTheMapForAPreOrder() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        // The new pre-order item finishes the list and starts the order map with the pre-order
        // flag set.
        HistoryJobsTest.tapMenu(list, R.id.menu_item_new_pre_order);

        assertTrue(list.isFinishing());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NewOrderMapActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("preOrder", false));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void onlyWaitingPreOrdersArePreOrdersAndOnlyUnstartedOnesCanBeCancelled() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        preOrder("Andrássy út", 60);
        // Four orders cover four states: waiting, found, picked up and revoked. The assertions
        // below expect the revoked one to appear in neither group.
        server.setOrderState(preOrder("Rákóczi út", 20), TaskState.found);
        server.setOrderState(preOrder("Üllői út", 20), TaskState.pickedup);
        server.setOrderState(preOrder("Váci út", 20), TaskState.revoked);

        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        ExpandableListView view = list.findViewById(android.R.id.list);
        App.waitFor("the pre-orders", () -> rows(view, IN_PROCESS).size() == 2);
        assertEquals(1, rows(view, PRE_ORDERS).size());
        assertTrue(rows(view, PRE_ORDERS).get(0).contains("Andrássy"));
        assertTrue(rows(view, IN_PROCESS).toString(), rows(view, IN_PROCESS).get(0).contains("Rákóczi") && rows(view, IN_PROCESS).get(1).contains("Üllői"));
        // Delete is visible for the waiting order and for the found one (in-process row 0) but
        // hidden for the picked-up one (row 1), matching the row order asserted above.
        assertEquals(View.VISIBLE, child(view, PRE_ORDERS, 0).findViewById(R.id.pre_order_delete).getVisibility());
        assertEquals(View.VISIBLE, child(view, IN_PROCESS, 0).findViewById(R.id.pre_order_delete).getVisibility());
        assertEquals(View.GONE, child(view, IN_PROCESS, 1).findViewById(R.id.pre_order_delete).getVisibility());
    }

    @Test
    public void onlyAPreOrderWithATaxiCanBeTracked() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        preOrder("Andrássy út", 60);
        int taken = preOrder("Rákóczi út", 20);
        server.setOrderState(taken, TaskState.found);

        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        ExpandableListView view = list.findViewById(android.R.id.list);
        App.waitFor("the pre-orders", () -> rows(view, IN_PROCESS).size() == 1 && rows(view, PRE_ORDERS).size() == 1);

        tapRow(view, PRE_ORDERS, 0);
        App.waitFor("the notice", () -> list.getString(R.string.task_not_trackable).equals(ShadowToast.getTextOfLatestToast()));
        // A waiting pre-order has no taxi yet, so tapping it shows the notice and starts nothing.
        assertNull(shadowOf(list).peekNextStartedActivity());

        // The dispatcher cancels it while the list still shows it taken.
        ShadowToast.reset();
        // The server state changes after the list was loaded, so the in-process row shown is stale
        // when tapped.
        server.revokeByDispatcher(taken, "No taxi");
        tapRow(view, IN_PROCESS, 0);
        App.waitFor("the notice", () -> list.getString(R.string.task_not_trackable).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the notice, the stale tap is expected to trigger a reload that drops the revoked
        // order from the in-process group.
        App.waitFor("the reloaded list", () -> rows(view, IN_PROCESS).isEmpty());
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void aRideThatAlreadyStartedCannotBeCancelled() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = preOrder("Andrássy út", 20);
        server.setOrderState(id, TaskState.found);

        Activity list = App.openFromDrawer(map, R.string.menu_item_preorders);
        ExpandableListView view = list.findViewById(android.R.id.list);
        App.waitFor("the pre-order", () -> rows(view, IN_PROCESS).size() == 1);
        // The row still shows found and keeps its delete button, but the server now refuses the
        // cancel.
        server.setOrderState(id, TaskState.pickedup);   // the passenger got in meanwhile
        tapDelete(view, IN_PROCESS, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The refused cancel surfaces as the internal error toast, and the server keeps the order
        // picked up.
        App.waitFor("the error", () -> list.getString(R.string.internalerr).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(TaskState.pickedup, server.stateOf(server.orders.get(id)));
    }

    // ------------------------------------------------------------------ steps

    /** Places a pre-order for the given minutes ahead; returns its id. */
    private int preOrder(String street, int minutes) {
        Task t = ride(street, "12", 47.5010, 19.0580, CASH);
        // Minutes become milliseconds with a long multiplier, so 60 minutes adds 3,600,000 ms to
        // the current time without int overflow.
        t.setExposition(System.currentTimeMillis() + minutes * 60_000L);
        return App.placeOrder(t).getId();
    }

    private static View child(ExpandableListView view, int group, int row) {
        // Passing a null convert view makes the adapter build a fresh row each call, so reads
        // always reflect its current data; false means the row is not treated as the group's last
        // child.
        return view.getExpandableListAdapter().getChildView(group, row, false, null, view);
    }

    private static List<String> rows(ExpandableListView view, int group) {
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // Each row's text comes from the helper shared with the history tests, so assertions
            // can match addresses inside it.
            rows.add(HistoryJobsTest.text(child(view, group, i)));
        }
        return rows;
    }

    private static void tapRow(ExpandableListView view, int group, int row) {
        child(view, group, row).performClick();
        // Runs the queued main-thread work the click started, such as dialogs, toasts and
        // requests, before the test continues.
        App.idle();
    }

    private static void tapDelete(ExpandableListView view, int group, int row) {
        child(view, group, row).findViewById(R.id.pre_order_delete).performClick();
        App.idle();
    }
}
