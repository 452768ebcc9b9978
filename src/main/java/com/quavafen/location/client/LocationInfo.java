/*
 * Copies what it needs from an Address, using the first address line when one exists and the
 * locality otherwise.
 */
package com.quavafen.location.client;

import android.location.Address;

/**
 * A located place: its address line, city name (locality) and city code (postal code, "" without one).
 */
public class LocationInfo {

    private final String address;
    private final String cityName;
    private final String cityCode;

    public LocationInfo(Address address) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        this.address = line != null ? line : address.getLocality();
        // This can be null; CityLocationManager ignores results without it.
        this.cityName = address.getLocality();
        this.cityCode = address.getPostalCode() != null ? address.getPostalCode() : "";
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
