/*
 * Runs a fingerprint scan and, on a match, carries out the command passed in the "zhiling" extra
 * and stores that fingerprint control is on for the current user. The RxFingerPrinter observable
 * drives the FingerPrinterView's state: onStart sets scanning or resets, onNext sets 2 or 1, and
 * the view's state listener reacts to those values. On success the command goes to ControlFragment
 * or CarFragment, the per-user flag is written and the activity closes. The subscription is
 * registered with the printer under this activity and released in onDestroy.
 */
package com.example.administrator.ljl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import rx.Subscriber;
import rx.Subscription;

import zwh.com.lib.FPerException;
import zwh.com.lib.RxFingerPrinter;

public class RxFinger extends Activity {
    private FingerPrinterView fingerPrinterView;
    private SharedPreferences.Editor edit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rxfingerprinter);
        // Needs MainActivity.mainActivitythis to exist already, since the editor comes from its
        // shared preferences.
        edit = MainActivity.mainActivitythis.sp.edit();
        fingerPrinterView = (FingerPrinterView) findViewById(R.id.fpv);
        // The listener fires on setState, so the onNext calls below are what reach these branches.
        fingerPrinterView.setOnStateChangedListener(new FingerPrinterView.OnStateChangedListener() {
            @Override
            public void onChange(int state) {
                // 2: 识别成功
                if (state == 2) {
                    // Without the extra, a successful scan only stores the flag and closes, which
                    // is how SecurityCode uses this screen to turn fingerprint control on.
                    if(getIntent().getStringExtra("zhiling")!=null)
                    {
                        String mod=getIntent().getStringExtra("zhiling");
                        // Only these five commands go to ControlFragment, which also gets
                        // seterjimimachaoshi; any other non-null command goes to CarFragment.
                        if(mod.equals("closew")||mod.equals("openw")||mod.equals("fengw")||mod.equals("closet")||mod.equals("opent"))
                        {
                            ControlFragment.controlFragmentthis.startOrStop(mod);
                            ControlFragment.controlFragmentthis.seterjimimachaoshi();
                        }else {
                            CarFragment.carfragmentthis.startOrStop(mod);
                        }
                    }
                    Singleton singleton = Singleton.getInstance();
                    // The key is "zhiwen" plus the user ID, the same key SecurityCode reads and
                    // removes.
                    edit.putBoolean("zhiwen" + singleton.getUserID(), true).apply();
                    // Runs on every success, including when the command went to ControlFragment.
                    CarFragment.carfragmentthis.seterjimimachaoshi();
                    RxFinger.this.finish();
                    RxFinger.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
                // 1: 识别失败
                if (state == 1) {
                    Toast.makeText(RxFinger.this, "指纹识别失败", Toast.LENGTH_SHORT).show();
                    // Resetting to 0 after a failure leaves the view ready for another attempt
                    // while the scan keeps running.
                    fingerPrinterView.setState(0);

                }
            }
        });

//         rx式编程方式
        rxfingerPrinter = new RxFingerPrinter(this);
        // Called with this activity, the same key later passed to addSubscription and to
        // unSubscribe in onDestroy.
        rxfingerPrinter.unSubscribe(this);
        Subscription subscription = rxfingerPrinter.begin()
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only FPerException is handled; other errors leave the activity open with
                        // no message.
                        if (e instanceof FPerException) {
                            Toast.makeText(RxFinger.this, ((FPerException)e).getDisplayMessage(), Toast.LENGTH_SHORT).show();
                            String mod = getIntent().getStringExtra("zhiling");
                            // With error code 6 and a command present, control falls back to the
                            // fragment's Is2Pwd, split by the same five names as the success path.
                            if(((FPerException) e).getCode()==6 && mod!=null)
                                if(mod.matches("closew|openw|fengw|closet|opent"))
                                    ControlFragment.controlFragmentthis.Is2Pwd(ControlFragment.controlFragmentthis.getActivity(),mod);
                                else
                                    CarFragment.carfragmentthis.Is2Pwd(CarFragment.carfragmentthis.getActivity(),mod);
                            // Finishes on every FPerException, whatever its code.
                            RxFinger.this.finish();
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // true sets state 2, which runs the success branch of the listener; false
                        // sets 1, which shows the failure toast.
                        if (aBoolean) {
                            fingerPrinterView.setState(2);
                        } else {
                            fingerPrinterView.setState(1);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // 3: 扫描中
                        if (fingerPrinterView.getState() != 3) {
                            if (fingerPrinterView.getState() == 2 || fingerPrinterView.getState() == 1) {
                                fingerPrinterView.setState(0);
                            } else {
                                fingerPrinterView.setState(3);
                            }
                        }
                    }
                });
        rxfingerPrinter.addSubscription(this, subscription);

    }
    /**
     * Assigned in onCreate; onDestroy relies on that having happened.
     */
    RxFingerPrinter rxfingerPrinter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rxfingerPrinter.unSubscribe(this);
    }
}
