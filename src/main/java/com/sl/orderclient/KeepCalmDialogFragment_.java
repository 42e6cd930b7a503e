/*
 * Shows KeepCalmDialogFragment and keeps hold of its content view, using the AndroidAnnotations
 * runtime. onCreateView takes the base class's view or, if that is null, inflates
 * keep_calm_dialog_fragment. onViewCreated notifies listeners, and onDestroyView drops the view,
 * so internalFindViewById gives null outside the view's lifetime. onCreate makes this instance's
 * notifier current around init_, which registers nothing here. FragmentBuilder_ creates the
 * instance with the arguments the builder has collected.
 */
package com.sl.orderclient;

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

public final class KeepCalmDialogFragment_
    extends KeepCalmDialogFragment
    implements BeanHolder, HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ runs, then restores the previous one
        // after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, instead of searching a view
        // that does not exist.
        return ((contentView_) == null)?null:((T) contentView_.findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.keep_calm_dialog_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view hierarchy, so later lookups return null rather than stale
        // views.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the base onViewCreated, when the view is fully in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KeepCalmDialogFragment_.FragmentBuilder_ builder() {
        return new KeepCalmDialogFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KeepCalmDialogFragment_.FragmentBuilder_ , KeepCalmDialogFragment>
    {


        @Override
        public KeepCalmDialogFragment build() {
            // Always builds the concrete subclass, so the view handling above applies; args holds
            // whatever the builder collected.
            KeepCalmDialogFragment_ fragment_ = new KeepCalmDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
