// Stand-in for the app's backend (WcbService1): car, terminal and command operations and what a
// terminal reports, computed from the state the stand-in keeps for each terminal.
package standin;

import standin.WcbServer.Rec;
import standin.WcbServer.Req;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import static standin.WcbServer.all;
import static standin.WcbServer.error;
import static standin.WcbServer.fail;
import static standin.WcbServer.find;
import static standin.WcbServer.now;
import static standin.WcbServer.ok;

class CarOps {
    static final Timer TIMER = new Timer("WcbServer-terminal", true);
    static final String[] STATE = {"Online", "Lock", "Engine", "Trunk", "AntiTheft", "DoorFL", "DoorFR", "DoorBL",
            "DoorBR", "WindowFL", "WindowFR", "WindowBL", "WindowBR", "Skylight"};

    static Rec newTerminal(String id, String sn) {
        Rec t = new Rec().p("TerminalId", id).p("TerminalSN", sn).p("CarID", null);
        for (String k : STATE) {
            t.p(k, "0");
        }
        t.p("Online", "1").p("Lock", "1").p("BatteryVolt", "12.6").p("Lat", "28.239604").p("Lon", "113.136367")
                .p("GpsNum", "9").p("SignalLevel", "4").p("IsLocation", "1").p("PointTime", now())
                .p("TirePressureFL", "2.4").p("TirePressureFR", "2.4").p("TirePressureBL", "2.3").p("TirePressureBR", "2.3")
                .p("TireFL", "000000").p("TireFR", "000000").p("TireBL", "000000").p("TireBR", "000000")
                .p("S01", "1").p("S02", "0").p("S03", "0").p("BtPwd", "123456").p("BtMac", "").p("Mileage", "0")
                .p("Version", "2.1.6").p("Upgrading", "0").p("Faults", new ArrayList<Rec>()).p("Tracks", new ArrayList<Rec>())
                .p("ServiceBegin", now()).p("ServiceDays", "365");
        for (int i = 1; i <= 12; i++) {
            t.p(String.format("F%02d", i), "1");
        }
        return t;
    }

    /** A small solid PNG (car logos, QR codes the app loads as pictures). */
    static byte[] png(int seed) {
        try {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(seed & 0xFF, (seed >> 8) & 0xFF, (seed >> 16) & 0xFF).getRGB();
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static void later(WcbServer w, long ms, Runnable r) {
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (w) {
                    r.run();
                }
            }
        }, ms);
    }

    /** The user's own car (owner only). */
    static Rec ownCar(WcbServer w, Rec u, String carId) {
        Rec c = find(w.cars, "CarID", carId);
        return c != null && u != null && u.s("UserID").equals(c.s("UserID")) ? c : null;
    }

    /** A car the user may use: own, or granted, valid (not locked) and within its time. */
    static Rec usableCar(WcbServer w, Rec u, Rec c) {
        if (c == null || u == null) {
            return null;
        }
        if (u.s("UserID").equals(c.s("UserID"))) {
            return c;
        }
        for (Rec g : all(w.grants, "CarID", c.s("CarID"))) {
            String now = now().substring(0, 16);
            if (u.s("UserID").equals(g.s("ToUserID")) && "false".equals(g.s("IsLock"))
                    && g.s("BeginTime").compareTo(now) <= 0 && g.s("EndTime").compareTo(now) > 0) {
                return c;
            }
        }
        return null;
    }

    /** The terminal a request names (TerminalID / TerminalId / SN / carId), if the user may use its car. */
    static Rec terminal(WcbServer w, Rec u, Req r) {
        Rec t = find(w.terminals, "TerminalId", r.s("TerminalID"));
        if (t == null) {
            t = find(w.terminals, "TerminalSN", r.s("SN"));
        }
        if (t == null) {
            Rec c = find(w.cars, "CarID", r.s("carId"));
            t = c == null ? null : find(w.terminals, "TerminalSN", c.s("TerminalSN"));
        }
        if (t == null && u != null) {
            Rec c = selectedCar(w, u);
            t = c == null ? null : find(w.terminals, "TerminalSN", c.s("TerminalSN"));
        }
        return t != null && usableCar(w, u, find(w.cars, "CarID", t.s("CarID"))) != null ? t : null;
    }

    static Rec selectedCar(WcbServer w, Rec u) {
        Rec sel = null;
        for (Rec c : w.myCars(u)) {
            sel = sel == null || c.s("CarID").equals(u.s("SelectedCarId")) ? c : sel;
        }
        return sel == null ? null : find(w.cars, "CarID", sel.s("CarID"));
    }

    /** Owner and grantees of the terminal's car: whom the terminal's reports reach. */
    static List<String> watchers(WcbServer w, Rec t) {
        List<String> out = new ArrayList<String>();
        Rec c = find(w.cars, "CarID", t.s("CarID"));
        if (c != null) {
            out.add(c.s("UserID"));
            for (Rec g : all(w.grants, "CarID", c.s("CarID"))) {
                out.add(g.s("ToUserID"));
            }
        }
        return out;
    }

    /** The terminal reports new state: 0x64 0x21 <what> to everyone watching its car. */
    static void stateChanged(WcbServer w, Rec t, int what) {
        for (String uid : watchers(w, t)) {
            w.push(uid, 0x64, 0x21, what);
        }
    }

    static String onOff(String v, String on, String off) {
        return "1".equals(v) ? on : off;
    }

    /** The car state as named fields (GetCarStateInfoCurrent21/22) with the texts the screens compare. */
    static Rec state(Rec t) {
        return new Rec().p("terminalId", t.s("TerminalId"))
                .p("engine", onOff(t.s("Engine"), "启动", "熄火"))
                .p("doorLock", onOff(t.s("Lock"), "关锁", "开锁"))
                .p("trunk", onOff(t.s("Trunk"), "后备箱打开", "后备箱关闭"))
                .p("antiTheft", onOff(t.s("AntiTheft"), "设防状态", "解除设防"))
                .p("doorFL", onOff(t.s("DoorFL"), "左前门打开", "左前门关闭"))
                .p("doorFR", onOff(t.s("DoorFR"), "右前门打开", "右前门关闭"))
                .p("doorBL", onOff(t.s("DoorBL"), "左后门打开", "左后门关闭"))
                .p("doorBR", onOff(t.s("DoorBR"), "右后门打开", "右后门关闭"))
                .p("skylight", onOff(t.s("Skylight"), "天窗打开", "天窗关闭"))
                .p("windowFL", onOff(t.s("WindowFL"), "左前窗打开", "左前窗关闭"))
                .p("windowFR", onOff(t.s("WindowFR"), "右前窗打开", "右前窗关闭"))
                .p("windowBL", onOff(t.s("WindowBL"), "左后窗打开", "左后窗关闭"))
                .p("windowBR", onOff(t.s("WindowBR"), "右后窗打开", "右后窗关闭"))
                .p("batteryVoltage", t.s("BatteryVolt"))
                .p("tirePressureFL", t.s("TirePressureFL")).p("tirePressureFR", t.s("TirePressureFR"))
                .p("tirePressureBL", t.s("TirePressureBL")).p("tirePressureBR", t.s("TirePressureBR"))
                .p("latitude", t.s("Lat")).p("longitude", t.s("Lon")).p("gpsState", t.s("Online"));
    }

    /** Adds a point to the terminal's track (position and engine state at that time). */
    static void track(Rec t) {
        t.list("Tracks").add(new Rec().p("Latitude", t.s("Lat")).p("Longitude", t.s("Lon")).p("InDatetime", now())
                .p("EngineState", "1".equals(t.s("Engine"))));
    }

    /**
     * What a command does on the terminal: returns null when applied, else an error code. Names: 1 windows
     * (1 close, 2 open, 3 vent), 2 sunroof (1 open, 2 close), 3 doors (1 unlock, 2 lock), 4 engine ("1,min" or
     * "255,min" start, 2 stop), 5 trunk (1 open), 7 find car, 57 diagnosis (1 read, 2 clear faults), 132 firmware
     * (1 upgrade, 0 cancel).
     */
    static String apply(WcbServer w, Rec t, Rec u, String name, String value) {
        String v = value == null ? "" : value;
        switch (name) {
            case "1":
                for (String k : new String[]{"WindowFL", "WindowFR", "WindowBL", "WindowBR"}) {
                    t.p(k, v.equals("1") ? "0" : "1");
                }
                return null;
            case "2":
                t.p("Skylight", v.equals("1") ? "1" : "0");
                return null;
            case "3":
                t.p("Lock", v.equals("2") ? "1" : "0");
                return null;
            case "4":
                if (v.startsWith("1,") || v.startsWith("255,")) {
                    t.p("Engine", "1").p("EngineMinutes", v.substring(v.indexOf(',') + 1));
                    track(t);
                } else {
                    t.p("Engine", "0");
                    track(t);
                }
                return null;
            case "5":
                t.p("Trunk", v.equals("1") ? "1" : "0");
                return null;
            case "7":
                return null;
            case "57":
                if (v.equals("2")) {
                    t.list("Faults").clear();
                }
                return null;
            case "132":
                if (v.equals("1")) {
                    upgrade(w, t, u.s("UserID"));
                } else {
                    t.p("Upgrading", "0");
                }
                return null;
            default:
                return "-1";
        }
    }

    /** Firmware upgrade: progress 0x84 (current, count) every 0.6 s, then (-1, -1) and the new version. */
    static void upgrade(WcbServer w, Rec t, String uid) {
        t.p("Upgrading", "1");
        final int count = 3;
        for (int i = 1; i <= count + 1; i++) {
            final int step = i;
            later(w, 600L * i, () -> {
                if (!"1".equals(t.s("Upgrading"))) {
                    return;
                }
                if (step <= count) {
                    w.push(uid, 0x84, step, count);
                } else {
                    t.p("Version", w.data.s("firmware")).p("Upgrading", "0");
                    w.push(uid, 0x84, 0xFF, 0xFF);
                }
            });
        }
    }

    /** Sends a command to the car's terminal: recorded; when online, answered 0x63 over the live channel. */
    static Rec command(WcbServer w, Rec u, Rec t, String name, String value, String via) {
        Rec cmd = new Rec().p("CommandId", w.id()).p("UserID", u.s("UserID")).p("TerminalId", t.s("TerminalId"))
                .p("CommandName", name).p("CommandValue", value).p("Via", via).p("InTime", now())
                .p("State", "1".equals(t.s("Online")) || !"GPRS".equals(via) ? "1" : "0");
        w.commands.add(cmd);
        if (!"1".equals(cmd.s("State"))) {
            return cmd;
        }
        String err = apply(w, t, u, name, value);
        if (err != null) {
            return cmd.p("State", "-1");
        }
        if (!"GPRS".equals(via)) {
            return cmd.p("State", "2");
        }
        later(w, 1500, () -> {
            cmd.p("State", "2");
            if (!name.equals("132")) { // an upgrade answers with its 0x84 progress instead
                w.push(u.s("UserID"), 0x63, 0x63, WcbServer.num(name) & 0xFF, 0x00);
            }
            if (name.equals("7")) {
                w.push(u.s("UserID"), 0x64, 0x21, 0x33);
            }
            if (!name.equals("132") && !name.equals("57")) {
                stateChanged(w, t, 0x21);
                stateChanged(w, t, 0x22);
            }
        });
        return cmd;
    }

    static List<Rec> tree(WcbServer w, String type, String parent) {
        List<Rec> out = new ArrayList<Rec>();
        for (Object o : (List<?>) ((Map<?, ?>) w.data.get("tree")).get(type)) {
            List<?> row = (List<?>) o;
            if (String.valueOf(WcbServer.num(row.get(1).toString())).equals(String.valueOf(WcbServer.num(parent)))) {
                out.add(new Rec().p("@", "TreeData").p("ID", String.valueOf(WcbServer.num(row.get(0).toString())))
                        .p("Name", row.get(2)));
            }
        }
        return out;
    }

    static boolean validCar(Req r) {
        return r.s("CarNumber") != null && !r.s("CarNumber").trim().isEmpty();
    }

    static void fillCar(WcbServer w, Rec c, Req r) {
        for (String k : new String[]{"CarNumber", "CarBrandID", "CarTypeID", "CarStyleID", "CarVIN", "CarEnginenumber",
                "CarBuyDate", "CarCheckDate", "CarInsuranceDate", "CarInsuranceCompany"}) {
            String v = r.s(k);
            if (v != null) {
                c.p(k, k.endsWith("ID") ? String.valueOf(WcbServer.num(v)) : v.trim());
            }
        }
    }

    static void register(WcbServer w) {
        Map<String, WcbServer.Op> ops = w.ops;
        ops.put("GetTreeDatasByTypeIdAndParentId", r -> tree(w, r.s("typeId", "2"), r.s("parentId", "0")));
        ops.put("AddCar", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return "-2";
            }
            if (!validCar(r)) {
                return "-109";
            }
            if (WcbServer.all(w.cars, "UserID", u.s("UserID")).size() >= 10) {
                return "-113";
            }
            Rec c = w.newCar(u.s("UserID"), r.s("CarNumber").trim());
            fillCar(w, c, r);
            return c.s("CarID");
        });
        ops.put("UpdateCarInfo", r -> {
            Rec c = ownCar(w, w.user(r), r.s("CarID"));
            if (c == null || !validCar(r)) {
                return "false";
            }
            fillCar(w, c, r);
            return "true";
        });
        ops.put("DeleteCar", r -> {
            Rec u = w.user(r);
            Rec c = ownCar(w, u, r.s("CarID"));
            if (c == null) {
                return "false";
            }
            Rec t = find(w.terminals, "TerminalSN", c.s("TerminalSN"));
            if (t != null) {
                t.p("CarID", null);
            }
            w.cars.remove(c);
            w.grants.removeAll(all(w.grants, "CarID", c.s("CarID")));
            if (c.s("CarID").equals(u.s("SelectedCarId"))) {
                u.p("SelectedCarId", null);
            }
            return "true";
        });
        ops.put("BindTerminal", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return "-2";
            }
            Rec c = ownCar(w, u, r.s("CarId"));
            if (c == null) {
                return "5";
            }
            Rec t = find(w.terminals, "TerminalSN", r.s("TerminalSerialNumber", "").trim());
            if (t == null) {
                return "1";
            }
            if (t.s("CarID") != null && !t.s("CarID").equals(c.s("CarID"))) {
                return "2";
            }
            if (!w.useCode(4, r.s("VerificationCode"), u.s("MobilePhone"), r.s("MobilePhone", ""))) {
                return "4";
            }
            w.bind(c, t);
            u.p("SelectedCarId", c.s("CarID"));
            UserOps.message(w, u.s("UserID"), 1, "设备绑定成功", "车辆 " + c.s("CarNumber") + " 已绑定设备 " + t.s("TerminalSN") + "。");
            return "0";
        });
        ops.put("BindTerminalChange", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return fail("-2", "登陆失效");
            }
            Rec c = ownCar(w, u, r.s("carId"));
            if (c == null) {
                return fail("-103", "车辆不存在");
            }
            Rec t = find(w.terminals, "TerminalSN", r.s("terminalImei", "").trim());
            if (t == null) {
                return fail("-102", "设备不存在");
            }
            if (t.s("CarID") != null && !t.s("CarID").equals(c.s("CarID"))) {
                return fail("-114", "该设备已经绑定");
            }
            if (!w.useCode(4, r.s("verifyCode"), u.s("MobilePhone"), r.s("mobile", ""))) {
                return fail("-6", "验证码错误或过期");
            }
            w.bind(c, t);
            return ok(WcbServer.list(new Rec().p("requState", "2").p("carId", c.s("CarID")).p("terminalImei", t.s("TerminalSN"))));
        });
        ops.put("GetCarStateInfoCurrent23", r -> { // a data contract: every member, zeros without a terminal
            Rec t = terminal(w, w.user(r), r);
            Rec out = error(t == null ? "-100" : "0").p("TerminalID", t == null ? "" : t.s("TerminalId"));
            for (String k : new String[]{"TirePressureFL", "TirePressureFR", "TirePressureBL", "TirePressureBR"}) {
                out.p(k, t == null ? "0" : t.s(k));
            }
            return out.p("InTime", now());
        });
        ops.put("GetCarStateInfoCurrent24", r -> {
            Rec t = terminal(w, w.user(r), r);
            return t == null ? error("-100") : error("0").p("TerminalID", t.s("TerminalId")).p("Mileage", t.s("Mileage"))
                    .p("BatteryVoltage", t.s("BatteryVolt")).p("InTime", now());
        });
        WcbServer.Op faults = r -> {
            Rec t = terminal(w, w.user(r), r);
            if (t == null) {
                return error("-100").p("Datas", new ArrayList<Rec>());
            }
            List<Rec> out = new ArrayList<Rec>();
            for (Rec f : t.list("Faults")) {
                out.add(new Rec().p("@", "FaultInfo").p("FaultCode", f.s("FaultCode")).p("ChDefinition", f.s("ChDefinition"))
                        .p("EnDefinition", f.s("EnDefinition")).p("ApplyRange", f.s("ApplyRange"))
                        .p("Describe", f.s("Describe")).p("InTime", f.s("InTime")));
            }
            return error("0").p("Datas", out);
        };
        ops.put("GetCarStateInfoCurrent25", faults);
        ops.put("GetFaultInfoCurrent25", faults);
        ops.put("SendCommand", r -> {
            Rec u = w.user(r);
            Rec t = terminal(w, u, r);
            if (t == null) {
                return error("-100").p("SendCode", "0");
            }
            if (!"1".equals(t.s("Online"))) {
                return error("-101").p("SendCode", "0");
            }
            Rec cmd = command(w, u, t, r.s("CommandName", ""), r.s("CommandValue"), "SOAP");
            return error("0").p("SendCode", "2".equals(cmd.s("State")) ? "1" : "0").p("CommandId", cmd.s("CommandId"));
        });
        ops.put("SendCommand_v2", r -> {
            Rec u = w.user(r);
            Rec t = terminal(w, u, r);
            if (u == null || t == null) {
                return error(u == null ? "-2" : "-100");
            }
            if (!"1".equals(t.s("Online"))) {
                return error("-101");
            }
            Rec cmd = command(w, u, t, r.s("CommandName", ""), r.s("CommandValue"), "GPRS");
            return error("-1".equals(cmd.s("State")) ? "-1" : "0").p("CommandId", cmd.s("CommandId"));
        });
        ops.put("GetTerminalVersionInfoCompare", r -> {
            Rec t = terminal(w, w.user(r), r);
            if (t == null) {
                return error("-100");
            }
            return error("0").p("CurrentVersion", new Rec().p("VersionNo", t.s("Version")).p("InTime", t.s("ServiceBegin")))
                    .p("NewVersion", new Rec().p("VersionNo", w.data.s("firmware")).p("InTime", now()));
        });
        ops.put("SetTirePressureSensor_v2", r -> {
            Rec u = w.user(r);
            Rec t = terminal(w, u, r);
            if (u == null) {
                return error("-2");
            }
            if (t == null) {
                return error("-100");
            }
            if (!"1".equals(t.s("Online"))) {
                return error("-101");
            }
            for (String k : new String[]{"TireFL", "TireFR", "TireBL", "TireBR"}) {
                String v = r.s(k, "FFFFFF").trim();
                if (!v.equalsIgnoreCase("FFFFFF")) {
                    t.p(k, v);
                }
            }
            later(w, 1500, () -> w.push(u.s("UserID"), 0x64, 0x21, 0x41));
            return error("0");
        });
        ops.put("GetDrivingDataCount", r -> {
            Rec u = w.user(r);
            Rec t = terminal(w, u, r);
            if (t == null) {
                return error(u == null ? "-2" : "-100").p("Data", new Rec());
            }
            List<Rec> tr = t.list("Tracks");
            double km = t.d("Mileage");
            long minutes = 0;
            for (int i = 1; i < tr.size(); i++) {
                if (Boolean.TRUE.equals(tr.get(i - 1).get("EngineState"))) {
                    minutes += Math.max(0, (time(tr.get(i).s("InDatetime")) - time(tr.get(i - 1).s("InDatetime"))) / 60000);
                }
            }
            Rec m = UserOps.maintain(w, t);
            return error("0").p("Data", new Rec().p("Mileage", String.format(Locale.ROOT, "%.1f", km))
                    .p("MileageTime", String.valueOf(minutes))
                    .p("AgeSpeed", minutes == 0 ? "0" : String.format(Locale.ROOT, "%.1f", km / (minutes / 60.0)))
                    .p("MaintainRemainMileage", m.s("RemainMileage")).p("MaintainRemainTime", m.s("RemainTime"))
                    .p("RunState", "1".equals(t.s("Engine")) ? "1" : "0"));
        });
        // Ksoap operations: JSON answers
        w.u("SetCarSelected_v2", (r, u) -> {
            Rec c = usableCar(w, u, find(w.cars, "CarID", r.s("CarId")));
            if (c == null) {
                return fail("-103", "车辆不存在");
            }
            u.p("SelectedCarId", c.s("CarID"));
            return ok(null);
        });
        w.t("GetCarStateInfoCurrent21", (r, u, t) -> {
            Rec s = state(t), out = new Rec();
            for (String k : new String[]{"engine", "doorLock", "trunk", "antiTheft", "doorFL", "doorFR", "doorBL", "doorBR"}) {
                out.p(k, s.get(k));
            }
            return ok(out);
        });
        w.t("GetCarStateInfoCurrent22", (r, u, t) -> {
            Rec s = state(t), out = new Rec();
            for (String k : new String[]{"skylight", "windowFL", "windowFR", "windowBL", "windowBR", "batteryVoltage",
                    "tirePressureFL", "tirePressureFR", "tirePressureBL", "tirePressureBR"}) {
                out.p(k, s.get(k));
            }
            return ok(out);
        });
        w.t("GetTerminalImmedState", (r, u, t) -> ok(WcbServer.list(new Rec().p("pointTime", t.s("PointTime"))
                .p("batteryVolt", t.s("BatteryVolt")).p("pointLon", t.s("Lon")).p("pointLat", t.s("Lat"))
                .p("isLocation", t.s("IsLocation")).p("conn", t.s("BtMode") != null ? "2" : t.s("Online"))
                .p("gpsNum", t.s("GpsNum")).p("signalLevel", t.s("SignalLevel")))));
        w.u("GetTerminalWhereGpsServerAddr", (r, u) -> ok(new Rec().p("GpsServerIP", w.host)
                .p("GpsServerPort", String.valueOf(w.tcpPort))));
        w.t("GetTerminalSwitch_v2", (r, u, t) -> ok(new Rec().p("S01", t.s("S01")).p("S02", t.s("S02")).p("S03", t.s("S03"))));
        w.t("GetTerminalFunc", (r, u, t) -> {
            Rec out = new Rec();
            for (int i = 1; i <= 12; i++) {
                String k = String.format("F%02d", i);
                out.p(k, t.s(k));
            }
            return ok(out);
        });
        w.u("GetMainMenu", (r, u) -> ok(new Rec().p("showAgent", "true".equals(u.s("Agent")))));
        w.t("SendCommand_v3", (r, u, t) -> {
            String name = r.s("CommandName", ""), right = right(name);
            Rec g = grant(w, u, t);
            if (g != null && right != null && !"true".equals(g.s(right))) {
                return fail("-104", "没有获得车辆授权");
            }
            if (!"1".equals(t.s("Online"))) {
                return fail("-101", "设备离线");
            }
            Rec cmd = command(w, u, t, name, r.s("CommandValue"), "GPRS");
            if ("-1".equals(cmd.s("State"))) {
                return fail("-1", "参数错误");
            }
            return ok(WcbServer.list(new Rec().p("IsWaitState", "1").p("CommandId", cmd.s("CommandId"))));
        });
        w.u("SelectSendCommandState_v1", (r, u) -> {
            Rec cmd = find(w.commands, "CommandId", r.s("CommandId"));
            if (cmd == null || !u.s("UserID").equals(cmd.s("UserID"))) {
                return fail("-1", "参数错误");
            }
            String st = cmd.s("State");
            return ok("2".equals(st) ? "1" : "-1".equals(st) ? "2" : "0");
        });
        w.u("CheckLevel2BasicPwd", (r, u) -> u.s("Pwd2") != null && u.s("Pwd2").equals(r.s("Level2BasicPwd"))
                ? ok(new Rec().p("IsOk", "true")) : fail("-207", "二级数字密码错误"));
        w.t("SendCommandBySMS", (r, u, t) -> {
            String c = r.s("Command", "");
            String[] nv = c.equals("EngineON") ? new String[]{"4", "1,10"} : c.equals("EngineOFF") ? new String[]{"4", "2"}
                    : c.equals("LockON") ? new String[]{"3", "1"} : c.equals("LockOFF") ? new String[]{"3", "2"}
                    : c.equals("FindCarON") ? new String[]{"7", "1"} : null;
            if (nv == null) {
                return fail("-1", "参数错误");
            }
            command(w, u, t, nv[0], nv[1], "SMS");
            System.out.println("WcbServer SMS to terminal " + t.s("TerminalSN") + ": " + c);
            return ok(null);
        });
        w.t("SpecialCommand", (r, u, t) -> {
            String pwd = r.s("Password", "");
            if (r.i("OnOff") == 1) {
                if (!w.useCode(7, r.s("VerifyCode"), r.s("MobilePhone", ""), u.s("MobilePhone"))) {
                    return fail("-6", "验证码错误或过期");
                }
                if (pwd.isEmpty()) {
                    return fail("-1", "参数错误");
                }
                t.p("S03", "1").p("FDQPwd", pwd);
            } else {
                if (!pwd.equals(t.s("FDQPwd"))) {
                    return fail("-203", "密码错误");
                }
                t.p("S03", "0");
            }
            return ok(null);
        });
        w.ops.put("SetTerminalSwitch_v2", r -> {
            Rec u = w.user(r);
            if (u == null) {
                return error("-2");
            }
            Rec t = terminal(w, u, r);
            String k = r.s("switchName", "");
            if (t == null) {
                return error("-100");
            }
            if (!k.matches("S0[123]")) {
                return error("-1");
            }
            if (!k.equals("S03")) { // anti-theft goes on and off only with its password (SpecialCommand)
                t.p(k, r.i("switchValue") == 1 ? "1" : "0");
            }
            return error("0");
        });
        w.t("UseBluetoothNotify", (r, u, t) -> {
            t.p("BtMode", "2");
            later(w, 120000, () -> t.p("BtMode", null));
            return ok(null);
        });
        w.t("SetBluetoothToTerminal", (r, u, t) -> {
            t.p("BtMac", r.s("BluetoothMac", ""));
            return ok(null);
        });
        w.t("SetBluetoothPwd", (r, u, t) -> {
            if (!r.s("BluetoothPwd", "").matches("\\d{6}")) {
                return fail("-1", "参数错误");
            }
            t.p("BtPwd", r.s("BluetoothPwd"));
            return ok(null);
        });
        // admin: what a terminal reports
        ops.put("admin:addFault", r -> {
            Rec t = find(w.terminals, "TerminalSN", r.s("sn"));
            t.list("Faults").add(new Rec().p("FaultCode", r.s("code")).p("ChDefinition", r.s("ch", "故障"))
                    .p("EnDefinition", r.s("en", "fault")).p("ApplyRange", r.s("range", "通用"))
                    .p("Describe", r.s("describe", "")).p("InTime", now()));
            stateChanged(w, t, 0x25);
            return t.list("Faults").size();
        });
        ops.put("admin:addTrack", r -> {
            Rec t = find(w.terminals, "TerminalSN", r.s("sn"));
            t.list("Tracks").add(new Rec().p("Latitude", r.s("lat")).p("Longitude", r.s("lon"))
                    .p("InDatetime", r.s("time", now())).p("EngineState", !"0".equals(r.s("engine"))));
            t.p("Lat", r.s("lat")).p("Lon", r.s("lon")).p("Mileage", r.s("mileage", t.s("Mileage"))).p("PointTime", now());
            Rec c = find(w.cars, "CarID", t.s("CarID"));
            Rec f = c == null ? null : (Rec) c.get("Fence");
            if (f != null && "1".equals(t.s("S02")) && distance(t.d("Lat"), t.d("Lon"), f.d("CenterLatitude"),
                    f.d("CenterLongitude")) > f.d("Radius")) {
                for (String uid : watchers(w, t)) {
                    UserOps.message(w, uid, 5, "电子围栏报警", "车辆 " + c.s("CarNumber") + " 已驶出电子围栏。");
                }
            }
            return t.list("Tracks").size();
        });
        ops.put("admin:report", r -> {
            Rec t = find(w.terminals, "TerminalSN", r.s("sn"));
            stateChanged(w, t, WcbServer.num(r.s("what")));
            return null;
        });
        ops.put("admin:addCar", r -> { // operator: a car of the user (phone), bound to terminal sn if given
            Rec c = w.newCar(find(w.users, "MobilePhone", r.s("phone")).s("UserID"), r.s("number"));
            if (r.s("sn") != null) {
                w.bind(c, w.addTerminal(r.s("sn")));
            }
            return c.s("CarID");
        });
        ops.put("admin:car", r -> {
            Rec c = find(w.cars, "CarNumber", r.s("number"));
            return c == null ? null : new java.util.HashMap<String, Object>(c);
        });
        ops.put("admin:terminal", r -> {
            Rec t = find(w.terminals, "TerminalSN", r.s("sn"));
            return t == null ? null : new java.util.HashMap<String, Object>(t);
        });
    }

    /** The grant by which the user uses the terminal's car (null: own car). */
    static Rec grant(WcbServer w, Rec u, Rec t) {
        Rec c = find(w.cars, "CarID", t.s("CarID"));
        if (c == null || u.s("UserID").equals(c.s("UserID"))) {
            return null;
        }
        for (Rec g : all(w.grants, "CarID", c.s("CarID"))) {
            if (u.s("UserID").equals(g.s("ToUserID"))) {
                return g;
            }
        }
        return null;
    }

    /** The right (EmpowerFun key) a command needs. */
    static String right(String name) {
        switch (name) {
            case "1": return "Window";
            case "2": return "Skylight";
            case "3": return "DoorLock";
            case "4": return "Engine";
            case "5": return "Trunk";
            case "7": return "FindCar";
            case "57": return "Diagnosis";
            default: return null;
        }
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s.replace('T', ' ').replace('/', '-')).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
