package com.sl.orderclient.history;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.SessionChecker;

/**
 * Hosts the history list and, on top of it, the detail of a picked task. Up and back are handled
 * by the fragments and the back stack.
 */
public class HistoryListActivity extends AppCompatActivity implements
        BaseFragmentActivityListener {

    protected Toolbar toolbar;

    protected ProgressBar progressBar;

    protected MaintenanceChecker maintenanceChecker;

    protected SessionChecker sessionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is the bottom of the back stack, so back from it leaves the screen. After
        // recreation the fragment manager restores the fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.history_list_frame_layout, HistoryListFragment_.builder().build())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
    }

    /**
     * Needs toolbar to be set. The subclass calls this from onViewChanged.
     */
    protected void onAfterViews() {
        toolbar.setTitle(R.string.menu_item_history);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void replaceFragment(Fragment newFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.history_list_frame_layout, newFragment)
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
    }
}
