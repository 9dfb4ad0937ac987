/*
 * Shows the current fault codes of the car selected in the Singleton, and lets the user ask the
 * server to clear them. onCreate fills the header with the device time, plate and brand, then
 * starts the fetch thread running GetFaultInfoCurrent25. It then executes faultCurrentAsyncTask,
 * which shows a loading dialog, joins that thread and turns the shared faultCodes list into
 * faultBean rows for faultAdapter. The fault count and status button are set from the worker
 * thread through handler posts. Clearing goes through a confirmation dialog and then
 * sendCommandInfo on its own thread, which posts the dialog dismissal and a result toast back to
 * the UI thread. Both SOAP calls sign the request with an MD5 key built from UserID, SID and the
 * car's terminal ID.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Field initializers run when the activity is constructed, so usercar is fixed to the car at the
 * singleton's current position before onCreate runs.
 */
public class faultCurrent extends BaseActivity {
    private TextView testtime; //扫描时间与日期
    private TextView scancarnum;//车牌号
    private TextView scancarbrand;//车辆品牌
    private TextView scanfaultnum;//扫描故障数量
    private ListView faultli;//listview
    private ImageView title_back;//标题返回键
    private TextView clearfault;//标题清除故障码键
    private Button faultstate;//故障状态按钮
    /**
     * Shared loading dialog: onPreExecute creates one and the clear-confirmation handler creates
     * another, so each posted dismiss acts on whichever instance the field holds when it runs.
     */
    LoadingAlertDialog faultdialog;
    private List<faultBean> faultlist;
    private faultAdapter faultadapter;
    /**
     * The handler is created with the activity on the main thread, so runnables posted from the
     * worker threads run where views may be touched.
     */
    Handler handler = new Handler();
    Singleton dd = Singleton.getInstance();
    /**
     * Read once at construction and used by GetFaultInfoCurrent25; sendCommandInfo looks the car
     * up again through dd.carPosition.
     */
    User usercar = dd.carList.get(dd.getcarPosition());
    /**
     * Raw list of User objects filled on the fetch thread; it stays null if the call throws before
     * the list is created or returns no response, which onPostExecute checks.
     */
    List faultCodes;
    /**
     * Kept so faultCurrentAsyncTask can join on it; onCreate assigns and starts it before
     * executing the task, so doInBackground never sees null.
     */
    Thread fetch;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faultcurrent);
        title_back = (ImageView) findViewById(R.id.title2L);
        clearfault = (TextView) findViewById(R.id.title2R);
        testtime = (TextView) findViewById(R.id.testTime);
        scancarnum = (TextView) findViewById(R.id.scanCarNum);
        scancarbrand = (TextView) findViewById(R.id.scanCarBrand);
        scanfaultnum = (TextView) findViewById(R.id.scanFaultNum);
        faultli = (ListView) findViewById(R.id.faultLi);
        faultstate = (Button) findViewById(R.id.faultState);

       /*标题返回*/
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faultCurrent.this.finish();
            }
        });
        /*清除故障码*/
        clearfault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(faultCurrent.this);
                dialog.setMessage("如果车辆出现故障码，建议去4s店等维修机构进行检查，不建议用户自行清理；" +
                        "清除故障码后，如果故障未被修复，当车辆中控检测到故障存在时，会再次出现故障码，需要维修后才会消失！");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                // Only the positive button starts the network call; the negative button has no
                // listener, so cancelling just closes the dialog.
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is shown on the UI thread before the worker starts, so the
                        // dismiss that sendCommandInfo posts later finds it set.
                        faultdialog = new LoadingAlertDialog(faultCurrent.this);
                        faultdialog.show("正在清除故障码...");
                        // The SOAP call blocks until the server answers, so it runs off the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendCommandInfo();
                            }
                        }).start();
                    }
                });
                dialog.setNegativeButton("取消",null);
                dialog.show();
            }

        });

        //获取当前系统的年月日
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String date = sDateFormat.format(new Date());
        testtime.setText(date);
        //获取车牌号和品牌
        scancarnum.setText(usercar.getCarNumber());
        scancarbrand.setText(usercar.getCarBrand());
        (fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                GetFaultInfoCurrent25();
            }
        })).start();
        // The task's onPreExecute runs synchronously here on the UI thread and shows the loading
        // dialog while the fetch is in flight.
        new faultCurrentAsyncTask().execute();
    }

    //发送命令至车辆
    public void sendCommandInfo(){
        final String nameSpace = "http://tempuri.org/";
        // 调用的方法名称
        final String methodName = "SendCommand";
        // EndPoint
        final String endPoint = IPAddress.getIpaddress();
        // SOAP Action
        final String soapAction = "http://tempuri.org/"+IPAddress.soapAddress+"/SendCommand";
        User usercar = dd.carList.get(dd.carPosition);
        CommandEntity comm = new CommandEntity();

        // Same key derivation as GetFaultInfoCurrent25: user ID, session ID and terminal ID are
        // concatenated, passed through stringSplit.getStrSpl, a fixed suffix is appended, and the
        // MD5 of the whole string is sent.
        comm.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID+usercar.getTerminalID())+"wcbkj"));
        comm.setSID(dd.SID);
        comm.setUserID(dd.UserID);
        comm.setTerminalID(usercar.getTerminalID());
        // Name and value are sent as plain strings; in the reply only a SendCode of "1" counts as
        // success.
        comm.setCommandName("57");
        comm.setCommandValue("2");
        Log.e("usercar.getTerminalID()",comm.getTerminalID()+">>>commandname:>>>"+comm.getCommandName()+">>>commandvalue:>>>"+comm.getCommandValue()+"   "
                +comm.getUserID());


        // 设置需调用WebService接口需要传入的公共参数，rpc
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        PropertyInfo info = new PropertyInfo();
        info.setName("Command");
        info.setValue(comm);
        info.setType(comm.getClass());
        rpc.addProperty(info);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);

        // 等价于envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);
        // Registers the entity's class under its namespace so ksoap2 serializes the object's
        // properties as a complex type.
        envelope.addMapping(CommandEntity.commandNameSpace, "CommandEntity", comm.getClass());
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            // 调用WebService
            transport.call(soapAction, envelope);
            // Dismissal is posted as soon as the call returns, before the response is read, so the
            // dialog closes even when the response is null and no toast follows.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    faultdialog.dismiss();
                }
            });
            // 获取返回的数据
            if(envelope.getResponse() !=null){
                final SoapObject result = (SoapObject) envelope.getResponse();
                // A missing SendCode property throws here and ends in the catch block, which only
                // closes the dialog.
                final String sendCode = result.getProperty("SendCode").toString();
                Log.e(">>>>>>>>sendCode",sendCode+"   "+result.toString());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the activity finishes, so the user does not stay on a list of
                        // codes that were just cleared.
                        if(sendCode.equals("1")){
                            Toast.makeText(faultCurrent.this,"清除故障码成功",Toast.LENGTH_SHORT).show();
                            faultCurrent.this.finish();
                        }else{
                            Toast.makeText(faultCurrent.this,"清除故障码失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any failure (network, cast or missing property) closes the dialog and logs; the user
            // sees no toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    faultdialog.dismiss();
                }
            });

            Log.e("sendCommandInfo提示信息>>>",e.toString());
        }
    }
    //获取当前故障码
    public void GetFaultInfoCurrent25() {
        // 命名空间
        final String nameSpace = "http://tempuri.org/";
        // 调用的方法名称
        final String methodName = "GetFaultInfoCurrent25";
        // EndPoint
        final String endPoint = IPAddress.getIpaddress();
        // SOAP Action
        final String soapAction = "http://tempuri.org/"+IPAddress.soapAddress+"/GetFaultInfoCurrent25";
        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(nameSpace, methodName);

        // The request entity carries session, user, signed key and both the terminal serial number
        // and ID.
        TerminalVerKeyEntity terminalKey=new TerminalVerKeyEntity();

        terminalKey.setSID(dd.SID);
        terminalKey.setUserID(dd.UserID);
        terminalKey.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID+dd.SID+usercar.getTerminalID())+"wcbkj"));

        terminalKey.setTerminalSN(usercar.getTerminalSN());
        terminalKey.setTerminalID(usercar.getTerminalID());
        // 设置需调用WebService接口需要传入的公共参数，rpc
        PropertyInfo info = new PropertyInfo();
        info.setName("TerminalKey");
        info.setValue(terminalKey);
        info.setType(terminalKey.getClass());
        rpc.addProperty(info);

        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        (new MarshalBase64()).register(envelope);

        // 等价于envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);

        // The mapping lets ksoap2 serialize the key object's properties as a complex type under
        // that namespace.
        envelope.addMapping(TerminalKeyEntity.TerminalKeyNameSpace, "TerminalKeyEntity",terminalKey.getClass());
        HttpTransportSE transport = new HttpTransportSE(endPoint);
        transport.debug = true;
        try {
            // 调用WebService
            transport.call(soapAction, envelope);

            // 获取返回的数据
            if(envelope.getResponse() !=null){
                final SoapObject result = (SoapObject) envelope.getResponse();
                // Error is expected as a primitive and Datas as an object; any other shape throws
                // ClassCastException, which is caught below.
                final SoapPrimitive errorCodeResult = (SoapPrimitive) result.getProperty("Error");
                final SoapObject dataCodeResult = (SoapObject) result.getProperty("Datas");
                Log.i("dataCodeResult>>>",dataCodeResult.toString());
                // The list is built on the worker thread; the UI reads it only after join in the
                // task, so it sees the fully filled list.
                faultCodes = new ArrayList();
                // Each child of Datas is one fault record, e.g. three children give three User
                // entries and a count of "3".
                for(int i=0;i<dataCodeResult.getPropertyCount();i++){

                    SoapObject faultCodeData = (SoapObject) dataCodeResult.getProperty(i);
                    String faultcode = faultCodeData.getProperty("FaultCode").toString();//故障码
                    String faultdefine = faultCodeData.getProperty("ChDefinition").toString();//定义
                    String faultcar = faultCodeData.getProperty("ApplyRange").toString();//适用车型
                    String faultrange = faultCodeData.getProperty("EnDefinition").toString();//范围
                    // EnDefinition is stored through setFaultRange and Describe through
                    // setFaultKnow; onPostExecute labels them as category and background
                    // knowledge.
                    String faultknow = faultCodeData.getProperty("Describe").toString();//知识

                    User userfault = new User();
                    userfault.setFaultCode(faultcode);
                    userfault.setFaultDefine(faultdefine);
                    userfault.setFaultCar(faultcar);
                    userfault.setFaultRange(faultrange);
                    userfault.setFaultKnow(faultknow);
                    faultCodes.add(userfault);

                }

                // Views may only be changed on the UI thread, so the count and status button are
                // updated in a posted runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An Error of "0" means the query succeeded; any other code is handed to
                        // Returnflag.flag with this activity.
                        if(errorCodeResult.toString().equals("0")){
                            // ksoap2 prints an empty Datas element as "anyType{}", so this branch
                            // means no faults: count 0 and a normal-state button.
                            if(dataCodeResult.toString().equals("anyType{}")){
                                scanfaultnum.setText("0");
                                faultstate.setVisibility(View.VISIBLE);
                                faultstate.setBackgroundResource(R.drawable.shape_button);
                                faultstate.setText("正 常");
                                Toast.makeText(faultCurrent.this,"您的车辆当前无故障码",Toast.LENGTH_SHORT).show();
                            }else{
                                // Non-empty result: the count is the number of records parsed
                                // above, shown with the red abnormal-state button.
                                scanfaultnum.setText(String.valueOf(faultCodes.size()));
                                faultstate.setVisibility(View.VISIBLE);
                                faultstate.setBackgroundResource(R.drawable.red_shape_but);
                                faultstate.setText("异 常");
                            }
                        }else{
                            Returnflag.flag(faultCurrent.this,errorCodeResult.toString());
                        }
                    }
                });

            }

        } catch (Exception e) {
            // Failures are only logged; the count and status button keep their layout state and
            // the list ends up empty.
            Log.e("GetFaultInfoCurrent25()",e.toString());
        }
    }
    /**
     * Back finishes the activity directly; returning false means the event is not reported as
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        }
        return false;
    }

   /*显示故障码*/
    class faultAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<faultBean> mDatas;
        public faultAdapter(Context context, List<faultBean> datas) {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount() {
            // onPostExecute always passes a list, possibly empty, so mDatas is never null here.
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow row order rather than fault codes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated with attachToRoot false because the ListView adds them itself;
            // recycled rows reuse the holder stored in their tag and skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                // 加载布局
                convertView = mInflater.inflate(R.layout.faultcurrlist, parent,false);
                holder.faultcodeNametext = (TextView) convertView.findViewById(R.id.faultCodeName_text);
                holder.faultcodeName = (TextView) convertView.findViewById(R.id.faultCodeName);
                holder.faultcodeDefinetext = (TextView) convertView.findViewById(R.id.faultCodeDefine_text);
                holder.faultcodeDefine = (TextView) convertView.findViewById(R.id.faultCodeDefine);
                holder.faultcodeCartext = (TextView) convertView.findViewById(R.id.faultCodeCar_text);
                holder.faultcodeCar = (TextView) convertView.findViewById(R.id.faultCodeCar);
                holder.faultcodeRangetext = (TextView) convertView.findViewById(R.id.faultCodeRange_text);
                holder.faultcodeRange = (TextView) convertView.findViewById(R.id.faultCodeRange);
                holder.faultcodeKnowtext = (TextView) convertView.findViewById(R.id.faultCodeKnow_text);
                holder.faultcodeKnow = (TextView) convertView.findViewById(R.id.faultCodeKnow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Every view is set on every bind, so a recycled row never shows text left from its
            // previous position.
            faultBean bean = mDatas.get(position);
            holder.faultcodeNametext.setText(bean.faultcodenametext);
            holder.faultcodeName.setText(bean.faultcodename);
            holder.faultcodeDefinetext.setText(bean.faultcodedefinetext);
            holder.faultcodeDefine.setText(bean.faultcodedefine);
            holder.faultcodeCartext.setText(bean.faultcodecartext);
            holder.faultcodeCar.setText(bean.faultcodecar);
            holder.faultcodeRangetext.setText(bean.faultcoderangetext);
            holder.faultcodeRange.setText(bean.faultcoderange);
            holder.faultcodeKnowtext.setText(bean.faultcodeknowtext);
            holder.faultcodeKnow.setText(bean.faultcodeknow);

            return convertView;
        }

        private class ViewHolder {
            TextView faultcodeNametext;
            TextView faultcodeName;
            TextView faultcodeDefinetext;
            TextView faultcodeDefine;
            TextView faultcodeCartext;
            TextView faultcodeCar;
            TextView faultcodeRangetext;
            TextView faultcodeRange;
            TextView faultcodeKnowtext;
            TextView faultcodeKnow;
        }
    }
    //将得到的数据集合到一个新的类中去
    public class faultBean{
        private String faultcodenametext;
        private String faultcodename;
        private String faultcodedefinetext;
        private String faultcodedefine;
        private String faultcodecartext;
        private String faultcodecar;
        private String faultcoderangetext;
        private String faultcoderange;
        private String faultcodeknowtext;
        private String faultcodeknow;

        public faultBean(String faultcodenametext, String faultcodename, String faultcodedefinetext, String faultcodedefine, String faultcodecartext, String faultcodecar, String faultcoderangetext, String faultcoderange, String faultcodeknowtext, String faultcodeknow){
            this.faultcodenametext = faultcodenametext;
            this.faultcodename = faultcodename;
            this.faultcodedefinetext = faultcodedefinetext;
            this.faultcodedefine = faultcodedefine;
            this.faultcodecartext = faultcodecartext;
            this.faultcodecar = faultcodecar;
            this.faultcoderangetext = faultcoderangetext;
            this.faultcoderange = faultcoderange;
            this.faultcodeknowtext = faultcodeknowtext;
            this.faultcodeknow = faultcodeknow;
        }
    }
    /**
     * Waits for the fetch thread off the UI thread, then builds the list on the UI thread; one
     * instance runs per onCreate.
     */
    class faultCurrentAsyncTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            faultdialog = new LoadingAlertDialog(faultCurrent.this);
            faultdialog.show("正在加载...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocks a background thread until fetch finishes, whether it succeeded or failed.
                fetch.join();
            } catch (InterruptedException e) {
                // On interruption the list is still built from whatever faultCodes holds at that
                // moment.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the loading dialog when the fetch ends, even if it failed.
            faultdialog.dismiss();

            // Always a fresh list, so an empty or failed fetch still installs an adapter with zero
            // rows.
            faultlist = new ArrayList<>();
            // 故障码请求可能已失败
            if (faultCodes != null) {
                for(int i=0;i<faultCodes.size();i++) {
                    User userfault = (User) faultCodes.get(i);
                    // Each User becomes one row with fixed labels; a record with code "P0101"
                    // shows "故障码: " beside "P0101".
                    faultlist.add(new faultBean(
                            "故障码: ", userfault.getFaultCode(), "定义: ", userfault.getFaultDefine(),
                            "适用车型: ", userfault.getFaultCar(),
                            "范畴: ", userfault.getFaultRange(), "背景知识: ", userfault.getFaultKnow()));
                }
            }
            faultadapter = new faultAdapter(faultCurrent.this, faultlist);
            // Installing the adapter renders the rows; the count and status button are set
            // separately by the posted runnable.
            faultli.setAdapter(faultadapter);

        }
    }


}
