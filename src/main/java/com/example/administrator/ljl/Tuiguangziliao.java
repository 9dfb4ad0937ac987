/*
 * Collects payout account details: name, ID number, account type, account id, and a branch field
 * shown only for type 4. On create it starts a background load of the saved info. The title's
 * submit button validates the form and then sends it on another thread. Three radio buttons act as
 * one group by unchecking each other, and the checked one sets accountType and the branch row's
 * visibility. showdialog asks for a verification amount and sends it on a background thread.
 */
package com.example.administrator.ljl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDEditDialog;

public class Tuiguangziliao extends BaseActivity{
    EditText idCardNo;//身份证号码
    EditText accountName; //姓名
    EditText accountId;//支付宝、微信或储蓄卡帐号
    EditText subBank;//开户行
    LinearLayout subl;
    RadioButton radioButton1,radioButton2,radioButton3;
    /**
     * Starts at 2, the value radioButton1 sets. The radio listeners change it to 3 or 4, and the
     * current value is sent with the form.
     */
    int accountType = 2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangziliao);
        new TuiguangTitle(this,"提现","完善资料", "提交",new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Matches an 18-character ID: a nonzero digit and five more digits, then an
                // 8-digit date whose year starts 1-9, a month of 01-12 and a two-digit day up to
                // 31. After that come three digits and a final digit or uppercase X. For example,
                // a date part of 19900115 passes, while 19901315 fails on the month.
                String idCardPattern = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";
                // Submits only when the name and account id are non-empty and the ID matches. The
                // branch field is sent as typed, without a check.
                if(!accountName.getText().toString().equals("")&&idCardNo.getText().toString().matches(idCardPattern)&&!accountId.getText().toString().equals("")){
                    new Thread(){
                        @Override
                        public void run() {
                            // Reads every field at the moment of sending, together with the
                            // accountType current at that time.
                            Ksoap.Tuiguang.SubmitSettlementAccountInfo(Tuiguangziliao.this,accountName.getText().toString(),idCardNo.getText().toString(),accountType,accountId.getText().toString(),subBank.getText().toString());
                        }
                    }.start();

                }else{
                    Toast.makeText(Tuiguangziliao.this,"请填写正确的资料信息",Toast.LENGTH_SHORT).show();
                }

            }
        });
        accountName = (EditText) findViewById(R.id.tuiguang_ziliao_accountName);
        idCardNo = (EditText) findViewById(R.id.tuiguang_ziliao_idCardNo);
        accountId = (EditText) findViewById(R.id.tuiguang_ziliao_accountId);
        subBank = (EditText) findViewById(R.id.tuiguang_ziliao_subBank);
        subl = (LinearLayout) findViewById(R.id.tuiguang_ziliao_subBankl);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
        // Loading the saved info runs off the main thread, and this class does not use the call's
        // return value.
        new Thread(){
            @Override
            public void run() {
                Ksoap.Tuiguang.GetSettlementAccountInfo(Tuiguangziliao.this);
            }
        }.start();
        // Each listener acts only when its own button becomes checked. The setChecked(false) calls
        // it makes on the other buttons fire their listeners with nothing checked, so the change
        // does not loop back.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(radioButton1.isChecked()){
                    accountType = 2;
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    subl.setVisibility(View.GONE);
                }
            }
        });
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(radioButton2.isChecked()){
                    accountType = 3;
                    radioButton1.setChecked(false);
                    radioButton3.setChecked(false);
                    subl.setVisibility(View.GONE);
                }
            }
        });
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(radioButton3.isChecked()){
                    accountType = 4;
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    // Only type 4 shows the branch row, and types 2 and 3 hide it again.
                    subl.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    public void showdialog(){
        // The dialog is skipped once the activity is finishing or destroyed, so no window is
        // attached to a closing activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Input is one line of numeric text with decimals allowed, such as 0.12.
        final MDEditDialog mdEditDialog = new MDEditDialog.Builder(this)
                .setTitleVisible(true)
                .setTitleText("金额验证")
                .setTitleTextSize(18)
                .setHintText("请输入您的验证金额")
                .setMaxLines(1)
                .setContentTextColor(R.color.color1)
                .setButtonTextSize(14)
                .setLeftButtonTextColor(R.color.color1)
                .setLeftButtonText("取消")
                .setRightButtonTextColor(R.color.color1)
                .setRightButtonText("确定")
                .setLineColor(R.color.color1)
                .setInputTpye(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDEditDialog>() {
                    @Override
                    public void clickLeftButton(MDEditDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(final MDEditDialog dialog, View view) {
                        // The typed amount is read and sent on a background thread. The dialog is
                        // dismissed right away without waiting for a reply.
                        new Thread(){
                            @Override
                            public void run() {
                                Ksoap.Tuiguang.CheckSettlementAccountVerifyMoney(Tuiguangziliao.this,dialog.getEditTextContent());
                            }
                        }.start();
                        dialog.dismiss();
                    }
                }).setMinHeight(0.3f)
                .setWidth(0.8f)
                .build();
        mdEditDialog.show();
    }
}
