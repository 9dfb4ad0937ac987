/*
 * Form for adding or editing a shipping address, chosen by the "biaoti" extra, which also becomes
 * the title. Province and city come from getAllProvinceCity through startActivityForResult, and
 * the city picker needs a chosen province id. The other fields are typed in, and a "json" extra
 * prefills them in edit mode. "保存" checks that the required fields are not empty, then calls
 * AddMyAddress or UpdateMyAddress on a worker thread.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;

public class Tuiguangtianjiadizhi extends BaseActivity {
    TextView sheng, shi;//省、市
    EditText xian, jiedao, shouhuoren, dianhua, dizhi;

    CheckBox moren;
    /**
     * Set only by a province pick result. Prefilling in edit mode sets just the province text, so
     * the city picker refuses until a province is picked again.
     */
    private String provinceID;
    /**
     * Set by a city pick and reset to null whenever a new province is picked.
     */
    private String cityID;
    /**
     * Stays null unless a "json" extra was given.
     */
    private Ksoap.json.GetMyAddressListjson.Data address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangtianjiadizhi);
        initview();
    }

    private void initview() {
        sheng = findViewById(R.id.tuiguang_tianjiadizhi_sheng);
        shi = findViewById(R.id.tuiguang_tianjiadizhi_shi);
        xian = findViewById(R.id.tuiguang_tianjiadizhi_xian);
        jiedao = findViewById(R.id.tuiguang_tianjiadizhi_jiedao);
        shouhuoren = findViewById(R.id.tuiguang_tianjiadizhi_shouhuoren);
        dianhua = findViewById(R.id.tuiguang_tianjiadizhi_dianhua);
        dizhi = findViewById(R.id.tuiguang_tianjiadizhi_dizhi);
        moren = findViewById(R.id.tuiguang_tianjiadizhi_moren);

        // In edit mode the address arrives as JSON in "json" and prefills the form. Without it,
        // address stays null.
        if (getIntent().getStringExtra("json") != null) {
            Gson gson = new Gson();
            address = gson.fromJson(getIntent().getStringExtra("json"), Ksoap.json.GetMyAddressListjson.Data.class);
            shouhuoren.setText(address.getToName());
            dianhua.setText(address.getTelNumber());
            sheng.setText(address.getArea1());
            shi.setText(address.getArea2());
            xian.setText(address.getArea3());
            jiedao.setText(address.getArea4());
            dizhi.setText(address.getAddress());
            moren.setChecked(address.isDefault());
        }
        sheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent id "0" asks the picker for the top level, the provinces. The request code
                // is also sent as the "intent" string extra.
                Intent intent = new Intent(Tuiguangtianjiadizhi.this, getAllProvinceCity.class);
                intent.putExtra("parentId", "0");
                intent.putExtra("intent", "0x222");
                startActivityForResult(intent, 0x222);
            }
        });
        shi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city list needs its province's id, so the user must pick a province first.
                if (provinceID != null) {
                    Intent intent = new Intent(Tuiguangtianjiadizhi.this, getAllProvinceCity.class);
                    intent.putExtra("parentId", provinceID);
                    intent.putExtra("intent", "0x444");
                    startActivityForResult(intent, 0x444);
                } else {
                    Toast.makeText(Tuiguangtianjiadizhi.this, "请选择省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        new TuiguangTitle(this, "收货地址", getIntent().getStringExtra("biaoti"), "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The street field jiedao and the default checkbox are not checked here. Only
                // province, city, county, recipient, phone and address must be non-empty.
                if (!sheng.getText().toString().equals("") && !shi.getText().toString().equals("") && !xian.getText().toString().equals("") && !shouhuoren.getText().toString().equals("") && !dianhua.getText().toString().equals("") && !dizhi.getText().toString().equals("")) {
                    // Only the exact titles "添加新地址" and "修改地址" trigger a save. Any other title
                    // passes validation and does nothing.
                    if (getIntent().getStringExtra("biaoti").equals("添加新地址")) {
                        new Thread() {
                            public void run() {
                                Ksoap.Tuiguang.AddMyAddress(Tuiguangtianjiadizhi.this, sheng.getText().toString(), shi.getText().toString(), xian.getText().toString(), jiedao.getText().toString(), shouhuoren.getText().toString(), dianhua.getText().toString(), dizhi.getText().toString(), moren.isChecked());
                            }
                        }.start();
                    } else if (getIntent().getStringExtra("biaoti").equals("修改地址")) {
                        new Thread() {
                            public void run() {
                                // address supplies the id here, and it is set only when a "json"
                                // extra was given.
                                Ksoap.Tuiguang.UpdateMyAddress(Tuiguangtianjiadizhi.this, address.getId(), sheng.getText().toString(), shi.getText().toString(), xian.getText().toString(), jiedao.getText().toString(), shouhuoren.getText().toString(), dianhua.getText().toString(), dizhi.getText().toString(), moren.isChecked());
                            }
                        }.start();
                    }
                } else {
                    Toast.makeText(Tuiguangtianjiadizhi.this, "请填写正确的资料信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result code must equal the request code. Any other result, such as a
        // cancel, leaves the form unchanged.
        if (requestCode == 0x222 && resultCode == 0x222) {
            sheng.setText(data.getStringExtra("proCity"));
            provinceID = data.getStringExtra("proCityID");
            // A new province clears the chosen city, since that city belonged to the old province.
            shi.setText("");
            cityID = null;
        } else if (requestCode == 0x444 && resultCode == 0x444) {
            shi.setText(data.getStringExtra("proCity"));
            cityID = data.getStringExtra("proCityID");
        }
    }
}
