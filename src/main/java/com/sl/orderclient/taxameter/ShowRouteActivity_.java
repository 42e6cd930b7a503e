/*
 * Wires ShowRouteActivity at runtime with AndroidAnnotations. onCreate installs a view-change
 * notifier, and init_ registers this activity with it, fetches the MapHelper instance and copies
 * the route and distance from the intent extras. Setting the layout then triggers onViewChanged,
 * which binds the views and the map fragment and finally calls afterViews. Callers start the
 * screen through intent(...), whose builder stores the route and distance under the same keys that
 * injectExtras_ reads.
 */
package com.sl.orderclient.taxameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sl.orderclient.R;
import com.sl.orderclient.utils.MapHelper_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowRouteActivity_
		extends ShowRouteActivity
		implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Extra keys; the builder methods below use the same literal strings, so a renamed key must
	 * change in both places.
	 */
	public final static String ROUTE_EXTRA = "route";
	public final static String DISTANCE_EXTRA = "distance";

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in only around init_ and super.onCreate, so the listener
		// registration in init_ lands on this activity's notifier; the previous one is restored
		// afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set last, after the extras are injected, so onViewChanged and afterViews
		// already see route and distance.
		setContentView(R.layout.taxameter_show_route_activity);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mapHelper = MapHelper_.getInstance_(this, null);
		injectExtras_();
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

	public static ShowRouteActivity_.IntentBuilder_ intent(Context context) {
		return new ShowRouteActivity_.IntentBuilder_(context);
	}

	public static ShowRouteActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new ShowRouteActivity_.IntentBuilder_(fragment);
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
		detailsPartLayout = hasViews.internalFindViewById(R.id.details_part_layout);
		distanceTextView = hasViews.internalFindViewById(R.id.distance_text_view);
		// The map is a fragment, so it is found through the fragment manager rather than the view
		// tree; this works only once the layout has been inflated.
		mapFragment = (SupportMapFragment) findSupportFragmentById(R.id.taxameter_show_route_map_fragment);
		// afterViews runs last because it uses the toolbar, text view, layout and map fragment
		// bound above.
		afterViews();
	}

	private Fragment findSupportFragmentById(int id) {
		return getSupportFragmentManager().findFragmentById(id);
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// With no extras, both fields keep their previous values, which are null on first
		// creation.
		if (extras_ != null) {
			if (extras_.containsKey(ROUTE_EXTRA)) {
				route = extras_.getParcelableArrayList(ROUTE_EXTRA);
			}
			if (extras_.containsKey(DISTANCE_EXTRA)) {
				// The distance extra must be a Double; any other serialized type throws
				// ClassCastException here.
				distance = ((Double) extras_.getSerializable(DISTANCE_EXTRA));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// A replaced intent has its extras injected again, so later reads of route and distance
		// see the new values.
		super.setIntent(newIntent);
		injectExtras_();
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ShowRouteActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity serves as the context, and fragmentSupport_ keeps the
			// fragment so results go back to it.
			super(fragment.getActivity(), ShowRouteActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// A fragment receives the result itself; an activity context starts for result with
			// the stored options; any other context just starts the activity, and requestCode is
			// ignored.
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

		public ShowRouteActivity_.IntentBuilder_ route(ArrayList<LatLng>  route) {
			// Stored under the same key as ROUTE_EXTRA, so injectExtras_ finds it.
			return super.extra("route", route);
		}

		public ShowRouteActivity_.IntentBuilder_ distance(Double distance) {
			return super.extra("distance", distance);
		}

	}

}
