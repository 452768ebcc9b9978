/*
 * Plain holder for a city name and code; both fields are public and can be changed.
 */
package com.quavafen.location.city;

/**
 * A city: its name and code.
 */
public class CityInfo {

    public String cityName;
    public String cityCode;

    public CityInfo(String cityName, String cityCode) {
        this.cityName = cityName;
        this.cityCode = cityCode;
    }
}
