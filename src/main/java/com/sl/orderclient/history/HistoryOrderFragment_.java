/*
 * Extends HistoryOrderFragment with the lifecycle wiring it needs: dependency setup, argument
 * reading, the options menu and view lookup. onCreate runs init_ while this fragment's
 * OnViewChangedNotifier is installed, and onViewCreated fires that notifier once the view exists.
 * The parent's content view is kept for internalFindViewById until onDestroyView clears it.
 * FragmentBuilder_ creates instances and fills the argument bundle that init_ reads back.
 */
package com.sl.orderclient.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.history.TaskHistoryDto;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker_;
import com.sl.orderclient.utils.WishHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryOrderFragment_
    extends HistoryOrderFragment
    implements BeanHolder, HasViews
{

    /**
     * Bundle key written by FragmentBuilder_.taskHistory and read back by
     * injectFragmentArguments_.
     */
    public static final String TASK_HISTORY_ARG = "taskHistory";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(layoutInflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null
        // instead of failing on a null view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap encloses both init_ and super.onCreate so listeners registered during them
        // attach to this fragment's notifier; init_ comes first so the parent's onCreate already
        // sees the injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(getActivity());
        injectFragmentArguments_();
        inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        requestHelper = RequestHelper_.getInstance_(getActivity(), this);
        sessionChecker = SessionChecker_.getInstance_(getActivity(), this);
        maintenanceChecker = MaintenanceChecker_.getInstance_(getActivity(), this);
        addressHelper = AddressHelper_.getInstance_(getActivity(), this);
        wishHelper = WishHelper_.getInstance_(getActivity(), this);
        // Without this call the framework never invokes onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after super.onViewCreated, when contentView_ is set, so listeners can resolve
        // their views through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing bundle or key leaves taskHistory unchanged.
            if (args.containsKey(TASK_HISTORY_ARG)) {
                taskHistory = ((TaskHistoryDto) args.getSerializable(TASK_HISTORY_ARG));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the update-order item is consumed here by returning true; every other id falls
            // through to the parent.
            case R.id.menu_item_update_order:
                onUpdateOrderBtnClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.history_order_menu, menu);
        // Inflation must come first, because findItem finds the handling-address item only once
        // the menu holds it.
        injectHandlingAddressMenu(menu.findItem(R.id.menu_item_handling_address));
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, HistoryOrderFragment>
    {


        @Override
        public HistoryOrderFragment build() {
            HistoryOrderFragment_ fragment_ = new HistoryOrderFragment_();
            // args holds whatever the setters stored, so taskHistory must be called before build
            // for the fragment to receive it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ taskHistory(TaskHistoryDto taskHistory) {
            args.putSerializable(TASK_HISTORY_ARG, taskHistory);
            return this;
        }

    }

    @Override
    protected void showToast(final String text, final int duration) {
        // Hands the parent's showToast to UiThreadExecutor with zero delay, so the toast is shown
        // from the UI thread whichever thread called this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HistoryOrderFragment_ .super.showToast(text, duration);
            }
        }, 0L);
    }

    /**
     * Beans keyed by class: getBean returns null for a class never stored, and putBean replaces
     * any bean already stored under that class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

}
