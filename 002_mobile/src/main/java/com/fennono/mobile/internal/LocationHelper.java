/*
 * Keeps static location state fed by one listener registered for both GPS and network updates.
 * isLocationEnabled must run first: it is the only place locationManager is set, and every other
 * step returns early while it is null. resetLocation clears the state, starts updates and loads a
 * last-known fallback. getLocation stops updates and returns the best stored fix. Throughout, a
 * coordinate of exactly 0.0 counts as no fix.
 */
package com.fennono.mobile.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {

    private static LocationManager locationManager;
    private static Location gpsLocation;
    private static Location networkLocation;
    private static Location cachedLocation;

    /**
     * Updates from other providers are ignored. Once both GPS and network have given a usable fix,
     * the listener unregisters itself.
     */
    private static final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location != null) {
                String locationProvider = location.getProvider();
                if (locationProvider.equals(LocationManager.GPS_PROVIDER)) {
                    gpsLocation = location;
                } else if (locationProvider.equals(LocationManager.NETWORK_PROVIDER)) {
                    networkLocation = location;
                }

                if (gpsLocation != null && gpsLocation.getLatitude() != 0.0 && gpsLocation.getLongitude() != 0.0 && networkLocation != null && networkLocation.getLatitude() != 0.0 && networkLocation.getLongitude() != 0.0) {
                    stopLocationUpdates();
                }

            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public static boolean isLocationEnabled(Context ctx) {
        if (locationManager == null) {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager == null) {
            return false;
        }

        // True when either GPS or network is enabled; the passive provider alone does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void resetLocation() {
        gpsLocation = null;
        networkLocation = null;
        cachedLocation = null;
        // The fields are cleared before re-registering, so getLocation cannot return fixes from an
        // earlier round.
        requestNetworkUpdates();
        requestGpsUpdates();
        loadLastKnownLocation();
    }

    private static void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public static Location getLocation() {
        // Stops updates on each call, so a newer fix needs another resetLocation.
        stopLocationUpdates();
        // Priority is GPS, then network, then the last-known fallback. For example, a GPS fix at
        // latitude 0.0 falls through to a usable network fix.
        if (gpsLocation != null && gpsLocation.getLatitude() != 0.0 && gpsLocation.getLongitude() != 0.0) {
            return gpsLocation;
        } else if (networkLocation != null && networkLocation.getLatitude() != 0.0 && networkLocation.getLongitude() != 0.0) {
            return networkLocation;
        } else if (cachedLocation != null && cachedLocation.getLatitude() != 0.0 && cachedLocation.getLongitude() != 0.0) {
            return cachedLocation;
        }
        return null;
    }

    private static void requestGpsUpdates() {
        if (locationManager == null) {
            return;
        }

        try {
            // A zero interval and zero distance ask for every fix the provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException e) {
            // Only a denied GPS permission is logged; the network request ignores the same error
            // silently.
            e.printStackTrace();
        } catch (Exception ignored) {
        }
    }

    private static void requestNetworkUpdates() {
        if (locationManager == null) {
            return;
        }

        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException ignored) {
        } catch (Exception ignored) {
        }
    }

    private static void loadLastKnownLocation() {
        if (locationManager == null) {
            return;
        }
        try {
            Location net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Last-known fixes are tried network first, unlike getLocation, which prefers GPS.
            if (net_loc != null && net_loc.getLongitude() != 0.0 && net_loc.getLatitude() != 0.0) {
                cachedLocation = net_loc;
                return;
            }

            Location gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps_loc != null && gps_loc.getLongitude() != 0.0 && gps_loc.getLatitude() != 0.0) {
                cachedLocation = gps_loc;
                return;
            }

            Location passive_loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (passive_loc != null && passive_loc.getLongitude() != 0.0 && passive_loc.getLatitude() != 0.0) {
                cachedLocation = passive_loc;
                return;
            }

            // With no usable stored fix, the fallback stays empty.
            cachedLocation = null;
        } catch (SecurityException ignored) {

        } catch (Exception ignored) {

        }
    }
}
