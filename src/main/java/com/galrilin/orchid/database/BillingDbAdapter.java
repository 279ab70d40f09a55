/*
 * Stores billing data in a local SQLite database: licenses and the users linked to them, business
 * card bundles, bundle registrations and pending purchase responses. One instance per process,
 * from getInstance, owns a single BillingDbHelper and a single SQLiteDatabase handle that every
 * method shares. Each public method runs its work between openDatabase and closeDatabase. The
 * handle is opened on first use and then kept open, and closeDatabase only commits a transaction
 * if one is running. Save methods query a key column first and then update the matching rows or
 * insert one, and readers copy cursor columns into beans by position.
 */
package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galrilin.orchid.beans.BCBundleRegistration;
import com.galrilin.orchid.beans.BusinessCardBundle;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.PendingPurchaseResponse;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.List;

public final class BillingDbAdapter {

    /**
     * Created lazily by getInstance and kept for the life of the process, so later calls ignore
     * their context argument.
     */
    private static BillingDbAdapter instance;
    /**
     * Context from the first getInstance call, used only to build dbHelper.
     */
    private final Context context;
    /**
     * Shared handle. It is null until the first openDatabase call and is then reused while it
     * stays open, because closeDatabase commits but never closes it.
     */
    private SQLiteDatabase database;
    private BillingDbHelper dbHelper;

    private BillingDbAdapter(Context context) {
        this.context = context;
        this.dbHelper = new BillingDbHelper(this.context);
    }

    /**
     * Locking on the class means only the first caller builds the instance, even when several
     * threads call at once.
     */
    public static BillingDbAdapter getInstance(Context context) {
        synchronized (BillingDbAdapter.class) {
            if (instance == null) {
                instance = new BillingDbAdapter(context);
            }
        }
        return instance;
    }

    /**
     * Copies the cursor's current row into a LocalLicense by column position, so the query must
     * use the column order of getLicenseColumns, and the caller must already have moved the cursor
     * onto a row. A NULL column gives null, or false for the three flags.
     */
    private static LocalLicense readLicense(Cursor c) {
        LocalLicense license = new LocalLicense();
        license.setId(getStringOrNull(c, 0));
        license.setCompany(getStringOrNull(c, 1));
        license.setDomain(getStringOrNull(c, 2));
        license.setLicenseKey(getStringOrNull(c, 3));
        license.setValidityStart(getStringOrNull(c, 4));
        license.setValidityEnd(getStringOrNull(c, 5));
        license.setStatus(getStringOrNull(c, 6));
        license.setLicenseType(getStringOrNull(c, 7));
        // registration_pending and sent_to_server are stored as text by saveLicense, so only the
        // exact string "true" counts as set.
        license.setRegistrationPending(getStringOrNull(c, 8) != null && getStringOrNull(c, 8).equals("true"));
        license.setLicenseAdmin(getStringOrNull(c, 9));
        license.setTestProductId(getStringOrNull(c, 10));
        license.setSentToServer(getStringOrNull(c, 11) != null && getStringOrNull(c, 11).equals("true"));
        // saveLicense stores is_trial as a Boolean through ContentValues, which SQLite keeps as 1
        // or 0, so it is read back by comparing with "1" rather than "true".
        license.setTrial("1".equals(getStringOrNull(c, 12)));
        license.setComplimentaryCards(getStringOrNull(c, 13));

        return license;
    }

    /**
     * Checks isNull before getString so that a NULL column always comes back as null.
     */
    private static String getStringOrNull(Cursor c, int index) {
        String value = null;
        if (!c.isNull(index)) {
            value = c.getString(index);
        }
        return value;
    }

    // Write mode also begins a transaction, which closeDatabase() commits.
    private void openDatabase(int mode) {
        // The handle is opened only when there is no live one. If one is already open, the mode is
        // ignored and no new transaction begins here, so the mode only takes effect on the call
        // that actually opens the handle.
        if (database == null || !database.isOpen()) {
            try {

                // Any mode other than 1 or 2 leaves database as it was.
                if (mode == DbMode.readMode) {
                    database = dbHelper.getReadableDatabase();
                } else if (mode == DbMode.writeMode) {
                    database = dbHelper.getWritableDatabase();
                    database.beginTransaction();
                }
            } catch (SQLiteException e) {
                // A failure is only logged, and the caller goes on with whatever database held
                // before.
                AppLog.errorWithError("[DBEXception]", "Error opening database", e);
            }
        }
    }

    /**
     * Collects every row through readLicense, and an empty cursor gives an empty list. The caller
     * still owns the cursor and must close it.
     */
    private static List<LocalLicense> readLicenses(Cursor cur) {
        List<LocalLicense> licenses = new ArrayList<>();

        if (cur.moveToFirst()) {
            do {
                licenses.add(readLicense(cur));
            } while (cur.moveToNext());
        }

        return licenses;
    }

    // Commits the open transaction, if any; the database itself stays open.
    private void closeDatabase() {
        if (database != null && database.isOpen()) {
            // Guards against calling setTransactionSuccessful with no transaction, which
            // SQLiteDatabase rejects with an IllegalStateException. After a read-mode open there
            // is nothing to commit.
            if (database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }
    }

    /**
     * Returns every stored pending purchase response, one bean per row, in the order the query
     * returns them.
     */
    public final List<PendingPurchaseResponse> getPendingPurchaseResponses() {
        openDatabase(DbMode.readMode);

        Cursor c = database.query("pending_purchase_responses", new String[]{"product_id", "purchase_state",
                "order_id", "purchase_time", "developer_payload"}, null, null, null, null, null);
        List<PendingPurchaseResponse> pendingResponses = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                PendingPurchaseResponse pendingResponse = new PendingPurchaseResponse();
                pendingResponse.setProductId(getStringOrNull(c, 0));
                pendingResponse.setPurchaseState(getStringOrNull(c, 1));
                pendingResponse.setOrderId(getStringOrNull(c, 2));
                // purchase_time is the key that the save and delete methods match on, and here it
                // is read as text and converted to a Long.
                pendingResponse.setPurchaseTime(new Long(getStringOrNull(c, 3)));
                pendingResponse.setDeveloperPayload(getStringOrNull(c, 4));

                pendingResponses.add(pendingResponse);
            } while (c.moveToNext());
        }

        c.close();

        closeDatabase();

        return pendingResponses;
    }

    /**
     * Loads all licenses. When a login is given, it keeps only those with a license_user row that
     * pairs the login's user name with the license id. A null login returns every license. Each
     * license costs one extra query, so 5 licenses mean 5 lookups while the handle stays open.
     */
    public final List<LocalLicense> getLicensesForLogin(Login login) {
        openDatabase(DbMode.readMode);

        Cursor c = database.query("license_info", getLicenseColumns(), null, null, null,
                null, null);
        List<LocalLicense> licenses = readLicenses(c);
        c.close();

        if (login != null) {
            List<LocalLicense> temp = new ArrayList<>();

            for (LocalLicense license : licenses) {
                Cursor userCursor = database.query("license_user", new String[]{"license_id"}, "license_user = ? AND license_id = ?",
                        new String[]{login.getUserName(), license.getId()}, null, null, null);

                if (userCursor.getCount() > 0) {
                    temp.add(license);
                }

                // Each per-license cursor is closed inside the loop, so only one lookup cursor is
                // open at a time.
                userCursor.close();
            }

            licenses = temp;
        }

        closeDatabase();

        return licenses;
    }

    /**
     * The order here fixes the indexes readLicense uses, with license_id at 0 through
     * complimentaryCards at 13. A fresh array is built on every call.
     */
    private static String[] getLicenseColumns() {
        return new String[]{"license_id", "company", "domain", "license_key",
                "validity_start", "validity_end", "status", "license_type",
                "registration_pending", "license_admin", "test_product_id",
                "sent_to_server", "is_trial", "complimentaryCards"};
    }

    /**
     * Returns licenses whose registration_pending text is exactly "true" and whose test_product_id
     * equals productId, which matches the way saveLicense writes that flag.
     */
    public final List<LocalLicense> getPendingTestLicenses(String productId) {
        openDatabase(DbMode.readMode);

        Cursor c = database.query("license_info", getLicenseColumns(), "registration_pending = ? AND test_product_id = ?",
                new String[]{"true", productId}, null, null, null);
        List<LocalLicense> licenses = readLicenses(c);
        c.close();

        closeDatabase();

        return licenses;
    }

    /**
     * Returns the registrations for one product and the login's user name, so login must be
     * non-null. Values are read as text and then parsed.
     */
    public final List<BCBundleRegistration> getBcBundleRegistrations(String productId, Login login) {
        openDatabase(DbMode.readMode);
        Cursor c = database.query("bc_bundle_registration",
                new String[]{"internal_id", "company_id", "license_id", "license_key", "status", "order_id", "purchase_time",
                        "purchase_state", "sent_to_server", "registration_pending", "product_id", "developer_payload", "username"},
                "product_id = ? AND username = ?", new String[]{productId, login.getUserName()}, null, null, null);

        List<BCBundleRegistration> cards = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                BCBundleRegistration card = new BCBundleRegistration();
                card.setInternalId(c.getString(0));
                card.setCompanyId(c.getString(1));
                card.setLicenseId(c.getString(2));
                card.setLicenseKey(c.getString(3));
                // Boolean.parseBoolean gives true only for "true" in any letter case, and gives
                // false for anything else, null included.
                card.setStatus(Boolean.parseBoolean(c.getString(4)));
                card.setOrderId(c.getString(5));
                card.setPurchaseTime(c.getString(6));
                // purchase_state must hold integer text, or parseInt throws NumberFormatException.
                card.setPurchaseState(Integer.parseInt(c.getString(7)));
                card.setSentToServer(Boolean.parseBoolean(c.getString(8)));
                card.setRegistrationPending(Boolean.parseBoolean(c.getString(9)));
                card.setProductId(c.getString(10));
                card.setDeveloperPayload(c.getString(11));
                card.setUserName(c.getString(12));
                cards.add(card);
            } while (c.moveToNext());
        }

        c.close();
        closeDatabase();

        return cards;
    }

    /**
     * Upserts by license_key. If any row already has the key, every such row is overwritten with
     * these values; otherwise one row is inserted. The work runs inside the write-mode
     * transaction, which closeDatabase commits.
     */
    public final void saveBcBundleRegistration(BCBundleRegistration purchase) {
        AppLog.debug("BillingDBAdapter", "inserting business card bundle registration data");
        openDatabase(DbMode.writeMode);
        Cursor c = database.query("bc_bundle_registration",
                new String[]{"license_key"},
                "license_key= ?", new String[]{purchase.getLicenseKey()}, null, null, null);

        ContentValues values = new ContentValues();

        values.put("internal_id", purchase.getInternalId());
        values.put("company_id", purchase.getCompanyId());
        values.put("license_id", purchase.getLicenseId());
        values.put("license_key", purchase.getLicenseKey());
        values.put("status", purchase.getStatus());
        values.put("username", purchase.getUserName());
        values.put("order_id", purchase.getOrderId());
        values.put("purchase_time", purchase.getPurchaseTime());
        values.put("purchase_state", purchase.getPurchaseState());
        // Both flags are stored as the text "true" or "false", which getBcBundleRegistrations
        // parses back.
        values.put("sent_to_server", "" + purchase.isSentToServer());
        values.put("registration_pending", "" + purchase.isRegistrationPending());
        values.put("product_id", purchase.getProductId());
        values.put("developer_payload", purchase.getDeveloperPayload());

        // The key query is used only for its row count, which decides between update and insert.
        int count = c.getCount();
        if (count > 0) {
            database.update("bc_bundle_registration", values, "license_key= ?",
                    new String[]{purchase.getLicenseKey()});
        } else {
            database.insert("bc_bundle_registration", null, values);
        }

        c.close();

        closeDatabase();
    }

    /**
     * Upserts one bundle keyed by user name, in the same pattern as saveBcBundleRegistration: it
     * updates every row with that username or inserts a new one.
     */
    public final void saveBusinessCardBundle(BusinessCardBundle bundle) {
        AppLog.debug("CardBundleParser : ", "inserting business card bundle");
        openDatabase(DbMode.writeMode);
        Cursor c = database.query("business_card_bundle",
                new String[]{"username"},
                "username= ?", new String[]{bundle.getUserName()}, null, null, null);

        ContentValues values = new ContentValues();
        values.put("internal_id", bundle.getInternalId());
        values.put("user_id", bundle.getUserId());
        values.put("role_id", bundle.getUserRoleInternalId());
        values.put("username", bundle.getUserName());
        values.put("password", bundle.getPassword());
        values.put("balance", bundle.getBalance());
        values.put("expiry_date", bundle.getExpiryDate());
        values.put("purchase_date", bundle.getPurchaseDate());
        values.put("domain", bundle.getDomain());
        values.put("isInactive", bundle.getIsInactive());

        int count = c.getCount();
        if (count > 0) {
            database.update("business_card_bundle", values, "username= ?",
                    new String[]{bundle.getUserName()});
        } else {
            database.insert("business_card_bundle", null, values);
        }

        c.close();

        closeDatabase();
    }

    /**
     * Upserts by license_id, inside the write-mode transaction.
     */
    public final void saveLicense(LocalLicense license) {
        openDatabase(DbMode.writeMode);

        Cursor c = database.query("license_info", new String[]{"license_id"}, "license_id = ?",
                new String[]{license.getId()}, null, null, null);

        ContentValues values = new ContentValues();

        values.put("company", license.getCompany());
        values.put("domain", license.getDomain());
        values.put("license_key", license.getLicenseKey());
        values.put("validity_start", license.getValidityStart());
        values.put("validity_end", license.getValidityEnd());
        values.put("status", license.getStatus());
        values.put("license_type", license.getLicenseType());
        // The pending and sent flags go in as text to match readLicense's "true" checks, while
        // is_trial goes in as a Boolean, stored as 1 or 0.
        values.put("registration_pending", "" + license.isRegistrationPending());
        values.put("license_admin", license.getLicenseAdmin());
        values.put("test_product_id", license.getTestProductId());
        values.put("sent_to_server", "" + license.isSentToServer());
        values.put("is_trial", license.isTrial());
        values.put("complimentaryCards", license.getComplimentaryCards());

        int count = c.getCount();
        if (count > 0) {
            database.update("license_info", values, "license_id = ? ",
                    new String[]{license.getId()});
        } else {
            // The key is added only for an insert, so an update never rewrites license_id.
            values.put("license_id", license.getId());
            database.insert("license_info", null, values);
        }

        c.close();

        closeDatabase();
    }

    /**
     * Inserts a license_user link only when hasLicenseUser finds none, so repeated calls leave one
     * row. The check and the insert run in two separate open and commit brackets.
     */
    public final void addLicenseUser(LocalLicense license, String userName) {
        boolean hasUser = hasLicenseUser(license, userName);
        if (!hasUser) {
            openDatabase(DbMode.writeMode);

            ContentValues values = new ContentValues();

            values.put("license_id", license.getId());
            values.put("license_user", userName);

            database.insert("license_user", null, values);

            closeDatabase();
        }
    }

    /**
     * Upserts keyed by purchase time, so an existing row with the same time has its other fields
     * overwritten. For example, two responses with purchase time 1000 leave one row, holding the
     * product and order of the later call.
     */
    public final void savePendingPurchaseResponse(PendingPurchaseResponse pendingResponse) {
        openDatabase(DbMode.writeMode);
        Cursor c = database.query("pending_purchase_responses",
                new String[]{"purchase_time"}, "purchase_time = ?",
                new String[]{pendingResponse.getPurchaseTime().toString()}, null, null, null);

        ContentValues values = new ContentValues();
        values.put("product_id", pendingResponse.getProductId());
        values.put("purchase_state", pendingResponse.getPurchaseState());
        values.put("order_id", pendingResponse.getOrderId());
        values.put("developer_payload", pendingResponse.getDeveloperPayload());

        int count = c.getCount();
        if (count > 0) {
            database.update("pending_purchase_responses", values, "purchase_time = ? ",
                    new String[]{pendingResponse.getPurchaseTime().toString()});
        } else {
            // The key is added only for an insert, so an update leaves purchase_time untouched.
            values.put("purchase_time", pendingResponse.getPurchaseTime());
            database.insert("pending_purchase_responses", null, values);
        }

        c.close();

        closeDatabase();
    }

    /**
     * Moves to the first row that matches licenseId and copies it through readLicense.
     */
    public final LocalLicense getLicenseById(String licenseId) {
        openDatabase(DbMode.readMode);

        Cursor c = database.query("license_info", getLicenseColumns(), "license_id = ?",
                new String[]{licenseId}, null, null, null);

        c.moveToFirst();

        LocalLicense license = readLicense(c);

        c.close();

        closeDatabase();

        return license;
    }

    /**
     * Returns every bundle stored under the login's user name. balance must hold integer text,
     * because it is parsed with parseInt.
     */
    public final ArrayList<BusinessCardBundle> getBusinessCardBundles(Login l) {
        AppLog.debug("CardBundleParser : ", "getting business card bundle for login");
        openDatabase(DbMode.readMode);
        Cursor cursorBusinessCardBundle =
                database.query("business_card_bundle",
                        new String[]{
                                "internal_id",
                                "user_id",
                                "role_id",
                                "username",
                                "password",
                                "purchase_date",
                                "expiry_date",
                                "balance",
                                "domain",
                                "isInactive"
                        },
                        "username= ?",
                        new String[]{l.getUserName()}, null, null, null);

        ArrayList<BusinessCardBundle> cards = new ArrayList<>();

        if (cursorBusinessCardBundle.moveToFirst()) {
            do {
                BusinessCardBundle currentBundle = new BusinessCardBundle();
                // The log line prints the other columns but replaces the password column, index 4,
                // with asterisks.
                AppLog.debug("SelectMapper",
                        "BusinessCardBundle >> internal id = " + cursorBusinessCardBundle.getString(0)
                        + "; user id = " + cursorBusinessCardBundle.getString(1)
                        + "; role id = " + cursorBusinessCardBundle.getString(2)
                        + "; username = " + cursorBusinessCardBundle.getString(3)
                        + "; password = ***"
                        + "; purchase date = " + cursorBusinessCardBundle.getString(5)
                        + "; expiry date = " + cursorBusinessCardBundle.getString(6)
                        + "; balance = " + cursorBusinessCardBundle.getString(7)
                        + "; domain = " + cursorBusinessCardBundle.getString(8)
                        + "; isInActive = " + cursorBusinessCardBundle.getString(9));
                currentBundle.setInternalId(cursorBusinessCardBundle.getString(0));
                currentBundle.setUserId(cursorBusinessCardBundle.getString(1));
                currentBundle.setUserRoleInternalId(cursorBusinessCardBundle.getString(2));
                currentBundle.setUserName(cursorBusinessCardBundle.getString(3));
                currentBundle.setPassword(cursorBusinessCardBundle.getString(4));
                currentBundle.setPurchaseDate(cursorBusinessCardBundle.getString(5));
                currentBundle.setExpiryDate(cursorBusinessCardBundle.getString(6));
                currentBundle.setBalance(Integer.parseInt(cursorBusinessCardBundle.getString(7)));
                currentBundle.setDomain(cursorBusinessCardBundle.getString(8));
                currentBundle.setIsInactive(cursorBusinessCardBundle.getString(9));
                cards.add(currentBundle);
            } while (cursorBusinessCardBundle.moveToNext());
        }
        cursorBusinessCardBundle.close();
        closeDatabase();
        return cards;
    }

    /**
     * Deletes every registration with this license key, whatever its other fields hold.
     */
    public final void deleteBcBundleRegistration(BCBundleRegistration registration) {
        openDatabase(DbMode.writeMode);
        database.delete("bc_bundle_registration", "license_key = ?", new String[]{registration.getLicenseKey()});

        closeDatabase();
    }

    /**
     * Removes only the license_info row and leaves any license_user links to it in place.
     */
    public final void deleteLicense(LocalLicense license) {
        openDatabase(DbMode.writeMode);
        database.delete("license_info", "license_id = ?", new String[]{license.getId()});

        closeDatabase();
    }

    /**
     * Matches on the purchase time as text, the same key that savePendingPurchaseResponse uses.
     */
    public final void deletePendingPurchaseResponse(PendingPurchaseResponse pendingResponse) {
        openDatabase(DbMode.writeMode);
        database.delete("pending_purchase_responses", "purchase_time = ?", new String[]{pendingResponse.getPurchaseTime().toString()});
        closeDatabase();
    }

    /**
     * Returns true when at least one license_user row links this user to the license id;
     * moveToFirst succeeds only on a cursor that is not empty.
     */
    public final boolean hasLicenseUser(LocalLicense license, String userName) {
        openDatabase(DbMode.readMode);

        Cursor cur = database.query("license_user", new String[]{"license_user"},
                "license_id = ? AND license_user = ? ", new String[]{license.getId(), userName},
                null, null, null);

        boolean hasUser = false;
        if (cur.moveToFirst()) {
            hasUser = true;
        }

        cur.close();
        closeDatabase();

        return hasUser;
    }

    /**
     * For each license linked to the user, it deletes the license only if it is a trial, and then
     * drops that license's links. All of this runs while cur stays open on license_user, inside
     * one write-mode bracket.
     */
    public final void removeUserLicenses(String userName) {
        openDatabase(DbMode.writeMode);

        int count;
        Cursor cur = database.query("license_user", new String[]{"license_id"}, "license_user = ?",
                new String[]{userName}, null, null, null);

        if (cur.moveToFirst()) {
            do {
                // The bare is_trial condition is true for nonzero values, so a license saved with
                // isTrial true (stored as 1) matches and one saved false (0) does not. For
                // example, a user linked to trial A and non-trial B loses A and A's links, while B
                // and its link stay.
                count = database.delete("license_info", "is_trial AND license_id = ?", new String[]{cur.getString(0)});
                if (count > 0) {
                    // Runs only when the license row was actually deleted. It removes that
                    // license's links for every user, not just userName.
                    database.delete("license_user", "license_id = ?", new String[]{cur.getString(0)});
                }
            } while (cur.moveToNext());
        }

        cur.close();

        closeDatabase();
    }

}// class
