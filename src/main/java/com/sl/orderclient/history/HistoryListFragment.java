/*
 * Shows the order history for the stored user id in a list that can be narrowed by payment type.
 * Every resume posts a history request, and a non-empty reply is kept in taskHistories and passed
 * through taskFilter. taskFilter picks rows by the checked radio button and hands them to the
 * adapter. Radio buttons appear only for payment kinds the stored preferences enable, and changing
 * the checked button refilters the kept list without a new request. Tapping a row asks the host to
 * swap in a detail fragment for that entry.
 */
package com.sl.orderclient.history;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.NewOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.enums.PaymentType;
import com.sl.orderclient.models.exchanges.GetTaskHistoryRequest;
import com.sl.orderclient.models.exchanges.GetTaskHistoryResponse;
import com.sl.orderclient.models.history.TaskHistoryDto;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends Fragment implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    protected MyPrefs_ myPrefs;

    protected RequestHelper requestHelper;

    protected ListView listView;

    protected RadioGroup filterRadioGroup;

    protected RadioButton echequeRadioButton;

    protected RadioButton onlineRadioButton;

    protected RadioButton allRadioButton;

    /**
     * Last non-empty task list received; it stays null until a request succeeds, and an empty
     * reply leaves the previous list in place.
     */
    protected ArrayList<TaskHistoryDto> taskHistories;

    /**
     * Created in onAfterViews with an empty list, so onAfterViews must run before updateItems or
     * onItemClick use it.
     */
    private HistoryListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the detail screen fetches fresh history.
        loadTaskList();
    }

    /**
     * Must run after the view fields are bound, since it reads the list view and radio buttons.
     * All is visible when either filter button is: with isEchequeUser true and
     * onlinePaymentEnabled false, eCheque and All show and online is hidden.
     */
    protected void onAfterViews() {
        adapter = new HistoryListAdapter(getContext(), new ArrayList<TaskHistoryDto>());

        echequeRadioButton.setVisibility(myPrefs.isEchequeUser().get() ? View.VISIBLE : View.GONE);
        onlineRadioButton.setVisibility(myPrefs.onlinePaymentEnabled().get() ? View.VISIBLE : View.GONE);
        allRadioButton.setVisibility((myPrefs.isEchequeUser().get() ||
                myPrefs.onlinePaymentEnabled().get()) ? View.VISIBLE : View.GONE);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        filterRadioGroup.setOnCheckedChangeListener(this);
    }

    private void loadTaskList() {
        // Paired with showProgressBar(false) in finallyRequest.
        showProgressBar(true);

        GetTaskHistoryRequest getTaskHistoryRequest = new GetTaskHistoryRequest();
        getTaskHistoryRequest.setUserId(myPrefs.userId().get());

        // The body is the request object serialized to JSON, and the reply is parsed into
        // GetTaskHistoryResponse.
        requestHelper.sendHTTPPost(BeanLocator.getGetTaskHistoryUrl(),
                new GsonBuilder().create().toJson(getTaskHistoryRequest), true,
                new RequestHelper.RequestCallback<GetTaskHistoryResponse>() {
            @Override
            public void communicationError() {
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
            }

            @Override
            public void networkError() {
                showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
            }

            @Override
            public void handledError(String responseString) {
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
            }

            @Override
            public void successful(GetTaskHistoryResponse response) {
                // A null or empty task list counts as no orders: the toast shows and the rows
                // already displayed are not cleared.
                if (response.getTasks() != null && response.getTasks().size() > 0) {
                    taskHistories = response.getTasks();
                    taskFilter();
                } else {
                    showToast(getString(R.string.noorders), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void finallyRequest() {
                showProgressBar(false);
            }
        }, GetTaskHistoryResponse.class);
    }

    /**
     * Does nothing until a list has been loaded or restored, and returns early if the fragment is
     * no longer attached to a live activity. When no button is checked, the payment type list is
     * empty, so the filtered list comes out empty.
     */
    protected void taskFilter() {
        if (taskHistories != null) {
            if (!isAliveUI()) {
                return;
            }

            if (filterRadioGroup.getCheckedRadioButtonId() == R.id.all_radio_button) {
                updateItems(taskHistories);
            } else {
                List<PaymentType> paymentTypes = getDisplayablePaymentType();
                List<TaskHistoryDto> filtered = new ArrayList<>();

                // Example: with the online button checked, a list of ECHEQUE, PAYPAL and SIMPLEPAY
                // entries keeps only the PAYPAL and SIMPLEPAY ones, in their original order.
                for (TaskHistoryDto dto : taskHistories) {
                    if (paymentTypes.contains(dto.getPaymentType())) {
                        filtered.add(dto);
                    }
                }

                updateItems(filtered);
            }
        }
    }

    /**
     * Maps the checked button to the payment types it shows. Any other id, including All or no
     * selection, yields an empty list.
     */
    private List<PaymentType> getDisplayablePaymentType() {
        List<PaymentType> result = new ArrayList<>();

        switch (filterRadioGroup.getCheckedRadioButtonId()) {
            case R.id.echeque_radio_button:
                result.add(PaymentType.ECHEQUE);
                break;
            case R.id.online_radio_button:
                result.add(PaymentType.SIMPLEPAY);
                result.add(PaymentType.PAYPAL);
                break;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves history by opening the new-order map screen and finishing the host. The item
        // is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                startActivity(NewOrderMapActivity_.intent(this).get());
                activity.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    protected void updateItems(List<TaskHistoryDto> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current, possibly filtered, items, not taskHistories.
        TaskHistoryDto selectedItem = (TaskHistoryDto) adapter.getItem(position);
        HistoryOrderFragment fragment =
                HistoryOrderFragment_.builder().taskHistory(selectedItem).build();

        // If the host does not implement BaseFragmentActivityListener, the tap is ignored.
        if (getContext() instanceof BaseFragmentActivityListener) {
            ((BaseFragmentActivityListener) getContext()).replaceFragment(fragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        taskFilter();
    }

    protected void onClickRefreshButton() {
        loadTaskList();
    }

    protected void showToast(String message, int duration) {
        // Skips the toast when the fragment is detached or the activity is finishing, since a
        // reply can arrive after the screen is gone.
        if (getActivity() != null && !getActivity().isFinishing()
                && isAdded() && !isDetached()) {
            Toast.makeText(getActivity(), message, duration).show();
        }
    }

    private void showProgressBar(boolean flag) {
        // The host must be a HistoryListActivity; any other activity type makes this cast throw.
        HistoryListActivity activity = (HistoryListActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.showProgressBar(flag);
        }
    }

    private boolean isAliveUI() {
        return getActivity() != null && !getActivity().isFinishing()
                && isAdded() && !isDetached();
    }
}
