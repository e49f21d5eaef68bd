/* Stand-in for the AMap SDK (AMap location), which needs Android-only native libraries: a fix from the device's GPS provider, with the address the platform Geocoder gives. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String address = "";
    private String street = "";
    private String streetNum = "";
    private String poiName = "";

    public AMapLocation(Location fix) {
        super(fix);
    }

    /**
     * Always 0 in this stub; the real AMapLocation gives a nonzero code when positioning fails.
     */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public int getSatellites() {
        return getExtras() == null ? 0 : getExtras().getInt("satellites");
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getPoiName() {
        return poiName;
    }

    void setPlace(String address, String street, String streetNum, String poiName) {
        this.address = address == null ? "" : address;
        this.street = street == null ? "" : street;
        this.streetNum = streetNum == null ? "" : streetNum;
        this.poiName = poiName == null ? "" : poiName;
    }
}
