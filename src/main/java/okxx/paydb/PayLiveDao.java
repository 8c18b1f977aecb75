package okxx.paydb;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.List;

/**
 * Methods returning LiveData are observed for later changes; the rest return a single read or
 * write.
 */
public interface PayLiveDao {


    void deleteById(int id);

    void updateTypeById(int id, int type);

    void insertOrder(int id, String name, String gradeName, String token, int avatar, int action);

    void updateEntity(UserEntity user);

    LiveData<UserEntity> getLatest();

    UserEntity getCurrent();

    UserEntity getByOrderId(String orderId);

    void insertEntity(UserEntity user);

    LiveData<List<UserEntity>> getAllLive();

    Cursor findByName(String name);

}
