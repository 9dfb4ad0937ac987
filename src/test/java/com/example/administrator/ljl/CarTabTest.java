/*
 * Logs in a user with two cars and picks the second from the car tab's popup. The tab must then
 * show that car's plate, voltage, tire pressure, lock and find-car states from the terminal state
 * set on WcbServer. A second login shows the server kept the pick. The other test checks that
 * sharing sends a screenshot of the whole window.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import standin.WcbServer;

/** The car picker and the picked car's state on the car tab; sharing the car screen. */
public class CarTabTest extends AppTest {
    @Test
    public void pickTheCurrentCarAndSeeItsState() throws Exception {
        WcbServer.seedUser("13900001206", "secret123");
        WcbServer.admin("addCar", "phone", "13900001206", "number", "湘E12006", "sn", "0868121200000006");
        Map<String, String> state = new HashMap<String, String>();
        state.put("BatteryVolt", "11.8");
        state.put("TirePressureFL", "1.9");
        state.put("Lock", "0");
        state.put("F11", "0");
        // The state is keyed by the second car's terminal serial, so it can only show once that
        // car is picked.
        WcbServer.setTerminalState("0868121200000006", state);
        MainActivity home = loginAs("13900001206", "secret123");
        assertEquals("湘A01206", text(home, R.id.carNumBut));

        click(home, R.id.title2R);
        PopupWindow popup = CarFragment.carfragmentthis.popup;
        assertTrue(popup.isShowing());
        ListView cars = popup.getContentView().findViewById(R.id.carList);
        assertEquals(2, cars.getAdapter().getCount());
        // Position 1 is the added car; the seeded car is listed first.
        cars.performItemClick(null, 1, 1);
        // Waits for both the plate and the front-left tire pressure, 1.9 from the state above.
        waitFor(() -> text(home, R.id.carNumBut).equals("湘E12006") && text(home, R.id.zQtaiya).equals("1.9"));
        assertEquals("11.8V 在线", text(home, R.id.dianLiang) + " " + text(home, R.id.wifi_text));
        ImageView lock = home.findViewById(R.id.suo);
        // Lock "0" in the state gives the unlocked image.
        assertEquals(R.mipmap.home_tianchuang_kaisuo, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // no find-car function on this terminal: the button is greyed
        assertEquals(R.mipmap.xunche_02, shadowOf(home.findViewById(R.id.findCar).getBackground()).getCreatedFromResId());

        MainActivity again = loginAs("13900001206", "secret123"); // the server keeps the pick
        assertEquals("湘E12006", text(again, R.id.carNumBut));
    }

    @Test
    public void shareTheCarScreenAsAPicture() throws Exception {
        WcbServer.seedUser("13900001207", "secret123");
        MainActivity home = loginAs("13900001207", "secret123");
        click(home, R.id.orStart);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        String shot = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(shot.endsWith("screenshot.png"));
        // The decoded screenshot is as wide as the window's decor view, so it spans the whole
        // screen width.
        assertEquals(home.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(shot).getWidth());
    }
}
