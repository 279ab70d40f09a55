/*
 * Handles the login exchange and the employee lookup, both of which write their results into the
 * Login bean passed in. loginWithAccounts posts a "login" request and takes the first "result"
 * element in the XML reply. It copies internalId, displayName and account into the bean, throws on
 * a false status, saves the first business card bundle, and turns a "list" element into
 * UserAccount objects with one role each. loadEmployeeInfo reads a JSON reply instead and, when
 * its status is true, stores the internal id and display name on the Login and updates the user
 * row in the database.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.BusinessCardBundle;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.UserAccount;
import com.galrilin.orchid.beans.UserRole;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;
import com.galrilin.orchid.utilities.TextHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LoginBAL extends BaseBal {
	
	/**
	 * The first argument is used as the request URL. The method returns null when there is no
	 * response, no non-empty result element, or no list tag, and throws ServiceException when the
	 * status tag is not true.
	 */
	public static List<UserAccount> loginWithAccounts(String userId, Login loginBean) throws ServiceException,
			 ConnectionException 
	{
		List<NameValuePair> paramsList = createParamsWithRole(loginBean, false, "login");
		
		NodeList response = ServerConnector.getInstance().fetchNodeList(userId, paramsList);
		if(response == null) {
			return null;
		}
		
		
		NodeList nodeList = null;
		AppLog.debug("LoginParser", "processLoginResponseWithAccounts");
		List<UserAccount> list = null;
		// Only the first child named result, matched case-insensitively, is used; any later ones
		// are ignored.
		if (response.getLength() > 0) {
			
			for(int i=0;i<response.getLength();i++)
			{
				Node genNode = response.item(i);
				String nnme = genNode.getNodeName().toLowerCase();
				if (nnme.equalsIgnoreCase("result")) {
					nodeList = genNode.getChildNodes();
					break;
				}
				
			}
		}
		// check for node list not null
		if (nodeList != null && nodeList.getLength() > 0) {
			// process tags one by one
			int tagsLength = nodeList.getLength();
			// Tags are handled in document order, so any fields set before a failing status stay
			// on loginBean even though the method then throws.
			for (int k = 0; k < tagsLength; k++) {
				// get name of current node
				String tagName = nodeList.item(k).getNodeName();
				String tagValue = nodeList.item(k).getTextContent();
				// check tag
				if (tagName.equals("internalId")) {
					if (tagValue != null && tagValue.length() > 0) {
						loginBean.setInternalId(TextHelper
								.parseInteger(tagValue));
						AppLog.debug("LoginParser : ", "internalId = "
								+ tagValue);
					}
				} else {
					if (tagName.equals("displayName")) {
						if (tagValue != null && tagValue.length() > 0) {
							loginBean.setDisplayName(tagValue);
							AppLog.debug("LoginParser : ", "displayName = "
									+ tagValue);
						}
					} else {
						if (tagName.equals("account")) {
							if (tagValue != null && tagValue.length() > 0) {
								loginBean.setAccount(tagValue);
								AppLog.debug("LoginParser : ", "account = "
										+ tagValue);
							}
						} else {
							if (tagName.equals("status")) {
								tagValue = nodeList.item(k).getTextContent();
								AppLog.debug("LoginParser : ", "status = "
										+ tagValue);
								// Boolean.parseBoolean treats anything except "true" in any case
								// as false, including empty text. The error message is taken from
								// the element right after status.
								if (!Boolean.parseBoolean(tagValue)) {
									// throw exception if login is unsuccessful
									String errorMessage = nodeList.item(k + 1)
											.getTextContent();
									throw new ServiceException(errorMessage);
								}
							} else {
								if (tagName.equals("bundleUserStatus")) {
									AppLog.debug("LoginParser : ",
											"bundleUserStatus = ");
									ArrayList<BusinessCardBundle> bundles = (ArrayList<BusinessCardBundle>) BusinessCardBundleUtil
											.parseBundleUserStatusNode2(nodeList
													.item(k))
											.getBusinessCardBundles();
									AppLog.debug("CardBundleParser : ",
											"bundles Size = " + bundles.size());
									// Only the first bundle is saved to the billing database; the
									// rest are dropped.
									if (bundles.size() > 0) {
										BillingDbAdapter db = ApplicationStateData
												.getInstance()
												.getFeatureHelper();
										db.saveBusinessCardBundle((BusinessCardBundle) bundles
												.get(0));
									}

								} else {
									// Each list tag starts a new account list, so if several
									// appear only the accounts of the last one are returned.
									if (tagName.equals("list")) {
										AppLog.debug("LoginParser : ", "list: ");
										NodeList list1 = nodeList.item(k)
												.getChildNodes();
										// instance of user account, which is
										// currently
										// being processed
										list = new ArrayList<UserAccount>();
										int aLength = list1.getLength();
										for (int i = 0; i < aLength; i++) {
											Node listNode = list1.item(i);
											// Child nodes other than account, such as whitespace
											// text nodes, are skipped.
											if (listNode.getNodeName()
													.equalsIgnoreCase("account")) {
												AppLog.debug("LoginParser : ",
														"list.account = ");
												UserAccount current = new UserAccount();
												// Each account gets exactly one role. A repeated
												// roleId or roleName in the same account overwrites
												// the earlier value.
												UserRole curRole = new UserRole();
												// parse child nodes
												NodeList nL1 = listNode
														.getChildNodes();
												int nl1Length = nL1.getLength();
												for (int j = 0; j < nl1Length; j++) {
													Node accountSubNode = nL1
															.item(j);
													String subNodeName = accountSubNode
															.getNodeName();
													String subNodeValue = accountSubNode
															.getTextContent();
													if (subNodeName
															.equalsIgnoreCase("accountId")) {
														AppLog.debug(
																"LoginParser : ",
																"accountId = "
																		+ subNodeValue);
														current.setAccountId(subNodeValue);
													} else {
														if (subNodeName
																.equalsIgnoreCase("accountName")) {
															AppLog.debug(
																	"LoginParser : ",
																	"accountName = "
																			+ subNodeValue);
															current.setAccountName(subNodeValue);
														} else {
															if (subNodeName
																	.equalsIgnoreCase("roleId")) {
																AppLog.debug(
																		"LoginParser : ",
																		"roleId = "
																				+ subNodeValue);
																curRole.setInternalId(subNodeValue);
															} else {
																if (subNodeName
																		.equalsIgnoreCase("roleName")) {
																	AppLog.debug(
																			"LoginParser : ",
																			"roleName = "
																					+ subNodeValue);
																	curRole.setRoleName(subNodeValue);
																} else {
																	if (subNodeName
																			.equalsIgnoreCase("webservicesDomain")) {
																		AppLog.debug(
																				"LoginParser : ",
																				"webservicesDomain = "
																						+ subNodeValue);
																		current.setWebservicesDomain(subNodeValue);
																	}
																}
															}
														}
													}
												}
												// create roles list for current account
												List<UserRole> rolesList = new ArrayList<UserRole>();
												
												// The role's account id is set only after all
												// children have been read, so accountId may come
												// before or after roleId in the reply.
												curRole.setAccountId(current.getAccountId());

												// add to the list
												rolesList.add(curRole);
												// assign roles to current
												// account
												current.setUserRoles(rolesList);

												// add user account in list
												list.add(current);
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// return list of account
			return list;
		}

		// Reached when no result element was found or it had no children.
		return null;
	
	
		
	}
	
	
	/**
	 * Reads the whole reply into one string and parses it as JSON. On a read error the partial
	 * text is still parsed, and a JSON error is only printed, leaving aLogin unchanged because
	 * both setters come after all the reads.
	 */
	public static void loadEmployeeInfo(Login aLogin) throws ConnectionException
	{
		List<NameValuePair> paramsList= createParamsWithRole(aLogin, true,  "getEmployeeByEmail");

		
		InputStream is = ServerConnector.getInstance().fetchStream("https://api.example/live_3_4/index.php?", paramsList);
		InputStreamReader isr=new InputStreamReader(is);
		BufferedReader reader=new BufferedReader(isr);
		
		String lineIn = "";
		String str = "";
		try {
			// readLine drops line terminators, so the lines are joined with no separators.
			while ((lineIn = reader.readLine()) != null) {
				str += lineIn;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			AppLog.debug("loginBAL", "setEmployeeInfo: "+str);
			
			JSONObject jObject=new JSONObject(str);
			boolean b=jObject.getBoolean("status");
			// A false status stores nothing and raises no error.
			if(b){
			int id=jObject.getInt("internalId");
			String empName=jObject.getString("displayName");
			AppLog.debug("loginBAL", "setEmployeeInfo: internalId = "+id);
			AppLog.debug("loginBAL", "setEmployeeInfo: displayName = "+empName);	
			aLogin.setInternalId(id);
			aLogin.setDisplayName(empName);
				// The database row is updated only after both fields are set on aLogin.
				ApplicationStateData.getInstance().getDbAdapter().updateUser(aLogin);
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
