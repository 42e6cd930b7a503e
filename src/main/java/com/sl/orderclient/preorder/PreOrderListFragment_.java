/*
 * Subclass that supplies what the base fragment declares through annotations. In onCreate it
 * creates the preference helper and the beans and restores taskDtoList from the saved Bundle. Once
 * the view exists it binds listView and calls onAfterViews. It routes the annotated menu items and
 * runs renderList and showToast on the main thread. onCreate installs this fragment's notifier
 * while init_ registers the listener, so the later onViewCreated reaches onViewChanged. builder()
 * creates instances that carry the given arguments.
 */
package com.sl.orderclient.preorder;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.repository.TaskRepository_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.taxi.dto.task.TaskDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PreOrderListFragment_ extends PreOrderListFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Collects this fragment as a listener during onCreate and notifies it once the view has been
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry, keyed by class, that the beans use through getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier while init_ runs, so the registration
        // inside init_ lands on this fragment's notifier; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while contentView_ is null.
        return ((contentView_ == null)?null:contentView_.<T>findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment.onCreateView returns null by default, so the layout is inflated here when the
        // superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.preorder_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed view hierarchy is not kept alive.
        contentView_ = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The beans receive this fragment as their holder. The saved state is restored last, so a
        // list from the Bundle is kept until the next load replaces it.
        myPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(getActivity(), this);
        taskRepository = TaskRepository_.getInstance_(getActivity(), this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings(value = { "unchecked" })
    public<T> T getBean(Class<T> beanClass) {
        return ((T)(beans_.get(beanClass)));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds listView before onAfterViews, which sets the adapter on it.
        listView = ((ExpandableListView) hasViews.internalFindViewById(android.R.id.list));
        onAfterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh and new-pre-order items are consumed here; all other items, home included,
        // fall through to the base handler.
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                this.onRefresh();
                return true;
            case R.id.menu_item_new_pre_order:
                this.newPreOrder();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one in restoreSavedInstanceState_.
        outState.putSerializable("taskDtoList", taskDtoList);
    }

    @SuppressWarnings(value = { "unchecked" })
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        taskDtoList = ((ArrayList<TaskDto> ) savedInstanceState.getSerializable("taskDtoList"));
    }

    @Override
    protected void renderList() {
        // Timer runs call renderList off the main thread, and adapter and list view changes must
        // happen on the main thread, so such calls are posted there with no delay.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.renderList();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    PreOrderListFragment_.super.renderList();
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String msg, final int length) {
        // Posted even when already on the main thread, so the toast shows on a later pass of the
        // main loop.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreOrderListFragment_.super.showToast(msg, length);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PreOrderListFragment_.FragmentBuilder_, PreOrderListFragment>
    {


        @Override
        public PreOrderListFragment build() {
            PreOrderListFragment_ fragment_ = new PreOrderListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
