/*
 * Wires TaxameterActivity at runtime with AndroidAnnotations. onCreate installs a view-change
 * notifier around init_ and super.onCreate. init_ creates the preferences wrapper, looks up the
 * notification service, fetches the helper instances and restores saved state. Setting the layout
 * then fires onViewChanged, which binds the views, attaches click, long-click and touch listeners
 * and calls onAfterViews. Menu selections are routed to per-item handlers, and three fields are
 * saved into and restored from the instance state bundle. showToast, showProgressBar and
 * updateSatelitMenuItem are rerouted to the main thread, and the nested builder creates intents
 * that start this class.
 */
package com.sl.orderclient.taxameter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.DateTimeUtils_;
import com.sl.orderclient.utils.KMLHelper_;
import com.sl.orderclient.utils.LocationHelper_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker_;
import com.sl.orderclient.utils.TextPushHandler_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxameterActivity_
		extends TaxameterActivity
		implements BeanHolder, HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is active only while init_ and super.onCreate run, so the registration in
		// init_ attaches to this activity's notifier; the previous notifier is put back
		// afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Set after init_, so the helpers and restored fields exist by the time onViewChanged and
		// onAfterViews run.
		setContentView(R.layout.taxameter_activity);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		myPrefs = new MyPrefs_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		requestHelper = RequestHelper_.getInstance_(this, null);
		sessionChecker = SessionChecker_.getInstance_(this, null);
		maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
		addressHelper = AddressHelper_.getInstance_(this, null);
		locationHelper = LocationHelper_.getInstance_(this, null);
		kmlHelper = KMLHelper_.getInstance_(this, null);
		dateTimeUtils = DateTimeUtils_.getInstance_(this, null);
		textPushHandler = TextPushHandler_.getInstance_(this, null);
		// Restoring runs after the helpers are assigned and before the layout is set, so
		// onAfterViews sees the restored values.
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static TaxameterActivity_.IntentBuilder_ intent(Context context) {
		return new TaxameterActivity_.IntentBuilder_(context);
	}

	public static TaxameterActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new TaxameterActivity_.IntentBuilder_(fragment);
	}

	/**
	 * Beans are keyed by class; getBean returns null for a class that was never put.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@SuppressWarnings("unchecked")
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
		toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
		progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
		scrollView = hasViews.internalFindViewById(R.id.taxameter_scroll_view);
		delayProgressBar = hasViews.internalFindViewById(R.id.taxameter_delay_progressbar);
		departmentAddressTextView = hasViews.internalFindViewById(R.id.taxameter_department_address);
		destinationAddressTextView = hasViews.internalFindViewById(R.id.taxameter_destination_address);
		travelTimeTextView = hasViews.internalFindViewById(R.id.taxameter_travel_time);
		travelDistanceTextView = hasViews.internalFindViewById(R.id.taxameter_travel_distance);
		downTimeTextView = hasViews.internalFindViewById(R.id.taxameter_down_time);
		baseFeeTextView = hasViews.internalFindViewById(R.id.taxameter_base_fee);
		kmFeeTextView = hasViews.internalFindViewById(R.id.taxameter_km_fee);
		waitingFeeTextView = hasViews.internalFindViewById(R.id.taxameter_waiting_fee);
		totalFeeTextView = hasViews.internalFindViewById(R.id.taxameter_total_fee);
		slowDistanceTextView = hasViews.internalFindViewById(R.id.taxameter_slow_distance);
		measurementRelevanceProgressBar = hasViews.internalFindViewById(R.id.taxameter_measurement_relevance_progress_bar);
		infoTextView = hasViews.internalFindViewById(R.id.taxameter_info_text);
		stopButton = hasViews.internalFindViewById(R.id.taxameter_stop_button);
		sendButton = hasViews.internalFindViewById(R.id.taxameter_send_button);
		doneButton = hasViews.internalFindViewById(R.id.taxameter_done_button);
		showRouteButton = hasViews.internalFindViewById(R.id.taxameter_show_route_button);
		delayProgressBarContainer = hasViews.internalFindViewById(R.id.taxameter_delay_progressbar_container);
		delayProgressBarBgImageView = hasViews.internalFindViewById(R.id.taxameter_delay_progressbar_bg_image_view);
		// This layout is needed only for its click listener, so it is kept in a local variable
		// rather than a field.
		View view_feeCalculationLayout = hasViews.internalFindViewById(R.id.taxameter_fee_calculation_layout);
		// Each listener is attached only when its view exists in the layout; a missing id leaves
		// that view without a handler instead of throwing.
		if (stopButton != null) {
			stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaxameterActivity_.this.onClickStopButton();
				}
			});
		}
		if (sendButton != null) {
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaxameterActivity_.this.onClickSendButton();
				}
			});
		}
		if (doneButton != null) {
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaxameterActivity_.this.onClickDoneButton();
				}
			});
		}
		if (showRouteButton != null) {
			showRouteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaxameterActivity_.this.onClickShowRouteButton();
				}
			});
		}
		if (view_feeCalculationLayout != null) {
			view_feeCalculationLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TaxameterActivity_.this.onClickFeeCalculationLayout();
				}
			});
		}
		if (measurementRelevanceProgressBar != null) {
			measurementRelevanceProgressBar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returning true marks the long press as handled, so no ordinary click follows
					// it.
					TaxameterActivity_.this.onClickMeasurementRelevenceProgressBar();
					return true;
				}
			});
		}
		if (delayProgressBarContainer != null) {
			delayProgressBarContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// onTouch fires for every motion event, so one tap (down then up) calls the
					// handler at least twice. Returning true consumes each event, so the
					// container's own touch handling does not run.
					TaxameterActivity_.this.onTouchDelayProgressBarContainer();
					return true;
				}
			});
		}
		// Called after all views and listeners are in place, so the superclass can use any bound
		// field.
		onAfterViews();
	}

	/**
	 * Known item ids go to their handlers and report the event as handled; anything else falls
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onClickHomeMenuItem();
			return true;
		}
		if (itemId == R.id.action_load_route) {
			onClickLoadRouteMenuItem();
			return true;
		}
		if (itemId == R.id.action_save_route) {
			onClickSaveRouteMenuItem();
			return true;
		}
		if (itemId == R.id.action_start_new_route) {
			onClickStartNewRouteMenuItem();
			return true;
		}
		if (itemId == R.id.action_print_gps_filter_stats) {
			onClickPrintGPSFilterStatsMenuItem();
			return true;
		}
		if (itemId == R.id.action_print_route) {
			onClickPrintRouteMenuItem();
			return true;
		}
		if (itemId == R.id.action_switch_text_to_speech) {
			onClickSwitchTextToSpeechMenuItem();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// amountPaid and taskPaymentData go in as Serializable, so a null value is saved too and
		// comes back as null.
		savedInstanceState.putSerializable("amountPaid", amountPaid);
		savedInstanceState.putBoolean("shownTaxameterAlertDialog", shownTaxameterAlertDialog);
		savedInstanceState.putSerializable("taskPaymentData", taskPaymentData);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// On a fresh start, the three fields keep the values the superclass gives them.
		if (savedInstanceState == null) {
			return;
		}
		// The cast is needed because getSerializable returns Serializable; a missing key gives
		// null rather than failing.
		amountPaid = ((Integer) savedInstanceState.getSerializable("amountPaid"));
		// getBoolean yields false if the key is absent.
		shownTaxameterAlertDialog = savedInstanceState.getBoolean("shownTaxameterAlertDialog");
		taskPaymentData = ((TaskPaymentData) savedInstanceState.getSerializable("taskPaymentData"));
	}

	@Override
	protected void showToast(final String text, final int length) {
		// The superclass method is posted to the main thread with no delay, so callers on a
		// background thread can use it; the call returns before the toast is shown.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TaxameterActivity_.super.showToast(text, length);
			}
		}, 0);

	}

	@Override
	public void showProgressBar(final boolean show) {
		// Posted to the main thread in the same way as showToast, so the progress bar can change
		// even when this is called from a worker thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TaxameterActivity_.super.showProgressBar(show);
			}
		}, 0);

	}


	@Override
	public void updateSatelitMenuItem(final boolean connected) {
		// Also posted to the main thread, so callers off the UI thread may update the menu item.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				TaxameterActivity_.super.updateSatelitMenuItem(connected);
			}
		}, 0);

	}

	/**
	 * Unlike the route screen's builder, this one has no extra setters, so started intents carry
	 * only what callers add through the base builder.
	 */
	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, TaxameterActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity is the context, and the fragment is kept so startForResult
			// can deliver results to it.
			super(fragment.getActivity(), TaxameterActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A fragment gets the result itself; an activity context starts for result with the
			// stored options; any other context starts without a result, so requestCode is lost.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((android.app.Activity) context, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}

	}

}
