package com.sl.orderclient.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * One choosable value of an Attribute. value is a label set locally (e.g. a "don't care" entry,
 * which has no tag).
 */
public class AttributeValue implements Serializable {

    private String tag;
    private String value_hu;
    private String value_en;
    private String value;

    public String getTag() {
        return tag;
    }

    public String getValue_hu() {
        return value_hu;
    }

    public String getValue_en() {
        return value_en;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The text a spinner shows: the local label, else the Hungarian or English label by language.
     */
    @Override
    public String toString() {
        if (value != null) {
            return value;
        }
        return Locale.getDefault().getISO3Language().equals("hun") ? value_hu : value_en;
    }
}
