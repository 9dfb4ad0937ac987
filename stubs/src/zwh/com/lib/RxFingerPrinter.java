// Stand-in for RxFingerPrinter: begin() runs one FingerprintManager.authenticate and emits true on a
// match, false on each failed attempt, and FPerException when it cannot go on (code 6: locked out after
// too many failures). Subscriptions are kept per tag so unSubscribe(tag) cancels the scan.
package zwh.com.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class RxFingerPrinter {
    private static final int MAX_FAILURES = 5;
    private final Activity activity;
    private final Map<Object, CompositeSubscription> subscriptions = new HashMap<>();

    public RxFingerPrinter(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> begin() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (Build.VERSION.SDK_INT < 23) {
                    subscriber.onError(new FPerException(FPerException.SYSTEM_API_ERROR));
                    return;
                }
                if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                        != PackageManager.PERMISSION_GRANTED) {
                    subscriber.onError(new FPerException(FPerException.PERMISSION_DENIED_ERROE));
                    return;
                }
                FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
                if (manager == null || !manager.isHardwareDetected()) {
                    subscriber.onError(new FPerException(FPerException.HARDWARE_MISSING_ERROR));
                    return;
                }
                if (!manager.hasEnrolledFingerprints()) {
                    subscriber.onError(new FPerException(FPerException.NO_FINGERPRINTERS_ENROOLED_ERROR));
                    return;
                }
                final CancellationSignal signal = new CancellationSignal();
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        signal.cancel();
                    }
                }));
                manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                    private int failures;

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        subscriber.onNext(false);
                        if (++failures >= MAX_FAILURES) {
                            signal.cancel();
                            subscriber.onError(new FPerException(FPerException.FINGERPRINTERS_FAILED_ERROR));
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence message) {
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                                || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                            subscriber.onError(new FPerException(FPerException.FINGERPRINTERS_FAILED_ERROR));
                        } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            subscriber.onError(new FPerException(FPerException.SYSTEM_ERROR));
                        }
                    }
                }, null);
            }
        });
    }

    public void addSubscription(Object tag, Subscription subscription) {
        CompositeSubscription set = subscriptions.get(tag);
        if (set == null) {
            set = new CompositeSubscription();
            subscriptions.put(tag, set);
        }
        set.add(subscription);
    }

    public void unSubscribe(Object tag) {
        CompositeSubscription set = subscriptions.remove(tag);
        if (set != null) {
            set.unsubscribe();
        }
    }
}
