/*
 * Contract for storing, deleting, listing and looking up pay records by order id.
 */
package okxx.paydb;

import java.util.List;

public interface PayDao {
    void insert(BOkPayEntity bOkPayEntity);

    void delete(BOkPayEntity bOkPayEntity);

    List<BOkPayEntity> getAll();

    BOkPayEntity getByOrderId(String OrderId);

}
