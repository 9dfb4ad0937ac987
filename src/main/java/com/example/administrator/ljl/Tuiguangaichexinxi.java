/*
 * Collects the car and delivery details for a purchase and submits them as an order. Three radio
 * buttons set takeDeliveryType, which decides whether a default address is needed. Three picker
 * screens, opened in order, fill brandId, typeId and styleId through onActivityResult. Every
 * onResume reloads the address list on a worker thread to find the default address. The submit
 * button in the title bar checks the fields, packs them into an Intent and sends it through
 * Ksoap.Tuiguang.CompleteMySellLCBHOrder on a background thread, closing the screen only when that
 * call returns true.
 */
package com.example.administrator.ljl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.ljl.base.BaseActivity;
import com.google.gson.Gson;

import java.util.List;

public class Tuiguangaichexinxi extends BaseActivity {

    RadioButton radioButton1, radioButton2, radioButton3;
    LinearLayout shouhuolayout;
    TextView shouhuoren, dianhua, dizhi;
    EditText liuyan;
    private LinearLayout carbrandlinear, cartypelinear, carstylelinear;
    private TextView carbrand, cartype, carstyle;
    EditText chepai, nianfen, pailiang;
    String data;
    List<Ksoap.json.GetMyAddressListjson.Data> datalist;
    /**
     * Default address found by the most recent load in onResume. It is written from that worker
     * thread and read by the submit handler for its id.
     */
    Ksoap.json.GetMyAddressListjson.Data morendizhi;
    /**
     * Delivery mode set by the radio listeners: 1 shows the receiver section and requires a
     * default address, while 2 and 3 hide it. It starts at 1 until a button changes it.
     */
    int takeDeliveryType = 1;
    /**
     * Ids of the chosen brand, type and style. The empty string marks a level not yet chosen, and
     * it is what the submit check and the type and style pickers test against.
     */
    private String brandId = "", typeId = "", styleId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguangaichexinxi);
        new TuiguangTitle(this, "我要购买", "爱车信息", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because && binds tighter than ||, takeDeliveryType 3 passes on its own with no
                // car fields filled. Otherwise it needs brand, type, plate, year and displacement.
                // Type 1 also needs a default address with an id, while type 2 skips the address.
                // Style is never required.
                if (((morendizhi != null && morendizhi.getId() != null) || takeDeliveryType != 1) && !brandId.equals("") && !typeId.equals("") && !chepai.getText().toString().equals("") && !nianfen.getText().toString().equals("") && !pailiang.getText().toString().equals("") || takeDeliveryType == 3) {
                    final Intent intent = new Intent();
                    intent.putExtra("buyerMessage", liuyan.getText().toString());
                    // Only mode 1 sends an address id. The check above ensures morendizhi and its
                    // id are non-null whenever this branch runs.
                    if (takeDeliveryType == 1) {
                        intent.putExtra("addressId", morendizhi.getId());

                    }
                    intent.putExtra("brandId", brandId);
                    intent.putExtra("typeId", typeId);
                    intent.putExtra("styleId", styleId);
                    intent.putExtra("chepai", chepai.getText().toString());
                    intent.putExtra("nianfen", nianfen.getText().toString());
                    intent.putExtra("pailiang", pailiang.getText().toString());
                    // Referrer id and info are forwarded unchanged from the Intent that opened
                    // this screen.
                    intent.putExtra("tuijianrenid", getIntent().getStringExtra("tuijianrenid"));
                    intent.putExtra("tuijianrenxinxi", getIntent().getStringExtra("tuijianrenxinxi"));
                    intent.putExtra("takeDeliveryType", takeDeliveryType);
                    // The order call runs off the UI thread. When it returns true, the toast and
                    // finish() are posted back to the UI thread. When it returns false, nothing
                    // happens and the screen stays open with no message.
                    new Thread() {
                        public void run() {
                            if (Ksoap.Tuiguang.CompleteMySellLCBHOrder(Tuiguangaichexinxi.this, intent)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Tuiguangaichexinxi.this, "填写资料完成", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });

                            }
                        }
                    }.start();

                } else {
                    Toast.makeText(Tuiguangaichexinxi.this, "请填写正确信息", Toast.LENGTH_SHORT).show();
                }


            }
        });
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
        shouhuolayout = (LinearLayout) findViewById(R.id.tuiguang_aichexinxi_shouhuolayout);
        shouhuoren = (TextView) findViewById(R.id.tuiguang_goumai_shouhuoren);
        dianhua = (TextView) findViewById(R.id.tuiguang_goumai_dianhua);
        dizhi = (TextView) findViewById(R.id.tuiguang_aichexinxi_dizhi);
        liuyan = (EditText) findViewById(R.id.tuiguang_goumai_liuyan);

        carbrandlinear = (LinearLayout) findViewById(R.id.carBrandLinear);
        cartypelinear = (LinearLayout) findViewById(R.id.carTypeLinear);
        carstylelinear = (LinearLayout) findViewById(R.id.carStyleLinear);

        carbrand = (TextView) findViewById(R.id.carBrand);
        cartype = (TextView) findViewById(R.id.carType);
        carstyle = (TextView) findViewById(R.id.carStyle);

        chepai = (EditText) findViewById(R.id.tuiguang_aichexinxi_chepai);
        nianfen = (EditText) findViewById(R.id.tuiguang_aichexinxi_nianfen);
        pailiang = (EditText) findViewById(R.id.tuiguang_aichexinxi_pailiang);
        // Each listener acts only when its own button becomes checked, then clears the other two
        // so exactly one mode stays selected. The setChecked(false) calls fire the other
        // listeners, but those see isChecked() false and do nothing.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (radioButton1.isChecked()) {
                    takeDeliveryType = 1;
                    radioButton2.setChecked(false);
                    radioButton3.setChecked(false);
                    shouhuolayout.setVisibility(View.VISIBLE);

                }
            }
        });
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radioButton2.isChecked()) {
                    takeDeliveryType = 2;
                    radioButton1.setChecked(false);
                    radioButton3.setChecked(false);
                    shouhuolayout.setVisibility(View.GONE);
                }
            }
        });
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radioButton3.isChecked()) {
                    takeDeliveryType = 3;
                    radioButton1.setChecked(false);
                    radioButton2.setChecked(false);
                    shouhuolayout.setVisibility(View.GONE);
                }
            }
        });
        // Opens the address screen. When the user returns, onResume reloads the list, so a newly
        // chosen default address appears here.
        shouhuoren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tuiguangaichexinxi.this, Tuiguangdizhi.class));
            }
        });
        carbrandlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tuiguangaichexinxi.this, getAllCarBrandTypes.class);
                // The brand list starts at parentId "0". Each lower level passes the id chosen one
                // level up: type uses brandId and style uses typeId. The same number is used as
                // the request code and sent as the "intent" extra string.
                intent.putExtra("parentId", "0");
                intent.putExtra("intent", "0x111");
                startActivityForResult(intent, 0x111);
            }
        });
        cartypelinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type can only be picked after a brand, and style only after a type. Otherwise a
                // toast is shown instead of opening the picker.
                if (!brandId.equals("")) {
                    Intent intent = new Intent(Tuiguangaichexinxi.this, getAllCarBrandTypes.class);
                    intent.putExtra("parentId", brandId);
                    intent.putExtra("intent", "0x222");
                    startActivityForResult(intent, 0x222);

                } else {
                    Toast.makeText(Tuiguangaichexinxi.this, "请选择品牌", Toast.LENGTH_SHORT).show();
                }
            }
        });
        carstylelinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!typeId.equals("")) {
                    Intent intent = new Intent(Tuiguangaichexinxi.this, getAllCarBrandTypes.class);
                    intent.putExtra("parentId", typeId);
                    intent.putExtra("intent", "0x333");
                    startActivityForResult(intent, 0x333);

                } else {
                    Toast.makeText(Tuiguangaichexinxi.this, "请选择型号", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requestCode and resultCode must equal the level's number, or the result is ignored.
        // A new brand clears type and style, because those ids were chosen under the old brand.
        if (requestCode == 0x111 && resultCode == 0x111) {
            carbrand.setText(data.getStringExtra("carBrand"));
            brandId = data.getStringExtra("carBrandID");
            cartype.setText("");
            typeId = "";
            carstyle.setText("");
            styleId = "";
        } else if (requestCode == 0x222 && resultCode == 0x222) {
            cartype.setText(data.getStringExtra("carBrand"));
            typeId = data.getStringExtra("carBrandID");
            carstyle.setText("");
            styleId = "";
        } else if (requestCode == 0x333 && resultCode == 0x333) {
            carstyle.setText(data.getStringExtra("carBrand"));
            styleId = data.getStringExtra("carBrandID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so edits made on the address screen are picked
        // up. The JSON string is parsed only when the call returns non-null.
        new Thread() {
            @Override
            public void run() {
                data = Ksoap.Tuiguang.GetMyAddressList(Tuiguangaichexinxi.this);
                Gson gson = new Gson();
                if (data != null) {
                    Ksoap.json.GetMyAddressListjson json = gson.fromJson(data, Ksoap.json.GetMyAddressListjson.class);
                    datalist = json.getData();
                    // If several addresses are flagged default, the last one wins. If none is
                    // flagged, morendizhi keeps whatever it held before.
                    for (final Ksoap.json.GetMyAddressListjson.Data address : datalist
                            ) {
                        if (address.isDefault()) {
                            morendizhi = address;
                            // UI updates are posted to the main thread. The loop variable is final
                            // so the Runnable can use it. The address line joins the four area
                            // parts and the street with no separators.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shouhuoren.setText(address.getToName());
                                    dianhua.setText(address.getTelNumber());
                                    dizhi.setText(address.getArea1() + address.getArea2() + address.getArea3() + address.getArea4() + address.getAddress());
                                }
                            });

                        }

                    }
                }
            }
        }.start();

    }
}
