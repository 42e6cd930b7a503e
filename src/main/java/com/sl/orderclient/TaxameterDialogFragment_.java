/*
 * Subclass of TaxameterDialogFragment that binds its four fee views. onCreate registers this
 * fragment with its own notifier. onCreateView inflates the layout into contentView_ when the
 * parent supplies none. onViewCreated then fires the notifier, so onViewChanged binds the views
 * and calls onAfterViews. onDestroyView drops the root and the view fields so internalFindViewById
 * returns null until a new view is created.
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
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxameterDialogFragment_
    extends TaxameterDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view, set in onCreateView and cleared in onDestroyView; internalFindViewById depends on
     * it.
     */
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the returned view is attached by the fragment manager.
            contentView_ = inflater.inflate(R.layout.taxameter_detail_dialog_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared after super so the destroyed hierarchy is not held; a recreated
        // view is rebound through onViewCreated.
        super.onDestroyView();
        contentView_ = null;
        baseFeeTextView = null;
        kmFeeTextView = null;
        waitingFeeTextView = null;
        totalFeeTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and onAfterViews run on every view creation, so figures are re-read each time
        // the view is rebuilt.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TaxameterDialogFragment_.FragmentBuilder_ builder() {
        return new TaxameterDialogFragment_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // The layout ids differ from the field names, so these lookups must be kept in step with
        // the layout.
        baseFeeTextView = hasViews.internalFindViewById(R.id.taxameter_base_fee);
        kmFeeTextView = hasViews.internalFindViewById(R.id.taxameter_km_fee);
        waitingFeeTextView = hasViews.internalFindViewById(R.id.taxameter_waiting_fee);
        totalFeeTextView = hasViews.internalFindViewById(R.id.taxameter_total_fee);
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TaxameterDialogFragment_.FragmentBuilder_, TaxameterDialogFragment>
    {


        @Override
        public TaxameterDialogFragment build() {
            // Creates the subclass so the binding above runs; no argument setters exist, so args
            // carries only what the base builder holds.
            TaxameterDialogFragment_ fragment_ = new TaxameterDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
