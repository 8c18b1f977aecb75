/*
 * Carries one purchase request as plain mutable state: the buyer and order, the product, the
 * in-game role and its server, the role's currency balance and VIP level, the price, a channel tag
 * and an Android Context. Every field is public, so callers may assign fields directly or through
 * the accessors. The accessors only read or write the field, so nulls and any text pass through
 * unchanged. Price, level, balance and power are stored as strings, so whoever reads them does any
 * numeric parsing.
 */
package okxx.model;

import android.content.Context;

public class PayInfo {

	/**
	 * userId has no getter or setter, so it is only read or written through the field itself.
	 */
	public String userId;//用户id
	public String orderId;//订单id
	public String productId;
	public String productName;//商品名称
	public String productDesc;
	
	public String roleId;
	public String roleName;
	public String serverId;
	public String serverName;
	public String level;
	/**
	 * power also has no accessor and is set by direct field access.
	 */
	public String power;
	
	public String currency;//游戏货币名
	public String balance;//游戏货币数量
	public String vip;
	
	/**
	 * Held as text, so a value such as "6.00" is kept exactly as given, and nothing here checks
	 * that it is a number.
	 */
	public String price;
	
	public String channel;//渠道名
	public String extraData;//额外数据
	
	/**
	 * toString leaves this field out, so logging the object never prints the Context.
	 */
	public Context context;//上下文
	
	
	public String getRoleName() {
		return roleName;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getProductId() {
		return productId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getProductName() {
		return productName;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getLevel() {
		return level;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	
	/**
	 * Lists every field except context under the label BOkPay, and unset fields print as null. For
	 * example, a new object with only price set to "6" renders price='6' and userId='null'.
	 */
	@Override
	public String toString() {
		return "BOkPay{" +
				"userId='" + userId + '\'' +
				", orderId='" + orderId + '\'' +
				", productId='" + productId + '\'' +
				", productName='" + productName + '\'' +
				", productDesc='" + productDesc + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", level='" + level + '\'' +
				", power='" + power + '\'' +
				", currency='" + currency + '\'' +
				", balance='" + balance + '\'' +
				", vip='" + vip + '\'' +
				", price='" + price + '\'' +
				", channel='" + channel + '\'' +
				", extraData='" + extraData + '\'' +
				'}';
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductDesc() {
		return productDesc;
	}
	public String getServerId() {
		return serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public String getChannel() {
		return channel;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getExtraData() {
		return extraData;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public Context getContext() {
		return context;
	}
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setContext(Context context) {
		this.context = context;
	}
}
