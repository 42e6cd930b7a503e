/*
 * Subclass of AppRatingDialog that injects preferences and tracks its content view and a
 * per-fragment bean map. onCreate sets myPrefs before the base lifecycle runs, and onCreateView
 * and onDestroyView keep contentView_ in step with the fragment's view. FragmentBuilder_ gives an
 * instance with arguments attached.
 */
package com.sl.orderclient.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppRatingDialog_
        extends AppRatingDialog
        implements HasViews, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed for init_ and super.onCreate and the previous one
        // restored afterwards, so registrations made during creation reach this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so myPrefs is ready before any button can be clicked.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then return null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Built from the hosting activity, which must already be attached here.
        myPrefs = new MyPrefs_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AppRatingDialog_.FragmentBuilder_ builder() {
        return new AppRatingDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class never registered through putBean.
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<AppRatingDialog_.FragmentBuilder_, AppRatingDialog>
    {

        @Override
        public AppRatingDialog build() {
            // Arguments collected by the builder go onto a new AppRatingDialog_, the subclass that
            // injects myPrefs.
            AppRatingDialog_ fragment_ = new AppRatingDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
