/*
 * Tests the car list and the screens it opens: details, add, edit, bind and change terminal.
 * WcbServer seeds users, cars and terminal serials, and returns the saved car for checks. Screens
 * are chained by starting each from the intent its predecessor issued, and picker or camera
 * results are handed back with receiveResult. Binding reads the verification code WcbServer sent
 * to the user's phone.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.WcbServer;

/** The car list and a car's details, adding, editing, binding a terminal and changing it. */
public class CarsTest extends AppTest {
    /**
     * Same check as AppTest.toast, declared here as well; within this class it hides the inherited
     * one.
     */
    static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static Map<?, ?> serverCar(String number) {
        // Returns null when the server has no car with that plate, which the delete test relies
        // on.
        return (Map<?, ?>) WcbServer.admin("car", "number", number);
    }

    static String row(ListView list, int i, int id) {
        // getChildAt counts only rows laid out, so i must be a row already shown.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** The car list (personal tab's entry), the row tapped, and the details screen it opens. */
    static getCar open(int i) throws Exception {
        carManger cars = start(carManger.class);
        ListView list = cars.findViewById(R.id.carMangerList);
        // Waits for row i to be laid out before tapping it.
        waitFor(() -> list.getChildCount() > i);
        list.performItemClick(list.getChildAt(i), i, i);
        return start(getCar.class, next(cars));
    }

    /** Taps a brand/type/style row of the form, filters the picker by query (if any), taps name; the form gets it. */
    static void pick(Activity form, int rowId, String query, String name) throws Exception {
        click(form, rowId);
        Intent ask = next(form);
        getAllCarBrandTypes picker = start(getAllCarBrandTypes.class, ask);
        ListView list = picker.findViewById(R.id.carBrandList);
        // Waits until the picker has an adapter before filtering or reading items.
        waitFor(() -> list.getAdapter() != null);
        if (query != null) {
            ((SearchView) picker.findViewById(R.id.searchview)).setQuery(query, false);
            // A query must leave exactly one match; for example "凯" leaves only 凯美瑞.
            waitFor(() -> list.getAdapter().getCount() == 1);
        }
        // Every item equal to name is tapped. If none matches, nothing is tapped and the picker's
        // result is handed back as it stands.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(form).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void listShowsEachCarsStateAndDeletesAnUnboundCar() throws Exception {
        WcbServer.seedUser("13900001201", "secret123");
        // The added car has no terminal, so it lists as unbound after the seeded, bound car.
        WcbServer.admin("addCar", "phone", "13900001201", "number", "湘B12001");
        loginAs("13900001201", "secret123");
        carManger cars = start(carManger.class);
        ListView list = cars.findViewById(R.id.carMangerList);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("湘A01201 已绑定", row(list, 0, R.id.carBrandNum) + " " + row(list, 0, R.id.carState));
        assertEquals("湘B12001 未绑定", row(list, 1, R.id.carBrandNum) + " " + row(list, 1, R.id.carState));

        getCar bound = open(0);
        // A bound car cannot be deleted from its details, and its title button offers changing the
        // terminal instead.
        assertEquals(View.GONE, bound.findViewById(R.id.deleteCar).getVisibility());
        assertEquals("换绑", text(bound, R.id.title2R));

        getCar car = open(1);
        assertEquals("湘B12001", text(car, R.id.getCarNum));
        click(car, R.id.deleteCar);
        waitFor(() -> toast("删除成功"));
        assertNull(serverCar("湘B12001"));
        // After deleting, the details screen reopens the car list, which now holds only the seeded
        // car.
        carManger after = start(carManger.class, next(car));
        ListView left = after.findViewById(R.id.carMangerList);
        waitFor(() -> left.getChildCount() == 1);
        assertEquals("湘A01201", row(left, 0, R.id.carBrandNum));
    }

    @Test
    public void listShowsNoRowOnceTheLastCarIsGone() throws Exception {
        WcbServer.seedUser("13900261401", "secret123");
        loginAs("13900261401", "secret123");
        // The controller is kept so the screen can be paused and resumed after the car list is
        // emptied.
        ActivityController<carManger> screen = Robolectric.buildActivity(carManger.class).setup();
        ListView list = screen.get().findViewById(R.id.carMangerList);
        waitFor(() -> list.getChildCount() == 1);
        Singleton.getInstance().carList.clear(); // the app's car list refreshed to none meanwhile
        screen.pause().resume();
        // On resume with no cars, the list shows a toast and no rows.
        assertEquals("暂无车辆,请先添加车辆 0", ShadowToast.getTextOfLatestToast() + " " + list.getCount());
    }

    @Test
    public void addACarWithTheBrandTypeStylePickerThenBindItsTerminal() throws Exception {
        WcbServer.seedUser("13900001202", "secret123");
        WcbServer.addTerminalSN("0868121200000002");
        loginAs("13900001202", "secret123");
        addCar add = start(addCar.class);
        // A lower-case letter in the plate is refused before any other field is checked.
        type(add, R.id.carNum, "湘b12002");
        click(add, R.id.title2R);
        assertEquals("车牌号错误！！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.carNum, "湘B12002");
        // A valid plate alone still fails, because brand, type and style are unset.
        click(add, R.id.title2R);
        assertEquals("请完善并核对车辆信息！！", ShadowToast.getTextOfLatestToast());

        pick(add, R.id.carBrandLinear, null, "丰田");
        pick(add, R.id.carTypeLinear, "凯", "凯美瑞");
        pick(add, R.id.carStyleLinear, null, "2016款 2.5HQ 旗舰版");
        assertEquals("丰田 凯美瑞", text(add, R.id.carBrand) + " " + text(add, R.id.carType));
        type(add, R.id.engineNum, "EN12002");
        type(add, R.id.VINNum, "LVSHCAMB0CE012002");
        click(add, R.id.title2R);
        waitFor(() -> toast("添加成功"));
        Map<?, ?> car = serverCar("湘B12002");
        // The server stores the picked ids (brand 2, type 202, style 20202) and the engine number
        // typed.
        assertEquals("2 202 20202 EN12002", car.get("CarBrandID") + " " + car.get("CarTypeID") + " "
                + car.get("CarStyleID") + " " + car.get("CarEnginenumber"));

        // the bind screen that follows binds the car just added (not the first car)
        bindCarTerminal bind = start(bindCarTerminal.class, next(add));
        // The serial was registered on WcbServer above, so binding can find it.
        type(bind, R.id.terminalNum, "0868121200000002");
        click(bind, R.id.obtBut);
        waitFor(() -> toast("验证码已发送"));
        // The bind code is read for the user's own phone.
        type(bind, R.id.checkNum, WcbServer.lastCode("13900001202", 4));
        click(bind, R.id.title2R);
        waitFor(() -> toast("绑定成功"));
        // Binding sets the car's TerminalSN and a CarState of 1.
        assertEquals("0868121200000002 1", serverCar("湘B12002").get("TerminalSN") + " " + serverCar("湘B12002").get("CarState"));
    }

    @Test
    public void editAnUnboundCar() throws Exception {
        WcbServer.seedUser("13900001203", "secret123");
        WcbServer.admin("addCar", "phone", "13900001203", "number", "湘C12003");
        loginAs("13900001203", "secret123");
        getCar car = open(1);
        click(car, R.id.updateCar);
        updateCar edit = start(updateCar.class, next(car));
        assertEquals("湘C12003", text(edit, R.id.carNum));
        // An empty plate ends in the failure toast.
        type(edit, R.id.carNum, "");
        click(edit, R.id.title2R);
        waitFor(() -> toast("修改失败"));

        pick(edit, R.id.updateCarBrandLinear, null, "本田");
        pick(edit, R.id.updateCarTypeLinear, null, "雅阁");
        type(edit, R.id.carNum, "湘C62003");
        type(edit, R.id.engineNum, "EN62003");
        click(edit, R.id.title2R);
        waitFor(() -> toast("修改成功"));
        Map<?, ?> saved = serverCar("湘C62003");
        // No style was picked after brand and type changed, so CarStyleID is saved as 0.
        assertEquals("3 301 0 EN62003", saved.get("CarBrandID") + " " + saved.get("CarTypeID") + " "
                + saved.get("CarStyleID") + " " + saved.get("CarEnginenumber"));
    }

    @Test
    public void bindATerminalScannedFromTheCarsDetails() throws Exception {
        WcbServer.seedUser("13900001204", "secret123");
        WcbServer.admin("addCar", "phone", "13900001204", "number", "湘D12004");
        WcbServer.addTerminalSN("0868121200000004");
        MainActivity home = loginAs("13900001204", "secret123");
        getCar car = open(1);
        click(car, R.id.title2R);
        bindCarTerminal bind = start(bindCarTerminal.class, next(car));
        assertEquals("13900001204", text(bind, R.id.phoNum));

        // Camera permission is granted first so that tapping Scan opens the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(bind, R.id.Scan);
        Intent scan = next(bind);
        CaptureActivity camera = start(CaptureActivity.class, scan);
        // The scanned text has an IMEI: prefix. The field gets the 15 digits after it, and the
        // server later holds the serial with a leading 0.
        type(camera, android.R.id.edit, "IMEI:868121200000004");
        click(camera, android.R.id.button1);
        shadowOf(bind).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("868121200000004", text(bind, R.id.terminalNum));

        click(bind, R.id.obtBut); // 15 digits: the code still goes to the user's phone
        waitFor(() -> toast("验证码已发送"));
        // A wrong code, "1", is refused before the right one is entered.
        type(bind, R.id.checkNum, "1");
        click(bind, R.id.title2R);
        waitFor(() -> toast("验证码错误或过期"));
        type(bind, R.id.checkNum, WcbServer.lastCode("13900001204", 4));
        click(bind, R.id.title2R);
        waitFor(() -> toast("绑定成功"));
        assertEquals("0868121200000004", serverCar("湘D12004").get("TerminalSN"));
        // The main screen switches to the newly bound car.
        waitFor(() -> text(home, R.id.carNumBut).equals("湘D12004"));
    }

    @Test
    public void changeTheTerminalOfTheCurrentCar() throws Exception {
        WcbServer.seedUser("13900001205", "secret123");
        WcbServer.addTerminalSN("0868121200000005");
        MainActivity home = loginAs("13900001205", "secret123");
        click(home, R.id.carNumBut);
        getCar car = start(getCar.class, next(home));
        click(car, R.id.title2R);
        unBindTerminal change = start(unBindTerminal.class, next(car));
        String old = text(change, R.id.unBindterminalNum);
        assertEquals(old, serverCar("湘A01205").get("TerminalSN"));

        // Fourteen digits are refused on the spot, so the toast is checked without waiting.
        type(change, R.id.terminalNum_new, "86812120000000");
        click(change, R.id.unBindCheckBut);
        assertEquals("请输入正常的设备号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.terminalNum_new, "0868121200000005");
        click(change, R.id.unBindCheckBut);
        waitFor(() -> toast("验证码已发送"));
        type(change, R.id.unBindCheckNum, WcbServer.lastCode("13900001205", 4));
        click(change, R.id.title2R);
        waitFor(() -> toast("绑定成功"));
        assertEquals("0868121200000005", serverCar("湘A01205").get("TerminalSN"));
        // The old terminal no longer points to a car after the change.
        assertNull(((Map<?, ?>) WcbServer.admin("terminal", "sn", old)).get("CarID"));
    }
}
