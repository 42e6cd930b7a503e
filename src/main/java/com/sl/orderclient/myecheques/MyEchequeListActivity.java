/*
 * Lists the user's echeques fetched from a server, optionally only those not yet expired, and
 * opens a detail screen for a tapped one. Each load posts the stored user id. A successful
 * response is both shown and saved as JSON in preferences. When a request fails, the saved copy is
 * shown instead if one exists. The same response supplies the user passed to the detail screen.
 * Loads happen on resume, on refresh and when the only-valid option changes.
 */
package com.sl.orderclient.myecheques;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.models.TaxiUser;
import com.sl.orderclient.models.exchanges.GetEchequesRequest;
import com.sl.orderclient.models.exchanges.GetEchequesResponse;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyEchequeListActivity extends AppCompatActivity {

    private static final String LOG_TAG = MyEchequeListActivity.class.getSimpleName();

    protected ListView listView;

    protected Toolbar toolbar;

    protected ProgressBar progressBar;

    protected RadioButton onlyValidRadioButton;

    protected MyPrefs_ myPrefs;

    protected RequestHelper requestHelper;

    protected SessionChecker sessionChecker;

    protected MaintenanceChecker maintenanceChecker;

    private MyEchequeListAdapter adapter;

    private TaxiUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the views are bound so onAfterViews can attach it; it stays empty until
        // the first response is applied.
        this.adapter = new MyEchequeListAdapter(this, new ArrayList<Echeque>());

    }

    protected void onAfterViews() {
        listView.setAdapter(this.adapter);


        toolbar.setTitle(R.string.menu_item_my_echeques);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();

        // Reloads on every return to the screen, after the maintenance and session checks, using
        // the button's current state.
        loadEchequesList(onlyValidRadioButton.isChecked());
    }

    /**
     * Shows the progress bar, posts a request built from the stored user id, and relies on
     * finallyRequest to hide the bar again. onlyValids is captured for whichever callback runs.
     */
    protected void loadEchequesList(boolean onlyValids) {
        showProgressBar(true);

        GetEchequesRequest getEchequesRequest = new GetEchequesRequest(myPrefs.userId().get());

        requestHelper.sendHTTPPost(BeanLocator.getEchequesUrl(), new GsonBuilder().create().toJson(getEchequesRequest), true, new RequestHelper.RequestCallback<GetEchequesResponse>() {
            @Override
            public void communicationError() {
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);

                // Each error path shows its message and then falls back to the last saved
                // response. An empty stored string counts as nothing saved, in which case the list
                // keeps its current items.
                if (!myPrefs.myEcheques().get().isEmpty()) {
                    GetEchequesResponse response = new GsonBuilder().create().fromJson(myPrefs.myEcheques().get(), GetEchequesResponse.class);
                    applyServerRet(response, onlyValids);
                }
            }

            @Override
            public void networkError() {
                showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);

                if (!myPrefs.myEcheques().get().isEmpty()) {
                    GetEchequesResponse response = new GsonBuilder().create().fromJson(myPrefs.myEcheques().get(), GetEchequesResponse.class);
                    applyServerRet(response, onlyValids);
                }
            }

            @Override
            public void handledError(String errorCode) {
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);

                if (!myPrefs.myEcheques().get().isEmpty()) {
                    GetEchequesResponse response = new GsonBuilder().create().fromJson(myPrefs.myEcheques().get(), GetEchequesResponse.class);
                    applyServerRet(response, onlyValids);
                }
            }

            @Override
            public void successful(GetEchequesResponse response) {
                applyServerRet(response, onlyValids);
            }

            @Override
            public void finallyRequest() {
                showProgressBar(false);
            }
        }, GetEchequesResponse.class);
    }

    /**
     * Saves, filters and shows one response. It handles both fresh responses and the parsed saved
     * copy, which is then saved again.
     */
    private void applyServerRet(GetEchequesResponse response, boolean onlyValids) {
        // Saved before the filter below removes anything, so the stored JSON holds every echeque
        // of the response. A later load without the filter can therefore still show expired ones
        // from the cache.
        myPrefs.myEcheques().put(new GsonBuilder().create().toJson(response));

        List<Echeque> echeques = response.getEcheques();

        // Filters in place through the iterator. The list from getEcheques must therefore be
        // non-null and, when onlyValids is set, must support remove.
        Iterator<Echeque> iterator = echeques.iterator();

        while (iterator.hasNext()) {
            Echeque echeque = iterator.next();

            if (onlyValids) {
                // Only an echeque whose validity time is strictly before now is dropped. One with
                // no validity time is kept, and so is one ending an hour from now.
                if (echeque.getEchequeValidUntil() != null && echeque.getEchequeValidUntil().before(new Date())) {
                    iterator.remove();
                }
            }
        }

        updateListItems(echeques);

        // Kept for the detail screen; it stays null until a response has been applied.
        user = response.getUser();
    }

    protected void updateListItems(List<Echeque> echeques) {
        adapter.setItems(echeques);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the echeque and the user from the last applied response to the detail screen as
     * extras.
     */
    protected void onItemClickListView(Echeque echeque) {
        Intent intent = MyEchequeDetailActivity_.intent(this)
                .echeque(echeque)
                .user(user)
                .get();

        startActivity(intent);
    }

    protected void onClickRefreshButton() {
        loadEchequesList(onlyValidRadioButton.isChecked());
    }

    protected void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    protected void showProgressBar(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests again from the server with the new state, rather than re-filtering the items
     * already shown.
     */
    protected void onChangeOnlyValidRadioButton(CompoundButton buttonView, boolean isChecked) {
        loadEchequesList(isChecked);
    }
}
