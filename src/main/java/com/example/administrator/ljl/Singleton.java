/*
 * Holds one instance for the whole process, created by the first getInstance call and never
 * replaced, so every screen, service and network callback reads and writes the same fields.
 * Reference fields start either as empty lists, "0" or "", so callers can compare them with equals
 * at once, or as null until the server fills them. Only creation is synchronized. The other fields
 * are plain, apart from TerminalSN, which is volatile so that a thread polling it sees a value
 * another thread sets.
 */
package com.example.administrator.ljl;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the whole app: the logged-in user and session, the user's cars and the selected
 * one, and the terminal's state as the server reports it. The fields are public: Login and Ksoap
 * fill them, the screens read some as fields and some through the getters.
 */
public class Singleton {
    /**
     * Stays null until the first getInstance. Nothing here clears it, so its values last as long
     * as the process.
     */
    private static Singleton instance;

    /**
     * The lock covers the null check and the assignment together, so two threads asking at once
     * cannot each create their own instance.
     */
    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    // User and session; Is2Pwd "1" = a numeric (level-2) password is set, null = not known.
    public String UserID, SID, MobilePhone, Is2Pwd;
    /**
     * Created once and never replaced here. Callers index it with carPosition, and the screens
     * test size() > 0 first, because an empty list has no selected car.
     */
    public List<User> carList = new ArrayList<>();
    /**
     * Further User lists, empty until filled. Like carList, they are never null.
     */
    public List<User> msgList = new ArrayList<>();
    public List<User> nonOrderList = new ArrayList<>();
    public List<User> haveOrderList = new ArrayList<>();
    // carPosition: the selected car in carList; Position: the car open in the car screens.
    public int carPosition, Position;
    // Server selector read by IPAddress; 0 (or anything outside 1..4) takes its default address.
    public int ipflag;
    /**
     * Primitive flags, false until a setter or a direct write changes them. Only some have
     * getters; the rest are read as fields.
     */
    public boolean isNeedPay_750, securityCodeSwitch, testFlag, showAgent;
    // true until MinaTimeClient binds; MainActivity.denglu only binds it while this is true.
    public Boolean flag = true;
    // Live channel address; GpsState: "1" online, "0" offline, "2" the third icon state.
    public String GpsServerIP, GpsServerPort, GpsState = "0";
    // Window and sunroof states as texts, e.g. "天窗关闭", "左后窗打开"; "" = not known yet.
    public String Skylight = "", WindowFL = "", WindowFR = "", WindowBL = "", WindowBR = "";
    // Terminal functions ("1" = available) and switches ("0" off, "1" on) of the selected car.
    public String F01 = "0", F02 = "0", F03 = "0", F04 = "0", F05 = "0", F06 = "0",
            F07 = "0", F08 = "0", F09 = "0", F10 = "0", F11 = "0", F12 = "0";
    /**
     * Start as "0", the off value, so a switch reads as off before the server reports it.
     */
    public String S01 = "0", S02 = "0", S03 = "0";
    /**
     * null until set. Unlike the window strings they have no "" default, so readers get null
     * before the first value arrives.
     */
    public String BatteryVoltage, Tishi, StartTime, cityID, provinceID;
    // MinaTimeClient waits until this is set.
    public volatile String TerminalSN;
    /**
     * Both are 0.0 until a position arrives, and the map screen treats 0,0 as no position at all.
     */
    public double Latitude, Longitude;
    /**
     * null until their setters run; nothing here creates a list or a marker.
     */
    public List<LatLng> polylines;
    public Marker mMoveMarker;

    public String getUserID() { return UserID; }
    public String getSID() { return SID; }
    public String getMobilePhone() { return MobilePhone; }
    public String getIs2Pwd() { return Is2Pwd; }
    public void setIs2Pwd(String is2Pwd) { Is2Pwd = is2Pwd; }
    public int getcarPosition() { return carPosition; }
    public void setcarPosition(int carPosition) { this.carPosition = carPosition; }
    public void setPosition(int position) { Position = position; }
    public int getIpflag() { return ipflag; }
    public void setNeedPay_750(boolean needPay) { isNeedPay_750 = needPay; }
    public boolean isSecurityCodeSwitch() { return securityCodeSwitch; }
    public void setSecurityCodeSwitch(boolean on) { securityCodeSwitch = on; }
    public boolean gettestFlag() { return testFlag; }
    public void settestFlag(boolean testFlag) { this.testFlag = testFlag; }
    public boolean isShowAgent() { return showAgent; }
    public Boolean getFlag() { return flag; }
    /**
     * Takes a primitive that is boxed into the Boolean field, so once set through here, getFlag
     * returns TRUE or FALSE, never null.
     */
    public void setFlag(boolean flag) { this.flag = flag; }
    public String getGpsState() { return GpsState; }
    public String getSkylight() { return Skylight; }
    public String getWindowFL() { return WindowFL; }
    public String getWindowFR() { return WindowFR; }
    public String getF01() { return F01; }
    public String getF02() { return F02; }
    public String getF03() { return F03; }
    public String getF04() { return F04; }
    public String getF05() { return F05; }
    public String getF06() { return F06; }
    public String getF07() { return F07; }
    public String getF08() { return F08; }
    public String getF09() { return F09; }
    public String getF10() { return F10; }
    public String getF11() { return F11; }
    public String getF12() { return F12; }
    public String getS01() { return S01; }
    public String getS02() { return S02; }
    public String getS03() { return S03; }
    public String getBatteryVoltage() { return BatteryVoltage; }
    public double getLatitude() { return Latitude; }
    public double getLongitude() { return Longitude; }
    public String getTerminalSN() { return TerminalSN; }
    /**
     * Writes the volatile field, which is the point where a thread waiting on getTerminalSN gets
     * released.
     */
    public void setTerminalSN(String terminalSN) { TerminalSN = terminalSN; }
    public String getTishi() { return Tishi; }
    public void setTishi(String tishi) { Tishi = tishi; }
    public String getStartTime() { return StartTime; }
    public void setStartTime(String startTime) { StartTime = startTime; }
    public String getcityID() { return cityID; }
    public void setcityID(String cityID) { this.cityID = cityID; }
    public String getprovinceID() { return provinceID; }
    public void setprovinceID(String provinceID) { this.provinceID = provinceID; }
    public List<LatLng> getPolylines() { return polylines; }
    public void setPolylines(List<LatLng> polylines) { this.polylines = polylines; }
    public Marker getmMoveMarker() { return mMoveMarker; }
    public void setmMoveMarker(Marker marker) { mMoveMarker = marker; }
}
