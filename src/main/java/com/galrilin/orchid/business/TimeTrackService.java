/*
 * Sends time-track records to a server and fetches paged approval and personal time-track lists.
 * Each call builds name-value pairs with createParams, adds its own fields, opens a response
 * reader through openResponseReader using the ServerConnector client, and parses the reply with
 * XStream (XML) or Gson (JSON). A failed XML parse, or a status other than the exact string
 * "true", becomes a ServiceException carrying the server's message or a generic fallback. The two
 * list fetches expect page 1 first. That call stores the page count, the item count and a search
 * id, and later pages send the cached search id back.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.ApproveTimeSpinnerValueBean;
import com.galrilin.orchid.beans.ApproveTimeTrackAddResponseBean;
import com.galrilin.orchid.beans.LocationApproveTimeBean;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.TimeTrackResponseBean;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.factory.GsonFactory;
import com.galrilin.orchid.serialization.factory.XStreamFactory;
import com.galrilin.orchid.serialization.parsedBean.MyTimeTrackListParsedBean;
import com.galrilin.orchid.serialization.parsedBean.TimeTrackParsedBean;
import com.galrilin.orchid.utilities.AppLog;
import com.google.gson.Gson;
import com.thoughtworks.xstream.XStream;

import java.io.Reader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class TimeTrackService extends BaseBal {	
	
	/**
	 * Singleton state used only by the two instance fetch methods, which store page counts through
	 * it and reach the database adapter through it; the static methods cannot use it.
	 */
	private ApplicationStateData appState = ApplicationStateData.getInstance();

	/**
	 * The params map must hold "action" and "url" as Strings and "timetrack_instance" as a
	 * MyTimeTrackBean, otherwise the casts throw ClassCastException. A missing instance fails with
	 * NullPointerException on its first getter. The returned bean is the one in the server's
	 * reply, not the one passed in.
	 */
	public static MyTimeTrackBean submitTimeTrack(final Login login,
			final HashMap<String, Object> params, final boolean isUpdate) throws ServiceException, ConnectionException {
		
		boolean result = false;

		final String action = (String) params.get("action");
		final String url = (String) params.get("url");
		final MyTimeTrackBean myTimeTracks = (MyTimeTrackBean) params.get("timetrack_instance");
		
		List<NameValuePair> list = createParams(login, action);

		// Hashtable rejects null values, so employee, tranDate and memo (and internalId on update)
		// must be non-null or put throws NullPointerException; the optional fields below are
		// null-checked for this reason.
		Hashtable<String, String> data = new Hashtable<String, String>();
		
		data.put("employee", myTimeTracks.getEmployeeInternalID());
		
		data.put("tranDate", myTimeTracks.getTranDate());
		
		// Only an update sends internalId; with isUpdate false the request carries no record id.
		if(isUpdate){
			data.put("internalId", myTimeTracks.getInternalID());
		}
		
		if(myTimeTracks.getCustomerInternalID() != null){
			data.put("customer", myTimeTracks.getCustomerInternalID());
		}
		if(myTimeTracks.getCaseTaskEventInternalID() != null){
			data.put("caseTaskEvent", myTimeTracks.getCaseTaskEventInternalID());
		}
		if(myTimeTracks.getDepartmentInternalID() != null){
			data.put("department", myTimeTracks.getDepartmentInternalID());
		}
		if(myTimeTracks.getItemInternalID() != null){
			data.put("item", myTimeTracks.getItemInternalID());
		}
		if(myTimeTracks.getLocationInternalID() != null){
			data.put("location", myTimeTracks.getLocationInternalID());
		}
		if(myTimeTracks.getClassitemInternalID() != null){
			data.put("class", myTimeTracks.getClassitemInternalID());
		}
		// Booleans travel as the strings "true" and "false", matching the string-only map.
		data.put("isBillable", myTimeTracks.isBillable() ? "true" : "false");
		data.put("paidExternally", myTimeTracks.isPaidExternally() ? "true" : "false");
		
		// Hours are omitted when absent or zero; a value of 1.5 is sent as the string "1.5"
		// through concatenation.
		if(myTimeTracks.getHours() != null && myTimeTracks.getHours().getTimeInFloat() != 0){
			data.put("hours", myTimeTracks.getHours().getTimeInFloat() + "");
		}
			
		
		data.put("memo", myTimeTracks.getMemo());
		
		data.put("supervisorApproval", myTimeTracks.isSupervisorApproval() ? "true" : "false");
		
		// Convert data to json
		Gson gson = new Gson();

		// Gson turns the map into one flat JSON object of string values, such as
		// {"employee":"12","isBillable":"true"}; key order follows the Hashtable and is not fixed.
		String json = gson.toJson(data);
		

		// The whole record goes to the server as the single "object" parameter.
		list.add(new BasicNameValuePair("object", json));

		Reader in = openResponseReader(
				ServerConnector.getClient(), url, list);

		XStream xstream = XStreamFactory.forClass(ApproveTimeTrackAddResponseBean.class);
		
		ApproveTimeTrackAddResponseBean approveTimeTrackAddResp;
		// Any exception while parsing, such as malformed XML, is reported only as the generic
		// message.
		try {
			approveTimeTrackAddResp = (ApproveTimeTrackAddResponseBean) xstream
					.fromXML(in);
		} catch (Exception e) {
			throw new ServiceException("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		}
		// Only the exact status "true" counts as success; null or any other value falls through to
		// the error branch, where a blank message is replaced by the generic text.
		if ("true".equals(approveTimeTrackAddResp.getStatus())) {
			result = true;
		} else {
			String message = approveTimeTrackAddResp.getMessage();
			if(message == null || message.trim().equals("")){
				message = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
			}
			
			throw new ServiceException(message);
		}
		
		return approveTimeTrackAddResp.getMyTimeTrackBean();
	}

	/**
	 * Asks the server for the selectable values of one record field and parses the JSON reply into
	 * LocationApproveTimeBean. Unlike the other calls it does no status check and returns that
	 * bean's lists directly.
	 */
	public static List<ApproveTimeSpinnerValueBean> fetchSearchValues(Login login,
			String action, String record, String field)
			throws ServiceException, ConnectionException {
		List<NameValuePair> list = createParams(login, action);

		list.add(new BasicNameValuePair("gsv_record", record));
		list.add(new BasicNameValuePair("gsv_field", field));

		Reader in = openResponseReader(ServerConnector.getClient(),
				"https://timetrack.example/live_3_4/index.php?", list);

		Gson gson = new Gson();

		LocationApproveTimeBean location = gson.fromJson(in,
				LocationApproveTimeBean.class);
		return location.getLists();

	}

	/**
	 * Serializes any object with the factory-built Gson and posts it under "object". Returns true
	 * only when a reader was obtained and the status is "true". A null reader returns false
	 * without parsing, and a failed status throws.
	 */
	public static <T> boolean pushObject(Login login, T data, String action)
			throws ServiceException, ConnectionException {
		boolean result = false;

		// get parameters for call
		List<NameValuePair> list = createParams(login, action);

		// Convert data to json
		Gson gson = GsonFactory.create();
		Hashtable<String, String> data2 = new Hashtable<String, String>();
		data2.put("1", "true");
		data2.put("2", "false");
		data2.put("3", "false");
		data2.put("4", "true");

		String json = gson.toJson(data);

		list.add(new BasicNameValuePair("object", json));

		AppLog.verbose("PushEventsBAL", "Request NVPs: " + list.toString());

		Reader in = openResponseReader(ServerConnector.getClient(),
				"https://timetrack.example/live_3_4/index.php?", list);

		// With no reader the result stays false and nothing is parsed.
		if (in != null) {
			AppLog.verbose("PushEventsBAL", "Get response InputStream");
			// Parse results to one of Object type
			Class<TimeTrackResponseBean> classType = TimeTrackResponseBean.class;

			XStream xstream = XStreamFactory.forClass(classType);
			
			TimeTrackResponseBean timeTrackAddResultBean;
			try {
				timeTrackAddResultBean = (TimeTrackResponseBean)xstream.fromXML(in);
			} catch (Exception e) {
				throw new ServiceException("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
			}
			if ("true".equals(timeTrackAddResultBean.getStatus())) {
				result = true;
			} else {
				String message = timeTrackAddResultBean.getMessage();
				if(message == null || message.trim().equals("")){
					message = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
				}
				
				throw new ServiceException(message);
			}
			
		}
		return result;

	}

	/**
	 * Pages start at 1. Page 1 sends no paging fields, and a null page fails on unboxing in the
	 * comparison.
	 */
	public final List<ApproveTimeBean> fetchApprovals(Login login, Integer page)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getApprovals");

		if (page > 1) {
			params.add(new BasicNameValuePair("page", page.toString()));

			// searchId is added only if page 1 has already cached one; otherwise a later page is
			// requested without it.
			if (ApplicationStateData.getInstance().getCachedStrings()
					.containsKey("local_approve_time")) {
				params.add(new BasicNameValuePair("searchId", ApplicationStateData
						.getInstance().getCachedStrings()
						.get("local_approve_time")));
			}
		}

		Reader httpRequestBody = openResponseReader(ServerConnector.getClient(),
				"https://timetrack.example/live_3_4/index.php?", params);

		XStream xstream = XStreamFactory.forClass(TimeTrackParsedBean.class);
		
		TimeTrackParsedBean timeTrackParsedBean;
		try {
			timeTrackParsedBean = (TimeTrackParsedBean)xstream.fromXML(httpRequestBody);
		} catch (Exception e) {
			throw new ServiceException("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		}
		if (!"true".equals(timeTrackParsedBean.getStatus())) {
			// validation error 
			String message = timeTrackParsedBean.getMessage();
			if(message == null || message.trim().equals("")){
				message = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
			}
			
			throw new ServiceException(message);
		}

		List<ApproveTimeBean> extractList = timeTrackParsedBean
				.getApproveTimeBeanList();

		if (page == 1) {
			// A non-numeric count throws NumberFormatException, which is not wrapped in
			// ServiceException.
			int count = Integer.parseInt(timeTrackParsedBean.getCount());
			// The temp string holds the page total when count is positive, else "0". For example,
			// count "0" stores "0" whatever getPages returns.
			if (count > 0) {
				appState.putTempString("local_approve_time",
						timeTrackParsedBean.getPages());
			} else {
				appState.putTempString("local_approve_time", "0");
			}

			// The raw count string is saved per login by the database adapter.
			appState.getDbAdapter().setApproveTimeItemCount(
					timeTrackParsedBean.getCount(), login);

			// This search id is what later pages read back to continue the same server search.
			ApplicationStateData.getInstance().putCachedString(
					"local_approve_time", timeTrackParsedBean.getSearchId());
		}

		// Each row's record references are extracted before the list is returned, so callers
		// receive fully prepared beans.
		for (ApproveTimeBean l : extractList) {
			l.extractNetsuiteRecordRefs();
		}

		return extractList;
	}

	/**
	 * Mirrors fetchApprovals for the user's own entries, using the key "local_my_time_track_list"
	 * for the page count, item count and search id.
	 */
	public final List<MyTimeTrackBean> fetchMyTimeTracks(Login login, Integer page)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getMyTimetrack");

		if (page > 1) {
			params.add(new BasicNameValuePair("page", page.toString()));

			// Unlike fetchApprovals, searchId is added for every later page, using whatever value
			// the cache holds under this key.
			params.add(new BasicNameValuePair("searchId", ApplicationStateData
					.getInstance().getCachedStrings()
					.get("local_my_time_track_list")));
		}

		Reader httpRequestBody = openResponseReader(ServerConnector.getClient(),
				"https://timetrack.example/live_3_4/index.php?", params);

		XStream xstream = XStreamFactory.forClass(MyTimeTrackListParsedBean.class);
		
		MyTimeTrackListParsedBean myTimeTracksParsed;
		try {
			myTimeTracksParsed = 
					(MyTimeTrackListParsedBean)xstream.fromXML(httpRequestBody);
		} catch (Exception e) {
			throw new ServiceException("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		}
		if (!"true".equals(myTimeTracksParsed.getStatus())) {
			//  validation error 

			String message = myTimeTracksParsed.getMessage();
			if(message == null || message.trim().equals("")){
				message = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
			}
			
			throw new ServiceException(message);
		}

		List<MyTimeTrackBean> extractList = myTimeTracksParsed
				.getMyTimeTrackbeans();

		if (page == 1) {
			// As in fetchApprovals, a non-numeric count throws NumberFormatException here.
			int count = Integer.parseInt(myTimeTracksParsed.getCount());
			if (count > 0) {
				appState.putTempString("local_my_time_track_list",
						myTimeTracksParsed.getPages());
			} else {
				appState.putTempString("local_my_time_track_list", "0");
			}

			appState.getDbAdapter().setMyTimeTrackItemCount(
					myTimeTracksParsed.getCount(), login);

			ApplicationStateData.getInstance().putCachedString(
					"local_my_time_track_list", myTimeTracksParsed.getSearchId());
		}

		// Record references are extracted on each bean before the list is returned.
		for (MyTimeTrackBean l : extractList) {
			l.extractNetsuiteRecordRefs();
		}

		return extractList;
	}

}
