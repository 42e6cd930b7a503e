/*
 * Holds a wallet's wid, tag and currency and turns them into one semicolon-separated string for a
 * QR code and back. toQRCodeString writes the three fields in that order, and fromQRCodeString
 * reads them back by position.
 */
package com.sl.taxi.dto.wallet;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@ToString
@AllArgsConstructor
public class WalletQRIdentifier implements Serializable {

    public static final String ELEMENT_DELIMETER = ";";

    @Setter
    @Getter
    private String wid;

    @Setter
    @Getter
    private String tag;

    @Setter
    @Getter
    private String currency;

    /**
     * Any failure is rethrown wrapped with the input text, such as a null input or fewer than
     * three parts ("a;b" or "a;b;"). Parts past the third are ignored.
     */
    public static WalletQRIdentifier fromQRCodeString(String string) throws Exception {
        try {
            String[] elements = string.split(ELEMENT_DELIMETER);
            return new WalletQRIdentifier(elements[0], elements[1], elements[2]);
        } catch (Exception ex) {
            throw new Exception("Error parsing string=" + string, ex);
        }
    }

    public String toQRCodeString() {
        return new StringBuffer()
                .append(wid)
                .append(ELEMENT_DELIMETER)
                .append(tag)
                .append(ELEMENT_DELIMETER)
                .append(currency)
                .toString();
    }
}
