/*
 * Gets an OAuth2 token for the calendar scope from a Google account through AccountManager, and
 * keeps the account and token in static state shared by all callers. login chooses the account: it
 * uses the cached account, or else matches the saved account name, or else asks the user with a
 * chooser dialog. It then calls doAuthorize, which requests the token. When AccountManager answers
 * with a consent intent, requestPermission launches PermissionsActivityWrapper and waits for its
 * result, and doAuthorize then tries again. Each wait polls a static flag every 200 ms until a
 * main-thread callback or a worker thread clears it, so login must run on a background thread.
 */
package com.galrilin.orchid.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.io.IOException;

public final class OAuthManager
{
    static String logTag = "OAuthManager";
    /**
     * This field holds the account chosen by the last successful login. clearSession resets it.
     */
    private static Account account;
    /**
     * permissionPending and permissionGranted are written by
     * PermissionsActivityWrapper.onActivityResult and read by the wait in requestPermission.
     */
    private static boolean permissionPending = false;
    private static boolean permissionGranted = false;
    private static boolean retryAuthorize = false;
    /**
     * authorizing is set by doAuthorize and cleared by its worker thread. retryAuthorize tells
     * doAuthorize to request the token again after consent.
     */
    private static boolean authorizing = false;
    /**
     * accountDialogPending keeps doChooseAccount waiting until the chooser sets chosenAccount or
     * is cancelled.
     */
    private static boolean accountDialogPending = false;
    private static Account chosenAccount = null;
    private static String authToken;
    
    /**
     * Returns the account tapped in the chooser. It returns null if the chooser is cancelled,
     * cannot be shown, or the context is null. The dialog is posted only for an Activity context.
     */
    private static Account doChooseAccount(Account[] accounts,final Context context)
    {
    	AppLog.info(logTag, "Show Choose Account Dialog");
    	if (context == null){
			AppLog.debug("OAuthManager","Exiting Show Choose Account Dialog as context is null");
			return null;
		}
        final String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++)
        {
            names[i] = accounts[i].name;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Account").setItems(names, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DialogHelper.showLongToast(context, names[which]);
                // Setting chosenAccount before clearing the flag makes sure the wait loop sees the
                // selection when it exits.
                chosenAccount = accounts[which];
                accountDialogPending = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                DialogHelper.showLongToast(context, "Cancelled");
                chosenAccount = null;
                accountDialogPending = false;
            }
        });
        
   	
        if (context instanceof Activity)
        {
            // The flag is raised before the dialog is posted, so the wait below cannot finish
            // before the UI thread has run.
            accountDialogPending = true;
            chosenAccount = null;

            ((Activity)context).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	try{
                		builder.show();
                	} catch (Exception ex){
                		// If showing the dialog fails, the flag is cleared so the wait ends and
                		// null is returned.
                		accountDialogPending = false;
                		chosenAccount = null;
                	}
                }
            });
        }

        // Block until the account chooser has been answered or dismissed.
        try
        {
            while (accountDialogPending)
            {
                Thread.sleep(200);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return chosenAccount;
    }

    public static String getAuthToken()
    {
        return authToken;
    }

    /**
     * Requests a token with notifyAuthFailure set to true. The callback starts a worker thread,
     * because requestPermission blocks and the permission result reaches the main thread. Returns
     * true only when a token is held after any retries.
     */
    private static synchronized boolean doAuthorize(final Account account,final Context context,final Handler handler)
    {
		AppLog.debug("OAuthManager","Authorize");
		if (context == null){
			AppLog.debug("OAuthManager","Exiting authorize as context is null");
			return false;
		}
        AccountManager accountManager = AccountManager.get(context);
        authorizing = true;
        // retryAuthorize is cleared so that a retry flag left from an earlier round does not cause
        // an extra request.
        retryAuthorize = false;
        accountManager.getAuthToken(account, "oauth2:https://www.googleapis.com/auth/calendar", true, new AccountManagerCallback<Bundle>()
        {
            @Override
            public void run(final AccountManagerFuture<Bundle> future)
            {	
            	final AccountManagerFuture<Bundle> future_1 = future;
            	final Handler handler_1 = handler;
            	final Context context_1 = context;
                (new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            AppLog.debug("AUTH MANAGER","Authorize Result");

                            Bundle bundle = future_1.getResult();

                            // KEY_INTENT means the user must grant access. If access is granted,
                            // the request is made again. If it is refused, the token is cleared.
                            if (bundle.containsKey(AccountManager.KEY_INTENT))
                            {
                                Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);

                                if (requestPermission(intent, context_1))
                                {
                                    retryAuthorize = true;
                                }
                                else
                                {
                                    authToken = null;
                                }
                            }
                            else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN))
                            {
                                authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                                AppLog.debug("AUTH MANAGER","AuthToken received");
                            }
                            else
                            {
                                authToken = null;
                            }
                        }
                        catch (OperationCanceledException e)
                        {
                            e.printStackTrace();
                        }
                        catch (AuthenticatorException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }

                        // authorizing is cleared on every path after the result is handled, which
                        // ends the wait in doAuthorize.
                        authorizing = false;
                    }
                }).start();
            }
        }, null);

        // Block until the token request thread has finished.
        try
        {
            while (authorizing)
            {
                Thread.sleep(200);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        if (retryAuthorize)
        {
            // After consent, the request recurses; each further consent intent adds one more
            // round.
            return doAuthorize(account,context,handler);
        }

        return (authToken != null);
    }

    /**
     * The account name is taken from the cached account if there is one, otherwise from the saved
     * preference. When an account is cached, its existing token is returned unless force is true.
     * Otherwise the account is chosen by name or through the chooser and saved, and a token is
     * then requested. Returns false when no account is chosen.
     */
    public synchronized static boolean login(boolean force,final Context context,final Handler handler)
    {
    	Account acc = null;
    	AppLog.info(logTag, "doLogin1");
    	String svalue = account != null ? account.name : ApplicationStateData.getInstance().getPrefString("SyncCalendarAccoutName", "");
    	AppLog.info(logTag, "doLogin2");
        // svalue equals account.name whenever account is set, so this branch runs for every cached
        // account.
        if (account != null && svalue.equals(account.name))
        {
        	// With an account but no token, a new token is requested for that account.
        	if (force == false && authToken != null)
                return true;
            else
            {
                // Invalidating the old token in AccountManager makes the next request return a new
                // token rather than the cached one.
                if (authToken != null)
                {
                    AccountManager am = AccountManager.get(context);
                    am.invalidateAuthToken("com.google", authToken);
                    authToken = null;
                }
                acc = account;
            }
        }
        else
        {   
        	AppLog.info(logTag, "Choose Google Account");
			if (context == null)
			{
				AppLog.debug("OAuthManager", "Exiting from Choose Google Account as context is null");
				acc = null;
			} else
			{
				AccountManager accountManager = AccountManager.get(context);
				Account[] accounts = accountManager.getAccountsByType("com.google");
				if (accounts.length <= 0)
				{
					// Without a handler, no accounts are reported only as a false result.
					if (handler != null)
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								DialogHelper.showToast(context, "No accounts available");
								DialogHelper.showLongToast(context, "Please add an account for syncing in the Android Settings first.");
								AppLog.warning(logTag, "No google account available for syncing");
							}

						});

					acc = null;
				} else
				{
					// With no saved name, the user picks an account. A saved name is matched
					// exactly, and if no account has that name the chooser is used.
					if (svalue == null || svalue.equals(""))
					{
						acc = doChooseAccount(accounts, context);
					} else
					{
						AppLog.info(logTag, "Choose Google Account: " + svalue);
						acc = null;
						Account[] candidates = accounts;
						int count = candidates.length;
						for (int index = 0; index < count; index++)
						{
							Account account1 = candidates[index];
							if (!account1.name.equals(svalue))
								continue;
							acc = account1;
							break;
						}
						if (acc == null)
							acc = doChooseAccount(accounts, context);
					}
				}
			}
			if (acc != null)
            {
            	AppLog.info(logTag, "Got Account: " + acc.name);
                account = acc;
                // The name is saved so that later logins, including those after clearSession, find
                // this account without the chooser.
                ApplicationStateData.getInstance().putPrefString("SyncCalendarAccoutName", account.name);
            }
        }
        if (acc != null)
        {
            return doAuthorize(acc,context,handler);
        }
        else
        {
            return false;
        }
    }

    /**
     * Clears only the in-memory account and token. The saved account name is kept, so the next
     * login selects the same account by name.
     */
    public static void clearSession()
    {
        account = null;
        authToken = null;
    }

    /**
     * Starts PermissionsActivityWrapper carrying the consent intent and waits until it reports a
     * result, returning whether access was granted. Any exception, such as a non-Activity context
     * that cannot start an activity without FLAG_ACTIVITY_NEW_TASK, is logged and returns false.
     */
    private static boolean requestPermission(Intent intent, final Context context)
    {
    	AppLog.info(logTag,"Start Permission Activity");
    	try{
	        if (context != null)
	        {
	            // Both flags are reset before launch so that a result from an earlier request is
	            // not reused.
	            permissionGranted = false;
	            permissionPending = true;
    		
	            final Intent starter = new Intent(context, PermissionsActivityWrapper.class);
	            starter.putExtra("targetIntent", intent);
	            
	            AppLog.info(logTag,intent.toString());
	            AppLog.info(logTag,starter.toString());
	            context.startActivity(starter);
	
	            // Block until the permission activity reports its result.
	            try
	            {
	                while (permissionPending)
	                {
	                    Thread.sleep(200);
	                }
	            }
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
	
	            return permissionGranted;
	        } else
	        	return false;
    	} catch (Exception e){
    		AppLog.errorWithError(logTag, "Error launching permissions activity",e);
    		return false;
    	}
    }
    
    
	/**
	 * Starts the consent intent for a result and copies that result into the static flags that
	 * requestPermission is waiting on.
	 */
	public static class PermissionsActivityWrapper  extends Activity
    {
    	
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			// Only request code 24, the one used in onCreate, is handled. Any other result leaves
			// permissionPending set.
			switch (requestCode)
			{
				case 24:
					finish();
					if (resultCode == Activity.RESULT_OK)
					{
						permissionGranted = true;
					}
					permissionPending = false;
					break;
			}		
			
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			AppLog.info(logTag,  getIntent().toString());
			// The consent intent is read from the "targetIntent" extra set by requestPermission.
			final Intent target =(Intent) getIntent().getExtras().get("targetIntent");
			AppLog.info(logTag,  target.toString());
            // FLAG_ACTIVITY_NEW_TASK is cleared because startActivityForResult with that flag
            // returns RESULT_CANCELED at once instead of waiting for the user.
            target.setFlags(target.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(target, 24);
		}
    	
    }

}
