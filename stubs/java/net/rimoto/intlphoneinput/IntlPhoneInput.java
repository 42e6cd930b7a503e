// Stand-in for IntlPhoneInput: a country-code spinner and a number field, validated and formatted with libphonenumber.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntlPhoneInput extends LinearLayout {

    public interface IntlPhoneInputListener {
        void done(View numberField, boolean isValid);
    }

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final List<String> regions = new ArrayList<>(util.getSupportedRegions());
    private final Spinner regionSpinner;
    private final EditText numberField;
    private IntlPhoneInputListener validityListener;

    public IntlPhoneInput(Context context) {
        this(context, null);
    }

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Collections.sort(regions);
        List<String> labels = new ArrayList<>();
        for (String region : regions) {
            labels.add(region + " +" + util.getCountryCodeForRegion(region));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner = new Spinner(context);
        regionSpinner.setAdapter(adapter);
        numberField = new EditText(context);
        numberField.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(regionSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(numberField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reportValidity();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportValidity();
            }
        });
    }

    /** Selects the region (ISO code) while no number has been entered. */
    public void setEmptyDefault(String region) {
        if (numberField.getText().length() == 0) {
            selectRegion(region);
        }
    }

    /** Shows a number: its region goes to the spinner, its national form to the field. */
    public void setNumber(String number) {
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, selectedRegion());
            selectRegion(util.getRegionCodeForNumber(parsed));
            numberField.setText(util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (NumberParseException e) {
            numberField.setText(number);
        }
    }

    /** The number in E.164 form, or null while it is not valid. */
    public String getNumber() {
        Phonenumber.PhoneNumber parsed = parse();
        return parsed != null && util.isValidNumber(parsed)
                ? util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
    }

    public void setOnValidityChange(IntlPhoneInputListener listener) {
        validityListener = listener;
    }

    private void reportValidity() {
        if (validityListener != null) {
            Phonenumber.PhoneNumber parsed = parse();
            validityListener.done(numberField, parsed != null && util.isValidNumber(parsed));
        }
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(numberField.getText().toString(), selectedRegion());
        } catch (NumberParseException e) {
            return null;
        }
    }

    private String selectedRegion() {
        int position = regionSpinner.getSelectedItemPosition();
        return position >= 0 ? regions.get(position) : null;
    }

    private void selectRegion(String region) {
        int position = regions.indexOf(region);
        if (position >= 0) {
            regionSpinner.setSelection(position);
        }
    }
}
