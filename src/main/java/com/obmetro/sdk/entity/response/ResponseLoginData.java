/*
 * Account data passed to the game after a successful login. Setters keep the m prefix (setmUid)
 * while getters drop it, and mIsNew is exposed only through isNew().
 */
package com.obmetro.sdk.entity.response;

/**
 * 登录成功后回调给游戏的账号信息
 */
public class ResponseLoginData {
    public String mUid; // 用户id
    public String mUsername; // 用户名
    public String mIsNew; // "1" 为新注册账号
    /**
     * mAge stays 0 when never set, and getAge can't tell that apart from a real age of 0.
     */
    public int mAge; // 年龄
    public String mVsign; // 登录校验签名
    public String time; // 登录时间

    public String getUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    /**
     * Only the exact string "1" is true; null, "0", "true" or " 1" with a leading space all give
     * false.
     */
    public boolean isNew() {
        return "1".equals(mIsNew);
    }

    public void setmIsNew(String mIsNew) {
        this.mIsNew = mIsNew;
    }

    public int getAge() {
        return mAge;
    }

    public void setmAge(int mAge) {
        this.mAge = mAge;
    }

    public String getVsign() {
        return mVsign;
    }

    public void setmVsign(String mVsign) {
        this.mVsign = mVsign;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints the raw mIsNew string rather than isNew(), and prints mVsign in full.
        return "ResponseLoginData{" +
                "uid='" + mUid + '\'' +
                ", username='" + mUsername + '\'' +
                ", isNew='" + mIsNew + '\'' +
                ", age=" + mAge +
                ", vsign='" + mVsign + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
