// Stand-in for the device's geocoder: a Robolectric shadow of android.location.Geocoder (registered
// in robolectric.properties) that answers from the places the example or a test adds.
package device;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    private static final List<Address> places = new ArrayList<>();

    public static void addPlace(Address place) {
        places.add(place);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    /** The places nearest first; coordinates off the globe are rejected as the device does. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException("latitude == " + latitude);
        }
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("longitude == " + longitude);
        }
        List<Address> found = new ArrayList<>(places);
        found.sort(Comparator.comparingDouble(place -> {
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), distance);
            return distance[0];
        }));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    /** The places whose feature name or locality contains the name, ignoring case. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String name = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (contains(place.getFeatureName(), name) || contains(place.getLocality(), name)) {
                found.add(place);
            }
        }
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static boolean contains(String text, String name) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(name);
    }
}
