/*
 * Lets the user change the login password: the form needs the old password, a new one of 8 to 15
 * characters and a matching repeat before anything is sent. An AsyncTask shows a loading dialog,
 * runs getChangePassWord on a worker thread and closes the dialog when it returns.
 * getChangePassWord packs the values into a ChangePassWordEntity, which ksoap2 writes field by
 * field through its KvmSerializable methods, and posts the toast for the boolean text reply
 * through the Handler. Only a "true" reply closes the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChangePassWord extends BaseActivity {
    private EditText oldpassword;
    private EditText newpassword;
    private EditText reppassword;
    private TextView passwordsave;
    private ImageView changeback;
    private TextView changetext;
    /**
     * Assigned anew in onPreExecute for each submission and dismissed in onPostExecute of the same
     * task.
     */
    LoadingAlertDialog dialog;

    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        changeback = (ImageView) findViewById(R.id.title2L);
        changeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldpassword = (EditText) findViewById(R.id.oldPassWord);
        newpassword = (EditText) findViewById(R.id.newPassWord);
        reppassword = (EditText) findViewById(R.id.repPassWord);
        passwordsave = (TextView) findViewById(R.id.passWordSave);
        passwordsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless interval_time.isFastClick returns true, so clicks it
                // rejects are ignored without feedback.
                if (interval_time.isFastClick()) {
                    if (oldpassword.getText().toString().equals("") || newpassword.getText().toString().equals("") || reppassword.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(ChangePassWord.this, "旧密码、新密码、重设密码未填，请输入完整！！！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Length is counted in characters of the field's text and both bounds are
                        // inclusive: 7 is rejected, 8 and 15 pass, 16 is rejected.
                        if (newpassword.length() < 8 || newpassword.length() > 15) {
                            Toast.makeText(ChangePassWord.this, "请输入8-15位的新密码", Toast.LENGTH_SHORT).show();
                        } else {
                            // On a mismatch both new-password fields are cleared so they are typed
                            // again, while the old password is kept.
                            if (!newpassword.getText().toString().equals(reppassword.getText().toString())) {
                                Toast toast = Toast.makeText(ChangePassWord.this, "两次输入的新密码信息不同，请重新输入！！！", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                newpassword.setText("");
                                reppassword.setText("");
                            } else {
                                // Each accepted click starts a new task instance, since an
                                // AsyncTask can be executed only once.
                                new changePassWordAsyncTask().execute();
                            }
                        }
                    }
                }
            }
        });
    }

    //修改密码
    public void getChangePassWord() {
        final String nameSpace = "http://tempuri.org/";
        final String methodName = "ChangePassWord";
        String endPoint = IPAddress.getIpaddress();
        final String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/ChangePassWord";
        Singleton dd = Singleton.getInstance();
        final ChangePassWordEntity changeInfo = new ChangePassWordEntity();
        changeInfo.setSID(dd.SID);
        changeInfo.setUserID(dd.UserID);
        changeInfo.setOldPassWord(oldpassword.getText().toString());
        changeInfo.setNewPassWord(newpassword.getText().toString());
        // Unlike the numeric-code request, the digest input here is only user id plus SID, passed
        // through stringSplit with the fixed suffix appended before md5 hashing; the passwords are
        // not part of it.
        changeInfo.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        // The entity is sent as one complex parameter named "ChangeInfo"; its typed fields come
        // from the entity's getPropertyInfo.
        final PropertyInfo changeInfoProperty = new PropertyInfo();
        changeInfoProperty.setName("ChangeInfo");
        changeInfoProperty.setValue(changeInfo);
        changeInfoProperty.setType(changeInfo.getClass());
        rpc.addProperty(changeInfoProperty);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);
        //绑定请求对象
        envelope.setOutputSoapObject(rpc);
        // Maps the entity class to the type name "ChangePassWordEntity" in changePassNameSpace so
        // the serializer can tag the parameter with that type.
        envelope.addMapping(ChangePassWordEntity.changePassNameSpace, "ChangePassWordEntity", changeInfo.getClass());
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            transport.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                // The reply is compared as text: "true" and "false" each produce a toast, while
                // any other value shows nothing.
                final String changePassWordResult = String.valueOf(envelope.getResponse());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (changePassWordResult.equals("false")) {
                            Toast toast = Toast.makeText(ChangePassWord.this, "修改密码失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (changePassWordResult.equals("true")) {
                            Toast toast = Toast.makeText(ChangePassWord.this, "修改密码成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The screen closes only on a "true" reply; after a failure the fields
                            // keep their contents for another try.
                            finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChangePassWord.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            Log.e("getChangePassWord()>>>", e.toString());
        }
    }

    /**
     * Request body for the password change; ksoap2 reads it by index, so the index order in
     * getProperty and getPropertyInfo sets the order of the XML elements.
     */
    static class ChangePassWordEntity extends User implements KvmSerializable {
        public static final String changePassNameSpace = infoNameSpace.infonamespace();
        public String EncryptionKey;
        public String SID;
        public String UserID;
        public String NewPassWord;
        public String OldPassWord;

        public ChangePassWordEntity() {
        }

        /**
         * Index order is EncryptionKey, SID, UserID, NewPassWord, OldPassWord; an index outside 0
         * to 4 returns null.
         */
        @Override
        public Object getProperty(int index) {
            Object value = null;
            switch (index) {
                case 0:
                    value = getEncryptionKey();
                    break;
                case 1:
                    value = getSID();
                    break;
                case 2:
                    value = getUserID();
                    break;
                case 3:
                    value = getNewPassWord();
                    break;
                case 4:
                    value = getOldPassWord();
                    break;
            }
            return value;
        }

        @Override
        public int getPropertyCount() {
            // Must equal the number of cases handled in getProperty and getPropertyInfo, or the
            // serializer asks for indexes with no name or value.
            return 5;
        }

        @Override
        public void setProperty(int index, Object value) {

        }

        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo propertyInfo) {
            // Gives each index its element name, string type and the shared namespace; the names
            // must match the same index in getProperty, or values are written under the wrong
            // element.
            switch (index) {
                case 0:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "EncryptionKey";
                    propertyInfo.namespace = changePassNameSpace;
                    break;
                case 1:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "SID";
                    propertyInfo.namespace = changePassNameSpace;
                    break;
                case 2:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "UserID";
                    propertyInfo.namespace = changePassNameSpace;
                    break;
                case 3:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "NewPassWord";
                    propertyInfo.namespace = changePassNameSpace;
                    break;
                case 4:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "OldPassWord";
                    propertyInfo.namespace = changePassNameSpace;
                    break;
            }
        }
    }


    /**
     * Holds the dialog lifecycle around the blocking request; all three callbacks except
     * doInBackground run on the main thread.
     */
    class changePassWordAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new LoadingAlertDialog(ChangePassWord.this);
            dialog.show("密码信息提交中......");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs the request synchronously on the task's worker thread; results reach the UI
            // through the activity's Handler, not through onPostExecute.
            getChangePassWord();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after getChangePassWord returns, so the dialog closes after success, failure or
            // an exception alike.
            dialog.dismiss();
        }
    }

    /**
     * 按键监听-返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity on key-down; the method returns false for every key
        // and never calls super, so other keys get no default handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
}
