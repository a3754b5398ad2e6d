/*
 * Plain stand-in for the device's geocoding service under Robolectric, registered in
 * robolectric.properties as the shadow of android.location.Geocoder. It answers the addresses
 * registered with it and an empty list, at once, for any other.
 */
package stub.geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static final Map<String, double[]> KNOWN = new HashMap<String, double[]>();

    public static void register(String locationName, double latitude, double longitude) {
        KNOWN.put(locationName, new double[] { latitude, longitude });
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> result = new ArrayList<Address>();
        // A null name gives an empty list here; Geocoder throws IllegalArgumentException.
        double[] position = KNOWN.get(locationName);
        if (position != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(position[0]);
            address.setLongitude(position[1]);
            result.add(address);
        }
        return result;
    }

    @Resetter
    public static void reset() {
        KNOWN.clear();
    }
}
