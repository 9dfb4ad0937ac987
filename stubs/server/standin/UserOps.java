// Stand-in for the app's backend (WcbService1): security, profile, authorisation and service operations
// (scheduled starts, messages, maintenance, violations, fence, tracks), computed from the stand-in's state.
package standin;

import standin.WcbServer.Rec;
import standin.WcbServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.WcbServer.error;
import static standin.WcbServer.fail;
import static standin.WcbServer.find;
import static standin.WcbServer.now;
import static standin.WcbServer.ok;

class UserOps {
    static final String[] RIGHTS = {"Engine", "Window", "Skylight", "Trunk", "FindCar", "DoorLock", "Track", "Diagnosis"};

    /** "2018/1/5  8:5", "2018-01-05 08:05[:00]" -> "2018-01-05 08:05"; null when not a date and time. */
    static String dateTime(String s) {
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(s == null ? "" : s);
        if (!m.find()) {
            return null;
        }
        return String.format(Locale.ROOT, "%s-%02d-%02d %02d:%02d", m.group(1), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
    }

    /** "2018/1/5", "2018-1-5" -> "2018-01-05". */
    static String date(String s) {
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(s == null ? "" : s);
        return m.find() ? String.format(Locale.ROOT, "%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3))) : null;
    }

    static Date parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(s);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    /** Adds a system message for a user (TypeID 5 = alarm). */
    static Rec message(WcbServer w, String userId, int type, String title, String contents) {
        Rec m = new Rec().p("MessageRID", w.id()).p("UserID", userId).p("TypeID", String.valueOf(type)).p("Title", title)
                .p("Contents", contents).p("InTime", now()).p("IsRead", "false").p("ReadTime", "");
        w.messages.add(m);
        return m;
    }

    /** Bookings whose time has come start the engine (as the terminal would) and become records. */
    static void runDue(WcbServer w) {
        Date now = new Date();
        for (Rec b : w.bookings) {
            if ("0".equals(b.s("State")) && !parse(b.s("StartTime")).after(now)) {
                b.p("State", "1").p("ActualStartTime", now());
                Rec t = find(w.terminals, "TerminalId", b.s("TerminalID"));
                Rec u = find(w.users, "UserID", b.s("UserID"));
                if (t != null && u != null && "1".equals(t.s("Online"))) {
                    CarOps.command(w, u, t, "4", "1," + b.s("AutoOffTime"), "BOOKING");
                    CarOps.stateChanged(w, t, 0x21);
                }
                message(w, b.s("UserID"), 2, "预约启动已执行", "您预约于 " + b.s("StartTime") + " 的启动已执行，"
                        + b.s("AutoOffTime") + " 分钟后自动熄火。");
            }
        }
    }

    static List<Rec> bookings(WcbServer w, Rec u, Req r, String state) {
        runDue(w);
        List<Rec> out = new ArrayList<Rec>();
        for (Rec b : w.bookings) {
            if (b.s("UserID").equals(u.s("UserID")) && state.equals(b.s("State"))
                    && (r.s("TerminalID") == null || r.s("TerminalID").equals(b.s("TerminalID")))) {
                out.add(new Rec().p("@", "BookingStart").p("RID", b.s("RID")).p("StartTime", b.s("StartTime"))
                        .p("AutoOffTime", b.s("AutoOffTime")).p("InTime", b.s("InTime")).p("TerminalID", b.s("TerminalID"))
                        .p("ActualStartTime", b.s("ActualStartTime")));
            }
        }
        return out;
    }

    /** Maintenance plan of the terminal's car: plan, last service and what remains (km, months). */
    static Rec maintain(WcbServer w, Rec t) {
        Rec c = find(w.cars, "CarID", t.s("CarID"));
        Rec m = c == null ? null : (Rec) c.get("Maintain");
        if (m == null) {
            m = new Rec().p("PlanMileage", "5000").p("PlanTime", "6").p("PreDateTime", now().substring(0, 10))
                    .p("PreMileage", t.s("Mileage"));
            if (c != null) {
                c.put("Maintain", m);
            }
        }
        Calendar due = Calendar.getInstance();
        due.setTime(parse(m.s("PreDateTime") + " 00:00"));
        due.add(Calendar.MONTH, m.i("PlanTime"));
        Calendar today = Calendar.getInstance();
        int months = (due.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + due.get(Calendar.MONTH) - today.get(Calendar.MONTH);
        int km = (int) (m.d("PlanMileage") - (t.d("Mileage") - m.d("PreMileage")));
        return new Rec().p("PlanMileage", m.s("PlanMileage")).p("PlanTime", m.s("PlanTime")).p("PreDateTime", m.s("PreDateTime"))
                .p("PreMileage", m.s("PreMileage")).p("RemainMileage", String.valueOf(Math.max(0, km)))
                .p("RemainTime", String.valueOf(Math.max(0, months)));
    }

    /** The car a request names by CarId (own or granted), else the selected one; with its terminal. */
    static Rec car(WcbServer w, Rec u, Req r) {
        Rec c = CarOps.usableCar(w, u, find(w.cars, "CarID", r.s("CarId")));
        return c != null ? c : CarOps.selectedCar(w, u);
    }

    static Rec carTerminal(WcbServer w, Rec c) {
        return c == null ? null : find(w.terminals, "TerminalSN", c.s("TerminalSN"));
    }

    static void register(WcbServer w) {
        Map<String, WcbServer.Op> ops = w.ops;
        // level-2 password, login password, phone, profile, feedback, authorisations
        ops.put("SetLevel2BasicPwd", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            if (!r.s("password", "").matches("\\d{6}")) {
                return error("-1");
            }
            if (!w.useCode(8, r.s("verifyCode"), r.s("verifyNumber", ""), u.s("MobilePhone"))) {
                return error("-6");
            }
            u.p("Pwd2", r.s("password"));
            return error("0");
        });
        ops.put("ChangeLevel2BasicPwd", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            if (u.s("Pwd2") == null || !u.s("Pwd2").equals(r.s("oldPassword"))) {
                return error("-207");
            }
            if (!r.s("password", "").matches("\\d{6}")) {
                return error("-1");
            }
            u.p("Pwd2", r.s("password"));
            return error("0");
        });
        ops.put("ForgetLevel2BasicPwd", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            if (!r.s("password", "").matches("\\d{6}")) {
                return error("-1");
            }
            if (!w.useCode(9, r.s("verifyCode"), r.s("verifyNumber", ""), u.s("MobilePhone"))) {
                return error("-6");
            }
            u.p("Pwd2", r.s("password"));
            return error("0");
        });
        ops.put("ChangePassWord", r -> {
            Rec u = w.user(r);
            String np = r.s("NewPassWord", "");
            if (u == null || !u.s("PassWord").equals(r.s("OldPassWord")) || np.length() < 8 || np.length() > 15) {
                return "false";
            }
            u.p("PassWord", np);
            return "true";
        });
        ops.put("UpdateMobileNumber", r -> {
            Rec u = w.user(r);
            String phone = r.s("mobile", "").trim();
            if (u == null) {
                return fail("-2", "登陆失效");
            }
            if (!phone.matches("\\d{11}")) {
                return fail("-1", "手机号码不正确");
            }
            if (find(w.users, "MobilePhone", phone) != null) {
                return fail("2", "该号码已被使用");
            }
            if (!w.useCode(2, r.s("verifyCode", "").trim(), phone)) {
                return fail("1", "验证码错误或过期");
            }
            u.p("MobilePhone", phone);
            return ok(null);
        });
        ops.put("UpdateMobilePhone", r -> {
            Rec u = w.user(r);
            String phone = r.s("MobilePhone", "").trim();
            if (u == null) {
                return "-2";
            }
            if (find(w.users, "MobilePhone", phone) != null) {
                return "2";
            }
            if (!w.useCode(2, r.s("VerificationCode"), phone)) {
                return "1";
            }
            u.p("MobilePhone", phone);
            return "0";
        });
        ops.put("GetUserInfoByUserId", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            return error("0").p("UserID", u.s("UserID")).p("MobilePhone", u.s("MobilePhone")).p("Nickname", u.s("NickName"))
                    .p("Province", u.s("Province")).p("ProvinceID", u.s("ProvinceID")).p("City", u.s("City"))
                    .p("CityID", u.s("CityID")).p("Address", u.s("Address"));
        });
        ops.put("UserInfoModify", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return "false";
            }
            if (r.s("Nickname") != null && !r.s("Nickname").trim().isEmpty()) {
                u.p("NickName", r.s("Nickname").trim());
            }
            for (String k : new String[]{"Province", "City", "Address"}) {
                if (r.s(k) != null) {
                    u.p(k, r.s(k));
                }
            }
            for (String k : new String[]{"ProvinceID", "CityID"}) {
                u.p(k, r.s(k, "0"));
            }
            return "true";
        });
        ops.put("AddFeedback", r -> {
            Rec u = w.user(r);
            if (u == null || r.s("FeedbackContent", "").trim().isEmpty()) {
                return "false";
            }
            w.feedbacks.add(new Rec().p("UserID", u.s("UserID")).p("Title", r.s("FeedbackTitle")).p("Content", r.s("FeedbackContent"))
                    .p("Email", r.s("FeedbackUserEmail")).p("QQ", r.s("FeedbackUserQQ")).p("Tel", r.s("FeedbackUserTel"))
                    .p("InTime", now()));
            message(w, u.s("UserID"), 1, "意见反馈已收到", "感谢您的反馈：" + r.s("FeedbackTitle", ""));
            return "true";
        });
        ops.put("AddCarEmpower_2", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            Rec c = CarOps.ownCar(w, u, r.s("CarId"));
            if (c == null) {
                return error("-115");
            }
            if (!"1".equals(c.s("CarState"))) {
                return error("-100");
            }
            Rec to = find(w.users, "MobilePhone", r.s("ToUserNumber", "").trim());
            if (to == null) {
                return error("-201");
            }
            if (to == u) {
                return error("-1");
            }
            if (find(w.grants, "CarID", c.s("CarID")) != null) {
                return error("-301");
            }
            String begin = dateTime(r.s("BeginTime")), end = dateTime(r.s("EndTime"));
            if (begin == null || end == null || !parse(end).after(parse(begin))) {
                return error("-1");
            }
            if (!w.useCode(6, r.s("VerifyCode"), r.s("VerifyNumber", ""), u.s("MobilePhone"))) {
                return error("-6");
            }
            Rec g = new Rec().p("EmpowerID", w.id()).p("CarID", c.s("CarID")).p("ToUserID", to.s("UserID"))
                    .p("BeginTime", begin).p("EndTime", end).p("InTime", now()).p("IsLock", r.s("IsLock", "false"));
            for (String k : RIGHTS) {
                g.p(k, r.s(k, "false"));
            }
            w.grants.add(g);
            message(w, to.s("UserID"), 1, "车辆授权", u.s("MobilePhone") + " 将车辆 " + c.s("CarNumber") + " 授权给您使用（"
                    + begin + " 至 " + end + "）。");
            return error("0");
        });
        ops.put("SetCarEmpowerValid", r -> {
            Rec u = w.user(r);
            Rec g = find(w.grants, "EmpowerID", r.s("EmpowerId"));
            if (u == null) {
                return error("-2");
            }
            if (g == null || CarOps.ownCar(w, u, g.s("CarID")) == null) {
                return error("-115");
            }
            g.p("IsLock", String.valueOf(Boolean.parseBoolean(r.s("IsLock"))));
            return error("0");
        });
        ops.put("DeleteCarEmpower", r -> {
            Rec u = w.user(r);
            Rec g = find(w.grants, "EmpowerID", r.s("EmpowerId"));
            if (u == null) {
                return error("-2");
            }
            if (g == null || (CarOps.ownCar(w, u, g.s("CarID")) == null && !u.s("UserID").equals(g.s("ToUserID")))) {
                return error("-104");
            }
            w.grants.remove(g);
            return error("0");
        });

        // scheduled starts
        WcbServer.Op addBooking = r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            Rec t = CarOps.terminal(w, u, r);
            String st = dateTime(r.s("StartTime"));
            int off = WcbServer.num(r.s("AutoOffTime"));
            if (t == null) {
                return error("-100");
            }
            if (st == null || !parse(st).after(new Date()) || off <= 0) {
                return error("-1");
            }
            Rec b = r.op.equals("AddBookingStart") ? null : find(w.bookings, "RID", r.s("RID"));
            if (b == null) {
                if (!r.op.equals("AddBookingStart")) {
                    return error("-1");
                }
                b = new Rec().p("RID", w.id()).p("UserID", u.s("UserID")).p("InTime", now()).p("State", "0");
                w.bookings.add(b);
            } else if (!u.s("UserID").equals(b.s("UserID")) || !"0".equals(b.s("State"))) {
                return error("-1");
            }
            b.p("TerminalID", t.s("TerminalId")).p("StartTime", st).p("AutoOffTime", String.valueOf(off));
            return error("0");
        };
        ops.put("AddBookingStart", addBooking);
        ops.put("UpdateBookingStart", addBooking);
        ops.put("DeleteBookingStart", r -> {
            Rec u = w.user(r);
            Rec b = find(w.bookings, "RID", r.s("RID"));
            if (u == null) {
                return error("-2");
            }
            if (b == null || !u.s("UserID").equals(b.s("UserID")) || !"0".equals(b.s("State"))) {
                return error("-1");
            }
            w.bookings.remove(b);
            return error("0");
        });
        ops.put("GetCurrentBookingStartList", r -> {
            Rec u = w.user(r);
            return u == null ? error("-2").p("Datas", new ArrayList<Rec>()) : error("0").p("Datas", bookings(w, u, r, "0"));
        });
        ops.put("GetRecordBookingStartList", r -> {
            Rec u = w.user(r);
            return u == null ? error("-2").p("Datas", new ArrayList<Rec>()) : error("0").p("Datas", bookings(w, u, r, "1"));
        });

        // system and alarm messages
        ops.put("GetSysMessages", r -> {
            Rec u = w.user(r);
            List<Rec> out = new ArrayList<Rec>();
            int size = r.i("PageSize") <= 0 ? 200 : r.i("PageSize"), last = r.i("LastID");
            for (int i = w.messages.size() - 1; u != null && i >= 0 && out.size() < size; i--) {
                Rec m = w.messages.get(i);
                if (m.s("UserID").equals(u.s("UserID")) && (last <= 0 || m.i("MessageRID") < last)) {
                    Rec o = new Rec().p("@", "SysMessage");
                    for (String k : new String[]{"MessageRID", "TypeID", "Title", "Contents", "InTime", "IsRead", "ReadTime"}) {
                        o.p(k, m.s(k));
                    }
                    out.add(o);
                }
            }
            return error(u == null ? "-2" : "0").p("MessageList", out);
        });
        ops.put("IsReadSysMessage", r -> {
            Rec u = w.user(r);
            Rec m = find(w.messages, "MessageRID", r.s("MessageRID"));
            if (u == null || m == null || !m.s("UserID").equals(u.s("UserID"))) {
                return "true";
            }
            String was = m.s("IsRead");
            m.p("IsRead", "true").p("ReadTime", "true".equals(was) ? m.s("ReadTime") : now());
            return was;
        });
        ops.put("DeleteSysMessage", r -> {
            Rec u = w.user(r);
            Rec m = find(w.messages, "MessageRID", r.s("MessageRID"));
            if (u == null || m == null || !m.s("UserID").equals(u.s("UserID"))) {
                return "false";
            }
            w.messages.remove(m);
            return "true";
        });

        // maintenance, fence, violations, tracks (Ksoap, JSON)
        w.u("GetCarMaintain", (r, u) -> {
            Rec t = carTerminal(w, car(w, u, r));
            return t == null ? fail("-100", "设备车辆未绑定") : ok(maintain(w, t));
        });
        w.u("SetCarMaintain", (r, u) -> {
            Rec c = car(w, u, r);
            Rec t = carTerminal(w, c);
            int months = WcbServer.num(r.s("PlanTime")), km = WcbServer.num(r.s("PlanMileage"));
            if (t == null) {
                return fail("-100", "设备车辆未绑定");
            }
            if (months <= 0 || km <= 0) {
                return fail("-1", "参数错误");
            }
            maintain(w, t);
            ((Rec) c.get("Maintain")).p("PlanTime", String.valueOf(months)).p("PlanMileage", String.valueOf(km));
            return ok(null);
        });
        w.u("CompleteCarMaintain", (r, u) -> {
            Rec c = car(w, u, r);
            Rec t = carTerminal(w, c);
            if (t == null) {
                return fail("-100", "设备车辆未绑定");
            }
            maintain(w, t);
            ((Rec) c.get("Maintain")).p("PreDateTime", now().substring(0, 10)).p("PreMileage", t.s("Mileage"));
            return ok(null);
        });
        w.u("GetMapFence", (r, u) -> {
            Rec c = car(w, u, r);
            Rec t = carTerminal(w, c);
            Rec f = c == null ? null : (Rec) c.get("Fence");
            if (f == null) {
                return ok(null);
            }
            return ok(new Rec().p("CenterLongitude", f.d("CenterLongitude")).p("CenterLatitude", f.d("CenterLatitude"))
                    .p("Radius", f.i("Radius")).p("IsOpen", t != null && "1".equals(t.s("S02"))));
        });
        w.u("SetMapFence", (r, u) -> {
            Rec c = car(w, u, r);
            if (c == null) {
                return fail("-103", "车辆不存在");
            }
            if (r.i("Radius") <= 0) {
                return fail("-1", "参数错误");
            }
            c.put("Fence", new Rec().p("CenterLongitude", r.d("CenterLongitude")).p("CenterLatitude", r.d("CenterLatitude"))
                    .p("Radius", r.i("Radius")));
            return ok(null);
        });
        w.u("CarWZQuery", (r, u) -> {
            Rec c = CarOps.usableCar(w, u, find(w.cars, "CarID", r.s("CarId")));
            if (c == null) {
                return fail("-103", "车辆不存在");
            }
            return ok(c.list("Violations"));
        });
        w.t("GetTrackDataSourceSwitch", (r, u, t) -> {
            String day = date(r.s("StartDate"));
            List<Rec> pts = new ArrayList<Rec>();
            for (Rec p : t.list("Tracks")) {
                if (day == null || p.s("InDatetime").startsWith(day)) {
                    pts.add(p);
                }
            }
            return ok(new Rec().p("Source", t.s("TrackSource") == null ? "1" : t.s("TrackSource")).p("Track", pts));
        });
        w.t("GetTrackPlayMapUrl", (r, u, t) -> ok("http://" + w.host() + "/track.html?terminalId=" + t.s("TerminalId")));
        ops.put("page:/track.html", r -> {
            Rec t = find(w.terminals, "TerminalId", r.s("terminalId"));
            return trackPage(t == null ? new ArrayList<Rec>() : t.list("Tracks"));
        });

        // admin: what an operator or a terminal adds
        ops.put("admin:addMessage", r -> {
            Rec u = find(w.users, "MobilePhone", r.s("phone"));
            if (u == null) {
                u = find(w.users, "UserID", r.s("userId"));
            }
            return message(w, u.s("UserID"), WcbServer.num(r.s("type", "1")), r.s("title", ""), r.s("contents", "")).s("MessageRID");
        });
        ops.put("admin:alarm", r -> {
            Rec t = find(w.terminals, "TerminalSN", r.s("sn"));
            for (String uid : CarOps.watchers(w, t)) {
                message(w, uid, 5, r.s("title", "车辆报警"), r.s("contents", "您的车辆发出警报，请及时查看。"));
                w.push(uid, 0x64, 0x21, WcbServer.num(r.s("voice", "49")));
            }
            return null;
        });
        ops.put("admin:addViolation", r -> {
            Rec c = find(w.cars, "CarNumber", r.s("carNumber"));
            c.list("Violations").add(new Rec().p("weiFaShiJian", r.s("time", now())).p("weiFaDiZhi", r.s("place", ""))
                    .p("weiFaXinWeiMingCheng", r.s("act", "")).p("faKuanJinE", r.s("fine", "0"))
                    .p("deductPoint", r.s("points", "0")));
            return c.list("Violations").size();
        });
        ops.put("admin:user", r -> { // a copy of a user (by phone) with its feedback; "Pwd2" sets the numeric password
            Rec u = find(w.users, "MobilePhone", r.s("phone"));
            u.p("Pwd2", r.s("Pwd2", u.s("Pwd2")));
            Map<String, Object> c = new java.util.HashMap<String, Object>(u);
            c.put("Feedback", find(w.feedbacks, "UserID", u.s("UserID")));
            return c;
        });
        ops.put("admin:runBookings", r -> {
            runDue(w);
            return null;
        });
    }

    /** The track playback page: trackPlay_run(date) steps through the day's points, trackPlay_stop() stops. */
    static String trackPage(List<Rec> pts) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>轨迹回放</title></head><body>"
                + "<div id=\"info\">请选择日期</div><div id=\"point\"></div><script>\n"
                + "var points = " + WcbServer.json(pts) + ";\nvar timer = null;\n"
                + "function pad(s) { var p = s.split(/\\D+/); return p[0] + '-' + ('0' + p[1]).slice(-2) + '-' + ('0' + p[2]).slice(-2); }\n"
                + "function trackPlay_stop() { if (timer) { clearInterval(timer); timer = null; } }\n"
                + "function trackPlay_run(d) { trackPlay_stop(); var day = pad(d);\n"
                + "  var list = points.filter(function (p) { return p.InDatetime.indexOf(day) == 0; });\n"
                + "  document.getElementById('info').innerHTML = day + ' 共 ' + list.length + ' 个轨迹点';\n"
                + "  var i = 0; timer = setInterval(function () { if (i >= list.length) { trackPlay_stop(); return; }\n"
                + "    var p = list[i++]; document.getElementById('point').innerHTML = p.InDatetime + ' ' + p.Latitude + ',' + p.Longitude;\n"
                + "  }, 500); }\n</script></body></html>";
    }
}
