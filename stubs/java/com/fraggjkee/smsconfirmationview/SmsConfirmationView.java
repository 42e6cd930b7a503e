// Stand-in for SmsConfirmationView: a digits-only field for an N-digit SMS code (N = android:maxLength, default 4).
package com.fraggjkee.smsconfirmationview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Reports the whole text to the listener after every edit, with isComplete true only once the
 * length equals codeLength; setting a listener reports nothing until the next edit.
 */
public class SmsConfirmationView extends EditText {

    public interface OnChangeListener {
        void onCodeChange(String code, boolean isComplete);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int codeLength;
    private OnChangeListener onChangeListener;

    public SmsConfirmationView(Context context) {
        this(context, null);
    }

    public SmsConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeLength = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 4) : 4;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onChangeListener != null) {
                    onChangeListener.onCodeChange(s.toString(), s.length() == codeLength);
                }
            }
        });
    }

    public String getEnteredCode() {
        return getText().toString();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }
}
