/*
 * Handles events from a MINA client session that uses a small binary protocol. Each received
 * buffer is sorted by its first byte into command replies, reported events, upgrade progress or
 * heartbeat replies. Results reach screens through their static instance fields, either by a
 * direct call, through an Intent passed to a method, or by posting to that screen's Handler.
 * Reported events start SOAP queries on new threads so the session's I/O thread is not held up by
 * HTTP calls. The selected car, read from the Singleton's carList at carPosition, gates several
 * branches and supplies the terminal ID for the two SOAP methods defined here.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class TimeClientHandler extends IoHandlerAdapter {
    /**
     * Context given at construction; only the device online/offline branch uses it, to run the
     * terminal state query.
     */
    private Context context;
    TimeClientHandler(Context context)
    {
        this.context=context;
    }
    /**
     * Only logs the disconnect; nothing is reset or reconnected here.
     */
    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        Log.e(">>>", "服务器与客户端断开连接...");
    }

    /**
     * Logs the cause, then defers to the adapter's default handling.
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
        Log.e(">>>>>>", "客户端发生异常," + cause.toString());
        super.exceptionCaught(session, cause);
    }

    /**
     * Every received object is treated as an IoBuffer. Reads use absolute get(index), so the
     * buffer position never moves, and a packet shorter than an index read makes get throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void messageReceived(IoSession session, Object message)
            throws Exception {
        Log.e(">>>>>>>>>>Received", message.toString());
        super.messageReceived(session, message);
        // The selected car is read once per message and kept final so the anonymous Runnables
        // below can capture it. It is null when carList is empty, and those Runnables then skip
        // their query.
        final Singleton dd = Singleton.getInstance();
        final User usercar;
        if (dd.carList.size()==0) {
            usercar = null;
        }else {
            usercar = dd.carList.get(dd.carPosition);
        }
        IoBuffer ib = (IoBuffer) message;
        //处理 命令数据包
        byte proNum =ib.get(0);
        // A first byte of 0x63 marks a command reply, and the second byte names the command it
        // answers.
        if(proNum==(byte)0x63){
            byte commdProNum =ib.get(1);
            if(commdProNum==0x61) {
                Intent intent = new Intent("Login");
                // Login reply: bytes 2 and 3 both 0x00 mean success, and both 0xFF mean failure.
                // Any other pair leaves the Intent without the extra, but it is still passed to
                // checkLogin.
                if (ib.get(2)  == 0x00&&ib.get(3)==0x00) {
                    Log.e(">>>0x00","登陆成功");
                    intent.putExtra("0x61", "登陆成功");
                }else if(ib.get(2)  == (byte)0xFF&&ib.get(3)==(byte)0xFF) {
                    Log.e(">>>0xFF","登陆失败");
                    intent.putExtra("0x61", "登陆失败");
                }
                MainActivity.mainActivitythis.checkLogin(intent);
            }else if(commdProNum==0x63) {//返回数据包 0x63
                Intent intent = new Intent("COM");
                intent.putExtra("0x63", "下发指令成功");
                Log.e(">>>0x63","下发指令成功");
                // Replies are dropped for a car whose empower direction is "2" with isValid
                // "false", or "1" with isValid "true". Every other car, and a null car, goes on to
                // the dispatch below.
                if(usercar!=null&&usercar.getEmpowerDirection().equals("2")&&usercar.getIsValid().equals("false")){
                    return;
                }
                if(usercar!=null&&usercar.getEmpowerDirection().equals("1")&&usercar.getIsValid().equals("true")){
                    return;
                }
                byte command=ib.get(2);
                // Commands 0x01 and 0x02 go only to the control screen and then return. If that
                // call throws, the exception is swallowed and the method falls through to the test
                // screen instead.
                if(command==0x01||command==0x02){
                    try {
                        ControlFragment.controlFragmentthis.sendcom(intent);
                        return;
                    }catch (Exception e){}
                }else{
                    try{
                        // Other commands reach the car screen only while its IsWaitState is not
                        // "0", and then always reach the test screen. Each call is wrapped
                        // separately so a failure in one does not stop the next.
                        if(!CarFragment.carfragmentthis.IsWaitState.equals("0")){
                            CarFragment.carfragmentthis.sendcom(intent);
                        }
                    }catch (Exception e){}
                }
                try{
                    TestFragment.testFragmentthis.sendcom(intent);
                }catch (Exception e){}
            }
        }else if(proNum==0x64){//上报数据包
            // Report packets carry the report type in byte 1 and its value in byte 2. commdValue
            // is final so the posted voice-playback Runnable can capture it.
            byte commd=ib.get(1);
            final byte commdValue=ib.get(2);
            // Type 0x01 always triggers a terminal state refresh with the stored Context, whatever
            // the value. Values 0x01 and 0x02 only change the log line.
            if(commd==0x01){
                new Thread(){
                    @Override
                    public void run() {
                        Ksoap.GetTerminalImmedState(context);}
                }.start();
                if(commdValue==0x01){
                    Log.e(">>>0x01","设备上线");
                }else if(commdValue==0x02){
                    Log.e(">>>0x02","设备离线");
                }
            }else if(commd==0x21){
                // For type 0x21, values 0x21 to 0x25 each start a thread for the matching state or
                // fault query. Each thread does nothing when no car is selected.
                if(commdValue==0x21) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (usercar != null) {
                                Ksoap.GetCarStateInfoCurrent21();
                            }
                        }
                    }).start();
                }else if(commdValue==0x22) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (usercar != null) {
                                Ksoap.GetCarStateInfoCurrent22();
                            }
                        }
                    }).start();
                }else if(commdValue==0x23){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (usercar != null) {
                                CarFragment.carfragmentthis.GetCarStateInfoCurrent23();
                            }
                        }
                    }).start();
                }else if(commdValue==0x24){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (usercar != null) {
                                GetCarStateInfoCurrent24();
                            }
                        }
                    }).start();
                }else if(commdValue==0x25){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (usercar != null) {
                                GetFaultInfoCurrent25();
                            }
                        }
                    }).start();
                  }else if(commdValue==0x41){
          			// The tire pressure reply is posted to that screen's Handler, so
          			// peizhichenggong runs on the Handler's thread rather than the I/O thread.
          			// Unlike the branches around it, this one does not check for a selected car.
          			tirePressureMatch.tirePressureMatchthis.handler.post(new Runnable() {

        				@Override
        				public void run() {
        					tirePressureMatch.tirePressureMatchthis.peizhichenggong();
        				}
        			});
          			Log.i("41","胎压配置回复");
                }
                else if(commdValue==0x12){
                    // Value 0x12 refreshes terminal state using the main activity as Context
                    // instead of the stored one.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(usercar!=null){
                                Ksoap.GetTerminalImmedState(MainActivity.mainActivitythis);
                            }
                        }
                    }).start();
                }else if(commdValue>=0x30&&commdValue<=0x40){
                	// Values 0x30 through 0x40 inclusive (17 values) are passed as the raw byte to
                	// yuyinbobao on the car screen's Handler thread. For example, 0x35 arrives as
                	// 53.
                	CarFragment.carfragmentthis.handler.post(new Runnable() {
                		@Override
                		public void run() {
                			CarFragment.carfragmentthis.yuyinbobao(commdValue);
                		}
					});
                }
            }
        }else if(proNum==-124) {//0x84
            // Java bytes are signed, so a first byte of 0x84 reads as -124, which is why that
            // number is compared. Bytes 1 and 2 are the current step and the total count. The int
            // casts sign-extend, so raw values up to 0x7F pass unchanged (0x05 becomes 5), while
            // higher ones turn negative.
            final byte current=ib.get(1);
            final byte count=ib.get(2);
            final Intent intent = new Intent("UPDATE");
            intent.putExtra("0x84", "下发升级命令成功");
            Log.e("0x84", "下发升级命令成功");
            intent.putExtra("current", (int)current);
            Log.e("current>>>", String.valueOf(current));
            intent.putExtra("count", (int)count);
            Log.e("count>>>", String.valueOf(count));
            // The upgrade Intent is final so this Runnable can capture it, and update runs on the
            // version screen's Handler thread.
            VersionCode.versionCodethis.handler.post(new Runnable() {
                @Override
                public void run() {
                    VersionCode.versionCodethis.update(intent);
                }
            });
        }else if(proNum==0x08){
          // A heartbeat reply (first byte 0x08) resets the client's count of unanswered heartbeats
          // to zero.
          MinaTimeClient.minaTimeClientthis.unansweredBeats=0;
          Log.i("心跳包","返回");
        }
    }

    /**
     * Only logs each outgoing object.
     */
    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        Log.e(">>>>>>>>>>Sent", message.toString());
        super.messageSent(session, message);
    }

    /**
     * Calls the service method GetCarStateInfoCurrent24 for the selected car and only logs the
     * reply; nothing is returned or stored. The request carries a key object holding SID, UserID,
     * terminal ID and a digest built from them. Because the HTTP call blocks, messageReceived
     * starts this method on a worker thread, and only after checking that a car is selected.
     */
    public void GetCarStateInfoCurrent24() {
        //1.指定webservice的命名空间和调用的方法名
        String SERVICE_NS = "http://tempuri.org/";
        String SERVICE_MN = "GetCarStateInfoCurrent24";
        //2.设置webService的URL
        String endPoint = IPAddress.getIpaddress();
        // The SOAPAction is the namespace, then IPAddress.soapAddress, a slash and the method
        // name.
        String action = SERVICE_NS + IPAddress.soapAddress + "/" + SERVICE_MN;

        //3.生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
        Singleton dd=Singleton.getInstance();
        final User user;
        if(dd.carList.size()==0){
            user=null;
        }else{
            user=dd.carList.get(dd.carPosition);
        }
        getCarStateKey key=new getCarStateKey();
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        // The digest input joins UserID, SID and terminal ID in that order. It is passed through
        // stringSplit.getStrSpl, given a fixed suffix, and then hashed with md5.getMD5Str.
        String plain=dd.UserID+dd.SID+user.getTerminalID();
        String split= stringSplit.getStrSpl(plain);
        String encryptionKey=md5.getMD5Str(split+"wcbkj");
        key.setEncryptionKey(encryptionKey);
        key.setTerminalID(user.getTerminalID());
        SoapObject soapRequest = new SoapObject(SERVICE_NS, SERVICE_MN);
        PropertyInfo TerminalKey = new PropertyInfo();  //创建参数对象
        TerminalKey.setName("TerminalKey");         //为该参数设置参数名
        TerminalKey.setValue(key);             //设置参数值
        TerminalKey.setType(key.getClass());
        soapRequest.addProperty(TerminalKey); //将参数设置到将要作为HTTP正文被发送的对象中
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
        soapEnvelope.bodyOut = soapRequest; //设置SOAP请求信息
        // With dotNet set, ksoap2 writes parameters in the namespace-qualified form that .NET
        // services expect.
        soapEnvelope.dotNet = true;
        new MarshalBase64().register(soapEnvelope); //序列化
        //这里可以使用setOutputSoapObject方法或   soapEnvelope.bodyOut = soapRequest
        soapEnvelope.setOutputSoapObject(soapRequest); // 设置请求参数
        // Ties the type name TerminalKeyEntity, in getCarStateSpace's namespace, to the key class,
        // so the key is serialized as that entity type.
        soapEnvelope.addMapping(getCarStateKey.getCarStateSpace, "TerminalKeyEntity",key.getClass());
        //4.创建HTTP连接对象
        HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
        // With debug on, the transport keeps the raw request and response text after the call.
        httpTransportSE.debug = true;
        // Any failure in the call or in reading the response, including a result that is not a
        // SoapObject, is caught and only logged.
        try {
            //5.使用call方法调用WebService方法
            httpTransportSE.call(action, soapEnvelope);
            //6.使用getResponse方法获得WebService方法的返回结果
            if (soapEnvelope.getResponse() != null) {
                SoapObject result = (SoapObject) soapEnvelope.getResponse(); //获取返回的数据
                Log.e("24包getCarStateResult",result.toString());


            }
        } catch (Exception e) {
            Log.e(">>>24包提示信息",e.toString());
        }
    }
    /**
     * Follows the same request flow as the method above, with the same key and digest. It calls
     * the service method GetCarStateInfoCurrent25 and logs the reply under its own tag, and it is
     * triggered by report value 0x25.
     */
    public void GetFaultInfoCurrent25() {
        //1.指定webservice的命名空间和调用的方法名
        String SERVICE_NS = "http://tempuri.org/";
        String SERVICE_MN = "GetCarStateInfoCurrent25";
        //2.设置webService的URL
        String endPoint = IPAddress.getIpaddress();
        String action = SERVICE_NS + IPAddress.soapAddress + "/" + SERVICE_MN;

        //3.生成调用WebService方法的SOAP请求信息，并指定SOAP的版本
        Singleton dd=Singleton.getInstance();
        final User user;
        if(dd.carList.size()==0){
            user=null;
        }else{
            user=dd.carList.get(dd.carPosition);
        }
        getCarStateKey key=new getCarStateKey();
        key.setSID(dd.SID);
        key.setUserID(dd.UserID);
        String plain=dd.UserID+dd.SID+user.getTerminalID();
        String split= stringSplit.getStrSpl(plain);
        String encryptionKey= md5.getMD5Str(split+"wcbkj");
        key.setEncryptionKey(encryptionKey);
        key.setTerminalID(user.getTerminalID());
        SoapObject soapRequest = new SoapObject(SERVICE_NS, SERVICE_MN);
        PropertyInfo TerminalKey = new PropertyInfo();  //创建参数对象
        TerminalKey.setName("TerminalKey");         //为该参数设置参数名
        TerminalKey.setValue(key);             //设置参数值
        TerminalKey.setType(key.getClass());
        soapRequest.addProperty(TerminalKey); //将参数设置到将要作为HTTP正文被发送的对象中
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
        soapEnvelope.bodyOut = soapRequest; //设置SOAP请求信息
        soapEnvelope.dotNet = true;
        new MarshalBase64().register(soapEnvelope); //序列化
        //这里可以使用setOutputSoapObject方法或   soapEnvelope.bodyOut = soapRequest
        soapEnvelope.setOutputSoapObject(soapRequest); // 设置请求参数
        soapEnvelope.addMapping(getCarStateKey.getCarStateSpace, "TerminalKeyEntity",key.getClass());
        //4.创建HTTP连接对象
        HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
        httpTransportSE.debug = true;
        try {
            //5.使用call方法调用WebService方法
            httpTransportSE.call(action, soapEnvelope);
            //6.使用getResponse方法获得WebService方法的返回结果
            if (soapEnvelope.getResponse() != null) {
                SoapObject result = (SoapObject) soapEnvelope.getResponse(); //获取返回的数据
                Log.e("25包getCarStateResult",result.toString());

            }
        } catch (Exception e) {
            Log.e(">>>25包提示信息",e.toString());
        }
    }
}
