/*
 * Turns contact records from a DOM response into Contact beans, and contact search replies into a
 * ContactParsedBean. parseContactSearchResponse checks the status, copies the paging values, and
 * hands each child of the list element to parseContact. parseContact maps child elements onto
 * Contact setters and passes custom fields on to CustomFieldParser. Both methods are static and
 * keep nothing between calls.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.ContactParsedBean;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ContactResponseParser
{    
    /**
     * Builds a Contact from a contact element by routing each child's trimmed text to the setter
     * for its tag name. Unknown tags are skipped, and repeated tags keep the last value. A node
     * with any other name yields an empty Contact rather than null.
     */
    public static Contact parseContact(final Node node)
    {
        final Contact customerContact = new Contact();
        if (node.getNodeName().equals("contact"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                final String elementName = nl.item(i).getNodeName();
                // The text is trimmed before the tag check, so every stored field is free of
                // surrounding whitespace.
                final String value = nl.item(i).getTextContent().trim();
                if (elementName.equals("entityId"))
                {
                    customerContact.setEntityId(value);

                }
                else if (elementName.equals("email"))
                {
                    customerContact.setEmail(value);
                }
                else if (elementName.equals("phone"))
                {
                    customerContact.setPhone(value);
                }
                else if (elementName.equals("defaultAddress"))
                {
                    customerContact.setDefaultAddress(value);
                }
                else if (elementName.equals("title"))
                {
                    customerContact.setTitle(value);
                }
                else if (elementName.equals("company"))
                {
                    customerContact.setCompany(value);
                }
                else if (elementName.equals("companyInternalId"))
                {
                    customerContact.setCompanyInternalId(value);
                }
                else if (elementName.equals("internalId"))
                {
                    customerContact.setInternalId(value);
                }
                else if (elementName.equals("altEmail"))
                {

                    customerContact.setAlternateEmail(value);
                }
                else if (elementName.equals("officePhone"))
                {
                    customerContact.setOfficePhone(value);
                }
                else if (elementName.equals("homePhone"))
                {
                    customerContact.setHomePhone(value);
                }
                else if (elementName.equals("mobilePhone"))
                {
                    customerContact.setMobilePhone(value);
                }
                else if (elementName.equals("comments"))
                {
                    customerContact.setComments(value);
                }
                else if (elementName.equals("fax"))
                {
                    customerContact.setFax(value);
                }
                else if (elementName.equals("dateCreated"))
                {
                    customerContact.setDateCreated(value);
                }
                else if (elementName.equals("lastModifiedDate"))
                {
                    customerContact.setLastModifiedDate(value);
                }
                else if (elementName.equals("isInactive"))
                {
                    // Stored as the trimmed text itself, unlike case parsing, which reduces
                    // isInactive to "true" or "false".
                    customerContact.setIsInactive(value);
                }
                else if (elementName.equals("supervisor"))
                {
                    customerContact.setSupervisor(value);
                }
                else if (elementName.equals("assistant"))
                {
                    customerContact.setAssistant(value);
                }
                else if (elementName.equals("supervisorPhone"))
                {
                    customerContact.setSupervisorPhone(value);
                }
                else if (elementName.equals("assistantPhone"))
                {
                    customerContact.setAssistantPhone(value);
                }
                else if (elementName.equals("fullName"))
                {
                    customerContact.setFullName(value);
                }
                else if (elementName.equals("customFields"))
                {
                    // The customFields element is passed whole, and each of its children becomes
                    // one CustomFieldData entry.
                    customerContact.setCustomFields(CustomFieldParser.parseCustomFields(nl.item(i)));
                }

            }
        }
        return customerContact;
    }

    /**
     * Parses a contact search reply. A null list gives null, and a list without exactly one root
     * gives an empty bean. Otherwise the root's children set the status and the untrimmed pages
     * and searchId texts, number fills the count, and a list element becomes the contact list.
     */
    public static ContactParsedBean parseContactSearchResponse(final NodeList nodeListMain) throws ServiceException
    {
        final ContactParsedBean contactSearchParsedBean = new ContactParsedBean();
        if (nodeListMain == null)
        {
            return null;
        }

        // Only the length is checked, so zero or several roots return the bean untouched.
        if (nodeListMain.getLength() == 1)
        {
            final NodeList nodeList = nodeListMain.item(0).getChildNodes();
            final int len = nodeList.getLength();

            for (int i = 0; i < len; i++)
            {
                final String elementName = nodeList.item(i).getNodeName();
                if (elementName.equals("status"))
                {
                    final String value = nodeList.item(i).getTextContent();
                    // Only the exact text "false" fails, and the exception message comes from the
                    // sibling directly after status.
                    if (value.equals("false"))
                    {
                        throw new ServiceException(nodeList.item(i + 1).getTextContent());
                    }
                    contactSearchParsedBean.setStatus(value);
                }
                else if (elementName.equals("pages"))
                {
                    contactSearchParsedBean.setPages(nodeList.item(i).getTextContent());
                }
                else if (elementName.equals("searchId"))
                {
                    contactSearchParsedBean.setSearchId(nodeList.item(i).getTextContent());

                }
                else if (elementName.equals("number"))
                {
                    contactSearchParsedBean.setCount(nodeList.item(i).getTextContent());

                }
                else if (elementName.equals("list"))
                {
                    final NodeList nl = nodeList.item(i).getChildNodes();
                    final List<Contact> list = new ArrayList<Contact>();
                    // Every child is parsed in document order, so children that are not contact
                    // elements, such as whitespace text, add empty Contact entries.
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        final Contact customerContact = parseContact(nl.item(j));
                        list.add(customerContact);
                    }
                    contactSearchParsedBean.setContactList(list);
                }
            }
            return contactSearchParsedBean;
        }
        else
        {
            return contactSearchParsedBean;
        }
    }
}
