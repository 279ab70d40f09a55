/*
 * Loads calendar events, tasks and phone calls from the server and pushes single records back,
 * turning each XML reply into a parsed bean with XStream. Each method builds parameters with
 * createParams, opens a reader with openResponseReader and parses the reply. A status of "true"
 * counts as success; any other status raises ServiceException with the server's message or a
 * generic fallback. On success, extractNetsuiteRecordRefs runs on each returned record before the
 * bean is handed back.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.EventsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.PhoneCallsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.TasksParsedBean;
import com.galrilin.orchid.serialization.factory.GsonFactory;
import com.galrilin.orchid.serialization.factory.XStreamFactory;
import com.galrilin.orchid.utilities.AppLog;
import com.thoughtworks.xstream.XStream;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class EventBal extends BaseBal {


	/**
	 * currentPage must not be null. For page 1 or lower, no page or searchId is sent and the
	 * server starts a new listing. For page 2, page "2" and the given searchId are sent to
	 * continue the earlier listing.
	 */
	public static EventsParsedBean getEvents(Login login, Integer currentPage,String searchId) throws ServiceException, ConnectionException {
		List<NameValuePair> nvps = createParams(login, "getEventsList");

		if (currentPage > 1) {
			nvps.add(new BasicNameValuePair("page", currentPage.toString()));
			nvps.add(new BasicNameValuePair("searchId", searchId));
		}

		Reader in = openResponseReader(ServerConnector.getInstance(),"https://crm-service.example/live_3_4/index.php?", nvps);

		if (in != null) {
			AppLog.verbose("EventsBAL", "Get response InputStream");
		}

		XStream xStream = XStreamFactory.forClass(EventsParsedBean.class);
		EventsParsedBean eventsParsedBean;

		// Any exception thrown while parsing is replaced by a ServiceException with the generic
		// message, and the cause is dropped.
		try {
			eventsParsedBean = (EventsParsedBean) xStream.fromXML(in);
		} catch (Exception e) {
			

			throw new ServiceException("An unexpected response was returned from the server, or the "
					+ "server is unavailable. Please try again later. "
					+ "Please try re-login if problem persists.");
		}
		// Comparing from the literal means a missing status counts as failure, not as a null
		// pointer.
		if ("true".equals(eventsParsedBean.getStatus())) {
			// The bean may carry a single event, a list, or both, so each one is processed on its
			// own.
			if (eventsParsedBean.getCalendarEvent() != null) {
				eventsParsedBean.getCalendarEvent().extractNetsuiteRecordRefs();
			}
			if (eventsParsedBean.getCalendarEventList() != null) {
				for (CalendarEvent calEvent : eventsParsedBean.getCalendarEventList()) {
					calEvent.extractNetsuiteRecordRefs();
				}
			}
			return eventsParsedBean;

		} else {
			String message = eventsParsedBean.getMessage();
			if (message == null || message.trim().equals("")) {
				message = "An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.";
			}
			
			throw new ServiceException(message);
		}
	}

	/**
	 * Serializes obj to JSON with Gson and sends it as the "object" parameter. The reply is parsed
	 * into the bean type that matches obj's runtime class, and the server's copy is returned
	 * through an unchecked cast to T.
	 */
	public static <T> T pushEvent(Login login,T obj,
			String action) throws ServiceException, ConnectionException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps = createParams(login, action);
		String json = GsonFactory.create().toJson(obj);
		nvps.add(new BasicNameValuePair("object",json));
		// Logs every request parameter, including the serialized object.
		AppLog.verbose("PushEventsBAL", 
				"Request NVPs: " + nvps.toString());
		Reader in = openResponseReader(ServerConnector.getInstance(),"https://crm-service.example/live_3_4/index.php?", nvps);
		if (in != null) {
			AppLog.verbose("PushEventsBAL", "Get response InputStream");
		}

		T pushedObject = null;
		XStream xStream;

		// The runtime type of obj picks both the response bean class and the getter used to take
		// the returned record.
		if (obj instanceof CalendarEvent) {
			EventsParsedBean generalParsedBean;

			xStream = XStreamFactory.forClass(EventsParsedBean.class);
			try {
				generalParsedBean = (EventsParsedBean) xStream.fromXML(in);
			} catch (Exception e) {
				

				throw new ServiceException("An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.");
			}
			if ("true".equals(generalParsedBean.getStatus())) {
				if (generalParsedBean.getCalendarEvent() != null) {
					generalParsedBean.getCalendarEvent().extractNetsuiteRecordRefs();
				}

				// With status "true" the bean may still hold no event, in which case null is
				// returned.
				pushedObject = (T) generalParsedBean.getCalendarEvent();

				return pushedObject;

			} else {
				String message = generalParsedBean.getMessage();
				if (message == null || message.trim().equals("")) {
					message = "An unexpected response was returned from the server, or the "
							+ "server is unavailable. Please try again later. "
							+ "Please try re-login if problem persists.";
				}
				throw new ServiceException(message);
			}
		} else if (obj instanceof Task) {
			TasksParsedBean generalParsedBean;

			xStream = XStreamFactory.forClass(TasksParsedBean.class);
			try {
				generalParsedBean = (TasksParsedBean) xStream.fromXML(in);
			} catch (Exception e) {
				
				throw new ServiceException("An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.");
			}
			if ("true".equals(generalParsedBean.getStatus())) {
				if (generalParsedBean.getTask() != null) {
					generalParsedBean.getTask().extractNetsuiteRecordRefs();
				}

				pushedObject = (T) generalParsedBean.getTask();
				return pushedObject;
			} else {
				String message = generalParsedBean.getMessage();
				if (message == null || message.trim().equals("")) {
					message = "An unexpected response was returned from the server, or the "
							+ "server is unavailable. Please try again later. "
							+ "Please try re-login if problem persists.";
				}
				throw new ServiceException(message);
			}
		} else if (obj instanceof PhoneCall) {
			PhoneCallsParsedBean generalParsedBean;

			xStream = XStreamFactory.forClass(PhoneCallsParsedBean.class);
			try {
				generalParsedBean = (PhoneCallsParsedBean) xStream.fromXML(in);
			} catch (Exception e) {
				
				throw new ServiceException("An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.");
			}
			if ("true".equals(generalParsedBean.getStatus())) {
				if (generalParsedBean.getPhoneCall() != null) {
					generalParsedBean.getPhoneCall().extractNetsuiteRecordRefs();
				}

				pushedObject = (T) generalParsedBean.getPhoneCall();
				return pushedObject;
			} else {
				String message = generalParsedBean.getMessage();
				if (message == null || message.trim().equals("")) {
					message = "An unexpected response was returned from the server, or the "
							+ "server is unavailable. Please try again later. "
							+ "Please try re-login if problem persists.";
				}
				throw new ServiceException(message);
			}
		}
		// Reached only when obj is none of the three handled types. The request has already been
		// sent, the reply is not read, and null is returned.
		return pushedObject;

	}

	/**
	 * Same paging rule and error handling as getEvents, using the "getTasksList" action and
	 * TasksParsedBean.
	 */
	public static TasksParsedBean getTasks(Login login,
			Integer currentPage, String searchId) throws ServiceException, ConnectionException {
		List<NameValuePair> nvps = createParams(login,  "getTasksList");

		if (currentPage > 1) {
			nvps.add(new BasicNameValuePair("page", currentPage.toString()));
			nvps.add(new BasicNameValuePair("searchId", searchId));
		}

		Reader in = openResponseReader(ServerConnector.getInstance(),
				"https://crm-service.example/live_3_4/index.php?", nvps);
		if (in != null) {
			AppLog.verbose("EventsBAL", "Get response InputStream");
		}

		XStream xStream = XStreamFactory.forClass(TasksParsedBean.class);
		TasksParsedBean tasksParsedBean;

		try {
			tasksParsedBean = (TasksParsedBean) xStream.fromXML(in);
		} catch (Exception e) {
			
			throw new ServiceException("An unexpected response was returned from the server, or the "
					+ "server is unavailable. Please try again later. "
					+ "Please try re-login if problem persists.");
		}
		if ("true".equals(tasksParsedBean.getStatus())) {
			if (tasksParsedBean.getTask() != null) {
				tasksParsedBean.getTask().extractNetsuiteRecordRefs();
			}
			if (tasksParsedBean.getTaskList() != null) {
				for (Task task : tasksParsedBean.getTaskList()) {
					task.extractNetsuiteRecordRefs();
				}
			}
			return tasksParsedBean;

		} else {
			String message = tasksParsedBean.getMessage();
			if (message == null || message.trim().equals("")) {
				message = "An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.";
			}
			throw new ServiceException(message);
		}
	}

	/**
	 * Same paging rule and error handling as getEvents, using the "getPhoneCallsList" action and
	 * PhoneCallsParsedBean.
	 */
	public static PhoneCallsParsedBean getPhoneCalls(Login login, Integer currentPage,String searchId) throws ServiceException, ConnectionException {
		List<NameValuePair> nvps = createParams(login,  "getPhoneCallsList");

		if (currentPage > 1) {
			nvps.add(new BasicNameValuePair("page", currentPage.toString()));
			nvps.add(new BasicNameValuePair("searchId", searchId));
		}

		Reader in = openResponseReader(ServerConnector.getInstance(),
				"https://crm-service.example/live_3_4/index.php?", nvps);
		if (in != null) {
			AppLog.verbose("EventsBAL", "Get response InputStream");
		}

		XStream xStream = XStreamFactory.forClass(PhoneCallsParsedBean.class);
		PhoneCallsParsedBean phoneCallsParsedBean;

		try {
			phoneCallsParsedBean = (PhoneCallsParsedBean) xStream.fromXML(in);
		} catch (Exception e) {
			
			throw new ServiceException("An unexpected response was returned from the server, or the "
					+ "server is unavailable. Please try again later. "
					+ "Please try re-login if problem persists.");
		}
		if ("true".equals(phoneCallsParsedBean.getStatus())) {
			if (phoneCallsParsedBean.getPhoneCall() != null) {
				phoneCallsParsedBean.getPhoneCall().extractNetsuiteRecordRefs();
			}
			if (phoneCallsParsedBean.getPhoneCallList() != null) {
				for (PhoneCall phoneCall : phoneCallsParsedBean.getPhoneCallList()) {
					phoneCall.extractNetsuiteRecordRefs();
				}
			}
			return phoneCallsParsedBean;
		} else {
			String message = phoneCallsParsedBean.getMessage();
			if (message == null || message.trim().equals("")) {
				message = "An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.";
			}
			throw new ServiceException(message);

		}
	}



}
