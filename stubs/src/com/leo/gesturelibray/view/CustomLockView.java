// Replacement for the gesture-lock library (com.leo.gesturelibray), written from the app's callers
// (GestureLibray): a 3x3 pattern lock. A pattern is the string of the dots' indexes 0..8 in drawing
// order. By mode: SETTING draws it twice and keeps it; VERIFY compares it with the old one;
// EDIT verifies the old one, then sets a new one; CLEAR verifies, then removes the kept one.
// Patterns are kept with ConfigUtil under the key given to setSaveLockKey (when setSavePin(true)).
package com.leo.gesturelibray.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.leo.gesturelibray.enums.LockMode;
import com.leo.gesturelibray.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomLockView extends View {

    public interface OnCompleteListener {
        void onComplete(String password, int[] indexs);

        /** errorTimes: the tries left. */
        void onError(String errorTimes);

        void onPasswordIsShort(int passwordMinLength);

        void onAginInputPassword(LockMode mode, String password, int[] indexs);

        void onInputNewPassword();

        void onEnteredPasswordsDiffer();

        void onErrorNumberMany();
    }

    private static final int NORMAL = 0xFFB0BEC5, SELECTED = 0xFF2196F3, ERROR = 0xFFF44336;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] cx = new float[9], cy = new float[9];
    private float radius;
    private final List<Integer> path = new ArrayList<>();
    private float fingerX, fingerY;
    private boolean drawing, wrong;

    private boolean show = true, savePin, verified;
    private int errorNumber = 3, errorsLeft = 3, passwordMinLength = 4;
    private String saveLockKey, oldPassword, firstPassword;
    private LockMode mode = LockMode.SETTING_PASSWORD;
    private OnCompleteListener listener;

    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            path.clear();
            wrong = false;
            invalidate();
        }
    };

    public CustomLockView(Context context) {
        this(context, null);
    }

    public CustomLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the drawn path is shown. */
    public void setShow(boolean show) {
        this.show = show;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
        errorsLeft = errorNumber;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public void setSavePin(boolean savePin) {
        this.savePin = savePin;
    }

    public void setSaveLockKey(String saveLockKey) {
        this.saveLockKey = saveLockKey;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void setMode(LockMode mode) {
        this.mode = mode;
        firstPassword = null;
        verified = false;
    }

    public LockMode getMode() {
        return mode;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cell = Math.min(w, h) / 3f;
        for (int i = 0; i < 9; i++) {
            cx[i] = (w - 3 * cell) / 2 + cell * (i % 3 + 0.5f);
            cy[i] = (h - 3 * cell) / 2 + cell * (i / 3 + 0.5f);
        }
        radius = cell * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? ERROR : SELECTED;
        paint.setStrokeWidth(Math.max(2, radius / 8));
        for (int i = 0; i < 9; i++) {
            paint.setColor(show && path.contains(i) ? color : NORMAL);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx[i], cy[i], radius / 3, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx[i], cy[i], radius, paint);
        }
        if (!show || path.isEmpty()) {
            return;
        }
        paint.setColor(color);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(cx[path.get(i - 1)], cy[path.get(i - 1)], cx[path.get(i)], cy[path.get(i)], paint);
        }
        if (drawing) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(cx[last], cy[last], fingerX, fingerY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean setting = mode == LockMode.SETTING_PASSWORD || verified;
        if (!isEnabled() || (errorsLeft <= 0 && !setting)) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clear);
                path.clear();
                wrong = false;
                drawing = true;
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                hit();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!path.isEmpty()) {
                    wrong = !finish();
                    postDelayed(clear, wrong ? 1000 : 300);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clear.run();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Adds the dot under the finger, and a dot passed over on the way from the last one. */
    private void hit() {
        for (int i = 0; i < 9; i++) {
            if (path.contains(i) || Math.hypot(fingerX - cx[i], fingerY - cy[i]) > radius) {
                continue;
            }
            if (!path.isEmpty()) {
                int last = path.get(path.size() - 1);
                if ((last / 3 + i / 3) % 2 == 0 && (last % 3 + i % 3) % 2 == 0 && !path.contains((last + i) / 2)) {
                    path.add((last + i) / 2);
                }
            }
            path.add(i);
        }
    }

    /** Applies the mode to the drawn pattern; false when it is refused. */
    private boolean finish() {
        int[] indexs = new int[path.size()];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indexs.length; i++) {
            indexs[i] = path.get(i);
            sb.append(indexs[i]);
        }
        String password = sb.toString();
        if (listener == null) {
            return true;
        }
        if (indexs.length < passwordMinLength) {
            listener.onPasswordIsShort(passwordMinLength);
            return false;
        }
        if (mode == LockMode.SETTING_PASSWORD || verified) {
            if (firstPassword == null) {
                firstPassword = password;
                listener.onAginInputPassword(mode, password, indexs);
                return true;
            }
            if (!firstPassword.equals(password)) {
                firstPassword = null;
                listener.onEnteredPasswordsDiffer();
                return false;
            }
            save(password);
            listener.onComplete(password, indexs);
            return true;
        }
        if (!password.equals(oldPassword)) {
            if (--errorsLeft <= 0) {
                listener.onErrorNumberMany();
            } else {
                listener.onError(String.valueOf(errorsLeft));
            }
            return false;
        }
        errorsLeft = errorNumber;
        if (mode == LockMode.EDIT_PASSWORD) {
            verified = true;
            listener.onInputNewPassword();
            return true;
        }
        if (mode == LockMode.CLEAR_PASSWORD) {
            save(null);
        }
        listener.onComplete(password, indexs);
        return true;
    }

    private void save(String password) {
        if (savePin) {
            ConfigUtil.getInstance(getContext());
            ConfigUtil.putString(saveLockKey, password);
        }
    }
}
