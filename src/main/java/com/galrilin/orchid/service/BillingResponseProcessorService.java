/*
 * Runs in the background as a started, unbound Android service that periodically works through
 * stored purchase responses and, if the user enabled it, pushes calendar data online. onCreate
 * builds a two-thread scheduler, and onStartCommand puts both recurring tasks on it, so onCreate
 * must run first. The static running flag is shared by both tasks. It keeps repeated start
 * commands from scheduling the tasks again, and it makes any task that fires after onDestroy log
 * and skip its work.
 */
package com.galrilin.orchid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galrilin.orchid.googlecalendar.GoogleCalendarPushTask;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BillingResponseProcessorService extends Service {
   
    /**
     * Sized for two threads so the billing task and the calendar task can each run without waiting
     * for the other.
     */
    private ScheduledExecutorService executor;
    /**
     * Static, so it is shared by every instance of the service; it becomes true on the first start
     * command and false in onDestroy.
     */
    private static boolean running = false;
   
    /**
     * Each run only launches a new PurchaseResponseProcessor in process-all mode and returns
     * without waiting for it; overlapping processors are serialized by the class lock in their run
     * method.
     */
    private Runnable billingTask = new Runnable()        {
        public final void run() {
            AppLog.info(getClass().toString(), "Billing response processor thread is awake");
            if (running) {
                AppLog.info(getClass().toString(), "Billing response processor thread is processing");
                // start() rather than run() puts the database and server work on its own thread,
                // which frees the scheduler thread right away.
                new PurchaseResponseProcessor(BillingResponseProcessorService.this).start();

                AppLog.info(getClass().toString(), "Billing response processor thread is going to sleep for : 300 seconds");
            } else {
                AppLog.info(getClass().toString(), "Billing response processor thread is ending since the service is not running");
            }            
        }
    };
    
    private Runnable calendarSyncTask = new Runnable() {
        public final void run() {
            AppLog.info("BillingResponseProcessorService", "Online calendar sync thread is awake");
            if (running) {
                AppLog.info("BillingResponseProcessorService", "Online calendar sync thread is processing");
                // Uses the service as the context for the push; the task is only scheduled when
                // auto sync is enabled and the interval is non-zero.
                GoogleCalendarPushTask.forSync(BillingResponseProcessorService.this, false, false);
                
                AppLog.info("BillingResponseProcessorService", "Online calendar sync thread is going to sleep for : 300 seconds");
            } else {
                AppLog.info("BillingResponseProcessorService", "Online calendar sync thread is ending since the service is not running");
            }            
        }
    };
    
    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newScheduledThreadPool(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before shutdown so that a task already running or queued skips its work;
        // shutdown stops further periodic runs.
        running = false;
        AppLog.info(getClass().toString(), "Billing response processor service destroyed");
        executor.shutdown();
    }

    @Override
    public void onLowMemory() {
        AppLog.info(getClass().toString(), "Billing response processor service on low memory");
        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
         
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info(getClass().toString(), "Received start id " + startId + ": " + intent);
        
        // The preferences below are read only on the first start; a later change takes effect only
        // after the service is destroyed and started again.
        if (!running) {
            running = true;
            AppLog.info(getClass().toString(), "Billing response processor service started");
            // The first run comes 300 seconds after start and then every 300 seconds; fixed-rate
            // scheduling never overlaps runs of the same task.
            executor.scheduleAtFixedRate(billingTask, 300, 300, TimeUnit.SECONDS);
            
            if (ApplicationStateData.getInstance().getPrefBoolean("SyncCalendarAutoSyncEnabled")) {
                // The interval is in seconds and defaults to 0, which means no sync; for example,
                // 600 gives a first sync after ten minutes and then one every ten minutes.
                int interval = ApplicationStateData.getInstance().getPrefInt("SyncCalendarInterval", 0);
                if (interval != 0) {
                    executor.scheduleAtFixedRate(calendarSyncTask, interval, interval, TimeUnit.SECONDS);
                    AppLog.warning("BillingResponseProcessorService", "Calendar Sync Scheduled at " + interval + " seconds");
                } else {
                    AppLog.warning("BillingResponseProcessorService", "Calendar Sync NOT Scheduled");
                }
            } else {
                AppLog.warning("BillingResponseProcessorService", "Calendar Sync NOT Scheduled");
            }
        }
        
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return Service.START_STICKY;
    }
 
}
