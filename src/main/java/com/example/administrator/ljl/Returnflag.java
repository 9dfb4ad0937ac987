/*
 * Turns string codes returned by the server into short Chinese toast messages. flag covers error
 * codes, grouped by range: request errors from -1 to -9, device and vehicle errors in the -100s,
 * and account errors in the -200s. Authorisation, data, feature-switch, QR code, payment,
 * settlement, membership, order, points and device-edition codes follow. showState reports the
 * outcome of a sent command instead. Both methods are static and keep no state, and both need a
 * non-null code, because Java throws a NullPointerException when switching on a null String.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Holds only static helpers; each call shows at most one toast and returns nothing, so callers
 * cannot tell which branch ran.
 */
public class Returnflag {
    // Shows a toast describing the server's error code
    public static void flag(Context context,String resultCode){
        // The raw code is logged at error level before any matching, so codes that fall through to
        // the generic message can still be traced in logcat.
        Log.e("Returnflag", resultCode);
        // Matching uses String.equals on the exact text, so "-1" matches but "-01", " -1" or "1"
        // do not and reach the default branch.
        switch (resultCode) {
            // Codes -1 to -9 describe failures of the request itself, such as bad parameters, an
            // expired login, a busy server, encryption or verification-code errors and an
            // unrecognised app type.
            case "-1":

                // Every toast here uses LENGTH_SHORT, and Toast.makeText needs a thread with a
                // Looper, so these helpers belong on the UI thread.
                Toast.makeText(context, "参数错误:-1", Toast.LENGTH_SHORT).show();
                break;
            case "-2":
                Toast.makeText(context, "登陆失效", Toast.LENGTH_SHORT).show();
                break;
            case "-3":
                Toast.makeText(context, "服务器繁忙请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case "-4":
                Toast.makeText(context, "加密错误", Toast.LENGTH_SHORT).show();
                break;
            case "-5":
                Toast.makeText(context, "没有返回的未知问题（程序没有报错）", Toast.LENGTH_SHORT).show();
                break;
            case "-6":
                Toast.makeText(context, "验证码错误或过期", Toast.LENGTH_SHORT).show();
                break;
            case "-7":
                Toast.makeText(context, "能力ID错误", Toast.LENGTH_SHORT).show();
                break;
            case "-8":
                Toast.makeText(context, "该接口未开放", Toast.LENGTH_SHORT).show();
                break;
            case "-9":
                Toast.makeText(context, "AppType不识别", Toast.LENGTH_SHORT).show();
                break;


            // Codes -100 to -116 concern the device and the vehicle: binding, being online,
            // existence, authorisation state, SIM card, plate, engine and frame number checks,
            // vehicle limits, ownership and an expired GPS service.
            case "-100":
                Toast.makeText(context, "设备车辆未绑定", Toast.LENGTH_SHORT).show();
                break;
            case "-101":
                Toast.makeText(context, "设备离线", Toast.LENGTH_SHORT).show();
                break;
            case "-102":
                Toast.makeText(context, "设备不存在", Toast.LENGTH_SHORT).show();
                break;
            case "-103":
                Toast.makeText(context, "车辆不存在", Toast.LENGTH_SHORT).show();
                break;
            case "-104":
                Toast.makeText(context, "没有获得车辆授权（已删除授权）", Toast.LENGTH_SHORT).show();
                break;
            case "-105":
                Toast.makeText(context, "车辆授权暂时被禁用（没有删除授权）", Toast.LENGTH_SHORT).show();
                break;
            case "-106":
                Toast.makeText(context, "未到授权开始时间", Toast.LENGTH_SHORT).show();
                break;
            case "-107":
                Toast.makeText(context, "车辆授权中", Toast.LENGTH_SHORT).show();
                break;
            case "-108":
                Toast.makeText(context, "没有SIM卡或者无法识别的SIM卡", Toast.LENGTH_SHORT).show();
                break;
            case "-109":
                Toast.makeText(context, "车牌号不合法", Toast.LENGTH_SHORT).show();
                break;
            case "-110":
                Toast.makeText(context, "车辆发动机号不合法", Toast.LENGTH_SHORT).show();
                break;
            case "-111":
                Toast.makeText(context, "车辆车架号不合法", Toast.LENGTH_SHORT).show();
                break;
            case "-112":
                Toast.makeText(context, "无法确定车型信息 品牌或车型不存在", Toast.LENGTH_SHORT).show();
                break;
            case "-113":
                Toast.makeText(context, "车辆添加数量超限", Toast.LENGTH_SHORT).show();
                break;
            case "-114":
                Toast.makeText(context, "该设备已经绑定", Toast.LENGTH_SHORT).show();
                break;
            case "-115":
                Toast.makeText(context, "非车主无法进行该操作", Toast.LENGTH_SHORT).show();
                break;
            case "-116":
                Toast.makeText(context, "设备GPS服务已过期，无法使用该功能", Toast.LENGTH_SHORT).show();
                break;


            // Codes -201 to -207 are account errors: a missing or existing user, wrong or disabled
            // credentials, verification-code send limits and the secondary numeric password.
            case "-201":
                Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
                break;
            case "-202":
                Toast.makeText(context, "用户已存在", Toast.LENGTH_SHORT).show();
                break;
            case "-203":
                Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
                break;
            case "-204":
                Toast.makeText(context, "用户已被禁用", Toast.LENGTH_SHORT).show();
                break;
            case "-205":
                Toast.makeText(context, "验证码发送次数超限", Toast.LENGTH_SHORT).show();
                break;
            case "-206":
                Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                break;
            case "-207":
                Toast.makeText(context, "二级数字密码错误", Toast.LENGTH_SHORT).show();
                break;

            // The limit of five delivery addresses appears only in the message text; this code
            // checks nothing itself.
            case "-220":
                Toast.makeText(context, "收货地址添加数量超限（5个）", Toast.LENGTH_SHORT).show();
                break;
            case "-221":
                Toast.makeText(context, "收货地址不存在", Toast.LENGTH_SHORT).show();
                break;


            // -301 reports an overlapping authorisation for the same vehicle, -400 a missing GPS
            // backend address and -500 an empty result.
            case "-301":
                Toast.makeText(context, "同一时间存在同车辆的授权", Toast.LENGTH_SHORT).show();
                break;
            case "-400":
                Toast.makeText(context, "GPS后台地址缺省", Toast.LENGTH_SHORT).show();
                break;
            case "-500":
                Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                break;


            // The -600 group reports a feature switch that is off; there is no -605 case, so that
            // code would show the generic message from the default branch.
            case "-601":
                Toast.makeText(context, "GPS开关未打开", Toast.LENGTH_SHORT).show();
                break;
            case "-602":
                Toast.makeText(context, "天窗开关未打开", Toast.LENGTH_SHORT).show();
                break;
            case "-603":
                Toast.makeText(context, "车辆车窗开关未打开", Toast.LENGTH_SHORT).show();
                break;
            case "-604":
                Toast.makeText(context, "诊断功能开关未打开", Toast.LENGTH_SHORT).show();
                break;
            case "-606":
                Toast.makeText(context, "电子围栏开关未打开", Toast.LENGTH_SHORT).show();
                break;


            // -701 and -702 report that the vehicle-moving QR code is invalid or already bound.
            case "-701":
                Toast.makeText(context, "移车二维码编号无效", Toast.LENGTH_SHORT).show();
                break;
            case "-702":
                Toast.makeText(context, "移车二维码已绑定", Toast.LENGTH_SHORT).show();
                break;


            // Codes from -1000 cover renewal and payment: a permanent GPS service, unsupported or
            // disabled payment methods, order submission failures and withdrawal limits. -1003 is
            // not listed and falls to the default.
            case "-1000":
                Toast.makeText(context, "GPS服务已为永久服务 无需续费升级", Toast.LENGTH_SHORT).show();
                break;
            case "-1001":
                Toast.makeText(context, "不支持该支付方式", Toast.LENGTH_SHORT).show();
                break;
            case "-1002":
                Toast.makeText(context, "没有该商品（如GPS续费情况下为 GPS服务没有该套餐）", Toast.LENGTH_SHORT).show();
                break;
            case "-1004":
                Toast.makeText(context, "示例应用账户余额不足", Toast.LENGTH_SHORT).show();
                break;
            case "-1005":
                Toast.makeText(context, "未开启支付宝支付功能", Toast.LENGTH_SHORT).show();
                break;
            case "-1006":
                Toast.makeText(context, "未开启微信支付功能", Toast.LENGTH_SHORT).show();
                break;
            case "-1007":
                Toast.makeText(context, "未开启示例应用账户余额支付功能", Toast.LENGTH_SHORT).show();
                break;
            case "-1008":
                Toast.makeText(context, "向支付宝提交订单失败。暂时无法向支付宝平台发起支付", Toast.LENGTH_SHORT).show();
                break;
            case "-1009":
                Toast.makeText(context, "向微信提交订单失败。暂时无法向微信平台发起支付", Toast.LENGTH_SHORT).show();
                break;
            case "-1010":
                Toast.makeText(context, "系统创建订单失败。暂时无法发起支付", Toast.LENGTH_SHORT).show();
                break;
            case "-1011":
                Toast.makeText(context, "提现次数超限", Toast.LENGTH_SHORT).show();
                break;

            // -1100 to -1104 concern the settlement account and its verification, plus an
            // insufficient profit-share balance.
            case "-1100":
                Toast.makeText(context, "结算账户信息已提交。不能重复提交", Toast.LENGTH_SHORT).show();
                break;
            case "-1101":
                Toast.makeText(context, "结算账户信息不存在", Toast.LENGTH_SHORT).show();
                break;
            case "-1102":
                Toast.makeText(context, "验证金额次数超限", Toast.LENGTH_SHORT).show();
                break;
            case "-1103":
                Toast.makeText(context, "结算账户验证未完成或验证不通过", Toast.LENGTH_SHORT).show();
                break;
            case "-1104":
                Toast.makeText(context, "分利余额不足", Toast.LENGTH_SHORT).show();
                break;

            // -1120 to -1129 concern direct-sales and partner membership, deposit payment and
            // device activation.
            case "-1120":
                Toast.makeText(context, "直销会员不能扫码购买", Toast.LENGTH_SHORT).show();
                break;
            case "-1121":
                Toast.makeText(context, "当前会员不是直销会员,无法进行操作", Toast.LENGTH_SHORT).show();
                break;
            case "-1122":
                Toast.makeText(context, "推荐人不是直销会员，或资格取消", Toast.LENGTH_SHORT).show();
                break;
            case "-1123":
                Toast.makeText(context, "非基础版的设备,不能操作", Toast.LENGTH_SHORT).show();
                break;
            case "-1124":
                Toast.makeText(context, "该设备已经激活,请勿重复操作", Toast.LENGTH_SHORT).show();
                break;
            case "-1125":
                Toast.makeText(context, "该会员非合作会员,无效操作", Toast.LENGTH_SHORT).show();
                break;
            case "-1126":
                Toast.makeText(context, "未支付保证金，请支付保证金才能操作", Toast.LENGTH_SHORT).show();
                break;
            case "-1127":
                Toast.makeText(context, "已付保证金，无需重复支付", Toast.LENGTH_SHORT).show();
                break;
            case "-1128":
                Toast.makeText(context, "未支付保证金，体验期已过", Toast.LENGTH_SHORT).show();
                break;
            case "-1129":
                Toast.makeText(context, "设备未激活", Toast.LENGTH_SHORT).show();
                break;

            // -1200 to -1202 describe an order that is missing, unpaid or closed.
            case "-1200":
                Toast.makeText(context, "订单不存在", Toast.LENGTH_SHORT).show();
                break;
            case "-1201":
                Toast.makeText(context, "订单未付款", Toast.LENGTH_SHORT).show();
                break;
            case "-1202":
                Toast.makeText(context, "订单已关闭", Toast.LENGTH_SHORT).show();
                break;

            // -1300 to -1303 cover daily sign-in and attempt limits, too few points and missing
            // stock.
            case "-1300":
                Toast.makeText(context, "当前日期已经存在签到记录，一天一次", Toast.LENGTH_SHORT).show();
                break;
            case "-1301":
                Toast.makeText(context, "今日次数已经用完", Toast.LENGTH_SHORT).show();
                break;
            case "-1302":
                Toast.makeText(context, "积分不足", Toast.LENGTH_SHORT).show();
                break;
            case "-1303":
                Toast.makeText(context, "商品库存不足", Toast.LENGTH_SHORT).show();
                break;

            // -1400 to -1402 apply to the full-featured device edition: an unrecognised device, a
            // feature already enabled, or a trial that expired without enabling.
            case "-1400":
                Toast.makeText(context, "不识别非全能版设备", Toast.LENGTH_SHORT).show();
                break;
            case "-1401":
                Toast.makeText(context, "该设备功能已开通", Toast.LENGTH_SHORT).show();
                break;
            case "-1402":
                Toast.makeText(context, "全能版设备功能未开通，体验期已过", Toast.LENGTH_SHORT).show();
                break;

            // Any code not listed above, for example "0" or "-605", shows a generic platform-busy
            // message rather than nothing.
            default:
                Toast.makeText(context, "平台繁忙,稍后重试", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Reports a command's send state: "0" for no reply yet, "1" for sent and "2" for failed.
     * Unlike flag, it neither logs nor has a default branch, so any other value returns silently
     * with no toast.
     */
    public static void showState(Context context, String commandState) {
        switch (commandState) {
            case "0":
                Toast.makeText(context, "指令未返回", Toast.LENGTH_SHORT).show();
                break;
            case "1":
                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                break;
            case "2":
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
