/*
 * Runs a five-step guided tour of a map screen with a single ShowcaseView overlay. show() builds
 * the overlay on the departure button, and each click on its button moves the highlight, title and
 * text on to the next view. The last targeted view is the first row of a drawer list. The final
 * click closes that drawer, hides the overlay and asks the payment-card bean to show its dialog if
 * needed. The protected view and collaborator fields must be filled before show() runs, and
 * context must be a NewOrderMapActivity for steps four and five.
 */
package com.sl.orderclient.showcaseview;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.sl.orderclient.NewOrderMapActivity;
import com.sl.orderclient.R;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.RegisterNewPaymentCardBean;

public class ShowcaseViewHelper implements View.OnClickListener {

    protected Activity context;

    protected MyPrefs_ myPrefs;

    protected RegisterNewPaymentCardBean registerNewPaymentCardBean;

    protected View settterImageView;
    protected View departureButton;
    protected View acceptAddressButton;
    protected View myLocationButton;

    private ShowcaseView showcaseView;
    /**
     * Tour step; 0 means the departure button is highlighted, and onClick pre-increments it, so
     * the first click selects case 1.
     */
    private int counter = 0;

    /**
     * Resetting the counter here lets a tour that was left midway start again from the first step,
     * with a newly built overlay.
     */
    public void show() {
        counter = 0;
        showcaseView = new ShowcaseView.Builder(context)
                .setOnClickListener(this)
                .setTarget(new ViewTarget(departureButton))
                .setContentTitle(context.getString(R.string.showcase_title_departure_button))
                .setContentText(context.getString(R.string.showcase_text_departure_button))
                .build();
        showcaseView.setButtonText(context.getString(R.string.showcase_button_text_next));
        showcaseView.setBackgroundColor(context.getResources().getColor(R.color.showcaseview_background));
    }

    @Override
    public void onClick(View view) {
        // Pre-increment picks the next step: a click with counter at 3 runs case 4.
        switch (++counter) {
            case 1:
                showcaseView.setShowcase(new ViewTarget(settterImageView), true);
                showcaseView.setContentTitle(context.getString(R.string.showcase_title_setter_image_view));
                showcaseView.setContentText(context.getString(R.string.showcase_text_setter_image_view));
                break;
            case 2:
                showcaseView.setShowcase(new ViewTarget(acceptAddressButton), true);
                showcaseView.setContentTitle(context.getString(R.string.showcase_title_accept_address_button));
                showcaseView.setContentText(context.getString(R.string.showcase_text_accept_address_button));
                break;
            case 3:
                showcaseView.setShowcase(new ViewTarget(myLocationButton), true);
                showcaseView.setContentTitle(context.getString(R.string.showcase_title_my_location_button));
                showcaseView.setContentText(context.getString(R.string.showcase_text_my_location_button));
                showcaseView.forceTextPosition(1);
                break;
            case 4:
                ((NewOrderMapActivity) context).showOrHideDrawer();
                // The drawer was opened on the line above, so its list is the source of row 0;
                // getViewByPosition returns that row whether or not it is currently laid out.
                showcaseView.setShowcase(new ViewTarget(getViewByPosition(0)), true);
                showcaseView.setContentTitle(context.getString(R.string.showcase_title_menu_history_item));
                showcaseView.setContentText(context.getString(R.string.showcase_text_menu_history_item));
                showcaseView.forceTextPosition(-1);
                // On the last step the button is relabelled, because the next click ends the tour.
                showcaseView.setButtonText(context.getString(R.string.general_close));
                break;
            case 5:
                ((NewOrderMapActivity) context).showOrHideDrawer();
                showcaseView.hide();
                // Resetting to 0 means a later show() begins at the first step again.
                counter = 0;
                // The payment-card dialog check runs only after the overlay has been hidden.
                registerNewPaymentCardBean.showRegisterPaymentCardsDialogIfNeeded();
                break;
        }
    }

    /**
     * Maps an adapter position to a row view. When the row is on screen, the existing child is
     * returned; otherwise the adapter builds a new one. Example: first visible position 2 with 5
     * children covers 2 to 6, so pos 4 returns child index 2, while pos 0 falls outside that
     * range.
     */
    public View getViewByPosition(int pos) {
        ListView listView = ((NewOrderMapActivity) context).getmDrawerList();
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // A view built here is not a child of the list.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
