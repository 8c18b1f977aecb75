/*
 * Implements UserDao with hand-written SQL over BOkUserTable, all against the RoomDatabase passed
 * in. Writes go through reusable statements or entity adapters, each in its own transaction so
 * that Room's invalidation tracker sees the change. The two LiveData queries register a
 * TableObserver on their first compute, so every such write makes them rerun and push fresh rows
 * to observers. One-shot reads map the cursor through readFirst or readEntity and close it, except
 * findByName, which leaves the cursor to the caller.
 */
package okxx.paydb;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The user DAO written out by hand the way PayRoomDao is. The LiveData of each query is made once
 * and handed out again, so an observer added to it can be removed through a later call.
 */
public class UserRoomDao implements UserDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter __insertionAdapterOfUserEntity;
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfUserEntity;
    public final SharedSQLiteStatement __preparedStmtOfDeleteById;
    public final SharedSQLiteStatement __preparedStmtOfUpdateAutoLoginById;
    public final SharedSQLiteStatement __preparedStmtOfUpdateById;
    /**
     * Cached on first call, so later calls get the same LiveData and the query and observer are
     * set up only once.
     */
    public LiveData<UserEntity> __latest;
    public LiveData<List<UserEntity>> __allLive;

    public UserRoomDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id. Any other id replaces the existing row with that id, or
                // inserts a row under it.
                return "INSERT OR REPLACE INTO `BOkUserTable`(`id`,`userName`,`password`,`token`,`loginType`,`autoLogin`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserEntity value) {
                bindEntity(stmt, value);
            }
        };
        this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
            @Override
            public String createQuery() {
                // Also sets id to itself. The eighth placeholder is the WHERE id, bound after
                // bindEntity fills the first seven.
                return "UPDATE OR ABORT `BOkUserTable` SET `id` = ?,`userName` = ?,`password` = ?,`token` = ?,`loginType` = ?,`autoLogin` = ?,`updateTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserEntity value) {
                bindEntity(stmt, value);
                stmt.bindLong(8, value.getId());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM BOkUserTable WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateAutoLoginById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE BOkUserTable SET autoLogin = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE BOkUserTable SET autoLogin = ?, password = ?, userName = ?, token = ?, updateTime = ? WHERE id = ?";
            }
        };
    }

    /**
     * Binds the seven columns in the order the INSERT and UPDATE statements list them, so changing
     * either query's column list means changing these indexes too.
     */
    public static void bindEntity(SupportSQLiteStatement stmt, UserEntity value) {
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getUserName());
        bindText(stmt, 3, value.getPassword());
        bindText(stmt, 4, value.getToken());
        stmt.bindLong(5, value.getLoginType());
        stmt.bindLong(6, value.getAutoLogin());
        stmt.bindLong(7, value.getUpdateTime());
    }

    public static void bindText(SupportSQLiteStatement stmt, int index, String value) {
        // A null string is bound as SQL NULL instead of being passed to bindString, which does not
        // accept null.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void deleteById(final int id) {
        // The shared statement is reused across calls. It is handed back in finally, after
        // endTransaction, whether or not the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, id);
            _stmt.executeUpdateDelete();
            // Marking success before endTransaction commits the delete; an exception skips this
            // line and the transaction rolls back. Deleting an id that doesn't exist changes no
            // rows and raises nothing.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void updateAutoLoginById(final int id, final int autoLogin) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAutoLoginById.acquire();
        __db.beginTransaction();
        try {
            // autoLogin is bound first because it is the first placeholder in the SQL, even though
            // id comes first in the method's arguments.
            _stmt.bindLong(1, autoLogin);
            _stmt.bindLong(2, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAutoLoginById.release(_stmt);
        }
    }

    /**
     * Updates the saved account with this id: autoLogin, password, userName, token and updateTime.
     */
    @Override
    public void updateById(final int autoLogin, final String password, final String userName,
                            final String token, final int updateTime, final int id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateById.acquire();
        __db.beginTransaction();
        try {
            _stmt.bindLong(1, autoLogin);
            bindText(_stmt, 2, password);
            bindText(_stmt, 3, userName);
            bindText(_stmt, 4, token);
            _stmt.bindLong(5, updateTime);
            _stmt.bindLong(6, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateById.release(_stmt);
        }
    }

    @Override
    public void updateEntity(final UserEntity user) {
        __db.beginTransaction();
        try {
            // The update adapter matches the row by the entity's id; if no row has that id,
            // nothing changes.
            __updateAdapterOfUserEntity.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertEntity(final UserEntity user) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserEntity.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The account that logged in last, or null.
     */
    @Override
    public LiveData<UserEntity> getLatest() {
        if (__latest == null) {
            // This statement is acquired once and never released, because the cached LiveData
            // reruns it on every invalidation.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                    "select * from BOkUserTable where autoLogin = 1 order by updateTime desc limit 1", 0);
            __latest = new ComputableLiveData<UserEntity>() {
                private InvalidationTracker.Observer _observer;

                @Override
                protected UserEntity compute() {
                    // The observer is added on the first compute, not when the LiveData is built,
                    // so nothing is registered until someone observes it. The tracker holds it
                    // weakly, and the _observer field keeps it reachable for as long as this
                    // LiveData is.
                    if (_observer == null) {
                        _observer = new TableObserver(this);
                        __db.getInvalidationTracker().addWeakObserver(_observer);
                    }
                    // Of the rows with autoLogin 1, the newest updateTime wins, and with none the
                    // LiveData gets null. For example, rows with updateTime 100 and 250 yield the
                    // 250 one.
                    return readFirst(__db.query(_statement));
                }
            }.getLiveData();
        }
        return __latest;
    }

    @Override
    public UserEntity getCurrent() {
        // Same query as getLatest, but read once on the calling thread and released right away. It
        // sees the table as it is now rather than following changes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "select * from BOkUserTable where autoLogin = 1 order by updateTime desc limit 1", 0);
        try {
            return readFirst(__db.query(_statement));
        } finally {
            _statement.release();
        }
    }

    /**
     * Returns null when no saved account has this user name.
     */
    @Override
    public UserEntity getByUserName(final String userName) {
        // userName isn't unique in the table, so with several matches readFirst returns whichever
        // row SQLite yields first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from BOkUserTable where userName = ?", 1);
        // A null name binds NULL, and userName = NULL matches no row in SQL, so a null argument
        // always gives null.
        if (userName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userName);
        }
        try {
            return readFirst(__db.query(_statement));
        } finally {
            _statement.release();
        }
    }

    /**
     * All saved accounts, the last used first.
     */
    @Override
    public LiveData<List<UserEntity>> getAllLive() {
        if (__allLive == null) {
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from BOkUserTable order by updateTime desc", 0);
            __allLive = new ComputableLiveData<List<UserEntity>>() {
                private InvalidationTracker.Observer _observer;

                @Override
                protected List<UserEntity> compute() {
                    if (_observer == null) {
                        _observer = new TableObserver(this);
                        __db.getInvalidationTracker().addWeakObserver(_observer);
                    }
                    final Cursor _cursor = __db.query(_statement);
                    try {
                        // getCount sizes the list up front; an empty table gives an empty list,
                        // never null.
                        final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            _result.add(readEntity(_cursor));
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                }
            }.getLiveData();
        }
        return __allLive;
    }

    /**
     * The rows saved under this user name; the caller closes the cursor.
     */
    @Override
    public Cursor findByName(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from BOkUserTable where userName = ?", 1);
        // Same null rule as getByUserName: a null name yields an empty cursor.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        return __db.query(_statement);
    }

    public static UserEntity readFirst(Cursor _cursor) {
        try {
            // Reads only the first row and closes the cursor in every case, so callers never see
            // it; an empty result gives null.
            return _cursor.moveToFirst() ? readEntity(_cursor) : null;
        } finally {
            _cursor.close();
        }
    }

    public static UserEntity readEntity(Cursor _cursor) {
        final UserEntity _item = new UserEntity();
        // Columns are looked up by name, so column order in the table doesn't matter, but a
        // missing column throws IllegalArgumentException.
        _item.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")));
        _item.setUserName(_cursor.getString(_cursor.getColumnIndexOrThrow("userName")));
        _item.setPassword(_cursor.getString(_cursor.getColumnIndexOrThrow("password")));
        _item.setToken(_cursor.getString(_cursor.getColumnIndexOrThrow("token")));
        _item.setLoginType(_cursor.getInt(_cursor.getColumnIndexOrThrow("loginType")));
        _item.setAutoLogin(_cursor.getInt(_cursor.getColumnIndexOrThrow("autoLogin")));
        _item.setUpdateTime(_cursor.getInt(_cursor.getColumnIndexOrThrow("updateTime")));
        return _item;
    }

    /**
     * Recomputes the given LiveData whenever BOkUserTable changes.
     */
    public static class TableObserver extends InvalidationTracker.Observer {
        public final ComputableLiveData<?> liveData;

        public TableObserver(ComputableLiveData<?> liveData) {
            // The table name passed here is how the tracker decides which writes trigger
            // onInvalidated.
            super("BOkUserTable");
            this.liveData = liveData;
        }

        @Override
        public void onInvalidated(Set<String> tables) {
            // invalidate makes the ComputableLiveData run compute again, re-querying and posting
            // the new result to active observers.
            liveData.invalidate();
        }
    }
}
