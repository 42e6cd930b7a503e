/*
 * Builds CustomerRepository objects tied to an Android context: each getInstance_ call makes a new
 * one, and init_ fills the inherited restClient and context fields from the stored context_.
 */
package com.sl.orderclient.repository;

import android.content.Context;

import com.sl.orderclient.rest.RestClient_;

/**
 * This subclass wires in the shared RestClient.
 */
public final class CustomerRepository_
    extends CustomerRepository
{

    private Context context_;
    private Object rootFragment_;

    private CustomerRepository_(Context context) {
        context_ = context;
        init_();
    }

    private CustomerRepository_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CustomerRepository_ getInstance_(Context context) {
        return new CustomerRepository_(context);
    }

    public static CustomerRepository_ getInstance_(Context context, Object rootFragment) {
        return new CustomerRepository_(context, rootFragment);
    }

    private void init_() {
        restClient = RestClient_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the stored context and reruns init_, so both inherited fields follow the new
     * context and restClient is fetched again for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
