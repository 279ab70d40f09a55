/*
 * Turns DOM node lists from XML service responses into customer beans: single customer details,
 * customer or contact-company lists, customer status lists and lists of basic customer records.
 * Each public parse method expects a NodeList holding exactly one response root element. It walks
 * that root's direct children by element name and ignores names it does not recognise. The
 * list-returning instance methods also write paging values, search ids and record counts into the
 * shared ApplicationStateData under keys chosen from the action string, and record the last status
 * text in the status field. A "false" status in the list and contact-company responses ends
 * parsing with a ServiceException whose text comes from errorMessageFor.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerInfo;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.ErrorInfo;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.CustomerParsedBean;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton parser obtained through getInstance. The static parse methods that need the instance
 * helpers also go through getInstance, so all callers share one instance and its status field.
 */
public final class CustomerXmlParser {

    /**
     * Holds the status text from the most recent list parse, or "false" when that parse got a null
     * NodeList. Because the instance is shared, each later call to parseServerCustomers,
     * parseLocalCustomers or parseServerCompanies overwrites it. It keeps its previous value when
     * a response has no status element or the NodeList length is not one.
     */
    String status;
    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static CustomerXmlParser instance = null;
    /**
     * Looked up once, when the single instance is built; the list methods write pages, search ids
     * and counts into it.
     */
    private ApplicationStateData applicationState = ApplicationStateData.getInstance();

    /**
     * Private, so instances come only from getInstance.
     */
    private CustomerXmlParser() {

    }

    public static CustomerXmlParser getInstance() {
        // The null check and the creation both happen under the class lock, so concurrent first
        // calls build only one parser; the field is read for the return after the lock is
        // released.
        synchronized (CustomerXmlParser.class) {
            if (instance == null) {
                instance = new CustomerXmlParser();
            }
        }
        return instance;
    }

    /**
     * Reads a single customer detail response: a status element, plus customer elements whose
     * children map onto CustomerInfo fields. Returns null for a null NodeList and an empty bean
     * when the list length is not exactly one. If several customer elements appear, each is parsed
     * in turn and the bean keeps the last one.
     */
    public final CustomerParsedBean parseCustomerInfoResponse(NodeList nodeList) {

        CustomerParsedBean customerParsedBean;
        customerParsedBean = new CustomerParsedBean();

        // The bean built above is dropped on this path, so callers must treat null separately from
        // an empty result.
        if (nodeList == null)
            return null;

        else if (nodeList.getLength() == 1) {
            Node parent;
            NodeList customerInfoNodes;

            parent = nodeList.item(0);
            // Child nodes include the text and whitespace nodes between elements; their names,
            // such as "#text", match no branch, so they are skipped.
            customerInfoNodes = parent.getChildNodes();

            int nodeCount = customerInfoNodes.getLength();
            for (int i = 0; i < nodeCount; i++) {
                String nodeName = customerInfoNodes.item(i).getNodeName();
                // The status text is stored as it is, without the trimming applied to the customer
                // fields below.
                if (nodeName.equals("status"))
                    customerParsedBean.setStatus(customerInfoNodes.item(i).getTextContent());
                else if (nodeName.equals("customer")) {
                    CustomerInfo customerInfo = new CustomerInfo();
                    NodeList informationList = customerInfoNodes.item(i).getChildNodes();
                    int infoCount = informationList.getLength();
                    for (int j = 0; j < infoCount; j++) {
                        String tagName = informationList.item(j).getNodeName();
                        // Trimmed so indentation around the element text does not reach the bean;
                        // an element holding only whitespace yields an empty string.
                        String tagValue = informationList.item(j).getTextContent().trim();
                        if (tagName.equals("internalId"))
                            customerInfo.setInternalId(tagValue);
                        else if (tagName.equals("entityId"))
                            customerInfo.setEntityId(tagValue);
                        else if (tagName.equals("isPerson"))
                            customerInfo.setIsPerson(tagValue);
                        else if (tagName.equals("firstName"))
                            customerInfo.setFirstName(tagValue);
                        else if (tagName.equals("lastName"))
                            customerInfo.setLastName(tagValue);
                        else if (tagName.equals("companyName"))
                            customerInfo.setCompanyName(tagValue);
                        else if (tagName.equals("entityStatus"))
                            customerInfo.setEntityStatus(tagValue);
                        else if (tagName.equals("fax"))
                            customerInfo.setFax(tagValue);
                        else if (tagName.equals("phone"))
                            customerInfo.setPhone(tagValue);
                        else if (tagName.equals("email"))
                            customerInfo.setEmail(tagValue);
                        else if (tagName.equals("comments"))
                            customerInfo.setComments(tagValue);
                        else if (tagName.equals("altPhone"))
                            customerInfo.setAlternatePhone(tagValue);
                        else if (tagName.equals("homePhone"))
                            customerInfo.setHomePhone(tagValue);
                        else if (tagName.equals("mobilePhone"))
                            customerInfo.setMobilePhone(tagValue);
                        else if (tagName.equals("altEmail"))
                            customerInfo.setAlternateEmail(tagValue);
                        else if (tagName.equals("dateCreated"))
                            customerInfo.setDateCreated(tagValue);
                        else if (tagName.equals("isInactive"))
                            customerInfo.setIsInactive(tagValue);
                        else if (tagName.equals("lastModifiedDate"))
                            customerInfo.setLastModifiedDate(tagValue);
                        else if (tagName.equals("url"))
                            customerInfo.setUrl(tagValue);
                        else if (tagName.equals("title"))
                            customerInfo.setTitle(tagValue);
                        else if (tagName.equals("customFields")) {
                            // Fields are filled in document order, so the internalId in this
                            // message is only present when the internalId element came before
                            // customFields among the customer's children.
                            AppLog.verbose(this.getClass().toString(), "Parsing Custom Fields for customer : " + customerInfo.getInternalId());
                            // The whole customFields element is handed to CustomFieldParser, which
                            // reads its children.
                            customerInfo.setCustomFields(CustomFieldParser.parseCustomFields(informationList.item(j)));
                            AppLog.verbose(this.getClass().toString(), "Custom Fields for customer : " + customerInfo.getInternalId() + " : " + customerInfo.getCustomFields());
                        }
                    }
                    // Set only after all of the customer element's children are read, so the bean
                    // receives a fully filled CustomerInfo from this loop.
                    customerParsedBean.setCustomerInfo(customerInfo);
                }
            }
        }
        return customerParsedBean;
    }

    /**
     * Reads a single-customer result: a status, an optional message that becomes an ErrorInfo
     * marked as occurred, and a customer element parsed by parseCustomer. Null input gives null; a
     * list length other than one gives an empty bean. Unlike parseContactCompanyResponse, a
     * "false" status does not throw here, so the caller must check the status and error info on
     * the bean.
     */
    public final CustomerParsedBean parseCustomerResult(NodeList nodeList) {

        CustomerParsedBean customerParsedBean = new CustomerParsedBean();

        if (nodeList == null)
            return null;

        if (nodeList.getLength() == 1) {
            NodeList result = nodeList.item(0).getChildNodes();

            int nodeCount = result.getLength();
            for (int i = 0; i < nodeCount; i++) {
                String nodeName = result.item(i).getNodeName();
                if (nodeName.equals("status")) {
                    customerParsedBean.setStatus(result.item(i).getTextContent());
                } else if (nodeName.equals("message")) {
                    // A message element on its own marks the bean as errored, whatever the status
                    // text says.
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setErrorDescription(result.item(i).getTextContent());
                    errorInfo.setErrorOccured(true);
                    customerParsedBean.setErrorInfo(errorInfo);
                } else if (nodeName.equals("customer")) {
                    // The branch has already matched "customer", so the name check inside
                    // parseCustomer passes and the fields are read.
                    customerParsedBean.setCustomer(this.parseCustomer(result.item(i)));
                }

            }
        }
        return customerParsedBean;
    }

    /**
     * Copies the trimmed text of each recognised child element of a customer node into a new
     * Customer and ignores unknown children. A node not named "customer", such as a whitespace
     * text node between list entries, yields a Customer with no fields set rather than null. As a
     * result, the list methods add one entry for every child node of the list element.
     */
    private Customer parseCustomer(Node nodeCustomer) {
        Customer customer = new Customer();

        if (nodeCustomer.getNodeName().equals("customer")) {
            NodeList nodes = nodeCustomer.getChildNodes();
            int nodeCount = nodes.getLength();

            for (int i = 0; i < nodeCount; i++) {
                String nodeName = nodes.item(i).getNodeName();
                // getTextContent joins the text of all descendants, so a child that holds nested
                // elements gives their text run together.
                String nodeValue = nodes.item(i).getTextContent().trim();

                // In the chain below, every literal "<br></br>" in the address text becomes a
                // newline, so "1 Main St<br></br>Suite 4" is stored as two lines.
                // salesRepInternalId fills the sales rep id, and altPhone and altEmail fill the
                // alternate phone and email.
                if (nodeName.equals("internalId"))
                    customer.setInternalId(nodeValue);
                else if (nodeName.equals("name"))
                    customer.setName(nodeValue);
                else if (nodeName.equals("fullName"))
                    customer.setFullName(nodeValue);
                else if (nodeName.equals("firstName"))
                    customer.setFirstName(nodeValue);
                else if (nodeName.equals("lastName"))
                    customer.setLastName(nodeValue);
                else if (nodeName.equals("entityId"))
                    customer.setEntityId(nodeValue);
                else if (nodeName.equals("companyName"))
                    customer.setCompanyName(nodeValue);
                else if (nodeName.equals("address"))
                    customer.setAddress(nodeValue.replace("<br></br>", "\n"));
                else if (nodeName.equals("url"))
                    customer.setUrl(nodeValue);
                else if (nodeName.equals("phone"))
                    customer.setPhone(nodeValue);
                else if (nodeName.equals("fax"))
                    customer.setFax(nodeValue);
                else if (nodeName.equals("email"))
                    customer.setEmail(nodeValue);
                else if (nodeName.equals("entityStatus"))
                    customer.setEntityStatus(nodeValue);
                else if (nodeName.equals("accessRole"))
                    customer.setAccessRole(nodeValue);
                else if (nodeName.equals("dateCreated"))
                    customer.setDateCreated(nodeValue);
                else if (nodeName.equals("salesRep"))
                    customer.setSalesRep(nodeValue);
                else if (nodeName.equals("salesRepInternalId"))
                    customer.setSalesRepId(nodeValue);
                else if (nodeName.equals("partner"))
                    customer.setPartner(nodeValue);
                else if (nodeName.equals("leadSource"))
                    customer.setLeadSource(nodeValue);
                else if (nodeName.equals("title"))
                    customer.setTitle(nodeValue);
                else if (nodeName.equals("altPhone"))
                    customer.setAlternatePhone(nodeValue);
                else if (nodeName.equals("homePhone"))
                    customer.setHomePhone(nodeValue);
                else if (nodeName.equals("mobilePhone"))
                    customer.setMobilePhone(nodeValue);
                else if (nodeName.equals("altEmail"))
                    customer.setAlternateEmail(nodeValue);
                else if (nodeName.equals("comments"))
                    customer.setComments(nodeValue);
                else if (nodeName.equals("isPerson")) {
                    // Because the value was trimmed, an isPerson element that is empty or holds
                    // only whitespace is stored as "false". When the element is absent, the setter
                    // is not called at all. isInactive below follows the same rule.
                    customer.setIsPerson(nodeValue);
                    if (customer.getIsPerson().equals("")) {
                        customer.setIsPerson("false");
                    }
                } else if (nodeName.equals("isInactive")) {
                    customer.setIsInactive(nodeValue);
                    if (customer.getIsInactive().equals("")) {
                        customer.setIsInactive("false");
                    }
                } else if (nodeName.equals("lastModifiedDate"))
                    customer.setLastModifiedDate(nodeValue);
                else if (nodeName.equals("url"))
                    customer.setUrl(nodeValue);
                else if (nodeName.equals("customFields")) {
                    // The two log lines bracket the CustomFieldParser call, and like the detail
                    // parser they show an internalId only if that element came earlier in the
                    // customer node.
                    AppLog.verbose(getClass().toString(), "Parsing Custom Fields for customer : " + customer.getInternalId());
                    customer.setCustomFields(CustomFieldParser.parseCustomFields(nodes.item(i)));
                    AppLog.verbose(this.getClass().toString(), "Custom Fields for customer : " + customer.getInternalId() + " : " + customer.getCustomFields());
                }
            }
        }

        // Each call returns a new Customer, never null.
        return customer;
    }

    /**
     * Builds a ContactCompany from a customer node the same way parseCustomer does: the same
     * trimming, the same address line-break replacement and the same "false" defaults for blank
     * isPerson and isInactive. Two differences: the entityId element fills the name, and there are
     * no branches for name, fullName, firstName, lastName or salesRepInternalId. A node not named
     * "customer" gives an empty ContactCompany.
     */
    private ContactCompany parseContactCompany(Node nodeCustomer) {
        ContactCompany contactCompany = new ContactCompany();

        if (nodeCustomer.getNodeName().equals("customer")) {
            NodeList nodes = nodeCustomer.getChildNodes();
            int nodeCount = nodes.getLength();

            for (int i = 0; i < nodeCount; i++) {
                String nodeName = nodes.item(i).getNodeName();
                String nodeValue = nodes.item(i).getTextContent().trim();

                if (nodeName.equals("internalId"))
                    contactCompany.setInternalId(nodeValue);
                else if (nodeName.equals("entityId"))
                    contactCompany.setName(nodeValue);
                else if (nodeName.equals("companyName"))
                    contactCompany.setCompanyName(nodeValue);
                else if (nodeName.equals("address"))
                    contactCompany.setAddress(nodeValue.replace("<br></br>", "\n"));
                else if (nodeName.equals("url"))
                    contactCompany.setUrl(nodeValue);
                else if (nodeName.equals("phone"))
                    contactCompany.setPhone(nodeValue);
                else if (nodeName.equals("fax"))
                    contactCompany.setFax(nodeValue);
                else if (nodeName.equals("email"))
                    contactCompany.setEmail(nodeValue);
                else if (nodeName.equals("entityStatus"))
                    contactCompany.setEntityStatus(nodeValue);
                else if (nodeName.equals("accessRole"))
                    contactCompany.setAccessRole(nodeValue);
                else if (nodeName.equals("dateCreated"))
                    contactCompany.setDateCreated(nodeValue);
                else if (nodeName.equals("salesRep"))
                    contactCompany.setSalesRep(nodeValue);
                else if (nodeName.equals("partner"))
                    contactCompany.setPartner(nodeValue);
                else if (nodeName.equals("leadSource"))
                    contactCompany.setLeadSource(nodeValue);
                else if (nodeName.equals("title"))
                    contactCompany.setTitle(nodeValue);
                else if (nodeName.equals("altPhone"))
                    contactCompany.setAlternatePhone(nodeValue);
                else if (nodeName.equals("homePhone"))
                    contactCompany.setHomePhone(nodeValue);
                else if (nodeName.equals("mobilePhone"))
                    contactCompany.setMobilePhone(nodeValue);
                else if (nodeName.equals("altEmail"))
                    contactCompany.setAlternateEmail(nodeValue);
                else if (nodeName.equals("comments"))
                    contactCompany.setComments(nodeValue);
                else if (nodeName.equals("isPerson")) {
                    contactCompany.setIsPerson(nodeValue);
                    if (contactCompany.getIsPerson().equals("")) {
                        contactCompany.setIsPerson("false");
                    }
                } else if (nodeName.equals("isInactive")) {
                    contactCompany.setIsInactive(nodeValue);
                    if (contactCompany.getIsInactive().equals("")) {
                        contactCompany.setIsInactive("false");
                    }
                } else if (nodeName.equals("lastModifiedDate"))
                    contactCompany.setLastModifiedDate(nodeValue);
                else if (nodeName.equals("url"))
                    contactCompany.setUrl(nodeValue);
                else if (nodeName.equals("customFields")) {
                    AppLog.verbose(getClass().toString(), "Parsing Custom Fields for customer : " + contactCompany.getInternalId());
                    contactCompany.setCustomFields(CustomFieldParser.parseCustomFields(nodes.item(i)));
                    AppLog.verbose(this.getClass().toString(), "Custom Fields for customer : " + contactCompany.getInternalId() + " : " + contactCompany.getCustomFields());
                }
            }
        }

        return contactCompany;
    }

    /**
     * Reduced variant used for company lists. It reads only internalId and name and does not trim
     * them, so whitespace inside those elements is kept. It is static and touches no instance
     * state.
     */
    private static Customer parseBasicCustomer(Node nodeCustomer) {
        Customer customer = new Customer();

        if (nodeCustomer.getNodeName().equals("customer")) {
            NodeList nodes = nodeCustomer.getChildNodes();
            int nodeCount = nodes.getLength();

            for (int i = 0; i < nodeCount; i++) {
                String nodeName = nodes.item(i).getNodeName();
                if (nodeName.equals("internalId")) {
                    String nodeValue = nodes.item(i).getTextContent();
                    customer.setInternalId(nodeValue);
                } else if (nodeName.equals("name")) {
                    String nodeValue = nodes.item(i).getTextContent();
                    customer.setName(nodeValue);
                }
            }
        }
        return customer;
    }

    /**
     * Finds the error text for a "false" status. It first scans every child of the status
     * element's parent from the first one and returns the text of the first element named
     * "message", even when that element comes before status. Otherwise it returns the text of the
     * next element after status, or an empty string when status is the last element. For example,
     * children status, number, message give the message text; children status, number give the
     * number text.
     */
    private static String errorMessageFor(Node statusNode) {
        for (Node n = statusNode.getParentNode().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("message"))
                return n.getTextContent();
        }
        Node next = statusNode.getNextSibling();
        // Whitespace text nodes between elements are skipped, so the returned text comes from the
        // next real element and not from formatting.
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE)
            next = next.getNextSibling();
        return next == null ? "" : next.getTextContent();
    }

    /**
     * Reads a paged contact-company search response into the bean: the status, the number element
     * as the count, pages, searchId, and a list whose children each become a ContactCompany.
     * Returns null for a null NodeList and an empty bean when the list length is not one. Every
     * child of list adds one ContactCompany, including whitespace text nodes, which give empty
     * ones.
     */
    public static CustomerParsedBean parseContactCompanyResponse(NodeList nodeList) throws ServiceException {

        CustomerParsedBean customerParsedBean = new CustomerParsedBean();

        if (nodeList == null)
            return null;

        if (nodeList.getLength() == 1) {
            Node parent = nodeList.item(0);
            NodeList child = parent.getChildNodes();

            int nodeCount = child.getLength();
            for (int i = 0; i < nodeCount; i++) {
                String nodeName = child.item(i).getNodeName();
                if (nodeName.equals("status")) {
                    String val = child.item(i).getTextContent();
                    // A "false" status aborts parsing by throwing. The error text is taken from
                    // the message element, or else from the next element after status.
                    if (val.equals("false")) {
                        String errorMessage = errorMessageFor(child.item(i));
                        throw new ServiceException(errorMessage);
                    }
                    // Only statuses other than "false" reach this line, so the bean never carries
                    // a "false" status from this method.
                    customerParsedBean.setStatus(val);
                } else if (nodeName.equals("number"))
                    customerParsedBean.setCount(child.item(i)
                            .getTextContent());
                else if (nodeName.equals("pages"))
                    customerParsedBean.setPages(child.item(i)
                            .getTextContent());
                else if (nodeName.equals("searchId"))
                    customerParsedBean.setSearchId(child.item(i)
                            .getTextContent());

                else if (nodeName.equals("list")) {
                    List<ContactCompany> contactCompanyList = new ArrayList<ContactCompany>();
                    NodeList list = child.item(i).getChildNodes();

                    int listNodeCont = list.getLength();
                    for (int j = 0; j < listNodeCont; j++) {
                        Node contactCompanyNode = list.item(j);
                        // The private instance helper is reached through the shared singleton
                        // because this method is static.
                        ContactCompany contactCompany = getInstance()
                                .parseContactCompany(contactCompanyNode);
                        contactCompanyList.add(contactCompany);
                    }
                    // A later list element would replace this list, not extend it.
                    customerParsedBean.setContactCompanyList(contactCompanyList);
                }
            }
        }
        return customerParsedBean;
    }

    /**
     * Parse customer statuses from the XML response
     *
     * @param nodeList:- the customer statuses
     * @return CustomerParsedBean
     */
    public static CustomerParsedBean parseCustomerStatusResponse(NodeList nodeList) {
        CustomerParsedBean customerParsedBean = new CustomerParsedBean();
        // Null input and any length other than one both fall through to the empty bean, so this
        // method never returns null.
        if (nodeList != null && nodeList.getLength() == 1) {
            Node parent = nodeList.item(0);
            NodeList child = parent.getChildNodes();

            int nodeCount = child.getLength();
            for (int i = 0; i < nodeCount; i++) {
                String nodeName = child.item(i).getNodeName();
                if (nodeName.equals("list")) {
                    NodeList nodes = child.item(i).getChildNodes();
                    List<CustomerStatus> customerStatuses = new ArrayList<CustomerStatus>();
                    int nodeCont = nodes.getLength();
                    for (int j = 0; j < nodeCont; j++) {
                        // Only children named "status" become entries, so whitespace nodes and
                        // other elements inside list add nothing; the customer list methods handle
                        // this differently.
                        if (nodes.item(j).getNodeName().equals("status")) {
                            NodeList customerStatusList = nodes.item(j)
                                    .getChildNodes();
                            CustomerStatus customerStatus = new CustomerStatus();
                            for (int k = 0; k < customerStatusList.getLength(); k++) {
                                String tagName = customerStatusList.item(k)
                                        .getNodeName();
                                // Values are stored untrimmed, so any whitespace inside
                                // internalId, name or stage is kept.
                                String tagValue = customerStatusList.item(k)
                                        .getTextContent();

                                if (tagName.equals("internalId")) {
                                    customerStatus.setInternalId(tagValue);
                                } else if (tagName.equals("name"))
                                    customerStatus.setName(tagValue);
                                else if (tagName.equals("stage"))
                                    customerStatus.setStage(tagValue);
                            }
                            customerStatuses.add(customerStatus);
                        }
                    }

                    // If the response has several list elements, the bean ends up with the
                    // statuses from the last one.
                    customerParsedBean.setCustomerStatusList(customerStatuses);

                }
            }
        }
        return customerParsedBean;
    }

    /**
     * Parse server customer List
     *
     * @param result the response nodes
     * @param action the request that produced the response
     * @return List of Customer
     * @throws ServiceException
     */
    public final List<Customer> parseServerCustomers(NodeList result,
                                                     String action) throws ServiceException {

        // The start time feeds the parse-duration log at the end; that log does not run when a
        // ServiceException is thrown.
        long t = System.currentTimeMillis();
        // Stays null unless a list element is found. A null NodeList, a length other than one or a
        // response without a list all return null, while an empty list element returns an empty
        // list.
        List<Customer> customerList = null;
        if (result == null) {
            // Null input records a failed status instead of throwing; the caller gets null back.
            this.status = "false";
        } else if (result.getLength() == 1) {

            NodeList nodes = result.item(0).getChildNodes();
            int size = nodes.getLength();
            for (int i = 0; i < size; i++) {
                String tagName = nodes.item(i).getNodeName();
                if (tagName.equals("status")) {
                    // Stored on the shared instance before the "false" check, so a failing
                    // response still leaves "false" in status.
                    this.status = nodes.item(i).getTextContent();

                    // Same rule as in parseContactCompanyResponse: the error text comes from the
                    // message element, or else from the next element after status.
                    if (this.status.equals("false")) {
                        String errorMessage = errorMessageFor(nodes.item(i));
                        throw new ServiceException(errorMessage);
                    }
                } else if (tagName.equals("pages")) {

                    // The action picks the key: getProspects, getLeads and getCustomers store the
                    // pages text as a temp string under server_prospect, server_lead and
                    // server_customer, and any other action stores nothing. Because equals is
                    // called on action, it must be non-null whenever pages, searchId or number
                    // elements are present.
                    if (action.equals("getProspects")) {
                        applicationState.putTempString(
                                "server_prospect", nodes.item(i)
                                        .getTextContent());
                    } else if (action.equals("getLeads")) {
                        applicationState.putTempString(
                                "server_lead", nodes.item(i)
                                        .getTextContent());
                    } else if (action.equals("getCustomers")) {
                        applicationState.putTempString(
                                "server_customer", nodes.item(i)
                                        .getTextContent());
                    }

                } else if (tagName.equals("searchId")) {

                    if (action.equals("getProspects")) {
                        AppLog.verbose("Prospect Search Id", nodes.item(i)
                                .getTextContent());
                        // The search id goes through putCachedString rather than putTempString,
                        // under the same key name as the page count.
                        applicationState.putCachedString(
                                "server_prospect",
                                nodes.item(i).getTextContent());

                    } else if (action.equals("getLeads")) {
                        AppLog.verbose("Lead Search Id", nodes.item(i)
                                .getTextContent());
                        applicationState.putCachedString(
                                "server_lead",
                                nodes.item(i).getTextContent());

                    } else if (action.equals("getCustomers")) {
                        AppLog.verbose("Customer Search Id", nodes.item(i)
                                .getTextContent());
                        applicationState.putCachedString(
                                "server_customer", nodes.item(i)
                                        .getTextContent());
                    }

                } else if (tagName.equals("number")) {

                    // The record count is stored with putExtra, and a count of exactly "0" also
                    // overwrites the temp string under the same key with "0". Elements are read in
                    // document order, so if pages "3" comes before number "0" the temp string ends
                    // as "0". If pages comes after number, the pages value is what remains.
                    if (action.equals("getProspects")) {
                        applicationState.putExtra("server_prospect", nodes.item(i).getTextContent());

                        if (nodes.item(i).getTextContent().equals("0")) {
                            applicationState.putTempString(
                                    "server_prospect", "0");
                        }
                    } else if (action.equals("getLeads")) {
                        applicationState.putExtra("server_lead", nodes.item(i).getTextContent());
                        if (nodes.item(i).getTextContent().equals("0")) {
                            applicationState.putTempString(
                                    "server_lead", "0");
                        }
                    } else if (action.equals("getCustomers")) {
                        applicationState.putExtra("server_customer", nodes.item(i).getTextContent());

                        if (nodes.item(i).getTextContent().equals("0")) {
                            applicationState.putTempString(
                                    "server_customer", "0");
                        }
                    } else if (action.equals("server_company")) {
                        // The server_company action is handled only here, for the count; its pages
                        // and searchId elements are not stored by this method.
                        applicationState.putExtra(
                                "server_company", nodes.item(i)
                                        .getTextContent());
                        if (nodes.item(i).getTextContent().equals("0")) {
                            applicationState.putTempString(
                                    "server_company", "0");
                        }
                    }

                } else if (tagName.equals("list")) {
                    // Every child of list becomes a Customer through parseCustomer, and whitespace
                    // nodes give empty ones.
                    NodeList list = nodes.item(i).getChildNodes();
                    customerList = new ArrayList<Customer>();

                    int listSize = list.getLength();
                    for (int j = 0; j < listSize; j++) {
                        Node nodeCustomer = list.item(j);
                        customerList.add(parseCustomer(nodeCustomer));
                    }

                }
            }
        }
        // Elapsed wall-clock milliseconds: a start of 1000 and an end of 1045 logs "Reponse parsed
        // in 45".
        long responseTime = System.currentTimeMillis() - t;
        AppLog.info("Netsuite", "Reponse parsed in " + responseTime);
        return customerList;
    }

    /**
     * Parse Local customer List
     *
     * @param result the response nodes
     * @param action the request that produced the response
     * @param userData the logged in user
     * @return List of Customer
     * @throws ServiceException
     */
    public final List<Customer> parseLocalCustomers(NodeList result,
                                                    String action, Login userData) throws ServiceException {
        // Follows parseServerCustomers with local_ key prefixes, except for counts. These are not
        // kept in application state; the number text goes with userData to the database adapter's
        // setter for each record type. There is no server_company branch and no special case for a
        // zero count.
        long t = System.currentTimeMillis();
        List<Customer> customerList = null;
        if (result == null) {
            this.status = "false";
        } else if (result.getLength() == 1) {
            NodeList nodes = result.item(0).getChildNodes();
            int size = nodes.getLength();
            for (int i = 0; i < size; i++) {
                String tagName = nodes.item(i).getNodeName();
                if (tagName.equals("status")) {
                    this.status = nodes.item(i).getTextContent();
                    if (this.status.equals("false")) {
                        String errorMessage = errorMessageFor(nodes.item(i));
                        throw new ServiceException(errorMessage);
                    }

                } else if (tagName.equals("pages")) {

                    if (action.equals("getProspects")) {
                        applicationState.putTempString(
                                "local_prospect", nodes.item(i)
                                        .getTextContent());
                    } else if (action.equals("getLeads")) {
                        applicationState.putTempString(
                                "local_lead", nodes.item(i)
                                        .getTextContent());
                    } else if (action.equals("getCustomers")) {
                        applicationState.putTempString(
                                "local_customer", nodes.item(i)
                                        .getTextContent());
                    }

                } else if (tagName.equals("searchId")) {

                    if (action.equals("getProspects")) {
                        AppLog.verbose("Prospect Search Id", nodes.item(i)
                                .getTextContent());
                        applicationState.putCachedString(
                                "local_prospect", nodes.item(i)
                                        .getTextContent());
                    } else if (action.equals("getLeads")) {
                        AppLog.verbose("Lead Search Id", nodes.item(i)
                                .getTextContent());
                        applicationState.putCachedString(
                                "local_lead", nodes.item(i)
                                        .getTextContent());
                    } else if (action.equals("getCustomers")) {
                        AppLog.verbose("Customer Search Id", nodes.item(i)
                                .getTextContent());
                        applicationState.putCachedString(
                                "local_customer", nodes.item(i)
                                        .getTextContent());
                    }

                } else if (tagName.equals("number")) {

                    if (action.equals("getProspects")) {
                        // The count is passed on as the raw element text, untrimmed and not
                        // converted to a number here.
                        applicationState.getDbAdapter().setProspectCount(
                                nodes.item(i).getTextContent(), userData);

                    } else if (action.equals("getLeads")) {
                        applicationState.getDbAdapter().setLeadCount(
                                nodes.item(i).getTextContent(), userData);

                    } else if (action.equals("getCustomers")) {
                        applicationState.getDbAdapter().setCustomerCount(
                                nodes.item(i).getTextContent(), userData);

                    }
                } else if (tagName.equals("list")) {
                    NodeList list = nodes.item(i).getChildNodes();
                    customerList = new ArrayList<Customer>();
                    int listSize = list.getLength();
                    for (int j = 0; j < listSize; j++) {
                        Node nodeCustomer = list.item(j);
                        // As in parseServerCustomers, non-customer child nodes add empty Customer
                        // entries.
                        customerList.add(parseCustomer(nodeCustomer));
                    }
                }
            }
        }
        long responseTime = System.currentTimeMillis() - t;
        AppLog.info("Netsuite", "Reponse parsed in " + responseTime);

        return customerList;
    }

    /**
     * Parses a company list response into basic customers holding only internalId and name. Status
     * handling matches the other list methods, including the exception for "false". Only the
     * number element is stored, and only when action is "server_company": it goes in as a putExtra
     * value, plus a "0" temp string for an empty result. pages and searchId are ignored. Returns
     * null unless a list element is present.
     */
    public final List<Customer> parseServerCompanies(NodeList result,
                                                     String action) throws ServiceException {
        long t = System.currentTimeMillis();
        List<Customer> customerList = null;
        if (result == null) {
            this.status = "false";
        } else if (result.getLength() == 1) {
            NodeList nodes = result.item(0).getChildNodes();
            int size = nodes.getLength();
            for (int i = 0; i < size; i++) {
                String tagName = nodes.item(i).getNodeName();
                if (tagName.equals("status")) {
                    this.status = nodes.item(i).getTextContent();

                    if (this.status.equals("false")) {
                        String errorMessage = errorMessageFor(nodes.item(i));
                        throw new ServiceException(errorMessage);
                    }
                } else if (tagName.equals("number")) {
                    if (action.equals("server_company")) {
                        applicationState.putExtra(
                                "server_company", nodes.item(i)
                                        .getTextContent());
                        if (nodes.item(i).getTextContent().equals("0")) {
                            applicationState.putTempString(
                                    "server_company", "0");
                        }
                    }

                } else if (tagName.equals("list")) {
                    NodeList list = nodes.item(i).getChildNodes();
                    customerList = new ArrayList<Customer>();

                    int listSize = list.getLength();
                    for (int j = 0; j < listSize; j++) {
                        Node nodeCustomer = list.item(j);
                        // Each child becomes a Customer with at most internalId and name set;
                        // whitespace nodes give empty entries.
                        customerList.add(parseBasicCustomer(nodeCustomer));
                    }

                }
            }
        }
        long responseTime = System.currentTimeMillis() - t;
        // The three list methods log under the same tag and text, so their durations can be told
        // apart only by context.
        AppLog.info("Netsuite", "Reponse parsed in " + responseTime);
        return customerList;
    }

}
