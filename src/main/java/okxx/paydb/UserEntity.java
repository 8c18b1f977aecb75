/*
 * Plain holder whose fields map one to one onto the BOkUserTable columns; UserRoomDao fills it
 * from cursors with readEntity and writes it with bindEntity.
 */
package okxx.paydb;

/**
 * Row of BOkUserTable: an account saved on this device. An id of 0 marks an unsaved record that
 * gets a generated id on insert. loginType: 0 visitor, 1 normal, 2 phone; autoLogin 1 marks the
 * account that logged in last.
 */
public class UserEntity {
    /**
     * insertEntity doesn't copy the generated id back into this object, so a freshly inserted
     * entity still holds 0 until it is read again.
     */
    public int id;
    public String userName;
    public String password;
    public String token;
    public int loginType;
    /**
     * Several rows may hold 1; readers take the one with the largest updateTime.
     */
    public int autoLogin;
    /**
     * Seconds since the epoch.
     */
    public int updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }
}
