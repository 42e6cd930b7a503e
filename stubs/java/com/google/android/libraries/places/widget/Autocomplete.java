// Stand-in for the Places SDK's Autocomplete: builds the intent for the stand-in AutocompleteActivity and reads its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    private Autocomplete() {
    }

    /**
     * The Places SDK also offers getStatusFromIntent for failed searches, which this stub lacks.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(AutocompleteActivity.EXTRA_PLACE);
    }

    public static class IntentBuilder {

        private final Intent intent = new Intent();

        // Only the full-screen mode exists, so the mode needs no extra.
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            intent.putStringArrayListExtra(AutocompleteActivity.EXTRA_FIELDS, names);
        }

        public IntentBuilder setCountry(String country) {
            intent.putExtra(AutocompleteActivity.EXTRA_COUNTRY, country);
            return this;
        }

        public IntentBuilder setInitialQuery(String query) {
            intent.putExtra(AutocompleteActivity.EXTRA_QUERY, query);
            return this;
        }

        /**
         * This takes only a RectangularBounds, while the Places SDK's builder accepts any
         * LocationBias.
         */
        public IntentBuilder setLocationBias(RectangularBounds bounds) {
            intent.putExtra(AutocompleteActivity.EXTRA_BIAS, new double[]{bounds.getSouthwest().latitude, bounds.getSouthwest().longitude,
                    bounds.getNortheast().latitude, bounds.getNortheast().longitude});
            return this;
        }

        public Intent build(Context context) {
            return new Intent(intent).setClass(context, AutocompleteActivity.class);
        }
    }
}
