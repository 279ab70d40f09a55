package com.galrilin.orchid.business;

import android.util.Log;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

/**
 * Queues error reports and sends them in the background, retrying each failed report on later runs
 * of the task.
 */
public class ErrorReporter extends BaseBal {

	/**
	 * Two threads are allocated, but only one repeating task is ever scheduled.
	 */
	private final static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
	private static boolean reportingScheduled = false; 
	private static LinkedBlockingQueue<ErrorReport> reportQueue = new LinkedBlockingQueue<ErrorReporter.ErrorReport>();
	
	// Handle all logic of executing on the queue
	private static Runnable reportTask = new Runnable() {
		@Override
		public void run(){
			// Holding the queue lock keeps two overlapping runs from draining the queue together.
			synchronized (reportQueue) {
				// Failed reports are held here and re-queued only after the loop, so the while
				// loop cannot keep polling the same failing report forever.
				List<ErrorReport> toAdd = new ArrayList<ErrorReporter.ErrorReport>(reportQueue.size());
				while (true) {
					ErrorReport report = reportQueue.poll();
					// if report is not null, and retry count has not been exceeded,
					// try to send. In case not sent, add at the end of list again
					if (report != null) {
						// A report gets at most 8 send attempts, counts 0 through 7. After that it
						// is dropped without being re-queued.
						if (report.retryCount < 8) {
							try {
								Log.i(ErrorReporter.class.getSimpleName(), "Reporting error to server");
								sendErrorReport(report.url, report.login, report.tag, report.level, report.throwable);
							} catch (Exception ex) {
								Log.i(ErrorReporter.class.getSimpleName(), "Error while reporting issue to server", ex);
								report.retryCount++;
								toAdd.add(report);
							}
						} else {
							Log.i(ErrorReporter.class.getSimpleName(), "Item retry count expired");
						}
					} else {
						Log.i(ErrorReporter.class.getSimpleName(), "Queue empty");
						break;
					}
				}
				// finally add all the failed to send issues, which were polled from queue
				for (ErrorReport errorReport : toAdd) {
					// Re-queued reports wait for the next 15-second run.
					enqueueReport(errorReport);
				}
			}
		}
	};
	
	/**
	 * Queues a throwable for sending. It returns early for a null throwable or when analytics is
	 * disabled.
	 */
	public static void reportError(String url, Login login, String tag, String level, Throwable throwable) {
		// if no throwable was passed, nothing to report
		if (throwable == null) {
			return;
		}
		// if app analytics is disabled, dont do further stuff
		if (!ApplicationStateData.getInstance().getAnalyticsEnabled()) {
			return;
		}
		
		// check whether the error needs to be reported. If this method is in the call stack in the issue
		// there is no point in reporting this to server, since it occurred while reporting an issue.
		boolean report = true;
		// Walks the throwable and every cause. If any stack frame belongs to this class, the
		// report is skipped, so failures while reporting do not feed back into the queue.
		Throwable temp = throwable;
		loop:
		while (temp != null) {
			StackTraceElement[] element = temp.getStackTrace();
			for (StackTraceElement stackTraceElement : element) {
				if (stackTraceElement.getClassName().contains(ErrorReporter.class.getCanonicalName())) {
					report = false;
					break loop;
				}
			}
			temp = temp.getCause();
		}

		// By now, we determined that this error needs to be reported to the server
	   	if (report) {
		   	ErrorReport errorReport = new ErrorReport();
	   		errorReport.url = url;
	   		errorReport.login =  login;
	   		errorReport.tag = tag;
	   		errorReport.level = level;
	   		errorReport.throwable = throwable;
			enqueueReport(errorReport);
			ErrorReporter.class.toString();
			Log.i(ErrorReporter.class.getSimpleName(), "Added an error report to the queue");
		} else {
			Log.i(ErrorReporter.class.getSimpleName(), "Not reporting an error that was generated from this class");
		}
	}

	/**
	 * Starts the 15-second repeating task on the first enqueue. The flag is static and
	 * unsynchronized, so concurrent first calls could each schedule the task.
	 */
	private static void enqueueReport(ErrorReport errorReport) {
		try {
			// start executing task if it has not been scheduled
			if (!reportingScheduled) {
				executor.scheduleAtFixedRate(reportTask, 0, 15, TimeUnit.SECONDS);
			}
			reportingScheduled = true;
			// The queue is unbounded, so put() does not block and the interrupt catch only covers
			// the declared exception.
			reportQueue.put(errorReport);
		} catch (InterruptedException e) {
			Log.i(ErrorReporter.class.getSimpleName(), "Error while adding issue report to queue", e);
		}
	}

	/**
	 * Sends report to service
	 * @throws ServiceException 
	 * @throws ConnectionException 
	 */
	private synchronized static boolean sendErrorReport(String url, Login login, String tag, String level, Throwable throwable) throws ServiceException, ConnectionException {

		ArrayList<NameValuePair> paramsList=new ArrayList<NameValuePair>();
		
		// The role is sent only when a login exists. Reports without a login omit it.
		if(login != null) {
			paramsList.add(new BasicNameValuePair("role",login.getUserRoleInternalId()));
		}
		paramsList.add(new BasicNameValuePair("version", ApplicationStateData.getInstance().getVersionName()));
		paramsList.add(new BasicNameValuePair("device", "Android"));
		paramsList.add(new BasicNameValuePair("action", "reportError"));
		paramsList.add(new BasicNameValuePair("error", throwable.getMessage()));
		paramsList.add(new BasicNameValuePair("exceptionName", throwable.getClass().getSimpleName()));
		paramsList.add(new BasicNameValuePair("level", level));
		paramsList.add(new BasicNameValuePair("time", DateUtils.formatIsoDateTime(new Date())));
		paramsList.add(new BasicNameValuePair("tag", tag));
		
		// The full stack trace, including causes, is rendered to text for the "stackTrace"
		// parameter.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);

		paramsList.add(new BasicNameValuePair("stackTrace", sw.toString()));

		NodeList response = ServerConnector.getInstance().fetchNodeList(url, paramsList);
		
		// A null node list counts as a failed send, so the thrown exception increments the
		// report's retry count.
		if (response == null) {
			throw new ServiceException("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		} else {
			AppLog.verbose("IssueTrackingBAL", "nodelist is not null");
			return true;
		}
	}

	
	private static final class ErrorReport {
		String url;
		Login login;
		String tag;
		String level;
		Throwable throwable;
		int retryCount;
	}
}
