/*
 * Handles business card bundle billing with a remote service. Each public method builds a
 * parameter list through createParams with a service action name, sends it through the
 * ServerConnector singleton, walks the returned DOM nodes and fills a result bean. A successful
 * reply is then mirrored into local storage through the BillingDbAdapter held by
 * ApplicationStateData: a new registration is saved as pending, a bundle returned by a balance
 * update or purchase is saved, and a cancelled registration is deleted. Server-reported failures
 * come back inside the beans rather than as exceptions, while ServiceException and
 * ConnectionException from the request propagate to the caller.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.BCBundleRegistration;
import com.galrilin.orchid.beans.BusinessCardBundle;
import com.galrilin.orchid.beans.BusinessCardBundleOption;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.BCBundleUserStatusParsedBean;
import com.galrilin.orchid.serialization.parsedBean.BCardBundleResponseBean;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields of its own. Local database writes happen only after the server's reply reports
 * success, so a failed or unparsable reply leaves stored data as it was.
 */
public final class BusinessCardBundleBal extends BaseBal {

    /**
     * Parses the first level of each "result" element for status and errorDescription, and the
     * children of its "cardReg" element for id, companyId, cardLicenseId and key. The bean is
     * returned whether or not the server reported success, so the caller must check getStatus.
     * Element names are matched ignoring case, and unknown children are skipped.
     */
    public final BCBundleRegistration performRegistration(Login account, String adminEmail, String key, String companyId, String cardLicenseId) throws ServiceException, ConnectionException {
        AppLog.verbose(this.getClass().toString(), "Performing Business Card Bundle Purchase Registration");

        List<NameValuePair> params = createParams(account, "performRegistrationCard");
        params.add(new BasicNameValuePair("adminEmail", companyId));
        params.add(new BasicNameValuePair("domain", adminEmail));
        params.add(new BasicNameValuePair("licenseId", key));
        params.add(new BasicNameValuePair("companyName", adminEmail));

        NodeList nodeList = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);
        if (nodeList != null)
            AppLog.verbose("BusinessCardBundleBAL", "performRegistrationCard::nodelist is not null");
        BCBundleRegistration registration = new BCBundleRegistration();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Only elements named "result" are read; any other top-level node, such as a
            // whitespace text node named "#text", falls through.
            if (node.getNodeName().equalsIgnoreCase("result")) {

                NodeList nl = node.getChildNodes();
                Node childNode;
                String name, value;


                for (int i1 = 0; i1 < nl.getLength(); i1++) {

                    childNode = nl.item(i1);
                    name = childNode.getNodeName();
                    value = childNode.getTextContent();
                    if (name.equalsIgnoreCase("status")) {

                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "TRUE" yields true while "1", "yes" or empty text yield false.
                        boolean status = Boolean.parseBoolean(value);
                        registration.setStatus(status);
                    } else if (name.equalsIgnoreCase("errorDescription")) {
                        registration.setErrorDescription(value);
                    } else if (name.equalsIgnoreCase("cardReg")) {
                        // The license fields sit one level deeper, inside cardReg, so they get
                        // their own loop over its children.
                        NodeList cardRegNodeList = childNode.getChildNodes();

                        Node cardReg;
                        String cardRegName;
                        String cardRegValue;

                        for (int i2 = 0; i2 < cardRegNodeList.getLength(); i2++) {
                            cardReg = cardRegNodeList.item(i2);
                            cardRegName = cardReg.getNodeName();
                            cardRegValue = cardReg.getTextContent();

                            if (cardRegName.equalsIgnoreCase("id")) {
                                registration.setInternalId(cardRegValue);
                            } else if (cardRegName.equalsIgnoreCase("companyId")) {
                                registration.setCompanyId(cardRegValue);
                            } else if (cardRegName.equalsIgnoreCase("cardLicenseId")) {
                                registration.setLicenseId(cardRegValue);
                            } else if (cardRegName.equalsIgnoreCase("key")) {
                                registration.setLicenseKey(cardRegValue);
                            }

                        }
                    }
                }
            }
        }
        // The registration is stored locally only on success. It is flagged as pending and not yet
        // sent to the server, and it is given a user name and product id from the method's
        // arguments, because the parsed reply does not fill those two fields.
        if (registration.getStatus()) {
            // store the successful registration locally as pending
            BillingDbAdapter featureHelper = ApplicationStateData.getInstance().getFeatureHelper();
            registration.setRegistrationPending(true);
            registration.setSentToServer(false);
            registration.setUserName(companyId);
            registration.setProductId(cardLicenseId);
            featureHelper.saveBcBundleRegistration(registration);
        }
        return registration;
    }

	/**
	 * Always sends incDec "-1", so each call asks the server to lower the bundle's balance by one
	 * for the bundle's user name. Returns null when no node list came back or the parser found no
	 * status bean; otherwise it returns the parsed bean, which may carry status false.
	 */
	public final BCBundleUserStatusParsedBean updateBundleBalance(BusinessCardBundle bundle, Login account) throws ServiceException, ConnectionException {
		AppLog.verbose(this.getClass().toString(), "Updating Business card bundle balance");
		List<NameValuePair> params = createParams(account, "updateBundleBalance");
        params.add(new BasicNameValuePair("incDec", "-1"));
        params.add(new BasicNameValuePair("customerEmail", bundle.getUserName()));

        NodeList nodeList = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);

        BCBundleUserStatusParsedBean bpb = null;
        if (nodeList != null) {

        	// The parser returns a map, and the status bean sits under the key "bundleUserStatus";
        	// a missing key gives null, and the method then returns null without touching local
        	// data.
        	Map<String, Object> result = BusinessCardBundleUtil.parseBundleUserStatusResult(nodeList);
        	bpb = (BCBundleUserStatusParsedBean) result.get("bundleUserStatus");

        	if (bpb != null){
	        	if(bpb.getStatus()){
					ArrayList<BusinessCardBundle> bundles = bpb.getBusinessCardBundles();
					// Only the first bundle in the reply is saved locally; any further entries
					// reach the caller but are not stored.
					if(bundles.size() > 0){
						BusinessCardBundle bcBundle = bundles.get(0);
						BillingDbAdapter featureHelper = ApplicationStateData.getInstance().getFeatureHelper();

						featureHelper.saveBusinessCardBundle(bcBundle);
	    			}
				}
			}


        }

        return bpb;
    }

	/**
	 * Unlike updateBundleBalance, this returns null for every outcome except a reply whose status
	 * is true, so a caller only needs a null check to detect failure. On success the first
	 * returned bundle, if any, is saved locally.
	 */
	public final BCBundleUserStatusParsedBean addBundlePurchase(Login account, String customerEmail, String noOfSeats, String buyingDate, 
			String expiryDate, String key) throws ServiceException, ConnectionException {
		AppLog.verbose(this.getClass().toString(), "adding Business card bundle on server");
		List<NameValuePair> params = createParams(account, "addBundlePurchase");
		params.add(new BasicNameValuePair("customerEmail", customerEmail));
		params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("expiryDate", buyingDate));
        params.add(new BasicNameValuePair("buyingDate", noOfSeats));
        params.add(new BasicNameValuePair("noOfSeats", "1"));
        params.add(new BasicNameValuePair("cardLicenseId", expiryDate));
        params.add(new BasicNameValuePair("cardCount", "-1"));

		NodeList nodeList = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);


		BCBundleUserStatusParsedBean bpb = null;
		if (nodeList != null) {
			AppLog.verbose("BusinessCardBundleBAL", "addBusinessCardBundle: nodeList not null");
	        Map<String, Object> result = BusinessCardBundleUtil.parseBundleUserStatusResult(nodeList);
	        bpb = (BCBundleUserStatusParsedBean) result.get("bundleUserStatus");
	        
	        if (bpb != null){
	        	if(bpb.getStatus()){
					ArrayList<BusinessCardBundle> bundles = bpb.getBusinessCardBundles();
					if(bundles.size() > 0){
						BusinessCardBundle bcBundle = bundles.get(0);
						BillingDbAdapter featureHelper = ApplicationStateData.getInstance().getFeatureHelper();

						featureHelper.saveBusinessCardBundle(bcBundle);
	    			}
                    // Returned even when the bundle list is empty, so a successful reply with no
                    // bundles is still non-null but stores nothing.
                    return bpb;
				}
			}
		}
        return null;
	}

	/**
	 * Builds the response only when the reply has exactly one top-level node. With zero nodes,
	 * several nodes or a null list, it returns a bean with nothing set. Within that node, "status"
	 * and "list" children are handled in document order.
	 */
	public final BCardBundleResponseBean getBundleOptions(Login account) throws ServiceException, ConnectionException {
        AppLog.verbose(this.getClass().toString(), "Getting Business Card Bundle Options from server");
        List<NameValuePair> params = createParams(account, "getCardLicenseOptions");

        NodeList nodelist = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);
        if (nodelist != null) {
            AppLog.verbose("LicenseBAL", "nodelist is not null");
        }

        List<BusinessCardBundleOption> options = null;

        String name;
        Node node;
        String value;

        BCardBundleResponseBean ptr = new BCardBundleResponseBean();
        if (nodelist != null && nodelist.getLength() == 1) {

            NodeList contents = nodelist.item(0).getChildNodes();
            int listLength = contents.getLength();

            for (int i = 0; i < listLength; i++) {

                name = contents.item(i).getNodeName();
                if (name.equals("status")) {
                    String b = contents.item(i).getTextContent();

                    // The comparison is exact and case-sensitive, unlike the other parsing in this
                    // class. On any other value, the error description is read from the very next
                    // sibling, so the reply must place it right after status.
                    if (b.equals("true")) {
                        ptr.setSuccess(true);
                    } else {
                        ptr.setErrorDescription(contents.item(i + 1).getTextContent());
                        ptr.setSuccess(false);
                    }

                    // The raw status text is kept next to the boolean so callers can see exactly
                    // what the server sent.
                    ptr.setStatus(b);
                } else if (name.equals("list")) {
                    NodeList list = contents.item(i).getChildNodes();
                    // A new list is made for each "list" element, so if the reply held two, the
                    // second would replace the first. Every child node is handed to
                    // parseBundleOption.
                    options = new ArrayList<BusinessCardBundleOption>();
                    for (int innerCounter = 0; innerCounter < list.getLength(); innerCounter++) {
                        options.add(BusinessCardBundleUtil.parseBundleOption(list.item(innerCounter)));
                    }
                    ptr.setBusinessCardBundleOptions(options);
                }
            }
        }
        return ptr;
    }

	/**
	 * Sends the registration's license key and internal id with the reason, and always asks for an
	 * email. Only the first "result" element is read, for status, message and errorDescription. On
	 * success the local copy of the registration is deleted. When no node list comes back, a bean
	 * with default values is returned and local data is left alone.
	 */
	public final BCardBundleResponseBean cancelRegistration(Login account, BCBundleRegistration registration, String reason) throws ServiceException, ConnectionException {
		AppLog.verbose(this.getClass().toString(), "Cancelling Business Card Bundle Purchase Registration");
		List<NameValuePair> params = createParams(account, "cancelRegistrationCard");
		params.add(new BasicNameValuePair("key", registration.getLicenseKey()));
		params.add(new BasicNameValuePair("registrationId", registration.getInternalId()));
		params.add(new BasicNameValuePair("sendEmail", "true"));
        params.add(new BasicNameValuePair("reason", reason));

		NodeList nodeList = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);
		BCardBundleResponseBean response = new BCardBundleResponseBean();

		if (nodeList != null) {
			AppLog.verbose("BusinessCardBundleBAL", "nodelist is not null");
			Node node;
			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeName().equalsIgnoreCase("result")) {

					NodeList nl = node.getChildNodes();
					Node childNode;
					String name, value;

					for (int i1 = 0; i1 < nl.getLength(); i1++) {

						childNode = nl.item(i1);
						name = childNode.getNodeName();
						
						if (name.equalsIgnoreCase("status")) {
	    					value = childNode.getTextContent();
							// The boolean goes to success, and the raw text goes to status, as in
							// getBundleOptions.
							boolean status = Boolean.parseBoolean(value);							
							response.setSuccess(status);
							response.setStatus(value);
						}else if (name.equalsIgnoreCase("message")) {
	    					value = childNode.getTextContent();
							response.setMessage(value);
						}else if (name.equalsIgnoreCase("errorDescription")){
	    					value = childNode.getTextContent();
							response.setErrorDescription(value);
						}						
						
					}
					// Stops after the first result element so later ones cannot overwrite fields
					// already set.
					break;
				}
			}
			// Success is set only by a status element, so a reply without one leaves isSuccess at
			// the bean's default and the deletion depends on that default.
			if (response.isSuccess()) {
				BillingDbAdapter featureHelper = ApplicationStateData.getInstance().getFeatureHelper();
				featureHelper.deleteBcBundleRegistration(registration);
			}
		}
		return response;
	}
}
