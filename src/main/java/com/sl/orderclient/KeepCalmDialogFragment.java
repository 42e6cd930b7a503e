package com.sl.orderclient;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Reassuring dialog shown while a taxi is being searched. It has no controls; the progress screen
 * dismisses it after the hold time or when a taxi position arrives.
 */
@EFragment(R.layout.keep_calm_dialog_fragment)
public class KeepCalmDialogFragment extends DialogFragment {

    public static final String TAG = "KeepCalmDialogFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must happen before the content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
