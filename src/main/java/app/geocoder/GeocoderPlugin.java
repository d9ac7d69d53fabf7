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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Every reply uses error code "999"; callers tell failures apart only by the message text.
 */
public final class GeocoderPlugin implements MethodCallHandler {
    public static final Companion Companion = new Companion(null);
    public final Registrar registrar;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void attachChannel(Registrar registrar) {
            // This channel name must match the one the Dart side opens, or no calls arrive.
            new MethodChannel(registrar.messenger(), "com.centtrip.plugins/geocoder")
                    .setMethodCallHandler(new GeocoderPlugin(registrar));
        }
    }

    /**
     * The registrar is kept instead of a Context so that each call fetches the current context,
     * which may be null.
     */
    public GeocoderPlugin(Registrar _registrar) {
        registrar = _registrar;
    }

    public static final void registerWith(Registrar registrar) {
        Companion.attachChannel(registrar);
    }

    /**
     * Fields the Address lacks are sent as null values, so Dart must accept null for every text
     * key.
     */
    public final HashMap<String, Object> addressToMap(Address address) {
        String format = String.format("mapToAddress - latitude: %f, longitude: %f", Arrays.copyOf(new Object[]{address.getLatitude(), address.getLongitude()}, 2));
        Log.d("geocoder", format);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("latitude", address.getLatitude());
        hashMap.put("longitude", address.getLongitude());
        hashMap.put("countryName", address.getCountryName());
        hashMap.put("countryCode", address.getCountryCode());
        hashMap.put("featureName", address.getFeatureName());
        hashMap.put("postalCode", address.getPostalCode());
        hashMap.put("locality", address.getLocality());
        hashMap.put("subLocality", address.getSubLocality());
        hashMap.put("thoroughfare", address.getThoroughfare());
        hashMap.put("subThoroughfare", address.getSubThoroughfare());
        return hashMap;
    }

    public final List<HashMap<String, Object>> addressesToMaps(List<? extends Address> list) {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>(list.size());
        for (Address address : list) {
            arrayList.add(addressToMap(address));
        }
        return arrayList;
    }

    /**
     * Each path replies exactly once. A null argument or a maxResults below 1 gives "Invalid
     * parameters", a null context gives "Internal error", and any thrown exception gives "Internal
     * error: " plus its text.
     */
    public final void findAddress(Result result, Double valueOf, Double valueOf2, Integer valueOf3) {
        try {
            if (valueOf != null) {
                if (valueOf2 != null) {
                    if (valueOf3 != null) {
                        if (valueOf3.intValue() < 1) {
                            result.error("999", "Invalid parameters", null);
                            return;
                        }

                        Context context = registrar.context();
                        if (context == null) {
                            result.error("999", "Internal error", null);
                        } else {
                            String format = String.format("findAddress - latitude: %f, longitude: %f", Arrays.copyOf(new Object[]{valueOf, valueOf2}, 2));
                            Log.d("geocoder", format);
                            // The lookup blocks until the geocoder answers, and any exception it
                            // throws is reported through the catch below.
                            List<Address> fromLocation = new Geocoder(context).getFromLocation(valueOf.doubleValue(), valueOf2.doubleValue(), valueOf3.intValue());
                            result.success(addressesToMaps(fromLocation));
                        }
                        return;
                    }
                }
                result.error("999", "Invalid parameters", null);
                return;
            }
            result.error("999", "Invalid parameters", null);
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Internal error: ");
            stringBuilder.append(e);
            result.error("999", stringBuilder.toString(), null);
        }
    }

    public final void findCoordinates(Result result, String str, Integer valueOf) {
        try {
            // An empty query is rejected just like a missing one.
            if (str == null || str.equals("")) {
                result.error("999", "Invalid parameters", null);
                return;
            }

            // A missing maxResults is also rejected, so the caller must always send it.
            if (valueOf != null) {
                if (valueOf.intValue() < 1) {
                    result.error("999", "Invalid parameters", null);
                    return;
                }

                Context context = registrar.context();
                if (context == null) {
                    result.error("999", "Internal error", null);
                } else {
                    String format = String.format("findCoordinates - %s", Arrays.copyOf(new Object[]{str}, 1));
                    Log.d("geocoder", format);
                    List<Address> fromLocationName = new Geocoder(context).getFromLocationName(str, valueOf.intValue());
                    result.success(addressesToCoordinates(fromLocationName));
                }
            } else {
                result.error("999", "Invalid parameters", null);
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Internal error: ");
            stringBuilder.append(e);
            result.error("999", stringBuilder.toString(), null);
        }
    }

    /**
     * Only the coordinates are sent back for a name search; the other address fields are dropped.
     */
    public final HashMap<String, Double> addressToCoordinates(Address address) {
        String format = String.format("mapToCoordinates - latitude: %f, longitude: %f", Arrays.copyOf(new Object[]{address.getLatitude(), address.getLongitude()}, 2));
        Log.d("geocoder", format);
        HashMap<String, Double> hashMap = new HashMap<>();
        hashMap.put("latitude", address.getLatitude());
        hashMap.put("longitude", address.getLongitude());
        return hashMap;
    }

    public final List<HashMap<String, Double>> addressesToCoordinates(List<? extends Address> list) {
        ArrayList<HashMap<String, Double>> arrayList = new ArrayList<>(list.size());
        for (Address address : list) {
            arrayList.add(addressToCoordinates(address));
        }
        return arrayList;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        String str = methodCall.method;
        if (str != null) {
            int hashCode = str.hashCode();
            // The hash comparison only narrows the choice, and equals decides. A name that shares
            // a hash but differs in text falls through to notImplemented.
            if (hashCode != -1038987646) {
                if (hashCode == -311686149 && str.equals("findAddress")) {
                    // An argument of another type fails its cast here, outside findAddress's try,
                    // so it is not reported as "999".
                    findAddress(result, (Double) methodCall.argument("latitude"), (Double) methodCall.argument("longitude"), (Integer) methodCall.argument("maxResults"));
                    return;
                }
            } else if (str.equals("findCoordinates")) {
                findCoordinates(result, (String) methodCall.argument("query"), (Integer) methodCall.argument("maxResults"));
                return;
            }
        }
        result.notImplemented();
    }
}
