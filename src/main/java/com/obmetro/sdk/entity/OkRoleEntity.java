/*
 * Mutable holder for the game's current role: ten public String fields, each with a getter and
 * setter that only read and write it. Times, levels, power and balance are all kept as text
 * without parsing, and a field that is never set stays null.
 */
package com.obmetro.sdk.entity;

/**
 * 游戏传入的角色信息
 */
public class OkRoleEntity {
    public String roleId; // 角色id
    public String roleName; // 角色名
    /**
     * The unit or format of the creation time is not fixed here; whatever string arrives is kept.
     */
    public String roleCreateTime; // 角色创建时间
    public String serverId; // 区服id
    public String serverName; // 区服名
    public String roleLevel; // 角色等级
    public String vipLevel; // vip等级
    /**
     * power is a String like the other numbers, so values such as "1.2e5" or "" are accepted as
     * they are.
     */
    public String power; // 战力
    public String balance; // 游戏货币数量
    public String currency; // 游戏货币名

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

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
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

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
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

    @Override
    public String toString() {
        // Every field is quoted, nulls included: a fresh entity prints roleId='null',
        // roleName='null' and so on, which looks the same as the literal string "null".
        return "OkRoleEntity{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleCreateTime='" + roleCreateTime + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", power='" + power + '\'' +
                ", balance='" + balance + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
