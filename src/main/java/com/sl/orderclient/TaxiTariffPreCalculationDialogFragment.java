/*
 * Dialog that shows an estimated trip distance and cost from a TaskPriceCalculation passed as a
 * fragment argument. onAfterViews formats the two values once the views are bound, onResume widens
 * the dialog to 90% of the display width, and the OK button dismisses it.
 */
package com.sl.orderclient;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sl.orderclient.models.TaskPriceCalculation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.taxi_tariff_pre_calculation_fragment)
public class TaxiTariffPreCalculationDialogFragment
        extends DialogFragment {

    public static final String TAG = "TaxiTariffPreCalculationDialogFragment";

    @ViewById
    protected TextView distanceValueTextView;

    @ViewById
    protected TextView costValueTextView;

    /**
     * Filled from the arguments bundle when the fragment is created; it stays null if the builder
     * was not given a value.
     */
    @FragmentArg
    protected TaskPriceCalculation preCalculation;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sized in onResume, once the dialog window exists. For example a 1080-pixel-wide display
        // gives 1080 * 0.90 = 972 pixels, with the cast cutting off any fraction.
        Window window = getDialog().getWindow();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);

        window.setLayout((int) (size.x * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @AfterViews
    protected void onAfterViews() {

        // Distance is in metres and %.0f rounds. For example 12600 gives 12.6, shown as "13 km".
        distanceValueTextView.setText(String.format("%.0f km", preCalculation.getDistance().floatValue() / 1000f));

        // Compares after intValue, so only the integer parts matter. For example from 2500 and to
        // 2500 shows "2500 Ft", and 2500 and 3200 show "2500 - 3200 Ft", without thousands
        // grouping.
        if (preCalculation.getCostFrom().intValue() == preCalculation.getCostTo().intValue()) {
            costValueTextView.setText(String.format("%d Ft", preCalculation.getCostFrom().intValue()));
        }
        else {
            costValueTextView.setText(String.format("%d - %d Ft", preCalculation.getCostFrom().intValue(), preCalculation.getCostTo().intValue()));
        }

    }

    @Click
    protected void onClickOkButton() {
        dismiss();
    }
}
