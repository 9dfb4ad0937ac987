/*
 * Shows the car at the singleton's selected position and lets the user go back, bind or rebind a
 * terminal, edit the car, or delete it. onCreate finds the views, wires the listeners and fills
 * the text fields from usercar. The delete button shows a loading dialog and runs deleteCarInfo on
 * a new thread; that method makes a blocking SOAP DeleteCar call and posts every UI change back
 * through handler. Singleton is the shared state: carList and Position pick the car, SID and
 * UserID sign the request, and a successful delete removes the entry and resets the position to 0.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

public class getCar extends BaseActivity {
    private TextView getcarpre, getcaryes, getcarnum, getcarbrand, getcartype,getcarstyle,getenginenum,getvinnum,getbuydate;
    private TextView getcheckdate,getinsuredate,getinsurcompany;
    private Button deletecar,updatecar;
    /**
     * Created on the main thread along with the activity, so runnables posted to it from the
     * delete worker thread run on the UI thread.
     */
    Handler handler = new Handler();
    Singleton dd = Singleton.getInstance();
    /**
     * Resolved once when the activity is constructed, so dd.Position must already index a valid
     * entry in carList; changing Position later does not change the car shown.
     */
    User usercar = dd.carList.get(dd.Position);
    public MinaTimeClient minaTimeClient;
    /**
     * Replaced on every delete click; the runnables posted by deleteCarInfo dismiss whichever
     * dialog this field holds when they run.
     */
    LoadingAlertDialog dialog;
    private LoadingAlertDialog outdialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getcar);
        getcarpre = (TextView) findViewById(R.id.title2L);
        getcaryes = (TextView) findViewById(R.id.title2R);
        getcarnum = (TextView) findViewById(R.id.getCarNum);
        getcarbrand = (TextView) findViewById(R.id.getCarBrand);
        getcartype = (TextView) findViewById(R.id.getCarType);
        getcarstyle = (TextView) findViewById(R.id.getCarStyle);
        getenginenum = (TextView) findViewById(R.id.getEngineNum);
        getvinnum = (TextView) findViewById(R.id.getVINNum);
        getbuydate = (TextView) findViewById(R.id.getBuyDate);
        getcheckdate = (TextView) findViewById(R.id.getCheckDate);
        getinsuredate = (TextView) findViewById(R.id.getInsureDate);
        getinsurcompany = (TextView) findViewById(R.id.getInsurCompany);
        deletecar = (Button) findViewById(R.id.deleteCar);
        updatecar = (Button) findViewById(R.id.updateCar);
        getcarpre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCar.this.finish();
            }
        });
        // State "0" opens bindCarTerminal and state "1" opens unBindTerminal; any other state
        // makes the click do nothing. Both branches finish this screen after starting the next
        // one.
        getcaryes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(usercar.getCarState().equals("0")){
                    Intent intent = new Intent(getCar.this, bindCarTerminal.class);
                    startActivity(intent);
                    getCar.this.finish();
                }else if(usercar.getCarState().equals("1")){
                    Intent intent = new Intent(getCar.this, unBindTerminal.class);
                    startActivity(intent);
                    getCar.this.finish();
                }
            }
        });
        // Delete and edit are made visible here only for state "0"; for state "1" only the title
        // button is shown, with its label changed for rebinding.
        if(usercar.getCarState().equals("0")){
            deletecar.setVisibility(View.VISIBLE);
            updatecar.setVisibility(View.VISIBLE);
            getcaryes.setVisibility(View.VISIBLE);
        }else if(usercar.getCarState().equals("1")){
            getcaryes.setVisibility(View.VISIBLE);
            getcaryes.setText("换绑");
        }
        deletecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new LoadingAlertDialog(getCar.this);
                dialog.show("正在删除车辆");
                // The SOAP call blocks, so it runs on its own thread; deleteCarInfo posts all UI
                // work back through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteCarInfo();
                    }
                }).start();
            }
        });
        // Starts updateCar and finishes this screen, so it is not left on the back stack.
        updatecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCar.this, updateCar.class);
                startActivity(intent);
                getCar.this.finish();
            }
        });
        // Car number, engine number and VIN are shown as returned; the optional fields below show
        // an empty string when their value is the literal anyType{}. A null value in any of these
        // getters would throw here.
        getcarnum.setText(usercar.getCarNumber()); //车牌号
        getcarbrand.setText(usercar.getCarBrand().equals("anyType{}") ? "" : usercar.getCarBrand()); //品牌
        getcartype.setText(usercar.getCarType().equals("anyType{}") ? "" : usercar.getCarType()); //型号
        getcarstyle.setText(usercar.getCarStyle().equals("anyType{}") ? "" : usercar.getCarStyle()); //款式
        getenginenum.setText(usercar.getCarEnginenumber());//发动机号
        getvinnum.setText(usercar.getCarVIN());//VIN号
        getbuydate.setText(usercar.getCarBuyDate().equals("anyType{}") ? "" : usercar.getCarBuyDate());//购买日期
        getcheckdate.setText(usercar.getCarCheckDate().equals("anyType{}") ? "" : usercar.getCarCheckDate());//检查日期
        getinsuredate.setText(usercar.getCarInsuranceDate().equals("anyType{}") ? "" : usercar.getCarInsuranceDate());//保险日期
        getinsurcompany.setText(usercar.getCarInsuranceCompany().equals("anyType{}") ? "" : usercar.getCarInsuranceCompany());//保险公司

    }

    /**
     * Must run off the main thread because ht.call blocks. Builds a DeleteCar request with a
     * UserKey object and the CarID of usercar, and reports the outcome to the UI only through
     * handler posts.
     */
    public void deleteCarInfo() {
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteCar";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/DeleteCar";
        final SoapPrimitive deleteCarResult;
        deleteCarAppUserKey appUserKey = new deleteCarAppUserKey();
        appUserKey.setSID(dd.SID);
        appUserKey.setUserID(dd.UserID);
        // The key is the MD5 of getStrSpl applied to UserID followed by SID, with a fixed suffix
        // added before hashing; for example UserID "12" and SID "ab" give "12ab" as the input to
        // getStrSpl.
        String EncrptyKey = dd.UserID + dd.SID;
        appUserKey.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(EncrptyKey)
                + "SECRET_SALT_PLACEHOLDER"));
        SoapObject request = new SoapObject(nameSpace, methodName);
        PropertyInfo uk = new PropertyInfo();
        uk.setName("UserKey");
        uk.setValue(appUserKey);
        // Giving the class as the type makes the envelope serialize the key through its
        // KvmSerializable properties.
        uk.setType(appUserKey.getClass());
        request.addProperty(uk);
        request.addProperty("CarID", usercar.getCarID() );
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(request);
        // Maps the key class to the type name AppUserKey in the service namespace; this namespace
        // must match the one deleteCarAppUserKey reports in getPropertyInfo.
        envelope.addMapping(deleteCarAppUserKey.deleteCarNameSpace, "AppUserKey", appUserKey.getClass());//映射 -自定义对象
        HttpTransportSE ht = new HttpTransportSE(endPoint);
        ht.debug = true;
        try {
            ht.call(soapAction, envelope);
            // The dialog is dismissed as soon as the call returns, before the response is checked,
            // so it closes even when the response is null or unrecognised.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            // A null response leaves the screen open with no message.
            if (envelope.getResponse() != null) {
                deleteCarResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact texts "true" and "false" lead to an action; any other
                        // response is ignored without a message.
                        if (deleteCarResult.toString().equals("true")) {
                            // The entry is removed at the current Position before the position is
                            // reset to 0; reversing these two steps would remove the first car
                            // instead.
                            dd.carList.remove(dd.Position);
                            Toast toast = Toast.makeText(getCar.this, "删除成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            dd.setcarPosition(0);
                            Intent intent = new Intent(getCar.this, carManger.class);
                            // CLEAR_TOP brings an existing carManger to the front and removes the
                            // activities stacked above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getCar.this.finish();
                        } else if (deleteCarResult.toString().equals("false")) {
                            Toast toast = Toast.makeText(getCar.this, "删除失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, whether network, SOAP fault or a failed cast of the response, dismisses
            // the dialog and shows the failure toast on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(getCar.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            });

            e.printStackTrace();
            Log.e("deleteCarInfo()>>>", e.toString());
        }
    }


    /**
     * Credential object sent as the UserKey parameter of DeleteCar, holding the three strings the
     * service checks.
     */
    static class deleteCarAppUserKey extends User implements KvmSerializable {
        public String EncryptionKey, UserID, SID;
        public static final String deleteCarNameSpace = infoNameSpace.infonamespace();

        /**
         * Index 0 is EncryptionKey, 1 is SID and 2 is UserID; this order must match
         * getPropertyInfo, or values are written under the wrong element names. Any other index
         * returns null.
         */
        @Override
        public Object getProperty(int i) {
            Object value = null;
            switch (i) {
                case 0:
                    value = getEncryptionKey();
                    break;
                case 1:
                    value = getSID();
                    break;
                case 2:
                    value = getUserID();
                    break;

            }
            return value;
        }

        @Override
        public int getPropertyCount() {
            // Must equal the number of indexes handled above, so the serializer asks for exactly
            // indexes 0 to 2.
            return 3;
        }

        @Override
        public void setProperty(int index, Object value) {
        }

        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
            switch (index) {
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "EncryptionKey";
                    info.namespace = deleteCarNameSpace;
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "SID";
                    info.namespace = deleteCarNameSpace;
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "UserID";
                    info.namespace = deleteCarNameSpace;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A back key press finishes the activity. Every path returns false, so the system still treats
     * the event as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        } else {
            return false;
        }
        return false;
    }
}
