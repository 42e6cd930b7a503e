/*
 * Wires dependencies and views into AddressHandlingDialog and moves some of its work onto specific
 * threads. In onCreate, init_ reads the fragment arguments and obtains the address helper and
 * preference repository. onViewCreated then triggers onViewChanged, which finds the views by id,
 * hooks up the add button and calls onAfterViews. Loading the list runs on a background executor,
 * while updateAdapter and showToast are posted to the UI thread. FragmentBuilder_ creates
 * instances with their arguments in a Bundle.
 */
package com.sl.orderclient.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.R;
import com.sl.orderclient.models.address.FavouriteAddress;
import com.sl.orderclient.repository.UserPreferenceRepository_;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressHandlingDialog_ extends AddressHandlingDialog implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String SHOW_FUNCTIONS_ARG = "showFunctions";
  public static final String DEPARTURE_ADDRESS_ARG = "departureAddress";
  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Installs this instance's notifier while init_ runs, so the listener registered there lands
    // on it. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Views can only be found between onCreateView and onDestroyView. Outside that window this
    // returns null.
    View view = contentView_;
    if (view == null) {
      return null;
    }
    return (T) view.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps the returned view so internalFindViewById can look up child views in it.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops every view reference once the view is destroyed. A later callback then finds null
    // fields instead of views from the old hierarchy.
    this.contentView_ = null;
    this.addressView = null;
    this.newAddressLayout = null;
    this.newAddressInput = null;
    this.addNewAddressBtn = null;
    this.shimmerFrameLayout = null;
  }

  private void init_(Bundle savedInstanceState) {
    this.prefs = new MyPrefs_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Runs before super.onCreate and so before onCreateView, which means the adapter sees the real
    // showFunctions value.
    injectFragmentArguments_();
    addressHelper = AddressHelper_.getInstance_(getActivity(), this);
    repository = UserPreferenceRepository_.getInstance_(getActivity(), this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged on this instance, which binds the view fields and then calls
    // onAfterViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public <T> T getBean(Class<T> clazz) {
    // Returns null for a class that was never put.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    addressView = (RecyclerView) hasViews.internalFindViewById(R.id.address_view);
    newAddressLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.new_address_layout);
    newAddressInput = (TextInputEditText) hasViews.internalFindViewById(R.id.new_address_input);
    addNewAddressBtn = (ImageButton) hasViews.internalFindViewById(R.id.add_new_address);
    shimmerFrameLayout = (ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmer_view_container);

    // The add button is optional. Without it, adding is only possible through the keyboard's send
    // action.
    if (addNewAddressBtn != null) {
      addNewAddressBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          addNewAddress();
        }
      });
    }
    onAfterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Missing arguments keep the defaults: showFunctions stays true and departureAddress stays
    // null. A null departureAddress makes addNewAddress show the GPS toast.
    if (args_ != null) {
      if (args_.containsKey(DEPARTURE_ADDRESS_ARG)) {
        departureAddress = (com.norbelor.places.v1.GeoLocation) args_.getSerializable(DEPARTURE_ADDRESS_ARG);
      }
      if (args_.containsKey(SHOW_FUNCTIONS_ARG)) {
        showFunctions = args_.getBoolean(SHOW_FUNCTIONS_ARG);
      }
    }
  }

  @Override
  protected void showToast(final int message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AddressHandlingDialog_.super.showToast(message);
      }
    }, 0L);
  }

  @Override
  protected void updateAdapter(final List<FavouriteAddress> favouriteAddresses) {
    // Posted to the main thread because the load result may arrive on the background thread that
    // loadFavouriteAddressList runs on.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AddressHandlingDialog_.super.updateAdapter(favouriteAddresses);
      }
    }, 0L);
  }

  @Override
  protected void loadFavouriteAddressList() {
    // The repository call runs off the main thread. Any throwable is handed to the default
    // uncaught-exception handler instead of being dropped silently.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          AddressHandlingDialog_.super.loadFavouriteAddressList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AddressHandlingDialog> {

    @Override
    public AddressHandlingDialog build() {
      AddressHandlingDialog_ fragment_ = new AddressHandlingDialog_();
      // `args` is the Bundle filled by the departureAddress and showFunctions calls.
      // injectFragmentArguments_ reads it back during onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ departureAddress(GeoLocation departureAddress) {
      args.putSerializable(DEPARTURE_ADDRESS_ARG, departureAddress);
      return this;
    }

    public FragmentBuilder_ showFunctions(boolean showFunctions) {
      args.putBoolean(SHOW_FUNCTIONS_ARG, showFunctions);
      return this;
    }
  }
}
