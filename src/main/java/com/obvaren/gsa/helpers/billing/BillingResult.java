package com.obvaren.gsa.helpers.billing;

import com.android.vending.billing.InAppBillingService;
import com.obvaren.gsa.helpers.errors.ErrorInfo;

/**
 * The outcome of a billing operation: the service's response code and a message.
 */
public class BillingResult extends ErrorInfo {

    public BillingResult(int response, String message) {
        super(response, message);
    }

    public boolean isSuccess() {
        return getCode() == InAppBillingService.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
