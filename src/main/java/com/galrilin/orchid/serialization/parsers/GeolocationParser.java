package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.AddressComponentBean;
import com.galrilin.orchid.beans.GeolocationBean;
import com.galrilin.orchid.utilities.AppLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class to parse address components in a geolocation response
 */
public abstract class GeolocationParser {

    /**
     * Parses the address components of a geolocation JSON response.
     *
     * @param json the geolocation JSON response
     * @return List<String> A strings List containing address components long name in each array index.
     */
    public static List<String> parseAddressComponents(String json) {
        List<String> addressList = null;
        try {
            Gson gson = new Gson();
            GeolocationBean geo = gson.fromJson(json, GeolocationBean.class);
            // A status other than "ok" leaves the list null, so the add below throws and the catch
            // returns null.
            if (geo.getStatus().equalsIgnoreCase("ok")) {
                addressList = new ArrayList<String>();
            }

            // Only the first result is read. An empty result list throws inside the try and
            // returns the list empty.
            GeolocationBean.AddressComponents ac = (GeolocationBean.AddressComponents) geo.getResult().get(0);
            List<AddressComponentBean> components = ac.getAddress_components();
            for (AddressComponentBean addressComponent : components) {
                String[] types = addressComponent.getTypes();
                addressList.add(addressComponent.getLong_name());
                // for the country, the short name is kept as well
                if (types != null && types[0].equalsIgnoreCase("country"))
                    addressList.add(addressComponent.getShortName());
            }
            // Removes duplicates while keeping first-seen order. For example,
            // ["Lahore","Lahore","Pakistan","PK"] becomes ["Lahore","Pakistan","PK"].
            Set<String> nonDuplicateSet = new LinkedHashSet<String>(addressList);
            addressList.clear();
            addressList.addAll(nonDuplicateSet);

        } catch (Exception e) {
            AppLog.errorWithError("GeoLocationParser", "Error occured", e);
        }
        return addressList;
    }

}
