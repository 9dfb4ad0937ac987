/*
 * Every operation goes through call, which sends a SOAP 1.1 request named after the method with
 * its key/value pairs and returns the raw answer. res parses that answer and returns data only for
 * status 0, and ask wraps the caller's pairs with the user's UserID, SID and EncryptionKey. Calls
 * block until the answer arrives or the 30 s timeout ends, so callers stay off the main thread,
 * and every UI change is posted through ui. The selected car in Singleton supplies TerminalId and
 * CarId, and answers are copied into Singleton fields or into the screen or fragment reached
 * through its static this-handle.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend operations the screens call on worker threads. Each answer is a JSON text
 * {"status","message","data"}; a status other than "0" is toasted through Returnflag. Results reach
 * the screens on the main thread.
 */
public class Ksoap {
    /**
     * Namespace of every request, and also the start of each SOAP action.
     */
    private static final String NS = "http://tempuri.org/";
    /**
     * One Gson instance serves all threads; Gson keeps no state between calls.
     */
    private static final Gson G = new Gson();
    /**
     * Set when UseBluetoothNotify starts polling and cleared when polling should stop; volatile
     * because pollers on worker threads read what other threads write.
     */
    public static volatile boolean UseBluetoothNotifyflag;
    /**
     * The 3 s poll task; it reposts itself through this field, so replacing the field changes what
     * the next round runs.
     */
    public static Runnable UseBluetoothNotifyrunnable;

    /**
     * kv alternates key and value and must have even length; for example ("CarId", 5, "Type", 1)
     * adds two properties.
     */
    private static Object call(String method, Object... kv) {
        SoapObject rpc = new SoapObject(NS, method);
        for (int i = 0; i < kv.length; i += 2) {
            // A null value is sent as an empty string, so every key is always present.
            rpc.addProperty((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // dotNet makes ksoap2 write the request in the form a .NET web service reads.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        try {
            // The timeout is 30 000 ms; the action joins the namespace, soapAddress and the method
            // name.
            new HttpTransportSE(IPAddress.getIpaddress(), 30000).call(NS + IPAddress.soapAddress + "/" + method, envelope);
            return envelope.getResponse();
        } catch (Exception e) {
            Log.e("Ksoap", method, e);
            return null;
        }
    }

    /** A user operation: UserID, SID, kv..., EncryptionKey. Returns data (JsonNull if none) or null on failure. */
    private static JsonElement ask(Context c, LoadingAlertDialog d, String method, Object... kv) {
        Singleton dd = Singleton.getInstance();
        List<Object> a = new ArrayList<>(Arrays.asList("UserID", dd.UserID, "SID", dd.SID));
        a.addAll(Arrays.asList(kv));
        a.add("EncryptionKey");
        // The key depends only on UserID and SID, so it is the same for every operation within one
        // login.
        a.add(key(dd.UserID + dd.SID));
        // A null context or dialog silences the failure report; background refreshes pass null.
        return res(c, d, call(method, a.toArray()));
    }

    private static JsonElement res(final Context c, final LoadingAlertDialog d, Object answer) {
        // -3 stays when the answer is null or not parseable: a null answer makes toString throw,
        // and the catch keeps -3.
        String status = "-3";
        JsonElement data = null;
        try {
            JsonObject o = JsonParser.parseString(answer.toString()).getAsJsonObject();
            status = o.get("status").getAsString();
            // A missing data becomes JsonNull, not null, so callers can test success with != null
            // even when no data comes back.
            data = o.has("data") ? o.get("data") : JsonNull.INSTANCE;
        } catch (Exception e) {
            Log.e("Ksoap", String.valueOf(answer), e);
        }
        if (status.equals("0")) {
            return data;
        }
        final String code = status;
        // The failure report is posted to the main thread: the dialog is dismissed and
        // Returnflag.flag gets the status code, while the caller receives null.
        ui(new Runnable() {
            @Override
            public void run() {
                if (d != null) d.dismiss();
                if (c != null) Returnflag.flag(c, code);
            }
        });
        return null;
    }

    private static String key(String s) {
        // The same input always gives the same key: md5.getMD5Str over stringSplit.getStrSpl(s)
        // with a constant appended.
        return md5.getMD5Str(stringSplit.getStrSpl(s) + "YOUR_SALT");
    }

    private static void ui(Runnable r) {
        ui(r, 0);
    }

    private static void ui(Runnable r, long delay) {
        // Uses a new Handler on the main looper for each call, so ui works from any thread; posts
        // with the same delay run in the order they were made.
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    private static void toast(Context c, String text) {
        if (c != null) ui(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void dismiss(LoadingAlertDialog d) {
        if (d != null) ui(new Runnable() {
            @Override
            public void run() {
                d.dismiss();
            }
        });
    }

    /** Toast, then close the screen. */
    private static void done(Context c, String text) {
        // The toast is posted before finish and the main looper runs them in that order; c must be
        // an Activity.
        toast(c, text);
        ui(new Runnable() {
            @Override
            public void run() {
                ((Activity) c).finish();
            }
        });
    }

    private static boolean obj(JsonElement e) {
        // Only a JSON object may go on to s, b or G.fromJson into a model class.
        return e != null && e.isJsonObject();
    }

    private static String s(JsonElement e, String k) {
        JsonElement v = e.getAsJsonObject().get(k);
        // Absent or JSON-null fields read as an empty string, so setText never receives null.
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static boolean b(JsonElement e, String k) {
        JsonElement v = e.getAsJsonObject().get(k);
        // Absent fields read as false.
        return v != null && v.getAsBoolean();
    }

    private static String str(JsonElement e) {
        // Only a bare value as data gives text; an object, an array or JsonNull gives null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static <T> List<T> list(JsonElement e, Class<T> t) {
        // null stays null, Gson also returns null for a JsonNull data, and Gson builds the list as
        // an ArrayList.
        return e == null ? null : G.fromJson(e, TypeToken.getParameterized(List.class, t).getType());
    }

    private static User car() {
        Singleton dd = Singleton.getInstance();
        // Null when carPosition is outside carList, as happens with an empty list.
        return dd.carList.size() > dd.carPosition ? dd.carList.get(dd.carPosition) : null;
    }

    private static String tid() {
        User u = car();
        // With no selected car the request goes out with an empty TerminalId.
        return u == null ? "" : u.getTerminalID();
    }

    private static String cid() {
        User u = car();
        // With no selected car the request goes out with an empty CarId.
        return u == null ? "" : u.getCarID();
    }

    public static void GetVerifyCode_v2(int type, String phone, Context c, Handler h, final Button b, final LoadingAlertDialog d) {
        // Runs without login: no UserID or SID is sent, and the key comes from phone and type
        // joined; for example, type 1 hashes phone + "1".
        if (res(c, d, call("GetVerifyCode_v2", "MobilePhone", phone, "Type", type, "EncryptionKey", key(phone + type))) != null) {
            ui(new Runnable() {
                @Override
                public void run() {
                    // d must not be null on this path; a failed request has already been dismissed
                    // and reported by res.
                    d.dismiss();
                    Toast.makeText(c, "验证码已发送", Toast.LENGTH_SHORT).show();
                    // Locks the button for 60 s, keeping its original label so it can be restored.
                    countDown(b, b.getText(), 60);
                }
            });
        }
    }

    private static void countDown(Button b, CharSequence text, int n) {
        // Trace for n = 60: the button shows 60s and is disabled, then drops one step a second
        // down to 1s; at n = 0 it gets its label back, is enabled, and no further step is posted.
        b.setEnabled(n == 0);
        b.setText(n == 0 ? text : n + "s");
        if (n > 0) ui(new Runnable() {
            @Override
            public void run() {
                countDown(b, text, n - 1);
            }
        }, 1000);
    }

    public static void GetCarSelectedCarId(Context c) {
        JsonElement r = ask(null, null, "GetCarSelectedCarId");
        if (!obj(r)) return;
        String id = G.fromJson(r, GetCarSelectedCarIdjson.class).getCarId();
        Singleton dd = Singleton.getInstance();
        for (int i = 0; i < dd.carList.size(); i++) {
            // Selects the car whose id matches the server's choice; no match leaves carPosition
            // unchanged, and with duplicate ids the last match wins.
            if (dd.carList.get(i).getCarID().equals(id)) dd.setcarPosition(i);
        }
    }

    public static void GetNewAppVersionInfo(final MainActivity a) {
        JsonElement r = res(null, null, call("GetNewAppVersionInfo", "AppType", 1));
        if (!obj(r)) return;
        try {
            // Only a VersionNo strictly higher than the installed version code goes on; an
            // unparseable one ends quietly.
            if (Integer.parseInt(s(r, "VersionNo")) <= a.getVersionCode()) return;
        } catch (Exception e) {
            return;
        }
        // Stored on the activity before the dialog shows, so the values are in place when the user
        // taps update.
        a.versionNo = s(r, "VersionNo");
        a.fileUrl = s(r, "FileUrl");
        a.VersionDescription = s(r, "VersionDescription");
        ui(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(a).setTitle("发现新版本").setMessage(a.VersionDescription)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                a.downLoadApk(false);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining saves gengxin = true in the activity's preferences.
                                a.sp.edit().putBoolean("gengxin", true).apply();
                            }
                        })
                        .show();
            }
        });
    }

    public static void SetCarSelected_v2(Context c, String carId) {
        // Starts its own thread and ignores the answer, so it can be called from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ask(null, null, "SetCarSelected_v2", "CarId", carId);
            }
        }).start();
    }

    /** The state answer as the Intent extras the screens' bc methods read, or null. */
    private static Intent state(String method) {
        JsonElement r = ask(null, null, method, "TerminalId", tid());
        if (!obj(r)) return null;
        Intent i = new Intent().putExtra("terminalId", tid());
        // Every data key becomes a string extra of the same name, so each value must be a
        // primitive; terminalId is added first.
        for (Map.Entry<String, JsonElement> e : r.getAsJsonObject().entrySet()) {
            i.putExtra(e.getKey(), e.getValue().getAsString());
        }
        return i;
    }

    private static String extra(Intent i, String k) {
        String v = i.getStringExtra(k);
        // Missing extras read as empty text before they go into Singleton.
        return v == null ? "" : v;
    }

    public static void GetCarStateInfoCurrent21() {
        Intent i = state("GetCarStateInfoCurrent21");
        // The fragment is read before posting; if it is gone, nothing is posted.
        CarFragment f = CarFragment.carfragmentthis;
        if (i != null && f != null) ui(new Runnable() {
            @Override
            public void run() {
                f.bc(i);
            }
        });
    }

    public static void GetCarStateInfoCurrent22() {
        Intent i = state("GetCarStateInfoCurrent22");
        if (i == null) return;
        Singleton dd = Singleton.getInstance();
        // The window and skylight states go into Singleton on this thread, before any screen is
        // told.
        dd.Skylight = extra(i, "skylight");
        dd.WindowFL = extra(i, "windowFL");
        dd.WindowFR = extra(i, "windowFR");
        dd.WindowBL = extra(i, "windowBL");
        dd.WindowBR = extra(i, "windowBR");
        ui(new Runnable() {
            @Override
            public void run() {
                // Each receiver is checked for null, so only the screens that currently exist are
                // updated.
                if (ControlFragment.controlFragmentthis != null) ControlFragment.controlFragmentthis.bc(i);
                DateFragpag1 p = DateFragpag1.dateFragpag1this;
                if (p != null) {
                    p.databc(i);
                    p.StateBC(i);
                }
            }
        });
    }

    public static void GetTerminalImmedState(Context c) {
        List<GetTerminalImmedStatejson.ImmedState> l = list(ask(null, null, "GetTerminalImmedState", "TerminalId", tid()), GetTerminalImmedStatejson.ImmedState.class);
        if (l == null || l.isEmpty()) return;
        // Only the first entry is used; an empty list changes nothing.
        GetTerminalImmedStatejson.ImmedState j = l.get(0);
        Singleton dd = Singleton.getInstance();
        dd.GpsState = j.getConn();
        dd.BatteryVoltage = j.getBatteryVolt();
        try {
            // Values are parsed in order, so a bad latitude leaves longitude and signal level as
            // they were; with no selected car, car() is null and the exception lands in the same
            // catch.
            dd.Latitude = Double.parseDouble(j.getPointLat());
            dd.Longitude = Double.parseDouble(j.getPointLon());
            car().setSignalLevel(Integer.parseInt(j.getSignalLevel()));
        } catch (Exception e) {
            Log.e("Ksoap", "GetTerminalImmedState", e);
        }
        CarFragment f = CarFragment.carfragmentthis;
        if (f != null) ui(new Runnable() {
            @Override
            public void run() {
                f.dianLiang.setText(j.getBatteryVolt() + "V");
                // Conn "1" shows online and any other value offline; the icon has a separate case
                // for "2".
                f.wifitext.setText("1".equals(j.getConn()) ? "在线" : "离线");
                f.wifiimg.setImageResource("1".equals(j.getConn()) ? R.mipmap.wifi1 : "2".equals(j.getConn()) ? R.mipmap.wifi2 : R.mipmap.wifi);
                f.gpstext.setText("1".equals(j.getIsLocation()) ? "开启" : "关闭");
            }
        });
    }

    public static void GetTerminalWhereGpsServerAddr(Context c) {
        JsonElement r = ask(null, null, "GetTerminalWhereGpsServerAddr", "TerminalId", tid());
        if (!obj(r)) return;
        Singleton dd = Singleton.getInstance();
        // Kept as text; nothing here checks the values.
        dd.GpsServerIP = s(r, "GpsServerIP");
        dd.GpsServerPort = s(r, "GpsServerPort");
    }

    public static void GetTerminalSwitch_v2(final Context c, Handler h) {
        JsonElement r = ask(null, null, "GetTerminalSwitch_v2", "TerminalId", tid());
        if (!obj(r)) return;
        GetTerminalSwitch_v2json j = G.fromJson(r, GetTerminalSwitch_v2json.class);
        Singleton dd = Singleton.getInstance();
        dd.S01 = j.getS01();
        dd.S02 = j.getS02();
        // S01 and S02 come from the Gson model, while S03 is read straight from the data object.
        dd.S03 = s(r, "S03");
        ui(new Runnable() {
            @Override
            public void run() {
                // The caller's own switch screen is refreshed; any other context falls back to the
                // car fragment.
                if (c instanceof GPSterminSet) ((GPSterminSet) c).setkaiguan();
                else if (c instanceof SpecialCommand) ((SpecialCommand) c).setkaiguan();
                else if (CarFragment.carfragmentthis != null) CarFragment.carfragmentthis.setkaiguan();
            }
        });
    }

    public static void GetTerminalFunc(Context c, Handler h) {
        JsonElement r = ask(null, null, "GetTerminalFunc", "TerminalId", tid());
        if (!obj(r)) return;
        Singleton dd = Singleton.getInstance();
        // Missing flags are stored as empty text; afterwards setanniuable runs on both fragments.
        dd.F01 = s(r, "F01");
        dd.F02 = s(r, "F02");
        dd.F03 = s(r, "F03");
        dd.F04 = s(r, "F04");
        dd.F05 = s(r, "F05");
        dd.F06 = s(r, "F06");
        dd.F07 = s(r, "F07");
        dd.F08 = s(r, "F08");
        dd.F09 = s(r, "F09");
        dd.F10 = s(r, "F10");
        dd.F11 = s(r, "F11");
        dd.F12 = s(r, "F12");
        ui(new Runnable() {
            @Override
            public void run() {
                if (CarFragment.carfragmentthis != null) CarFragment.carfragmentthis.setanniuable();
                if (ControlFragment.controlFragmentthis != null) ControlFragment.controlFragmentthis.setanniuable();
            }
        });
    }

    public static List<json.SendCommand_v3json.Data> SendCommand_v3(Context c, String name, String value, Handler h, LoadingAlertDialog d) {
        List<json.SendCommand_v3json.Data> l = list(ask(c, d, "SendCommand_v3", "CarId", cid(), "TerminalId", tid(),
                "CommandName", name, "CommandValue", value), json.SendCommand_v3json.Data.class);
        // Failure or an empty list gives a one-item list holding a blank Data, so callers can read
        // get(0), whose getters then return null. The dialog is dismissed only on this path.
        if (l == null || l.isEmpty()) {
            dismiss(d);
            l = new ArrayList<>();
            l.add(new json.SendCommand_v3json.Data());
        }
        return l;
    }

    public static void SelectSendCommandState_v1(Context c, String commandId, Handler h, LoadingAlertDialog d) {
        // The data is expected as a bare state value; anything else shows nothing.
        String state = str(ask(c, d, "SelectSendCommandState_v1", "CommandId", commandId));
        dismiss(d);
        if (state != null && c != null) ui(new Runnable() {
            @Override
            public void run() {
                Returnflag.showState(c, state);
            }
        });
    }

    /** Runs a command whose second check passed, as GestureLibray does. */
    private static void run(String mod) {
        ControlFragment w = ControlFragment.controlFragmentthis;
        // closew, openw, fengw, closet and opent go to the control fragment and every other mod to
        // the car fragment; both fragments must exist.
        if (mod.matches("closew|openw|fengw|closet|opent")) {
            w.startOrStop(mod);
            w.seterjimimachaoshi();
        } else {
            CarFragment.carfragmentthis.startOrStop(mod);
        }
        // Called for every mod, after the command has started.
        CarFragment.carfragmentthis.seterjimimachaoshi();
    }

    public static boolean CheckLevel2BasicPwd(Context c, Handler h, String mod, String pwd) {
        JsonElement r = ask(c, null, "CheckLevel2BasicPwd", "Level2BasicPwd", pwd);
        // Passes only when data is an object whose isOk reads true in any letter case.
        boolean ok = obj(r) && "true".equalsIgnoreCase(G.fromJson(r, Checkjson.class).getIsOk());
        // For mod bluetooth nothing runs here; SetBluetoothPwd runs it once the password is
        // synced.
        if (ok && !mod.equals("bluetooth")) ui(new Runnable() {
            @Override
            public void run() {
                Ksoap.run(mod);
            }
        });
        return ok;
    }

    public static void SendCommandBySMS(Activity a, String command) {
        if (ask(a, null, "SendCommandBySMS", "TerminalId", tid(), "Command", command) != null) toast(a, "短信指令已发送");
    }

    public static void SpecialCommand(Context c, Handler h, LoadingAlertDialog d, int onOff, String pwd, String phone, String code) {
        if (ask(c, d, "SpecialCommand", "TerminalId", tid(), "OnOff", onOff, "Password", pwd, "MobilePhone", phone, "VerifyCode", code) == null) return;
        Singleton dd = Singleton.getInstance();
        // Records the new anti-theft state only after the server has accepted it.
        dd.S03 = String.valueOf(onOff);
        dismiss(d);
        toast(c, onOff == 1 ? "防盗抢已开启" : "防盗抢已关闭");
        if (c instanceof SpecialCommand) ui(new Runnable() {
            @Override
            public void run() {
                ((SpecialCommand) c).setkaiguan();
            }
        });
    }

    /** Same request and answer shape as SpecialCommand.SetTerminalSwitch_v2: one JSON "str", answer Error. */
    public static void SetTerminalSwitch_v2(Context c, Handler h, LoadingAlertDialog d, String name, int value) {
        Singleton dd = Singleton.getInstance();
        Map<String, Object> m = new HashMap<>();
        m.put("userId", dd.UserID);
        m.put("SID", dd.SID);
        m.put("encryptKey", key(dd.UserID + dd.SID));
        // A car must be selected: an empty CarId makes Integer.valueOf throw NumberFormatException
        // to the caller.
        m.put("carId", Integer.valueOf(cid()));
        m.put("switchName", name);
        m.put("switchValue", value);
        Object r = call("SetTerminalSwitch_v2", "str", G.toJson(m));
        // Any answer that is not a SoapObject, including a failed call, counts as error -3.
        String error = r instanceof SoapObject ? String.valueOf(((SoapObject) r).getProperty("Error")) : "-3";
        dismiss(d);
        if (error.equals("0")) {
            // Any name other than S01 updates S02.
            if (name.equals("S01")) dd.S01 = String.valueOf(value);
            else dd.S02 = String.valueOf(value);
            toast(c, "设置成功");
        } else {
            // On failure S01 and S02 keep their old values, and GPSterminSet redraws its switches.
            ui(new Runnable() {
                @Override
                public void run() {
                    Returnflag.flag(c, error);
                    if (c instanceof GPSterminSet) ((GPSterminSet) c).setkaiguan();
                }
            });
        }
    }

    /** Asks the terminal to leave the data link, then connects over Bluetooth once it has. */
    public static void UseBluetoothNotify(final Bluetooth b, final Handler h, LoadingAlertDialog d) {
        // On failure the Bluetooth screen's waiting view is hidden.
        if (ask(b, d, "UseBluetoothNotify", "TerminalId", tid()) == null) {
            ui(new Runnable() {
                @Override
                public void run() {
                    b.bluedialog.setVisibility(View.INVISIBLE);
                }
            });
            return;
        }
        // Trace: the first check runs 3 s after the server accepts; while GpsState stays "1" it
        // repeats every 3 s, and the first other value clears the flag and calls blue_conn on h's
        // thread. Clearing the flag elsewhere stops the loop at its next round.
        UseBluetoothNotifyflag = true;
        UseBluetoothNotifyrunnable = new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed refresh leaves GpsState as it was, so the loop keeps waiting.
                        GetTerminalImmedState(b);
                        if (!UseBluetoothNotifyflag) return;
                        if ("1".equals(Singleton.getInstance().GpsState)) {
                            h.postDelayed(UseBluetoothNotifyrunnable, 3000);
                        } else {
                            UseBluetoothNotifyflag = false;
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    b.blue_conn();
                                }
                            });
                        }
                    }
                }).start();
            }
        };
        h.postDelayed(UseBluetoothNotifyrunnable, 3000);
    }

    public static void SetBluetoothToTerminal(Context c, Handler h, String mac) {
        if (ask(c, null, "SetBluetoothToTerminal", "TerminalId", tid(), "BluetoothMac", mac) != null) toast(c, "配对信息已发送");
    }

    public static void SetBluetoothPwd(Context c, Handler h, String pwd) {
        if (ask(c, null, "SetBluetoothPwd", "TerminalId", tid(), "BluetoothPwd", pwd) == null) return;
        toast(c, "蓝牙密码已同步");
        ui(new Runnable() {
            @Override
            public void run() {
                // Mod bluetooth goes to the car fragment's startOrStop once the password is
                // synced.
                Ksoap.run("bluetooth");
            }
        });
    }

    public static void GetCarMaintain(final Baoyang b, Handler h) {
        JsonElement r = ask(b, null, "GetCarMaintain", "CarId", cid());
        if (!obj(r)) return;
        GetCarMaintainjson j = G.fromJson(r, GetCarMaintainjson.class);
        ui(new Runnable() {
            @Override
            public void run() {
                b.setbaoyang(j.getPlanMileage(), j.getPlanTime(), j.getRemainMileage(), j.getRemainTime());
            }
        });
    }

    public static boolean SetCarMaintain(Context c, Handler h, String planTime, String planMileage) {
        boolean ok = ask(c, null, "SetCarMaintain", "CarId", cid(), "PlanTime", planTime, "PlanMileage", planMileage) != null;
        if (ok) toast(c, "设置成功");
        return ok;
    }

    public static void CompleteCarMaintain(Baoyang b, Handler h) {
        if (ask(b, null, "CompleteCarMaintain", "CarId", cid()) == null) return;
        toast(b, "保养已重置");
        // Reloads the plan on the same thread so the screen shows the reset values.
        GetCarMaintain(b, h);
    }

    public static void GetMapFence(final weilan w, Handler h) {
        JsonElement r = ask(w, null, "GetMapFence", "CarId", cid());
        if (!obj(r)) return;
        GetMapFencejson j = G.fromJson(r, GetMapFencejson.class);
        ui(new Runnable() {
            @Override
            public void run() {
                w.drawweilan(j.getCenterLongitude(), j.getCenterLatitude(), j.getRadius() / 1000, j.getOpen());
            }
        });
    }

    public static void SetMapFence(Context c, Handler h, int radius, double lon, double lat) {
        if (ask(c, null, "SetMapFence", "CarId", cid(), "Radius", radius, "CenterLongitude", lon, "CenterLatitude", lat) != null) {
            toast(c, "电子围栏设置成功");
        }
    }

    public static void GetTrackDataSourceSwitch(final historyTracksActivity a, Handler h, LoadingAlertDialog d, Intent intent) {
        String day = intent.getStringExtra("startDate");
        JsonElement r = ask(a, d, "GetTrackDataSourceSwitch", "TerminalId", tid(), "StartDate", day);
        // The dialog is closed whether or not the request worked.
        dismiss(d);
        if (!obj(r)) return;
        List<Guijijson> track = list(r.getAsJsonObject().get("Track"), Guijijson.class);
        // Source 1 means the track points are in the answer; any other value hands the day to
        // yingyan.
        boolean local = s(r, "Source").equals("1");
        ui(new Runnable() {
            @Override
            public void run() {
                if (!local) a.yingyan(day);
                else if (track != null && !track.isEmpty()) a.bendiguiji(track);
                else Toast.makeText(a, "查询不到轨迹", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void CarWZQuery(Context c, Handler h, String carId, String carNumber) {
        List<CarWZQueryjson.Violation> l = list(ask(c, null, "CarWZQuery", "CarId", carId), CarWZQueryjson.Violation.class);
        if (l != null) {
            // Only a failed request stops here; an empty list still opens the detail screen. The
            // extra named carId carries carNumber, and the list can be cast to Serializable
            // because Gson builds an ArrayList.
            c.startActivity(new Intent(c, Weizhangxiangqing.class).putExtra("carId", carNumber).putExtra("intent", (Serializable) l));
        }
    }

    public static class Tuiguang {
        /**
         * Set by SubmitMySellLCBHOrder and sent by CompleteMySellLCBHOrder, so the submit must
         * succeed first.
         */
        public static String orderNo;

        private static <T> List<T> ls(Context c, Class<T> t, String method, Object... kv) {
            return list(ask(c, null, method, kv), t);
        }

        /** Toasts the payment state; true when paid. */
        private static boolean paid(Context c, JsonElement r) {
            boolean p = obj(r) && b(r, "isPaid");
            // No answer means no toast, because res has already reported the failure; an answer
            // without isPaid true is shown as awaiting payment.
            if (r != null) toast(c, p ? "支付成功" : "订单已提交，请完成支付");
            return p;
        }

        public static void GetMainMenu(Context c) {
            JsonElement r = ask(null, null, "GetMainMenu");
            if (!obj(r)) return;
            // Stored in Singleton even when the fragment is not there to show it.
            boolean show = b(r, "showAgent");
            Singleton.getInstance().showAgent = show;
            gerenfragment g = gerenfragment.gerenfragmentthis;
            if (g != null && g.daili_shan != null) ui(new Runnable() {
                @Override
                public void run() {
                    g.daili_shan.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }

        public static String GetTrackPlayMapUrl(Context c) {
            return str(ask(c, null, "GetTrackPlayMapUrl", "TerminalId", tid()));
        }

        public static List<json.GetTerminalServiceStateInfoViewjson.Data> GetTerminalServiceStateInfoView(Context c) {
            return ls(c, json.GetTerminalServiceStateInfoViewjson.Data.class, "GetTerminalServiceStateInfoView");
        }

        public static List<json.GPSServicePlan_GetListjson.Data> GPSServicePlan_GetList(Context c, String carId) {
            return ls(c, json.GPSServicePlan_GetListjson.Data.class, "GPSServicePlan_GetList", "CarId", carId);
        }

        public static List<json.GetGPSServicePlanListjson.Data> GetGPSServicePlanList(Context c) {
            return ls(c, json.GetGPSServicePlanListjson.Data.class, "GetGPSServicePlanList");
        }

        public static void GPSServicePlanPay_BaseV(Context c, Handler h, int payMethod, String planId) {
            // The screen closes only when the order is paid; an unpaid order leaves it open.
            if (paid(c, ask(c, null, "GPSServicePlanPay_BaseV", "CarId", cid(), "PayMethod", payMethod, "PlanId", planId))) {
                ui(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) c).finish();
                    }
                });
            }
        }

        public static List<json.GetSellProfitWithdrawListjson.Data> Agent_GetBalanceWithdrawList(Context c) {
            return ls(c, json.GetSellProfitWithdrawListjson.Data.class, "Agent_GetBalanceWithdrawList");
        }

        public static List<json.GetSellProfitWithdrawListjson.Data> GetSellProfitWithdrawList(Context c) {
            return ls(c, json.GetSellProfitWithdrawListjson.Data.class, "GetSellProfitWithdrawList");
        }

        public static List<json.GetMyBalanceLogjson.Data> Agent_GetMyBalanceLog(Context c) {
            return ls(c, json.GetMyBalanceLogjson.Data.class, "Agent_GetMyBalanceLog");
        }

        public static List<json.GetMyBalanceLogjson.Data> GetMyBalanceLog(Context c) {
            return ls(c, json.GetMyBalanceLogjson.Data.class, "GetMyBalanceLog");
        }

        public static List<json.GetMyBalanceLogjson.Data> GetMyLcoinLog(Context c) {
            return ls(c, json.GetMyBalanceLogjson.Data.class, "GetMyLcoinLog");
        }

        public static List<json.GetMySellGoodsDatajson.Data> GetMySellGoodsData(Context c) {
            List<json.GetMySellGoodsDatajson.Data> l = ls(c, json.GetMySellGoodsDatajson.Data.class, "GetMySellGoodsData");
            // An empty list also becomes null, so callers only need to test for null.
            return l == null || l.isEmpty() ? null : l;
        }

        public static List<json.GetMySellOrderListjson.Data> GetMySellOrderList(Context c) {
            return ls(c, json.GetMySellOrderListjson.Data.class, "GetMySellOrderList");
        }

        public static List<json.GetMySellProfitTopDatajson.Data> GetMySellProfitTopData(Context c) {
            return ls(c, json.GetMySellProfitTopDatajson.Data.class, "GetMySellProfitTopData");
        }

        /** The answer as JSON text for Ksoap.json.GetMyAddressListjson, or null. */
        public static String GetMyAddressList(Context c) {
            JsonElement r = ask(c, null, "GetMyAddressList");
            // Example: data [{"id":"1"}] becomes {"status":"0","data":[{"id":"1"}]}.
            return r == null ? null : "{\"status\":\"0\",\"data\":" + r + "}";
        }

        public static String GetMySellQRCodeData(final Tuiguangerweima a) {
            JsonElement r = ask(a, null, "GetMySellQRCodeData");
            if (!obj(r)) return null;
            String url = s(r, "url");
            ui(new Runnable() {
                @Override
                public void run() {
                    // No image is loaded for an empty url, and the method then returns null.
                    if (!url.isEmpty()) Picasso.with(a).load(url).into(a.erweima);
                    a.name.setText(s(r, "name"));
                    a.diqu.setText(s(r, "area"));
                    a.yinsi.setChecked(b(r, "privacy"));
                }
            });
            return url.isEmpty() ? null : url;
        }

        public static boolean TerminalActivation(Context c, String tuijianrenid, int packageType) {
            return ask(c, null, "TerminalActivation", "TerminalId", tid(), "Tuijianrenid", tuijianrenid, "PackageType", packageType) != null;
        }

        public static boolean CompleteMySellLCBHOrder(Context c, Intent intent) {
            // orderNo goes first, then ten keys read from the intent's extras; missing keys go out
            // as empty strings, and the intent must carry extras.
            List<Object> kv = new ArrayList<>(Arrays.asList("orderNo", orderNo));
            for (String k : new String[]{"buyerMessage", "addressId", "brandId", "typeId", "styleId", "chepai", "nianfen", "pailiang", "tuijianrenid", "takeDeliveryType"}) {
                kv.add(k);
                kv.add(intent.getExtras().get(k));
            }
            return ask(c, null, "CompleteMySellLCBHOrder", kv.toArray()) != null;
        }

        public static boolean UpdateMyAddressIsDefault(Context c, String id) {
            return ask(c, null, "UpdateMyAddressIsDefault", "Id", id) != null;
        }

        public static boolean DeleteMyAddress(Context c, String id) {
            return ask(c, null, "DeleteMyAddress", "Id", id) != null;
        }

        public static void AddMyAddress(Context c, String area1, String area2, String area3, String area4, String toName, String tel, String address, boolean isDefault) {
            UpdateMyAddress(c, null, area1, area2, area3, area4, toName, tel, address, isDefault);
        }

        /** Adds the address when id is null. */
        public static void UpdateMyAddress(Context c, String id, String area1, String area2, String area3, String area4, String toName, String tel, String address, boolean isDefault) {
            // A null id picks AddMyAddress and still sends Id, as an empty string.
            if (ask(c, null, id == null ? "AddMyAddress" : "UpdateMyAddress", "Id", id, "Area1", area1, "Area2", area2, "Area3", area3, "Area4", area4,
                    "ToName", toName, "TelNumber", tel, "Address", address, "IsDefault", isDefault) != null) {
                done(c, "保存成功");
            }
        }

        public static void Agent_GetBalance(final Agent a) {
            String balance = str(ask(a, null, "Agent_GetBalance"));
            if (balance == null) return;
            // Kept in Agent.yuer as well as shown on screen.
            Agent.yuer = balance;
            ui(new Runnable() {
                @Override
                public void run() {
                    a.daili_count.setText(balance);
                }
            });
        }

        public static void Agent_ApplyBalanceWithdraw(Context c, String amount) {
            if (ask(c, null, "Agent_ApplyBalanceWithdraw", "Amount", amount) != null) done(c, "提现申请已提交");
        }

        public static void ApplySellProfitWithdraw(Context c, String amount) {
            if (ask(c, null, "ApplySellProfitWithdraw", "Amount", amount) != null) done(c, "提现申请已提交");
        }

        public static void GetMyBalance(final SimpleTuiguang a) {
            JsonElement r = ask(a, null, "GetMyBalance");
            if (!obj(r)) return;
            // Stored in SimpleTuiguang.yue before it is displayed.
            SimpleTuiguang.yue = s(r, "balance");
            ui(new Runnable() {
                @Override
                public void run() {
                    a.balance.setText(SimpleTuiguang.yue);
                    a.disableBalance.setText(s(r, "disableBalance"));
                }
            });
        }

        public static void GetMyLcoin(final SimpleTuiguanglianchebi a) {
            String lcoin = str(ask(a, null, "GetMyLcoin"));
            if (lcoin != null) ui(new Runnable() {
                @Override
                public void run() {
                    a.lcoin.setText(lcoin);
                }
            });
        }

        /** Fills the profit figures of the promotion hub or of the profit screen; other screens get none. */
        public static void GetMySellProfitData(final Context c) {
            // Checked before the request, so other screens cause no traffic.
            if (!(c instanceof com.example.administrator.ljl.Tuiguang || c instanceof Tuiguangfenrun)) return;
            JsonElement r = ask(c, null, "GetMySellProfitData");
            if (!obj(r)) return;
            ui(new Runnable() {
                @Override
                public void run() {
                    if (c instanceof Tuiguangfenrun) {
                        Tuiguangfenrun f = (Tuiguangfenrun) c;
                        f.TotalProfit.setText(s(r, "totalProfit"));
                        f.CurrentProfit.setText(s(r, "currentProfit"));
                        f.TakeProfit.setText(s(r, "takeProfit"));
                        f.DisableProfit.setText(s(r, "disableProfit"));
                        f.CurrentCanTakeProfit.setText(s(r, "currentCanTakeProfit"));
                    } else {
                        com.example.administrator.ljl.Tuiguang t = (com.example.administrator.ljl.Tuiguang) c;
                        t.TotalSales.setText(s(r, "totalSales"));
                        t.DisableProfit.setText(s(r, "disableProfit"));
                    }
                }
            });
        }

        public static void GetUserIsSellMember(Activity a) {
            // Any failure, including a refusing status, closes the screen after Returnflag's
            // report.
            if (ask(a, null, "GetUserIsSellMember") == null) ui(new Runnable() {
                @Override
                public void run() {
                    a.finish();
                }
            });
        }

        public static void GetMySellSellMemberInfo(final Tuiguangsaomagoumai a, String tuijianrenid) {
            JsonElement r = ask(a, null, "GetMySellSellMemberInfo", "Tuijianrenid", tuijianrenid);
            if (obj(r)) ui(new Runnable() {
                @Override
                public void run() {
                    a.tuijianren.setText(s(r, "name"));
                    a.dianhua.setText(s(r, "mobilePhone"));
                }
            });
        }

        public static void GetSettlementAccountInfo(final Tuiguangziliao a) {
            JsonElement r = ask(a, null, "GetSettlementAccountInfo");
            if (!obj(r)) return;
            ui(new Runnable() {
                @Override
                public void run() {
                    a.accountName.setText(s(r, "accountName"));
                    a.idCardNo.setText(s(r, "idCardNo"));
                    a.accountId.setText(s(r, "accountId"));
                    a.subBank.setText(s(r, "subBank"));
                    // accountType 3 checks radioButton2, 4 checks radioButton3 and any other value
                    // radioButton1; verifyState 0 opens the dialog.
                    String type = s(r, "accountType");
                    (type.equals("3") ? a.radioButton2 : type.equals("4") ? a.radioButton3 : a.radioButton1).setChecked(true);
                    if (s(r, "verifyState").equals("0")) a.showdialog();
                }
            });
        }

        public static void SubmitSettlementAccountInfo(final Tuiguangziliao a, String accountName, String idCardNo, int accountType, String accountId, String subBank) {
            if (ask(a, null, "SubmitSettlementAccountInfo", "AccountName", accountName, "IdCardNo", idCardNo, "AccountType", accountType,
                    "AccountId", accountId, "SubBank", subBank) == null) return;
            toast(a, "资料已提交");
            ui(new Runnable() {
                @Override
                public void run() {
                    a.showdialog();
                }
            });
        }

        public static void CheckSettlementAccountVerifyMoney(Context c, String money) {
            if (ask(c, null, "CheckSettlementAccountVerifyMoney", "Money", money) != null) done(c, "验证成功");
        }

        public static void SubmitMySellLCBHOrder(Context c, Handler h, String tuijianrenid, int buyWay, int payMethod) {
            JsonElement r = ask(c, null, "SubmitMySellLCBHOrder", "Tuijianrenid", tuijianrenid, "BuyWay", buyWay, "PayMethod", payMethod);
            if (!obj(r)) return;
            // orderNo is kept even when the order is unpaid, so it can be completed later.
            orderNo = s(r, "orderNo");
            if (paid(c, r)) {
                // CLEAR_TOP with SINGLE_TOP returns to an existing promotion hub and hands it
                // tiaozhuan instead of stacking a new copy.
                c.startActivity(new Intent(c, com.example.administrator.ljl.Tuiguang.class).putExtra("tiaozhuan", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }

        public static void TerminalFunc_Pay(Context c, Handler h, String text, int payMethod) {
            if (paid(c, ask(c, null, "TerminalFunc_Pay", "Text", text, "PayMethod", payMethod))) {
                // Clears the pay requirement before the screen closes.
                Singleton.getInstance().setNeedPay_750(false);
                ui(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) c).finish();
                    }
                });
            }
        }
    }

    /** Gson models of the answers' "data" (field names = JSON keys). */
    public static class json {
        /**
         * Gson fills the private fields by name; a key missing from the JSON leaves null, false or
         * 0.
         */
        public static class defaultjson {
            private String status, message;

            public String getStatus() {
                return status;
            }

            public String getMessage() {
                return message;
            }
        }

        public static class GetMyAddressListjson extends defaultjson {
            private List<Data> data;

            public List<Data> getData() {
                return data;
            }

            public static class Data {
                private String id, toName, telNumber, area1, area2, area3, area4, address;
                private boolean isDefault;

                public String getId() { return id; }
                public String getToName() { return toName; }
                public String getTelNumber() { return telNumber; }
                public String getArea1() { return area1; }
                public String getArea2() { return area2; }
                public String getArea3() { return area3; }
                public String getArea4() { return area4; }
                public String getAddress() { return address; }
                public boolean isDefault() { return isDefault; }
                public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
            }
        }

        public static class GetMyBalanceLogjson {
            public static class Data {
                private String changeType, change, inTime, remark;

                public String getChangeType() { return changeType; }
                public String getChange() { return change; }
                public String getInTime() { return inTime; }
                public String getRemark() { return remark; }
            }
        }

        public static class GetMySellGoodsDatajson {
            public static class Data {
                private String price, marketPrice;

                public String getPrice() { return price; }
                public String getMarketPrice() { return marketPrice; }
            }
        }

        public static class GetMySellOrderListjson {
            public static class Data implements Serializable {
                private int memberOrder_orderState, memberOrder_takeDeliveryType;
                private String memberOrder_orderIsOK, memberOrder_orderNo, memberOrder_inTime, memberOrder_payTime,
                        memberOrder_deliveryTime, memberOrder_expressName, memberOrder_expressWaybillNo, memberOrder_toName,
                        memberOrder_toArea, memberOrder_toAddress, memberOrder_amount, goods_name, goods_descr;

                public int getMemberOrder_orderState() { return memberOrder_orderState; }
                public int getMemberOrder_takeDeliveryType() { return memberOrder_takeDeliveryType; }
                public String getMemberOrder_orderIsOK() { return memberOrder_orderIsOK; }
                public String getMemberOrder_orderNo() { return memberOrder_orderNo; }
                public String getMemberOrder_inTime() { return memberOrder_inTime; }
                public String getMemberOrder_payTime() { return memberOrder_payTime; }
                public String getMemberOrder_deliveryTime() { return memberOrder_deliveryTime; }
                public String getMemberOrder_expressName() { return memberOrder_expressName; }
                public String getMemberOrder_expressWaybillNo() { return memberOrder_expressWaybillNo; }
                public String getMemberOrder_toName() { return memberOrder_toName; }
                public String getMemberOrder_toArea() { return memberOrder_toArea; }
                public String getMemberOrder_toAddress() { return memberOrder_toAddress; }
                public String getMemberOrder_amount() { return memberOrder_amount; }
                public String getGoods_name() { return goods_name; }
                public String getGoods_descr() { return goods_descr; }
            }
        }

        public static class GetMySellProfitTopDatajson {
            public static class Data {
                private String rowId, name, profit;

                public String getRowId() { return rowId; }
                public String getName() { return name; }
                public String getProfit() { return profit; }
            }
        }

        public static class GetSellProfitWithdrawListjson {
            public static class Data {
                private String amount, inTime, toAccountType, toAccountId, withdrawState;

                public String getAmount() { return amount; }
                public String getInTime() { return inTime; }
                public String getToAccountType() { return toAccountType; }
                public String getToAccountId() { return toAccountId; }
                public String getWithdrawState() { return withdrawState; }
            }
        }

        public static class GetTerminalServiceStateInfoViewjson {
            public static class Data implements Serializable {
                private String carId, carNumber, carBrandLogoUrl, servicePlan, useServiceDay, leftOverServiceDay;

                public String getCarId() { return carId; }
                public String getCarNumber() { return carNumber; }
                public String getCarBrandLogoUrl() { return carBrandLogoUrl; }
                public String getServicePlan() { return servicePlan; }
                public String getUseServiceDay() { return useServiceDay; }
                public String getLeftOverServiceDay() { return leftOverServiceDay; }
            }
        }

        public static class GetGPSServicePlanListjson {
            public static class Data implements Serializable {
                private String planId, name, descr, price;

                public String getPlanId() { return planId; }
                public String getName() { return name; }
                public String getDescr() { return descr; }
                public String getPrice() { return price; }
            }
        }

        public static class GPSServicePlan_GetListjson {
            /**
             * Has the same fields as GetGPSServicePlanListjson.Data and is used for the per-car
             * plan list.
             */
            public static class Data extends GetGPSServicePlanListjson.Data {
            }
        }

        public static class SendCommand_v3json {
            public static class Data {
                /**
                 * Capitalised like their JSON keys, since Gson matches names exactly.
                 */
                private String IsWaitState, CommandId;

                public String getIsWaitState() { return IsWaitState; }
                public String getCommandId() { return CommandId; }
            }
        }
    }
}
