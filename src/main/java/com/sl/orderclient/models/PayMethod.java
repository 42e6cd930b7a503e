package com.sl.orderclient.models;

/**
 * A pay method the dispatcher accepts. name is the local display text found by tag.
 */
public class PayMethod {

    private Integer id;
    private String tag;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The text a spinner shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
