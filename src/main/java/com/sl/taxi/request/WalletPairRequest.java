/*
 * Wallet pairing request that gives the new owner's email and a QR code, both marked not-null, on
 * top of the inherited client email.
 */
package com.sl.taxi.request;

import com.sylevik.validator.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
public class WalletPairRequest extends BaseTaxiOrderClientRequest{

    @Setter
    @Getter
    @NotNull
    private String newOwnerEmail;

    @Setter
    @Getter
    @NotNull
    private String qrCode;

}
