/*
 * Shows the alarm messages for the session held in dd as a list. onCreate starts a thread that
 * calls the GetSysMessages SOAP method, and msgAsyncTask shows a loading dialog, joins that
 * thread, then turns dd.msgList into MsgBean rows for MsgAdapter. Tapping a row calls
 * IsReadSysMessage on a worker thread and opens MsgCenContent with the row index. A confirmed long
 * press calls DeleteSysMessage and removes the message from both lists. Every SOAP reply is
 * applied on the main thread through handler, so this class changes dd.msgList, msglist and the
 * adapter only there, and row indexes are used directly as dd.msgList indexes.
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

//警报消息中心主类
public class AlamMsgCenter extends BaseActivity
{
    private ImageView msgcenterback;
    private TextView msgcentertext;
    /**
     * Source of the session SID and UserID sent with every call, and of msgList, which the fetch
     * fills and the row building, read and delete paths index into.
     */
    Singleton dd = Singleton.getInstance();
    /**
     * Created while the activity is constructed on the main thread, so its posts run there; the
     * worker threads use it to apply SOAP replies to lists and views.
     */
    Handler handler = new Handler();
    /**
     * msgAsyncTask joins this thread, so it must be assigned and started before that task
     * executes, as the order in onCreate ensures.
     */
    Thread fetch;
    private LoadingAlertDialog msgdialog;
    /**
     * The adapter holds this same list object as mDatas, so removing an entry here shows after
     * notifyDataSetChanged without a new adapter.
     */
    private List<MsgBean> msglist;
    private MsgAdapter msgadapter;
    /**
     * Row of the last click or confirmed delete. The read-mark worker reads it when it runs, not
     * when it was started; a delete keeps its own row.
     */
    int msgPosition;
    JazzyListView msgcenterlist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alam_msg_center);
        (fetch = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                getSysMessages();
            }
        })).start();
        msgcenterback = (ImageView) findViewById(R.id.title2L);
        msgcenterback.setImageResource(R.mipmap.title_back);
        msgcentertext = (TextView) findViewById(R.id.title2C);
        msgcentertext.setText("消息中心");
        msgcenterback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        msgcenterlist = (JazzyListView) findViewById(R.id.msgCenterlist);
        // Shows the loading dialog, waits for the fetch above, then builds rows from dd.msgList.
        new msgAsyncTask().execute();
        msgcenterlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                msgPosition = position;
                // The read mark runs on its own thread while the content screen opens at once; its
                // reply only updates the shared User entry, not the row label.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getIsReadSysMessage();
                    }
                }).start();
                Intent intent = new Intent(AlamMsgCenter.this, MsgCenContent.class);
//                传递点击的消息的内容下标
                intent.putExtra("position", msgPosition);
                startActivity(intent);
            }
        });
        // Returning true below consumes the long press, so the item click listener does not also
        // fire and open the content screen.
        msgcenterlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AlamMsgCenter.this);
                dialog.setMessage("是否删除该条信息");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        msgPosition = position;
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getDeleteSysMessage(position);
                            }
                        }).start();
                    }
                });
                dialog.setNegativeButton("否", null);
                dialog.show();
                return true;
            }
        });
    }

    /**
     * Used only to wait for the fetch thread off the main thread and to show and hide the dialog;
     * the Bitmap result is always null.
     */
    class msgAsyncTask extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            msgdialog = new LoadingAlertDialog(AlamMsgCenter.this);
            msgdialog.show("正在加载...");
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            try
            {
                // Blocks until getSysMessages returns. Its handler.post was queued before the
                // thread ended, so the parsing runnable runs on the main thread ahead of
                // onPostExecute, which is queued later.
                fetch.join();
            }
            catch (InterruptedException e)
            {
                // If interrupted, the task still goes on, and onPostExecute may read dd.msgList
                // before the fetch has rebuilt it.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            msgdialog.dismiss();
            msglist = new ArrayList<MsgBean>();
            // With no messages a toast is shown and no adapter is set, leaving msgadapter null;
            // the delete path that uses it needs a row, so it cannot be reached then.
            if (dd.msgList.size() > 0)
            {
                for (int i = 0; i < dd.msgList.size(); i++)
                {
                    User usermsg = dd.msgList.get(i);
                    // Read messages show their ReadTime with 已读, unread ones their InTime with 未读.
                    // An IsRead value other than "true" or "false" adds no row, which would shift
                    // every later row index away from its dd.msgList index.
                    if (usermsg.getMsgIsRead().equals("true"))
                    {
                        msglist.add(new MsgBean(R.mipmap.home_img_1xh, usermsg.getMsgTitle(), usermsg.getMsgContents(),
                                usermsg.getMsgReadTime(), "已读"));
                    }
                    else if (usermsg.getMsgIsRead().equals("false"))
                    {
                        msglist.add(new MsgBean(R.mipmap.home_img_1xh, usermsg.getMsgTitle(), usermsg.getMsgContents(),
                                usermsg.getMsgInTime(), "未读"));
                    }
                }
                msgadapter = new MsgAdapter(AlamMsgCenter.this, msglist);
                msgcenterlist.setAdapter(msgadapter);
                msgcenterlist.setTransitionEffect(new HelixEffect());
            }
            else
            {
                Toast.makeText(AlamMsgCenter.this, "暂无警报消息", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls GetSysMessages with fixed PageSize, LastID and SendRangeID values and blocks until the
     * reply, so it must run on a worker thread.
     */
    public void getSysMessages()
    {
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetSysMessages";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/GetSysMessages";

        SoapObject object = new SoapObject(nameSpace, methodName);
        getCarAppUserKey user = new getCarAppUserKey();
        user.setSID(dd.SID);
        user.setUserID(dd.UserID);
        // The key is md5.getMD5Str over stringSplit.getStrSpl(UserID + SID) followed by the
        // literal salt. The read and delete calls repeat the same recipe, so a change must be made
        // in all three.
        user.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "ENCRYPTION_SALT"));

        // Sent as the AppUser element, typed by the key class; the mapping added below ties that
        // class to the AppUserKey type name in its namespace.
        PropertyInfo info = new PropertyInfo();
        info.setName("AppUser");
        info.setValue(user);
        info.setType(user.getClass());
        object.addProperty(info);

        object.addProperty("PageSize", 200);
        object.addProperty("LastID", 0);
        object.addProperty("SendRangeID", 2);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;
        // Makes ksoap2 write the request in the form .NET SOAP services expect.
        envelope.dotNet = true;
        // Registers base64 marshalling so byte[] values can be serialized.
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(object);

        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", user.getClass());
        HttpTransportSE httpSE = new HttpTransportSE(endPoint);
        httpSE.debug = true;
        try
        {
            httpSE.call(soapAction, envelope);
            // A null response leaves dd.msgList as it was, and so does any exception caught below.
            if (envelope.getResponse() != null)
            {
                // The MessageList property is read on the worker thread; only the list rebuild is
                // posted to the main thread.
                final SoapObject messageList = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty("MessageList");
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Replaced with a new list rather than cleared, so any reference to the
                        // old list keeps its entries.
                        dd.msgList = new ArrayList<>();
                        for (int i = 0; i < messageList.getPropertyCount(); i++)
                        {
                            SoapObject message = (SoapObject) messageList.getProperty(i);
                            String msgcontents = message.getProperty("Contents").toString();
                            String msgintime = message.getProperty("InTime").toString();
                            String msgisread = message.getProperty("IsRead").toString();
                            String msgtitle = message.getProperty("Title").toString();
                            String msgreadtime = message.getProperty("ReadTime").toString();
                            String messageRid = message.getProperty("MessageRID").toString();//返回消息标识
                            String typeId = message.getProperty("TypeID").toString();
                            // Only TypeID 5 entries are kept, so dd.msgList holds a filtered
                            // subset in server order, and display rows follow that subset.
                            if (Integer.parseInt(typeId) == 5)
                            {
                                User usermsg = new User();
                                usermsg.setMsgContents(msgcontents);
                                usermsg.setMsgInTime(msgintime);
                                usermsg.setMsgIsRead(msgisread);
                                usermsg.setMsgTitle(msgtitle);
                                usermsg.setMsgReadTime(msgreadtime);
                                usermsg.setMessageRID(messageRid);//将MessageRID保存到全局变量
                                dd.msgList.add(usermsg);
                                Log.e("getMessage>>>", message.toString());
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("msgCenter>>>", e.toString());
        }
    }

    /**
     * Looks up the entry at msgPosition as it stands when this thread runs. The User is fetched
     * before the call, so the reply is applied to that object even if the list changes meanwhile.
     */
    public void getIsReadSysMessage()
    {
        String nameSpace = "http://tempuri.org/";
        String methodName = "IsReadSysMessage";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/IsReadSysMessage";

        SoapObject object = new SoapObject(nameSpace, methodName);
        final User usermsg = dd.msgList.get(msgPosition);//从点击的全局变量获取对应的MessageRID
        getCarAppUserKey user = new getCarAppUserKey();
        user.setSID(dd.SID);
        user.setUserID(dd.UserID);
        user.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "ENCRYPTION_SALT"));

        PropertyInfo info = new PropertyInfo();
        info.setName("AppUser");
        info.setValue(user);
        info.setType(user.getClass());
        object.addProperty(info);

        object.addProperty("MessageRID", usermsg.getMessageRID());//获取点击消息对应的MessageRID
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(object);

        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", user.getClass());
        HttpTransportSE httpSE = new HttpTransportSE(endPoint);
        httpSE.debug = true;
        try
        {
            httpSE.call(soapAction, envelope);
            if (envelope.getResponse() != null)
            {
                final SoapPrimitive isReadResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A reply of "false" marks the local entry read, and any other reply
                        // leaves it unchanged. The 已读/未读 label in msglist is not rebuilt here.
                        if (isReadResult.toString().equals("false"))
                        {
                            usermsg.setMsgIsRead("true");
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("getIsReadSysMessage()>>>", e.toString());
        }
    }

    /**
     * Deletes the message at position on the server, and that message from both lists when the
     * reply is "true".
     */
    public void getDeleteSysMessage(int position)
    {
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteSysMessage";
        String endPoint = IPAddress.getIpaddress();
        String soapAction = "http://tempuri.org/" + IPAddress.soapAddress + "/DeleteSysMessage";

        SoapObject object = new SoapObject(nameSpace, methodName);
        // Looked up by position before the network call; the posted runnable finds it again by
        // identity, so the entry removed is the one sent to the server.
        final User usermsg = dd.msgList.get(position);//获取点击消息对应的MessageRID
        getCarAppUserKey user = new getCarAppUserKey();
        user.setSID(dd.SID);
        user.setUserID(dd.UserID);
        user.setEncryptionKey(md5.getMD5Str(stringSplit.getStrSpl(dd.UserID + dd.SID) + "ENCRYPTION_SALT"));
        Log.e(">>>>>>", " " + usermsg.getMessageRID());

        PropertyInfo info = new PropertyInfo();
        info.setName("AppUser");
        info.setValue(user);
        info.setType(user.getClass());
        object.addProperty(info);

        object.addProperty("MessageRID", usermsg.getMessageRID());//获取点击消息对应的MessageRID
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = object;
        envelope.dotNet = true;
        new MarshalBase64().register(envelope);
        envelope.setOutputSoapObject(object);

        envelope.addMapping(getCarAppUserKey.getCarNameSpace, "AppUserKey", user.getClass());
        HttpTransportSE httpSE = new HttpTransportSE(endPoint);
        httpSE.debug = true;
        try
        {
            httpSE.call(soapAction, envelope);
            if (envelope.getResponse() != null)
            {
                final SoapPrimitive delMsgResult = (SoapPrimitive) envelope.getResponse();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A reply other than "true" or "false" changes nothing and shows no toast.
                        if (delMsgResult.toString().equals("false"))
                        {
                            Toast.makeText(AlamMsgCenter.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        else if (delMsgResult.toString().equals("true"))
                        {
                            // msglist is trimmed first, using the entry's index in dd.msgList
                            // before that entry is removed; swapping the two lines would make
                            // indexOf return -1.
                            msglist.remove(dd.msgList.indexOf(usermsg));
                            dd.msgList.remove(usermsg);
                            // Redraws from msglist, which the adapter holds as mDatas.
                            msgadapter.notifyDataSetChanged();
                            Toast.makeText(AlamMsgCenter.this, "删除成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("getDeleteSysMessage()>>>", e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back on key-down finishes the activity. false is returned for every key, Back included.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                this.finish();
                return false;
            }
        }
        return false;
    }

    /**
     * Binds MsgBean rows to the msgcenterlist layout and stores a ViewHolder in each new row
     * view's tag, so a recycled view skips the findViewById lookups.
     */
    class MsgAdapter extends BaseAdapter
    {
        private List<MsgBean> mDatas;
        private LayoutInflater mInflater;

        public MsgAdapter(Context context, List<MsgBean> datas)
        {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount()
        {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are positions, so an id shifts after a delete.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            if (view == null)
            {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.msgcenterlist, parent, false);
                viewHolder.msgCenterimg = (ImageView) view.findViewById(R.id.msgCenterimg);
                viewHolder.msgCentertitle = (TextView) view.findViewById(R.id.msgCentertitle);
                viewHolder.msgCentercontent = (TextView) view.findViewById(R.id.msgCentercontent);
                viewHolder.msgCentertime = (TextView) view.findViewById(R.id.msgCentertime);
                viewHolder.msgCenterread = (TextView) view.findViewById(R.id.msgCenterread);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Every field is set on each bind, so a recycled view shows no leftover text from its
            // earlier row.
            MsgBean bean = mDatas.get(position);
            viewHolder.msgCenterimg.setImageResource(bean.msgcenterimg);
            viewHolder.msgCentertitle.setText(bean.msgcentertitle);
            viewHolder.msgCentercontent.setText(bean.msgcentercontent);
            viewHolder.msgCentertime.setText(bean.msgcentertime);
            viewHolder.msgCenterread.setText(bean.msgcenterread);
            return view;
        }

        private class ViewHolder
        {
            ImageView msgCenterimg;
            TextView msgCentertitle;
            TextView msgCentercontent;
            TextView msgCentertime;
            TextView msgCenterread;
        }
    }

    /**
     * One display row: an image resource id, the title, the content, the time chosen in
     * onPostExecute and the read label. MsgAdapter reads its private fields directly, which Java
     * allows between nested classes of the same outer class.
     */
    public class MsgBean
    {
        private int msgcenterimg;
        private String msgcentertitle;
        private String msgcentercontent;
        private String msgcentertime;
        private String msgcenterread;

        public MsgBean(int msgcenterimg, String msgcentertitle, String msgcentercontent, String msgcentertime, String msgcenterread)
        {
            this.msgcenterimg = msgcenterimg;
            this.msgcentertitle = msgcentertitle;
            this.msgcentercontent = msgcentercontent;
            this.msgcentertime = msgcentertime;
            this.msgcenterread = msgcenterread;
        }
    }
}
