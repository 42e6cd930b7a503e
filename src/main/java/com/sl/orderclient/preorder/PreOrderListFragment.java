/*
 * Shows the user's pre-orders in an expandable list and keeps it fresh by polling. onResume starts
 * a Timer that calls loadTaskList at once and then every 10 seconds, and registers for EventBus
 * events; onPause cancels the timer and unregisters. loadTaskList fetches pre-orders through
 * taskRepository and replaces taskDtoList, then renderList hands that list to the adapter and
 * expands the groups. Row buttons use two listeners: one asks for confirmation, revokes the task
 * and reloads; the other fetches task detail and opens the tracking map unless the task cannot be
 * tracked. An OnTaskUpdated event restarts the polling cycle with an immediate reload.
 */
package com.sl.orderclient.preorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.NewOrderMapActivity_;
import com.sl.orderclient.ProgressOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.exchanges.GetTaskDetailRequest;
import com.sl.orderclient.models.exchanges.GetTaskDetailResponse;
import com.sl.orderclient.models.exchanges.RevokeTaskRequest;
import com.sl.orderclient.models.exchanges.RevokeTaskResponse;
import com.sl.orderclient.payment.events.OnTaskUpdated;
import com.sl.orderclient.repository.TaskRepository;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.taxi.dto.task.TaskDto;
import com.sl.taxi.request.PreOrderRequestConfig;
import com.sl.taxi.request.TaskRequestConfig;
import com.sl.taxi.response.PreOrderResponse;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EFragment(R.layout.preorder_list_fragment)
public class PreOrderListFragment extends Fragment {

	private static final String LOG_TAG = PreOrderListFragment.class.getSimpleName();
	/**
	 * Polling period in milliseconds, so the list reloads every 10 seconds while the fragment is
	 * resumed.
	 */
	private static final long REFRESH_INTERVAL = 10000;

	@ViewById(android.R.id.list)
	protected ExpandableListView listView;

	@Bean
	protected TaskRepository taskRepository;

	@Bean
	protected RequestHelper requestHelper;

    @Pref
    protected MyPrefs_ myPrefs;
	
	/**
	 * Last loaded pre-orders, replaced as a whole on each successful load and carried across
	 * recreation through the saved instance state.
	 */
	@InstanceState
	protected ArrayList<TaskDto> taskDtoList;
    private PreOrderListAdapter adapter;
    /**
     * Created in onResume and cancelled in onPause; a cancelled Timer cannot be restarted, so each
     * restart builds a new one.
     */
    private Timer timer;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on this fragment's menu, so the refresh and new-pre-order items and the home
        // button reach the handlers below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new Timer is needed because onPause cancelled the previous one.
        timer = new Timer();
        scheduleTimer();
		// The guard prevents a second registration if onResume runs while this fragment is already
		// registered.
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
    }

    private void scheduleTimer() {
        // The first run has a delay of 0, so the list reloads as soon as the fragment resumes and
        // then every REFRESH_INTERVAL ms on the Timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                loadTaskList();
            }
        }, 0, REFRESH_INTERVAL);
    }

    @Override
	public void onPause() {
		super.onPause();

        // Stops polling while the fragment is not in the foreground.
        timer.cancel();
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

    @AfterViews
    protected void onAfterViews() {
        // The adapter starts with an empty list, and items arrive later through renderList.
        adapter = new PreOrderListAdapter(getContext(), new ArrayList<>(), revokeOnClickListener, itemOnClickListener);
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
	}

	/**
	 * Sends the pre-order request without waiting. A null body or a null task list renders as an
	 * empty list instead of keeping the old one. On errors a toast appears only while the UI is
	 * alive, and the progress bar is hidden on every outcome.
	 */
	private void loadTaskList() {
        showProgressBar(true);
        PreOrderRequestConfig requestConfig = new PreOrderRequestConfig();
		requestConfig.setCompanyTag("TAXI4");
        taskRepository.preOrders(requestConfig, new Callback<PreOrderResponse>() {
            @Override
            public void onResponse(Call<PreOrderResponse> call, Response<PreOrderResponse> response) {
                if (response.isSuccessful()) {
                    // A new list on each success, so entries from earlier loads do not linger.
                    taskDtoList = new ArrayList<>();
                    if (response.body() != null && response.body().getTaskDtoList() != null)
                        taskDtoList.addAll(response.body().getTaskDtoList());
                    renderList();
                } else if (isAliveUI()) {
                    showToast(getString(R.string.error_etc), Toast.LENGTH_LONG);
                }
                showProgressBar(false);
            }

            @Override
            public void onFailure(Call<PreOrderResponse> call, Throwable t) {
                if (isAliveUI()) showToast(getString(R.string.error_etc), Toast.LENGTH_LONG);
                showProgressBar(false);
                Log.e(LOG_TAG, "Error in loading pre order list.", t);
            }
        });

		TaskRequestConfig.TaskRequestDto taskRequestDto = new TaskRequestConfig.TaskRequestDto();
		requestConfig.setTaskRequestDto(taskRequestDto);
	}

    /**
     * Hands taskDtoList to the adapter and expands each group again, so every group shows open
     * after a refresh.
     */
    protected void renderList(){
	    adapter.setItemsFromList(taskDtoList);
	    adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the new-order map and finishes the host activity; the call to
        // super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                startActivity(NewOrderMapActivity_.intent(this).get());
                activity.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @OptionsItem(R.id.menu_item_refresh)
	protected void onRefresh(){
    	loadTaskList();
    }

    @OptionsItem(R.id.menu_item_new_pre_order)
	protected void newPreOrder() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            startActivity(NewOrderMapActivity_.intent(this).preOrder(true).get());
            activity.finish();
        }
    }

	/**
	 * Listener for the revoke button; the button's tag must hold its row's TaskDto. After the user
	 * confirms, it posts a revoke request with the stored user id and the task id, and on success
	 * reloads the list so the revoked entry shows its new state.
	 */
	private final View.OnClickListener revokeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.confirm_revoke)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TaskDto taskDto = (TaskDto) v.getTag();
                            RevokeTaskRequest revokeTaskRequest = new RevokeTaskRequest();
                            revokeTaskRequest.setUserId(myPrefs.userId().get());
                            revokeTaskRequest.setTaskId(taskDto.getTaskId());
                            showProgressBar(true);
                            requestHelper.sendHTTPPost(BeanLocator.getRevokeTaskUrl(),
                                    new GsonBuilder().create().toJson(revokeTaskRequest), true,
                                    new RequestHelper.RequestCallback<RevokeTaskResponse>() {
                                        @Override
                                        public void communicationError() {
                                            showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void networkError() {
                                            showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void handledError(String reason) {
                                            showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void successful(RevokeTaskResponse result) {
                                            showToast(getString(R.string.revoke_success), Toast.LENGTH_LONG);
                                            loadTaskList();
                                        }

                                        @Override
                                        public void finallyRequest() {
                                            // Hides the progress bar that was shown before the
                                            // request once the request ends.
                                            showProgressBar(false);
                                        }
                                    }, RevokeTaskResponse.class);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    };

    /**
     * Listener for a row click. The row's tag is a ViewHolder whose delete button carries the
     * TaskDto. Searching and pending tasks are refused without a request. For any other task the
     * detail is fetched and the state is checked again, because it may have changed since the last
     * poll.
     */
    private final View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            PreOrderListAdapter.ViewHolder holder = (PreOrderListAdapter.ViewHolder) view.getTag();
            TaskDto taskDto = (TaskDto) holder.deleteBtn.getTag();
            TaskState state = adapter.getTaskState(taskDto);
            if (TaskState.searching.equals(state) || TaskState.pending.equals(state)){
                showToast(getString(R.string.task_not_trackable), Toast.LENGTH_LONG);
            }else {
                GetTaskDetailRequest getTaskDetailRequest = new GetTaskDetailRequest();
                getTaskDetailRequest.setTaskId(taskDto.getTaskId());

                requestHelper.sendHTTPPost(BeanLocator.getTaskDetailedDataUrl(), new GsonBuilder().create().toJson(getTaskDetailRequest), true, new RequestHelper.RequestCallback<GetTaskDetailResponse>() {

                    @Override
                    public void handledError(String reason) {
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void successful(GetTaskDetailResponse result) {
                        Task task = result.getTask();
                        // A revoked or pending task is not opened and the list is reloaded to show
                        // its current state; any other state opens the tracking map in pre-order
                        // mode.
                        if (TaskState.revoked.equals(task.getState()) || TaskState.pending.equals(task.getState())){
                            showToast(getString(R.string.task_not_trackable), Toast.LENGTH_LONG);
                            loadTaskList();
                        }else{
                            Intent intent = ProgressOrderMapActivity_.intent(getActivity()).initTask(result.getTask()).preorder(true).get();
                            startActivity(intent);
                        }
                    }

                }, GetTaskDetailResponse.class);
            }

        }
    };

    /**
     * Logs and shows the message only while the fragment is attached to a live activity.
     */
    protected void showToast(String msg, int length) {
        if (isAliveUI()) {
            Log.i(LOG_TAG, msg);
            Toast.makeText(getActivity().getBaseContext(), msg, length).show();
        }
    }

    private void showProgressBar(boolean isVisible) {
        // The cast assumes the host is PreOrderListActivity, because the progress bar belongs to
        // that activity.
        PreOrderListActivity activity = (PreOrderListActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.showProgressBar(isVisible);
        }
    }

    private boolean isAliveUI(){
       // True only when the host activity exists and is not finishing and the fragment is added
       // and not detached. The network callbacks check this because they can arrive after the
       // screen has gone.
       return  (getActivity() != null && !getActivity().isFinishing() && isAdded() && !isDetached());
    }

    @Subscribe
    public void onReceiveTaskUpdated(OnTaskUpdated taskUpdated) {
        timer.cancel();
        loadTaskList();
        // A cancelled Timer cannot be reused
        timer = new Timer();
        scheduleTimer();
    }


}
