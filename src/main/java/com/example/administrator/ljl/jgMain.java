/*
 * Activity that sets up JPush push messaging and offers buttons to try it out. onCreate turns on
 * debug mode and initializes the SDK. It then binds four buttons to stop, resume, clear and a
 * local notification. Next it registers an alias and tags, whose asynchronous results are written
 * into the text field. Finally it configures the allowed push days and hours, a custom
 * notification style under two builder ids, a nightly quiet period and a cap on shown
 * notifications.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class jgMain extends Activity {

    public static final String TAG = "JPush";
    private EditText text;//结果显示
    private Button  stopBut,hfBut,cleBut,locBut;//控制按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        JPushInterface.setDebugMode(true);
        // Initialization comes before every other JPushInterface call in this method.
        JPushInterface.init(this);
        text = (EditText) findViewById(R.id.et_alias);
        stopBut =(Button) findViewById(R.id.stopjg);   //获取到Button的id
        hfBut =(Button) findViewById(R.id.hfts);   //获取到Button的id
        cleBut =(Button) findViewById(R.id.clearts);   //获取到Button的id
        locBut =(Button) findViewById(R.id.locInfo);   //获取到Button的id
        stopBut.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                  JPushInterface.stopPush(getApplicationContext());   //调用极光推送停止方法，停止推送
            }
        });
        hfBut.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                   JPushInterface.resumePush(getApplicationContext()); //调用极光推送恢复推送方法
            }
        });
        cleBut.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                   JPushInterface.clearAllNotifications(getApplicationContext()); //清空推送消息方法，消掉当前的所有消息
            }
        });
        locBut.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                   // Uses builder id 0, not the custom builders registered later under ids 1 and
                   // 2.
                   JPushLocalNotification ln = new JPushLocalNotification();
                   ln.setBuilderId(0);
                   ln.setContent("极光推送（JPush）是一个端到端的推送服务，使得服务器端消息能够及时地推送到终端用户手机上，让开发者积极地保持与用户的连接，从而提高用户活跃度、提高应用的留存率。");
                   ln.setTitle("极光推送");
                   ln.setNotificationId(11111111);
                   // The broadcast time is set to now, so the notification is due immediately.
                   ln.setBroadcastTime(System.currentTimeMillis());
                   Map<String,Object>  map = new HashMap<String,Object>();
                   map.put("name", "jpush");
                   map.put("test", "111");
                   // Extras travel as a JSON string built from the map.
                   JSONObject json = new JSONObject(map);
                   ln.setExtras(json.toString());
                   JPushInterface.addLocalNotification(getApplicationContext(), ln);  //展示推送消息，可以设置图片标题等
            }
        });



        JPushInterface.setAlias(this, "alias", new TagAliasCallback(){   //设置别名

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				 // The alias and tag callbacks both write into the same field, so whichever result
				 // arrives last stays visible.
				 text.setText("结果：" + responseCode + " " + alias + " " + tags);
			}
        });

        // Together with hours 8 and 20 below, this set limits delivery to the listed weekdays
        // within that hour range.
        Set<Integer> day =new HashSet <Integer>();
        day.add(1);
        day.add(2);
        day.add(3);
        day.add(4);
        day.add(5);
        JPushInterface.setPushTime(getApplicationContext(), day, 8, 20);   //设置推送消息时间

        Set<String> set = new HashSet<String>();
              set.add("one");
              set.add("two");
              set.add("three");
              JPushInterface.setTags(this, set, new TagAliasCallback(){     //设置标签，按标签推送

                    @Override
                    public void gotResult(int responseCode, String alias,
                                  Set<String> tags) {
                          text.setText("Result:" + responseCode + " " + alias + " " + tags);
                    }
             });

              BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this); //定制消息推送栏布局
        builder.statusBarDrawable = R.mipmap.logo;    //通知栏图标
              // Auto-cancel removes the notification when tapped, and show-lights flashes the LED.
              builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
              builder.notificationDefaults = Notification.DEFAULT_SOUND| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  // 设置为铃声、震动以及开灯提醒
              // The same builder is registered under ids 1 and 2, so messages that name either id
              // get this style.
              JPushInterface.setPushNotificationBuilder(1, builder);
              JPushInterface.setPushNotificationBuilder(2, builder);
              Toast.makeText(getApplicationContext(), "Custom Builder - 2", Toast.LENGTH_SHORT).show();

              // The quiet period runs from 22:30 to 08:30, crossing midnight.
              JPushInterface.setSilenceTime(getApplicationContext(), 22, 30, 8, 30);   //设置推送静止时间，在此时间段不推送消息
              JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);  //推送消息的通知栏的最大值，超过时默认覆盖
              JPushInterface.getConnectionState(this);  //链接状态

        }
  }
