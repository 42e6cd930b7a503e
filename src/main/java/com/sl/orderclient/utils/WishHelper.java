/*
 * Finds attributes and wishes by tag in lists and turns a wish value into the text shown for it.
 * Each finder returns the first element whose tag equals the given tag, or null when none matches.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.util.Log;

import com.sl.orderclient.R;
import com.sl.orderclient.models.Attribute;
import com.sl.orderclient.models.AttributeValue;
import com.sl.orderclient.models.Wish;
import com.sl.orderclient.models.WishValue;
import com.sl.orderclient.models.history.WishDto;

import java.util.List;

// wishek keresése és megjelenítendő értékük előállítása
public class WishHelper {

    protected Context context;

    /**
     * A null list throws NullPointerException here, unlike the other finders. In every finder tag
     * must not be null, since equals is called on it.
     */
    public Attribute findAttribute(List<Attribute> attributes, String tag) {
        for (Attribute a : attributes) {
            if (tag.equals(a.getTag())) {
                return a;
            }
        }
        return null;
    }

    public Wish findWish(List<Wish> wishes, String tag) {
        if (wishes == null) return null;

        for (Wish wish : wishes) {
            if (tag.equals(wish.getTag())) {
                return wish;
            }
        }
        return null;
    }

    /**
     * Matches on getAttributeTag, not getTag.
     */
    public WishDto findWishDto(List<WishDto> wishes, String tag) {
        if (wishes == null) return null;

        for (WishDto wish : wishes) {
            if (tag.equals(wish.getAttributeTag())) {
                return wish;
            }
        }
        return null;
    }

    public String getAttributeLangValue(Attribute attribute, WishValue wishValue, boolean isHungarian) {
        // típusok: 1 = logikai, 2 = egész, 3 és 4 = választható értékek
        switch (attribute.getType()) {
            // Yes when the value parses as a number above zero: "1" gives general_yes, while "0"
            // or "-1" gives general_no. A non-numeric value throws NumberFormatException.
            case 1:
                return context.getString(
                        Double.parseDouble(wishValue.getValue().toString()) > 0.0 ? R.string.general_yes : R.string.general_no);
            case 2:
                Log.d(getClass().getName(), "INT NOT SUPPORTED");
                break;
            // The value is compared with each AttributeValue tag through equals, so it must be of
            // the same type as the tag. The Hungarian or English label of the first match is
            // returned. Type 2, unknown types and no match all give null.
            case 3:
            case 4:
                final Object wishTag = wishValue.getValue();
                for (AttributeValue av : attribute.getValues()) {
                    if (av.getTag().equals(wishTag)) {
                        return (isHungarian) ? av.getValue_hu() : av.getValue_en();
                    }
                }
                break;
        }
        return null;
    }

}
