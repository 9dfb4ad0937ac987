/*
 * Shows the title and body of one message taken from the shared Singleton message list, using the
 * list index passed in the launching intent under "position". The title bar's left image acts as a
 * back button, and both it and the hardware back key close the screen.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.ljl.base.BaseActivity;

/*
*消息详细内容填充*
* */
public class MsgCenContent extends BaseActivity {
    private TextView msgcentitle , msgcencontent;
    private ImageView msgcenback;//左上角标题栏的返回按钮
    private TextView msgcentext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgcencontent);
        //左上角的返回按钮
        msgcenback=(ImageView)findViewById(R.id.title2L);
        msgcenback.setImageResource(R.mipmap.title_back);
        //标题
        msgcentext=(TextView)findViewById(R.id.title2C);
        msgcentext.setText("");
        msgcenback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取点击事件的position
        msgcentitle = (TextView)findViewById(R.id.msgCenTitle);
        msgcencontent = (TextView)findViewById(R.id.msgCenContent);
        // A missing extra falls back to index 0; an index outside msgList throws when read below.
        int msgPosition = getIntent().getIntExtra("position",0);
        //消息内容填充
        Singleton dd = Singleton.getInstance();
        User usermsg = dd.msgList.get(msgPosition);
        msgcentitle.setText(usermsg.getMsgTitle());
        msgcencontent.setText(usermsg.getMsgContents());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back press, yet returns false for every key, so the event is reported as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return false;
    }
}
