/*
 * Extends the new-task response with a deposit response object from the payment library, carried
 * as a single settable field.
 */
package com.sl.orderclient.models.exchanges;

import com.norbelor.payment.v2.response.DepositResponse;

public class PrepareTwoStepNewTaskResponse extends NewTasksResponse {
    private DepositResponse depositResponse ;

    public DepositResponse getDepositResponse() {
        return depositResponse;
    }

    public void setDepositResponse(DepositResponse depositResponse) {
        this.depositResponse = depositResponse;
    }

    @Override
    public String toString() {
        // Appends the parent's toString output after the closing brace, so inherited fields also
        // appear in the text.
        return "PrepareTwoStepNewTaskResponse{" +
                "depositResponse=" + depositResponse +
                "} " + super.toString();
    }
}
