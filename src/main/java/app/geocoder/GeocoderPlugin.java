/*
 * Flutter method-channel plugin that runs Android Geocoder lookups: reverse lookups from a
 * latitude and longitude to addresses, and forward lookups from a text query to coordinates.
 * Registration binds a new instance, holding the Registrar, to one channel name. onMethodCall then
 * dispatches by method name to findAddress or findCoordinates. Each of these checks its arguments,
 * takes the context from the registrar, calls Geocoder and turns the resulting Address list into
 * HashMaps the channel can carry. Failures are reported with error code "999", and unknown method
 * names get notImplemented.
 */
package app.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GeocoderPlugin implements MethodCallHandler {
    public static final Companion Companion = new Companion(null);
    public final Registrar registrar;

    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker argument is ignored; this only forwards to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every call creates a fresh channel and plugin instance, so calls on this channel name
         * reach that instance's onMethodCall.
         */
        public final void attachChannel(Registrar registrar) {
            new MethodChannel(registrar.messenger(), "com.centtrip.plugins/geocoder")
                    .setMethodCallHandler(new GeocoderPlugin(registrar));
        }
    }

    public GeocoderPlugin(Registrar registrar) {
        this.registrar = registrar;
    }

    public static final void registerWith(Registrar registrar) {
        Companion.attachChannel(registrar);
    }

    /**
     * Unset string fields of the Address go into the map as null values rather than being left
     * out.
     */
    public final HashMap<String, Object> addressToMap(Address address) {
        // %f prints six decimals, so a latitude of 51.5 is logged as 51.500000.
        Log.d("geocoder", String.format("mapToAddress - latitude: %f, longitude: %f", address.getLatitude(), address.getLongitude()));
        HashMap<String, Object> map = new HashMap<>();
        map.put("latitude", address.getLatitude());
        map.put("longitude", address.getLongitude());
        map.put("countryName", address.getCountryName());
        map.put("countryCode", address.getCountryCode());
        map.put("featureName", address.getFeatureName());
        map.put("postalCode", address.getPostalCode());
        map.put("locality", address.getLocality());
        map.put("subLocality", address.getSubLocality());
        map.put("thoroughfare", address.getThoroughfare());
        map.put("subThoroughfare", address.getSubThoroughfare());
        return map;
    }

    public final List<HashMap<String, Object>> addressesToMaps(List<? extends Address> addresses) {
        // The list is presized to the input; an empty input yields an empty list.
        ArrayList<HashMap<String, Object>> maps = new ArrayList<>(addresses.size());
        for (Address address : addresses) {
            maps.add(addressToMap(address));
        }
        return maps;
    }

    /**
     * Arguments are boxed, so a key missing from the channel call arrives as null and is answered
     * with "Invalid parameters", as is maxResults below 1 (0 fails at the next check).
     */
    public final void findAddress(Result result, Double latitude, Double longitude, Integer maxResults) {
        try {
            if (latitude != null) {
                if (longitude != null) {
                    if (maxResults != null) {
                        if (maxResults < 1) {
                            result.error("999", "Invalid parameters", null);
                            return;
                        }

                        // Without a context no lookup is attempted and "Internal error" is
                        // reported instead.
                        Context context = registrar.context();
                        if (context == null) {
                            result.error("999", "Internal error", null);
                        } else {
                            Log.d("geocoder", String.format("findAddress - latitude: %f, longitude: %f", latitude, longitude));
                            // Any exception from the lookup, or from converting a null result
                            // list, is caught below and becomes an "Internal error" carrying the
                            // exception text.
                            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, maxResults);
                            result.success(addressesToMaps(addresses));
                        }
                        return;
                    }
                }
                // Reached when latitude is set but longitude or maxResults is null.
                result.error("999", "Invalid parameters", null);
                return;
            }
            result.error("999", "Invalid parameters", null);
        } catch (Exception e) {
            result.error("999", "Internal error: " + e, null);
        }
    }

    public final void findCoordinates(Result result, String query, Integer maxResults) {
        try {
            // An empty query is rejected the same way as a missing one, before maxResults is
            // looked at.
            if (query == null || query.equals("")) {
                result.error("999", "Invalid parameters", null);
                return;
            }

            if (maxResults != null) {
                if (maxResults < 1) {
                    result.error("999", "Invalid parameters", null);
                    return;
                }

                Context context = registrar.context();
                if (context == null) {
                    result.error("999", "Internal error", null);
                } else {
                    Log.d("geocoder", String.format("findCoordinates - %s", query));
                    List<Address> addresses = new Geocoder(context).getFromLocationName(query, maxResults);
                    // Unlike findAddress, only latitude and longitude go back for each match.
                    result.success(addressesToCoordinates(addresses));
                }
            } else {
                result.error("999", "Invalid parameters", null);
            }
        } catch (Exception e) {
            result.error("999", "Internal error: " + e, null);
        }
    }

    public final HashMap<String, Double> addressToCoordinates(Address address) {
        Log.d("geocoder", String.format("mapToCoordinates - latitude: %f, longitude: %f", address.getLatitude(), address.getLongitude()));
        HashMap<String, Double> coordinates = new HashMap<>();
        coordinates.put("latitude", address.getLatitude());
        coordinates.put("longitude", address.getLongitude());
        return coordinates;
    }

    public final List<HashMap<String, Double>> addressesToCoordinates(List<? extends Address> addresses) {
        ArrayList<HashMap<String, Double>> coordinates = new ArrayList<>(addresses.size());
        for (Address address : addresses) {
            coordinates.add(addressToCoordinates(address));
        }
        return coordinates;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        String method = methodCall.method;
        if (method != null) {
            // The hash is compared first and equals then confirms the exact name, so a hash match
            // alone never dispatches a call.
            int hashCode = method.hashCode();
            if (hashCode != -1038987646) {
                if (hashCode == -311686149 && method.equals("findAddress")) {
                    findAddress(result, methodCall.<Double>argument("latitude"), methodCall.<Double>argument("longitude"), methodCall.<Integer>argument("maxResults"));
                    return;
                }
            } else if (method.equals("findCoordinates")) {
                findCoordinates(result, methodCall.<String>argument("query"), methodCall.<Integer>argument("maxResults"));
                return;
            }
        }
        // Reached for a null method name or any name other than the two handled ones.
        result.notImplemented();
    }
}
