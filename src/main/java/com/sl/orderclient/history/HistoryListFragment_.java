/*
 * Supplies the wiring HistoryListFragment relies on. It creates the preferences and request helper
 * in onCreate, inflates the history layout, binds the view fields once the view exists, and then
 * calls onAfterViews. It also saves and restores the loaded task list across instance-state
 * recreation, and it routes taskFilter, updateItems and showToast onto the main thread. Instances
 * are made through builder(), which attaches the arguments.
 */
package com.sl.orderclient.history;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.history.TaskHistoryDto;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryListFragment_
        extends HistoryListFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current while init_ registers this fragment as its
        // listener. The previous notifier is then put back so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so binding before onCreateView or after onDestroyView
        // leaves the fields null.
        return (contentView_ == null)?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the history list layout when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.history_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so nothing uses or holds views after the view is destroyed.
        // They are bound again on the next onViewCreated.
        contentView_ = null;
        listView = null;
        filterRadioGroup = null;
        echequeRadioButton = null;
        onlineRadioButton = null;
        allRadioButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(getActivity(), this);
        // Restoring runs before the view is created, so a restored list is already in
        // taskHistories when onAfterViews and onResume run.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and calls onAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        filterRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.filter_radio_group));
        echequeRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.echeque_radio_button));
        onlineRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.online_radio_button));
        allRadioButton = ((RadioButton) hasViews.internalFindViewById(R.id.all_radio_button));
        // The refresh button is optional in the layout; without it, no click listener is set.
        View view_history_list_refresh_button = hasViews.internalFindViewById(R.id.history_list_refresh_button);
        if (view_history_list_refresh_button!= null) {
            view_history_list_refresh_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryListFragment_.this.onClickRefreshButton();
                }

            }
            );
        }
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreSavedInstanceState_ reads, so the list and its
        // entries must be serializable.
        outState.putSerializable("taskHistories", taskHistories);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        taskHistories = ((ArrayList<TaskHistoryDto> ) savedInstanceState.getSerializable("taskHistories"));
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HistoryListFragment> {
        @Override
        public HistoryListFragment build() {
            // Arguments collected by the builder are attached before the fragment is returned.
            HistoryListFragment_ fragment_ = new HistoryListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    protected void taskFilter() {
        // Runs at once on the main thread; from any other thread it is posted there with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.taskFilter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    HistoryListFragment_.super.taskFilter();
                }
            }
            , 0L);
        }
    }

    @Override
    protected void updateItems(final List<TaskHistoryDto> list) {
        // Always posted, even from the main thread, so the adapter update runs after the current
        // task finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HistoryListFragment_.super.updateItems(list);
            }
        }
        , 0L);
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Posted to the main thread like updateItems, so callers on any thread may request a
        // toast.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HistoryListFragment_.super.showToast(message, duration);
            }
        }
        , 0L);
    }
}
