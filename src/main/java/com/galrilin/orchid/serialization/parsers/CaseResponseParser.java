/*
 * Turns DOM responses about support cases into CaseParsedBean objects. Each public entry point
 * takes the node list of the response root, needs exactly one root, and walks that root's children
 * in document order. A status element is checked for failure, and case, list, paging or lookup
 * elements go to the private per-element parsers. Those parsers build Case, CaseIssue, CaseType,
 * CasePriority and CaseStatus beans from their child elements, and case custom fields are handed
 * to CustomFieldParser. Apart from the constant log tag the class keeps no state, so its static
 * methods can be called in any order.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.CaseParsedBean;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract and made up only of static members, so callers use its methods directly on the class.
 */
public abstract class CaseResponseParser
{
    /**
     * Log tag for the verbose output in parseCase. Class.toString() yields the fully qualified
     * name prefixed by "class ", not the simple name.
     */
    public static final String   TAG = CaseResponseParser.class.toString();

    /**
     * Builds a CaseIssue from a supportCaseIssue element by copying the untrimmed text of its name
     * and internalId children. Any other node, such as whitespace text from the list, yields an
     * empty CaseIssue rather than null. If a child tag repeats, the last one wins.
     */
    private static CaseIssue parseCaseIssue(final Node node)
    {
        final CaseIssue caseIssue = new CaseIssue();
        if (node.getNodeName().equals("supportCaseIssue"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                String elementName = nl.item(i).getNodeName();
                if (elementName.equals("name"))
                {
                    caseIssue.setName(nl.item(i).getTextContent());
                }
                else if (elementName.equals("internalId"))
                {
                    caseIssue.setInternalId(nl.item(i).getTextContent());
                }
            }
        }
        return caseIssue;
    }

    /**
     * Parses the reply to a single-case request. A null list gives null, and a list without
     * exactly one root gives an empty bean. Otherwise the root's children are scanned in order: a
     * "false" status throws, any other status text is stored, and a case element becomes the
     * bean's case instance. Other children are ignored.
     */
    public static CaseParsedBean parseCaseResponse(final NodeList nodeListMain) throws ServiceException
    {
        final CaseParsedBean caseParsedBean = new CaseParsedBean();
        if (nodeListMain == null)
        {
            return null;
        }
        // Zero or several roots fall to the else branch, so an unexpected shape comes back as a
        // bean this method has not filled, not as null.
        if (nodeListMain instanceof NodeList && nodeListMain.getLength() == 1)
        {
            // Only the first root's direct children are examined; deeper elements are reached only
            // through parseCase.
            final NodeList nodeList = nodeListMain.item(0).getChildNodes();
            final int len = nodeList.getLength();

            for (int i = 0; i < len; i++)
            {
                final String elementName = nodeList.item(i).getNodeName();
                if (elementName.equals("status"))
                {
                    final String value = nodeList.item(i).getTextContent();
                    // Only the exact text "false" counts as failure. "FALSE" or " false" with
                    // whitespace is stored as the status instead.
                    if (value.equals("false"))
                    {
                        // The error message is the text of the sibling right after status, so the
                        // failure text has to follow the status element directly.
                        throw new ServiceException(nodeList.item(++i).getTextContent());
                    }
                    caseParsedBean.setStatus(value);
                }
                else if (elementName.equals("case"))
                {
                    // If several case elements appear, each is parsed and the last one replaces
                    // the earlier ones in the bean.
                    final Case caseInstance = parseCase(nodeList.item(i));
                    caseParsedBean.setCaseInstance(caseInstance);
                }
            }
            return caseParsedBean;
        }
        else
        {
            return caseParsedBean;
        }

    }

    /**
     * Same shape as parseCaseIssue, for supportCasePriority elements. The name and internalId text
     * is copied, and any other node yields an empty CasePriority.
     */
    private static CasePriority parseCasePriority(final Node node)
    {
        final CasePriority casePriority = new CasePriority();

        if (node.getNodeName().equals("supportCasePriority"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                String elementName = nl.item(i).getNodeName();
                if (elementName.equals("name"))
                {
                    casePriority.setName(nl.item(i).getTextContent());
                }
                else if (elementName.equals("internalId"))
                {
                    casePriority.setInternalId(nl.item(i).getTextContent());
                }
            }
        }
        return casePriority;
    }

    /**
     * Parses the reply to a case update with the same steps and rules as parseCaseResponse. A null
     * list gives null, anything but one root gives an empty bean, a "false" status throws with the
     * next sibling's text, and a case element fills the case instance.
     */
    public static CaseParsedBean parseCaseUpdateResponse(final NodeList nodeListMain) throws ServiceException
    {
        final CaseParsedBean caseParsedBean = new CaseParsedBean();
        if (nodeListMain == null)
        {
            return null;
        }
        if (nodeListMain instanceof NodeList && nodeListMain.getLength() == 1)
        {
            final NodeList nodeList = nodeListMain.item(0).getChildNodes();
            final int len = nodeList.getLength();
            for (int i = 0; i < len; i++)
            {
                final String elementName = nodeList.item(i).getNodeName();
                if (elementName.equals("status"))
                {
                    final String value = nodeList.item(i).getTextContent();
                    if (value.equals("false"))
                    {
                        throw new ServiceException(nodeList.item(++i).getTextContent());
                    }
                    caseParsedBean.setStatus(value);
                }
                else if (elementName.equals("case"))
                {
                    final Case caseInstance = parseCase(nodeList.item(i));
                    caseParsedBean.setCaseInstance(caseInstance);
                }
            }
            return caseParsedBean;
        }
        else
        {
            return caseParsedBean;
        }

    }

    /**
     * Same shape as parseCaseIssue, for supportCaseType elements. The name and internalId text is
     * copied, and any other node yields an empty CaseType.
     */
    private static CaseType parseCaseType(final Node node)
    {
        final CaseType caseType = new CaseType();

        if (node.getNodeName().equals("supportCaseType"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                String elementName = nl.item(i).getNodeName();
                if (elementName.equals("name"))
                {
                    caseType.setName(nl.item(i).getTextContent());
                }
                else if (elementName.equals("internalId"))
                {
                    caseType.setInternalId(nl.item(i).getTextContent());
                }
            }
        }
        return caseType;
    }

    /**
     * Parses the lookup reply that supplies the choice lists for cases, after the same null and
     * single-root checks as the other entry points. It fills a map keyed "issue", "type",
     * "priority" and "status", each key holding the list built from the matching
     * supportCase...List element. A later list with the same tag replaces the earlier one, and the
     * map is set on the bean even when no lists were found.
     */
    public static CaseParsedBean parseCaseLookup(final NodeList nodeListMain) throws ServiceException
    {

        final CaseParsedBean caseParsedBean = new CaseParsedBean();
        AppLog.verbose("CaseLookupBAL", "Response parsing started");
        if (nodeListMain == null)
        {
            return null;
        }
        if (nodeListMain instanceof NodeList && nodeListMain.getLength() == 1)
        {
            final NodeList nodeList = nodeListMain.item(0).getChildNodes();
            final int len = nodeList.getLength();
            // created only once a successful status has been read
            HashMap<String, List<?>> lookUpList = null;
            for (int i = 0; i < len; i++)
            {
                final String elementName = nodeList.item(i).getNodeName();
                if (elementName.equals("status"))
                {
                    final String value = nodeList.item(i).getTextContent();
                    // This check is stricter than in the other entry points: any status text other
                    // than exactly "true", an empty one included, raises the ServiceException with
                    // the next sibling's text.
                    if (!value.equals("true"))
                    {
                        throw new ServiceException(nodeList.item(i + 1).getTextContent());
                    }
                    // The puts below use this map directly, so the status element has to come
                    // before every list element in the response.
                    lookUpList = new HashMap<String, List<?>>();
                    caseParsedBean.setStatus(value);
                }
                else if (elementName.equals("supportCaseIssueList"))
                {
                    final NodeList nl = nodeList.item(i).getChildNodes();
                    final List<CaseIssue> list = new ArrayList<CaseIssue>();
                    // Every child node is passed on and its result added, so children that are not
                    // supportCaseIssue elements, such as whitespace text, also become entries, as
                    // empty beans. The type, priority and status loops below behave the same way.
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        final CaseIssue caseIssue = parseCaseIssue(nl.item(j));

                        list.add(caseIssue);
                    }
                    lookUpList.put("issue", list);
                }
                else if (elementName.equals("supportCaseTypeList"))
                {
                    final NodeList nl = nodeList.item(i).getChildNodes();
                    final List<CaseType> list = new ArrayList<CaseType>();
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        final CaseType caseType = parseCaseType(nl.item(j));

                        list.add(caseType);
                    }
                    lookUpList.put("type", list);
                }
                else if (elementName.equals("supportCasePriorityList"))
                {
                    final NodeList nl = nodeList.item(i).getChildNodes();
                    final List<CasePriority> list = new ArrayList<CasePriority>();
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        final CasePriority casePriority = parseCasePriority(nl.item(j));
                        list.add(casePriority);
                    }
                    lookUpList.put("priority", list);
                }
                else if (elementName.equals("supportCaseStatusList"))
                {
                    final NodeList nl = nodeList.item(i).getChildNodes();
                    final List<CaseStatus> list = new ArrayList<CaseStatus>();
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        final CaseStatus caseStatus = parseCaseStatus(nl.item(j));
                        list.add(caseStatus);
                    }
                    lookUpList.put("status", list);
                }
            }
            // Set even when still null, which is the case when no status element was read.
            caseParsedBean.setLookUpList(lookUpList);
            return caseParsedBean;
        }
        else
        {
            return caseParsedBean;
        }
    }

    /**
     * Same shape as parseCaseIssue, for supportCaseStatus elements. The name and internalId text
     * is copied, and any other node yields an empty CaseStatus.
     */
    private static CaseStatus parseCaseStatus(final Node node)
    {
        final CaseStatus caseStatus = new CaseStatus();
        if (node.getNodeName().equals("supportCaseStatus"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                String elementName = nl.item(i).getNodeName();
                if (elementName.equals("name"))
                {
                    caseStatus.setName(nl.item(i).getTextContent());
                }
                else if (elementName.equals("internalId"))
                {
                    caseStatus.setInternalId(nl.item(i).getTextContent());
                }
            }

        }
        return caseStatus;
    }

    /**
     * Parses a case search reply with the same null and single-root rules. Besides the status
     * check, it copies the pages, searchId and number texts as untrimmed strings, with number
     * going into the bean's count. Each child of a list element becomes a Case, collected in
     * document order.
     */
    public static CaseParsedBean parseCaseSearch(final NodeList nodeListMain) throws ServiceException
    {
        final CaseParsedBean caseParsedBean = new CaseParsedBean();

        if (nodeListMain == null)
        {
            return null;
        }

        if (nodeListMain instanceof NodeList && nodeListMain.getLength() == 1)
        {
            final NodeList nodeList = nodeListMain.item(0).getChildNodes();
            final int len = nodeList.getLength();

            for (int i = 0; i < len; i++)
            {
                final String elementName = nodeList.item(i).getNodeName();
                if (elementName.equals("status"))
                {
                    final String value = nodeList.item(i).getTextContent();
                    // Unlike parseCaseLookup, only "false" fails here; any other text, an empty
                    // one included, is kept as the status.
                    if (value.equals("false"))
                    {
                        throw new ServiceException(nodeList.item(i + 1).getTextContent());
                    }
                    caseParsedBean.setStatus(value);
                }

                else if (elementName.equals("pages"))
                {
                    caseParsedBean.setPages(nodeList.item(i).getTextContent());

                }
                else if (elementName.equals("searchId"))
                {
                    caseParsedBean.setSearchId(nodeList.item(i).getTextContent());
                }
                else if (elementName.equals("number"))
                {
                    caseParsedBean.setCount(nodeList.item(i).getTextContent());
                }
                else if (elementName.equals("list"))
                {
                    final NodeList nl = nodeList.item(i).getChildNodes();
                    final List<Case> list = new ArrayList<Case>();
                    // Every child is parsed, so children that are not case elements add empty Case
                    // objects to the list.
                    for (int j = 0; j < nl.getLength(); j++)
                    {
                        final Case caseInstance = parseCase(nl.item(j));
                        list.add(caseInstance);
                    }
                    caseParsedBean.setCaseList(list);
                }
            }
            return caseParsedBean;
        }
        else
        {
            return caseParsedBean;
        }

    }

    /**
     * Builds a Case from a case element by matching each child's tag against a fixed set of names
     * and passing its trimmed text to the matching setter. Unmatched tags are ignored, and a
     * repeated tag keeps the last value. A node not named case gives an empty Case.
     */
    private static Case parseCase(final Node node)
    {
        final Case caseInstance = new Case();
        if (node.getNodeName().equals("case"))
        {
            final NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++)
            {
                final String elementName = nl.item(i).getNodeName();
                // The text is trimmed for every child before the tag check, so surrounding
                // whitespace never reaches the Case fields. The customFields branch uses the node
                // itself instead of this value.
                final String value = nl.item(i).getTextContent().trim();
                if (elementName.equals("title"))
                {
                    caseInstance.setTitle(value);
                }
                else if (elementName.equals("internalId"))
                {
                    caseInstance.setInternalId(value);
                }
                else if (elementName.equals("caseNumber"))
                {
                    caseInstance.setCaseNumber(value);
                }
                else if (elementName.equals("email"))
                {
                    caseInstance.setEmail(value);
                }
                else if (elementName.equals("phone"))
                {
                    caseInstance.setPhone(value);
                }
                else if (elementName.equals("item"))
                {
                    caseInstance.setItem(value);
                }
                else if (elementName.equals("status"))
                {
                    caseInstance.setStatus(value);
                }
                else if (elementName.equals("priority"))
                {
                    caseInstance.setPriority(value);
                }
                else if (elementName.equals("origin"))
                {
                    caseInstance.setOrigin(value);
                }
                else if (elementName.equals("assigned"))
                {
                    caseInstance.setAssigned(value);
                }
                else if (elementName.equals("assignedInternalId"))
                {
                    caseInstance.setAssignedId(value);
                }
                else if (elementName.equals("phone"))
                {
                    caseInstance.setPhone(value);
                }
                else if (elementName.equals("contact"))
                {
                    caseInstance.setContact(value);
                }
                else if (elementName.equals("startDate"))
                {
                    caseInstance.setStartDate(value);
                }
                else if (elementName.equals("createdDate"))
                {
                    caseInstance.setCreatedDate(value);
                }
                else if (elementName.equals("lastModifiedDate"))
                {
                    caseInstance.setLastModifiedDate(value);
                }
                else if (elementName.equals("company"))
                {
                    caseInstance.setCompany(value);
                }
                else if (elementName.equals("endDate"))
                {
                    caseInstance.setEndDate(value);
                }
                else if (elementName.equals("product"))
                {
                    caseInstance.setProduct(value);
                }
                else if (elementName.equals("module"))
                {
                    caseInstance.setModule(value);
                }
                else if (elementName.equals("isInactive"))
                {
                    // Reduces the value to the string "true" or "false": exact "true" gives
                    // "true", while "True", "1" or an empty value give "false".
                    caseInstance.setInActive("" + "true".equals(value));
                }
                else if (elementName.equals("issue"))
                {
                    caseInstance.setCaseIssue(value);
                }
                else if (elementName.equals("lastReopenedDate"))
                {
                    caseInstance.setLastReopenedDate(value);
                }
                else if (elementName.equals("type"))
                {
                    caseInstance.setCaseType(value);
                }
                else if (elementName.equals("statusInternalId"))
                {
                    caseInstance.setStatusInternalId(value);
                }
                else if (elementName.equals("issueInternalId"))
                {
                    caseInstance.setIssueInternalId(value);
                }
                else if (elementName.equals("priorityInternalId"))
                {
                    caseInstance.setPriorityInternalId(value);
                }
                else if (elementName.equals("typeInternalId"))
                {
                    caseInstance.setCaseTypeInternalId(value);
                }
                else if (elementName.equals("companyInternalId"))
                {
                    caseInstance.setCompanyInternalId(value);
                }
                else if (elementName.equals("lastmessagedate"))
                {
                    // Matched as the all-lower-case tag lastmessagedate. Since equals is
                    // case-sensitive, a lastMessageDate element would be ignored.
                    caseInstance.setLastMessageDate(value);
                }
                else if (elementName.equals("assignedInternalId"))
                {
                    caseInstance.setAssignedId(value);
                }
                else if (elementName.equals("customFields"))
                {
                    // The logged id is whatever internalId has been set so far, so it reflects an
                    // internalId child only if that child came before customFields.
                    AppLog.verbose(TAG, "Parsing Custom Fields for customer : " + caseInstance.getInternalId());
                    // Hands the whole customFields element over, and each of its children becomes
                    // a CustomFieldData entry with an upper-cased internal id.
                    caseInstance.setCustomFields(CustomFieldParser.parseCustomFields(nl.item(i)));
                    AppLog.verbose(TAG, "Custom Fields for customer : " + caseInstance.getInternalId() + " : " + caseInstance.getCustomFields());
                }
            }
        }
        return caseInstance;
    }
}
