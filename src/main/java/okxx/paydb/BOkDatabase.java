/*
 * Declares the two DAO accessors Room needs; the concrete subclass supplies the tables and one DAO
 * of each kind.
 */
package okxx.paydb;

import android.arch.persistence.room.RoomDatabase;

/**
 * The SDK's database: pay orders (BOkPayTable) and saved accounts (BOkUserTable). Room's builder
 * makes BOkDatabase_Impl, which is written out by hand like the DAOs.
 */
public abstract class BOkDatabase extends RoomDatabase {

    public abstract PayDao payDao();

    public abstract UserDao userDao();
}
