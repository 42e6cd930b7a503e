/*
 * Dialog that shows the fare breakdown of the running taxameter: base fee, distance fee, waiting
 * fee and total. When the views are bound, onAfterViews reads the current result and tariff
 * parameters from BackgroundService once and formats them into four text views, so the figures do
 * not change while the dialog stays open.
 */
package com.sl.orderclient;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sylevik.taxameterlibrary.models.TaxameterParams;
import com.sylevik.taxameterlibrary.models.TaxameterResult;
import com.sl.orderclient.taxameter.BackgroundService;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.taxameter_detail_dialog_fragment)
public class TaxameterDialogFragment
        extends DialogFragment {

    public static final String TAG = "TaxameterDialogFragment";

    @ViewById
    protected TextView baseFeeTextView;

    @ViewById
    protected TextView kmFeeTextView;

    @ViewById
    protected TextView waitingFeeTextView;

    @ViewById
    protected TextView totalFeeTextView;

    /**
     * Groups thousands and drops the fraction. For example 12345.6 becomes "12,346", with the
     * separator taken from the default locale.
     */
    private NumberFormat numberFormat = new DecimalFormat("###,###");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before the dialog gets its content, which
        // requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @AfterViews
    protected void onAfterViews() {

        TaxameterResult taxameterResult = BackgroundService.Service().getTaxameterResult();
        TaxameterParams taxameterParams = BackgroundService.Service().getTaxameterParams();

        baseFeeTextView.setText(String.format("%.0f Ft", taxameterParams.getBaseFee()));
        // Only the distance above the slow distance is charged per km, in metres. For example 5300
        // travelled and 800 slow gives 4500 / 1000, shown as "4.5 km".
        if (taxameterResult.getTravelDistance() - taxameterResult.getSlowDistance() > 0) {
            kmFeeTextView.setText(String.format(
                    "%.1f km x %.0f Ft = %s Ft",
                    (taxameterResult.getTravelDistance() - taxameterResult.getSlowDistance()) / 1000.0,
                    taxameterParams.getKmFeeUnitPrice(),
                    numberFormat.format(taxameterResult.getKmFee())));
        } else {
            // At zero or negative charged distance the line prints literal zeros and does not read
            // getKmFee.
            kmFeeTextView.setText(String.format(
                    "0 km x %.0f Ft = 0 Ft",
                    taxameterParams.getKmFeeUnitPrice()));
        }
        // Down time is in milliseconds. For example 150000 / 1000 / 60 = 2.5, shown as "2.5" plus
        // the localized minute label.
        waitingFeeTextView.setText(String.format(
                "%.1f %s x %.0f Ft = %s Ft",
                taxameterResult.getDownTime() / 1000f / 60f,
                getString(R.string.general_minute),
                taxameterParams.getWaitingFeeUnitPrice(),
                numberFormat.format(taxameterResult.getWaitingFee())));

        totalFeeTextView.setText(String.format("%s Ft", numberFormat.format(taxameterResult.getTotalFee())));

    }

}
