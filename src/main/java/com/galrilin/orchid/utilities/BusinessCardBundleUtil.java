/*
 * Reads and checks the business-card bundle attached to the current login, and parses bundle XML
 * from the service into beans. Service calls go through BusinessCardBundleBal; connection and
 * service errors are printed, and the method returns null. Dates are written and read as UTC
 * "yyyy-MM-dd" strings. ensureBundleValid combines the lookup and date parsing into a gate that
 * shows a message when the bundle cannot be used.
 */
package com.galrilin.orchid.utilities;

import android.app.Activity;

import com.galrilin.orchid.beans.BCBundleRegistration;
import com.galrilin.orchid.beans.BusinessCardBundle;
import com.galrilin.orchid.beans.BusinessCardBundleOption;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.BusinessCardBundleBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.BCBundleUserStatusParsedBean;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class BusinessCardBundleUtil {

	/**
	 * Returns the first bundle the feature helper reports for the login, or null when there are
	 * none.
	 */
	public static BusinessCardBundle findBundleForLogin(Login login) {
		ArrayList<BusinessCardBundle> items = ApplicationStateData.getInstance()
				.getFeatureHelper().getBusinessCardBundles(login);
				
		if(items.size()>0)
			return items.get(0);
		else 
			return null;
	}
	
	
	/**
	 * Fills a bean only when the node is named exactly "option" (case-sensitive); any other node
	 * gives an empty bean. cardCount and price throw NumberFormatException on non-numeric text.
	 * Whitespace text children are named "#text" and match no branch.
	 */
	public static BusinessCardBundleOption parseBundleOption(Node option) {
		BusinessCardBundleOption bundleOption = new BusinessCardBundleOption();
		if (option.getNodeName().equals("option")) {

			NodeList optionChildren = option.getChildNodes();
			for (int i = 0; i < optionChildren.getLength(); i++) {
				String nodeName = optionChildren.item(i).getNodeName();
				String value = optionChildren.item(i).getTextContent();

				if (nodeName.equals("id")) {
					bundleOption.setOptionId(value);
				} else if (nodeName.equals("name")) {
					bundleOption.setDescription(value);
				} else if (nodeName.equals("cardCount")) {
					bundleOption.setCardCount(Integer.valueOf(value));
				} else if (nodeName.equals("price")) {
					bundleOption.setPrice(Double.valueOf(value));
				} else if (nodeName.equals("validityPeriod")) {
					bundleOption.setValidityPeriod(value);
				} else if (nodeName.equals("googleId")) {
					bundleOption.setGoogleId(value);
				}
			}
		}

		return bundleOption;
	}
	
	/**
	 * Returns null when either service call fails, so callers must handle a missing status.
	 */
	public static BCBundleUserStatusParsedBean fetchBundleUserStatus() {
		
		BusinessCardBundleBal serviceBal = new BusinessCardBundleBal();

		Login login = ApplicationStateData.getInstance().getLogin();
		
		// May be null when the login has no bundle; the balance update receives it as is.
		BusinessCardBundle bundle = BusinessCardBundleUtil.findBundleForLogin(login);
		BCBundleUserStatusParsedBean parsedBean = null;
		try {
			parsedBean = serviceBal.updateBundleBalance(bundle, login);
		} catch (ConnectionException e) {
	
			e.printStackTrace();
		} catch (ServiceException e) {
	
			e.printStackTrace();
		}
		return parsedBean;
		
	}
	
	
	public static BCBundleUserStatusParsedBean registerBundle(
			BCBundleRegistration bundleRegistration) {
		String username = bundleRegistration.getUserName();
		// The activation date is today in UTC, and the expiry is six calendar months later in UTC.
		// If the target month is shorter, Calendar clamps the day to that month's last day.
		String activationDate = BusinessCardBundleUtil.formatDate(new Date());
		Date expirationDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTime(expirationDate);
		cal.add(Calendar.MONTH, 6);
		String expirationDateStr = BusinessCardBundleUtil.formatDate(cal
				.getTime());
		String paymentId = bundleRegistration.getLicenseKey();
		String orderId = bundleRegistration.getLicenseId();
		
		Login login = ApplicationStateData.getInstance().getLogin();
		BusinessCardBundleBal serviceBal = new BusinessCardBundleBal();
		BCBundleUserStatusParsedBean parsedBean = null;
		try {
			parsedBean = serviceBal.addBundlePurchase(login, username, activationDate, expirationDateStr,
					orderId, paymentId);
		} catch (ConnectionException e) {
	
			e.printStackTrace();
		} catch (ServiceException e) {
	
			e.printStackTrace();
		}
		return parsedBean;

	}
	
	

	/**
	 * A new formatter is made on each call, so no formatter state is shared between callers.
	 */
	private static String formatDate(Date date) {
		ThreadSafeDateFormat dateFormat = new ThreadSafeDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.formatDate(date);
	}

	/**
	 * Returns null when the text is not a valid "yyyy-MM-dd" date; the ParseException is only
	 * printed.
	 */
	private static Date parseDate(String date) {

		ThreadSafeDateFormat dateFormat = new ThreadSafeDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return dateFormat.parseDate(date);
		} catch (ParseException e) {
	
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Collects status, message and parsed bundleUserStatus from every "result" child, matched
	 * case-insensitively. If several results carry the same key, the last one wins.
	 */
	public static Map<String, Object> parseBundleUserStatusResult(NodeList bundleNodes)
	{
		AppLog.debug("BusinessCardBundleUtil", "parseBundleUserStatusNodeResult() called");
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < bundleNodes.getLength(); i++) {
			Node bundleNode = bundleNodes.item(i);
			if(bundleNode.getNodeName().equalsIgnoreCase("result"))
			{
				NodeList list = bundleNode.getChildNodes();
				
				for(int j = 0 ; j<list.getLength(); j++)
				{
					Node node = list.item(j);
					String nodeName = node.getNodeName();
					if(nodeName.equalsIgnoreCase("status"))
					{
						map.put("status", node.getTextContent());
					}
					else if(nodeName.equalsIgnoreCase("message"))
					{
						map.put("message", node.getTextContent());
					}
					else if(nodeName.equalsIgnoreCase("bundleUserStatus"))
					{
						BCBundleUserStatusParsedBean bundleParsedBean = parseBundleUserStatusNode2(node);
						map.put("bundleUserStatus", bundleParsedBean);
					}
					
				}
			}
		}
		return map;
	}
	
	
	public static boolean ensureBundleValid(Activity activity) {
		BusinessCardBundle bundle = BusinessCardBundleUtil
				.findBundleForLogin(ApplicationStateData.getInstance().getLogin());

		// Usable means the bundle exists, its balance is above zero, and its expiry date parses
		// and lies after now. An unparseable expiry also counts as unusable.
		boolean ok = bundle != null && bundle.getBalance() > 0
				&& bundle.getExpiryDate() != null;
		if (ok) {
			Date expire = BusinessCardBundleUtil
					.parseDate(bundle.getExpiryDate());
			ok = expire != null && expire.getTime() > (new Date()).getTime();
		}
		boolean rslt = ok;
		// Prefixes stack in front of the base message: a zero balance with a past expiry gives
		// "Business card bundle expired, Business card Bundle balance is zero, Please buy business
		// card bundle to use card grab feature".
		if (!ok) {
			String message = "Please buy business card bundle to use card grab feature";

			if (bundle != null) {

				if (bundle.getBalance() <= 0) {
					message = "Business card Bundle balance is zero, "
							+ message;
				}

				if (bundle.getExpiryDate() != null) {
					Date expire = BusinessCardBundleUtil.parseDate(bundle
							.getExpiryDate());
					if ((expire != null && expire.getTime() < (new Date())
							.getTime())) {

						message = "Business card bundle expired, " + message;
					}
				}

			}

			DialogHelper.showMessage(activity, "Card Bundle", message);
		}
		return rslt;
	}
	
	/**
	 * Walks bundleUserStatus, then result, then list, then option, each option becoming a
	 * BusinessCardBundle. Only the outer node name is matched case-sensitively.
	 */
	public static BCBundleUserStatusParsedBean parseBundleUserStatusNode2(Node bundelUserStatusNode){
		AppLog.debug("BusinessCardBundleUtil", "parseBundleUserStatusNode() called");
		BCBundleUserStatusParsedBean bundleUserStatus = new BCBundleUserStatusParsedBean();
		
		if (bundelUserStatusNode.getNodeName().equals("bundleUserStatus")) {
			
			AppLog.debug("CardBundleParser : ", "bundleUserStatus = ");
						
			NodeList bundleUserStatusChildren = bundelUserStatusNode.getChildNodes();
			for(int i = 0 ; i<bundleUserStatusChildren.getLength(); i++){
				Node childNode = bundleUserStatusChildren.item(i);

				if (childNode.getNodeName().equalsIgnoreCase("result")) {
					AppLog.debug("CardBundleParser : ", "result = ");
					
					NodeList resultChildren = childNode.getChildNodes();
					for(int j = 0 ; j <resultChildren.getLength(); j++){
						Node subChildNode = resultChildren.item(j);
						String nodeName = subChildNode.getNodeName();
						String nodevalue = subChildNode.getTextContent();
						if (nodeName.equalsIgnoreCase("status")) {
							AppLog.debug("CardBundleParser : ", "status = " + nodevalue);
							// Status is set only when the text is "true" in any case; any other
							// value leaves the bean's default.
							if(nodevalue.equalsIgnoreCase("true"))
								bundleUserStatus.setStatus(Boolean.parseBoolean(nodevalue));
						} else if (nodeName.equalsIgnoreCase("number")) {
							AppLog.debug("CardBundleParser : ", "number = " + nodevalue);
							bundleUserStatus.setNumber(nodevalue);
						} else if (nodeName.equalsIgnoreCase("list")) {
							AppLog.debug("CardBundleParser : ", "list = ");
							
							NodeList listChildren = subChildNode.getChildNodes();
							for(int k = 0 ; k < listChildren.getLength() ; k++){
								Node optionNode = listChildren.item(k);
								
								
								if(optionNode.getNodeName().equalsIgnoreCase("option")){
									AppLog.debug("CardBundleParser : ", "option = ");
									
									BusinessCardBundle bundle = parseBundle(optionNode);
									bundleUserStatus.addBusinessCardBundle(bundle);
									
								}
							}
						} 
					}
				}
			}
		}

		return bundleUserStatus;
	}

	/**
	 * remainingBalance goes through Integer.parseInt, so non-numeric or empty text throws
	 * NumberFormatException to the caller.
	 */
	private static BusinessCardBundle parseBundle(Node rootNode){
		
		BusinessCardBundle bundle = new BusinessCardBundle();
		NodeList children = rootNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			String nodeName = node.getNodeName();
			String nodeValue = node.getTextContent();
			if(nodeName.equalsIgnoreCase("id"))
			{
				bundle.setInternalId(node.getTextContent());
				AppLog.debug("CardBundleParser : ", "id = " + nodeValue);
			}
			else if(nodeName.equalsIgnoreCase("email"))
			{
				bundle.setUserName(node.getTextContent());
				AppLog.debug("CardBundleParser : ", "email = " + nodeValue);
			}
			else if(nodeName.equalsIgnoreCase("expiryDate"))
			{
				bundle.setExpiryDate(node.getTextContent());
				AppLog.debug("CardBundleParser : ", "expiryDate = " + nodeValue);
			}
			else if(nodeName.equalsIgnoreCase("remainingBalance"))
			{
				bundle.setBalance(Integer.parseInt(node.getTextContent()));
				AppLog.debug("CardBundleParser : ", "remainingBalance = " + nodeValue);
			}
		}
		return bundle;
	}

}
