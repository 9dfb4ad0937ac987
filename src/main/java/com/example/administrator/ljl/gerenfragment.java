/*
 * Builds the side-panel personal centre, whose rows open the profile, account management,
 * promotion, feedback, message, settings, feature and agent pages. Most rows first check the login
 * flag on MainActivity.mainActivitythis and show a Toast instead of opening the page when the user
 * is not logged in. The logout button starts logOutAsyncTask, whose background step getLogOutInfo
 * sends a LogOut SOAP request carrying a logOutAppUserKey built from the session Singleton. It
 * records success in loggedOut. On success, onPostExecute closes the MinaTimeClient session if one
 * is connected, finishes the activity and ends the process.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 侧面个人中心
 */
public class gerenfragment extends Fragment {
    private View view;
    /**
     * Static, so it is reassigned every time onCreateView runs and is reachable from other classes
     * without an instance.
     */
    public static Button tuichu;
    /**
     * Static reference to the most recently created instance. The account-management listener uses
     * it to reach the activity.
     */
    public static gerenfragment gerenfragmentthis;
    private LoadingAlertDialog outdialog;
    /**
     * The same session singleton used across the app. It supplies the credentials, the car list
     * and the agent flag.
     */
    Singleton dd = Singleton.getInstance();
    LinearLayout geren;
    private LinearLayout geren_ziliao;//个人资料
    private LinearLayout zhanghu_guanli;//账户管理
    private LinearLayout wode_tuiguang;//推广
    private LinearLayout yijian_fankui;//意见反馈
    private LinearLayout xiaoxi_tongzhi;//消息通知
    private LinearLayout shezhi;//设置
    /**
     * Public, and shown or hidden in onCreateView according to dd.isShowAgent().
     */
    public LinearLayout daili_shan;//代理
    private LinearLayout tuiguangLine7;//开通功能

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.geren, container, false);
        gerenfragmentthis = this;
        // initView must run before initEvent, because initEvent sets listeners on the views found
        // here; reversing the order would throw a NullPointerException.
        initView();
        initEvent();

        /*是否显示代理入口*/
        if (dd.isShowAgent()) {
            daili_shan.setVisibility(View.VISIBLE);
        } else {
            daili_shan.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 功能描述：初始化控件
     */
    private void initView() {
        geren_ziliao = (LinearLayout) view.findViewById(R.id.geren_zilao);
        zhanghu_guanli = (LinearLayout) view.findViewById(R.id.zhanghu_guanli);
        wode_tuiguang = (LinearLayout) view.findViewById(R.id.wode_tuiguang);
        yijian_fankui = (LinearLayout) view.findViewById(R.id.yijian_fankui);
        xiaoxi_tongzhi = (LinearLayout) view.findViewById(R.id.xiaoxi_tongzhi);
        shezhi = (LinearLayout) view.findViewById(R.id.shezhi);
        tuichu = (Button) view.findViewById(R.id.geren_tuichu);
        tuiguangLine7 = (LinearLayout) view.findViewById(R.id.tuiguang_line7);
        daili_shan = (LinearLayout) view.findViewById(R.id.daili_shan);
    }

    /**
     * 功能描述：个人中心事件
     */

    private void initEvent() {
        geren_ziliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read from a static MainActivity instance, so MainActivity must
                // already exist when the row is tapped.
                if (!MainActivity.mainActivitythis.denglu) {
                    Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), personCenter.class);
                    startActivity(intent);//点击跳转到个人中心页面
                }
            }
        });
        zhanghu_guanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is handled only when interval_time.isFastClick() returns true.
                if (interval_time.isFastClick()) {

                    // With cars present, the currently selected car is taken from
                    // dd.getcarPosition(), which must be a valid index into carList.
                    if (dd.carList.size() > 0) {
                        User user = dd.carList.get(dd.getcarPosition());

                        // Only a car whose state is "1" opens AccountManage; any other value shows
                        // the "not bound or not approved" Toast.
                        if (user.getCarState().equals("1")) {
                            Intent accountintent = new Intent(gerenfragmentthis.getActivity(), AccountManage.class);
                            startActivity(accountintent);
                        } else {
                            Toast.makeText(gerenfragmentthis.getActivity(), "您的车辆未绑定设备或未审核", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With no cars, the Toast depends on login state.
                        // String.valueOf(denglu).equals("false") is equivalent to !denglu.
                        if (String.valueOf(MainActivity.mainActivitythis.denglu).equals("false")) {
                            Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(gerenfragmentthis.getActivity(), "暂无车辆", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        wode_tuiguang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.mainActivitythis.denglu) {
                    Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), Tuiguang.class);
                    startActivity(intent);//点击跳转到我的推广页面
                }
            }
        });
        yijian_fankui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.mainActivitythis.denglu) {
                    Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), feedBack.class);
                    startActivity(intent);//点击跳转到意见反馈页面
                }
            }
        });
        xiaoxi_tongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.mainActivitythis.denglu) {
                    Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), msgCenter.class);
                    startActivity(intent);//点击跳转到消息中心
                }
            }
        });
        shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.mainActivitythis.denglu) {
                    Toast.makeText(getActivity(), "您当前未登录", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), Set.class);
                    startActivity(intent);//点击跳转到设置页面
                }
            }
        });
        // This row and the agent row below open their pages without checking the login flag.
        tuiguangLine7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),GongnengKaitong.class);
                startActivity(intent);
            }
        });
        daili_shan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Agent.class);
                startActivity(intent);
            }
        });

        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task, and no isFastClick gate is applied here.
                new logOutAsyncTask().execute();
            }
        });
    }

    /**
     * Shows a loading dialog, calls getLogOutInfo off the main thread, and then acts on loggedOut.
     * AsyncTask runs onPostExecute on the main thread after doInBackground returns, so the flag is
     * read only after the request has finished.
     */
    class logOutAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            outdialog = new LoadingAlertDialog(getActivity());
            outdialog.show("正在退出中......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            getLogOutInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            outdialog.dismiss();
            // If the logout was not confirmed, the dialog closes, a failure Toast is shown and the
            // app keeps running.
            if (!loggedOut) {
                Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast toast = Toast.makeText(getActivity(), "成功退出", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Cleanup happens only when minaTimeClient has been set and its session is still
            // connected; otherwise the code goes straight to finishing.
            if (minaTimeClient != null) {
                if (minaTimeClient.session != null && minaTimeClient.session.isConnected()) {
                    try {
                        // The session is closed, the connector disposed and its reference cleared,
                        // in that order. If any of these steps throws, the process exits at once.
                        minaTimeClient.session.close();
                        minaTimeClient.connector.dispose();
                        minaTimeClient.connector = null;
                    } catch (Exception e) {
                        System.exit(0);
                    }
                }
            }
            // After a confirmed logout the hosting activity is finished and the whole process is
            // terminated.
            getActivity().finish();
            System.exit(0);
        }
    }
    /**
     * Public and not assigned in this class; while it is null, onPostExecute skips the network
     * cleanup.
     */
    public MinaTimeClient minaTimeClient;
    /**
     * Starts false and is only ever set to true, by getLogOutInfo, when the service replies
     * "true".
     */
    private boolean loggedOut;
    /**
     * 功能描述：webservice分四个步骤
     * 1.定义命名空间、方法名，Service地址
     * 2.设置是否调用Service、新建SoapObject方法，将namespace和methodName传入
     * 3.设置SoapObject属性将参数传入Service，new SoapSerializationEnvelope，
     * 并将SoapObject传递给它
     * 4.new HttpTransportSE实例，将WebService的URL传入，调用call方法执行退出登录
     */
    public void getLogOutInfo() {

        //1.定义命名空间、方法名，Service地址
        String namespace = "http://tempuri.org/";
        String methodName = "LogOut";
        String endPoint = IPAddress.getIpaddress();
        // soapAction joins the namespace, IPAddress.soapAddress and "LogOut", and it must match
        // what the server expects.
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/LogOut";

        //2.设置是否调用Service、新建SoapObject方法，将namespace和methodName传入
        SoapObject so = new SoapObject(namespace, methodName);// 名称和地址
        //设置logOutAppUserKey属性
        logOutAppUserKey key = new logOutAppUserKey();
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        // Same derivation as in feedBack.feedBackInfo: UserID+SID passed through
        // stringSplit.getStrSpl, a fixed suffix appended, then hashed with md5.getMD5Str.
        key.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));
        //传递

        PropertyInfo userInfo = new PropertyInfo();
        // The LogOut operation takes its credentials under the parameter name "User", unlike
        // "AppUser" for AddFeedback.
        userInfo.setName("User");// 设置参数的名称
        userInfo.setValue(key);// 设置值
        userInfo.setType(key.getClass());
        so.addProperty(userInfo);// 把属性添加

        //3.设置SoapObject属性将参数传入Service，new SoapSerializationEnvelope，并将SoapObject传递给它
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//里面的参数是选择service的版本
        envelope.bodyOut = so;
        // 设置与.Net提供的WebService兼容
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);//数据转换
        envelope.setOutputSoapObject(so);
        // 映射对象得到类名
        envelope.addMapping(logOutAppUserKey.logOutNameSpace, "AppUserKey", key.getClass());
        //4.new HttpTransportSE实例，将WebService的URL传入，调用call方法执行退出登录
        HttpTransportSE transportSE = new HttpTransportSE(endPoint);
        transportSE.debug = true;
        try {
            transportSE.call(soapAction, envelope);
            // A null response leaves loggedOut as it was, so onPostExecute shows the failure Toast
            // if it is still false.
            if (envelope.getResponse() != null) {
                // 返回的xml值
                SoapPrimitive LogOutResult = (SoapPrimitive) envelope.getResponse();
                // A "false" reply changes nothing; the flag keeps its current value.
                if (LogOutResult.toString().equals("false")) {
                } else if (LogOutResult.toString().equals("true")) {//接受WebService的返回值
                    Log.e(">>>LogOutResult.toString().equals(\"true\")", "成功退出");
                    loggedOut = true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 功能描述：重写Key类用于将键值对传递给Web服务，重写getProperty方法重写属性字段
     * 重写getPropertyInfo方法重写属性字段的值
     */
    static class logOutAppUserKey extends User implements KvmSerializable {

        public static final String logOutNameSpace = infoNameSpace.infonamespace();
        public String EncryptionKey;
        public String SID;
        public String UserID;

        /**
         * Returns null for any index other than 0, 1 or 2.
         */
        @Override
        public Object getProperty(int i) {
            Object obj = null;
            switch (i) {
                case 0:
                    obj = this.getEncryptionKey();
                    break;
                case 1:
                    obj = this.getSID();
                    break;
                case 2:
                    obj = this.getUserID();
                    break;
                default:
                    break;
            }
            return obj;
        }


        /**
         * Must match the number of cases handled in getProperty and getPropertyInfo.
         */
        @Override
        public int getPropertyCount() {
            return 3;
        }

        @Override
        public void setProperty(int index, Object obj) {

        }

        /**
         * Element names must match the server's AppUserKey fields exactly. An unknown index leaves
         * info unchanged.
         */
        @Override
        public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
            switch (index) {
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "EncryptionKey";
                    info.namespace = logOutNameSpace;
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "SID";
                    info.namespace = logOutNameSpace;
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "UserID";
                    info.namespace = logOutNameSpace;
                    break;
                default:
                    break;
            }
        }
    }

}
