/*
 * Appends each license's company, domain and key as request parameters numbered from 1, then a
 * licenseCount equal to the number of licenses. Two licenses give licenseCompany_1 through
 * licenseKey_2 plus licenseCount "2"; an empty list adds only licenseCount "0".
 */
package com.galrilin.orchid.utilities;

import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

public final class LicenseParams {
    private static ApplicationStateData appState = ApplicationStateData.getInstance();

    public static void addLicenseParams(List<LocalLicense> licenses, List<NameValuePair> params) {
        int index = 0;
        for (LocalLicense l : licenses) {
            params.add(new BasicNameValuePair("licenseCompany_" + (index + 1), l.getCompany()));
            params.add(new BasicNameValuePair("licenseDomain_" + (index + 1), l.getDomain()));
            params.add(new BasicNameValuePair("licenseKey_" + (index + 1), l.getLicenseKey()));
            index++;
        }
        params.add(new BasicNameValuePair("licenseCount", index + ""));
    }
}
