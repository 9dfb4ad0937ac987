/*
 * Shows and edits the signed-in user's profile: nickname, phone, province, city and detail
 * address. onCreate starts perCenterAsyncTask, whose background getPerCenterInfo calls the
 * GetUserInfoByUserId SOAP method and fills the String fields that onPostExecute copies into the
 * TextViews. Each editable row opens a picker activity, and onActivityResult writes the choice
 * back into the TextViews and the shared Singleton. The save button runs percenSaveAsyncTask,
 * whose getPersonCenterInfo sends the screen values and Singleton IDs to UserInfoModify and posts
 * the outcome back to the main thread. The two static KvmSerializable classes describe the request
 * bodies for ksoap2.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class personCenter extends BaseActivity {

    /**
     * Built during field initialisation on the main thread, so it is bound to the main Looper and
     * the Runnable posted from the save task runs where Toast and finish are allowed.
     */
    Handler handler = new Handler();
    /**
     * Shared holder for session values (SID, UserID, MobilePhone) and for the province and city
     * IDs that are chosen here and later sent on save.
     */
    Singleton dd = Singleton.getInstance();
    //头部
    private ImageView percenback;

    private TextView percentext;

    private TextView percensave;

    private LinearLayout percenterimg;

    private LinearLayout percentername;

    private LinearLayout percenterphonenum;

    private LinearLayout percenterprovince;

    private LinearLayout percentercity;

    private LinearLayout percenteraddress;

    private TextView percenternatext;

    private TextView percenterphonumtext;

    private TextView percenterprovinceIDtext;

    private TextView percentercityIDtext;

    private TextView percenteraddresstext;

    /**
     * Both async tasks assign this field in onPreExecute and dismiss it in onPostExecute, so if a
     * load and a save overlap, the later dialog replaces the reference and the earlier one is
     * never dismissed.
     */
    private LoadingAlertDialog loadingDialog;

    /**
     * This and the String fields below are written by getPerCenterInfo on the background thread
     * and read in onPostExecute. They stay null if the request fails or returns no response.
     */
    private String nickname;

    private String province;

    /**
     * Null means no province is chosen. The city row refuses to open while it is null, and it is
     * set to null when the server reports province ID "0".
     */
    private String provinceID;

    private String city;

    private String cityID;

    private String address;

    private String mobilephone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personcenter);
        // The task is started before the views below are bound. This still works because
        // onPostExecute is queued on the main thread and cannot run until onCreate has returned.
        new perCenterAsyncTask().execute();

        percenback = (ImageView) findViewById(R.id.title2L);
        percentext = (TextView) findViewById(R.id.title2C);
        percensave = (TextView) findViewById(R.id.title2R);
        percenback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        percensave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save request is only started when interval_time.isFastClick() returns true.
                if(interval_time.isFastClick()){
                    new percenSaveAsyncTask().execute();
                }
            }
        });

        percenterimg = (LinearLayout) findViewById(R.id.perCenterImg);
        percentername = (LinearLayout) findViewById(R.id.perCenterName);
        percenterphonenum = (LinearLayout) findViewById(R.id.perCenterPhoneNum);
        percenterprovince = (LinearLayout) findViewById(R.id.perCenterProvince);
        percentercity = (LinearLayout) findViewById(R.id.perCenterCity);
        percenteraddress = (LinearLayout) findViewById(R.id.perCenterAddress);
        percenternatext = (TextView)findViewById(R.id.perCenterNaText);
        percenterphonumtext = (TextView) findViewById(R.id.perCenterPhoNumText);
        percenterprovinceIDtext = (TextView) findViewById(R.id.perCenterProvinceIDText);
        percentercityIDtext = (TextView) findViewById(R.id.perCenterCityIDText);
        percenteraddresstext = (TextView) findViewById(R.id.perCenterAddressText);

        percentername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toNickName = new Intent(personCenter.this,NickName.class);
                // The current nickname is passed so the editor can show it. The result comes back
                // in onActivityResult under request code 0x111.
                toNickName.putExtra("nickName",percenternatext.getText());
                startActivityForResult(toNickName,0x111);
            }
        });

        percenterprovince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toProvinceCity = new Intent(personCenter.this,getAllProvinceCity.class);
                // Parent ID "0" asks the picker for top-level entries (provinces). The "intent"
                // extra repeats the request code, presumably so the picker can return it as its
                // result code.
                toProvinceCity.putExtra("parentId","0");
                toProvinceCity.putExtra("intent","0x222");
                startActivityForResult(toProvinceCity,0x222);
            }
        });

        percentercity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cities are loaded with the chosen province as parent, so without a province ID
                // the picker is not opened and a toast is shown instead.
                if(provinceID != null){
                    Intent toProvinceCity = new Intent(personCenter.this,getAllProvinceCity.class);
                    toProvinceCity.putExtra("parentId",provinceID);
                    toProvinceCity.putExtra("intent","0x444");
                    startActivityForResult(toProvinceCity,0x444);
                }else {
                    Toast.makeText(personCenter.this,"请选择省",Toast.LENGTH_SHORT).show();
                }
            }
        });

        percenteraddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toDetailAdd = new Intent(personCenter.this,detailAddress.class);
                toDetailAdd.putExtra("detailAddress",percenteraddresstext.getText());
                startActivityForResult(toDetailAdd,0x333);
            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs the result code to equal the request code, so a cancelled or
        // differently coded return leaves the screen unchanged.
        if(requestCode == 0x111 && resultCode == 0x111){
            percenternatext.setText(data.getStringExtra("nickName"));
        }else if(requestCode == 0x222 && resultCode == 0x222){
            // A new province makes the old city invalid, so the city text, cityID and the
            // Singleton's city ID are all cleared. On save, the cleared city ID is sent as "0".
            percenterprovinceIDtext.setText(data.getStringExtra("proCity"));
            provinceID = data.getStringExtra("proCityID");
            dd.setprovinceID(provinceID);
            percentercityIDtext.setText("");
            cityID = null;
            dd.setcityID(cityID);
        }else if(requestCode == 0x444 && resultCode == 0x444){
            // The chosen city's ID goes into the Singleton because getPersonCenterInfo reads the
            // IDs from there, not from these fields.
            percentercityIDtext.setText(data.getStringExtra("proCity"));
            cityID = data.getStringExtra("proCityID");
            dd.setcityID(cityID);
        }else if(requestCode == 0x333 && resultCode == 0x333){
            percenteraddresstext.setText(data.getStringExtra("detailAddress"));
        }
    }




    /**
     * Loads the profile off the main thread. The Bitmap result type is unused and doInBackground
     * always returns null.
     */
    class perCenterAsyncTask extends AsyncTask<Void,Void,Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingAlertDialog(personCenter.this);
            loadingDialog.show("正在获取个人信息");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            getPerCenterInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingDialog.dismiss();
            try{
                // ksoap2 renders an empty or nil element's value as "anyType{}", so that text is
                // shown as blank. If the fetch failed, nickname is null, the equals call throws,
                // and the catch leaves this and every later field unset.
                percenternatext.setText(nickname.equals("anyType{}") ? "":nickname);
                // The phone number is taken from the Singleton, not from the GetUserInfoByUserId
                // response.
                percenterphonumtext.setText(String.valueOf(dd.MobilePhone));
                percenterprovinceIDtext.setText(province.equals("anyType{}") ? "":province);
                percentercityIDtext.setText(city.equals("anyType{}") ? "":city);
                percenteraddresstext.setText(address.equals("anyType{}") ? "":address);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs on the AsyncTask worker thread and blocks until the SOAP call returns or throws. Any
     * failure is only logged, and the fields keep their previous values.
     */
    public void getPerCenterInfo(){
        final String nameSpace = "http://tempuri.org/";
        String methodName = "GetUserInfoByUserId";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/"+IPAddress.soapAddress+"/GetUserInfoByUserId";

        final Singleton dd = Singleton.getInstance();
        perCenterAppUserKey perCenterKeyModle = new perCenterAppUserKey();
        perCenterKeyModle.setSID(dd.SID);
        perCenterKeyModle.setUserID(dd.UserID);
        // The key is derived from UserID followed by SID: that string goes through
        // stringSplit.getStrSpl, gets a fixed suffix appended, and is hashed with md5.getMD5Str.
        // The save request builds its key the same way.
        String strSpl = dd.UserID +dd.SID;

        String encryptionKeys = stringSplit.getStrSpl(strSpl)+"wcbkj";
        perCenterKeyModle.setEncryptionKey(md5.getMD5Str(encryptionKeys));

        SoapObject perCenterObject = new SoapObject(nameSpace,methodName);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("AppUser");
        propertyInfo.setValue(perCenterKeyModle);
        propertyInfo.setType(perCenterKeyModle.getClass());
        perCenterObject.addProperty(propertyInfo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = perCenterObject;
        // Makes ksoap2 use the .NET-style encoding that ASMX services expect. MarshalBase64 is
        // registered so byte arrays would be sent as base64.
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(perCenterObject);
        // Maps the "AppUserKey" type in the info namespace to perCenterAppUserKey, so the body is
        // serialized with the three properties that class lists.
        envelope.addMapping(perCenterAppUserKey.perCenterNameSpace,"AppUserKey", perCenterKeyModle.getClass());
        final HttpTransportSE ht = new HttpTransportSE(endPoint);
        ht.debug = true;
        try {
            ht.call(soapAction, envelope);
            SoapObject userInfo = null;
            if (envelope.getResponse() != null) {
                userInfo = (SoapObject) envelope.getResponse();
                Log.e("soapObject>>>GetUserInfoByUserId",userInfo.toString());
                // A missing text property falls back to "", while an empty element arrives as
                // "anyType{}", which onPostExecute blanks.
                nickname = userInfo.getProperty("Nickname") == null ? "":userInfo.getProperty("Nickname").toString();
                province = userInfo.getProperty("Province") == null ? "":userInfo.getProperty("Province").toString();
                city = userInfo.getProperty("City") == null ? "":userInfo.getProperty("City").toString();
                address = userInfo.getProperty("Address") == null ? "":userInfo.getProperty("Address").toString();
                // Both server IDs are stored in the Singleton so an unchanged save sends them back
                // as they came.
                dd.setprovinceID(userInfo.getProperty("ProvinceID").toString());
                // Province ID "0" is treated as "none chosen": provinceID becomes null, which
                // blocks the city picker until a province is picked.
                provinceID = dd.getprovinceID().equals("0") ? null : dd.getprovinceID();
                dd.setcityID(userInfo.getProperty("CityID").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getPerCenterInfo()>>>",e.toString());
        }
    }


    /**
     * Also runs on the worker thread from percenSaveAsyncTask. It reads the TextViews for the text
     * fields and the Singleton for the IDs, then sends them as a UserInfoModify request.
     */
    public void getPersonCenterInfo(){
        final String nameSpace = "http://tempuri.org/";
        String methodName = "UserInfoModify";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/"+IPAddress.soapAddress+"/UserInfoModify";

        final Singleton dd = Singleton.getInstance();
        personCenterAppUser personCenterKeyModle = new personCenterAppUser();
        personCenterKeyModle.setSID(dd.SID);
        personCenterKeyModle.setUserID(dd.UserID);
        personCenterKeyModle.setAddress(percenteraddresstext.getText().toString());
        personCenterKeyModle.setCity(percentercityIDtext.getText().toString());
        String strcityID = dd.getcityID();
        String strproID = dd.getprovinceID();
        // A null city or province ID, for example after a new province has cleared the city, is
        // sent as "0".
        personCenterKeyModle.setCityID(strcityID != null ? strcityID : "0");
        personCenterKeyModle.setNickname(percenternatext.getText().toString());
        personCenterKeyModle.setMobilePhone(percenterphonumtext.getText().toString());
        personCenterKeyModle.setProvince(percenterprovinceIDtext.getText().toString());
        personCenterKeyModle.setProvinceID(strproID != null ? strproID : "0");
        String strSpl = dd.UserID +dd.SID;

        String encryptionKeys = stringSplit.getStrSpl(strSpl)+"wcbkj";
        personCenterKeyModle.setEncryptionKey(md5.getMD5Str(encryptionKeys));

        SoapObject perCenterObject = new SoapObject(nameSpace,methodName);
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("UserInfo");
        propertyInfo.setValue(personCenterKeyModle);
        propertyInfo.setType(personCenterKeyModle.getClass());
        perCenterObject.addProperty(propertyInfo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = perCenterObject;
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(perCenterObject);
        envelope.addMapping(personCenterAppUser.personCenterNameSpace,"AppUser",personCenterKeyModle.getClass());
        final HttpTransportSE ht = new HttpTransportSE(endPoint);
        ht.debug = true;
        try {
            ht.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                // The service answers with a primitive whose text is "true" or "false". Any other
                // text, a null response or an exception gives no feedback beyond the log.
                final SoapPrimitive modifyResult = (SoapPrimitive) envelope.getResponse();
                // Toast and finish must run on the main thread, so the result is handled through
                // the main-thread handler and not in this worker method.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (modifyResult.toString().equals("false")) {
                            Toast toast = Toast.makeText(personCenter.this,"个人信息修改失败",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (modifyResult.toString().equals("true")) {
                            finish();
                            Toast toast = Toast.makeText(personCenter.this,"个人信息修改成功",Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getPersonCenterInfo()>>>",e.toString());
        }
    }


    /**
     * Request body for GetUserInfoByUserId. Property indices 0 to 2 give EncryptionKey, SID and
     * UserID, and getProperty, getPropertyCount and getPropertyInfo must stay in step.
     */
    static class perCenterAppUserKey extends User implements KvmSerializable {
        public static final String perCenterNameSpace = infoNameSpace.infonamespace();

        /**
         * Values come from the inherited User getters, which the activity filled through the
         * matching setters before the call.
         */
        @Override
        public Object getProperty(int index) {
            switch(index){
                case 0:
                    return this.getEncryptionKey();
                case 1:
                    return this.getSID();
                case 2:
                    return this.getUserID();
            }
            return null;
        }

        @Override
        public int getPropertyCount() {
            return 3;
        }

        @Override
        public void setProperty(int index, Object value) {

        }

        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
            switch(index){
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "EncryptionKey";
                    info.namespace = perCenterNameSpace;
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "SID";
                    info.namespace = perCenterNameSpace;
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "UserID";
                    info.namespace = perCenterNameSpace;
                    break;
            }
        }
    }
    /**
     * Request body for UserInfoModify, with ten string properties. Index i in getProperty must
     * match index i in getPropertyInfo, and the count must stay 10.
     */
    static class personCenterAppUser extends User implements KvmSerializable {
        public static final String personCenterNameSpace = infoNameSpace.infonamespace();
        public String EncryptionKey;
        public String SID;
        public String UserID;
        public String Address;
        public String Nickname;
        public String CityID;
        public String MobilePhone;
        public String City;
        public String ProvinceCity;
        public String ProvinceID;
        /**
         * Every value is read through the inherited User getters, so this class's own public
         * fields are not what gets serialized. Index 8 returns getProvince, which holds the
         * province text set from the screen.
         */
        @Override
        public Object getProperty(int index) {
            switch(index){
                case 0:
                    return this.getEncryptionKey();
                case 1:
                    return this.getSID();
                case 2:
                    return this.getUserID();
                case 3:
                    return this.getAddress();
                case 4:
                    return this.getCity();
                case 5:
                    return this.getCityID();
                case 6:
                    return this.getMobilePhone();
                case 7:
                    return this.getNickname();
                case 8:
                    return this.getProvince();
                case 9:
                    return this.getProvinceID();
            }
            return null;
        }

        @Override
        public int getPropertyCount() {
            return 10;
        }

        @Override
        public void setProperty(int index, Object value) {

        }

        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
            switch(index){
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "EncryptionKey";
                    info.namespace = personCenterNameSpace;
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "SID";
                    info.namespace = personCenterNameSpace;
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "UserID";
                    info.namespace = personCenterNameSpace;
                    break;
                case 3:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Address";
                    info.namespace = personCenterNameSpace;
                    break;
                case 4:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "City";
                    info.namespace = personCenterNameSpace;
                    break;
                case 5:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "CityID";
                    info.namespace = personCenterNameSpace;
                    break;
                case 6:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "MobilePhone";
                    info.namespace = personCenterNameSpace;
                    break;
                case 7:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Nickname";
                    info.namespace = personCenterNameSpace;
                    break;
                case 8:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Province";
                    info.namespace = personCenterNameSpace;
                    break;
                case 9:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "ProvinceID";
                    info.namespace = personCenterNameSpace;
                    break;

            }
        }
    }
    /**
     * Wraps getPersonCenterInfo with a loading dialog. The success or failure toast and finish
     * arrive separately through the handler.
     */
    class percenSaveAsyncTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingAlertDialog(personCenter.this);
            loadingDialog.show("正在修改个人信息......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            getPersonCenterInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The Runnable posted by getPersonCenterInfo is queued before this callback, so the
            // outcome toast and finish run just before the dialog is dismissed.
            loadingDialog.dismiss();
        }
    }
    /**
     * Back is handled on key down by finishing directly. The superclass handler is never called
     * for any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Returning false reports every key, including back, as unhandled.
        return false;
    }
}
