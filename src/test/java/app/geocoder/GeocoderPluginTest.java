/*
 * Robolectric tests of the geocoder plugin's channel replies, sent through the shared example host
 * against two places the geocoder shadow answers from. Each reply is read straight after send, so
 * the plugin answers these calls before send returns.
 */
package app.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.ShadowGeocoder;
import example.Example;
import example.Example.Reply;
import io.flutter.plugin.common.HostRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GeocoderPluginTest {
    private HostRegistrar host;

    @Before
    public void setUp() throws Exception {
        host = Example.startHost();
        ShadowGeocoder.addPlace(Example.place("Tower Bridge", "London", 51.5055, -0.0754));
        ShadowGeocoder.addPlace(Example.place("Eiffel Tower", "Paris", 48.8584, 2.2945));
    }

    private Reply send(String method, Object... arguments) {
        return Example.send(host, Example.GEOCODER, method, Example.args(arguments));
    }

    @Test
    public void findAddressGivesTheNearestPlaceWithTheTenKeys() {
        // From 48.86, 2.3 the nearer place is the Eiffel Tower. Every address map carries the same
        // ten keys, even the ones the place leaves unset.
        List<?> found = (List<?>) send("findAddress", "latitude", 48.86, "longitude", 2.3, "maxResults", 1).value;
        assertEquals(1, found.size());
        Map<?, ?> address = (Map<?, ?>) found.get(0);
        assertEquals(Set.of("latitude", "longitude", "countryName", "countryCode", "featureName", "postalCode",
                "locality", "subLocality", "thoroughfare", "subThoroughfare"), address.keySet());
        assertEquals("Eiffel Tower", address.get("featureName"));
        assertEquals(48.8584, address.get("latitude"));
    }

    @Test
    public void findCoordinatesGivesOnlyTheCoordinates() {
        // The name match ignores case, so LONDON finds the Tower Bridge place by its locality.
        assertEquals(List.of(Map.of("latitude", 51.5055, "longitude", -0.0754)),
                send("findCoordinates", "query", "LONDON", "maxResults", 5).value);
    }

    @Test
    public void rejectedCallsReplyWithTheirError() {
        // A missing longitude, a maxResults of zero, an empty query and a missing maxResults are
        // each refused with the same message.
        assertEquals("Invalid parameters", send("findAddress", "latitude", 1.0, "maxResults", 1).message);
        assertEquals("Invalid parameters", send("findAddress", "latitude", 1.0, "longitude", 1.0, "maxResults", 0).message);
        assertEquals("Invalid parameters", send("findCoordinates", "query", "", "maxResults", 1).message);
        assertEquals("Invalid parameters", send("findCoordinates", "query", "Paris").message);
        assertTrue(send("findPlaces").notImplemented);
        // Latitude 91 gets past the plugin and the geocoder throws. The reply then carries code
        // 999 and the exception's text after the prefix.
        Reply failed = send("findAddress", "latitude", 91.0, "longitude", 0.0, "maxResults", 1);
        assertEquals("999", failed.code);
        assertEquals("Internal error: java.lang.IllegalArgumentException: latitude == 91.0", failed.message);
    }
}
