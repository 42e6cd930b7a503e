// Stand-in for CountryPicker's Country: ISO code, display name and flag drawable id.
package com.mukesh.countrypicker;

public class Country {

    private final String code;
    private final String name;
    private final int flag;

    Country(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    /** ISO 3166 alpha-2 code, e.g. "HU". */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Drawable resource id of the flag. */
    public int getFlag() {
        return flag;
    }
}
