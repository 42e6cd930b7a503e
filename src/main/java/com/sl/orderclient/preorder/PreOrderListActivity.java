/*
 * Hosts the pre-order list fragment in one frame layout and swaps other fragments into it when
 * asked through BaseFragmentActivityListener. Each time the activity resumes it checks maintenance
 * and session, and it opens the order progress map if the background service holds a task.
 * toolbar, progressBar and both checkers are not set here, so a subclass must fill them before
 * onResume and onAfterViews run, as PreOrderListActivity_ does.
 */
package com.sl.orderclient.preorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sl.orderclient.ProgressOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.history.BaseFragmentActivityListener;
import com.sl.orderclient.taxameter.BackgroundService;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.SessionChecker;

public class PreOrderListActivity extends AppCompatActivity implements
        BaseFragmentActivityListener {

    protected Toolbar toolbar;

    protected ProgressBar progressBar;

    protected MaintenanceChecker maintenanceChecker;

    protected SessionChecker sessionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. After recreation, the fragment manager restores the
        // existing fragment. The list is the bottom of the back stack, so back from it leaves.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.history_list_frame_layout, new PreOrderListFragment_())
                    .commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();

        // While the background service holds a task, the progress map opens on top of this list on
        // every resume.
        if (BackgroundService.Service() != null && BackgroundService.Service().getTask() != null) {
            ProgressOrderMapActivity_.intent(this).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result whose code equals its request code closes this activity. Every other result
        // goes to super, which passes it on to fragments.
        if (requestCode == resultCode) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs toolbar already bound. setSupportActionBar must come first, since getSupportActionBar
     * returns the toolbar installed there.
     */
    protected void onAfterViews() {
        toolbar.setTitle(R.string.menu_item_preorders);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showProgressBar(boolean show) {
        // True shows the bar and false removes it from layout (GONE), not just hides it.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.history_list_frame_layout, newFragment);
        // Every replacement goes on the back stack.
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the commit at once, so the new fragment is attached when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
