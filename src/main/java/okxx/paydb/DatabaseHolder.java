/*
 * Keeps a single Room database for the process. init must run before either DAO getter, since
 * those read database directly and would throw NullPointerException while it is null.
 */
package okxx.paydb;

import android.arch.persistence.room.Room;
import android.content.Context;

/**
 * Holds the SDK's one database, opened by init at application start. Every caller runs on the
 * main thread, so main-thread queries are allowed.
 */
public class DatabaseHolder {
    public static final String DB_NAME = "bok_sdk.db";
    public static final DatabaseHolder INSTANCE = new DatabaseHolder();

    public BOkDatabase database;

    public static DatabaseHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (database == null) {
            // Uses the application context so the database doesn't keep an Activity alive; later
            // init calls are ignored.
            database = Room.databaseBuilder(context.getApplicationContext(), BOkDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
    }

    public UserDao getUserDao() {
        return database.userDao();
    }

    public PayDao getPayDao() {
        return database.payDao();
    }
}
