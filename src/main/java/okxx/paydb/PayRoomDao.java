/*
 * Implements PayDao over a RoomDatabase by hand, in the form Room generates. The constructor
 * builds two statement adapters, one INSERT OR REPLACE and one DELETE by id, and insert and delete
 * each wrap their adapter in a transaction. The two queries acquire a pooled RoomSQLiteQuery and
 * copy cursor columns into new BOkPayEntity objects by name. They close the cursor and release the
 * statement in finally on every path.
 */
package okxx.paydb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PayRoomDao implements PayDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter __insertionAdapterOfBOkPayEntity;
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfBOkPayEntity;

    public PayRoomDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBOkPayEntity = new EntityInsertionAdapter<BOkPayEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE lets a row that clashes on a key or unique value overwrite the old
                // one. nullif turns an id of 0 into NULL, so a new entity with the default id is
                // not stored under the literal key 0.
                return "INSERT OR REPLACE INTO `BOkPayTable`(`id`,`userId`,`orderId`,`price`,`payType`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BOkPayEntity value) {
                // Placeholder indexes are 1-based and follow the column list in createQuery: 1 id,
                // 2 userId, 3 orderId, 4 price, 5 payType. Changing either side means changing
                // both.
                stmt.bindLong(1, value.getId());
                // Each nullable String takes the bindNull branch when null, so a null field is
                // stored as SQL NULL.
                if (value.getUserId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserId());
                }
                if (value.getOrderId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getOrderId());
                }
                if (value.getPrice() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPrice());
                }
                if (value.getPayType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPayType());
                }
            }
        };
        this.__deletionAdapterOfBOkPayEntity = new EntityDeletionOrUpdateAdapter<BOkPayEntity>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone, so the other fields of the passed entity play no
                // part. Unlike insert, id 0 is bound as 0 here.
                return "DELETE FROM `BOkPayTable` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BOkPayEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insert(final BOkPayEntity bOkPayEntity) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the insert back, and the exception still reaches the caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBOkPayEntity.insert(bOkPayEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final BOkPayEntity bOkPayEntity) {
        __db.beginTransaction();
        try {
            // handle binds the id and runs the DELETE. Its affected-row count is dropped, so
            // callers cannot tell whether a row was removed.
            __deletionAdapterOfBOkPayEntity.handle(bOkPayEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<BOkPayEntity> getAll() {
        final String _sql = "select * from BOkPayTable";
        // There are zero arguments to bind. The statement comes from a shared pool and must be
        // released, which the finally block does after closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if the result lacks one of these columns, so a schema change without a
            // matching edit here fails on the first call.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
            final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
            final int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            // The list is sized from the row count, and an empty table gives an empty list, never
            // null.
            final List<BOkPayEntity> _result = new ArrayList<BOkPayEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BOkPayEntity _item;
                _item = new BOkPayEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpUserId;
                // getString returns null for a NULL column, so null fields written by insert come
                // back as null.
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpOrderId;
                _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                _item.setOrderId(_tmpOrderId);
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                _item.setPrice(_tmpPrice);
                final String _tmpPayType;
                _tmpPayType = _cursor.getString(_cursorIndexOfPayType);
                _item.setPayType(_tmpPayType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BOkPayEntity getByOrderId(final String OrderId) {
        final String _sql = "select * from BOkPayTable where orderId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null order id binds NULL, and orderId = NULL is never true in SQL. The result is then
        // null even when rows with a NULL orderId exist.
        if (OrderId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, OrderId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("orderId");
            final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
            final int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            final BOkPayEntity _result;
            // Only the first matching row is read, and the query has no ORDER BY, so when several
            // rows share the order id the database decides which one comes back. No match gives
            // null.
            if(_cursor.moveToFirst()) {
                _result = new BOkPayEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpOrderId;
                _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
                _result.setOrderId(_tmpOrderId);
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                _result.setPrice(_tmpPrice);
                final String _tmpPayType;
                _tmpPayType = _cursor.getString(_cursorIndexOfPayType);
                _result.setPayType(_tmpPayType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
