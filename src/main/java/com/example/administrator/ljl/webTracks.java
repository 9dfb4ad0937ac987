/*
 * Shows a driving-track web page in a WebView and controls its playback from native buttons.
 * onCreate binds the views, then initData fills the date field with today, sets up the WebView and
 * its two clients, and fetches the page URL on a worker thread before loading it on the UI thread.
 * Playback is driven by loading javascript: URLs that call the page's trackPlay_run and
 * trackPlay_stop functions, so those buttons only act once the page has loaded. The selected car
 * comes from the shared Singleton's carList and carPosition.
 */
package com.example.administrator.ljl;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.administrator.ljl.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class webTracks extends BaseActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.btn_stop)
    Button btnStop;
    @BindView(R.id.carTrack_new)
    Button carTrackNew;
    @BindView(R.id.startDate_new)
    EditText startDateNew;
    @BindView(R.id.carTrackLinear_new)
    LinearLayout carTrackLinearNew;

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Shared holder of the car list and the selected car index that carTrack reads.
     */
    Singleton dd = Singleton.getInstance();
    private String url;
    /**
     * Holds the zero-padded month from the most recent date picked.
     */
    private String month_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_tracks);
        // Must follow setContentView so the bound views exist, and precede initData, which uses
        // startDateNew and webView.
        ButterKnife.bind(this);
        new TuiguangTitle(this, null, "行车轨迹", null, null);

        initData();

    }

    private void initData() {
        setCurrentDay();
        webViewSettings();

        // The URL lookup runs on a worker thread so it does not block the UI, while loadUrl has to
        // go back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                url = Ksoap.Tuiguang.GetTrackPlayMapUrl(webTracks.this);
                // A null result leaves the WebView blank and shows no message.
                if (url != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may be destroyed while the lookup runs; onDestroy sets
                            // webView to null, and this check then skips loading.
                            if (webView != null)
                                webView.loadUrl(url);
                        }
                    });
            }
        }.start();
    }

    private void setCurrentDay() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Setting the day to its own value leaves the date unchanged, so the field shows today's
        // date in yyyy-MM-dd form.
        c.set(Calendar.DAY_OF_MONTH, day);
        startDateNew.setText(sDateFormat.format(c.getTime()));
        // Gaining focus opens the date picker as well, so the picker can be reached by focus or by
        // the click handler.
        startDateNew.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startDate();
                }
            }
        });
    }

    private void webViewSettings() {
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript must stay on because playback is driven by javascript: URLs from onClick and
        // carTrack.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // newClient has to run first, or the two setters below would receive null clients.
        newClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    private void newClient() {

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with scheme: go to another app through ACTION_VIEW; every other
                // URL is loaded in this same WebView rather than a browser.
                if (url == null)
                    return false;
                try {
                    if (url.startsWith("scheme:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If no app can handle the intent, startActivity throws and returning false
                    // lets the WebView handle the URL itself.
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is shown from onPageStarted until this point, so it only appears while a
                // page loads.
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressbar.setVisibility(View.VISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Checking isForMainFrame ignores failures of sub-resources such as images, so
                // only a failed page load shows the toast.
                if (request.isForMainFrame()) {
                    Toast.makeText(webTracks.this, "网络连接失败,您可能需要检查网络信号或者页面已经无法找到!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 as the page loads.
                progressbar.setProgress(newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true means the page's alert() dialogs are never shown; confirming lets the
                // page's script go on.
                result.confirm();
                return true;
            }
        };
    }

    @OnClick({R.id.btn_start, R.id.btn_stop, R.id.startDate_new, R.id.carTrack_new})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                start();
                break;
            case R.id.btn_stop:
                // Calls the page's own stop function without any checks on the car or date.
                webView.loadUrl("javascript:trackPlay_stop()");
                break;
            case R.id.startDate_new:
                startDate();
                break;
            case R.id.carTrack_new:
                carTrack();
                break;
        }
    }


    private void start() {
    }


    private void carTrack() {
        // The tap goes on only when interval_time.isFastClick returns true; otherwise it is
        // ignored.
        if (!interval_time.isFastClick())
            return;
        // With an empty car list, a logged-in user (the denglu flag on MainActivity) is offered
        // the addCar screen, and others get a toast.
        if (dd.carList.size() > 0) {
            User usercar = dd.carList.get(dd.getcarPosition());
            // State "1" allows playback, "0" and "3" each show their own toast, and any other
            // value does nothing.
            if (usercar.getCarState().equals("1")) {
                if (startDateNew.getText().toString().equals("")) {
                    Toast.makeText(this, "请完善日期", Toast.LENGTH_SHORT).show();
                } else {
                    // Stop runs first, and the run call is posted to the view's queue so it
                    // follows; the date text goes inside quotes, giving
                    // trackPlay_run('yyyy-MM-dd').
                    webView.loadUrl("javascript:trackPlay_stop()");
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:trackPlay_run('" + startDateNew.getText().toString() + "')");
                        }
                    });
                }
            } else if (usercar.getCarState().equals("0")) {
                Toast.makeText(this, "亲，您当前还没有绑定设备，请先绑定设备！", Toast.LENGTH_SHORT).show();
            } else if (usercar.getCarState().equals("3")) {
                Toast.makeText(this, "设备正在绑定请求中", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (MainActivity.mainActivitythis.denglu) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("亲，您当前还没有添加车辆或行车轨迹，请先添加车辆！");
                dialog.setIcon(R.mipmap.logo);
                dialog.setTitle("提示信息");
                dialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                startActivity(new Intent(webTracks.this, addCar.class));
                            }
                        });
                dialog.setNegativeButton("取消", null);
                dialog.show();

            } else {
                Toast.makeText(this, "您当前未登录", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    public void startDate() {
        // The picker opens on today's date rather than the date already in the field.
        Calendar c = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 2 becomes 3 and is padded to "03"; the day
                        // is not padded, so the 5th gives a text ending in -03-5.
                        if (monthOfYear + 1 < 10) {
                            month_new = "0" + (monthOfYear + 1);
                        } else {
                            month_new = "" + (monthOfYear + 1);
                        }
                        startDateNew.setText(year + "-" + month_new + "-" + dayOfMonth);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        picker.setMessage("请选择查询日期");
        picker.show();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Nulling the field lets the pending runOnUiThread callback from initData see that the
        // view is gone.
        webView = null;
    }
}
