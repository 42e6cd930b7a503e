/*
 * Adds view binding, argument injection and main-thread hand-offs to PaymentPageDialog through the
 * AndroidAnnotations runtime. onCreate registers this fragment on its own notifier, reads
 * initialUrl and paymentRequest from the arguments and creates a PaymentRequestService_ rooted at
 * this fragment. After onViewCreated fires the notifier, onViewChanged looks up the close button,
 * web view and toolbar, wires the close click and calls onAfterViews. onDestroyView clears those
 * references again. Instances come from builder, so the arguments are set before onCreate reads
 * them.
 */
package com.sl.orderclient.payment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.sl.orderclient.R;
import com.sl.orderclient.models.exchanges.OrderClientPaymentRequest;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentPageDialog_ extends PaymentPageDialog implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys that FragmentBuilder_ writes and injectFragmentArguments_ reads; renaming only
     * one side loses the value.
     */
    public static final String INITIAL_URL_ARG = "initialUrl";
    public static final String PAYMENT_REQUEST_ARG = "paymentRequest";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this instance's own so that the registration in
        // init_ attaches to it, and the previous one is restored afterwards. init_ runs before
        // super.onCreate so the arguments and service already exist when the base class runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so onViewChanged then leaves
        // the view fields null.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class takes priority; only when it returns null is
        // payment_page_dialog_fragment inflated, without attaching it to the container.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            contentView_ = view;
        } else {
            contentView_ = inflater.inflate(R.layout.payment_page_dialog_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        closeButton = null;
        webView = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        paymentRequestService = PaymentRequestService_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        closeButton = (ImageButton) hasViews.internalFindViewById(R.id.close_button);
        webView = (WebView) hasViews.internalFindViewById(R.id.webview);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        // The close button is optional in the layout; without it no click handler is set, but
        // onAfterViews still runs.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickCloseButton();
                }
            });
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Each value is assigned only when its key is present, so a missing key keeps the
            // field's current value instead of writing null.
            if (args.containsKey(INITIAL_URL_ARG)) {
                initialUrl = args.getString(INITIAL_URL_ARG);
            }
            if (args.containsKey(PAYMENT_REQUEST_ARG)) {
                paymentRequest = (OrderClientPaymentRequest) args.getSerializable(PAYMENT_REQUEST_ARG);
            }
        }
    }

    @Override
    public void closeDialog(final boolean withInterruptMessage) {
        // Always queued on the main thread rather than run inline, even when called from it, so
        // the dialog closes only after the current main-thread task finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentPageDialog_.super.closeDialog(withInterruptMessage);
            }
        }, 0L);
    }

    @Override
    protected void setCloseButtonVisibility(final int visibility) {
        // Runs at once when already on the main thread, otherwise queues the call there, since
        // view changes belong on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setCloseButtonVisibility(visibility);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PaymentPageDialog_.super.setCloseButtonVisibility(visibility);
                }
            }, 0L);
        }
    }

    /**
     * Chained setters fill the builder's argument bundle; build attaches that bundle to a new
     * PaymentPageDialog_ so injectFragmentArguments_ can read it in onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PaymentPageDialog> {

        @Override
        public PaymentPageDialog build() {
            PaymentPageDialog_ fragment_ = new PaymentPageDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ initialUrl(String initialUrl) {
            args.putString(INITIAL_URL_ARG, initialUrl);
            return this;
        }

        public FragmentBuilder_ paymentRequest(OrderClientPaymentRequest paymentRequest) {
            args.putSerializable(PAYMENT_REQUEST_ARG, paymentRequest);
            return this;
        }
    }
}
