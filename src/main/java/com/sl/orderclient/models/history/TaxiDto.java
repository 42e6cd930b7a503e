package com.sl.orderclient.models.history;

import java.io.Serializable;

/**
 * The taxi that served a task: its urh, maker, model, year, colour and registration number.
 */
public class TaxiDto implements Serializable {

    private String urh;
    private String constructeur;
    private String model;
    private Integer year;
    private String color;
    private String regNumber;

    public String getUrh() {
        return urh;
    }

    public String getConstructeur() {
        return constructeur;
    }

    public String getModel() {
        return model;
    }

    public Integer getYear() {
        return year;
    }

    public String getColor() {
        return color;
    }

    public String getRegNumber() {
        return regNumber;
    }
}
