/*
 * Stand-in for the SDK's backend (not part of the SDK): the account side of BackendStub —
 * register, the three logins and the tokens it issued, SMS codes it made, real name, phone
 * bind/unbind, password change, user info, online-verify tokens and role reports.
 */
package okstub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static okstub.BackendStub.md5;
import static okstub.BackendStub.need;
import static okstub.BackendStub.obj;

class Accounts {

    static class Account {
        String rid, username, password, phone, cname, idcard, verify;
        int age;
        final Set<String> tokens = new HashSet<>();
    }

    static class Role {
        String rid, serverid, roleid;
        int level;
    }

    final Map<String, Account> byRid = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();      // phone|type -> code
    final Map<String, String> lastCode = new HashMap<>();   // phone -> last code sent
    final Map<String, Role> roles = new LinkedHashMap<>();  // rid|serverid|roleid -> role
    int unverifiedState = 1;
    private int nextRid = 10001;
    private final Random random = new Random();
    /** The account named so, or the one bound to that phone. */
    Account find(String name) {
        for (Account a : byRid.values()) {
            if (a.username.equals(name)) {
                return a;
            }
        }
        return phoneOwner(name);
    }

    Account phoneOwner(String phone) {
        for (Account a : byRid.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** The account of the rid sent; refused if it issued none such. */
    Account user(Map<String, String> p) {
        Account a = byRid.get(p.get("rid"));
        if (a == null) {
            throw new BackendStub.Refusal(2000, "用户未登录或不存在");
        }
        return a;
    }

    boolean verifyIssued(String rid, String verify) {
        Account a = byRid.get(rid);
        return a != null && a.verify != null && a.verify.equals(verify);
    }

    /** The level held for that role, or -1. */
    int roleLevel(String rid, String serverid, String roleid) {
        Role r = roles.get(rid + "|" + serverid + "|" + roleid);
        return r == null ? -1 : r.level;
    }

    private Account create(String username, String password, String phone) {
        Account a = new Account();
        a.rid = String.valueOf(nextRid++);
        a.username = username;
        a.password = password;
        a.phone = phone;
        byRid.put(a.rid, a);
        return a;
    }

    private JsonObject loggedIn(Account a, boolean isNew) {
        String token = md5(a.rid + "|" + System.nanoTime() + "|" + random.nextInt());
        a.tokens.add(token);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return obj("rid", a.rid, "username", a.username, "token", token, "isnew", isNew ? "1" : "0",
                "age", a.age, "time", time, "vsign", md5(a.rid + a.username + time + BackendStub.SALT),
                "msg", "登录成功");
    }

    private void checkCode(String phone, String type, String code) {
        if (code == null || !code.trim().equals(codes.get(phone + "|" + type))) {
            throw new BackendStub.Refusal(2005, "验证码错误");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new BackendStub.Refusal(2011, "密码长度需为6-20位");
        }
    }

    JsonObject answer(String name, Map<String, String> p) {
        Account a;
        switch (name) {
            case "user/register": {
                String username = need(p, "username", "账号");
                String password = need(p, "password", "密码");
                if (!username.matches("[A-Za-z0-9_]{4,20}")) {
                    throw new BackendStub.Refusal(2012, "账号需为4-20位字母、数字或下划线");
                }
                checkPassword(password);
                if (find(username) != null) {
                    throw new BackendStub.Refusal(2002, "该账号已被注册");
                }
                return loggedIn(create(username, password, null), true);
            }
            case "user/login":
                a = find(need(p, "username", "账号"));
                if (a == null || a.password == null || !a.password.equals(need(p, "password", "密码"))) {
                    throw new BackendStub.Refusal(2001, "账号或密码错误");
                }
                return loggedIn(a, false);
            case "user/tokenLogin":
                a = find(need(p, "username", "账号"));
                if (a == null || !a.tokens.contains(p.get("token"))) {
                    throw new BackendStub.Refusal(2003, "登录已失效，请重新登录");
                }
                return loggedIn(a, false);
            case "user/freeLogin": {
                String phone = need(p, "phone", "手机号");
                checkCode(phone, "free", p.get("verify"));
                a = phoneOwner(phone);
                boolean isNew = a == null;
                return loggedIn(isNew ? create(phone, null, phone) : a, isNew);
            }
            case "sms/send": {
                String phone = need(p, "phone", "手机号");
                String type = need(p, "type", "验证码类型");
                if (!phone.matches("1\\d{10}")) {
                    throw new BackendStub.Refusal(2013, "手机号格式错误");
                }
                if (!type.equals("free") && !type.equals("bind") && !type.equals("find")) {
                    throw new BackendStub.Refusal(2014, "验证码类型错误");
                }
                if (type.equals("find") && phoneOwner(phone) == null) {
                    throw new BackendStub.Refusal(2004, "该手机号未绑定账号");
                }
                // No text message goes out, unlike a real SMS service: the code is only held in
                // `codes` and `lastCode`, where a test reads it back through
                // BackendStub.lastSmsCode.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "|" + type, code);
                lastCode.put(phone, code);
                return obj("phone", phone, "type", type, "msg", "验证码已发送");
            }
            case "user/info":
                a = user(p);
                return obj("rid", a.rid, "username", a.username, "phone", a.phone);
            case "user/detail":
                a = user(p);
                return obj("rid", a.rid, "username", a.username, "phone", a.phone, "cname", a.cname,
                        "age", a.age, "state", a.idcard == null ? unverifiedState : 0);
            case "user/realNameState":
                a = user(p);
                return obj("state", a.idcard == null ? unverifiedState : 0, "age", a.age,
                        "adult", a.age >= 18 ? 1 : 0, "cname", a.cname, "idcard", a.idcard);
            case "user/realName": {
                a = user(p);
                String cname = need(p, "cname", "真实姓名");
                String idcard = need(p, "idcard", "身份证号码").toUpperCase();
                if (a.idcard != null) {
                    throw new BackendStub.Refusal(2015, "该账号已完成实名认证");
                }
                int age = ageOf(idcard);
                if (cname.length() < 2 || age < 0) {
                    throw new BackendStub.Refusal(2016, "姓名或身份证号码有误");
                }
                a.cname = cname;
                a.idcard = idcard;
                a.age = age;
                return obj("state", 0, "age", age, "adult", age >= 18 ? 1 : 0, "cname", cname,
                        "idcard", idcard, "msg", "实名认证成功");
            }
            case "user/bind": {
                a = user(p);
                String phone = need(p, "phone", "手机号");
                if (a.phone != null) {
                    throw new BackendStub.Refusal(2007, "该账号已绑定手机号");
                }
                if (phoneOwner(phone) != null) {
                    throw new BackendStub.Refusal(2008, "该手机号已绑定其他账号");
                }
                checkCode(phone, "bind", p.get("verify"));
                a.phone = phone;
                return obj("rid", a.rid, "phone", phone, "msg", "绑定成功");
            }
            case "user/unbind": {
                a = user(p);
                String phone = need(p, "phone", "手机号");
                if (!phone.equals(a.phone)) {
                    throw new BackendStub.Refusal(2009, "手机号与绑定的手机号不一致");
                }
                checkCode(phone, "bind", p.get("verify"));
                a.phone = null;
                return obj("rid", a.rid, "msg", "解绑成功");
            }
            case "user/editPassword": {
                a = user(p);
                String phone = need(p, "phone", "手机号");
                String password = need(p, "password", "新密码");
                if (!phone.equals(a.phone)) {
                    throw new BackendStub.Refusal(2009, "手机号与绑定的手机号不一致");
                }
                checkCode(phone, "find", p.get("verify"));
                if (!password.equals(p.get("repassword"))) {
                    throw new BackendStub.Refusal(2010, "两次输入的密码不一致");
                }
                checkPassword(password);
                a.password = password;
                return obj("rid", a.rid, "msg", "密码修改成功");
            }
            case "user/registerReport":
                return obj("gameid", p.get("gameid"), "deviceid", p.get("deviceid"), "reported", 1);
            case "user/onlineVerify":
                a = user(p);
                a.verify = md5("verify|" + a.rid + "|" + System.nanoTime());
                return obj("verify", a.verify);
            case "role/create":
            case "role/login":
            case "role/level": {
                a = user(p);
                String roleid = need(p, "roleid", "角色ID");
                String key = a.rid + "|" + p.get("serverid") + "|" + roleid;
                Role r = roles.get(key);
                if (r == null) {
                    r = new Role();
                    r.rid = a.rid;
                    r.serverid = p.get("serverid");
                    r.roleid = roleid;
                    roles.put(key, r);
                }
                try {
                    r.level = Integer.parseInt(p.get("rolelevel"));
                } catch (NumberFormatException e) {
                    // a level that is no number keeps the held one
                }
                return obj("rid", a.rid, "roleid", roleid, "rolelevel", r.level);
            }
            default:
                throw new BackendStub.Refusal(404, "未知接口 " + name);
        }
    }

    /** Age from an 18-character ID number's birth date, or -1 if it is not one. */
    static int ageOf(String idcard) {
        if (!idcard.matches("\\d{17}[0-9X]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            int age = Period.between(birth, LocalDate.now()).getYears();
            return age < 0 || age > 150 ? -1 : age;
        } catch (Exception e) {
            return -1;
        }
    }
}
