/*
 * Lists, searches, fetches and saves support cases through the remote service. Each call builds
 * parameters with createParams and an action name, sends them via ServerConnector, throws
 * ServiceException when no node list comes back, and hands the nodes to CaseResponseParser. The
 * three list methods share paging state in ApplicationStateData: page 1 starts a search, and later
 * pages send the search id cached from the previous reply under a per-list key. Each reply stores
 * a new search id and, unless skipStateSave is set, a page count under the same key, so page 1 of
 * a list must be fetched before its later pages.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.utilities.AppLog;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

/**
 * Instance methods rely on the paging fields below. The static methods use only their arguments
 * and the connector.
 */
public final class CaseBal extends BaseBal {

    /**
     * The instance methods use this shared state for cached search ids, page counts and the local
     * database adapter.
     */
    private ApplicationStateData appState = ApplicationStateData.getInstance();
    /**
     * When true, the list methods leave stored page counts and totals alone but still refresh the
     * cached search id.
     */
    private boolean skipStateSave;
    /**
     * Sent as the "customer" filter by getCaseList.
     */
    private String customer;

    /**
     * Returns the cases parsed from the reply. It also records the reply's total count in the
     * local database for the given account, which the other two list methods do not do.
     */
    public final List<Case> getCaseList(Login account, Integer page) throws ServiceException, ConnectionException {
        List<NameValuePair> params = createParams(account, "getCaseList");
        params.add(new BasicNameValuePair("customer", customer));
        // Comparing the Integer with an int literal unboxes it, so a null page throws
        // NullPointerException. Any value other than 1 counts as a later page; for example, page 3
        // sends "3" plus the search id cached under "local_case".
        if (page != 1) {
            params.add(new BasicNameValuePair("page", page.toString()));
            params.add(new BasicNameValuePair("searchId", appState.getCachedString("local_case")));
        }
        NodeList nodelist = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);

        if (nodelist != null)
            AppLog.verbose("CasesBAL", "nodelist is not null");
        else
            throw new ServiceException(
                    "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
        com.galrilin.orchid.serialization.parsedBean.CaseParsedBean caseParsedBean = com.galrilin.orchid.serialization.parsers.CaseResponseParser
                .parseCaseSearch(nodelist);
        List<Case> dataHolder = caseParsedBean.getCaseList();

        if (!skipStateSave) {
            // The page count is written with putTempString and the search id with putCachedString,
            // both under "local_case", so each is read back through its own accessor.
            appState.putTempString("local_case", caseParsedBean.getPages());
        }
        // Stored even when skipStateSave is true, so the next page request continues this search.
        appState.putCachedString("local_case", caseParsedBean.getSearchId());

        appState.getDbAdapter().setCasesCount(caseParsedBean.getCount(), account);

        return dataHolder;
    }

    /**
     * Pages like getCaseList but keys its state by customer: id "42" uses "sub_nav_case42". Lists
     * for different customers therefore never share a search id or page count.
     */
    public final List<Case> getSubNavCaseList(Login account, String customerId, Integer page)
            throws ServiceException, ConnectionException {
        List<NameValuePair> params = createParams(account, "getCaseList");
        params.add(new BasicNameValuePair("customer", customerId));
        if (page != 1) {
            params.add(new BasicNameValuePair("page", page.toString()));
            params.add(new BasicNameValuePair("searchId",
                    appState.getCachedString("sub_nav_case" + customerId)));
        }

        NodeList nodelist = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);
        if (nodelist != null)
            AppLog.verbose("CasesBAL", "nodelist is not null");
        else
            throw new ServiceException(
                    "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
        com.galrilin.orchid.serialization.parsedBean.CaseParsedBean caseParsedBean = com.galrilin.orchid.serialization.parsers.CaseResponseParser
                .parseCaseSearch(nodelist);
        List<Case> dataHolder = caseParsedBean.getCaseList();

        if (!skipStateSave) {
            // Integer.parseInt throws NumberFormatException on a non-numeric count. A count of
            // zero or less stores "0" as the page count instead of the parsed pages value.
            if (Integer.parseInt(caseParsedBean.getCount()) > 0)
                appState.putTempString("sub_nav_case" + customerId,
                        caseParsedBean.getPages());
            else
                appState.putTempString("sub_nav_case" + customerId, "0");
        }

        appState.putCachedString("sub_nav_case" + customerId,
                caseParsedBean.getSearchId());

        return dataHolder;
    }

    /**
     * Searches by case title. A status of "-1" means no status filter, so that parameter is left
     * out. casestatus must not be null, since equals is called on it. Paging state lives under
     * "server_case".
     */
    public final List<Case> getServerCaseList(Login account, String caseTitle, String casestatus, Integer page)
            throws ServiceException, ConnectionException {
        List<NameValuePair> params = createParams(account, "getCaseList");

        params.add(new BasicNameValuePair("caseTitle", caseTitle));

        if (!casestatus.equals("-1"))
            params.add(new BasicNameValuePair("caseStatus", casestatus));

        if (page != 1) {
            params.add(new BasicNameValuePair("page", page.toString()));
            params.add(new BasicNameValuePair("searchId",
                    appState.getCachedString("server_case")));
        }

        NodeList nodelist = ServerConnector.getInstance().requestNodeList("https://orchid-service.example/live_3_4/index.php?", params);
        if (nodelist != null)
            AppLog.verbose("CasesBAL", "nodelist is not null");
        else
            throw new ServiceException(
                    "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
        com.galrilin.orchid.serialization.parsedBean.CaseParsedBean caseParsedBean = com.galrilin.orchid.serialization.parsers.CaseResponseParser
                .parseCaseSearch(nodelist);
        List<Case> dataHolder = caseParsedBean.getCaseList();

        if (!skipStateSave) {
            // The count is parsed before anything is stored, so a non-numeric count throws
            // NumberFormatException without changing any state. The raw count text is also saved
            // with putExtra.
            int count = Integer.parseInt(caseParsedBean.getCount());
            appState.putExtra("server_case", caseParsedBean.getCount());

            if (count > 0)
                appState.putTempString("server_case",
                        caseParsedBean.getPages());
            else
                appState.putTempString("server_case", "0");
        }

        appState.putCachedString("server_case", caseParsedBean.getSearchId());

        return dataHolder;
    }

    /**
     * Reads the endpoint from the "url" entry and the case id from "case_id". Returns the parsed
     * case only when the status equals "true" ignoring case, and null otherwise. It writes no
     * local state.
     */
    public static Case getCaseDetails(Login account, HashMap<String, String> queryData)
            throws ServiceException, ConnectionException {
        String webserviceDomain = queryData.get("url");
        String caseId = queryData.get("case_id");

        List<NameValuePair> params = createParams(account, "getCaseDetails");
        params.add(new BasicNameValuePair("caseInternalId", caseId));

        NodeList nodelist = ServerConnector.getInstance().requestNodeList(webserviceDomain, params);

        com.galrilin.orchid.serialization.parsedBean.CaseParsedBean caseParsedBean;
        if (nodelist != null) {
            AppLog.verbose("CaseDetailBAL", "nodelist is not null");
            caseParsedBean = com.galrilin.orchid.serialization.parsers.CaseResponseParser.parseCaseUpdateResponse(nodelist);
        } else {
            throw new ServiceException(
                    "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
        }

        Case caseHolder = caseParsedBean.getCaseInstance();
        if (!caseParsedBean.getStatus().equalsIgnoreCase("true")) {
            caseHolder = null;
        }
        return caseHolder;
    }

    public final Case saveCase(Login account, HashMap<String, Object> queryData)
            throws ServiceException, ConnectionException {
        // queryData must carry "case_instance" as a Case and "action" and "url" as Strings, or the
        // casts throw ClassCastException. The action also serves as the service action name.
        Case caseInstance = (Case) queryData.get("case_instance");
        String action = (String) queryData.get("action");
        String webserviceDomain = (String) queryData.get("url");

        List<NameValuePair> params = createParams(account, action);
        params.add(new BasicNameValuePair("caseTitle", caseInstance.getTitle()));
        params.add(new BasicNameValuePair("caseStartDate", caseInstance
                .getStartDate()));
        params.add(new BasicNameValuePair("caseEmail", caseInstance.getEmail()));
        params.add(new BasicNameValuePair("casePhone", caseInstance.getPhone()));
        params.add(new BasicNameValuePair("caseInactive", caseInstance
                .getInActive()));

        // The case-sensitive check means only "editCase" sends the internal id; for any other
        // action, the case goes out without one.
        if (action.equals("editCase"))
            params.add(new BasicNameValuePair("caseInternalId", caseInstance
                    .getInternalId()));

        params.add(new BasicNameValuePair("caseCompany", caseInstance
                .getCompanyInternalId()));
        params.add(new BasicNameValuePair("casePriority", caseInstance
                .getPriority()));
        params.add(new BasicNameValuePair("caseStatus", caseInstance.getStatus()));
        params.add(new BasicNameValuePair("caseIssue", caseInstance.getCaseIssue()));
        params.add(new BasicNameValuePair("caseType", caseInstance
                .getCaseTypeInternalId()));

        // Custom field values are appended to the same parameter list, after the fixed fields.
        com.galrilin.orchid.utilities.CustomFieldUtils.addCustomFieldParams(caseInstance
                .getCustomFields(), params);

        NodeList nodelist = ServerConnector.getInstance().requestNodeList(webserviceDomain, params);

        if (nodelist != null)
            AppLog.verbose("CaseAddEditBAL", "nodelist is not null");
        else
            throw new ServiceException(
                    "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
        com.galrilin.orchid.serialization.parsedBean.CaseParsedBean caseParsedBean = com.galrilin.orchid.serialization.parsers.CaseResponseParser.parseCaseResponse(nodelist);
        Case caseHolder = caseParsedBean.getCaseInstance();

        // On success, a returned case is saved locally with the account's role id and user id. A
        // successful reply without a case returns null and stores nothing, and a failed reply also
        // returns null.
        if (caseParsedBean.getStatus().equalsIgnoreCase("true")) {
            if (caseHolder != null)
                appState.getDbAdapter()
                        .saveCase(caseHolder,
                                account.getUserRoleInternalId(),
                                account.getUserId().toString());
        } else
            caseHolder = null;
        return caseHolder;
    }

    /**
     * Takes the endpoint as an argument. Returns the lookup map parsed from the reply when the
     * status equals "true" ignoring case, and null otherwise.
     */
    public static HashMap<?, ?> getCaseDropDowns(String url, Login account)
            throws ServiceException, ConnectionException {
        List<NameValuePair> params = createParams(account, "getCaseDropDowns");

        NodeList nodelist = ServerConnector.getInstance().requestNodeList(url, params);

        if (nodelist != null)
            AppLog.verbose("CaseLookUpBAL", "nodelist is not null");
        else
            throw new ServiceException(
                    "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
        com.galrilin.orchid.serialization.parsedBean.CaseParsedBean caseParsedBean = com.galrilin.orchid.serialization.parsers.CaseResponseParser
                .parseCaseLookup(nodelist);
        HashMap<?, ?> lookuplist = null;
        if (caseParsedBean.getStatus().equalsIgnoreCase("true"))
            lookuplist = caseParsedBean.getLookUpList();
        return lookuplist;
    }
}
