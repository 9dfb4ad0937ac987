/*
 * Plain data holder for a terminal's current-status reply, extending defaultjson with a list of
 * ImmedState records. Each record keeps its point time, battery voltage, longitude, latitude,
 * location flag, connection, GPS count and signal level as strings.
 */
package com.example.administrator.ljl;

import java.util.List;

class GetTerminalImmedStatejson extends defaultjson {
    /**
     * Stays null until setData is called; getData hands back this same list reference.
     */
    private List<GetTerminalImmedStatejson.ImmedState> data;

    public List<GetTerminalImmedStatejson.ImmedState> getData() {
        return data;
    }

    public void setData(List<GetTerminalImmedStatejson.ImmedState> data) {
        this.data = data;
    }

   /**
    * Non-static inner class, so creating one directly in code needs an enclosing
    * GetTerminalImmedStatejson instance.
    */
   public class ImmedState{
       /**
        * Every field is a String and the setters do no checks, so callers must parse values such
        * as voltage or coordinates themselves and handle null.
        */
       private String pointTime;
       private String batteryVolt;
       private String pointLon;
       private String pointLat;
       private String isLocation;
       private String conn;
       private String gpsNum;
       private String signalLevel;

       public String getSignalLevel() {
           return signalLevel;
       }

       public void setSignalLevel(String signalLevel) {
           this.signalLevel = signalLevel;
       }

       public String getGpsNum() {
           return gpsNum;
       }

       public void setGpsNum(String gpsNum) {
           this.gpsNum = gpsNum;
       }

       public String getConn() {
           return conn;
       }

       public void setConn(String conn) {
           this.conn = conn;
       }

       public String getIsLocation() {
           return isLocation;
       }

       public void setIsLocation(String isLocation) {
           this.isLocation = isLocation;
       }

       public String getPointLon() {
           return pointLon;
       }

       public void setPointLon(String pointLon) {
           this.pointLon = pointLon;
       }

       public String getPointLat() {
           return pointLat;
       }

       public void setPointLat(String pointLat) {
           this.pointLat = pointLat;
       }

       public String getPointTime() {
           return pointTime;
       }

       public void setPointTime(String pointTime) {
           this.pointTime = pointTime;
       }

       public String getBatteryVolt() {
           return batteryVolt;
       }

       public void setBatteryVolt(String batteryVolt) {
           this.batteryVolt = batteryVolt;
       }
   }
}
