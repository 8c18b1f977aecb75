// Stand-in for the CY CPS SDK's role record (com.cy.data.model.HdRoleParam), filled by OkCyCpsSdkImp by
// reflection: only the setters it calls; it tells what it was given.
package com.cy.data.model;

public class HdRoleParam {

    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " serverName=" + serverName;
    }
}
