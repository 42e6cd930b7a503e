/*
 * When a saved payment card is chosen in a selection widget, asks for the card's password in a
 * dialog. An entry of at least four characters is written, with the card id, into one
 * OneClickPaymentOption kept for the listener's lifetime. That option is then handed to
 * enterPassword. Cancelling, or the selection becoming empty, calls deselect. Both hooks are empty
 * here, so they have an effect only in a subclass that overrides them.
 */
package com.sl.orderclient.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norbelor.payment.v2.request.option.OneClickPaymentOption;
import com.sl.orderclient.R;
import com.sl.orderclient.models.PaymentCardItem;

public class CardItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final Context context;
    /**
     * A single instance reused for every selection, so each new card id and password overwrite the
     * previous values.
     */
    private final OneClickPaymentOption oneClickPaymentOption;

    public CardItemSelectedListener(Context context) {
        this.context = context;
        this.oneClickPaymentOption = new OneClickPaymentOption();
    }
    /**
     * Empty hooks: an overriding subclass receives the filled option, or the cancel or empty
     * selection.
     */
    public void enterPassword(OneClickPaymentOption oneClickPaymentOption) {}
    public void deselect() {}

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
        PaymentCardItem paymentCardItem = (PaymentCardItem) parent.getItemAtPosition(position);
        // An item without a card id opens no dialog and leaves the option untouched.
        if ( paymentCardItem.getCardId()== null){
            return;
        }


        this.oneClickPaymentOption.setCardId(paymentCardItem.getCardId());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.editorderactivity_enter_password);

        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated against parent for layout parameters but not attached, since the dialog takes
        // ownership of the view.
        View promptsView = li.inflate(R.layout.text_input_password, parent, false);
        final EditText input = (EditText) promptsView.findViewById(R.id.input);
        // show the soft keyboard once the password field has focus
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs about 100 ms after posting, after dialog.show() below, so the field is in
                // the visible window when focus and the keyboard are requested.
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        builder.setView(promptsView);
        builder.setPositiveButton(android.R.string.ok, null); // NOTE: we're overriding this later
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so their click listeners are replaced
        // here; after that, tapping OK no longer closes the dialog by itself.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogI) {
                AlertDialog dialog = (AlertDialog) dialogI;
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Fewer than four characters, such as "123", only shows a toast, and the
                        // dialog stays open for another try.
                        if (input.getText().toString().length() < 4) {
                            showToast(R.string.cardSecretValidation);
                        } else {
                            oneClickPaymentOption.setCardPassword(input.getText().toString());
                            // The option is handed over before the dialog closes; the receiver
                            // holds the same object that later selections will modify.
                            enterPassword(oneClickPaymentOption);
                            hideKeyboard();
                            dialog.dismiss();
                        }
                    }
                });
                Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        deselect();
                        hideKeyboard();
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    public void onNothingSelected(AdapterView<?> parent) {
        deselect();
    }

    public Context getContext() {
        return context;
    }

    protected void showToast(int resource)
    {
        Toast.makeText(getContext(), resource, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the keyboard's visibility rather than hiding it outright, so it relies on the
        // focus runnable having shown the keyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
