// Stand-in for CountryPicker: countries of java.util.Locale offered in an AlertDialog list.
package com.mukesh.countrypicker;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.countrypicker.listeners.OnCountryPickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker {

    private final List<Country> countries = new ArrayList<>();
    private final OnCountryPickerListener listener;

    private CountryPicker(Builder builder) {
        listener = builder.listener;
        Context context = builder.context;
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry(), flagOf(context, code)));
        }
        countries.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    // Flags are looked up as app drawables named flag_<iso>; without one the icon stays empty.
    private static int flagOf(Context context, String code) {
        int id = context.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ROOT), "drawable",
                context.getPackageName());
        return id != 0 ? id : android.R.color.transparent;
    }

    public Country getCountryByISO(String code) {
        for (Country country : countries) {
            if (country.getCode().equalsIgnoreCase(code.trim())) {
                return country;
            }
        }
        return null;
    }

    public Country getCountryByLocale(Locale locale) {
        return getCountryByISO(locale.getCountry());
    }

    public void showDialog(AppCompatActivity activity) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelectCountry(countries.get(which));
                    }
                })
                .show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
