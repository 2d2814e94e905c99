/*
 * Wraps a latitude and longitude as a sunrise-sunset library Location, and also keeps each
 * coordinate as a BigDecimal built from the exact double passed in.
 */
package app.geo;

import com.luckycatlabs.sunrisesunset.dto.Location;

import java.math.BigDecimal;

public class LatLng extends Location {

    private BigDecimal latitude;
    private BigDecimal longitude;

    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
        this.latitude = new BigDecimal(latitude);
        this.longitude = new BigDecimal(longitude);
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }
}
