package com.sl.orderclient.models;

/* This interface is a mini-interface which ensures the object has the usual getValue method */
public interface WishValue {

    /**
     * Each implementation picks the runtime type, so callers must check or cast it.
     */
    public Object getValue();
}
