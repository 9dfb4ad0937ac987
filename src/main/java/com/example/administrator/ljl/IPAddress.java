/*
 * Chooses the web service URL from the singleton's ipflag. Flags 1 to 4 map to four fixed
 * addresses, and any other value falls back to the first one. soapAddress is a separate public,
 * mutable service name.
 */
package com.example.administrator.ljl;

public class IPAddress {
    public static String soapAddress = "IWcbService1";//测试domain
    private static String ipaddress1 = "https://new.app.vendor.example/Interface/lcbh/WcbService1.svc";//apk包真实接口
    private static String ipaddress2 = "http://testapp.vendor.example:8021/Interface/lcbh/WcbService1.svc";//apk包测试接口＝测试服务器接口
    private static String ipaddress3 = "http://192.168.1.237:8027/Interface/lcbh/WcbService1.svc";//开发接口
    private static String ipaddress4 = "http://app.carservice.example:8889/Interface/lcbh/WcbService1.svc";//生产服务器

    /**
     * The flag is read on every call, so changing it affects the next request. For example, flag 3
     * gives ipaddress3, and flag 0 or 7 gives ipaddress1.
     */
    public static String getIpaddress() {
        String ipaddress = null;
        switch (Singleton.getInstance().getIpflag()) {
            case 1:
                ipaddress = ipaddress1;
                break;
            case 2:
                ipaddress = ipaddress2;
                break;
            case 3:
                ipaddress = ipaddress3;
                break;
            case 4:
                ipaddress = ipaddress4;
                break;
            default:
                ipaddress = ipaddress1;
                break;
        }
        return ipaddress;
    }
}
