/*
 * Subclass of PaymentCardDialog that does the wiring its annotations describe. onCreate builds the
 * preferences, registers for view notification, reads the paymentCard argument and restores
 * selectedCountry. onCreateView inflates the layout, and onViewCreated then triggers
 * onViewChanged, which looks up each view, attaches click listeners and finally calls
 * onAfterViews. Because the argument and saved state are read in onCreate, both are in place
 * before onAfterViews uses them. FragmentBuilder_ creates instances carrying the argument bundle,
 * and onDestroyView drops every view reference.
 */
package com.sl.orderclient.payment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.R;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentCardDialog_
		extends com.sl.orderclient.payment.card.PaymentCardDialog
		implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Bundle key shared by the builder, which writes it, and injectFragmentArguments_, which reads
	 * it.
	 */
	public final static String PAYMENT_CARD_ARG = "paymentCard";

	/**
	 * Collects the listener registered during onCreate; onViewCreated notifies it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	/**
	 * Beans stored by class; getBean returns null for a class that was never put.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this fragment's notifier makes the registration inside init_ land on it. The
		// previous notifier is restored afterwards so other components keep their own. init_ runs
		// before super.onCreate, so arguments and state are set first.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Before onCreateView or after onDestroyView this returns null, so any lookup then yields
		// null views.
		return contentView_ == null ? null : (T) contentView_.findViewById(id);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation falls back to this fragment's layout when the parent class supplies no view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);

		if (contentView_ == null) {
			// attachToRoot is false because the framework attaches the returned view itself.
			contentView_ = inflater.inflate(R.layout.card_register_update_layout, container, false);
		}

		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Fields are cleared once the view is gone so they do not hold the destroyed views; they
		// are bound again on the next onViewCreated.
		contentView_ = null;
		this.toolbar = null;
		this.countryValueButton = null;
		this.zipText = null;
		this.stateText = null;
		this.cityText = null;
		this.addressText = null;
		this.passwordGroup = null;
		this.passwordText = null;
		this.passwordRepText = null;
		this.updateGroup = null;
		this.privacyStatementText = null;
		this.privacyStatementSwitch = null;
		this.registerBtn = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Preferences are built from the host activity, which is attached by the time onCreate
		// runs.
		this.myPrefs = new MyPrefs_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calls onViewChanged with this fragment as HasViews, so ids are resolved against
		// contentView_.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@SuppressWarnings({"unchecked"})
	@Override
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbar = hasViews.internalFindViewById(R.id.toolbar);
		countryValueButton = hasViews.internalFindViewById(R.id.country_value);
		zipText = hasViews.internalFindViewById(R.id.zip_value);
		stateText = hasViews.internalFindViewById(R.id.state_value);
		cityText = hasViews.internalFindViewById(R.id.city_value);
		addressText = hasViews.internalFindViewById(R.id.address_value);
		passwordGroup = hasViews.internalFindViewById(R.id.register_layout);
		passwordText = hasViews.internalFindViewById(R.id.card_password);
		passwordRepText = hasViews.internalFindViewById(R.id.card_rep_password);
		updateGroup = hasViews.internalFindViewById(R.id.update_card_layout);
		privacyStatementText = hasViews.internalFindViewById(R.id.privacy_statement_text);
		privacyStatementSwitch = hasViews.internalFindViewById(R.id.privacy_statement_switch);
		registerBtn = hasViews.internalFindViewById(R.id.card_form_register);
		View view_card_register_cancel = hasViews.internalFindViewById(R.id.card_register_cancel);
		View view_card_save_cancel = hasViews.internalFindViewById(R.id.card_save_cancel);
		View view_card_form_save = hasViews.internalFindViewById(R.id.card_form_save);
		View view_card__registration_simplepay_logo = hasViews.internalFindViewById(R.id.card__registration_simplepay_logo);
		// A listener is attached only when its view exists in the layout; an id missing from the
		// layout leaves that view null and unhandled.
		if (registerBtn!= null) {
			registerBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					cardRegisterAction();
				}

			});
		}
		if (countryValueButton!= null) {
			countryValueButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showCountrySelect();
				}

			});
		}
		if (view_card_register_cancel!= null) {
			view_card_register_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					cancel();
				}

			});
		}
		if (view_card_save_cancel!= null) {
			view_card_save_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					cancelSave();
				}

			});
		}
		if (view_card_form_save!= null) {
			view_card_form_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					save();
				}

			});
		}
		if (view_card__registration_simplepay_logo!= null) {
			view_card__registration_simplepay_logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onSavedCardSimplePayLogoClick();
				}

			});
		}
		// onAfterViews runs last, so every field it touches is already bound.
		onAfterViews();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_!= null) {
			if (args_.containsKey(PAYMENT_CARD_ARG)) {
				// If the key is absent, paymentCard stays null and the dialog opens in register
				// mode.
				paymentCard = ((PaymentCard) args_.getSerializable(PAYMENT_CARD_ARG));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in restoreSavedInstanceState_.
		outState.putString("selectedCountry", selectedCountry);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// On first creation there is no bundle, so selectedCountry keeps its current value.
		if (savedInstanceState == null) {
			return;
		}
		selectedCountry = savedInstanceState.getString("selectedCountry");
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, PaymentCardDialog> {
		@Override
		public PaymentCardDialog build() {
			// The subclass is returned as the base type, so the injection above always runs for
			// built dialogs.
			PaymentCardDialog_ fragment_ = new PaymentCardDialog_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ paymentCard(PaymentCard paymentCard) {
			// Passing null still stores the key, but paymentCard reads back as null, which gives
			// register mode.
			args.putSerializable(PAYMENT_CARD_ARG, paymentCard);
			return this;
		}

	}
}
