/*
 * Subclass of TaxiTariffPreCalculationDialogFragment that fills its argument field and binds its
 * views. onCreate registers this fragment with its own notifier and reads preCalculation from the
 * arguments before the parent onCreate runs. onCreateView inflates the layout when the parent
 * supplies none. onViewCreated fires the notifier, so onViewChanged binds the two text views,
 * wires the OK button and calls onAfterViews. The builder writes the argument under the same key
 * that the injection reads.
 */
package com.sl.orderclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sl.orderclient.models.TaskPriceCalculation;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxiTariffPreCalculationDialogFragment_
    extends TaxiTariffPreCalculationDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder setter and injectFragmentArguments_; changing it in one place only
     * would leave preCalculation unset.
     */
    public final static String PRE_CALCULATION_ARG = "preCalculation";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view between onCreateView and onDestroyView; internalFindViewById returns null whenever
     * it is null.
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
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.taxi_tariff_pre_calculation_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        distanceValueTextView = null;
        costValueTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, before any view exists, so onAfterViews can already read
        // preCalculation.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so binding and onAfterViews run once per created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TaxiTariffPreCalculationDialogFragment_.FragmentBuilder_ builder() {
        return new TaxiTariffPreCalculationDialogFragment_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        distanceValueTextView = hasViews.internalFindViewById(R.id.taxi_tariff_pre_calculation_distance_value);
        costValueTextView = hasViews.internalFindViewById(R.id.taxi_tariff_pre_calculation_cost_value);
        {
            View view = hasViews.internalFindViewById(R.id.ok_button);
            // A layout without ok_button leaves the dialog without this click handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TaxiTariffPreCalculationDialogFragment_.this.onClickOkButton();
                    }

                }
                );
            }
        }
        // Called after the fields and the click listener are set.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments or without the key, preCalculation keeps its current value.
        if (args!= null) {
            if (args.containsKey(PRE_CALCULATION_ARG)) {
                preCalculation = ((TaskPriceCalculation) args.getSerializable(PRE_CALCULATION_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TaxiTariffPreCalculationDialogFragment_.FragmentBuilder_, TaxiTariffPreCalculationDialogFragment>
    {


        @Override
        public TaxiTariffPreCalculationDialogFragment build() {
            TaxiTariffPreCalculationDialogFragment_ fragment_ = new TaxiTariffPreCalculationDialogFragment_();
            // args holds whatever the preCalculation setter stored, and onCreate reads it back.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the value as Serializable under PRE_CALCULATION_ARG and returns the builder for
         * chaining, as in builder().preCalculation(calc).build().
         */
        public TaxiTariffPreCalculationDialogFragment_.FragmentBuilder_ preCalculation(TaskPriceCalculation preCalculation) {
            args.putSerializable(PRE_CALCULATION_ARG, preCalculation);
            return this;
        }

    }

}
