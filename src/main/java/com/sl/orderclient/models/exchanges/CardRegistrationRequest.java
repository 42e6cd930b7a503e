package com.sl.orderclient.models.exchanges;

/**
 * Billing address (country as ISO code) and password of a card to register; also the new data of
 * CardUpdateRequest.
 */
public class CardRegistrationRequest extends BaseRequest {

    private String address;
    private String city;
    private String country;
    private String state;
    private String zip;
    private String password;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
