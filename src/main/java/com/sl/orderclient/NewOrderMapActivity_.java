/*
 * Fills NewOrderMapActivity's helper fields, intent extras and saved map state before the parent's
 * onCreate runs. Once the layout is set, it binds views and click handlers, and it also builds and
 * dispatches the options menu and routes activity results to typed parent handlers. Many parent
 * methods that touch the UI are overridden so they run on the main thread, and two are pushed to a
 * background executor. The nested IntentBuilder_ writes the same extra keys that injectExtras_
 * later reads back.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.TaskPriceCalculation;
import com.sl.orderclient.models.enums.AddressType;
import com.sl.orderclient.models.exchanges.TaxiTariffPreCalculationResponse;
import com.sl.orderclient.repository.UserPreferenceRepository_;
import com.sl.orderclient.showcaseview.ShowcaseViewHelper_;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.AttributesDownloader_;
import com.sl.orderclient.utils.LocationHelper_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MapHelper_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader_;
import com.sl.orderclient.utils.PaymentQrRequestBean_;
import com.sl.orderclient.utils.PermissionHelper_;
import com.sl.orderclient.utils.RegisterNewPaymentCardBean_;
import com.sl.orderclient.utils.SessionChecker_;
import com.sl.orderclient.utils.ShowTaxisHelper_;
import com.sl.orderclient.utils.TextPushHandler_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Keeps a notifier of its own for view binding and a per-class bean cache for BeanHolder.
 */
public final class NewOrderMapActivity_ extends NewOrderMapActivity implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * The six keys TASK_EXTRA to PRE_ORDER_EXTRA are read in injectExtras_ and written by
	 * IntentBuilder_; TASK_EXTRA, QR_DATA_EXTRA and the three address keys are also read from
	 * result intents in onActivityResult.
	 */
	public static final String TASK_EXTRA = "task";
	public static final String CAME_FROM_LOGIN_EXTRA = "cameFromLogin";
	public static final String PAYMENT_DATA_EXTRA = "paymentData";
	public static final String QR_DATA_EXTRA = "qrData";
	public static final String TEXT_PUSH_TITLE_EXTRA = "textPushTitle";
	public static final String TEXT_PUSH_MESSAGE_EXTRA = "textPushMessage";
	public static final String PRE_ORDER_EXTRA = "preOrder";
	public static final String ADDRESS_EXTRA = "address";
	public static final String ADDRESS_TYPE_EXTRA = "addressType";
	public static final String CLARIFICATION_EXTRA = "clarification";
	/**
	 * Installed as the global notifier during onCreate, so the listener registration in init_
	 * lands on this instance.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Backs getBean and putBean with one bean per class; a second put for the same class replaces
	 * the first.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this activity's notifier so the registration inside init_ goes to it rather
		// than to whichever notifier was current; the previous one is put back right after
		// super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Injection runs before super.onCreate, so the parent's onCreate already sees helpers,
		// extras and restored state.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Goes through the overridden setContentView, which fires onViewChanged to bind views and
		// then call onAfterViews.
		setContentView(R.layout.neworder_map);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked: a view of another type only fails with ClassCastException where
		// the result is assigned.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		myPrefs = new MyPrefs_(this);
		// Must run while this activity's notifier is installed, which is why init_ sits between
		// the two replaceNotifier calls.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		sessionChecker = SessionChecker_.getInstance_(this, null);
		maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
		paramsDownloader = ParamsDownloader_.getInstance_(this);
		attributesDownloader = AttributesDownloader_.getInstance_(this);
		requestHelper = RequestHelper_.getInstance_(this, null);
		addressHelper = AddressHelper_.getInstance_(this, null);
		showcaseViewHelper = ShowcaseViewHelper_.getInstance_(this, null);
		locationHelper = LocationHelper_.getInstance_(this, null);
		permissionHelper = PermissionHelper_.getInstance_(this, null);
		showTaxisHelper = ShowTaxisHelper_.getInstance_(this, null);
		registerNewPaymentCardBean = RegisterNewPaymentCardBean_.getInstance_(this, null);
		paymentQrRequestBean = PaymentQrRequestBean_.getInstance_(this, null);
		textPushHandler = TextPushHandler_.getInstance_(this, null);
		userPreferenceRepository = UserPreferenceRepository_.getInstance_(this, null);
		mapHelper = MapHelper_.getInstance_(this, null);
		// Extras are read first and saved state second, so onAfterInject runs only once every
		// field above is in place.
		injectExtras_();
		restoreSavedInstanceState_(savedInstanceState);
		onAfterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The notify comes after the parent inflates, so the lookups in onViewChanged find the new
		// views; both other overloads do the same.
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

	/**
	 * Builder entry points; the Fragment form makes startForResult deliver the result to that
	 * fragment.
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	@Override
	public <T> T getBean(Class<T> clazz) {
		// Returns null when no bean of that class was put.
		return (T) beans_.get(clazz);
	}

	@Override
	public <T> void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each field is filled from the current layout; an id missing from it leaves the field
		// null without error.
		parentLayout = hasViews.internalFindViewById(R.id.neworder_map_parent_layout);
		mDrawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
		mDrawerList = ((ListView) hasViews.internalFindViewById(R.id.listview_drawer));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.general_toolbar));
		progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.general_toolbar_progress_bar));
		departureButton = ((Button) hasViews.internalFindViewById(R.id.neworder_map_departure_button));
		destinationButton = ((Button) hasViews.internalFindViewById(R.id.neworder_map_destination_button));
		removeDestinationButton = ((ImageButton) hasViews.internalFindViewById(R.id.neworder_map_remove_destination_button));
		departureLineView = hasViews.internalFindViewById(R.id.departure_line_view);
		destinationLineView = hasViews.internalFindViewById(R.id.destination_line_view);
		departureSetterImageView = ((ImageView) hasViews.internalFindViewById(R.id.neworder_map_departure_setter_image_view));
		topContainer = hasViews.internalFindViewById(R.id.neworder_map_top_container);
		bottomContainer = hasViews.internalFindViewById(R.id.neworder_map_bottom_container);
		additionalOrderInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.neworder_map_additional_order_info_text_view));
		taxiOrderImageView = ((ImageView) hasViews.internalFindViewById(R.id.btn_acceptaddress));
		myLocationButton = ((ImageButton) hasViews.internalFindViewById(R.id.neworder_map_mylocation_button));
		{
			// Click wiring is skipped when a view is absent, so the layout may leave out any of
			// these buttons.
			View view = hasViews.internalFindViewById(R.id.neworder_map_departure_button);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderMapActivity_.this.onClickDepartureButton();
					}

				}
				);
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.neworder_map_destination_button);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderMapActivity_.this.onClickDestinationButton();
					}

				}
				);
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.neworder_map_remove_destination_button);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderMapActivity_.this.onClickRemoveDestinationButton();
					}

				}
				);
			}
		}
		{
			// A tap anywhere on the bottom container, not only on the image inside it, triggers
			// the accept-address handler.
			View view = hasViews.internalFindViewById(R.id.neworder_map_bottom_container);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderMapActivity_.this.onClickAcceptAddressButton();
					}

				}
				);
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.neworder_map_mylocation_button);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderMapActivity_.this.onClickMyLocationButton();
					}

				}
				);
			}
		}
		// Called last so onAfterViews can rely on every field and listener set above.
		onAfterViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu is inflated before the lookups, so findItem returns null only for ids the menu
		// resource lacks.
		inflater.inflate(R.menu.new_order_map_menu, menu);
		precalculationMenuItem = menu.findItem(R.id.action_precalculation);
		precalculationInfoMenuItem = menu.findItem(R.id.action_precalculation_info);
		// These two items go to parent methods instead of being stored directly in fields.
		setCallForDispatcherMenuItem(menu.findItem(R.id.action_call_for_dispatcher));
		onAddressHandlingOptionMenuItem(menu.findItem(R.id.action_handling_address));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId;
		// Each handled id returns true to consume the event; any other id falls through to the
		// parent.
		itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onClickHomeMenuItem();
			return true;
		} else if (itemId == R.id.action_precalculation) {
			onClickPrecalculationMenuItem();
			return true;
		} else if (itemId == R.id.action_precalculation_info) {
			onClickPrecalculationInfoMenuItem();
			return true;
		} else if (itemId == R.id.action_handling_address) {
			onHandlingAddressClick();
			return true;
		} else if (itemId == R.id.action_call_for_dispatcher) {
			onClickCallForDispatcherMenuItem();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void injectExtras_() {
		// Only keys that are present get copied, so absent keys keep the field's current value;
		// with no extras nothing changes.
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey(TASK_EXTRA)) {
				task = ((Task) extras_.getSerializable(TASK_EXTRA));
			}
			if (extras_.containsKey(CAME_FROM_LOGIN_EXTRA)) {
				cameFromLogin = extras_.getBoolean(CAME_FROM_LOGIN_EXTRA);
			}
			if (extras_.containsKey(PAYMENT_DATA_EXTRA)) {
				paymentData = ((TaskPaymentData) extras_.getSerializable(PAYMENT_DATA_EXTRA));
			}
			if (extras_.containsKey(TEXT_PUSH_TITLE_EXTRA)) {
				textPushTitle = extras_.getString(TEXT_PUSH_TITLE_EXTRA);
			}
			if (extras_.containsKey(TEXT_PUSH_MESSAGE_EXTRA)) {
				textPushMessage = extras_.getString(TEXT_PUSH_MESSAGE_EXTRA);
			}
			if (extras_.containsKey(PRE_ORDER_EXTRA)) {
				// Read as a Boolean object, so a null value stays null; cameFromLogin uses
				// getBoolean, which yields false instead.
				preOrder = ((Boolean) extras_.getSerializable(PRE_ORDER_EXTRA));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Re-reads extras whenever the intent is replaced, so fields follow the newest intent for
		// the keys it carries.
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These four keys must match the ones restoreSavedInstanceState_ reads; addresses are
		// stored as Serializable, locations as Parcelable.
		super.onSaveInstanceState(outState);
		outState.putSerializable("departureAddress", departureAddress);
		outState.putParcelable("departureLocation", departureLocation);
		outState.putSerializable("destinationAddress", destinationAddress);
		outState.putParcelable("destinationLocation", destinationLocation);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// On a fresh start there is no bundle, so the fields keep their initial values.
		if (savedInstanceState == null) {
			return ;
		}
		// With a non-null bundle, a missing key sets its field to null.
		departureAddress = ((GeoLocation) savedInstanceState.getSerializable("departureAddress"));
		departureLocation = savedInstanceState.getParcelable("departureLocation");
		destinationAddress = ((GeoLocation) savedInstanceState.getSerializable("destinationAddress"));
		destinationLocation = savedInstanceState.getParcelable("destinationLocation");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each listed request code goes to one handler; any other code is ignored here after super
		// has seen it.
		switch (requestCode) {
			case  123:
				// Result data can be null; falling back to an empty Bundle makes the extracted
				// Task null instead of throwing.
				Bundle overviewTaskExtras = (data!= null && data.getExtras()!= null)?data.getExtras(): new Bundle();
				onActivityResultOverviewTask(resultCode, data, ((Task) overviewTaskExtras.getSerializable(TASK_EXTRA)));
			break;
			case  124:
				Bundle bundle = (data!= null && data.getExtras()!= null)?data.getExtras(): new Bundle();
				// With no extras, address and type come out null and clarification comes out
				// false.
				onActivityResultAdjustAddress(resultCode, data, ((GeoLocation) bundle.getSerializable(ADDRESS_EXTRA)), ((AddressType) bundle.getSerializable(ADDRESS_TYPE_EXTRA)), bundle.getBoolean(CLARIFICATION_EXTRA));
			break;
			case  126:
				onActivityResultGoogleApiErrorDialog(resultCode, data);
			break;
			case  127:
				onActivityResultDepartureAutocomplete(resultCode, data);
			break;
			case  128:
				onActivityResultDestinationAutocomplete(resultCode, data);
			break;
			case  129:
				Bundle scanExtras = (data!= null && data.getExtras()!= null)?data.getExtras(): new Bundle();
				// Missing extras pass a null QR string to onScanResult.
				onScanResult(resultCode, data, scanExtras.getString(QR_DATA_EXTRA));
			break;
		}
	}

	@Override
	protected void runningGeocodeUpdate() {
		// On the main thread the parent method runs at once; from any other thread it is posted
		// with no delay, so the caller returns before it runs. Each UI override below follows this
		// pattern except flyInAnimation.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.runningGeocodeUpdate();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.runningGeocodeUpdate();
				}

			}, 0);
		}
	}

	@Override
	protected void stoppedGeocodeUpdate() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.stoppedGeocodeUpdate();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.stoppedGeocodeUpdate();
				}

			}, 0);
		}
	}

	@Override
	protected void setDepartureButtonText(final String departureLabel) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setDepartureButtonText(departureLabel);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.setDepartureButtonText(departureLabel);
				}

			}, 0);
		}
	}

	@Override
	protected void setDestinationButtonText() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setDestinationButtonText();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.setDestinationButtonText();
				}

			}, 0);
		}
	}

	@Override
	protected void flyOutAnimation() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.flyOutAnimation();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.flyOutAnimation();
				}

			}, 0);
		}
	}

	@Override
	protected void flyInAnimation() {
		// Always posts, even from the main thread, and runs the parent animation 1000 ms later
		// under the task id "flyInAnimationTask".
		UiThreadExecutor.runTask("flyInAnimationTask", new Runnable() {

			@Override
			public void run() {
				NewOrderMapActivity_.super.flyInAnimation();
			}

		}, 1000L);
	}

	@Override
	protected void onClickRemoveDestinationButton() {
		// It is also a click target, so a tap on the main thread runs the parent logic directly.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onClickRemoveDestinationButton();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.onClickRemoveDestinationButton();
				}

			}, 0);
		}
	}

	@Override
	protected void setPolyline(final List<LatLng> points) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setPolyline(points);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.setPolyline(points);
				}

			}, 0);
		}
	}

	@Override
	protected void taxiTariffPreCalculationResultHandler(final TaxiTariffPreCalculationResponse response) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.taxiTariffPreCalculationResultHandler(response);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.taxiTariffPreCalculationResultHandler(response);
				}

			}, 0);
		}
	}

	@Override
	protected void showDescriptionIfPresent(final TaskPriceCalculation priceCalculation) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showDescriptionIfPresent(priceCalculation);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.showDescriptionIfPresent(priceCalculation);
				}

			}, 0);
		}
	}

	@Override
	protected void initPreCalculationTextView(final TaskPriceCalculation priceCalculation) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.initPreCalculationTextView(priceCalculation);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.initPreCalculationTextView(priceCalculation);
				}

			}, 0);
		}
	}

	@Override
	public void showToast(final String text, final int duration) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showToast(text, duration);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.showToast(text, duration);
				}

			}, 0);
		}
	}

	@Override
	protected void showAlertDialog(final String text) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showAlertDialog(text);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.showAlertDialog(text);
				}

			}, 0);
		}
	}

	@Override
	protected void showProgressBar(final boolean enable) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showProgressBar(enable);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {

				@Override
				public void run() {
					NewOrderMapActivity_.super.showProgressBar(enable);
				}

			}, 0);
		}
	}

	@Override
	protected void deleteFirebaseInstanceId() {
		// Runs the parent work on the background executor and returns at once; any Throwable goes
		// to the default uncaught-exception handler instead of being lost inside the executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					NewOrderMapActivity_.super.deleteFirebaseInstanceId();
				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	protected void loadActiveStatus() {
		// Same background dispatch, with zero delay and an empty serial, so it is not queued
		// behind other serial tasks.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					NewOrderMapActivity_.super.loadActiveStatus();
				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Builds the launch intent for this activity; each setter returns the builder so calls can be
	 * chained.
	 */
	public static class IntentBuilder_
		extends ActivityIntentBuilder<IntentBuilder_>
	{

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, NewOrderMapActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity becomes the context, and the fragment is kept so
			// startForResult can route through it.
			super(fragment.getActivity(), NewOrderMapActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A fragment takes precedence. An Activity context starts for result with the
			// builder's options, while any other context starts plainly, so requestCode is dropped
			// and no result comes back.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}

		public IntentBuilder_ task(Task task) {
			// These literal keys must stay equal to the constants injectExtras_ reads, or the
			// extra is silently ignored.
			return super.extra("task", task);
		}

		public IntentBuilder_ cameFromLogin(boolean cameFromLogin) {
			return super.extra("cameFromLogin", cameFromLogin);
		}

		public IntentBuilder_ paymentData(TaskPaymentData paymentData) {
			return super.extra("paymentData", paymentData);
		}

		public IntentBuilder_ textPushTitle(String textPushTitle) {
			return super.extra("textPushTitle", textPushTitle);
		}

		public IntentBuilder_ textPushMessage(String textPushMessage) {
			return super.extra("textPushMessage", textPushMessage);
		}

		public IntentBuilder_ preOrder(Boolean preOrder) {
			return super.extra("preOrder", preOrder);
		}

	}

}
