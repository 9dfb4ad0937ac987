/*
 * Edits the car currently selected in the shared Singleton's car list and submits the changes to a
 * SOAP web service. Field initializers read the chosen User record once, and onCreate fills the
 * form from it. Brand, type and style are picked through a chain of getAllCarBrandTypes launches,
 * and onActivityResult stores the returned names and IDs. The date methods, wired from the layout,
 * write yyyy-MM-dd text into their fields. Confirming starts updateCarAsyncTask, which shows a
 * loading dialog on the UI thread and calls updateCarInfo on a worker thread; that method builds
 * an updateCarEntity, sends it, and posts dialog dismissal and result handling back through the
 * Handler.
 */
package com.example.administrator.ljl;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class updateCar extends BaseActivity {
    private TextView updatecarpre;
    private TextView updatecaryes;
    private EditText updatecarnum;
    private TextView updatecarbrand;
    private TextView updatecartype;
    private TextView updatecarstyle;
    private EditText updateenginenum;
    private EditText updateVINnum;
    private TextView updatebuydate;
    private TextView updatecheckdate;
    private TextView updateinsuredate;
    private EditText updateinsurcompany;

    private AlertDialog.Builder dialog;

    private LinearLayout updatecarbrandlinear;
    private LinearLayout updatecartypelinear;
    private LinearLayout updatecarstylelinear;

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so
     * dd.Position must already index a valid entry in dd.carList or construction throws.
     */
    Singleton dd = Singleton.getInstance();
    User usercar = dd.carList.get(dd.Position);
    /**
     * These three IDs start from the stored car and are replaced or reset to null by
     * onActivityResult; null means not chosen, blocks the next picker in the chain, and is sent to
     * the service as "0".
     */
    private String updatebrandId = usercar.getCarBrandID();
    private String updatetypeId = usercar.getCarTypeID();
    private String updatestyleId = usercar.getCarStyleID();

    /**
     * Created during construction on the main thread, so runnables posted from the worker thread
     * in updateCarInfo run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Assigned in updateCarAsyncTask.onPreExecute; updateCarInfo only dismisses it, so it has to
     * be set before that method runs.
     */
    LoadingAlertDialog updialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatecar);

        updatecarpre = (TextView) findViewById(R.id.title2L);
        updatecaryes = (TextView) findViewById(R.id.title2R);
        updatecarnum = (EditText) findViewById(R.id.carNum);
        updatecarbrand = (TextView) findViewById(R.id.carBrand);
        updatecartype = (TextView) findViewById(R.id.carType);
        updatecarstyle = (TextView) findViewById(R.id.carStyle);
        updateenginenum = (EditText) findViewById(R.id.engineNum);
        updateVINnum = (EditText) findViewById(R.id.VINNum);
        updatebuydate = (TextView) findViewById(R.id.buyDate);
        updatecheckdate = (TextView) findViewById(R.id.checkDate);
        updateinsuredate = (TextView) findViewById(R.id.insureDate);
        updateinsurcompany = (EditText) findViewById(R.id.insurCompany);

        updatecarbrandlinear = (LinearLayout) findViewById(R.id.updateCarBrandLinear);
        updatecartypelinear = (LinearLayout) findViewById(R.id.updateCarTypeLinear);
        updatecarstylelinear = (LinearLayout) findViewById(R.id.updateCarStyleLinear);

        updatecarpre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        updatecaryes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task starts only when interval_time.isFastClick() returns true, so a
                // rejected tap sends nothing and shows no dialog.
                if (interval_time.isFastClick()) {
                    new updateCarAsyncTask().execute();
                }
            }
        });

        updatecarbrandlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_updateCar_to_carbrandtypes = new Intent(updateCar.this, getAllCarBrandTypes.class);
                // A parentId of "0" asks the picker for the top level of the chain; the "intent"
                // extra repeats the request code as text.
                intent_updateCar_to_carbrandtypes.putExtra("parentId", "0");
                intent_updateCar_to_carbrandtypes.putExtra("intent", "0x111");
                startActivityForResult(intent_updateCar_to_carbrandtypes, 0x111);
            }
        });

        updatecartypelinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types are listed under the chosen brand's ID, so without a brand ID the picker
                // is not opened and a toast is shown instead.
                if (updatebrandId != null) {
                    Intent intent_updateCar_to_carbrandtypes = new Intent(updateCar.this, getAllCarBrandTypes.class);
                    intent_updateCar_to_carbrandtypes.putExtra("parentId", updatebrandId);
                    intent_updateCar_to_carbrandtypes.putExtra("intent", "0x222");
                    startActivityForResult(intent_updateCar_to_carbrandtypes, 0x222);
                } else {
                    Toast.makeText(updateCar.this, "请选择品牌", Toast.LENGTH_SHORT).show();
                }
            }
        });

        updatecarstylelinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styles are listed under the chosen type's ID, so a missing type ID blocks this
                // picker the same way a missing brand blocks the type picker.
                if (updatetypeId != null) {
                    Intent intent_updateCar_to_carbrandtypes = new Intent(updateCar.this, getAllCarBrandTypes.class);
                    intent_updateCar_to_carbrandtypes.putExtra("parentId", updatetypeId);
                    intent_updateCar_to_carbrandtypes.putExtra("intent", "0x333");
                    startActivityForResult(intent_updateCar_to_carbrandtypes, 0x333);
                } else {
                    Toast.makeText(updateCar.this, "请选择型号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //获取要修改的车辆详细信息
        updatecarnum.setText(usercar.getCarNumber());
        // The literal text anyType{} is treated as an empty value and shown as a blank field; car
        // number, engine number and VIN are shown exactly as stored.
        updatecarbrand.setText(usercar.getCarBrand().equals("anyType{}") ? "" : usercar.getCarBrand());
        updatecartype.setText(usercar.getCarType().equals("anyType{}") ? "" : usercar.getCarType());
        updatecarstyle.setText(usercar.getCarStyle().equals("anyType{}") ? "" : usercar.getCarStyle());
        updateenginenum.setText(usercar.getCarEnginenumber());
        updateVINnum.setText(usercar.getCarVIN());
        updatebuydate.setText(usercar.getCarBuyDate().equals("anyType{}") ? "" : usercar.getCarBuyDate());
        updatecheckdate.setText(usercar.getCarCheckDate().equals("anyType{}") ? "" : usercar.getCarCheckDate());
        updateinsuredate.setText(usercar.getCarInsuranceDate().equals("anyType{}") ? "" : usercar.getCarInsuranceDate());
        updateinsurcompany.setText(usercar.getCarInsuranceCompany().equals("anyType{}") ? "" : usercar.getCarInsuranceCompany());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch requires both the request code and the result code to match, so any other
        // result leaves every value as it was. A new brand clears type and style, because those
        // were chosen under the old brand.
        if (requestCode == 0x111 && resultCode == 0x111) {
            updatecarbrand.setText(data.getStringExtra("carBrand"));
            updatebrandId = data.getStringExtra("carBrandID");
            updatecartype.setText("");
            updatetypeId = null;
            updatecarstyle.setText("");
            updatestyleId = null;
        } else if (requestCode == 0x222 && resultCode == 0x222) {
            updatecartype.setText(data.getStringExtra("carBrand"));
            updatetypeId = data.getStringExtra("carBrandID");
            updatecarstyle.setText("");
            updatestyleId = null;
        } else if (requestCode == 0x333 && resultCode == 0x333) {
            updatecarstyle.setText(data.getStringExtra("carBrand"));
            updatestyleId = data.getStringExtra("carBrandID");
        }
    }

    //选择日期
    public void chooseDate(View view) {
        // The listener builds a yyyy-MM-dd string: monthOfYear is zero-based, so one is added, and
        // a month or day below 10 gets a leading zero; for example monthOfYear 2 and dayOfMonth 5
        // become "03" and "05".
        DatePickerDialog datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String newY = String.valueOf(year);
                String newM, newD;
                // (monthOfYear + 1) / 10 is zero only for months 1 to 9, which is how the
                // single-digit case is detected; the day uses the same test.
                if ((monthOfYear + 1) / 10 > 0) {
                    newM = String.valueOf(monthOfYear + 1);
                } else {
                    newM = "0" + String.valueOf(monthOfYear + 1);
                }
                if (dayOfMonth / 10 > 0) {
                    newD = String.valueOf(dayOfMonth);
                } else {
                    newD = "0" + String.valueOf(dayOfMonth);
                }
                updatebuydate.setText(newY + "-" + newM + "-" + newD);
            }
        }, 2016, 12, 01);
        datepd.setMessage("请选择购车日期");
        datepd.show();
    }

    /**
     * Same formatting as chooseDate, but the result is written into the check date field.
     */
    public void checkDate(View view) {
        DatePickerDialog datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String newY = String.valueOf(year);
                String newM, newD;
                if ((monthOfYear + 1) / 10 > 0) {
                    newM = String.valueOf(monthOfYear + 1);
                } else {
                    newM = "0" + String.valueOf(monthOfYear + 1);
                }
                if (dayOfMonth / 10 > 0) {
                    newD = String.valueOf(dayOfMonth);
                } else {
                    newD = "0" + String.valueOf(dayOfMonth);
                }
                updatecheckdate.setText(newY + "-" + newM + "-" + newD);
            }
        }, 2016, 12, 01);
        datepd.setMessage("请选择年审日期");
        datepd.show();
    }

    /**
     * Same formatting as chooseDate, but the result is written into the insurance date field.
     */
    public void insureDate(View view) {
        DatePickerDialog datepd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String newY = String.valueOf(year);
                String newM, newD;
                if ((monthOfYear + 1) / 10 > 0) {
                    newM = String.valueOf(monthOfYear + 1);
                } else {
                    newM = "0" + String.valueOf(monthOfYear + 1);
                }
                if (dayOfMonth / 10 > 0) {
                    newD = String.valueOf(dayOfMonth);
                } else {
                    newD = "0" + String.valueOf(dayOfMonth);
                }
                updateinsuredate.setText(newY + "-" + newM + "-" + newD);
            }
        }, 2016, 12, 01);
        datepd.setMessage("请选择保险日期");
        datepd.show();
    }


    /**
     * Runs on the updateCarAsyncTask worker thread and blocks on the SOAP call, so every UI change
     * in it is posted through handler rather than made directly.
     */
    public void updateCarInfo() {
        //命名空间，基本固定唯一
        String namespace = "http://tempuri.org/";
        //webService的方法名称
        String methodname = "UpdateCarInfo";
        //webService的URL
        String url = IPAddress.getIpaddress();
        // The SOAP action is the namespace followed by IPAddress.soapAddress and the method name,
        // separated by slashes.
        String soapaction = "http://tempuri.org/" + IPAddress.soapAddress + "/UpdateCarInfo";

        updateCarEntity updatecar = new updateCarEntity();
        // The key is the MD5 of stringSplit.getStrSpl applied to UserID followed by SID, with a
        // fixed suffix appended before hashing, so the same user and session always give the same
        // key.
        updatecar.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "YOUR_SALT"));
        updatecar.setSID(dd.SID);
        updatecar.setUserID(dd.UserID);
        // Unchosen brand, type or style IDs are sent as "0" rather than null.
        updatecar.setCarBrandID(updatebrandId != null ? updatebrandId : "0");
        // Dates and text fields are read straight from the widgets, so a blank field is sent as an
        // empty string.
        updatecar.setCarBuyDate(updatebuydate.getText().toString());
        updatecar.setCarCheckDate(updatecheckdate.getText().toString());
        updatecar.setCarEnginenumber(updateenginenum.getText().toString());
        // CarID cannot be edited on this screen; it is copied unchanged from the stored record.
        updatecar.setCarID(usercar.getCarID());
        updatecar.setCarInsuranceCompany(updateinsurcompany.getText().toString());
        updatecar.setCarInsuranceDate(updateinsuredate.getText().toString());
        updatecar.setCarNumber(updatecarnum.getText().toString());
        updatecar.setCarStyleID(updatestyleId != null ? updatestyleId : "0");
        updatecar.setCarTypeID(updatetypeId != null ? updatetypeId : "0");
        updatecar.setCarVIN(updateVINnum.getText().toString());


        // The entity is wrapped as one parameter named CarInfo whose type is the entity class, so
        // the envelope serializes it through its KvmSerializable methods.
        SoapObject rpc = new SoapObject(namespace, methodname);
        PropertyInfo carInfo = new PropertyInfo();
        carInfo.setName("CarInfo");
        carInfo.setValue(updatecar);
        carInfo.setType(updatecar.getClass());
        rpc.addProperty(carInfo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // dotNet mode makes ksoap2 write parameters in the form .NET services expect.
        envelope.dotNet = true;
        // Registering MarshalBase64 lets byte arrays in the envelope be written as base64.
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(rpc);
        // The mapping ties the CarEntity type name in updateCarNameSpace to the entity class, so
        // the parameter is written under that type.
        envelope.addMapping(updateCarEntity.updateCarNameSpace, "CarEntity", updatecar.getClass());
        HttpTransportSE ht = new HttpTransportSE(url);
        ht.debug = true;
        try {
            // ht.call blocks until the reply arrives or throws; on a normal return the dialog
            // dismissal is posted before the response is examined.
            ht.call(soapaction, envelope);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updialog.dismiss();
                }
            });
            if (envelope.getResponse() != null) {
                // GetMyCars_v2 is called on this worker thread whenever any response arrives,
                // before its value is checked.
                MainActivity.mainActivitythis.GetMyCars_v2();
                final SoapPrimitive updateCarResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact strings "true" and "false" produce a toast; any other
                        // reply leaves the screen open with no message. On success the car
                        // fragment is refreshed and the activity closes.
                        if (updateCarResult.toString().equals("true")) {
                            Toast toast = Toast.makeText(updateCar.this, "修改成功", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            CarFragment.carfragmentthis.carfragmentupdate();
                            finish();
                        } else if (updateCarResult.toString().equals("false")) {
                            Toast toast = Toast.makeText(updateCar.this, "修改失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        }catch(Exception e){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updialog.dismiss();
                }
            });
            e.printStackTrace();
            Log.e("updateCarInfo()>>>",e.toString());
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground starts, which guarantees updialog
     * exists when updateCarInfo posts its dismissal.
     */
    class updateCarAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updialog = new LoadingAlertDialog(updateCar.this);
            updialog.show("正在提交车辆修改信息......");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            updateCarInfo();
            return null;
        }
    }

    /**
     * A back press finishes the activity; returning false reports the key as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        }
        return false;
    }

    /**
     * Request body for the service: ksoap2 asks getPropertyCount for the number of fields, then
     * for each index calls getPropertyInfo for its name, type and namespace and getProperty for
     * its value, so the three methods must agree index by index. Values are read through getters
     * not declared here, which come from User and are filled by the setters called in
     * updateCarInfo.
     */
    static class updateCarEntity extends User implements KvmSerializable {
        /**
         * Computed once, when the class is initialized, from infoNameSpace.infonamespace(); it is
         * used for every property and for the type mapping in updateCarInfo.
         */
        public static final String updateCarNameSpace = infoNameSpace.infonamespace();
        public String CarBrandID;
        public String CarBuyDate;
        public String CarCheckDate;
        public String CarEnginenumber;
        public String CarID;
        public String CarInsuranceCompany;
        public String CarInsuranceDate;
        public String CarNumber;
        public String CarStyleID;
        public String CarTypeID;
        public String CarVIN;

        public String EncryptionKey;
        public String SID;
        public String UserID;


        public updateCarEntity() {

        }

        /**
         * The index order is the element order in the request, starting with EncryptionKey, SID
         * and UserID; an index outside 0 to 13 returns null.
         */
        @Override
        public Object getProperty(int i) {
            switch (i) {
                case 0:
                    return this.getEncryptionKey();
                case 1:
                    return this.getSID();
                case 2:
                    return this.getUserID();
                case 3:
                    return this.getCarBrandID();
                case 4:
                    return this.getCarBuyDate();
                case 5:
                    return this.getCarCheckDate();
                case 6:
                    return this.getCarEnginenumber();
                case 7:
                    return this.getCarID();
                case 8:
                    return this.getCarInsuranceCompany();
                case 9:
                    return this.getCarInsuranceDate();
                case 10:
                    return this.getCarNumber();
                case 11:
                    return this.getCarStyleID();
                case 12:
                    return this.getCarTypeID();
                case 13:
                    return this.getCarVIN();
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getPropertyCount() {
            // Indices 0 to 13 each have a case in getProperty and getPropertyInfo, so adding a
            // field means changing this count and both switches together.
            return 14;
        }

        @Override
        public void setProperty(int i, Object object) {

        }

        /**
         * Every field is a string in updateCarNameSpace, and the name set here becomes its element
         * name; an index outside 0 to 13 leaves propertyInfo untouched.
         */
        @Override
        public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
            switch (i) {
                case 0:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "EncryptionKey";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 1:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "SID";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 2:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "UserID";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 3:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarBrandID";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 4:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarBuyDate";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 5:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarCheckDate";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 6:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarEnginenumber";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 7:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarID";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 8:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarInsuranceCompany";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 9:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarInsuranceDate";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 10:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarNumber";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 11:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarStyleID";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 12:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarTypeID";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                case 13:
                    propertyInfo.type = PropertyInfo.STRING_CLASS;
                    propertyInfo.name = "CarVIN";
                    propertyInfo.namespace = updateCarNameSpace;
                    break;
                default:
                    break;
            }
        }
    }
}
