/*
 * Describes a game role for a report: its identity, server, level, power, creation time, currency
 * balance and VIP level, plus an int reportType that selects the kind of report. Fields are public
 * and the setters only assign, so values are stored unchecked.
 */
package okxx.model;

public class RoleInfo {

	public String roleId;
	public String roleName;
	public String serverId;
	public String serverName;
	public String level;
	/**
	 * power, level and balance are strings, so numeric-looking values are stored as given.
	 */
	public String power;
	public String roleCreateTime;
	
	public String currency;//货币类型
	public String balance;//角色余额
	
	public String vip;
	
	/**
	 * An int, so an object that is never given a type holds 0.
	 */
	public int reportType;//接口类型
	
	public void setVip(String vip) {
		this.vip = vip;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setReportType(int reportType) {
		this.reportType = reportType;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public int getReportType() {
		return reportType;
	}
	public String getRoleName() {
		return roleName;
	}
	
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Starts with reportType, printed unquoted as a number, then the string fields quoted under
	 * the label BOkRole, and unset strings print as null.
	 */
	@Override
	public String toString() {
		return "BOkRole{" +
				"reportType=" + reportType +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", level='" + level + '\'' +
				", power='" + power + '\'' +
				", roleCreateTime='" + roleCreateTime + '\'' +
				", currency='" + currency + '\'' +
				", balance='" + balance + '\'' +
				", vip='" + vip + '\'' +
				'}';
	}
	
	public String getServerId() {
		return serverId;
	}
	public String getVip() {
		return vip;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
}
