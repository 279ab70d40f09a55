/*
 * Builds a LicenseResponseBean from the DOM nodes of a license server reply. Only the first node
 * named result, in any letter case, is read. Its children fill the status and error text, the list
 * of license options, and the user and admin licenses. As a side effect, the first business card
 * bundle is saved through the shared ApplicationStateData feature helper. Options and licenses are
 * mapped field by field by the two private helpers, which ignore unknown child names.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.BusinessCardBundle;
import com.galrilin.orchid.beans.LicenseOption;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.serialization.parsedBean.LicenseResponseBean;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class LicenseParser {
		
	/**
	 * A null list yields a failed bean with a generic message. An empty list, or one without a
	 * result node, returns the bean as constructed, with success never set here.
	 */
	public static LicenseResponseBean parseLicenseResponse(NodeList nodes) {
		AppLog.debug("LicenseParser", "parseLicenseResponse");
		
		LicenseResponseBean bean = new LicenseResponseBean();
		if (nodes == null) {
			bean = new LicenseResponseBean();
			bean.setSuccess(false);
			bean.setErrorDescription("Unexpected server response. Please try again later.");
		} else {
			AppLog.debug("LicenseParser", "checking Length == 1");
			if (nodes.getLength() > 0) {
				AppLog.debug("LicenseParser", "length > 0");
				for (int j = 0; j < nodes.getLength(); j++) {
					Node result = nodes.item(j);
					// The break below ends the loop at the first matching node, so any later
					// result nodes are ignored.
					if (result.getNodeName().equalsIgnoreCase("result")) {
						NodeList childNodes = result.getChildNodes();
						int length = childNodes.getLength();

						for (int i = 0; i < length; i++) {
							String nodeName = childNodes.item(i).getNodeName();
							if (nodeName.equals("status")) {
								String statusValue = childNodes.item(i).getTextContent();
								if (statusValue.equals("true")) {
									bean.setSuccess(true);
								} else {
									// The error text is taken from the node right after status, so
									// the reply must place its message there with no text node in
									// between.
									bean.setErrorDescription(childNodes.item(i + 1).getTextContent());
									bean.setSuccess(false);
								}
								// The status text is stored as received for both outcomes. Only
								// the exact string "true" counts as success, so "TRUE" fails.
								bean.setStatus(statusValue);
							} else if (nodeName.equals("list")) {
								NodeList optionNodes = childNodes.item(i).getChildNodes();
								
								List<LicenseOption> licenseOptions = new ArrayList<LicenseOption>();
								
								// Every child is passed on and added to the list. A child that is
								// not an option, such as whitespace text, adds an empty
								// LicenseOption.
								for(int k = 0; k < optionNodes.getLength(); k++) {
									Node option = optionNodes.item(k);
									licenseOptions.add(parseLicenseOption(option));
								}
								
								bean.setLicenseOptions(licenseOptions);
								
							} else if (nodeName.equals("license")) {
								NodeList licenseNodes = childNodes.item(i).getChildNodes();
								LocalLicense license = parseLocalLicense(licenseNodes);
								bean.setLocalLicense(license);
							} 
							else if (nodeName.equals("adminLicense")) {
								NodeList licenseNodes = childNodes.item(i).getChildNodes();
								// The admin license uses the same field mapping as the user
								// license.
								LocalLicense license = parseLocalLicense(licenseNodes);
								bean.setAdminLicense(license);
							} else if (nodeName.equalsIgnoreCase("bundleUserStatus")) {
								AppLog.debug("LicenseParser : ", "bundleUserStatus = ");
								
								// Only the first bundle returned is saved, through the
								// application-wide feature helper. This parse therefore changes
								// shared app state as well as filling the bean.
								ArrayList businessCardBundles = BusinessCardBundleUtil.parseBundleUserStatusNode2(childNodes.item(i)).getBusinessCardBundles();
								AppLog.debug("LicenseParser : ", "bundles Size = " + businessCardBundles.size());
	                            
								if (businessCardBundles.size() > 0) {
										ApplicationStateData.getInstance().getFeatureHelper().saveBusinessCardBundle((BusinessCardBundle) businessCardBundles.get(0));
	                            }
							}
						}

						break;
					}
				}
			}
		}
		return bean;
	}

	private static LicenseOption parseLicenseOption(Node node) {
		LicenseOption licenseOption = new LicenseOption();
		
		// Any node not named option returns a LicenseOption with no fields set.
		if(node.getNodeName().equals("option")) {
			NodeList nodes = node.getChildNodes();
			for(int i = 0; i < nodes.getLength(); i++) {
				String nodeName = nodes.item(i).getNodeName();
				String nodeValue = nodes.item(i).getTextContent();
				
				if(nodeName.equals("id")) {
					licenseOption.setOptionId(nodeValue);
				} else if(nodeName.equals("name")) {
					licenseOption.setDescription(nodeValue);
				} else if(nodeName.equals("maxUsers")) {
					// The text is not trimmed, and Integer does not accept spaces. So "5" gives 5,
					// while " 5" throws NumberFormatException, which nothing here catches.
					licenseOption.setUserCount(new Integer(nodeValue));
				} else if(nodeName.equals("price")) {
					licenseOption.setPrice(new Double(nodeValue));
				} else if(nodeName.equals("validityPeriod")) {
					licenseOption.setValidityPeriod(nodeValue);
				} else if(nodeName.equals("googleId")) {
					licenseOption.setGoogleId(nodeValue);
				} else if(nodeName.equals("complimentaryCards")) {
					licenseOption.setComplimentaryCards(nodeValue);
				}
			}
		}
		
		return licenseOption;
	}

	private static LocalLicense parseLocalLicense(NodeList licenseNodes) {
		LocalLicense license = new LocalLicense();
		for (int k = 0; k < licenseNodes.getLength(); k++) {
			String name = licenseNodes.item(k).getNodeName();
			// Values are trimmed, so whitespace around them in the XML does not reach the license
			// fields.
			String value = licenseNodes.item(k).getTextContent().trim();
			if (name.equals("registrationId")) {
				license.setId(value);
			} else if (name.equals("companyName")) {
				license.setCompany(value);
			} else if (name.equals("companyDomain")) {
				license.setDomain(value);
			} else if (name.equals("key")) {
				license.setLicenseKey(value);
			} else if (name.equals("validityStart")) {
				license.setValidityStart(value);
			} else if (name.equals("validityEnd")) {
				license.setValidityEnd(value);
			} else if (name.equals("status")) {
				license.setStatus(value);
			} else if (name.equals("licenseType")) {
				license.setLicenseType(value);
			} else if (name.equals("admin")) {
				license.setLicenseAdmin(value);
			} else if (name.equals("isTrial")) {
				// Only "true" in any letter case marks a trial: "TRUE" gives true, and "yes" gives
				// false.
				boolean isTrial = value.equalsIgnoreCase("true");
				license.setTrial(isTrial);
			}
		}
		return license;
	}
}
