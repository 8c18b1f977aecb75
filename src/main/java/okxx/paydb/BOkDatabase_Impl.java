/*
 * Builds the SQLite schema, hooks the database into Room's invalidation tracking and hands out one
 * DAO of each kind. Room calls createOpenHelper and createInvalidationTracker while the database
 * is being built. The delegate's onOpen then stores the open database and starts the tracker,
 * which the LiveData queries in UserRoomDao need in order to hear about writes.
 */
package okxx.paydb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * Hand-written counterpart of what Room's compiler would generate for BOkDatabase.
 */
public class BOkDatabase_Impl extends BOkDatabase {
    public static final int VERSION = 1;
    /**
     * RoomOpenHelper records this hash in the database and compares it on later opens, so a schema
     * change needs a new hash together with a higher VERSION.
     */
    public static final String IDENTITY_HASH = "bok_pay_user_v1";

    public volatile PayDao _payDao;
    public volatile UserDao _userDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase _db) {
                // Column names here must match those used by the DAO statements and by readEntity.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BOkPayTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `orderId` TEXT, `price` TEXT, `payType` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BOkUserTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userName` TEXT, `password` TEXT, `token` TEXT, `loginType` INTEGER NOT NULL, `autoLogin` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `BOkPayTable`");
                _db.execSQL("DROP TABLE IF EXISTS `BOkUserTable`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // Without this the tracker never learns of writes, and observed queries would keep
                // their first result.
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
            }
        };
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH))
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tables listed here can be observed. TableObserver in UserRoomDao names
        // BOkUserTable, so that table must stay in this list.
        return new InvalidationTracker(this, "BOkPayTable", "BOkUserTable");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, as
        // DatabaseHolder's does.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BOkPayTable`");
            _db.execSQL("DELETE FROM `BOkUserTable`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction has ended. The checkpoint folds the write-ahead log back
            // into the file, and VACUUM, which SQLite refuses inside a transaction, then shrinks
            // it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PayDao payDao() {
        // Lazily created once; the volatile field lets later callers skip the lock.
        if (_payDao == null) {
            synchronized (this) {
                if (_payDao == null) {
                    _payDao = new PayRoomDao(this);
                }
            }
        }
        return _payDao;
    }

    @Override
    public UserDao userDao() {
        // Sharing one UserRoomDao matters because its LiveData objects are cached per instance.
        if (_userDao == null) {
            synchronized (this) {
                if (_userDao == null) {
                    _userDao = new UserRoomDao(this);
                }
            }
        }
        return _userDao;
    }
}
