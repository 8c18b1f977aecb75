/*
 * Plain holder for one row of BOkPayTable: PayRoomDao fills each field from the cursor through the
 * setters and binds the fields back through the getters, and toString prints every field for
 * logging.
 */
package okxx.paydb;

public class BOkPayEntity {
    /**
     * Zero means no key yet, because PayRoomDao's insert binds the id through nullif, so 0 reaches
     * the database as NULL.
     */
    public int id;
    public String orderId;
    public String userId;
    public String price;
    public String payType;

    public int getId() {
        return id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "BOkPayEntity{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", price='" + price + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPrice() {
        return price;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
