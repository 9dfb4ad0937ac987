/*
 * Shows the user's system messages in a list and lets them open, mark read or delete one, each
 * through a SOAP call to the configured endpoint. onCreate starts a fetch thread running
 * getSysMessages, which posts a runnable to the main-thread handler that rebuilds the shared
 * Singleton msgList of User objects. msgAsyncTask waits for that thread and then turns the shared
 * list into MsgBean rows for MsgAdapter. Clicks and long clicks run getIsReadSysMessage or
 * getDeleteSysMessage on new threads; these look up the User by row index in the shared list and
 * post their UI effects back through the handler.
 */
package com.example.administrator.ljl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.HelixEffect;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class msgCenter extends BaseActivity {
    private ImageView msgcenterback;
    private TextView msgcentertext;
    JazzyListView msgcenterlist;
    /**
     * Rows shown by the adapter, built in onPostExecute in the same order as dd.msgList; delete
     * relies on that order to map a User to its row.
     */
    private List<MsgBean> msglist;
    private MsgAdapter msgadapter;
    /**
     * Shared singleton holding the session SID and UserID and the message list that every call
     * here indexes into.
     */
    Singleton dd = Singleton.getInstance();
    /**
     * Created on the UI thread, so posted runnables run on the main thread; all changes to
     * dd.msgList and the views go through it.
     */
    Handler handler = new Handler();
    /**
     * Kept so msgAsyncTask can join it and build the rows only after the fetch has finished.
     */
    Thread fetch;
    /**
     * Index of the last clicked or confirmed row, read by getIsReadSysMessage on its worker
     * thread.
     */
    int msgPosition;
    private LoadingAlertDialog msgdialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgcenter);

        (fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                // getSysMessages blocks on network I/O, so it runs off the main thread; the thread
                // is stored in fetch before msgAsyncTask is executed, because doInBackground joins
                // it.
                getSysMessages();
            }
        })).start();

        msgcenterback = (ImageView) findViewById(R.id.title2L);
        msgcenterback.setImageResource(R.mipmap.title_back);

        msgcentertext = (TextView) findViewById(R.id.title2C);
        msgcentertext.setText("消息中心");

        msgcenterback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgCenter.this.finish();
            }
        });

        msgcenterlist = (JazzyListView) findViewById(R.id.msgCenterlist);
        // Shows the loading dialog and waits for fetch in the background; the rows and adapter are
        // created only in onPostExecute.
        new msgAsyncTask().execute();
        //条目点击
        msgcenterlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the field so the worker thread started below can read it.
                msgPosition = position;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs alongside the launch of the detail screen; the read mark is not
                        // awaited.
                        getIsReadSysMessage();
                    }
                }).start();

                Intent intent = new Intent(msgCenter.this, MsgCenContent.class);
                // Only the row index is passed to the detail screen, not the message itself.
                intent.putExtra("position", msgPosition);
                msgCenter.this.startActivity(intent);
            }
        });

        //条目长点击弹框删除
        msgcenterlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final AlertDialog.Builder dialog = new AlertDialog.Builder(msgCenter.this);
                dialog.setMessage("是否删除该条信息");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        msgPosition = position;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the final position parameter rather than msgPosition, so
                                // a later click cannot change which message gets deleted.
                                getDeleteSysMessage(position);
                            }
                        }).start();


                    }
                });
                // A null listener just dismisses the dialog.
                dialog.setNegativeButton("否", null);
                dialog.show();

                // Returning true consumes the long click, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    //获取消息列表
    public void getSysMessages() {

        String nameSpace = "http://tempuri.org/";
        String methodName = "GetSysMessages";
        final String endPoint = IPAddress.getIpaddress();
        // The SOAP action is the tempuri namespace, then IPAddress.soapAddress, then the method
        // name.
        String soapAction = nameSpace + IPAddress.soapAddress+"/GetSysMessages";

        SoapObject object = new SoapObject(nameSpace, methodName);

        getCarAppUserKey carAppUser = new getCarAppUserKey();
        carAppUser.setSID(dd.SID);
        carAppUser.setUserID(dd.UserID);
        // The key is an MD5 of stringSplit.getStrSpl applied to UserID followed by SID, with a
        // fixed suffix appended; the read and delete calls build it the same way.
        carAppUser.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));

        // AppUser is sent as a complex type; addMapping below gives the serializer the namespace
        // and element name for getCarAppUserKey.
        PropertyInfo info = new PropertyInfo();
        info.setName("AppUser");
        info.setValue(carAppUser);
        info.setType(carAppUser.getClass());
        object.addProperty(info);

        // Requests a single page starting from LastID 0; no further pages are fetched.
        object.addProperty("PageSize", 200);
        object.addProperty("LastID", 0);
        object.addProperty("SendRangeID", 2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;
        // dotNet makes ksoap2 encode parameters in the form an ASP.NET service expects.
        envelope.dotNet = true;

        // Registers base64 handling of byte arrays on the envelope.
        MarshalBase64 base64 = new MarshalBase64();
        base64.register(envelope);

        envelope.setOutputSoapObject(object);

        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", carAppUser.getClass());

        HttpTransportSE transportSE = new HttpTransportSE(endPoint);
        transportSE.debug = true;

        try {
            // Blocks until the response arrives; any network, parse or cast error falls to the
            // catch, which only logs and leaves dd.msgList as it was.
            transportSE.call(soapAction, envelope);
            if (envelope.getResponse() != null) {
                SoapObject msgObject = (SoapObject) envelope.getResponse();
                // The response holds a MessageList whose children are one SoapObject per message.
                final SoapObject messageList = (SoapObject) msgObject.getProperty("MessageList");

                // The list is rebuilt on the main thread. This post is queued before fetch ends,
                // so it runs before msgAsyncTask.onPostExecute, which is queued only after join
                // returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh list replaces any earlier one, so reopening the screen does not
                        // duplicate messages.
                        dd.msgList = new ArrayList<>();
                        for (int i = 0; i < messageList.getPropertyCount(); i++) {
                            SoapObject message = (SoapObject) messageList.getProperty(i);
                            String msgcontents = message.getProperty("Contents").toString();
                            String msgintime = message.getProperty("InTime").toString();
                            String msgisread = message.getProperty("IsRead").toString();
                            String msgtitle = message.getProperty("Title").toString();
                            String msgreadtime = message.getProperty("ReadTime").toString();
                            // MessageRID is the identifier later sent to the read and delete
                            // services.
                            String messageRid = message.getProperty("MessageRID").toString();
                            User usermsg = new User();
                            usermsg.setMsgContents(msgcontents);
                            usermsg.setMsgInTime(msgintime);
                            usermsg.setMsgIsRead(msgisread);
                            usermsg.setMsgTitle(msgtitle);
                            usermsg.setMsgReadTime(msgreadtime);
                            usermsg.setMessageRID(messageRid);
                            dd.msgList.add(usermsg);

                            Log.e("getMessage>>>", message.toString());
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("msgCenter>>>", e.toString());
        }
    }

    /**
     * Reports the message at msgPosition as read to the service.
     */
    public void getIsReadSysMessage() {
        String nameSpace = "http://tempuri.org/";
        String methodName = "IsReadSysMessage";
        final String endPoint = IPAddress.getIpaddress();
        String soapAction = nameSpace + IPAddress.soapAddress+"/IsReadSysMessage";

        SoapObject object = new SoapObject(nameSpace, methodName);
        // Looked up by msgPosition, which assumes the displayed rows and dd.msgList share indices.
        final User usermsg = dd.msgList.get(msgPosition);

        getCarAppUserKey carAppUser = new getCarAppUserKey();
        carAppUser.setSID(dd.SID);
        carAppUser.setUserID(dd.UserID);
        carAppUser.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));

        PropertyInfo info = new PropertyInfo();
        info.setName("AppUser");
        info.setValue(carAppUser);
        info.setType(carAppUser.getClass());
        object.addProperty(info);

        object.addProperty("MessageRID", usermsg.getMessageRID());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;
        envelope.dotNet = true;

        MarshalBase64 base64 = new MarshalBase64();
        base64.register(envelope);
        envelope.setOutputSoapObject(object);
        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", carAppUser.getClass());

        HttpTransportSE transportSE = new HttpTransportSE(endPoint);
        transportSE.debug = true;

        try {
            transportSE.call(soapAction, envelope);

            if (envelope.getResponse() != null) {
                final SoapPrimitive isReadResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a literal "false" result changes the cached flag. Only the User
                        // object is updated, so the row's read label stays as it is until the list
                        // is rebuilt.
                        if (isReadResult.toString().equals("false")) {
                            usermsg.setMsgIsRead("true");
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getIsReadSysMessage()>>",e.toString());
        }
    }

    /**
     * Deletes the message at position on the service and, on a "true" result, from both the shared
     * list and the displayed rows.
     */
    public void getDeleteSysMessage(int position) {
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteSysMessage";
        final String endPoint = IPAddress.getIpaddress();
        String soapAction = nameSpace + IPAddress.soapAddress+"/DeleteSysMessage";

        SoapObject object = new SoapObject(nameSpace, methodName);
        // The User is captured now, so the main-thread callback removes that same object even if
        // indices shift meanwhile.
        final User usermsg = dd.msgList.get(position);

        getCarAppUserKey carAppUser = new getCarAppUserKey();
        carAppUser.setSID(dd.SID);
        carAppUser.setUserID(dd.UserID);
        carAppUser.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "wcbkj"));
        Log.e(">>>>>>", usermsg.getMessageRID());

        PropertyInfo info = new PropertyInfo();
        info.setName("AppUser");
        info.setValue(carAppUser);
        info.setType(carAppUser.getClass());
        object.addProperty(info);

        object.addProperty("MessageRID", usermsg.getMessageRID());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;
        envelope.dotNet = true;

        MarshalBase64 base64 = new MarshalBase64();
        base64.register(envelope);
        envelope.setOutputSoapObject(object);
        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", carAppUser.getClass());

        HttpTransportSE transportSE = new HttpTransportSE(endPoint);
        transportSE.debug = true;

        try {
            transportSE.call(soapAction, envelope);

            if (envelope.getResponse() != null) {
                final SoapPrimitive delMsgResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delMsgResult.toString().equals("false")) {
                            // A "false" result only toasts; both lists are left untouched.
                            Toast.makeText(msgCenter.this, "删除失败", Toast.LENGTH_SHORT).show();
                        } else if (delMsgResult.toString().equals("true")) {
                            // indexOf must run before usermsg leaves dd.msgList. For example,
                            // deleting the third message gives indexOf 2, msglist.remove(2) drops
                            // the third row, and then the User itself is removed.
                            msglist.remove(dd.msgList.indexOf(usermsg));
                            dd.msgList.remove(usermsg);
                            // The adapter holds msglist by reference, so this redraws the
                            // shortened list.
                            msgadapter.notifyDataSetChanged();
                            Toast.makeText(msgCenter.this, "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getDeleteSysMessage()>>",e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key down finishes the activity; false is returned in every case, so the key is
        // never reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
        }
        return false;
    }

    /**
     * Adapter over msglist. It keeps the passed list reference, so removals in getDeleteSysMessage
     * appear after notifyDataSetChanged.
     */
    class MsgAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<MsgBean> mDatas;

        public MsgAdapter(Context context,
                          List<MsgBean> datas) {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;

        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child views only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.msgcenterlist, parent,
                        false);
                holder.msgCenterimg = (ImageView) convertView
                        .findViewById(R.id.msgCenterimg);
                holder.msgCentertitle = (TextView) convertView
                        .findViewById(R.id.msgCentertitle);
                holder.msgCentercontent = (TextView) convertView
                        .findViewById(R.id.msgCentercontent);
                holder.msgCentertime = (TextView) convertView
                        .findViewById(R.id.msgCentertime);
                holder.msgCenterread = (TextView) convertView
                        .findViewById(R.id.msgCenterread);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MsgBean msg = mDatas.get(position);

            holder.msgCenterimg.setImageResource(msg.msgcenterimg);
            holder.msgCentertitle.setText(msg.msgcentertitle);
            holder.msgCentercontent.setText(msg.msgcentercontent);
            holder.msgCentertime.setText(msg.msgcentertime);
            holder.msgCenterread.setText(msg.msgcenterread);

            return convertView;
        }

        private class ViewHolder {
            ImageView msgCenterimg;
            TextView msgCentertitle;
            TextView msgCentercontent;
            TextView msgCentertime;
            TextView msgCenterread;
        }

    }

    /**
     * Row data for display only: an icon resource, the title, the content, a time string and the
     * read label.
     */
    public class MsgBean {
        private int msgcenterimg;
        private String msgcentertitle;
        private String msgcentercontent;
        private String msgcentertime;
        private String msgcenterread;

        public MsgBean(int msgcenterimg, String msgcentertitle, String msgcentercontent, String msgcentertime, String msgcenterread) {
            this.msgcenterimg = msgcenterimg;
            this.msgcentertitle = msgcentertitle;
            this.msgcentercontent = msgcentercontent;
            this.msgcentertime = msgcentertime;
            this.msgcenterread = msgcenterread;
        }
    }

    //消息滚轮
    class msgAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Runs on the main thread before the wait starts, so the loading dialog is up while fetch
         * runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            msgdialog = new LoadingAlertDialog(msgCenter.this);
            msgdialog.show("正在加载...");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Blocks this background thread, not the UI, until getSysMessages returns; an
                // interrupt just ends the wait early.
                fetch.join();
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            // The result is always null; onPostExecute reads dd.msgList instead.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            msgdialog.dismiss();
            // Rebuilt from scratch on every run, in dd.msgList order.
            msglist = new ArrayList<>();
            if (dd.msgList.size() > 0) {
                for (int i = 0; i < dd.msgList.size(); i++) {
                    User usermsg = dd.msgList.get(i);
                    // Read messages show ReadTime and 已读, unread ones InTime and 未读; a message
                    // whose IsRead is neither string gets no row.
                    if ((usermsg.getMsgIsRead()).equals("true")) {
                        msglist.add(new MsgBean(R.mipmap.home_img_1xh, usermsg.getMsgTitle(),
                                usermsg.getMsgContents(), usermsg.getMsgReadTime(), "已读"));

                    } else if (usermsg.getMsgIsRead().equals("false")) {
                        msglist.add(new MsgBean(R.mipmap.home_img_1xh, usermsg.getMsgTitle(),
                                usermsg.getMsgContents(), usermsg.getMsgInTime(), "未读"));
                    }
                }

                msgadapter = new MsgAdapter(msgCenter.this, msglist);
                msgcenterlist.setAdapter(msgadapter);
                // Sets the JazzyListView scroll animation.
                msgcenterlist.setTransitionEffect(new HelixEffect());
            } else {
                // An empty list only shows a toast; no adapter is set.
                Toast.makeText(msgCenter.this, "暂无消息", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
