/*
 * Keeps five tables in one SQLite file: the signed-in patient, the doctor, that doctor's services,
 * the cached home menu per interface, and the lab-test cart. SQLiteOpenHelper creates the file and
 * its tables on first use through onCreate. Each method opens the readable or writable database
 * itself, so callers need only a Context. Readers map each cursor row, by column position, into
 * the matching model object, and writers build ContentValues from a model's getters. The patient
 * row is found by login token, services by name and doctor id, menu rows by interface id and cart
 * rows by test id.
 */
package com.valvavio.patientfacingapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite store: the signed-in patient, the interface's doctor and services, the
 * cached home menu and the lab-test cart. Rows come back in insertion order.
 */
public class AppDatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PatientApp.db";
    /**
     * SQLiteOpenHelper stores this number in the file; onCreate runs only when no database file
     * exists yet, so editing a CREATE statement does not change tables already on a device.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PATIENT = "patient";
    private static final String TABLE_DOCTOR = "doctor";
    private static final String TABLE_SERVICE = "doc_service";
    private static final String TABLE_MENU = "menu";
    private static final String TABLE_CART = "cart";

    public AppDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is part of the contract: getUserData reads columns 0 to 7 by position in
        // this order, so a new column must go last and be read at its own index. No key or UNIQUE
        // constraint exists, so each addPatient call adds a row even for a token already stored.
        db.execSQL("CREATE TABLE " + TABLE_PATIENT + " (id INTEGER, name TEXT, phone TEXT, gender INTEGER, email TEXT, blood_group TEXT, dob TEXT, token TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DOCTOR + " (id INTEGER, name TEXT, phone TEXT, gender INTEGER, email TEXT, exp TEXT, languages TEXT)");
        // One row per service name and doctor, so adding a service again replaces it.
        db.execSQL("CREATE TABLE " + TABLE_SERVICE + " (product_id TEXT, service_id TEXT, saas_id TEXT, service_name TEXT, service_address TEXT, service_price TEXT, doc_id TEXT, UNIQUE(service_name, doc_id))");
        db.execSQL("CREATE TABLE " + TABLE_MENU + " (interface_id TEXT, menu_item TEXT)");
        // collect_mode holds AppCartManager's mode (0, 1 or 2); cart rows have no key, so the same
        // test can be added twice and removeCartItem then deletes both.
        db.execSQL("CREATE TABLE " + TABLE_CART + " (test_id INTEGER, test_name TEXT, test_price TEXT, test_desp TEXT, collect_place TEXT, center_id INTEGER, center_name TEXT, collect_mode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- signed-in patient ----

    public List<AppUserManager> getUserData() {
        List<AppUserManager> users = new ArrayList<>();
        // Passing null columns returns every column in CREATE TABLE order, which the positional
        // getters below depend on.
        Cursor cursor = getReadableDatabase().query(TABLE_PATIENT, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            users.add(new AppUserManager(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
        }
        cursor.close();
        return users;
    }

    public void addPatient(AppUserManager user) {
        getWritableDatabase().insert(TABLE_PATIENT, null, patientValues(user));
    }

    /**
     * Rewrites the patient row that holds the same login token: the row that addPatient stored with
     * the token alone gets its id and details here. Returns the number of rows changed.
     */
    public int updatePatient(AppUserManager user) {
        // The token is bound as a selection argument and Android rejects a null bind value, so the
        // user must carry a non-null token; every row with that token is rewritten, and 0 means
        // none matched.
        return getWritableDatabase().update(TABLE_PATIENT, patientValues(user), "token = ?", new String[]{user.getToken()});
    }

    /**
     * Removes the patient row with this user's token; returns the number of rows removed.
     */
    public int deletePatient(AppUserManager user) {
        // Same token rule as updatePatient; a token shared by several rows removes them all.
        return getWritableDatabase().delete(TABLE_PATIENT, "token = ?", new String[]{user.getToken()});
    }

    private ContentValues patientValues(AppUserManager user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getUserId());
        values.put("name", user.getUserName());
        values.put("phone", user.getUserPHno());
        values.put("gender", user.getUserGender());
        values.put("email", user.getUserEmail());
        values.put("blood_group", user.getBloodType());
        values.put("dob", user.getUserBday());
        values.put("token", user.getToken());
        return values;
    }

    // ---- doctor and services ----

    public List<AppDoctorManager> getDoctorData() {
        List<AppDoctorManager> doctors = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_DOCTOR, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            doctors.add(new AppDoctorManager(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        }
        cursor.close();
        return doctors;
    }

    public void addDoctor(AppDoctorManager doctor) {
        ContentValues values = new ContentValues();
        values.put("id", doctor.getDocId());
        values.put("name", doctor.getDocName());
        values.put("phone", doctor.getDocPhone());
        values.put("gender", doctor.getDocGender());
        values.put("email", doctor.getDocEmail());
        values.put("exp", doctor.getDocExp());
        values.put("languages", doctor.getDocLanguages());
        // Appends a row each call; with no key, a second addDoctor leaves two doctors and
        // getDoctorData returns both, oldest first.
        getWritableDatabase().insert(TABLE_DOCTOR, null, values);
    }

    /**
     * Stores a service, replacing the doctor's earlier row of the same name.
     */
    public void addService(AppDocServiceManager service) {
        ContentValues values = new ContentValues();
        values.put("product_id", service.getProductId());
        values.put("service_id", service.getServiceId());
        values.put("saas_id", service.getInternalSaasId());
        values.put("service_name", service.getServiceName());
        values.put("service_address", service.getServiceAddress());
        values.put("service_price", service.getServicePrice());
        values.put("doc_id", service.getDocId());
        // REPLACE deletes the clashing row and inserts a fresh one with a new rowid, so a replaced
        // service moves to the end of the rowid order that the readers sort by.
        getWritableDatabase().insertWithOnConflict(TABLE_SERVICE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<AppDocServiceManager> getServiceDetail(String serviceName, String docId) {
        // The UNIQUE pair makes this return at most one row; an empty list means the doctor has no
        // service of that name.
        return queryServices("service_name = ? AND doc_id = ?", new String[]{serviceName, docId});
    }

    public List<AppDocServiceManager> getDocService(String docId) {
        return queryServices("doc_id = ?", new String[]{docId});
    }

    public void deleteService(String serviceName) {
        // Matches by name only, so the service of that name is removed for every doctor that has
        // it.
        getWritableDatabase().delete(TABLE_SERVICE, "service_name = ?", new String[]{serviceName});
    }

    private List<AppDocServiceManager> queryServices(String selection, String[] selectionArgs) {
        List<AppDocServiceManager> services = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_SERVICE, null, selection, selectionArgs, null, null, "rowid");
        while (cursor.moveToNext()) {
            services.add(new AppDocServiceManager(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        }
        cursor.close();
        return services;
    }

    // ---- home menu cache ----

    public void addMenu(AppDocServiceManager menu) {
        ContentValues values = new ContentValues();
        values.put("interface_id", menu.getInterfaceId());
        values.put("menu_item", menu.getMenuItem());
        getWritableDatabase().insert(TABLE_MENU, null, values);
    }

    public List<AppDocServiceManager> getMenuItem(String interfaceId) {
        List<AppDocServiceManager> menus = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_MENU, null, "interface_id = ?", new String[]{interfaceId}, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The two-argument constructor takes interface_id then menu_item, matching the two
            // columns by position.
            menus.add(new AppDocServiceManager(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return menus;
    }

    // ---- lab-test cart ----

    public List<AppCartManager> getCartItem() {
        List<AppCartManager> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CART, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            items.add(new AppCartManager(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getInt(7)));
        }
        cursor.close();
        return items;
    }

    public void addCartItem(AppCartManager item) {
        ContentValues values = new ContentValues();
        values.put("test_id", item.getTestId());
        values.put("test_name", item.getTestName());
        values.put("test_price", item.getTestPrice());
        values.put("test_desp", item.getTestDesp());
        values.put("collect_place", item.getTestCollectPlace());
        values.put("center_id", item.getTestCenterId());
        values.put("center_name", item.getTestCenterName());
        values.put("collect_mode", item.getTestCollectPlaceMode());
        getWritableDatabase().insert(TABLE_CART, null, values);
    }

    public void removeCartItem(String testId) {
        // test_id is an INTEGER column, so SQLite converts the text argument before comparing:
        // "12" matches a row stored as 12.
        getWritableDatabase().delete(TABLE_CART, "test_id = ?", new String[]{testId});
    }

    public void clearCart() {
        // A null where clause deletes every row of the cart.
        getWritableDatabase().delete(TABLE_CART, null, null);
    }

    public void updateTestCollectionMode(int testId, int collectMode) {
        ContentValues values = new ContentValues();
        values.put("collect_mode", collectMode);
        // Changes every cart row of this test, so duplicates of one test always share a mode.
        getWritableDatabase().update(TABLE_CART, values, "test_id = ?", new String[]{String.valueOf(testId)});
    }
}
