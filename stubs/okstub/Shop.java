/*
 * Stand-in for the SDK's backend (not part of the SDK): the money side of BackendStub — products,
 * orders (unpaid until a test's own markPaid), the total paid, the rebate centre (tasks, balance,
 * received rebates, Alipay bind) and the plain HTML pages (pay page, order page, Alipay
 * authorisation, H5 login, rebate share).
 */
package okstub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static okstub.BackendStub.GSON;
import static okstub.BackendStub.md5;
import static okstub.BackendStub.need;
import static okstub.BackendStub.obj;

class Shop {

    static class Order {
        String cno, rid, productid, productname, paytype, gamecno;
        int cents;
        int status = 1; // 1 unpaid, 2 paid
    }

    static class Wallet {
        int balance, total; // cents
        boolean alipay;
        final Set<String> received = new HashSet<>();
    }

    /** A rebate task: reach a role level or a total paid (yuan) to claim amount cents. */
    static class Task {
        final String confid, typeid, desc;
        final int cents, level, paid;

        Task(String confid, String typeid, int cents, int level, int paid, String desc) {
            this.confid = confid;
            this.typeid = typeid;
            this.cents = cents;
            this.level = level;
            this.paid = paid;
            this.desc = desc;
        }
    }

    private static final String[][] PRODUCTS = {
            {"6", "60钻石", "6.00"}, {"30", "300钻石", "30.00"}, {"68", "680钻石", "68.00"}, {"month", "月卡", "30.00"}};
    private static final Task[] TASKS = {
            new Task("101", "1", 100, 10, -1, "角色等级达到10级"),
            new Task("102", "1", 300, 30, -1, "角色等级达到30级"),
            new Task("201", "2", 60, -1, 6, "累计充值满6元"),
            new Task("202", "2", 300, -1, 30, "累计充值满30元")};
    private static final String[] EXCHANGE = {"1", "5", "10"};

    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Wallet> wallets = new HashMap<>();
    final Set<String> hids = new HashSet<>();
    private int seq = 1;
    private final BackendStub stub;

    Shop(BackendStub stub) {
        this.stub = stub;
    }

    static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static int cents(String yuan) {
        try {
            return (int) Math.round(Double.parseDouble(yuan) * 100);
        } catch (Exception e) {
            return -1;
        }
    }

    /** id, name, price of a held product; an id not held is refused. */
    private static String[] product(String id) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        throw new BackendStub.Refusal(4002, "商品不存在");
    }

    int paidCents(String rid) {
        int sum = 0;
        for (Order o : orders.values()) {
            if (o.rid.equals(rid) && o.status == 2) {
                sum += o.cents;
            }
        }
        return sum;
    }

    Wallet wallet(String rid) {
        Wallet w = wallets.get(rid);
        if (w == null) {
            w = new Wallet();
            wallets.put(rid, w);
        }
        return w;
    }

    boolean markPaid(String cno) {
        Order o = orders.get(cno);
        if (o == null) {
            return false;
        }
        o.status = 2;
        return true;
    }

    boolean bindAlipay(String rid) {
        if (!stub.accounts.byRid.containsKey(rid)) {
            return false;
        }
        wallet(rid).alipay = true;
        return true;
    }

    JsonObject rebateParams() {
        String hid = md5("hid|" + System.nanoTime());
        hids.add(hid);
        return obj("rebatestatus", "1", "hid", hid);
    }

    /** 0 not yet reached, 1 claimable, 2 received. */
    private int status(Task t, Accounts.Account a, Map<String, String> p) {
        if (wallet(a.rid).received.contains(t.confid)) {
            return 2;
        }
        if (t.level >= 0) {
            int level = stub.accounts.roleLevel(a.rid, p.get("serverid"), p.get("roleid"));
            if (level < 0) {
                try {
                    level = Integer.parseInt(p.get("rolelevel"));
                } catch (NumberFormatException e) {
                    level = 0;
                }
            }
            return level >= t.level ? 1 : 0;
        }
        return paidCents(a.rid) >= t.paid * 100 ? 1 : 0;
    }

    /** The rebate centre's refusals: 5005 without real name, 7001 without a bound phone. */
    private static void checkVerified(Accounts.Account a) {
        if (a.idcard == null) {
            throw new BackendStub.Refusal(5005, "请先完成实名认证");
        }
        if (a.phone == null) {
            throw new BackendStub.Refusal(7001, "请先绑定手机号");
        }
    }

    JsonObject answer(String name, Map<String, String> p) {
        Accounts.Account a;
        if (name.equals("pay/product")) {
            String[] pr = product(need(p, "productid", "商品ID"));
            return obj("productid", pr[0], "productname", pr[1], "price", pr[2], "param", pr[0] + "|" + pr[2]);
        }
        a = stub.accounts.user(p);
        if (name.startsWith("rebate/") && !hids.contains(p.get("hid"))) {
            throw new BackendStub.Refusal(6001, "返利活动已失效，请重新登录");
        }
        Wallet w = wallet(a.rid);
        switch (name) {
            case "pay/order": {
                String[] pr = product(need(p, "productid", "商品ID"));
                Order o = new Order();
                o.cno = "OK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq++);
                o.rid = a.rid;
                o.productid = pr[0];
                o.productname = pr[1];
                o.cents = cents(pr[2]);
                o.paytype = need(p, "paytype", "支付方式");
                o.gamecno = p.get("gamecno");
                orders.put(o.cno, o);
                return obj("cno", o.cno, "url", stub.payUrl() + "order?cno=" + o.cno, "price", pr[2],
                        "paytype", o.paytype, "productid", o.productid, "gamecno", o.gamecno);
            }
            case "pay/status": {
                Order o = orders.get(need(p, "cno", "订单号"));
                if (o == null || !o.rid.equals(a.rid)) {
                    throw new BackendStub.Refusal(4001, "订单不存在");
                }
                return obj("cno", o.cno, "status", o.status);
            }
            case "pay/totalPay": {
                int total = paidCents(a.rid) / 100;
                return obj("totalpay", total, "data", obj("totalpay", total));
            }
            case "rebate/init": {
                List<JsonObject> types = new ArrayList<>();
                types.add(obj("typename", "等级红包", "typeid", "1"));
                types.add(obj("typename", "充值红包", "typeid", "2"));
                List<JsonObject> exchange = new ArrayList<>();
                for (String e : EXCHANGE) {
                    exchange.add(obj("exchangeMoney", e));
                }
                return obj("content", "1. 完成任务即可领取红包；\n2. 红包余额可兑换到已绑定的支付宝账号；\n3. 领取和兑换前需完成实名认证并绑定手机号。",
                        "download", stub.root() + "rebate/share?rid=" + a.rid,
                        "rebateType", GSON.toJson(types), "rebateExchange", GSON.toJson(exchange),
                        "money", yuan(w.balance), "time", String.valueOf(System.currentTimeMillis() / 1000));
            }
            case "rebate/user":
                return obj("mobile", a.phone == null ? 0 : 1, "aliuser", w.alipay ? 1 : 0,
                        "money", yuan(w.balance), "totalmoney", yuan(w.total));
            case "rebate/show": {
                String typeid = need(p, "typeid", "红包类型");
                List<JsonObject> list = new ArrayList<>();
                for (Task t : TASKS) {
                    if (t.typeid.equals(typeid)) {
                        list.add(obj("confid", t.confid, "rebateamount", yuan(t.cents), "rebatedesc", t.desc,
                                "status", status(t, a, p)));
                    }
                }
                return obj("typeid", typeid, "rebateList", GSON.toJson(list));
            }
            case "rebate/receive": {
                checkVerified(a);
                String confid = need(p, "confid", "红包ID");
                for (Task t : TASKS) {
                    if (t.confid.equals(confid)) {
                        int s = status(t, a, p);
                        if (s != 1) {
                            throw new BackendStub.Refusal(6002, s == 2 ? "该红包已领取" : "任务未完成，暂不能领取");
                        }
                        w.received.add(confid);
                        w.balance += t.cents;
                        w.total += t.cents;
                        return obj("confid", confid, "money", yuan(w.balance), "totalmoney", yuan(w.total), "msg", "领取成功");
                    }
                }
                throw new BackendStub.Refusal(6003, "红包不存在");
            }
            case "rebate/exchange": {
                checkVerified(a);
                String amount = need(p, "amount", "兑换金额");
                if (!w.alipay) {
                    throw new BackendStub.Refusal(6004, "请先绑定支付宝");
                }
                boolean offered = false;
                for (String e : EXCHANGE) {
                    offered |= cents(e) == cents(amount);
                }
                if (!offered) {
                    throw new BackendStub.Refusal(6005, "兑换金额有误");
                }
                if (w.balance < cents(amount)) {
                    throw new BackendStub.Refusal(6006, "红包余额不足");
                }
                w.balance -= cents(amount);
                return obj("amount", amount, "money", yuan(w.balance), "msg", "兑换成功，请留意支付宝到账");
            }
            case "rebate/aliAuth":
                checkVerified(a);
                if (w.alipay) {
                    return obj("status", "1");
                }
                return obj("status", "0", "url", stub.root() + "alipay/auth?rid=" + a.rid);
            default:
                throw new BackendStub.Refusal(404, "未知接口 " + name);
        }
    }

    // ------------------------------------------------------------------ pages (plain HTML)

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The page at path, or null (404). */
    String page(String path, Map<String, String> q) {
        if (path.startsWith("/pay/order")) {
            Order o = orders.get(q.get("cno"));
            if (o == null) {
                return null;
            }
            return html("订单支付", "<p>订单号：" + esc(o.cno) + "</p><p>商品：" + esc(o.productname) + "</p><p>金额：￥"
                    + yuan(o.cents) + "</p><p>支付方式：" + esc(o.paytype) + "</p>"
                    + "<p><a href=\"okgamepayover:success\">我已完成支付</a></p>"
                    + "<p><a href=\"okgamepayover:fail\">支付遇到问题</a></p>");
        }
        if (path.startsWith("/pay")) {
            return html("收银台", "<p>商品：" + esc(q.get("productName")) + "（" + esc(q.get("productDesc")) + "）</p><p>金额：￥"
                    + esc(q.get("price")) + "</p>"
                    + "<p><a href=\"okgamepay:alipay\">支付宝支付</a></p>"
                    + "<p><a href=\"okgamepay:wechat\">微信支付</a></p>"
                    + "<p><a href=\"okgamepayover:fail\">取消支付</a></p>");
        }
        if (path.startsWith("/alipay/auth")) {
            return bindAlipay(q.get("rid")) ? html("支付宝授权", "<p>授权成功，请返回游戏。</p>") : null;
        }
        if (path.startsWith("/rebate/share")) {
            return html("一起来玩", "<p>邀请码：" + esc(q.get("rid")) + "</p>");
        }
        if (path.startsWith("/h5/login")) {
            return html("登录", "<p>请在游戏内登录。</p>");
        }
        return null;
    }
}
