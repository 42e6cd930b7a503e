package com.sl.orderclient.models;

import java.io.Serializable;
import java.util.List;

/**
 * A wish the dispatcher offers for an order. type: 1 yes/no, 2 integer, 3 and 4 one of values.
 */
public class Attribute implements Serializable {

    private String tag;
    private int type;
    private String label_hu;
    private String label_en;
    private List<AttributeValue> values;

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public String getLabel_hu() {
        return label_hu;
    }

    public String getLabel_en() {
        return label_en;
    }

    public List<AttributeValue> getValues() {
        return values;
    }
}
