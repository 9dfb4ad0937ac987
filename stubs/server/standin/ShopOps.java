// Stand-in for the app's backend (WcbService1): service plans, function activation, promotion, orders, addresses,
// balances and agents (Ksoap.Tuiguang), computed from the stand-in's state. Alipay/WeChat payments stay
// unpaid until WcbServer.markPaid(orderNo) (what the payment provider would report); balance payments are direct.
package standin;

import standin.WcbServer.Rec;
import standin.WcbServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.WcbServer.all;
import static standin.WcbServer.fail;
import static standin.WcbServer.find;
import static standin.WcbServer.now;
import static standin.WcbServer.ok;

class ShopOps {
    final WcbServer w;
    final List<Rec> orders = new ArrayList<Rec>();
    final List<Rec> payments = new ArrayList<Rec>();
    final List<Rec> withdrawals = new ArrayList<Rec>();
    final List<Rec> addresses = new ArrayList<Rec>();
    final List<Rec> logs = new ArrayList<Rec>();

    ShopOps(WcbServer w) {
        this.w = w;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /** A balance change (kind: balance, lcoin, agent). */
    void log(Rec u, String kind, double change, String remark) {
        String field = kind.equals("lcoin") ? "Lcoin" : kind.equals("agent") ? "AgentBalance" : "Balance";
        u.p(field, kind.equals("lcoin") ? String.valueOf((int) (u.d(field) + change)) : money(u.d(field) + change));
        logs.add(new Rec().p("UserID", u.s("UserID")).p("Kind", kind).p("changeType", change >= 0 ? "1" : "2")
                .p("change", kind.equals("lcoin") ? String.valueOf((int) Math.abs(change)) : money(Math.abs(change)))
                .p("inTime", now()).p("remark", remark));
    }

    List<Rec> logs(Rec u, String kind) {
        List<Rec> out = new ArrayList<Rec>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            Rec l = logs.get(i);
            if (l.s("UserID").equals(u.s("UserID")) && l.s("Kind").equals(kind)) {
                out.add(new Rec().p("changeType", l.s("changeType")).p("change", l.s("change")).p("inTime", l.s("inTime"))
                        .p("remark", l.s("remark")));
            }
        }
        return out;
    }

    static Map<?, ?> entry(WcbServer w, String list, String k, String v) {
        for (Object o : (List<?>) w.data.get(list)) {
            if (v == null || v.equals(String.valueOf(((Map<?, ?>) o).get(k)))) {
                return (Map<?, ?>) o;
            }
        }
        return null;
    }

    /** A sales member: set by the operator, owner of a bound device, or buyer of a paid device order. */
    boolean member(Rec u) {
        if ("true".equals(u.s("SellMember"))) {
            return true;
        }
        for (Rec c : all(w.cars, "UserID", u.s("UserID"))) {
            if ("1".equals(c.s("CarState"))) {
                return true;
            }
        }
        for (Rec o : all(orders, "UserID", u.s("UserID"))) {
            if (o.i("memberOrder_orderState") >= 2) {
                return true;
            }
        }
        return false;
    }

    /** Profit figures of a member: sales of referred paid orders (10 %), withdrawals in progress and paid out. */
    Rec profit(Rec u) {
        double sales = 0, total = 0, taken = 0, frozen = 0;
        for (Rec o : all(orders, "Tuijianrenid", u.s("UserID"))) {
            if (o.i("memberOrder_orderState") >= 2) {
                sales += o.d("memberOrder_amount");
                total += o.d("Profit");
            }
        }
        for (Rec x : all(withdrawals, "UserID", u.s("UserID"))) {
            if (x.s("Kind").equals("profit")) {
                taken += x.s("withdrawState").equals("3") ? x.d("amount") : 0;
                frozen += x.s("withdrawState").matches("[12]") ? x.d("amount") : 0;
            }
        }
        return new Rec().p("totalSales", money(sales)).p("totalProfit", money(total)).p("currentProfit", money(total - taken))
                .p("takeProfit", money(taken)).p("disableProfit", money(frozen))
                .p("currentCanTakeProfit", money(total - taken - frozen));
    }

    Rec payment(Rec u, String kind, double amount, int method, Rec ref) {
        Rec p = new Rec().p("orderNo", "WCB" + System.currentTimeMillis() + w.id()).p("UserID", u.s("UserID"))
                .p("Kind", kind).p("Amount", money(amount)).p("PayMethod", String.valueOf(method)).p("Paid", "false")
                .p("Ref", ref).p("InTime", now());
        payments.add(p);
        return p;
    }

    /** Balance payment (method 1) when the balance covers it; else an unpaid Alipay/WeChat order. */
    Object pay(Rec u, String kind, double amount, int method, Rec ref) {
        if (method != 1 && method != 2 && method != 3) {
            return fail("-1001", "不支持该支付方式");
        }
        if (method == 1 && u.d("Balance") < amount) {
            return fail("-1004", "余额不足");
        }
        Rec p = payment(u, kind, amount, method, ref);
        if (method == 1) {
            log(u, "balance", -amount, kind.equals("plan") ? "购买服务套餐" : kind.equals("func") ? "功能开通" : "购买设备");
            paid(p);
        }
        return ok(new Rec().p("orderNo", p.s("orderNo")).p("isPaid", "true".equals(p.s("Paid"))));
    }

    /** What a completed payment does. */
    void paid(Rec p) {
        p.p("Paid", "true").p("PayTime", now());
        Rec ref = (Rec) p.get("Ref");
        switch (p.s("Kind")) {
            case "goods":
                ref.p("memberOrder_orderState", 2).p("memberOrder_payTime", now());
                Rec referrer = find(w.users, "UserID", ref.s("Tuijianrenid"));
                if (referrer != null) {
                    ref.p("Profit", money(ref.d("memberOrder_amount") * 0.1));
                    UserOps.message(w, referrer.s("UserID"), 1, "推广分润", "您推荐的订单 " + ref.s("memberOrder_orderNo")
                            + " 已付款，分润 " + ref.s("Profit") + " 元。");
                }
                break;
            case "plan":
                ref.p("ServiceDays", String.valueOf(ref.i("ServiceDays") + ref.i("PlanDays")));
                break;
            default:
                for (int i = 1; i <= 12; i++) {
                    ref.p(String.format("F%02d", i), "1");
                }
                ref.p("FuncPaid", "1");
        }
    }

    Rec address(Rec a) {
        return new Rec().p("id", a.s("id")).p("toName", a.s("toName")).p("telNumber", a.s("telNumber")).p("area1", a.s("area1"))
                .p("area2", a.s("area2")).p("area3", a.s("area3")).p("area4", a.s("area4")).p("address", a.s("address"))
                .p("isDefault", "true".equals(a.s("isDefault")));
    }

    Object saveAddress(Req r, Rec u, Rec a) {
        if (r.s("ToName", "").trim().isEmpty() || r.s("TelNumber", "").trim().isEmpty() || r.s("Address", "").trim().isEmpty()) {
            return fail("-1", "参数错误");
        }
        for (String k : new String[]{"ToName", "TelNumber", "Area1", "Area2", "Area3", "Area4", "Address"}) {
            a.p(Character.toLowerCase(k.charAt(0)) + k.substring(1), r.s(k, ""));
        }
        List<Rec> mine = all(addresses, "UserID", u.s("UserID"));
        if (Boolean.parseBoolean(r.s("IsDefault")) || mine.size() <= 1) {
            for (Rec x : mine) {
                x.p("isDefault", String.valueOf(x == a));
            }
        }
        return ok(null);
    }

    static void register(WcbServer w) {
        ShopOps s = new ShopOps(w);
        // service plans and function activation
        w.u("GetTerminalServiceStateInfoView", (r, u) -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec c : all(w.cars, "UserID", u.s("UserID"))) {
                Rec t = UserOps.carTerminal(w, c);
                if (t != null) {
                    long used = Math.max(0, (System.currentTimeMillis() - UserOps.parse(t.s("ServiceBegin").substring(0, 16))
                            .getTime()) / 86400000L);
                    out.add(new Rec().p("carId", c.s("CarID")).p("carNumber", c.s("CarNumber"))
                            .p("carBrandLogoUrl", "0".equals(c.s("CarBrandID")) ? ""
                                    : "http://app.vendor.example/res/upload/carBrandLogo/" + c.s("CarBrandID") + ".png")
                            .p("servicePlan", "1").p("useServiceDay", String.valueOf(used))
                            .p("leftOverServiceDay", String.valueOf(Math.max(0, t.i("ServiceDays") - used))));
                }
            }
            return ok(out);
        });
        WcbServer.UOp plans = (r, u) -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Object o : (List<?>) w.data.get("plans")) {
                Map<?, ?> m = (Map<?, ?>) o;
                out.add(new Rec().p("planId", m.get("planId")).p("name", m.get("name")).p("descr", m.get("descr"))
                        .p("price", m.get("price")));
            }
            return ok(out);
        };
        w.u("GPSServicePlan_GetList", plans);
        w.u("GetGPSServicePlanList", plans);
        w.u("GPSServicePlanPay_BaseV", (r, u) -> {
            Map<?, ?> plan = entry(w, "plans", "planId", r.s("PlanId", ""));
            Rec t = UserOps.carTerminal(w, UserOps.car(w, u, r));
            if (plan == null) {
                return fail("-1002", "没有该套餐");
            }
            if (t == null) {
                return fail("-100", "设备车辆未绑定");
            }
            t.p("PlanDays", String.valueOf(plan.get("days")).replaceAll("\\.0$", ""));
            return s.pay(u, "plan", Double.parseDouble(String.valueOf(plan.get("price"))), r.i("PayMethod"), t);
        });
        w.u("TerminalFunc_Pay", (r, u) -> {
            Rec t = find(w.terminals, "TerminalSN", r.s("Text", "").trim());
            if (t == null) {
                return fail("-102", "设备不存在");
            }
            if ("1".equals(t.s("FuncPaid"))) {
                return fail("-1401", "该设备功能已开通");
            }
            return s.pay(u, "func", Double.parseDouble(w.data.s("functionPrice")), r.i("PayMethod"), t);
        });
        w.t("TerminalActivation", (r, u, t) -> {
            if ("1".equals(t.s("Activated"))) {
                return fail("-1124", "设备已激活");
            }
            int pkg = r.i("PackageType");
            if (pkg != 1 && pkg != 2) {
                return fail("-1", "参数错误");
            }
            t.p("Activated", "1").p("ServiceBegin", now()).p("ServiceDays", String.valueOf(365 * pkg));
            Rec ref = find(w.users, "UserID", r.s("Tuijianrenid", "").trim());
            if (ref != null && ref != u) {
                s.log(ref, "lcoin", 100, "推荐激活 " + t.s("TerminalSN"));
            }
            return ok(null);
        });
        // promotion: membership, profit, withdrawals, ranking, QR, referrer
        w.u("GetUserIsSellMember", (r, u) -> s.member(u) ? ok(null) : fail("-1121", "您还不是推广会员"));
        w.u("GetMySellProfitData", (r, u) -> ok(s.profit(u)));
        w.u("GetMySellProfitTopData", (r, u) -> {
            List<Rec> rank = new ArrayList<Rec>();
            for (Rec x : w.users) {
                Rec p = s.profit(x);
                if (p.d("totalProfit") > 0) {
                    rank.add(new Rec().p("name", x.s("NickName")).p("profit", p.s("totalProfit")));
                }
            }
            rank.sort(Comparator.comparingDouble((Rec x) -> -x.d("profit")));
            for (int i = 0; i < rank.size(); i++) {
                Rec x = new Rec().p("rowId", String.valueOf(i + 1));
                x.putAll(rank.get(i));
                rank.set(i, x);
            }
            return ok(rank);
        });
        w.u("GetMySellQRCodeData", (r, u) -> ok(new Rec().p("url", "http://" + w.host() + "/qr.png?id=" + u.s("UserID"))
                .p("name", u.s("NickName")).p("area", u.s("Province") + u.s("City")).p("privacy", false)));
        w.u("GetMySellSellMemberInfo", (r, u) -> {
            Rec x = find(w.users, "UserID", r.s("Tuijianrenid", "").trim());
            if (x == null || !s.member(x)) {
                return fail("-1122", "推荐人不是直销会员");
            }
            String ph = x.s("MobilePhone");
            return ok(new Rec().p("name", x.s("NickName")).p("mobilePhone", ph.substring(0, 3) + "****" + ph.substring(ph.length() - 4)));
        });
        w.u("GetSettlementAccountInfo", (r, u) -> {
            Rec a = (Rec) u.get("Settlement");
            if (a == null) {
                return ok(null);
            }
            Rec out = new Rec();
            for (String k : new String[]{"accountName", "idCardNo", "accountType", "accountId", "subBank", "verifyState"}) {
                out.p(k, k.equals("accountType") ? (Object) a.i(k) : a.s(k));
            }
            return ok(out);
        });
        w.u("SubmitSettlementAccountInfo", (r, u) -> {
            int type = r.i("AccountType");
            if (r.s("AccountName", "").trim().isEmpty() || r.s("AccountId", "").trim().isEmpty() || type < 2 || type > 4) {
                return fail("-1", "参数错误");
            }
            String verify = money((1 + w.rnd.nextInt(99)) / 100.0);
            u.put("Settlement", new Rec().p("accountName", r.s("AccountName")).p("idCardNo", r.s("IdCardNo", ""))
                    .p("accountType", String.valueOf(type)).p("accountId", r.s("AccountId")).p("subBank", r.s("SubBank", ""))
                    .p("verifyState", "0").p("verifyMoney", verify));
            System.out.println("WcbServer transfer of " + verify + " to account " + r.s("AccountId") + " (verification)");
            return ok(null);
        });
        w.u("CheckSettlementAccountVerifyMoney", (r, u) -> {
            Rec a = (Rec) u.get("Settlement");
            if (a == null || Math.abs(r.d("Money") - a.d("verifyMoney")) > 0.001 || r.s("Money", "").trim().isEmpty()) {
                return fail(a == null ? "-1101" : "-1103", "验证金额错误");
            }
            a.p("verifyState", "1");
            return ok(null);
        });
        WcbServer.UOp profitWithdraw = (r, u) -> {
            boolean agent = r.op.startsWith("Agent_");
            Rec a = (Rec) u.get("Settlement");
            double amount = r.d("Amount");
            if (!agent && (a == null || !"1".equals(a.s("verifyState")))) {
                return fail(a == null ? "-1101" : "-1103", "请先完善并验证结算账户");
            }
            if (amount <= 0) {
                return fail("-1", "参数错误");
            }
            if (amount > (agent ? u.d("AgentBalance") : s.profit(u).d("currentCanTakeProfit"))) {
                return fail("-1104", "余额不足");
            }
            if (agent) {
                s.log(u, "agent", -amount, "提现");
            }
            s.withdrawals.add(new Rec().p("id", w.id()).p("UserID", u.s("UserID")).p("Kind", agent ? "agent" : "profit")
                    .p("amount", money(amount)).p("inTime", now()).p("toAccountType", a == null ? "2" : a.s("accountType"))
                    .p("toAccountId", a == null ? u.s("MobilePhone") : a.s("accountId")).p("withdrawState", "1"));
            return ok(null);
        };
        w.u("ApplySellProfitWithdraw", profitWithdraw);
        w.u("Agent_ApplyBalanceWithdraw", profitWithdraw);
        WcbServer.UOp withdrawList = (r, u) -> {
            List<Rec> out = new ArrayList<Rec>();
            String kind = r.op.startsWith("Agent_") ? "agent" : "profit";
            for (int i = s.withdrawals.size() - 1; i >= 0; i--) {
                Rec x = s.withdrawals.get(i);
                if (x.s("UserID").equals(u.s("UserID")) && x.s("Kind").equals(kind)) {
                    out.add(new Rec().p("amount", x.s("amount")).p("inTime", x.s("inTime")).p("toAccountType", x.s("toAccountType"))
                            .p("toAccountId", x.s("toAccountId")).p("withdrawState", x.s("withdrawState")));
                }
            }
            return ok(out);
        };
        w.u("GetSellProfitWithdrawList", withdrawList);
        w.u("Agent_GetBalanceWithdrawList", withdrawList);
        // balances
        w.u("GetMyBalance", (r, u) -> ok(new Rec().p("balance", money(u.d("Balance"))).p("disableBalance", money(u.d("DisableBalance")))));
        w.u("GetMyBalanceLog", (r, u) -> ok(s.logs(u, "balance")));
        w.u("GetMyLcoin", (r, u) -> ok(String.valueOf(u.i("Lcoin"))));
        w.u("GetMyLcoinLog", (r, u) -> ok(s.logs(u, "lcoin")));
        w.u("Agent_GetBalance", (r, u) -> "true".equals(u.s("Agent")) ? ok(money(u.d("AgentBalance"))) : fail("-8", "您不是代理商"));
        w.u("Agent_GetMyBalanceLog", (r, u) -> ok(s.logs(u, "agent")));
        // device orders
        w.u("GetMySellGoodsData", (r, u) -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Object o : (List<?>) w.data.get("goods")) {
                Map<?, ?> m = (Map<?, ?>) o;
                out.add(new Rec().p("name", m.get("name")).p("descr", m.get("descr")).p("price", m.get("price"))
                        .p("marketPrice", m.get("marketPrice")));
            }
            return ok(out);
        });
        w.u("SubmitMySellLCBHOrder", (r, u) -> {
            Map<?, ?> g = entry(w, "goods", "name", null);
            String ref = r.s("Tuijianrenid", "").trim();
            Rec x = find(w.users, "UserID", ref);
            if (!ref.isEmpty() && (x == null || !s.member(x))) {
                return fail("-1122", "推荐人不是直销会员");
            }
            double price = Double.parseDouble(String.valueOf(g.get("price")));
            Rec o = new Rec().p("UserID", u.s("UserID")).p("Tuijianrenid", ref).p("BuyWay", r.s("BuyWay", "2"))
                    .p("memberOrder_orderState", 1).p("memberOrder_takeDeliveryType", 1).p("memberOrder_orderIsOK", "False")
                    .p("memberOrder_inTime", now()).p("memberOrder_payTime", "").p("memberOrder_deliveryTime", "")
                    .p("memberOrder_expressName", "").p("memberOrder_expressWaybillNo", "").p("memberOrder_toName", "")
                    .p("memberOrder_toArea", "").p("memberOrder_toAddress", "").p("memberOrder_amount", money(price))
                    .p("goods_name", g.get("name")).p("goods_descr", g.get("descr"));
            Object res = s.pay(u, "goods", price, r.i("PayMethod"), o);
            if (res.toString().contains("\"status\":\"0\"")) {
                Rec p = s.payments.get(s.payments.size() - 1);
                o.p("memberOrder_orderNo", p.s("orderNo"));
                s.orders.add(o);
            }
            return res;
        });
        w.u("GetMySellOrderList", (r, u) -> {
            List<Rec> out = new ArrayList<Rec>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                Rec o = s.orders.get(i);
                if (o.s("UserID").equals(u.s("UserID"))) {
                    Rec x = new Rec();
                    for (Map.Entry<String, Object> e : o.entrySet()) {
                        if (e.getKey().startsWith("memberOrder_") || e.getKey().startsWith("goods_")) {
                            x.put(e.getKey(), e.getValue());
                        }
                    }
                    out.add(x);
                }
            }
            return ok(out);
        });
        w.u("CompleteMySellLCBHOrder", (r, u) -> {
            Rec o = find(s.orders, "memberOrder_orderNo", r.s("orderNo"));
            int state = o == null || !o.s("UserID").equals(u.s("UserID")) ? 0 : o.i("memberOrder_orderState");
            if (state != 2) {
                return fail(state == 0 ? "-1200" : state == 1 ? "-1201" : "-1202", "订单不存在、未付款或已关闭");
            }
            int take = r.i("takeDeliveryType");
            Rec a = find(s.addresses, "id", r.s("addressId"));
            if (take < 1 || take > 3 || (take == 1 && (a == null || !a.s("UserID").equals(u.s("UserID"))))) {
                return fail(take == 1 ? "-221" : "-1", take == 1 ? "收货地址不存在" : "参数错误");
            }
            o.p("memberOrder_takeDeliveryType", take).p("memberOrder_orderIsOK", "True").p("BuyerMessage", r.s("buyerMessage", ""))
                    .p("CarBrandID", r.s("brandId", "")).p("CarTypeID", r.s("typeId", "")).p("CarStyleID", r.s("styleId", ""))
                    .p("CarNumber", r.s("chepai", "")).p("CarYear", r.s("nianfen", "")).p("CarDisplacement", r.s("pailiang", ""));
            if (a != null && take == 1) {
                o.p("memberOrder_toName", a.s("toName")).p("memberOrder_toArea", a.s("area1") + a.s("area2") + a.s("area3") + a.s("area4"))
                        .p("memberOrder_toAddress", a.s("address"));
            }
            return ok(null);
        });
        // delivery addresses
        w.u("GetMyAddressList", (r, u) -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec a : all(s.addresses, "UserID", u.s("UserID"))) {
                out.add(s.address(a));
            }
            return ok(out);
        });
        w.u("AddMyAddress", (r, u) -> {
            if (all(s.addresses, "UserID", u.s("UserID")).size() >= 5) {
                return fail("-220", "收货地址添加数量超限");
            }
            Rec a = new Rec().p("id", w.id()).p("UserID", u.s("UserID")).p("isDefault", "false");
            s.addresses.add(a);
            Object res = s.saveAddress(r, u, a);
            if (!res.toString().contains("\"status\":\"0\"")) {
                s.addresses.remove(a);
            }
            return res;
        });
        w.u("UpdateMyAddress", (r, u) -> {
            Rec a = find(s.addresses, "id", r.s("Id"));
            return a == null || !a.s("UserID").equals(u.s("UserID")) ? fail("-221", "收货地址不存在") : s.saveAddress(r, u, a);
        });
        w.u("UpdateMyAddressIsDefault", (r, u) -> {
            Rec a = find(s.addresses, "id", r.s("Id"));
            if (a == null || !a.s("UserID").equals(u.s("UserID"))) {
                return fail("-221", "收货地址不存在");
            }
            for (Rec x : all(s.addresses, "UserID", u.s("UserID"))) {
                x.p("isDefault", String.valueOf(x == a));
            }
            return ok(null);
        });
        w.u("DeleteMyAddress", (r, u) -> {
            Rec a = find(s.addresses, "id", r.s("Id"));
            if (a == null || !a.s("UserID").equals(u.s("UserID"))) {
                return fail("-221", "收货地址不存在");
            }
            s.addresses.remove(a);
            List<Rec> mine = all(s.addresses, "UserID", u.s("UserID"));
            if ("true".equals(a.s("isDefault")) && !mine.isEmpty()) {
                mine.get(0).p("isDefault", "true");
            }
            return ok(null);
        });
        // admin: billing and operator
        w.ops.put("admin:markPaid", r -> {
            Rec p = find(s.payments, "orderNo", r.s("orderNo"));
            if (p == null || "true".equals(p.s("Paid"))) {
                return false;
            }
            s.paid(p);
            return true;
        });
        w.ops.put("admin:payments", r -> {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Rec p : s.payments) {
                Rec x = new Rec();
                x.putAll(p);
                x.remove("Ref");
                out.add(x);
            }
            return out;
        });
        w.ops.put("admin:setUser", r -> {
            Rec u = find(w.users, "MobilePhone", r.s("phone"));
            for (String k : new String[]{"SellMember", "Agent", "AgentBalance", "Balance", "DisableBalance", "Lcoin", "NickName", "Pwd2"}) {
                if (r.s(k) != null) {
                    u.p(k, r.s(k));
                }
            }
            return u.s("UserID");
        });
        w.ops.put("admin:recharge", r -> {
            Rec u = find(w.users, "MobilePhone", r.s("phone"));
            s.log(u, "balance", r.d("amount"), r.s("remark", "充值"));
            return u.s("Balance");
        });
        w.ops.put("admin:settlement", r -> {
            Rec a = (Rec) find(w.users, "MobilePhone", r.s("phone")).get("Settlement");
            return a == null ? null : a.s("verifyMoney");
        });
        w.ops.put("admin:withdrawState", r -> {
            for (Rec x : s.withdrawals) {
                if (r.s("id") == null || x.s("id").equals(r.s("id"))) {
                    x.p("withdrawState", r.s("state"));
                }
            }
            return null;
        });
        w.ops.put("admin:ship", r -> {
            Rec o = find(s.orders, "memberOrder_orderNo", r.s("orderNo"));
            o.p("memberOrder_orderState", WcbServer.num(r.s("state", "3"))).p("memberOrder_deliveryTime", now())
                    .p("memberOrder_expressName", r.s("express", "顺丰速运")).p("memberOrder_expressWaybillNo", r.s("waybill", w.id()));
            return null;
        });
    }
}
