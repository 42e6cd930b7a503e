package com.sl.orderclient.models;

import java.io.Serializable;

/**
 * A wish of an order: the attribute tag and the chosen value (1 for a yes/no attribute, else the
 * tag of the chosen AttributeValue).
 */
public class Wish implements Serializable, WishValue {

    private String tag;
    private Object value;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
