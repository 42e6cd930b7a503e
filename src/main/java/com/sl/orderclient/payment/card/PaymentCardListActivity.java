/*
 * Lists the user's payment cards and drives card registration. Each resume checks maintenance and
 * session and reloads the list in the background. Results go through updateListItems, which adds a
 * placeholder row while a registration is pending. Registering opens PaymentCardDialog and sends
 * its request through PaymentRequestService. On success it shows the payment page and stores the
 * pending timestamp in preferences. When the payment page ends, an OnCardRegisterCompleteEvent is
 * posted over EventBus and handled here. That sets an expected card count, and loadPaymentCardList
 * keeps reloading every second until the server returns that many cards.
 */
package com.sl.orderclient.payment.card;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.util.Strings;
import com.google.gson.GsonBuilder;
import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.TaxiUser;
import com.sl.orderclient.models.exchanges.BaseRequest;
import com.sl.orderclient.models.exchanges.CardRegistrationRequest;
import com.sl.orderclient.models.exchanges.CardRegistrationResponse;
import com.sl.orderclient.models.exchanges.PaymentCardResponse;
import com.sl.orderclient.payment.PaymentPageDialog;
import com.sl.orderclient.payment.PaymentPageDialog_;
import com.sl.orderclient.payment.PaymentProcessListener;
import com.sl.orderclient.payment.PaymentRequestService;
import com.sl.orderclient.taxameter.events.OnCardRegisterCompleteEvent;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.paymentcard_list_activity)
public class PaymentCardListActivity extends AppCompatActivity implements PaymentProcessListener {

	private static final String LOG_TAG = PaymentCardListActivity.class.getSimpleName();
	/**
	 * Card id of the placeholder row; clicks on that row are caught and never open the detail
	 * screen.
	 */
	public static final String PENDING_CARD_ID = "PENDING_CARD";

	/**
	 * A registration counts as pending for this many whole minutes after its stored timestamp.
	 * During that time a new registration is refused.
	 */
	private static final int CARD_PENDING_MINUTES = 6;

	/**
	 * When true, the register dialog opens as soon as the views are ready.
	 */
	@Extra
	protected Boolean showRegister;

	@ViewById(R.id.general_toolbar)
	protected Toolbar toolbar;

	@ViewById(android.R.id.list)
	protected ListView listView;

	@ViewById(R.id.list_empty_tv)
	protected TextView listEmptyTextView;

	@ViewById(R.id.btn_register_card)
	protected Button registerCard;

	@ViewById(R.id.general_toolbar_progress_bar)
	protected ProgressBar progressBar;

	@Bean
	protected RequestHelper requestHelper;

	@Bean
	protected MaintenanceChecker maintenanceChecker;

	@Bean
	protected SessionChecker sessionChecker;

	@Pref
	protected MyPrefs_ myPrefs;

	@Bean
	protected PaymentRequestService paymentRequestService;

	private PaymentCardListAdapter adapter;

	private TaxiUser user;

	/**
	 * Number of cards in the last successful response, counted before the placeholder is added.
	 */
	private int lastCardResponseSize = 0;
	/**
	 * -1 means no new card is awaited. A successful registration event sets it to
	 * lastCardResponseSize + 1, and it is reset once a response reaches that count.
	 */
	private int expectedCardResponseSize = -1;

	private PaymentCardDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created before views are bound; onAfterViews attaches it to the list.
		adapter = new PaymentCardListAdapter(this, new ArrayList<>());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering only while started means events posted while stopped are not received here;
		// the reload in onResume covers that gap.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}


	@AfterViews
	protected void onAfterViews() {
		listView.setEmptyView(listEmptyTextView);
		listView.setAdapter(adapter);
		toolbar.setTitle(R.string.menu_payment_cards);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Boolean.TRUE.equals treats a missing (null) extra as false.
		if (Boolean.TRUE.equals(showRegister)) {
			onRegisterClick();
			showRegister = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		maintenanceChecker.checkMaintenance();
		sessionChecker.checkSession();
		// The list is reloaded on every resume, including the return from the detail screen.
		loadPaymentCardList();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Background
	protected void loadPaymentCardList() {
		showProgressBar(true);
		// The body is an empty BaseRequest serialized with Gson; the callback handles success,
		// each kind of error and completion.
		requestHelper.sendHTTPPost( BeanLocator.getAuthGetPaymentCardListServletUrl(),
                                    new GsonBuilder().create()
													 .toJson(new BaseRequest()), true,
													 new RequestHelper.RequestCallback<PaymentCardResponse>() {
														 @Override
														 public void communicationError() {
															 showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
														 }

														 @Override
														 public void networkError() {
															 showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
														 }

														 @Override
														 public void handledError(String message) {
															 showToast(message, Toast.LENGTH_LONG);
														 }

														 @Override
														 public void successful(PaymentCardResponse response) {
															 List<PaymentCard> paymentCardList = response.getCards();
															 // A null card list counts as zero cards.
															 lastCardResponseSize = paymentCardList == null ? 0 : paymentCardList.size();
															 updateListItems(paymentCardList);
															 // Example: with 2 cards listed, a successful event
															 // sets the expected count to 3. Each response with 2
															 // cards schedules another load one second later, and
															 // the first response with 3 cards resets the count
															 // to -1.
															 if (expectedCardResponseSize > lastCardResponseSize) {
																 // Poll again until the newly registered card shows up,
																 // while the screen lives. The executor's thread ends
																 // after its one run.
																 ScheduledExecutorService poll = Executors.newSingleThreadScheduledExecutor();
																 poll.schedule(new Runnable() {
																				   @Override
																				   public void run() {
																					   if (!isDestroyed()) {
																						   loadPaymentCardList();
																					   }
																				   }
																			   }, 1, TimeUnit.SECONDS
																		  );
																 poll.shutdown();
															 } else {
																 expectedCardResponseSize = -1;
															 }
														 }

														 @Override
														 public void finallyRequest() {
															 showProgressBar(false);
														 }
													 }, PaymentCardResponse.class);
	}

	@UiThread
	protected void updateListItems(List<PaymentCard> cards) {
		if (cards == null) {
			cards = new ArrayList<>();
		}
		// The placeholder is appended to the end of the list the server returned, after
		// lastCardResponseSize was taken.
		if (isCardPending()) {
			PaymentCard card = new PaymentCard();
			card.setConcealedCardNumber(getString(R.string.pending_card));
			card.setCardId(PENDING_CARD_ID);
			cards.add(card);
		}
		adapter.setItems(cards);
		adapter.notifyDataSetChanged();
	}

	@ItemClick(android.R.id.list)
	protected void onItemClickListView(final PaymentCard card) {
		// The placeholder row has no real card behind it, so it only shows a message.
		if (PENDING_CARD_ID.equals(card.getCardId())) {
			showToast(getString(R.string.this_card_is_pending), Toast.LENGTH_LONG);
		} else {
			startActivity(
					PaymentCardDetailActivity_.intent(this)
											  .card(card)
											  .user(user)
											  .get()
			);
		}
	}

	@UiThread
	protected void showToast(String text, int duration) {
		Toast.makeText(this, text, duration)
			 .show();
	}

	@UiThread
	protected void showProgressBar(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Click(R.id.btn_register_card)
	protected void onRegisterClick() {
		// While a registration is pending, a second one is refused.
		if (isCardPending()) {
			showToast(getString(R.string.card_register_progress), Toast.LENGTH_LONG);
		} else {
			// Built without a paymentCard, so the dialog opens in register mode. It is kept in a
			// field so removeDialog can dismiss it later.
			dialog = PaymentCardDialog_.builder()
									   .build();
			dialog.show(getSupportFragmentManager(), PaymentCardDialog.TAG);
		}
	}

	/**
	 * Called by the dialog's register button. The dialog stays open until the server accepts, so
	 * the user can correct the form after a failure.
	 */
	public void onRegisterDialogComplete(CardRegistrationRequest request) {
		RequestHelper.RequestCallback<CardRegistrationResponse> callback = new RequestHelper.RequestCallback<CardRegistrationResponse>() {
			@Override
			public void successful(CardRegistrationResponse response) {
				if (!isFinishing()) {
					// An empty error string means the server accepted. Any text there shows a
					// failure toast and leaves the dialog open.
					if (Strings.isEmptyOrWhitespace(response.getCardRegistrationError())) {
						removeDialog();
						PaymentPageDialog paymentPageDialog =
								PaymentPageDialog_.builder()
												  .initialUrl(response.getPaymentUrl())
												  .build();
						// This activity receives the payment page's outcome through
						// onEndPaymentEvent and onDialogDismiss.
						paymentPageDialog.setPaymentProcessListener(PaymentCardListActivity.this);
						paymentPageDialog.show(getSupportFragmentManager(), PaymentPageDialog.TAG);
						// The timestamp makes isCardPending true for the next
						// CARD_PENDING_MINUTES, so the reload below shows the placeholder.
						myPrefs.paymentCardPendingSince()
							   .put(System.currentTimeMillis());
						loadPaymentCardList();
					} else {
						showToast(getString(R.string.payment_card_register_failure), Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void handledError(String message) {
				// The server's message is replaced by a generic error text.
				showToast(getString(R.string.error_unhandled_error), Toast.LENGTH_LONG);
			}

			@Override
			public void communicationError() {
				super.communicationError();
				showToast( getString(R.string.error_network),
						Toast.LENGTH_LONG);
			}

			@Override
			public void networkError() {
				super.networkError();
				showToast( getString(R.string.error_network),
						Toast.LENGTH_LONG);
			}
		};
		paymentRequestService.sendCardRegisterRequest(
				callback,
				request);
	}

	protected void removeDialog() {
		if (!isFinishing()) {
			// Only a dialog that is currently visible is dismissed.
			if (dialog != null && dialog.isVisible()) {
				dialog.dismiss();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCardRegisterCompleteEvent(OnCardRegisterCompleteEvent event) {
		if (isFinishing()) {
			return;
		}
		// Only a successful registration sets an expected count and starts polling; a failure just
		// reloads once.
		if (event.isSuccess()) {
			expectedCardResponseSize = lastCardResponseSize + 1;
		}
		loadPaymentCardList();
	}

	@Override
	public void onDismissPayment() {

	}

	@Override
	public void onEndPaymentEvent(boolean isSuccess) {
		if (isFinishing()) {
			return;
		}
		// The card's payment page has closed: the registration is complete.
		EventBus.getDefault().post(new OnCardRegisterCompleteEvent(isSuccess));
	}

	/**
	 * The list is reloaded when the payment page is dismissed.
	 */
	@Override
	public void onDialogDismiss() {
		this.loadPaymentCardList();
	}

	/**
	 * Elapsed time is truncated to whole minutes. For example, a stamp 5 min 59 s old gives 5,
	 * which is below 6, so the card is pending; at 6 min it is no longer pending. A timestamp in
	 * the future gives a negative value and also counts as pending.
	 */
	private boolean isCardPending() {
		Long cardPendingTimeStamp = myPrefs.paymentCardPendingSince()
										   .get();
		long minutesSinceCardRegisterRequest = TimeUnit.MINUTES.convert(
				System.currentTimeMillis() - cardPendingTimeStamp,
				TimeUnit.MILLISECONDS
		);
		return minutesSinceCardRegisterRequest < CARD_PENDING_MINUTES;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeDialog acts only when the activity is not finishing. So here it dismisses the
		// dialog only when the activity is destroyed without finishing, as on a configuration
		// change.
		removeDialog();
	}
}
