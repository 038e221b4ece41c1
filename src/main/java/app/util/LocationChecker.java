package app.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Checking Location ON/OFF
 */
public class LocationChecker {

    // Flag for GPS status
    public boolean gpsEnabled = false;

    // Flag for network status
    public boolean networkEnabled = false;

    public Context context;
    public LocationManager locationManager;

    public LocationChecker(Context context) {
        this.context = context;
    }

    public boolean isLocationEnabled() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Getting GPS status
        this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Getting network status
        this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }
}
