// Stand-in for the app's backend (WcbService1 SOAP service and its live TCP channel): one program that keeps
// users, cars, terminals and the rest in memory and computes every answer from that state and the requests.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 at https://127.0.0.1:443/Interface/lcbh/WcbService1.svc (action http://tempuri.org/IWcbService1/Op; key and
 * certificate in stubs/standin.p12, which the tests trust; plain HTTP gets no SOAP answer), GET of the files it hands
 * out over https or http://127.0.0.1:&lt;httpPort&gt; (app update, track page, pictures), and the live channel on 127.0.0.1:&lt;tcpPort&gt;
 * (frames 78 78 len proto content serial crc16 0D 0A). Start: main(httpPort, tcpPort, --seed phone:pwd, --version n)
 * or start(httpPort, tcpPort). SMS codes: printed and lastCode(phone[, type]); payments: markPaid(orderNo); other
 * operator, billing and terminal actions: seedUser, setAppVersion, setTerminalState, dropLive, live, admin(...).
 * Seed data (trees, terminals in stock, goods, plans): wcbdata.json beside this file.
 */
public class WcbServer {
    public static final String PATH = "/Interface/lcbh/WcbService1.svc";
    static final String ADMIN = "standin.WcbServer.admin";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static WcbServer running;

    /** One SOAP operation: request map in, MethodResult out (String = text, Map = child elements). */
    public interface Op {
        Object call(Req r) throws Exception;
    }

    /** A record: named fields, rendered as JSON by gson or as child elements. */
    public static class Rec extends LinkedHashMap<String, Object> {
        public Rec p(String k, Object v) {
            put(k, v);
            return this;
        }

        public String s(String k) {
            Object v = get(k);
            return v == null ? null : v.toString();
        }

        public int i(String k) {
            return num(s(k));
        }

        public double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (Exception e) {
                return 0;
            }
        }

        @SuppressWarnings("unchecked")
        public List<Rec> list(String k) {
            Object v = get(k);
            if (!(v instanceof List)) {
                put(k, v = new ArrayList<Rec>());
            }
            return (List<Rec>) v;
        }
    }

    /** A request: every leaf element (and every key of a JSON "str" argument), keyed by lower-cased name. */
    public static class Req {
        public final String op;
        final Map<String, String> m = new HashMap<String, String>();

        Req(String op) {
            this.op = op;
        }

        public String s(String k) {
            return m.get(k.toLowerCase(Locale.ROOT));
        }

        public String s(String k, String dflt) {
            String v = s(k);
            return v == null ? dflt : v;
        }

        public int i(String k) {
            return num(s(k));
        }

        public double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (Exception e) {
                return 0;
            }
        }

        void put(String k, String v) {
            String key = k.toLowerCase(Locale.ROOT);
            if (!m.containsKey(key)) {
                m.put(key, v);
            }
        }
    }

    final Map<String, Op> ops = new HashMap<String, Op>();
    final Random rnd = new Random();
    int seq = 1000;
    public static final int HTTPS_PORT = 443;
    HttpServer http;
    HttpsServer https;
    ServerSocket tcp;
    int httpPort, tcpPort;
    String host = "127.0.0.1";
    Rec data;

    // state
    final List<Rec> users = new ArrayList<Rec>();
    final List<Rec> cars = new ArrayList<Rec>();
    final List<Rec> terminals = new ArrayList<Rec>();
    final List<Rec> grants = new ArrayList<Rec>();
    final List<Rec> commands = new ArrayList<Rec>();
    final List<Rec> bookings = new ArrayList<Rec>();
    final List<Rec> messages = new ArrayList<Rec>();
    final List<Rec> feedbacks = new ArrayList<Rec>();
    final Map<String, String[]> codes = new HashMap<String, String[]>();
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final Map<String, Conn> sessions = new ConcurrentHashMap<String, Conn>();
    final java.util.Set<Conn> conns = ConcurrentHashMap.newKeySet();
    /** A slow network: requests for a method are answered this many ms late (0: at once again). */
    final Map<String, Long> slow = new ConcurrentHashMap<String, Long>();
    Rec appVersion;

    WcbServer() {
        data = loadData();
        for (Object sn : (List<?>) data.get("terminals")) {
            addTerminal(sn.toString());
        }
        registerAccount();
        CarOps.register(this);
        UserOps.register(this);
        ShopOps.register(this);
    }

    // ---------------------------------------------------------------- start, stop, test hooks

    /** Arguments: [httpPort [tcpPort]] [--seed phone:password]... [--version versionNo]; defaults 80 and 9988. */
    public static void main(String[] args) throws Exception {
        List<Integer> ports = new ArrayList<Integer>();
        List<String[]> seeds = new ArrayList<String[]>();
        String version = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--seed") && i + 1 < args.length) {
                seeds.add((args[++i] + ":12345678").split(":"));
            } else if (args[i].equals("--version") && i + 1 < args.length) {
                version = args[++i];
            } else {
                ports.add(Integer.parseInt(args[i]));
            }
        }
        int httpPort = ports.size() > 0 ? ports.get(0) : 80, tcpPort = ports.size() > 1 ? ports.get(1) : 9988;
        start(httpPort, tcpPort);
        for (String[] seed : seeds) {
            System.out.println("WcbServer seeded user " + seedUser(seed[0], seed[1]) + " (" + seed[0] + ")");
        }
        if (version != null) {
            setAppVersion(version, "新版本 " + version);
        }
        System.out.println("WcbServer: SOAP https://" + running.host + ":" + HTTPS_PORT + PATH + ", files http://" + running.host + ":" + httpPort + ", live channel " + running.host + ":" + tcpPort);
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per JVM; a second call (also from another class loader) returns the running one. */
    public static synchronized WcbServer start(int httpPort, int tcpPort) {
        if (running != null) {
            return running;
        }
        if (System.getProperties().get(ADMIN) != null) {
            return new WcbServer(true);
        }
        WcbServer w = new WcbServer();
        try {
            // Listens where the app's host name points (the hosts file setting), 127.0.0.1 by default.
            InetAddress at;
            try {
                at = InetAddress.getByName("new.app.vendor.example");
            } catch (UnknownHostException e) {
                at = InetAddress.getLoopbackAddress();
            }
            w.host = at.getHostAddress();
            w.http = HttpServer.create(new InetSocketAddress(at, httpPort), 50);
            w.https = HttpsServer.create(new InetSocketAddress(at, HTTPS_PORT), 50);
            w.tcp = new ServerSocket();
            w.tcp.setReuseAddress(true);
            w.tcp.bind(new InetSocketAddress(at, tcpPort));
        } catch (BindException e) {
            if (w.http != null) {
                w.http.stop(0);
            }
            if (w.https != null) {
                w.https.stop(0);
            }
            System.out.println("WcbServer: port in use, taking it as already running (" + e.getMessage() + ")");
            return new WcbServer(true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        w.httpPort = httpPort;
        w.tcpPort = tcpPort;
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "WcbServer-http");
            t.setDaemon(true);
            return t;
        });
        w.http.createContext("/", w::handle);
        w.http.setExecutor(pool);
        w.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        w.https.createContext("/", w::handle);
        w.https.setExecutor(pool);
        Thread starter = new Thread(() -> {
            w.http.start();
            w.https.start();
        });
        starter.setDaemon(true); // the HTTP dispatcher thread inherits this, so it does not keep the JVM alive
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon(w::acceptLoop, "WcbServer-tcp");
        new Timer("WcbServer-keepalive", true).schedule(new TimerTask() {
            @Override
            public void run() {
                for (Conn c : w.sessions.values()) {
                    c.send(0x08);
                }
                synchronized (w) {
                    UserOps.runDue(w);
                }
            }
        }, 8000, 8000);
        BiFunction<String, Object[], Object> admin = w::doAdmin;
        System.getProperties().put(ADMIN, admin);
        running = w;
        return w;
    }

    /** TLS with the stand-in's own key (stubs/standin.p12, password "standin"). */
    private static SSLContext tls() {
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new RuntimeException("WcbServer: cannot read stubs/standin.p12", e);
        }
    }

    /** A handle on a stand-in started elsewhere in this JVM (other class loader): its hooks go through admin(). */
    private WcbServer(boolean handle) {
    }

    static Object call(String cmd, Object... args) {
        @SuppressWarnings("unchecked")
        BiFunction<String, Object[], Object> f = (BiFunction<String, Object[], Object>) System.getProperties().get(ADMIN);
        if (f == null) {
            throw new IllegalStateException("WcbServer not started");
        }
        return f.apply(cmd, args);
    }

    /** The SMS code last "sent" to this phone (any type), or null. */
    public static String lastCode(String phone) {
        return (String) call("lastCode", phone, null);
    }

    /** The SMS code last "sent" to this phone for this type (1 register, 2 phone, 3 password, 4 bind ...). */
    public static String lastCode(String phone, int type) {
        return (String) call("lastCode", phone, String.valueOf(type));
    }

    /** Operator: adds a user with one car bound to a new online terminal; returns the user id. */
    public static String seedUser(String phone, String password) {
        return (String) call("seedUser", phone, password);
    }

    /** Operator: adds a terminal (16 digits) to the stock that BindTerminal accepts. */
    public static void addTerminalSN(String sn) {
        call("addTerminal", sn);
    }

    /** Operator: publishes an app version newer than the app's; GetNewAppVersionInfo then offers it. */
    public static void setAppVersion(String versionNo, String description) {
        call("setAppVersion", versionNo, description);
    }

    /** Billing: marks an Alipay/WeChat order paid (what the payment provider would report). */
    public static boolean markPaid(String orderNo) {
        return (Boolean) call("markPaid", "orderNo", orderNo);
    }

    /** The live channel of the user (by phone) breaks: the server closes its connections; the app reconnects. */
    public static void dropLive(String phone) {
        call("dropLive", phone);
    }

    /** The terminal SN the user's live-channel session announced ("" none yet), or null when it is not logged in. */
    public static String live(String phone) {
        return (String) call("live", phone);
    }

    /** Terminal: sets state fields of a terminal (e.g. "Online"="0", "Engine"="1", a tyre pressure), as it would report. */
    public static void setTerminalState(String sn, Map<String, String> fields) {
        call("setTerminal", sn, fields);
    }

    /**
     * Operator, billing or terminal action with key/value pairs, e.g. admin("addMessage", "phone", p, "title", t,
     * "contents", c, "type", 5); the actions are the "admin:" entries of the ops tables.
     */
    public static Object admin(String cmd, Object... args) {
        return call(cmd, args);
    }

    synchronized Object doAdmin(String cmd, Object[] a) {
        switch (cmd) {
            case "lastCode": {
                String[] c = null;
                for (Map.Entry<String, String[]> e : codes.entrySet()) {
                    if (e.getKey().startsWith(a[0] + "#") && (a[1] == null || e.getKey().equals(a[0] + "#" + a[1]))
                            && (c == null || Long.parseLong(e.getValue()[1]) >= Long.parseLong(c[1]))) {
                        c = e.getValue();
                    }
                }
                return c == null ? null : c[0];
            }
            case "seedUser":
                return seed((String) a[0], (String) a[1]);
            case "addTerminal":
                addTerminal((String) a[0]);
                return null;
            case "dropLive": { // the live channel breaks (network loss): every connection of the user is closed
                Rec u = find(users, "MobilePhone", (String) a[0]);
                for (Conn c : conns) {
                    if (u != null && u.s("UserID").equals(c.userId)) {
                        c.close();
                    }
                }
                return null;
            }
            case "silenceLive": { // the live channel goes silent without closing: the server forgets the user's session
                Rec u = find(users, "MobilePhone", (String) a[0]);
                if (u != null) {
                    sessions.remove(u.s("UserID"));
                }
                return null;
            }
            case "slow": // the network is slow: requests for method a[0] are answered a[1] ms late
                slow.put((String) a[0], ((Number) a[1]).longValue());
                return null;
            case "live": {
                Rec u = find(users, "MobilePhone", (String) a[0]);
                Conn c = u == null ? null : sessions.get(u.s("UserID"));
                return c == null ? null : c.sn == null ? "" : c.sn;
            }
            case "setAppVersion":
                publishVersion((String) a[0], (String) a[1]);
                return null;
            case "setTerminal": {
                Rec t = find(terminals, "TerminalSN", (String) a[0]);
                @SuppressWarnings("unchecked")
                Map<String, String> f = (Map<String, String>) a[1];
                if (t != null) {
                    boolean intrusion = false;
                    for (Map.Entry<String, String> e : f.entrySet()) {
                        intrusion |= e.getKey().matches("Door..|Engine|Trunk") && "1".equals(e.getValue()) && !"1".equals(t.s(e.getKey()));
                    }
                    t.putAll(f);
                    if (intrusion && "1".equals(t.s("S03"))) {
                        doAdmin("alarm", new Object[]{"sn", t.s("TerminalSN"), "title", "防盗报警", "contents", "车辆在设防状态下被开启，请及时查看。"});
                    }
                    // what the terminal reports: 0x64 0x01 on/offline, 0x21 0x12 position, 0x23 tyres, 0x21/0x22 doors etc.
                    java.util.Set<Integer> what = new java.util.TreeSet<Integer>();
                    for (String k : f.keySet()) {
                        what.add(k.equals("Online") ? 0x01 : k.startsWith("TirePressure") ? 0x23
                                : k.matches("Lat|Lon|BatteryVolt|SignalLevel|GpsNum|IsLocation|PointTime") ? 0x12 : 0x21);
                    }
                    for (String uid : CarOps.watchers(this, t)) {
                        for (int x : what) {
                            if (x == 0x01) {
                                push(uid, 0x64, 0x01, "1".equals(t.s("Online")) ? 0x01 : 0x02);
                            } else {
                                push(uid, 0x64, 0x21, x);
                            }
                            if (x == 0x21) {
                                push(uid, 0x64, 0x21, 0x22);
                            }
                        }
                    }
                }
                return t != null;
            }
            default:
                Op op = ops.get("admin:" + cmd);
                if (op == null) {
                    throw new IllegalArgumentException("unknown admin command " + cmd);
                }
                Req r = new Req(cmd);
                for (int i = 0; i + 1 < a.length; i += 2) {
                    r.put(String.valueOf(a[i]), a[i + 1] == null ? null : String.valueOf(a[i + 1]));
                }
                try {
                    return op.call(r);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
        }
    }

    String seed(String phone, String pwd) {
        Rec u = find(users, "MobilePhone", phone);
        if (u == null) {
            u = newUser(phone, pwd);
        } else if (find(cars, "UserID", u.s("UserID")) != null) {
            return u.s("UserID");
        }
        Rec t = addTerminal(String.format("08%014d", Long.parseLong(phone) % 100000000000000L));
        Rec c = newCar(u.s("UserID"), "湘A" + phone.substring(phone.length() - 5));
        bind(c, t);
        u.p("SelectedCarId", c.s("CarID"));
        return u.s("UserID");
    }

    // ---------------------------------------------------------------- data helpers

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    synchronized String id() {
        return String.valueOf(++seq);
    }

    static Rec find(List<Rec> list, String k, String v) {
        if (v == null) {
            return null;
        }
        for (Rec r : list) {
            if (v.equals(r.s(k))) {
                return r;
            }
        }
        return null;
    }

    static List<Rec> all(List<Rec> list, String k, String v) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : list) {
            if (v != null && v.equals(r.s(k))) {
                out.add(r);
            }
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    /** {"status":"0","message":"成功","data":[...]} (data left out when null). */
    static String ok(Object data) {
        Rec r = new Rec().p("status", "0").p("message", "成功");
        if (data != null) {
            r.p("data", data);
        }
        return json(r);
    }

    static String fail(String status, String message) {
        return json(new Rec().p("status", status).p("message", message).p("data", null));
    }

    /** An operation of a logged-in user: status -2 when the session is not current. */
    interface UOp {
        Object call(Req r, Rec u) throws Exception;
    }

    /** An operation on a terminal the user may use (TerminalId, else CarId, else the selected car). */
    interface TOp {
        Object call(Req r, Rec u, Rec t) throws Exception;
    }

    void u(String name, UOp f) {
        ops.put(name, r -> {
            Rec u = user(r);
            return u == null ? fail("-2", "登陆失效") : f.call(r, u);
        });
    }

    void t(String name, TOp f) {
        u(name, (r, u) -> {
            Rec t = CarOps.terminal(this, u, r);
            return t == null ? fail("-100", "设备车辆未绑定") : f.call(r, u, t);
        });
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : items) {
            l.add(o);
        }
        return l;
    }

    /** Element answer with an Error child (and more children). */
    static Rec error(String code) {
        return new Rec().p("Error", code);
    }

    /** The user whose UserID and current SID the request carries (null: unknown or not logged in). */
    Rec user(Req r) {
        Rec u = find(users, "UserID", r.s("UserID"));
        return u != null && u.s("SID") != null && u.s("SID").equals(r.s("SID")) ? u : null;
    }

    Rec newUser(String phone, String pwd) {
        Rec u = new Rec().p("UserID", id()).p("MobilePhone", phone).p("PassWord", pwd).p("SID", null)
                .p("NickName", "用户" + phone.substring(Math.max(0, phone.length() - 4))).p("Pwd2", null)
                .p("Province", "").p("ProvinceID", "0").p("City", "").p("CityID", "0").p("Address", "")
                .p("SelectedCarId", null).p("InTime", now());
        users.add(u);
        return u;
    }

    Rec newCar(String userId, String number) {
        Rec c = new Rec().p("CarID", id()).p("UserID", userId).p("CarNumber", number).p("CarBrandID", "0")
                .p("CarTypeID", "0").p("CarStyleID", "0").p("CarVIN", "").p("CarEnginenumber", "")
                .p("CarBuyDate", "").p("CarCheckDate", "").p("CarInsuranceDate", "").p("CarInsuranceCompany", "")
                .p("CarState", "0").p("TerminalSN", "").p("TerminalId", "");
        cars.add(c);
        return c;
    }

    Rec addTerminal(String sn) {
        Rec t = find(terminals, "TerminalSN", sn);
        if (t == null) {
            t = CarOps.newTerminal(id(), sn);
            terminals.add(t);
        }
        return t;
    }

    void bind(Rec car, Rec t) {
        Rec old = find(terminals, "TerminalSN", car.s("TerminalSN"));
        if (old != null && old != t) {
            old.p("CarID", null);
        }
        car.p("TerminalSN", t.s("TerminalSN")).p("TerminalId", t.s("TerminalId")).p("CarState", "1");
        t.p("CarID", car.s("CarID"));
    }

    /** Name of an entry of a tree (1 provinces/cities, 2 brands/types/styles), "" when unknown. */
    String treeName(String type, String id) {
        for (Object o : (List<?>) ((Map<?, ?>) data.get("tree")).get(type)) {
            List<?> row = (List<?>) o;
            if (num(row.get(0).toString()) == num(id) && id != null && !id.isEmpty()) {
                return row.get(2).toString();
            }
        }
        return "";
    }

    /** Records a 6-digit code "sent" to phone for a code type; printed and readable through lastCode. */
    String sendCode(String phone, int type) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone + "#" + type, new String[]{code, String.valueOf(System.currentTimeMillis()), null});
        System.out.println("WcbServer SMS to " + phone + " (type " + type + "): code " + code);
        return code;
    }

    /** True (and the code used up) when code is the last one sent, within 10 minutes, to one of phones for type. */
    boolean useCode(int type, String code, String... phones) {
        for (String p : phones) {
            String[] c = codes.get(p + "#" + type);
            if (c != null && c[0].equals(code) && c[2] == null && System.currentTimeMillis() - Long.parseLong(c[1]) < 600000) {
                c[2] = "used";
                return true;
            }
        }
        return false;
    }

    Rec loadData() {
        try {
            InputStream in = WcbServer.class.getResourceAsStream("wcbdata.json");
            if (in == null) {
                File f = new File("stubs/server/standin/wcbdata.json");
                in = Files.newInputStream((f.exists() ? f : new File(new File(WcbServer.class.getProtectionDomain()
                        .getCodeSource().getLocation().toURI()), "standin/wcbdata.json")).toPath());
            }
            try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return GSON.fromJson(rd, Rec.class);
            }
        } catch (Exception e) {
            throw new RuntimeException("WcbServer: cannot read wcbdata.json", e);
        }
    }

    void publishVersion(String versionNo, String description) {
        String name = "lianchebaohe" + versionNo + ".apk";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write(("<manifest package=\"com.example.administrator.ljl\" android:versionName=\"" + versionNo
                        + "\"/>").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            files.put("/download/" + name, bo.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        appVersion = new Rec().p("VersionNo", versionNo).p("FileUrl", "http://" + host() + "/download/" + name)
                .p("VersionDescription", description);
    }

    /** Host (and port) the app reaches this server by: the URL host of IPAddress's default endpoint. */
    String host() {
        return "new.app.vendor.example" + (httpPort == 80 || httpPort == 0 ? "" : ":" + httpPort);
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    void handle(HttpExchange ex) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                String path = ex.getRequestURI().getPath();
                byte[] b = files.get(path);
                String type = "application/octet-stream";
                if (b == null && path.endsWith(".png")) {
                    b = CarOps.png(path.hashCode());
                }
                if (b == null) {
                    Op page = ops.get("page:" + path);
                    if (page != null) {
                        Req r = new Req("page");
                        String q = ex.getRequestURI().getRawQuery();
                        for (String kv : q == null ? new String[0] : q.split("&")) {
                            String[] p = kv.split("=", 2);
                            r.put(p[0], p.length > 1 ? java.net.URLDecoder.decode(p[1], "UTF-8") : "");
                        }
                        synchronized (this) {
                            b = String.valueOf(page.call(r)).getBytes(StandardCharsets.UTF_8);
                        }
                        type = "text/html; charset=utf-8";
                    }
                } else if (path.endsWith(".png")) {
                    type = "image/png";
                } else if (path.endsWith(".apk")) {
                    type = "application/vnd.android.package-archive";
                }
                if (b == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, type, b);
                }
                return;
            }
            if (!(ex instanceof HttpsExchange)) {
                reply(ex, 403, "text/plain", "SOAP over HTTPS only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            String method = action == null ? "" : action.replace("\"", "");
            method = method.substring(method.lastIndexOf('/') + 1);
            Req r = parse(method, body);
            Op op = ops.get(r.op);
            if (op == null) {
                fault(ex, "soap:Client", "Unknown method " + r.op);
                return;
            }
            Long late = slow.get(r.op);
            if (late != null) {
                Thread.sleep(late);
            }
            Object result;
            synchronized (this) {
                result = op.call(r);
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><")
                    .append(r.op).append("Response xmlns=\"http://tempuri.org/\">");
            xml(sb, r.op + "Result", result);
            sb.append("</").append(r.op).append("Response></soap:Body></soap:Envelope>");
            reply(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            fault(ex, "soap:Server", String.valueOf(e));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static void fault(HttpExchange ex, String code, String msg) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>")
                .append(code).append("</faultcode><faultstring>");
        esc(sb, msg);
        sb.append("</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        reply(ex, 500, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The first element under soap:Body: its name and every leaf (nested objects' leaves too; "str" JSON spread). */
    static Req parse(String action, byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
        Element method = null;
        for (Node n = root.getFirstChild(); n != null && method == null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(n.getLocalName())) {
                for (Node m = n.getFirstChild(); m != null && method == null; m = m.getNextSibling()) {
                    if (m instanceof Element) {
                        method = (Element) m;
                    }
                }
            }
        }
        Req r = new Req(action.isEmpty() && method != null ? method.getLocalName() : action);
        if (method != null) {
            leaves(r, method, false);
            leaves(r, method, true);
        }
        String str = r.s("str");
        if (str != null && str.trim().startsWith("{")) {
            spread(r, JsonParser.parseString(str).getAsJsonObject());
        }
        return r;
    }

    /** Leaf children (text) of e; with deep, also the leaves of nested elements (objects such as AppUserKey). */
    static void leaves(Req r, Element e, boolean deep) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            boolean leaf = true;
            for (Node k = c.getFirstChild(); k != null; k = k.getNextSibling()) {
                leaf &= !(k instanceof Element);
            }
            if (!leaf) {
                if (deep) {
                    leaves(r, c, true);
                }
            } else if (!"true".equals(c.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                r.put(c.getLocalName(), c.getTextContent());
            }
        }
    }

    static void spread(Req r, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                spread(r, e.getValue().getAsJsonObject());
            } else if (!e.getValue().isJsonNull()) {
                r.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
    }

    /** A value as an element: text, or one child per map entry, or one child per list item (named by "@"); an empty list typed. */
    static void xml(StringBuilder sb, String name, Object v) {
        sb.append('<').append(name).append(v instanceof List && ((List<?>) v).isEmpty() ? " i:type=\"anyType\">" : ">");
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!"@".equals(e.getKey())) {
                    xml(sb, e.getKey().toString(), e.getValue());
                }
            }
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                Object tag = o instanceof Map ? ((Map<?, ?>) o).get("@") : null;
                xml(sb, tag == null ? "Item" : tag.toString(), o);
            }
        } else if (v != null) {
            esc(sb, v.toString());
        }
        sb.append("</").append(name).append('>');
    }

    static void esc(StringBuilder sb, String s) {
        for (char c : s.toCharArray()) {
            sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
        }
    }

    // ---------------------------------------------------------------- live channel (TCP)

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    void acceptLoop() {
        while (true) {
            try {
                Socket s = tcp.accept();
                Conn c = new Conn(s);
                conns.add(c);
                daemon(c::readLoop, "WcbServer-conn");
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CRC-ITU (X.25): poly 0x1021 reflected (0x8408), init 0xFFFF, xorout 0xFFFF. */
    public static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return ~crc & 0xFFFF;
    }

    /** 78 78 | len | proto | content | serial(2) | crc16(len..serial) | 0D 0A, len = bytes of proto..crc. */
    static byte[] frame(int proto, int serial, int... content) {
        byte[] b = new byte[content.length + 10];
        b[0] = b[1] = 0x78;
        b[2] = (byte) (content.length + 5);
        b[3] = (byte) proto;
        for (int i = 0; i < content.length; i++) {
            b[4 + i] = (byte) content[i];
        }
        int p = 4 + content.length;
        b[p] = (byte) (serial >> 8);
        b[p + 1] = (byte) serial;
        int crc = crc16(b, 2, p);
        b[p + 2] = (byte) (crc >> 8);
        b[p + 3] = (byte) crc;
        b[p + 4] = 0x0D;
        b[p + 5] = 0x0A;
        return b;
    }

    /** Sends a frame to the live-channel session of a user (the latest one that logged in). */
    void push(String userId, int proto, int... content) {
        Conn c = userId == null ? null : sessions.get(userId);
        if (c != null) {
            c.send(proto, content);
        }
    }

    class Conn {
        final Socket s;
        OutputStream out;
        String userId, sn;
        int serial;

        Conn(Socket s) throws IOException {
            this.s = s;
            out = s.getOutputStream();
        }

        synchronized void send(int proto, int... content) {
            try {
                out.write(WcbServer.frame(proto, ++serial, content));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            conns.remove(this);
            if (userId != null) {
                sessions.remove(userId, this);
            }
        }

        void readLoop() {
            byte[] buf = new byte[4096];
            int n = 0;
            try {
                InputStream in = s.getInputStream();
                for (int r; (r = in.read(buf, n, buf.length - n)) > 0; ) {
                    n += r;
                    int used;
                    while ((used = frame(buf, n)) > 0) {
                        System.arraycopy(buf, used, buf, 0, n - used);
                        n -= used;
                    }
                    if (n == buf.length) {
                        n = 0;
                    }
                }
            } catch (IOException ignored) {
            }
            close();
        }

        /** Handles one frame at the start of b; returns the bytes used (0: need more). */
        int frame(byte[] b, int n) {
            if (n < 2) {
                return 0;
            }
            if ((b[0] & 0xFF) != 0x78 || (b[1] & 0xFF) != 0x78) {
                return 1;
            }
            if (n < 4) {
                return 0;
            }
            int proto = b[3] & 0xFF, len = b[2] & 0xFF;
            if (len < 1) {
                return 4;
            }
            if (n < 3 + len) {
                return 0;
            }
            int used = 3 + len;
            if (n >= used + 2 && b[used] == 0x0D && b[used + 1] == 0x0A) {
                used += 2;
            }
            byte[] content = java.util.Arrays.copyOfRange(b, 4, Math.max(4, len - 1));
            synchronized (WcbServer.this) {
                onFrame(this, proto, content);
            }
            return used;
        }
    }

    /** What a 78 78 frame from the app asks: 0x71 login (uid, SID), 0x12 terminal (SN), heartbeats. */
    void onFrame(Conn c, int proto, byte[] content) {
        if (proto == 0x71 && content.length >= 4) {
            Rec u = null;
            for (String uid : ids(java.util.Arrays.copyOf(content, 4))) {
                u = u != null ? u : find(users, "UserID", uid);
            }
            String sid = new String(content, 4, content.length - 4, StandardCharsets.ISO_8859_1);
            boolean okLogin = u != null && sid.equals(u.s("SID"));
            if (okLogin) {
                c.userId = u.s("UserID");
                sessions.put(c.userId, c);
            }
            System.out.println("WcbServer live login " + (u == null ? "?" : u.s("UserID")) + (okLogin ? " ok" : " refused"));
            c.send(0x63, 0x61, okLogin ? 0x00 : 0xFF, okLogin ? 0x00 : 0xFF);
        } else if (proto == 0x12) {
            Rec t = null;
            for (String sn : ids(content)) {
                t = t != null ? t : find(terminals, "TerminalSN", sn);
            }
            if (t != null) {
                c.sn = t.s("TerminalSN");
                c.send(0x64, 0x01, "1".equals(t.s("Online")) ? 0x01 : 0x02);
            }
        } else {
            c.send(0x08);
        }
    }

    /** Bytes as a digit string, read as hex pairs and as decimal pairs; leading zeros dropped too. */
    static List<String> ids(byte[] b) {
        StringBuilder hex = new StringBuilder(), dec = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xFF));
            dec.append(String.format("%02d", x & 0xFF));
        }
        List<String> out = new ArrayList<String>();
        for (String s : new String[]{hex.toString(), dec.toString()}) {
            out.add(s);
            out.add(s.replaceFirst("^0+(?=.)", ""));
        }
        return out;
    }

    // ---------------------------------------------------------------- start and account

    void registerAccount() {
        ops.put("UserLogin_v2", r -> {
            Rec u = find(users, "MobilePhone", r.s("MobilePhone", "").trim());
            Rec out = new Rec().p("Result", u == null ? "2" : "1").p("UserID", "").p("SID", "").p("MobilePhone", "")
                    .p("Is2Pwd", "0").p("NickName", "");
            if (u == null || !u.s("PassWord").equals(r.s("PassWord"))) {
                return out;
            }
            u.p("SID", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
            return out.p("Result", "0").p("UserID", u.s("UserID")).p("SID", u.s("SID")).p("MobilePhone", u.s("MobilePhone"))
                    .p("Is2Pwd", u.s("Pwd2") != null && u.s("Pwd2").matches("\\d+") ? "1" : "0").p("NickName", u.s("NickName"));
        });
        ops.put("Register", r -> {
            String phone = r.s("MobilePhone", "");
            if (find(users, "MobilePhone", phone) != null) {
                return "2";
            }
            if (!useCode(1, r.s("VerificationCode"), phone)) {
                return "1";
            }
            newUser(phone, r.s("PassWord"));
            return "0";
        });
        ops.put("ForgetPassword", r -> {
            Rec u = find(users, "MobilePhone", r.s("MobilePhone"));
            if (u == null || r.s("PassWord") == null || !useCode(3, r.s("VerificationCode"), u.s("MobilePhone"))) {
                return "false";
            }
            u.p("PassWord", r.s("PassWord"));
            return "true";
        });
        ops.put("GetVerifyCode_v2", r -> {
            String phone = r.s("MobilePhone", "").trim();
            int type = r.i("Type");
            if (!phone.matches("\\d{11,16}") || type < 1 || type > 9) {
                return fail("-1", "参数错误");
            }
            boolean known = find(users, "MobilePhone", phone) != null;
            if ((type == 1 || type == 2) && known) {
                return fail("-202", "用户已存在");
            }
            if (type == 3 && !known) {
                return fail("-201", "用户不存在");
            }
            sendCode(phone, type);
            return ok(null);
        });
        ops.put("LogOut", r -> {
            Rec u = user(r);
            if (u == null) {
                return "false";
            }
            u.p("SID", null);
            sessions.remove(u.s("UserID"));
            return "true";
        });
        ops.put("CheckSingleLogin", r -> user(r) != null ? "true" : "false");
        ops.put("SetJPushRegistration_v2", r -> {
            Rec u = find(users, "UserID", r.s("userId"));
            if (u == null) {
                return fail("-2", "登陆失效");
            }
            u.p("JPushRegID", r.s("registrationId")).p("DeviceType", r.s("deviceType"));
            return ok(null);
        });
        ops.put("SetJpushRelation", r -> {
            Rec u = user(r);
            if (u == null) {
                return "false";
            }
            u.p("JPushRegID", r.s("JPushRegID")).p("DeviceType", r.s("PlatformID"));
            return "true";
        });
        ops.put("GetMyCars_v2", r -> {
            Rec u = user(r);
            Rec out = new Rec().p("Error", u == null ? "-2" : "0").p("Datas", new ArrayList<Rec>());
            if (u != null) {
                out.put("Datas", myCars(u));
            }
            return out;
        });
        u("GetCarSelectedCarId", (r, u) -> {
            Rec c = CarOps.selectedCar(this, u);
            return c == null ? fail("-103", "车辆不存在") : ok(new Rec().p("CarId", c.s("CarID")));
        });
        ops.put("GetNewAppVersionInfo", r -> appVersion == null ? fail("-500", "已是最新版本") : ok(appVersion));
    }

    /** The user's cars (own, and those granted to them), in the shape MainActivity.GetMyCars_v2 reads. */
    List<Rec> myCars(Rec u) {
        List<Rec> out = new ArrayList<Rec>();
        String uid = u.s("UserID");
        for (Rec c : cars) {
            Rec g = null;
            String dir;
            if (uid.equals(c.s("UserID"))) {
                g = find(grants, "CarID", c.s("CarID"));
                dir = g == null ? "0" : "2";
            } else {
                for (Rec x : all(grants, "CarID", c.s("CarID"))) {
                    g = uid.equals(x.s("ToUserID")) ? x : g;
                }
                if (g == null) {
                    continue;
                }
                dir = "1";
            }
            Rec other = g == null ? null : find(users, "UserID", dir.equals("1") ? c.s("UserID") : g.s("ToUserID"));
            Rec fun = new Rec();
            for (String k : new String[]{"Diagnosis", "DoorLock", "Engine", "FindCar", "Skylight", "Track", "Trunk", "Window"}) {
                fun.p(k, g == null ? "true" : g.s(k));
            }
            Rec emp = new Rec().p("BeginTime", g == null ? "" : g.s("BeginTime")).p("EndTime", g == null ? "" : g.s("EndTime"))
                    .p("InTime", g == null ? "" : g.s("InTime")).p("UserMobile", other == null ? "" : other.s("MobilePhone"))
                    .p("UserName", other == null ? "" : other.s("NickName"))
                    .p("UserNickName", other == null ? "" : other.s("NickName")).p("EmpowerDirection", dir)
                    .p("EmpowerID", g == null ? "0" : g.s("EmpowerID")).p("IsValid", g == null ? "false" : g.s("IsLock"))
                    .p("UserId", other == null ? "" : other.s("UserID")).p("EmpowerFun", fun);
            Rec item = new Rec().p("@", "CarInfo");
            for (String k : new String[]{"CarNumber", "CarBrandID", "CarTypeID", "CarStyleID", "CarVIN", "CarBuyDate",
                    "CarCheckDate", "CarInsuranceDate", "CarInsuranceCompany", "CarState", "TerminalSN", "TerminalId",
                    "CarID", "CarEnginenumber"}) {
                item.p(k, c.s(k));
            }
            item.p("CarBrand", treeName("2", c.s("CarBrandID"))).p("CarType", treeName("2", c.s("CarTypeID")))
                    .p("CarStyle", treeName("2", c.s("CarStyleID"))).p("CarEmpower", emp);
            out.add(item);
        }
        return out;
    }
}
