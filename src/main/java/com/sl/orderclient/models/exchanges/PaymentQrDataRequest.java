package com.sl.orderclient.models.exchanges;

/**
 * Sends the text of a scanned payment QR code.
 */
public class PaymentQrDataRequest extends BaseRequest {

    private String qrData;

    public void setQrData(String qrData) {
        this.qrData = qrData;
    }
}
