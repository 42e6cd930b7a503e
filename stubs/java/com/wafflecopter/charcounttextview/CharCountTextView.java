// Stand-in for CharCountTextView: shows the characters left in an attached EditText (limit = its android:maxLength).
package com.wafflecopter.charcounttextview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class CharCountTextView extends TextView {

    public interface CharCountChangedListener {
        void onCountChanged(int countRemaining, boolean hasExceededLimit);
    }

    private int maxCharacters;
    private CharCountChangedListener charCountChangedListener;

    public CharCountTextView(Context context) {
        super(context);
    }

    public CharCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditText(EditText editText) {
        maxCharacters = 0;
        for (InputFilter filter : editText.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                maxCharacters = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update(s.length());
            }
        });
        update(editText.length());
    }

    public void setCharCountChangedListener(CharCountChangedListener listener) {
        charCountChangedListener = listener;
    }

    // Without a maxLength on the field there is no limit: the typed count is shown instead.
    private void update(int length) {
        int remaining = maxCharacters > 0 ? maxCharacters - length : length;
        setText(String.valueOf(remaining));
        if (charCountChangedListener != null) {
            charCountChangedListener.onCountChanged(remaining, maxCharacters > 0 && remaining < 0);
        }
    }
}
