/*
 * Mutable bag of payment parameters that the game fills in before paying. Every value is a String,
 * including levels and balance, and the fields are public, so the getters and setters are
 * conveniences only. Nothing here validates, trims or defaults anything, so an unset field stays
 * null. Unlike OkRoleEntity it has no toString, so printing it shows only the class name and hash
 * code.
 */
package com.obmetro.sdk.entity;

/**
 * 游戏传入的支付参数
 */
public class OkPayEntity {
    /**
     * roleId through currency repeat the OkRoleEntity field names, but the two classes share no
     * base type, so one can't be passed where the other is expected.
     */
    public String roleId; // 角色id
    public String roleName; // 角色名
    public String serverId; // 区服id
    public String serverName; // 区服名
    /**
     * Levels are kept as text; a value such as "12" is never turned into a number in this class.
     */
    public String roleLevel; // 角色等级
    public String vipLevel; // vip等级
    public String balance; // 游戏货币数量
    public String currency; // 游戏货币名
    public String productId; // 商品id
    public String productName; // 商品名称
    public String productDesc; // 商品描述
    /**
     * Stored exactly as the game passes it; no uniqueness or format check is made here.
     */
    public String gamecno; // 游戏订单号
    public String extraData; // 透传参数

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getGamecno() {
        return gamecno;
    }

    public void setGamecno(String gamecno) {
        this.gamecno = gamecno;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

}
