/*
 * Declares the account-table operations that UserRoomDao implements with SQL;
 * DatabaseHolder.getUserDao hands out the one instance.
 */
package okxx.paydb;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.List;

/**
 * Methods returning LiveData are observed for later changes; the rest return a single read or
 * write.
 */
public interface UserDao {


    void deleteById(int id);

    void updateAutoLoginById(int id, int autoLogin);

    /**
     * Arguments come in the SQL's bind order, with id last, not in UserEntity's field order.
     */
    void updateById(int autoLogin, String password, String userName, String token, int updateTime, int id);

    void updateEntity(UserEntity user);

    LiveData<UserEntity> getLatest();

    UserEntity getCurrent();

    UserEntity getByUserName(String userName);

    void insertEntity(UserEntity user);

    LiveData<List<UserEntity>> getAllLive();

    Cursor findByName(String name);

}
