/*
 * Connects the phone to one Bluetooth device and sends it short command frames built from a
 * six-digit password. It uses a classic RFCOMM socket or a BLE GATT link, depending on the device
 * type. onCreate gets the adapter and the local address. It then looks for a bonded or
 * discoverable device whose name matches a terminal serial, or it first asks for the password.
 * blue_conn either starts discovery, and the receiver calls it back once a match is found, or it
 * connects. The classic path starts AcceptThread to read the stream; the BLE path runs through
 * gattCallback, which enables notifications, sends a frame and parses the replies it reads. The
 * connection state, device, password and streams live in fields touched by the UI thread, worker
 * threads and Bluetooth callbacks, and UI work is posted to the main thread.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wevey.selector.dialog.NormalAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Bluetooth extends Activity {
    /**
     * Set to the newest instance in onCreate. The discovery receiver, AcceptThread, heart() and
     * the password-change dialogs reach fields and the context through it rather than through the
     * enclosing instance.
     */
    public static  Bluetooth bluetooththis;
    private Singleton appState;
    ImageView title2L;
    TextView title2R;
    LinearLayout bluedialog;
    public ProgressBar pbar1,pbar2,pbar3;
    public Animation rotate;
    private Animation animation;
    public ImageView img1,img2,img3;
    ImageView icon1,icon2;
    public TextView quxiao;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothGatt mBluetoothGatt;
    public BluetoothGattService bluetoothGattService;
    public BluetoothGattCharacteristic bluetoothGattCharacteristic;
    private User usercar;
    /**
     * Filled from BluetoothDevice.getType(), where 1 is DEVICE_TYPE_CLASSIC and 2 is
     * DEVICE_TYPE_LE. Every command switch handles only 1 and 2, so for a dual-mode device (3) or
     * an unknown type (0) the buttons build and send nothing.
     */
    public int devicetype=0;//1:3.0  2:4.0   0:未配对
    private String macAddress;
    /**
     * Counts consecutive failed classic connection attempts. It is raised and reset only in
     * runnables posted to the main thread.
     */
    int  failedConnects=0;
    /**
     * Final, so it is built in the constructor. regbroad registers it only on the logged-in path,
     * and onDestroy unregisters it.
     */
    private final BroadcastReceiver receiver;
    /**
     * Classic link: blue_conn opens clientSocket, AcceptThread reads is, and blue_send and heart's
     * replies write os. Closing the socket in onDestroy ends the reader.
     */
    public BluetoothSocket clientSocket;
    public InputStream is;
    public OutputStream os;
    Button peidui,qiangzhi;
    public IrregularBtn kaisuo,guansuo,qidong,xihuo;
    /**
     * Set true on the main thread after a classic connect or a GATT STATE_CONNECTED. The GATT
     * callback sets it false on disconnect or error. While it is false, setbtn only shows a toast
     * and sends nothing.
     */
    public Boolean blueconnstat=false;
    public BluetoothDevice device;
    /**
     * The instance created in onCreate is never started. For each classic connection, blue_conn
     * interrupts any live reader and starts a new one.
     */
    public AcceptThread acceptThread;
    private String pwd,new_pwd;
    private NormalAlertDialog.Builder normalAlertDialog;
    private LoadingAlertDialog mdialog;
    public BluetoothGattCallback gattCallback;
    /**
     * SPP_UUID is passed to createRfcommSocketToServiceRecord for the classic link. SERVICE_UUID
     * and CHARACTERISTIC_UUID select the single characteristic that BLE commands are written to
     * and that replies are read and notified from.
     */
    private final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final UUID SERVICE_UUID = UUID.fromString("0000abcd-0000-1000-8000-00805F9B34FB");
    private final UUID CHARACTERISTIC_UUID = UUID.fromString("00001234-0000-1000-8000-00805F9B34FB");
    private NormalAlertDialog.Builder normalAlertDialog_bluetooth;
    public int fault_count;
    static final byte[] kaisuobytes={(byte)'x',(byte)'x',(byte)14,(byte)128,(byte)130,(byte)07,(byte)03,(byte)01,0,1,(byte)128,(byte)147,0,(byte)94,4,(byte)177,(byte)102,(byte)13,(byte)10};
    static final byte[] guansuobytes={(byte)'x',(byte)'x',(byte)14,(byte)128,(byte)130,(byte)07,(byte)03,(byte)02,0,1,(byte)128,(byte)148,0,(byte)92,4,(byte)95,(byte)39,(byte)13,(byte)10};
    static final byte[] qidongbytes={(byte)'x',(byte)'x',(byte)14,(byte)128,(byte)130,(byte)07,(byte)04,(byte)01,0,1,(byte)128,(byte)149,0xa,(byte)81,4,(byte)227,(byte)172,(byte)13,(byte)10};
    static final byte[] xihuobytes={(byte)'x',(byte)'x',(byte)14,(byte)128,(byte)130,(byte)07,(byte)04,(byte)02,0,2,(byte)16,(byte)34,0,(byte)60,4,(byte)203,(byte)254,(byte)13,(byte)10};
    final String TAG = "ble蓝牙>>>";
    private AlertDialog changePwd_dialog;//修改蓝牙密码弹框
    private EditText oldPassWord_pwd,newPassWord_pwd,repPassWord_pwd;//旧密码 新密码 重新输入新密码
    private String old_pwd;//旧密码
    @BindView(R.id.changePwd_lanya)
    LinearLayout changePwdLanya;//蓝牙修改密码布局
    /**
     * Both callbacks are built here because receiver is final. Field initializers such as handler
     * have already run when this body executes, so the callbacks can post to it.
     */
    public Bluetooth(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only unbonded devices are considered here; blue_getpai matches bonded ones
                    // instead.
                    if (found.getBondState() != BluetoothDevice.BOND_BONDED) {
                        try {
                            // A match needs a name containing LCBH plus the terminal serial from
                            // index 12 on. For a serial ABCDEFGHIJKL7788 the tail is 7788, so a
                            // device named LCBH_7788 is taken. A serial shorter than 12 characters
                            // makes substring throw, and the catch only prints it.
                            if (found.getName()!=null&&found.getName().contains("LCBH")&&found.getName().contains(appState.getTerminalSN().substring(12))) {
                                bluetooththis.device=found;
                                devicetype=found.getType();
                                // device is now set, so blue_conn connects instead of restarting
                                // discovery.
                                blue_conn();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    if(device==null){

                    }
                }
            }
        };
        // These callbacks run off the main thread, so view changes go through handler or
        // runOnUiThread. The calls form a chain: connected, then discoverServices. Next,
        // onServicesDiscovered enables notifications and writes descriptors, and onDescriptorWrite
        // sends the password frame with a write response. Then onCharacteristicWrite reads the
        // characteristic, and onCharacteristicRead parses the reply.
        gattCallback =new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // A status other than success closes the GATT client and marks the link down.
                // Nothing in this callback retries.
                if (status == BluetoothGatt.GATT_SUCCESS){
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // The UI is marked connected right after this call, before services are
                        // known. Until discovery finishes, blue_send can see a null
                        // bluetoothGattCharacteristic and then sends nothing.
                        gatt.discoverServices();
                        Log.i(TAG,"连接状态:成功");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bluedialog.setVisibility(View.INVISIBLE);
                                mdialog.dismiss();
                                blueconnstat = true;
                                icon1.setImageResource(R.mipmap.blue_blueicon_green);
                                failedConnects = 0;
                            }
                        });
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A closed client cannot be reused. Only a new connectGatt from blue_conn
                        // gives mBluetoothGatt a working link again.
                        gatt.close();
                        blueconnstat = false;
                        Log.i(TAG,"连接状态:断开");
                    }
                    super.onConnectionStateChange(gatt, status, newState);
                }else {
                    gatt.close();
                    blueconnstat = false;
                }
            }
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                //通过UUID得到服务
                bluetoothGattService =gatt.getService(SERVICE_UUID);
                //通过UUID得到Characteristic
                bluetoothGattCharacteristic = bluetoothGattService == null ? null : bluetoothGattService.getCharacteristic(CHARACTERISTIC_UUID);
                // If the service or the characteristic is missing, bluetoothGattCharacteristic
                // stays null and nothing else happens. There are then no notifications and no
                // password frame, and blue_send's null check skips later commands.
                if(gatt!=null&&bluetoothGattCharacteristic!=null) {
                    // setCharacteristicNotification only enables delivery on this side. The peer
                    // starts notifying after the descriptor writes in the loop below.
                    boolean setOk=gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptorList=bluetoothGattCharacteristic.getDescriptors();
                    if(setOk) {
                        Log.i(TAG,"设置通知成功");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When not logged in, Bluetoothlist's dialog and activity are
                                // closed through its static reference before the toast.
                                if(MainActivity.mainActivitythis.denglu==false){
                                    Bluetoothlist.bluetoothlistthis.dialog.dismiss();
                                    Bluetoothlist.bluetoothlistthis.finish();
                                }
                                Toast.makeText(Bluetooth.this, "连接成功,可进行指令操作", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Each completed descriptor write arrives in onDescriptorWrite, so the
                        // password frame goes out only after notification setup has been
                        // attempted.
                        for(BluetoothGattDescriptor bluetoothGattDescriptor:descriptorList){
                            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(bluetoothGattDescriptor);
                        }
                    }
                    else{
                        Log.i(TAG,"设置通知失败");
                    }
                    super.onServicesDiscovered(gatt, status);
                }
            }
            // The status is not checked here, so the frame goes out even after a failed descriptor
            // write. sendCurrentDate needs pwd to hold at least six characters by this point.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                //蓝牙通知成功 发送当前日期 (after the descriptor write: one GATT operation at a time)
                sendCurrentDate();
                super.onDescriptorWrite(gatt, descriptor, status);
            }
            // Notified values are only logged and blink icon1. They are not parsed here; replies
            // are handled in onCharacteristicRead.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Log.i("onChanged>>>","接收数据:开始");
                // new String uses the platform default charset, so for binary frames the per-byte
                // log below is the readable one.
                String data=new String(characteristic.getValue());
                byte[] bytes=characteristic.getValue();
                for(int i=0;i<bytes.length;i++) {
                    Log.i("onChanged>>>", "蓝牙接收:" + bytes[i]);
                }
                Log.i("onChanged>>>","蓝牙接收:" + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        icon1.startAnimation(animation);
                    }
                });
                super.onCharacteristicChanged(gatt, characteristic);
            }
            // Parses a reply read after a command write or the password-frame write. The first
            // byte, masked to 0..255, selects the kind of reply; example traces are on the
            // branches below.
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
                Log.i(TAG,"接收数据:开始");
                // Failed reads and values shorter than three bytes only reach the super call.
                if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue().length >= 3) {
                    final byte[] data=characteristic.getValue();
                    for(int i=0;i<data.length;i++) {
                        Log.i(TAG+">>", "蓝牙接收:" + data[i]);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Bytes are signed, so 0xAD is compared after masking with 0xff.
                            // Single-byte matches cast the constant instead, as with (byte)0xaa.
                            // Every branch reads data[1] and data[2], so shorter replies are
                            // not handled; a version reply needs five bytes.
                            if((data[0]&0xff)==0xad){
                                // A reply of AD 00 AA in hex confirms a password change. pwd then
                                // takes the new_pwd that sendNewPwd stored, so later frames carry
                                // the new password.
                                if(data[1]==0&&data[2]==(byte)0xaa){
                                    Toast.makeText(Bluetooth.this, "蓝牙密码修改成功", Toast.LENGTH_SHORT).show();
                                    pwd=new_pwd;
                                }else if(data[1]==6&&data[2]==2&&data.length>=5){
                                    // Traces: AD 06 02 0F 00 hides the entry; AD 06 02 10 10 (16,
                                    // 16) hides it; AD 06 02 10 11 (16, 17) shows it; AD 06 02 11
                                    // 00 shows it. data[3] is a signed byte, so values from 0x80
                                    // up count as negative and hide the entry.
                                    Log.i(TAG,"接收:收到当前版本号");
                                    //分析版本号 只有不低于 16.17 版本号才能使用蓝牙修改密码功能
                                    if(data[3]<16){
                                        changePwdLanya.setVisibility(View.INVISIBLE);
                                    }else{
                                        if(data[3]==16){
                                            changePwdLanya.setVisibility(data[4]>=17 ? View.VISIBLE: View.INVISIBLE);
                                        }else{
                                            changePwdLanya.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // Runs for every 0xAD reply. It toasts the tip stored by
                                // blue_send, which is the sent-command text plus the command name.
                                // The password-change command is skipped because it has its own
                                // toast. The password frame stores no tip, so a version reply
                                // repeats the previous command's tip, if there is one.
                                if(appState.getTishi()!=null&&!appState.getTishi().contains("修改蓝牙密码") ){
                                    Toast.makeText(Bluetooth.this, appState.getTishi(), Toast.LENGTH_SHORT).show();
                                }
                            }else if((data[0]&0xff)==0xdd){
                                // A DD 00 n reply with n not zero stores n and shows the count
                                // dialog, which then asks for the password again. n is a signed
                                // byte, so 0x80 and above give a negative count.
                                if(data[1]==0&&data[2]!=0){
                                    fault_count=data[2];
                                    showFaultCountDialog();
                                }
                            }else if(data[1]==(byte)0xff&&data[2]==(byte)0xff){
                                // Reached only when the first byte is neither 0xAD nor 0xDD and
                                // bytes 1 and 2 are both 0xFF.
                                Toast.makeText(Bluetooth.this, "蓝牙密码连续错误10次,蓝牙自动锁死", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                super.onCharacteristicRead(gatt, characteristic, status);
            }
            // Whether to read here depends on the write type. blue_send_currentdate sets
            // WRITE_TYPE_DEFAULT, while blue_send sets WRITE_TYPE_NO_RESPONSE and queues its own
            // read from the main thread. Both set the type on the same characteristic object, so
            // the type seen here is the last one set.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG,"写入数据成功");
                    // Only the date write awaits a response; its reply is read once that came.
                    if (characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) {
                        gatt.readCharacteristic(characteristic);
                    }
                } else if (status == BluetoothGatt.GATT_FAILURE) {
                    Log.i(TAG,"写入数据失败");
                } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    Log.i(TAG,"没有写入权限");
                }
                super.onCharacteristicWrite(gatt, characteristic, status);
            }
            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                Log.i(TAG,"当前rssi信号:" + rssi);
                super.onReadRemoteRssi(gatt, rssi, status);
            }

        };
    }
    /**
     * Created with no Looper argument, so it binds to the thread constructing the activity, which
     * is the main thread. Runnables posted from worker threads and callbacks therefore run on the
     * UI thread. It is also passed to the Ksoap calls.
     */
    Handler handler = new Handler();
    /**
     * Only the first accepted password opens Bluetoothlist, and only while unconnected. Later
     * entries, such as those after the count dialog, just replace pwd.
     */
    boolean isFirst = true;//判断是否是第一次弹出蓝牙密码
    /**
     * ButterKnife.bind must come before any use of changePwdLanya, and bluetooththis is set before
     * views or callbacks can reach it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth);
        ButterKnife.bind(this);
        bluetooththis=this;
        appState = Singleton.getInstance();
        acceptThread = new AcceptThread();
        // The BluetoothManager adapter replaces the default one when available. If
        // getSystemService fails, the default adapter is kept.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }catch (Exception e){
            e.printStackTrace();
        }
        // enable() only starts turning the radio on and returns at once. The radio may not be on
        // yet when later calls run.
        mBluetoothAdapter.enable();
        // The local address is read first from the secure setting bluetooth_address;
        // blue_peiduizhiling passes it on.
        macAddress = android.provider.Settings.Secure.getString(getContentResolver(),"bluetooth_address");
        // If the setting gives null, reflection reads the adapter's private mService field and
        // calls its getAddress. Any exception is printed and leaves macAddress null.
        if(macAddress==null) {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Field field = bluetoothAdapter.getClass().getDeclaredField("mService");
                field.setAccessible(true);
                Object bluetoothManagerService = field.get(bluetoothAdapter);
                // Without the service macAddress stays null and pairing says so.
                if (bluetoothManagerService != null) {
                    Method method = bluetoothManagerService.getClass().getMethod("getAddress");
                    macAddress = (String) method.invoke(bluetoothManagerService);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // initview runs before the login branch because that branch uses its views and blue_start
        // needs the normalAlertDialog builder it creates.
        initview();
        //判断是否已经登录
        if(MainActivity.mainActivitythis.denglu){
            // Logged in: the password-change entry is hidden until a version reply shows it, and
            // the discovery receiver is registered. blue_peiduizhiling is called when no bonded
            // device matches, and the start dialog is shown. pwd is read last, but blue_start only
            // shows a dialog, so pwd is set before any frame can be built.
            changePwdLanya.setVisibility(View.INVISIBLE);
            regbroad();
            if(!blue_getpai()){
                blue_peiduizhiling();
            }
            blue_start();
            pwd=CarFragment.carfragmentthis.bluepwd;
        }else{
            //没有登录弹框输入蓝牙密码
            changePwdLanya.setVisibility(View.VISIBLE);
            // Not logged in: no receiver is registered, so this screen sees no discovery results.
            // onDestroy's unregisterReceiver then throws, and the exception is caught.
            showPwdDialog();
        }
    }

    /**
     * Asks for the six-character password; cancel leaves the activity. Only the length is checked,
     * so a value like 12a456 passes. The frame builders then compute 'a'-'0' = 49 for that
     * position.
     */
    private void showPwdDialog() {
        AlertDialog.Builder ncdialog=new AlertDialog.Builder(this);
        ncdialog.setIcon(R.mipmap.logo);
        ncdialog.setTitle("请输入蓝牙密码");
        View ncview=LayoutInflater.from(this).inflate(R.layout.ncdialogview,null);
        ncdialog.setView(ncview);
        final EditText numbercode=ncview.findViewById(R.id.numberCode);
        ncdialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        ncdialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // AlertDialog buttons close the dialog on click, so a wrong length shows the toast
                // and asks again.
                if(numbercode.getText().toString().length()!=6){
                    Toast.makeText(Bluetooth.this, "请输入蓝牙密码", Toast.LENGTH_SHORT).show();
                    showPwdDialog();
                }else{
                    pwd = numbercode.getText().toString();
                    if (isFirst && blueconnstat != true) {
                        startActivity(new Intent(Bluetooth.this, Bluetoothlist.class));
                        isFirst = false;
                    }
                }
            }
        });
        ncdialog.show();
    }

    /**
     * Looks up the views, sets up the animations and builds normalAlertDialog. That one builder is
     * shared by every confirmation: each use sets a new listener and content text before build(),
     * so each dialog gets whatever was set last.
     */
    private void initview() {
        mdialog=new LoadingAlertDialog(this);
        title2L =findViewById(R.id.title2L);
        title2R=findViewById(R.id.title2R);
        icon1=findViewById(R.id.blue_blueicon);
        icon2=findViewById(R.id.blue_gprsicon);
        bluedialog=findViewById(R.id.blue_dialog);
        pbar1=findViewById(R.id.blue_progressBar1);
        pbar2=findViewById(R.id.blue_progressBar2);
        pbar3=findViewById(R.id.blue_progressBar3);
        img1=findViewById(R.id.blue_img1);
        img2=findViewById(R.id.blue_img2);
        img3=findViewById(R.id.blue_img3);
        quxiao=findViewById(R.id.blue_quxiao);
        peidui=findViewById(R.id.blue_peidui);
        qiangzhi=findViewById(R.id.blue_qiangzhi);
        kaisuo=findViewById(R.id.blue_kaisuo);
        guansuo=findViewById(R.id.blue_guansuo);
        qidong=findViewById(R.id.blue_qidong);
        xihuo=findViewById(R.id.blue_xihuo);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        // With no repeat count set, each startAnimation fades icon1 from opaque to clear once over
        // 500 ms. This blink is used whenever data arrives.
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);//设置动画持续时间
        animation.setInterpolator(new LinearInterpolator());//不停顿
        animation.setRepeatMode(Animation.REVERSE);//设置循环模式
        icon1.setAnimation(animation);
       regprsicon();
        normalAlertDialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setTitleText("提示信息")
                .setTitleTextColor(R.color.black_light)
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText("取消")
                .setLeftButtonTextColor(R.color.color1)
                .setRightButtonText("确定")
                .setRightButtonTextColor(R.color.color1);

        // The title's left control asks for confirmation before leaving the activity.
        title2L.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalAlertDialog.setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        finish();
                        dialog.dismiss();
                    }
                }).setContentText("是否退出蓝牙模式?")
                        .build()
                        .show();

            }
        });
        // When logged in, it reconnects, asking first if already connected. The loading dialog
        // shown here is dismissed by blue_conn's outcome runnables or the GATT connected callback.
        // When not logged in, it opens Bluetoothlist instead.
        title2R.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(MainActivity.mainActivitythis.denglu) {
                    if (blueconnstat) {
                        normalAlertDialog.setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                            @Override
                            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void clickRightButton(NormalAlertDialog dialog, View view) {
                                mdialog.show("正在连接...");
                                blue_conn();
                                dialog.dismiss();
                            }
                        }).setContentText("是否重新连接蓝牙?")
                                .build()
                                .show();
                    } else {
                        mdialog.show("正在连接...");
                        blue_conn();
                    }
                }else {
                    startActivity(new Intent(Bluetooth.this, Bluetoothlist.class));
                }
            }
        });
        // usercar stays null when not logged in or when the car list is empty. blue_getpai then
        // matches nothing.
        if(MainActivity.mainActivitythis.denglu&& appState.carList.size()>0){
            usercar=appState.carList.get(appState.getcarPosition());
        }
        // Repeats the blue_peiduizhiling call that onCreate makes when no bonded device matched.
        peidui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blue_peiduizhiling();
            }
        });
        qiangzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalAlertDialog.setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        blue_qiangzhi();
                        dialog.dismiss();
                    }
                })
                        .setContentText("亲,是否启用蓝牙模式,此操作会让设备断开数据连接")
                        .build()
                        .show();

            }
        });
        // Hides the progress panel, clears Ksoap.UseBluetoothNotifyflag and removes
        // Ksoap.UseBluetoothNotifyrunnable from this handler.
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluedialog.setVisibility(View.INVISIBLE);
                try{
                    Ksoap.UseBluetoothNotifyflag=false;
                    handler.removeCallbacks(Ksoap.UseBluetoothNotifyrunnable);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // All four command buttons build the same two layouts. Classic (1): the six password
        // characters as ASCII, then four ASCII digits, here 0 3 0 1. BLE (2): the password packed
        // two digits per byte, then two raw bytes, here 3 1. For pwd 123456, b1 = 1*16+2 = 18
        // (0x12), b2 = 0x34 and b3 = 0x56, giving 12 34 56 03 01. pwd must be non-null and six
        // characters long, or toCharArray or the indexing throws.
        kaisuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                char[] ch=pwd.toCharArray();
                byte b1,b2,b3;
                switch (devicetype){
                    case 1:
                        setbtn(new byte[]{(byte)ch[0],(byte)ch[1],(byte)ch[2],(byte)ch[3],(byte)ch[4],(byte)ch[5],(byte)'0',(byte)'3',(byte)'0',(byte)'1'},"开锁");
                        break;
                    case 2:
                        b1=(byte)((ch[0]-'0')*16+(ch[1]-'0'));
                        b2=(byte)((ch[2]-'0')*16+(ch[3]-'0'));
                        b3=(byte)((ch[4]-'0')*16+(ch[5]-'0'));
                        setbtn(new byte[]{b1,b2,b3,3,1},"开锁");
                        break;
                }
            }
        });
        // Same layouts as kaisuo; the trailing part is 0 3 0 2 for classic or 3 2 for BLE.
        guansuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                char[] ch=pwd.toCharArray();
                byte b1,b2,b3;
                switch (devicetype){
                    case 1:
                        setbtn(new byte[]{(byte)ch[0],(byte)ch[1],(byte)ch[2],(byte)ch[3],(byte)ch[4],(byte)ch[5],(byte)'0',(byte)'3',(byte)'0',(byte)'2'},"关锁");
                        break;
                    case 2:
                        b1=(byte)((ch[0]-'0')*16+(ch[1]-'0'));
                        b2=(byte)((ch[2]-'0')*16+(ch[3]-'0'));
                        b3=(byte)((ch[4]-'0')*16+(ch[5]-'0'));
                        setbtn(new byte[]{b1,b2,b3,3,2},"关锁");
                        break;
                }
            }
        });
        // Same layouts as kaisuo; the trailing part is 0 4 0 1 for classic or 4 1 for BLE.
        qidong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                char[] ch=pwd.toCharArray();
                byte b1,b2,b3;
                switch (devicetype){
                    case 1:
                        setbtn(new byte[]{(byte)ch[0],(byte)ch[1],(byte)ch[2],(byte)ch[3],(byte)ch[4],(byte)ch[5],(byte)'0',(byte)'4',(byte)'0',(byte)'1'},"启动");
                        break;
                    case 2:
                        b1=(byte)((ch[0]-'0')*16+(ch[1]-'0'));
                        b2=(byte)((ch[2]-'0')*16+(ch[3]-'0'));
                        b3=(byte)((ch[4]-'0')*16+(ch[5]-'0'));
                        setbtn(new byte[]{b1,b2,b3,4,1},"启动");
                        break;
                }
            }
        });
        // Same layouts as kaisuo; the trailing part is 0 4 0 2 for classic or 4 2 for BLE.
        xihuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                char[] ch=pwd.toCharArray();
                byte b1,b2,b3;
                switch (devicetype){
                    case 1:
                        setbtn(new byte[]{(byte)ch[0],(byte)ch[1],(byte)ch[2],(byte)ch[3],(byte)ch[4],(byte)ch[5],(byte)'0',(byte)'4',(byte)'0',(byte)'2'},"熄火");
                        break;
                    case 2:
                        b1=(byte)((ch[0]-'0')*16+(ch[1]-'0'));
                        b2=(byte)((ch[2]-'0')*16+(ch[3]-'0'));
                        b3=(byte)((ch[4]-'0')*16+(ch[5]-'0'));
                        setbtn(new byte[]{b1,b2,b3,4,2},"熄火");
                        break;
                }

            }
        });
    }
    /**
     * Chooses icon2 from the GPS state string. Any value other than 0, 1 or 2 leaves the icon
     * unchanged.
     */
    public void regprsicon(){
        switch (appState.getGpsState()){
            case "0":
                icon2.setImageResource(R.mipmap.wifi);
                break;
            case "1":
                icon2.setImageResource(R.mipmap.wifi1);
                break;
            case "2":
                icon2.setImageResource(R.mipmap.wifi2);
                break;
        }
    }
    /**
     * Every command frame, including the password change, passes through here. When the link is
     * up, it asks for confirmation and only the right button calls blue_send; otherwise it only
     * shows a not-connected toast.
     */
    private void setbtn(final byte[] zhiling, final String name) {
        if(blueconnstat){
            normalAlertDialog.setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                @Override
                public void clickLeftButton(NormalAlertDialog dialog, View view) {
                    dialog.dismiss();
                }

                @Override
                public void clickRightButton(NormalAlertDialog dialog, View view) {
                    blue_send(zhiling,"已发送指令:"+name);
                    dialog.dismiss();
                }
            }).setContentText("亲,需要下发"+name+"指令吗?")
                    .build()
                    .show();
        }else{
            Toast.makeText(Bluetooth.this, "蓝牙当前未连接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs Ksoap.UseBluetoothNotify on a worker thread, passing handler and the loading dialog.
     * quxiao and onDestroy remove Ksoap.UseBluetoothNotifyrunnable from the same handler.
     */
    private void blue_qiangzhi() {
        new Thread() {
            @Override
            public void run() {
                Ksoap.UseBluetoothNotify(Bluetooth.this, handler,mdialog);
            }
        }.start();
    }
    /**
     * Does nothing when not logged in. With an adapter and a known local address, it passes
     * macAddress to Ksoap.SetBluetoothToTerminal on a worker thread; otherwise it shows a toast
     * saying the address could not be read.
     */
    private void blue_peiduizhiling() {
                if(MainActivity.mainActivitythis.denglu) {
                    if (mBluetoothAdapter != null && macAddress != null) {
                        Log.i(TAG,"macAddress:"+macAddress);
                        new Thread() {
                            @Override
                            public void run() {
                        Ksoap.SetBluetoothToTerminal(Bluetooth.this, handler,macAddress);
                    }
                }.start();
            } else {
                Toast.makeText(Bluetooth.this, "获取蓝牙地址失败,请检查权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Writes a command frame from a worker thread. Classic: the bytes go straight to os, and a
     * toast with tishi follows once write returns. BLE: the value is written without response,
     * then a main-thread runnable stores tishi in appState and queues a read, whose reply
     * onCharacteristicRead parses. If os or the characteristic is null, or devicetype is anything
     * else, nothing is sent and nothing is shown.
     */
    private void blue_send(final byte[] zhiling, final String tishi) {
        new Thread() {
        @Override
        public void run() {
            switch (devicetype) {
                case 1:
                    if (os != null) {
                        try {
                            Log.i("自动发送当前日期>>>","3.0蓝牙开始");
                            os.write(zhiling);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("自动发送当前日期>>>","3.0蓝牙收数据");
                                    Toast.makeText(Bluetooth.this, tishi, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Bluetooth.this, "发送指令失败,请重新连接", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;
                case 2:
                    if (bluetoothGattCharacteristic != null) {
                        try {
                            bluetoothGattCharacteristic.setValue(zhiling);
                            // Writes without response skip the read in onCharacteristicWrite, so
                            // the read is issued from the runnable below.
                            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // onCharacteristicRead shows this stored tip as a toast when
                                    // the reply arrives.
                                    appState.setTishi(tishi);
                                    Log.i("蓝牙收到数据:", tishi);
                                    mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
                                    Log.i("蓝牙收到数据:", "读取数据成功!");
                                }
                            });
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("自动发送当前日期>>>","ble发送数据异常");
                                    Toast.makeText(Bluetooth.this, "发送指令失败,请重新连接", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }.start();
}

    /**
     * 发送当前日期 用于ble蓝牙连接后自动执行
     */
    private void blue_send_currentdate(final byte[] zhiling) {
        // BLE only: for any other devicetype no frame is sent and nothing is shown.
        new Thread() {
            @Override
            public void run() {
                switch (devicetype) {
                    case 2:
                        if (bluetoothGattCharacteristic != null) {
                            try {
                                Log.i(TAG,"发送当前日期");
                                bluetoothGattCharacteristic.setValue(zhiling);
                                // Unlike command writes, the date write asks for a write response;
                                // onCharacteristicWrite reads the reply once it arrives.
                                bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                Log.i(TAG,"发送日期结束");
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("自动发送当前日期>>>","ble发送数据异常");
                                        Toast.makeText(Bluetooth.this, "发送指令失败,请重新连接", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        }.start();
    }

    /**
     * Cancelling leaves the activity. Confirming shows the progress panel and calls
     * blue_qiangzhi(). Touching outside is disabled so one of the two must be chosen.
     */
    private void blue_start() {
        normalAlertDialog.setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
            @Override
            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                finish();
                dialog.dismiss();
            }
            @Override
            public void clickRightButton(NormalAlertDialog dialog, View view) {
                // The progress panel and the rotating img1 stay up until quxiao or a connection
                // outcome hides the panel.
                bluedialog.setVisibility(View.VISIBLE);
                    if (rotate!=null){
                        img1.startAnimation(rotate);
                    }else {
                        img1.setAnimation(rotate);
                        img1.startAnimation(rotate);
                    }
                    blue_qiangzhi();
                dialog.dismiss();
            }

        })
            .setContentText("亲,是否启用蓝牙模式,此操作会让设备断开数据连接")
            .setCanceledOnTouchOutside(false)
            .build()
            .show();
    }
    /**
     * Searches the bonded devices for the first whose name contains LCBH and the tail of usercar's
     * serial from index 12; the receiver uses appState's serial instead. On a match it stores the
     * device and its type. It returns false when not logged in, when usercar is null or when
     * nothing matches.
     */
    private Boolean blue_getpai() {
        if(MainActivity.mainActivitythis.denglu) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (usercar != null && device.getName() != null && device.getName().contains("LCBH") && device.getName().contains(usercar.getTerminalSN().substring(12))) {
                        this.device = device;
                        devicetype = device.getType();
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * With no device, it restarts discovery and returns, and the receiver calls back here with a
     * match. With a device, it connects on a worker thread: classic through a blocking RFCOMM
     * connect, BLE through connectGatt, whose result arrives in gattCallback. Only the classic
     * path reaches the shared success runnable and the retry logic.
     */
    public void blue_conn() {
      try {
          if (device == null) {
              // A running discovery is cancelled first so that startDiscovery begins a fresh scan.
              if (mBluetoothAdapter.isDiscovering())
                  mBluetoothAdapter.cancelDiscovery();
              mBluetoothAdapter.startDiscovery();
          } else {
              new Thread() {
                  @Override
                  public void run() {
                      try {
                          // Discovery is cancelled before connecting because an ongoing scan slows
                          // or disrupts an RFCOMM connect.
                          if (mBluetoothAdapter.isDiscovering()) {
                              mBluetoothAdapter.cancelDiscovery();
                          }
                          try {
                              switch (devicetype) {
                                  case 1:
                                      clientSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                                      // connect() blocks until the link is up or throws; a throw
                                      // lands in the retry catch below.
                                      clientSocket.connect();
                                      os = clientSocket.getOutputStream();
                                      is = clientSocket.getInputStream();
                                      // A reader left from an earlier connection is interrupted
                                      // and replaced, so a new reader serves this socket's input
                                      // stream.
                                      if (acceptThread != null && acceptThread.isAlive()) {
                                          acceptThread.interrupt();
                                      }
                                      acceptThread = new AcceptThread();
                                      acceptThread.start();
                                      break;
                                  case 2:
                                      Log.i("ble蓝牙>>>", "开始连接...");
                                      // autoConnect true lets Android wait until the device is in
                                      // range rather than failing straight away. Connection
                                      // progress then arrives in gattCallback.
                                      mBluetoothGatt = device.connectGatt(Bluetooth.this, true, gattCallback);
                                      // The link is not up yet: onConnectionStateChange reports it.
                                      return;
                              }
                              // Reached only after a classic connect succeeded.
                              handler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      bluedialog.setVisibility(View.INVISIBLE);
                                      Toast.makeText(Bluetooth.this, "连接成功", Toast.LENGTH_SHORT).show();
                                      mdialog.dismiss();
                                      blueconnstat = true;
                                      icon1.setImageResource(R.mipmap.blue_blueicon_green);
                                      failedConnects = 0;
                                  }
                              });
                          } catch (Exception e) {
                              handler.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      // failedConnects is only touched on the main thread. The
                                      // connection is retried up to 20 times, and the count is
                                      // reset to 0 on success or when giving up.
                                      failedConnects++;
                                      // Starting from 0, the first failure makes the count 1 and
                                      // retries. The 20th consecutive failure makes it 20, so the
                                      // panel closes after at most 20 attempts in all.
                                      if (failedConnects < 20) {
                                          blue_conn();
                                      } else {
                                          bluedialog.setVisibility(View.INVISIBLE);
                                          Toast.makeText(Bluetooth.this, "连接失败请稍后重试", Toast.LENGTH_SHORT).show();
                                          mdialog.dismiss();
                                          failedConnects = 0;
                                      }
                                  }
                              });

                              e.printStackTrace();
                          }
                      } catch (Exception e) {
                          // Only the isDiscovering and cancelDiscovery calls can reach this catch,
                          // because the inner try catches everything after them. It gives up
                          // without retrying.
                          handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  bluedialog.setVisibility(View.INVISIBLE);
                                  Toast.makeText(Bluetooth.this, "连接失败请稍后重试", Toast.LENGTH_SHORT).show();
                                  mdialog.dismiss();
                              }
                          });
                          e.printStackTrace();
                      }
                  }
              }.start();
          }
      }catch(Exception e){

            // Synchronous failures, such as startDiscovery on an adapter that is missing or
            // refuses the call, end here with a permission toast and the panels hidden.
            e.printStackTrace();
            Toast.makeText(Bluetooth.this, "本地蓝牙初始化失败,请检查权限", Toast.LENGTH_SHORT).show();
            mdialog.dismiss();
            bluedialog.setVisibility(View.INVISIBLE);
      }
    }
    //数据附带发送蓝牙发当前日期
    void sendCurrentDate(){
        // Builds the frame that blue_send_currentdate writes: the password packed into three bytes
        // followed by 6 1. For example, pwd 123456 gives 12 34 56 06 01 in hex. For any devicetype
        // other than 2, nothing is sent.
        char[] ch=pwd.toCharArray();
        byte b1,b2,b3;
        switch (devicetype){
            case 2:
                b1=(byte)((ch[0]-'0')*16+(ch[1]-'0'));
                b2=(byte)((ch[2]-'0')*16+(ch[3]-'0'));
                b3=(byte)((ch[4]-'0')*16+(ch[5]-'0'));
                blue_send_currentdate(new byte[]{b1,b2,b3,6,1});
                break;
        }
    }
    /**
     * Releases resources in this order: the classic socket, which ends AcceptThread's blocked
     * read; the receiver, whose unregister throws and is caught when it was never registered;
     * Ksoap's runnable on handler; and the GATT client. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if (clientSocket != null){
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            Ksoap.UseBluetoothNotifyflag=false;
            handler.removeCallbacks(Ksoap.UseBluetoothNotifyrunnable);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(mBluetoothGatt!=null){
            mBluetoothGatt.close();
        }

        super.onDestroy();
    }

    /**
     * Registers for device-found and discovery-finished broadcasts; only the logged-in path of
     * onCreate calls it.
     */
    private void regbroad() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND); //搜索发现设备
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //搜索完成
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, filter);
    }

    public class AcceptThread extends Thread{
        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    // A new array on each pass, so the worker started below keeps its own block
                    // while the next read fills another.
                    byte[] buffer = new byte[1024];
                    // Blocks until data arrives. The byte count is ignored; heart() only looks at
                    // the first four bytes of the 1024-byte buffer. Closing clientSocket in
                    // onDestroy makes read throw, which ends the loop. A new connection interrupts
                    // this thread, which then ends after its current read.
                    bluetooththis.is.read(buffer);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            icon1.startAnimation(animation);
                        }
                    });
                    // heart runs on its own thread with respond true, so any heartbeat reply is
                    // written from there rather than from the reader.
                    new Thread(){
                        @Override
                        public void run() {
                            heart(buffer,true);
                        }
                    }.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ButterKnife wires this method to clicks on changePwdLanya. That view is shown when not
     * logged in, or after a version reply allows it.
     */
    @OnClick(R.id.changePwd_lanya)
    public void onClick() {
        showChangPwdDialog();
    }

    /**
     * 弹出 修改蓝牙密码弹框
     * */
    private void showChangPwdDialog() {
        // The views are looked up before the listeners are set because the positive button reads
        // them. The built dialog is kept in changePwd_dialog so the negative button can dismiss
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(bluetooththis);
        builder.setIcon(R.mipmap.logo);
        builder.setTitle("修改蓝牙密码");
        View view = LayoutInflater.from(bluetooththis).inflate(R.layout.change_pwd_share, null);//获取修改密码布局
        builder.setView(view);
        changePwd_dialog_setView(view);
        changePwd_dialog_setListeners(builder);
        changePwd_dialog = builder.create();
        changePwd_dialog.setCanceledOnTouchOutside(false);
        changePwd_dialog.show();
    }

    /**
     * 修改蓝牙密码弹框 设置视图
     * */
    private void changePwd_dialog_setView(View view) {
        oldPassWord_pwd = view.findViewById(R.id.oldPassWord_pwd);
        newPassWord_pwd = view.findViewById(R.id.newPassWord_pwd);
        repPassWord_pwd = view.findViewById(R.id.repPassWord_pwd);
    }

    /**
     * 设置修改蓝牙密码弹框 设置监听
     * */
    private void changePwd_dialog_setListeners(AlertDialog.Builder builder) {
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changePwd_dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Validation runs only when interval_time.isFastClick() returns true. The checks
                // run in order: any empty field, then any length other than six, then new and
                // repeated values that differ, which clears both new fields. AlertDialog buttons
                // close the dialog either way, so after a rejected entry the user has to tap
                // changePwdLanya again.
                if (interval_time.isFastClick()) {
                    if (oldPassWord_pwd.getText().toString().equals("") || newPassWord_pwd.getText().toString().equals("") ||
                            repPassWord_pwd.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(bluetooththis, "旧密码、新密码、重设密码未填，请输入完整！！！", Toast.LENGTH_SHORT);
                        //设置位置
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else{
                        if(oldPassWord_pwd.getText().toString().length()!=6||newPassWord_pwd.getText().toString().length()!=6||repPassWord_pwd.getText().toString().length()!=6){
                            Toast toast = Toast.makeText(bluetooththis,"请输入6位的数字密码", Toast.LENGTH_SHORT);
                            //设置位置
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else if(!newPassWord_pwd.getText().toString().equals(repPassWord_pwd.getText().toString())){
                            Toast toast = Toast.makeText(bluetooththis, "两次输入的新密码信息不同，请重新输入！！！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);//设置位置
                            toast.show();
                            newPassWord_pwd.setText("");
                            repPassWord_pwd.setText("");
                        }else{
                            sendNewPwd();
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送蓝牙命令
     * */
    private void sendNewPwd() {
        // Builds a seven-byte frame: the old password packed two digits per byte, then 0xAA, then
        // the new password packed the same way. Old 123456 and new 654321 give 12 34 56 AA 65 43
        // 21 in hex. The loops step by two, and the six-character check before this call keeps
        // them in range.
        old_pwd = oldPassWord_pwd.getText().toString();
        // new_pwd is kept here, but pwd switches to it only when onCharacteristicRead sees the AD
        // 00 AA confirmation.
        new_pwd = newPassWord_pwd.getText().toString();
        ArrayList<Byte> list = new ArrayList<>();
        char chars[] = old_pwd.toCharArray();
        char new_chars[] = new_pwd.toCharArray();
        for (int i = 0; i < chars.length; i = i + 2) {
            byte byte1 = (byte) ((chars[i] - '0') * 16 + (chars[i + 1] - '0'));
            list.add(byte1);
        }
        list.add((byte) (0xAA));
        for (int i = 0; i < new_chars.length; i = i + 2) {
            byte byte1 = (byte) ((new_chars[i] - '0') * 16 + (new_chars[i + 1] - '0'));
            list.add(byte1);
        }
        byte[] sum_byte=new byte[list.size()];

        for (int i = 0; i < list.size(); i++) {
            sum_byte[i]=list.get(i);
        }
        // Going through setbtn means the link must be up and the user must confirm again. The tip
        // that blue_send stores then contains this command name, which onCharacteristicRead uses
        // to skip its generic toast.
        setbtn(sum_byte,"修改蓝牙密码");//发送蓝牙命令
        Log.i("changePwd>>>", "发送修改蓝牙密码指令");
    }

    private Boolean heart(byte[] data,Boolean respond) {
        Boolean isHeartbeat = false;
        // A block is a heartbeat only when its first four bytes match this header. The fixed reply
        // goes back only when respond is true and the classic stream is open.
        if((data[0])=='x'&&(data[1])=='x'&&(data[2])==(byte)31&&(data[3])==(byte)18){
            //心跳
            isHeartbeat = true;
            // Returns whether the block was a heartbeat. A failed reply write is only printed and
            // does not change the result.
            if(respond&&bluetooththis.os!=null){
                try {
                    bluetooththis.os.write(new byte[]{'x','x',(byte)5,(byte)19,0,11,(byte)70,(byte)171,(byte)13,(byte)10});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isHeartbeat;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On key-down, Back shows the same exit confirmation as title2L. False is returned for
        // every key.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            normalAlertDialog.setOnclickListener(new com.wevey.selector.dialog.DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                @Override
                public void clickLeftButton(NormalAlertDialog dialog, View view) {
                    dialog.dismiss();
                }

                @Override
                public void clickRightButton(NormalAlertDialog dialog, View view) {
                    finish();
                    dialog.dismiss();
                }
            }).setContentText("是否退出蓝牙模式?")
                    .build()
                    .show();
        }
        return false;
    }
    private void showFaultCountDialog() {
        // Shows fault_count from a DD 00 n reply in a one-button dialog that touching outside
        // cannot dismiss. The button closes it and reopens the password prompt, whose accepted
        // value replaces pwd.
        new NormalAlertDialog.Builder(this)
                .setHeight(0.23f)
                .setWidth(0.65f)
                .setTitleVisible(true)
                .setTitleText("温馨提示")
                .setTitleTextColor(R.color.black_light)
                .setContentText("您当前已输错密码"+fault_count+"次!!! 如果累计输错10次,蓝牙密码将被锁定！")
                .setContentTextColor(R.color.black_light)
                .setSingleMode(true)
                .setSingleButtonText("我知道了")
                .setSingleButtonTextColor(R.color.color1)
                .setCanceledOnTouchOutside(false)
                .setSingleListener(new com.wevey.selector.dialog.DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickSingleButton(NormalAlertDialog normalDialog, View view) {
                        normalDialog.dismiss();
                        showPwdDialog();
                    }
                })
                .build()
                .show();
    }
}
