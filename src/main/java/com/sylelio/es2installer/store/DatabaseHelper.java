/*
 * Stores paired vehicles, their year/make/model entries and reminders in one SQLite file through a
 * shared helper. A vehicle row points by key to a vehicleJsonTable row, which points to a make row
 * and a model row; the model row points to a make row again. The get methods follow these keys
 * with nested lookups and leave a link null when its target row is missing. Since only keys are
 * stored, callers have to insert the make, model and entry rows for the lookups to resolve.
 * Inserting the first vehicle also saves it as the favorite in AppPreferences.
 */
package com.sylelio.es2installer.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sylelio.es2installer.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read once when the class loads; when true, lookups and inserts log through Timber.
     */
    private static final boolean debugEnabled = AppUtils.isTestMode();

    /**
     * Opened in the constructor and kept for the life of the helper; every method uses it without
     * reopening.
     */
    private SQLiteDatabase database;

    private static DatabaseHelper instance;

    /**
     * Builds the helper on the first call and returns the same one afterwards; later calls ignore
     * their Context.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public DatabaseHelper(final Context context) {
        // This is version 1 of "es2Installer.db". Raising the number runs onUpgrade, which
        // rebuilds every table.
        super(context, "es2Installer.db", null, 1);
        // Opening here creates the file and runs onCreate on first use, so the schema is set up as
        // soon as the helper is built.
        this.database = getWritableDatabase();
    }

    /**
     * Empties all five tables but keeps their schema. The favorite car saved in AppPreferences is
     * left as it was.
     */
    public void clearAll() {
        database.execSQL("delete from vehiclesTable");
        database.execSQL("delete from vehicleJsonTable");
        database.execSQL("delete from makeJsonTable");
        database.execSQL("delete from modelJsonTable");
        database.execSQL("delete from remindersTable");
    }

    //*************Vehicle************//

    public int countVehicles() {
        // Compiled and closed on each call; simpleQueryForLong returns the single COUNT value.
        SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM vehiclesTable");
        long count = statement.simpleQueryForLong();
        statement.close();
        return (int) count;
    }

    /**
     * Returns null when no row matches. insertVehicle stores the module with every ':' removed, so
     * the module is looked up without its colons too.
     */
    public StoredVehicle getVehicle(String module) {
        // String.valueOf turns a null module into the text "null", which is then searched for like
        // any other name.
        Cursor cursor = database.rawQuery("SELECT * FROM vehiclesTable WHERE vehicle_module = ?", new String[]{String.valueOf(module).replace(":","")});
        StoredVehicle storedVehicle = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                storedVehicle = new StoredVehicle();
                storedVehicle.setName(cursor.getString(cursor.getColumnIndex("vehicle_module")));
                storedVehicle.setData(cursor.getBlob(cursor.getColumnIndex("vehicle_image")));
                // vehicle_id holds the linked entry's key and is used as the key into
                // vehicleJsonTable; setVehicleJson receives null when that row is missing.
                storedVehicle.setVehicleJson(getVehicleJson(cursor.getLong(cursor.getColumnIndex("vehicle_id"))));
            }
            // Closed whether or not a row matched, so no cursor stays open.
            cursor.close();
        }

        return storedVehicle;
    }

    public void insertVehicle(StoredVehicle storedVehicle) {
        final ContentValues contentValues = new ContentValues();
        // Colons are removed before storing, e.g. "AB:CD:EF" becomes "ABCDEF", which is the form
        // getVehicle and updateVehicle look up.
        final String module = storedVehicle.getName().replace(":","");
        contentValues.put("vehicle_module", module);
        contentValues.put("vehicle_image", storedVehicle.getData());
        // getVehicleJson() must be non-null here, or getKey() throws.
        contentValues.put("vehicle_id", storedVehicle.getVehicleJson().getKey());

        // vehicle_module is the primary key, so inserting a module already present fails.
        // SQLiteDatabase.insert logs the error and returns -1 instead of throwing, and the
        // existing row stays.
        database.insert("vehiclesTable", null, contentValues);
        // Counted after the insert, so the first vehicle added to an empty table becomes the
        // favorite; with two or more rows the favorite is left alone. If a duplicate insert fails
        // on a one-row table, the count is still 1 and the favorite is set again to that same
        // module.
        if(countVehicles() == 1) {
            AppPreferences.getInstance().setFavoriteCar(module);
        }
        if (debugEnabled) {
            Timber.d("Add vehicle: " + storedVehicle.getName());
        }
    }

    public void updateVehicle(StoredVehicle storedVehicle) {
        final ContentValues contentValues = new ContentValues();
        final String module = storedVehicle.getName().replace(":","");
        contentValues.put("vehicle_module", module);
        contentValues.put("vehicle_image", storedVehicle.getData());
        contentValues.put("vehicle_id", storedVehicle.getVehicleJson().getKey());
        // Rewrites all three columns of the row stored under the name without ':', as insertVehicle
        // stores it; nothing changes when no row matches.
        database.update("vehiclesTable", contentValues, "vehicle_module=?", new String[]{module});
    }

    //*************Vehicle Json************//

    public VehicleJson getVehicleJson(long id) {
        // Returns null when no row has this key. A missing make or model row still returns the
        // entry, with make or model left null.
        Cursor cursor = database.rawQuery("SELECT * FROM vehicleJsonTable WHERE vehicle_json_key = '" + id + "'", null);
        VehicleJson vehicleJson = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                vehicleJson = new VehicleJson();
                // The key maps to vehicle_json_key and the year to vehicle_json_id; this must
                // stay in step with insertVehicleJson.
                vehicleJson.setKey(cursor.getLong(cursor.getColumnIndex("vehicle_json_key")));
                vehicleJson.setYear(cursor.getLong(cursor.getColumnIndex("vehicle_json_id")));
                // Make and model are each fetched by their own query, and the model lookup fetches
                // its make again. One fully resolved entry therefore costs four queries.
                vehicleJson.setMake(getMakeJson(cursor.getLong(cursor.getColumnIndex("vehicle_json_make"))));
                vehicleJson.setModel(getModelJson(cursor.getLong(cursor.getColumnIndex("vehicle_json_model"))));
            }
            cursor.close();
        }
        if (debugEnabled) {
            if (vehicleJson != null)
                Timber.d("Get vehicle Json by id : " + id + " OK...");
            else Timber.d("Get vehicle Json by id : " + id + " null...");
        }
        return vehicleJson;
    }

    /**
     * Both getModel() and getMake() must be non-null. Only their keys are stored, so the
     * make and model rows have to be inserted separately for getVehicleJson to resolve them.
     */
    public void insertVehicleJson(VehicleJson vehicleJson) {
        final ContentValues contentValues = new ContentValues();
        // vehicle_json_key is the primary key, so a second insert with the same key fails and
        // leaves the first row.
        contentValues.put("vehicle_json_key", vehicleJson.getKey());
        contentValues.put("vehicle_json_id", vehicleJson.getYear());
        contentValues.put("vehicle_json_model", vehicleJson.getModel().getKey());
        contentValues.put("vehicle_json_make", vehicleJson.getMake().getKey());

        database.insert("vehicleJsonTable", null, contentValues);
        if (debugEnabled) {
            Timber.d("Add vehicle: " + vehicleJson.getKey());
        }
    }

    //*************Make Json************//

    public MakeJson getMakeJson(long id) {
        // The id is compared as quoted text. Against the INTEGER primary key column, SQLite
        // converts it to a number, so '7' still matches key 7. Returns null when no row has this
        // key.
        Cursor cursor = database.rawQuery("SELECT * FROM makeJsonTable WHERE make_json_key = '" + id + "'", null);
        MakeJson make = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                make = new MakeJson();
                make.setKey(cursor.getLong(cursor.getColumnIndex("make_json_key")));
                // The key is the primary key, so at most one row matches.
                make.setName(cursor.getString(cursor.getColumnIndex("make_json_name")));
            }
            cursor.close();
        }
        if (debugEnabled) {
            if (make != null)
                Timber.d("Get make Json by id : " + id + " OK...");
            else Timber.d("Get make Json by id : " + id + " null...");
        }
        return make;
    }

    public void insertMakeJson(MakeJson make) {
        final ContentValues contentValues = new ContentValues();
        // make_json_key is the primary key; inserting an existing key fails, and insert returns
        // -1.
        contentValues.put("make_json_key", make.getKey());
        contentValues.put("make_json_name", make.getName());

        database.insert("makeJsonTable", null, contentValues);
        if (debugEnabled) {
            Timber.d("Add make: " + make.getName());
        }
    }

    //*************Model Json************//

    public ModelJson getModelJson(long id) {
        // Returns null when no row has this key; a missing make row leaves the model's make null.
        Cursor cursor = database.rawQuery("SELECT * FROM modelJsonTable WHERE model_json = '" + id + "'", null);
        ModelJson model = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                model = new ModelJson();
                model.setKey(cursor.getLong(cursor.getColumnIndex("model_json")));
                model.setName(cursor.getString(cursor.getColumnIndex("model_json_name")));
                model.setBody(cursor.getString(cursor.getColumnIndex("model_json_body")));
                // Resolves the make through makeJsonTable, so a model read back carries a full
                // MakeJson, not just its key.
                model.setMake(getMakeJson(cursor.getLong(cursor.getColumnIndex("model_json_make"))));
            }
            cursor.close();
        }
        if (debugEnabled) {
            if (model != null)
                Timber.d("Get model Json by id : " + id + " OK...");
            else Timber.d("Get model Json by id : " + id + " null...");
        }

        return model;
    }

    public void insertModelJson(ModelJson model) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("model_json", model.getKey());
        contentValues.put("model_json_body", model.getBody());
        contentValues.put("model_json_name", model.getName());
        // getMake() must be non-null, or getKey() throws. Only the make's key is stored, so the
        // make row needs its own insertMakeJson.
        contentValues.put("model_json_make", model.getMake().getKey());

        database.insert("modelJsonTable", null, contentValues);
        if (debugEnabled) {
            Timber.d("Add model: " + model.getName());
        }
    }

    //*************Reminders************//

    public List<Reminder> getReminders() {
        // Reads every row in table order with no sorting. Returns an empty list, not null, when
        // the table is empty or the cursor is null.
        Cursor cursor = database.rawQuery("SELECT * FROM remindersTable", null);
        // reminder is reassigned for each row, so every list entry is a separate object.
        Reminder reminder;
        List<Reminder> reminders = new ArrayList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The do-while reads the current row before advancing; the count check above
                // ensures moveToFirst landed on a row.
                do {
                    reminder = new Reminder();
                    reminder.setKey(cursor.getInt(cursor.getColumnIndex("reminder_key")));
                    reminder.setHour(cursor.getInt(cursor.getColumnIndex("reminder_hour")));
                    reminder.setMinute(cursor.getInt(cursor.getColumnIndex("reminder_minute")));
                    reminder.setRepeat(cursor.getString(cursor.getColumnIndex("reminder_repeat")));
                    // The enabled flag is stored as an integer; 0 reads as false and any other
                    // value as true.
                    if (cursor.getInt(cursor.getColumnIndex("reminder_enabled")) == 0) {
                        reminder.setEnabled(false);
                    } else {
                        reminder.setEnabled(true);
                    }
                    reminders.add(reminder);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (debugEnabled) {
            Timber.d("Counts " + reminders.size() + " reminders");
        }
        return reminders;
    }

    public Reminder getReminder(int key) {
        // key is an int, so the concatenated text is a plain numeric comparison. Returns null when
        // no reminder has this key.
        Cursor cursor = database.rawQuery("SELECT * FROM remindersTable WHERE reminder_key = " + key, null);
        Reminder reminder = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                reminder = new Reminder();
                reminder.setKey(cursor.getInt(cursor.getColumnIndex("reminder_key")));
                reminder.setHour(cursor.getInt(cursor.getColumnIndex("reminder_hour")));
                reminder.setMinute(cursor.getInt(cursor.getColumnIndex("reminder_minute")));
                reminder.setRepeat(cursor.getString(cursor.getColumnIndex("reminder_repeat")));
                if (cursor.getInt(cursor.getColumnIndex("reminder_enabled")) == 0) {
                    reminder.setEnabled(false);
                } else {
                    reminder.setEnabled(true);
                }
            }
            cursor.close();
        }
        if (debugEnabled) {
            if (reminder != null)
                Timber.d("Get reminderPO by key : " + key + " OK...");
            else Timber.d("Get reminderPO by key : " + key + " null...");
        }
        return reminder;
    }

    public void insertReminder(Reminder reminder) {
        final ContentValues contentValues = new ContentValues();
        // The caller chooses the key. It is the primary key and the value later passed to
        // getReminder, updateReminder and deleteReminder.
        contentValues.put("reminder_key", reminder.getKey());
        contentValues.put("reminder_hour", reminder.getHour());
        contentValues.put("reminder_minute", reminder.getMinute());
        contentValues.put("reminder_repeat", reminder.getRepeat());
        // ContentValues stores a boolean as 1 or 0 in the INTEGER column, matching how the get
        // methods read it back.
        contentValues.put("reminder_enabled", reminder.isEnabled());

        // An insert with a key already present fails and returns -1 without replacing the row.
        database.insert("remindersTable", null, contentValues);
        if (debugEnabled) {
            Timber.d("Add Reminder: " + reminder.getKey());
        }
    }

    public void updateReminder(Reminder reminder) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("reminder_key", reminder.getKey());
        contentValues.put("reminder_hour", reminder.getHour());
        contentValues.put("reminder_minute", reminder.getMinute());
        contentValues.put("reminder_repeat", reminder.getRepeat());
        contentValues.put("reminder_enabled", reminder.isEnabled());

        // Matches by key and rewrites all five columns; writing reminder_key with its own value
        // leaves the key unchanged. No row changes when the key is not present.
        database.update("remindersTable", contentValues, "reminder_key=" + reminder.getKey(), null);
    }

    public void deleteReminder(int reminderKey){
        // Logs on every call, whereas the other methods log only when debugEnabled is true.
        Timber.d("Deleting Reminder:" + reminderKey);
        // Deleting a key that does not exist changes nothing and raises no error.
        database.execSQL("delete from remindersTable where reminder_key=" + reminderKey);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first means every call ends with empty tables in the current layout. Because
        // onUpgrade also calls this, all stored rows are lost on an upgrade.
        db.execSQL("DROP TABLE IF EXISTS vehiclesTable");
        db.execSQL("DROP TABLE IF EXISTS vehicleJsonTable");
        db.execSQL("DROP TABLE IF EXISTS makeJsonTable");
        db.execSQL("DROP TABLE IF EXISTS modelJsonTable");
        db.execSQL("DROP TABLE IF EXISTS remindersTable");

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE IF NOT EXISTS vehiclesTable (");
        // The module name, stored without colons, is the primary key, so each module has at most
        // one row.
        stringBuilder.append("vehicle_module VARCHAR PRIMARY KEY,");
        // Holds the vehicleJsonTable key that getVehicle follows.
        stringBuilder.append("vehicle_id INTEGER,");
        stringBuilder.append("vehicle_image BLOB)");

        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE IF NOT EXISTS vehicleJsonTable (");
        stringBuilder.append("vehicle_json_key INTEGER PRIMARY KEY,");
        stringBuilder.append("vehicle_json_id INTEGER,");
        stringBuilder.append("vehicle_json_make INTEGER,");
        stringBuilder.append("vehicle_json_model INTEGER)");

        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE IF NOT EXISTS makeJsonTable (");
        stringBuilder.append("make_json_key INTEGER PRIMARY KEY,");
        stringBuilder.append("make_json_name VARCHAR)");

        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE IF NOT EXISTS modelJsonTable (");
        stringBuilder.append("model_json INTEGER PRIMARY KEY,");
        stringBuilder.append("model_json_name VARCHAR,");
        stringBuilder.append("model_json_body VARCHAR,");
        stringBuilder.append("model_json_make INTEGER)");

        db.execSQL(stringBuilder.toString());

        stringBuilder = new StringBuilder();

        stringBuilder.append("CREATE TABLE IF NOT EXISTS remindersTable (");
        // As an INTEGER PRIMARY KEY, reminder_key is also the row id; insertReminder always
        // supplies it from Reminder.getKey().
        stringBuilder.append("reminder_key INTEGER PRIMARY KEY,");
        stringBuilder.append("reminder_hour INTEGER,");
        stringBuilder.append("reminder_minute INTEGER,");
        stringBuilder.append("reminder_repeat VARCHAR,");
        // Holds 0 or 1, written from the boolean in insertReminder and updateReminder.
        stringBuilder.append("reminder_enabled INTEGER)");

        db.execSQL(stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all data and rebuilds the tables, since onCreate drops
        // them first.
        onCreate(db);
    }
}
