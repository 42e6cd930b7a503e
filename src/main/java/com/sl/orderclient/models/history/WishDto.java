/*
 * Serializable wish entry with an attribute tag, a string value and an id. It implements WishValue
 * so its value can be read through that interface.
 */
package com.sl.orderclient.models.history;

import com.sl.orderclient.models.WishValue;

import java.io.Serializable;

public class WishDto implements Serializable, WishValue {


  private String attributeTag;
  private String value;
  private Integer wishId;

  public String getAttributeTag() {
    return attributeTag;
  }

  public void setAttributeTag(String attributeTag) {
    this.attributeTag = attributeTag;
  }

  /**
   * Implements the WishValue accessor and returns the stored string unchanged, possibly null.
   */
  @Override
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Integer getWishId() {
    return wishId;
  }

  public void setWishId(Integer wishId) {
    this.wishId = wishId;
  }


}
