// Stand-in for RxFingerPrinter's FPerException: why a fingerprint check could not go on.
package zwh.com.lib;

public class FPerException extends RuntimeException {
    public static final int SYSTEM_API_ERROR = 1;
    public static final int PERMISSION_DENIED_ERROE = 2;
    public static final int HARDWARE_MISSING_ERROR = 3;
    public static final int SYSTEM_ERROR = 4;
    public static final int NO_FINGERPRINTERS_ENROOLED_ERROR = 5;
    public static final int FINGERPRINTERS_FAILED_ERROR = 6;

    private final int code;

    public FPerException(int code) {
        super(message(code));
        this.code = code;
    }

    private static String message(int code) {
        switch (code) {
            case SYSTEM_API_ERROR:
                return "系统版本过低，不支持指纹识别";
            case PERMISSION_DENIED_ERROE:
                return "没有指纹识别权限";
            case HARDWARE_MISSING_ERROR:
                return "设备没有指纹识别硬件";
            case SYSTEM_ERROR:
                return "指纹识别暂不可用";
            case NO_FINGERPRINTERS_ENROOLED_ERROR:
                return "设备没有录入指纹";
            default:
                return "指纹识别失败次数过多，请稍后再试";
        }
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
