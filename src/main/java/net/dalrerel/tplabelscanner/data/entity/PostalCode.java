/*
 * Jackson-mapped postal-code result: the placeName, adminCode2, lng and lat keys fill the town,
 * province and float coordinates, which are exposed read-only through getters.
 */
package net.dalrerel.tplabelscanner.data.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PostalCode {

    @JsonProperty("placeName")
    private String paese;

    @JsonProperty("adminCode2")
    private String provincia;

    @JsonProperty("lng")
    private float longitude;

    @JsonProperty("lat")
    private float latitude;

    public String getProvincia() {
        return provincia;
    }

    public String getPaese() {
        return paese;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }
}
