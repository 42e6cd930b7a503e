/*
 * Turns Retrofit's two callback outcomes into onSuccess or onError for the server's response
 * envelope. onResponse checks the HTTP status, then the body's success flag, and then chooses an
 * error code. onFailure maps transport failures to a "network" error. The default onError shows a
 * short toast chosen by that code, so subclasses that override it call super to keep the message.
 */
package com.sl.orderclient.rest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sl.orderclient.R;
import com.sl.orderclient.models.exchanges.ErrorResponse;
import com.sl.taxi.response.BaseTaxiOrderClientResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends BaseTaxiOrderClientResponse> implements Callback<T> {

    private final String TAG = BaseCallback.class.getName();

    private Context context;

    protected BaseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any status outside 200–299, such as 404 or 500, becomes the generic "etc" error and the
        // body is not read.
        if (response.code() < 200 || response.code() >= 300) {
            onError(new ErrorResponse("etc"));
        } else {
            T responseBody = response.body();
            if (responseBody != null) {
                if (responseBody.isSuccess()) {
                    onSuccess(responseBody);
                } else {
                    // The error code takes priority over the reason. For example, an empty
                    // errorCode with reason "x" reports "x", which gets the default
                    // unhandled-error toast.
                    if (!TextUtils.isEmpty(responseBody.getErrorCode())) {
                        onError(new ErrorResponse(responseBody.getErrorCode()));
                    } else if(!TextUtils.isEmpty(responseBody.getError_reason())){
                        onError(new ErrorResponse(responseBody.getError_reason()));
                    } else{
                        onError(new ErrorResponse("etc"));
                    }
                }
            } else {
                // A 2xx reply with no body, such as a 204, counts as success with a null argument,
                // so onSuccess implementations must accept null.
                onSuccess(null);
            }
        }
    }


    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, t.getMessage(), t);
        onError(new ErrorResponse("network"));
    }


    public void onError(ErrorResponse errorResponse) {
        errorHandler(errorResponse);
    }


    private void errorHandler(ErrorResponse error) {
        Log.e(TAG, error.toString());
        // A null code is treated as "etc", and matching ignores case, so "NETWORK" also shows the
        // network message.
        String errorCode = (error.getErrorCode() == null) ? "etc" : error.getErrorCode() ;
        switch (errorCode.toLowerCase()) {
            case "etc":
                Toast.makeText(context, R.string.error_etc, Toast.LENGTH_SHORT).show();
                break;
            case "network":
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(context, R.string.error_unhandled_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public abstract void onSuccess(T response);

}
