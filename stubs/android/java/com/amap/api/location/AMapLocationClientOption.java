/* Stand-in for the AMap SDK (AMap location), which needs Android-only native libraries: how often the client asks the device for a fix; the
 * other settings tune a network positioning that the device fix does not use. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    private long interval = 2000;
    private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean value) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long value) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean value) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean value) {
        return this;
    }

    /**
     * Ignored in this stub, so fixes keep coming; the real option stops after one fix.
     */
    public AMapLocationClientOption setOnceLocation(boolean value) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean value) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean value) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean value) {
        return this;
    }
}
