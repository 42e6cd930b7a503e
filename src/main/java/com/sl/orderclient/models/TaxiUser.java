package com.sl.orderclient.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;

/**
 * The e-cheque owner as the server shows it: name and photo (Base64 image).
 */
public class TaxiUser implements Serializable {

    private String name;
    private String photo;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * The decoded photo, or null when there is none.
     */
    public Bitmap getBitmapPhoto() {
        if (photo == null || photo.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
