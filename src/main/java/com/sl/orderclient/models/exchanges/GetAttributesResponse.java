/*
 * Server answer listing the offered wish attributes. The list is null until it is set or filled
 * from the answer.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.Attribute;

import java.util.List;

/**
 * The wish attributes the dispatcher offers.
 */
public class GetAttributesResponse extends BaseResponse {

    private List<Attribute> attributes;

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
