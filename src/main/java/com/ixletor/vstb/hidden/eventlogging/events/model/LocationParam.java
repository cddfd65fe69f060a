/*
 * Holds country, city, territory and coordinates for an event, and a new instance has only the
 * country set, to a default. setLocationInformation fills city, territory and country from an
 * Android Address. The default country comes from the XOR routine decode.
 */
package com.ixletor.vstb.hidden.eventlogging.events.model;

import android.location.Address;

public class LocationParam {

    public static final String DEFAULT_ISO_COUNTRY = decode("");

    private String country, city, territory;
    private Double latitude, longitude;

    // XOR-decodes a string stored in encoded form, using a repeating 5-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 98;
                    break;
            }
            // XOR with the same key undoes itself, and i % 5 picks the key for each position, so
            // position 7 uses the case 2 key, 100.
            chars[i] = (char) (key ^ chars[i]);
        }
        // intern returns the pooled instance for equal strings, so the constant shares one copy
        // with identical literals.
        return new String(chars).intern();
    }

    public LocationParam() {
        this.country = DEFAULT_ISO_COUNTRY;
        this.latitude = null;
        this.longitude = null;
        this.city = null;
        this.territory = null;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLatitude() {
        // An unset latitude reads as 0, so callers cannot tell it from a real zero, and longitude
        // behaves the same way.
        return latitude == null ? 0 : latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude == null ? 0 : longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    public void setLocationInformation(Address address) {
        if (address != null) {
            try {
                this.city = address.getLocality();
                this.territory = address.getAdminArea();
                String countryCode = address.getCountryCode();
                // A null or empty country code keeps the country already stored, such as the
                // constructor's default.
                if(countryCode != null && countryCode.length() > 0)
                {
                    this.country = countryCode;
                }
            } catch (IllegalStateException e){
                this.city = null;
                this.territory = null;
                this.country = DEFAULT_ISO_COUNTRY;
            }
        }
    }
}
