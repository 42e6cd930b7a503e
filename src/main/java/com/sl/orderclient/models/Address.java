package com.sl.orderclient.models;

/**
 * Address of a task as the dispatch server sends it (city, district, street name, street type and
 * house number); the same model as the taxi REST API's Address.
 */
public class Address extends com.sl.taxi.entity.Address {
}
