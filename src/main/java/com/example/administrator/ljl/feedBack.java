/*
 * Lets a logged-in user send feedback (title, content, email and QQ) to a SOAP web service. The
 * submit button checks that all four fields are filled, then starts feedBackAsyncTask, which shows
 * a loading dialog, runs feedBackInfo on a worker thread and dismisses the dialog afterwards.
 * feedBackInfo builds one request with two complex parameters: a FeedbackKey holding the session
 * credentials from Singleton, and a FeedbackEntity holding the form text. Both nested classes
 * implement KvmSerializable so that ksoap2 can write them field by field. The service's string
 * reply is turned into a Toast through the main-thread handler.
 */
package com.example.administrator.ljl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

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
 * 功能描述：意见反馈页面
 */

public class feedBack extends BaseActivity {
    private ImageView feedbackback;//退出
    private TextView feedbacktext;//标题文字
    private Button feedbut;
    private EditText titletext;
    private EditText contenttext;
    private EditText emailtext;
    private EditText qqtext;
    /**
     * Created when the activity is constructed on the main thread, so Runnables posted from
     * feedBackInfo on the worker thread run on the UI thread, where Toasts may be shown.
     */
    Handler handler = new Handler();
    /**
     * A new dialog is made in each task's onPreExecute and dismissed in its onPostExecute.
     */
    private LoadingAlertDialog feedbackdialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        feedbackback = (ImageView) findViewById(R.id.title2L);
        feedbacktext = (TextView) findViewById(R.id.title2C);
        feedbacktext.setText("意见反馈");//标题
        feedbackback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titletext = (EditText) findViewById(R.id.titleText);
        contenttext = (EditText) findViewById(R.id.contentText);
        emailtext = (EditText) findViewById(R.id.emailText);
        qqtext = (EditText) findViewById(R.id.qqText);
        feedbut = (Button) findViewById(R.id.title2R);
        feedbut.setText("提交");
        feedbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submission goes ahead only when interval_time.isFastClick() returns true;
                // otherwise the click is silently ignored.
                if (interval_time.isFastClick()) {
                    // All four fields must be non-empty. Text is not trimmed, so a field holding
                    // only a space passes this check.
                    if (!titletext.getText().toString().equals("") &&
                            !contenttext.getText().toString().equals("") &&
                            !emailtext.getText().toString().equals("") &&
                            !qqtext.getText().toString().equals("")) {
                        // A fresh task is created on every accepted click, because an AsyncTask
                        // instance can be executed only once.
                        new feedBackAsyncTask().execute();
                    } else {
                        Toast toast = Toast.makeText(feedBack.this, "请完善您的反馈信息", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }
    /**
     * doInBackground never lets an exception escape, because feedBackInfo catches everything, so
     * onPostExecute always runs and the dialog is always dismissed.
     */
    class feedBackAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            feedbackdialog = new LoadingAlertDialog(feedBack.this);
            feedbackdialog.show("正在提交反馈...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // feedBackInfo reports its outcome itself through handler, so the task carries no
            // result and returns null.
            feedBackInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            feedbackdialog.dismiss();
        }
    }
    /**
     * 功能描述：webservice分四个步骤
     * 1.定义命名空间、方法名，Service地址
     * 2.设置是否调用Service、新建SoapObject方法，将namespace和methodName传入
     * 3.设置SoapObject属性将参数传入Service，new SoapSerializationEnvelope，
     * 并将SoapObject传递给它
     * 4.new HttpTransportSE实例，将WebService的URL传入，调用call方法提交反馈
     */

    public void feedBackInfo() {

        //1.定义命名空间、方法名，Service地址
        String namespace = "http://tempuri.org/";
        String methodName = "AddFeedback";
        // The endpoint comes from IPAddress. The soapAction joins the namespace,
        // IPAddress.soapAddress and the method name, and it has to match the action the server
        // expects for AddFeedback.
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/AddFeedback";
        // Singleton supplies the session's SID, UserID and mobile phone, which are read here
        // instead of being entered by the user.
        Singleton dd = Singleton.getInstance();
        //2.设置是否调用Service、新建SoapObject方法，将namespace和methodName传入
        SoapObject so = new SoapObject(namespace, methodName);// 名称和地址
        //设置属性
        FeedbackKey fk = new FeedbackKey();
        fk.setSID(dd.SID);
        fk.setUserID(dd.UserID);
        // The key is derived by concatenating UserID and SID, passing the result through
        // stringSplit.getStrSpl, appending a fixed suffix and hashing with md5.getMD5Str.
        // gerenfragment.getLogOutInfo uses the same derivation, so the two must stay in step.
        fk.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));
        PropertyInfo pi = new PropertyInfo();
        // "AppUser" is the parameter name written into the request, so it must match the server
        // operation's parameter name exactly.
        pi.setName("AppUser");// 设置参数的名称
        pi.setValue(fk);// 设置值
        pi.setType(fk.getClass());// 设置类型
        so.addProperty(pi);// 把属性添加
        //设置对象的属性
        FeedbackEntity fe = new FeedbackEntity();
        fe.setFeedbackContent(contenttext.getText().toString());
        fe.setFeedbackTitle(titletext.getText().toString());
        fe.setFeedbackUserEmail(emailtext.getText().toString());
        // The user id goes through the getter here, while the key above reads the UserID field
        // directly.
        fe.setFeedbackUserId(dd.getUserID());
        fe.setFeedbackUserQQ(qqtext.getText().toString());
        // The phone number is not on the form; it is taken from the session Singleton.
        fe.setFeedbackUserTel(dd.getMobilePhone());
        //传递
        PropertyInfo pifb = new PropertyInfo();
        pifb.setName("FeedbackInfo");// 设置参数的名称
        pifb.setValue(fe);// 设置值
        pifb.setType(fe.getClass());
        so.addProperty(pifb);// 把属性添加
        //3.设置SoapObject属性将参数传入Service，new SoapSerializationEnvelope，并将SoapObject传递给它
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//里面的参数是选择service的版本
        envelope.bodyOut = so;
        // 设置与.Net提供的WebService兼容
        envelope.dotNet = true;
        // Registers base64 marshalling for byte-array values with this envelope.
        new MarshalBase64().register(envelope);//数据转换
        envelope.setOutputSoapObject(so);
        // 映射对象得到类名
        envelope.addMapping(FeedbackKey.FeedbackNameSpace, "AppUserKey", fk.getClass());
        envelope.addMapping(FeedbackEntity.NameSpace, "FeedbackEntity", fe.getClass());

        //4.new HttpTransportSE实例，将WebService的URL传入，调用call方法提交反馈
        HttpTransportSE transportSE = new HttpTransportSE(endPoint);
        // With debug on, the transport keeps dumps of the request and the response.
        transportSE.debug = true;
        try {
            transportSE.call(soapAction, envelope);
            // A null response shows no Toast at all, so the user sees only the dialog closing.
            if (envelope.getResponse() != null) {
                // 返回的xml值
                final SoapPrimitive addFeedbackResult = (SoapPrimitive) envelope.getResponse();
                // This method runs on the AsyncTask worker thread, so UI work has to be posted to
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact strings "true" and "false" produce a Toast; any other
                        // reply text shows nothing.
                        if (addFeedbackResult.toString().equals("true")) {//接受WebService的返回值
                            Toast toast = Toast.makeText(feedBack.this, "提交成功", Toast.LENGTH_SHORT);
                            //setGravity用来设置Toast显示的位置，相当于xml中的android:gravity或android:layout_gravity
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (addFeedbackResult.toString().equals("false")) {
                            Toast toast = Toast.makeText(feedBack.this, "提交失败", Toast.LENGTH_SHORT);
                            //setGravity用来设置Toast显示的位置，相当于xml中的android:gravity或android:layout_gravity
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, whether network, SOAP fault or cast, shows "提交失败" on the main thread,
            // and the exception is both printed and logged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(feedBack.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("feedBackInfo()>>>", e.toString());
        }
    }

    /**
     * 功能描述：重写Key类用于将键值对传递给Web服务，重写getProperty方法重写属性字段
     * 重写getPropertyInfo方法重写属性字段的值
     */
    static class FeedbackKey extends User implements KvmSerializable {

        public String EncryptionKey;
        public String SID;
        public String UserID;
        /**
         * This namespace is used both for each property's element and for the "AppUserKey" mapping
         * in feedBackInfo.
         */
        public static final String FeedbackNameSpace = infoNameSpace.infonamespace();

        /**
         * An index outside 0–2 returns null.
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
         * Bounds the indices that ksoap2 requests. Adding a property means raising this count and
         * adding matching cases in both switch methods.
         */
        @Override
        public int getPropertyCount() {
            return 3;
        }

        @Override
        public void setProperty(int index, Object obj) {

        }

        /**
         * Fills in the element name, the string type and the namespace for each index. An unknown
         * index leaves info untouched.
         */
        @Override
        public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
            switch (index) {
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "EncryptionKey";
                    info.namespace = FeedbackNameSpace;
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "SID";
                    info.namespace = FeedbackNameSpace;
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "UserID";
                    info.namespace = FeedbackNameSpace;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 功能描述：反馈信息实体
     * 重写getProperty方法重写属性字段
     * 重写getPropertyInfo方法重写属性字段的值
     */
    static class FeedbackEntity extends User implements KvmSerializable {

        public String FeedbackContent;
        public String FeedbackTitle;
        public String FeedbackUserEmail;
        public String FeedbackUserId;
        public String FeedbackUserQQ;
        public String FeedbackUserTel;
        /**
         * Used as the namespace for every property element and for the "FeedbackEntity" mapping in
         * feedBackInfo.
         */
        public static final String NameSpace = infoNameSpace.infonamespace();

        /**
         * Returns null for any index outside 0–5.
         */
        @Override
        public Object getProperty(int i) {
            Object obj = null;
            switch (i) {
                case 0:
                    obj = this.getFeedbackContent();
                    break;
                case 1:
                    obj = this.getFeedbackTitle();
                    break;
                case 2:
                    obj = this.getFeedbackUserEmail();
                    break;
                case 3:
                    obj = this.getFeedbackUserId();
                    break;
                case 4:
                    obj = this.getFeedbackUserQQ();
                    break;
                case 5:
                    obj = this.getFeedbackUserTel();
                    break;
                default:
                    break;
            }
            return obj;
        }


        /**
         * Must equal the number of cases in getProperty and getPropertyInfo.
         */
        @Override
        public int getPropertyCount() {
            return 6;
        }

        @Override
        public void setProperty(int index, Object obj) {

        }

        /**
         * The names set here are the element names the server reads, so they must match its
         * FeedbackEntity fields exactly.
         */
        @Override
        public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
            switch (index) {
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FeedbackContent";
                    info.namespace = NameSpace;
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FeedbackTitle";
                    info.namespace = NameSpace;
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FeedbackUserEmail";
                    info.namespace = NameSpace;
                    break;
                case 3:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FeedbackUserId";
                    info.namespace = NameSpace;
                    break;
                case 4:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FeedbackUserQQ";
                    info.namespace = NameSpace;
                    break;
                case 5:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "FeedbackUserTel";
                    info.namespace = NameSpace;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 功能描述：键盘监听实现返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
}
