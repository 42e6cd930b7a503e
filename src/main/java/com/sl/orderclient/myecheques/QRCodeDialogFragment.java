/*
 * Shows one Echeque's QR code in a frameless dialog that closes when the image is tapped. Before
 * onAfterViews runs, echeque, echequeHelper and qrcodeImageView must already be set, as the
 * subclass does once the view exists. That method then renders the code as a 512 by 512 image.
 */
package com.sl.orderclient.myecheques;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.utils.EchequeHelper;

import java.io.ByteArrayOutputStream;

import net.glxn.qrgen.android.QRCode;

public class QRCodeDialogFragment extends DialogFragment {
    public final static String TAG = "QRCodeDialogFragment";

    protected Echeque echeque;

    protected ImageView qrcodeImageView;

    protected EchequeHelper echequeHelper;

    protected void onClickImageView() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    protected void onAfterViews() {
        // The QR image comes back as encoded image bytes, which BitmapFactory decodes into a
        // Bitmap for the ImageView.
        ByteArrayOutputStream stream = QRCode.from(echequeHelper.getQRCodeContent(echeque)).withSize(512, 512).stream();
        Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0,stream.size());
        qrcodeImageView.setImageBitmap(bmp);
    }
}
