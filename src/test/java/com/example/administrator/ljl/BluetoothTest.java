/*
 * Each test builds a BLE device whose GATT connection is intercepted. The interceptor records the
 * BluetoothGatt the app opened and the thread that opened it, offers the key service, and wraps
 * the app's callback so every characteristic write is answered with the bytes in answer. Tests
 * then broadcast the device as found, simulate the link going up or down, and check the bytes
 * written with written(). Changing answer between steps changes what the terminal replies to the
 * next write. The logged-in test also checks the pairing data WcbServer records; the others start
 * the key screen without login and pick the device from the list.
 */
package com.example.administrator.ljl;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static com.example.administrator.ljl.TerminalTest.confirm;
import static com.example.administrator.ljl.TerminalTest.terminal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.administrator.ljl.config.AppStatusManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import standin.WcbServer;

/** The Bluetooth key; Robolectric's Bluetooth shadows stand for the phone's radio and the car's BLE terminal. */
public class BluetoothTest extends AppTest {
    /**
     * Set by the interceptor when the app calls connectGatt. Tests wait for it to be non-null
     * before simulating a link, and one test clears it to wait for a second connection.
     */
    BluetoothGatt gatt;
    Thread connecting; // the app's thread that called connectGatt
    byte[] answer = {(byte) 0xAD, 6, 2, 16, 17}; // what the terminal answers a write with: here its firmware, 16.17

    /** The car's BLE terminal, named by its serial's last digits, with the key service the app looks up. */
    BluetoothDevice carTerminal(String sn) {
        // The phone's own Bluetooth address is put in secure settings; the first test later finds
        // this value stored as BtMac for the terminal.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "bluetooth_address", "02:11:22:33:44:55");
        // Address and name come from the serial. For "0800013900001406", substring(14) is "06" and
        // substring(12) is "1406", giving AA:BB:CC:DD:EE:06 and LCBH1406, as the list row shows.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:" + sn.substring(14));
        shadowOf(d).setName("LCBH" + sn.substring(12));
        shadowOf(d).setType(BluetoothDevice.DEVICE_TYPE_LE);
        BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000abcd-0000-1000-8000-00805F9B34FB"), 0);
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.fromString("00001234-0000-1000-8000-00805F9B34FB"),
                PROPERTY_READ | PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
        // 00002902 is the standard client characteristic configuration descriptor, which a client
        // writes to enable notifications.
        key.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), PERMISSION_READ | PERMISSION_WRITE));
        s.addCharacteristic(key);
        // The interceptor runs on the thread that called connectGatt, so connecting records that
        // thread; the service is made discoverable and notification allowed on this connection
        // only.
        shadowOf(d).setGattConnectionInterceptor(g -> {
            gatt = g;
            connecting = Thread.currentThread();
            shadowOf(g).addDiscoverableService(s);
            shadowOf(g).allowCharacteristicNotification(key);
            BluetoothGattCallback app = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The written value is overwritten with answer before the app's callback sees
                    // it, so the app reads the terminal's reply from the same characteristic.
                    c.setValue(answer);
                    app.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicRead(g, c, status);
                }
            });
        });
        return d;
    }

    /** Waits until the app wrote these bytes to the key characteristic. */
    void written(int... bytes) throws Exception {
        // Ints are accepted so bytes above 127, such as 0x90, can be written as literals; the cast
        // keeps the low eight bits.
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        // Only the latest write is compared, so the wait passes once the app's most recent write
        // equals these bytes; a match that was already overwritten is missed.
        waitFor(() -> Arrays.equals(b, shadowOf(gatt).getLatestWrittenBytes()));
    }

    static void found(BluetoothDevice d) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
    }

    @Test
    public void keyPairsConnectsSendsCommandsOverBleAndChangesItsPassword() throws Exception {
        WcbServer.seedUser("13900001405", "secret123");
        // Pwd2 is set to 135790, the number typed into the key prompt below, and the server then
        // holds it as the terminal's BtPwd.
        WcbServer.admin("user", "phone", "13900001405", "Pwd2", "135790");
        MainActivity home = seedAndLogin("13900001405", "secret123");
        BluetoothDevice car = carTerminal(TerminalTest.sn("13900001405"));
        CarFragment.carfragmentthis.twoPassWord(home, "bluetooth"); // the car tab's gate for the key (its tile is closed)
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numberCode)).setText("135790");
        confirm();
        Intent[] open = new Intent[1];
        // next() removes the intent it returns, so the intent found inside the wait is kept in the
        // array for starting the key screen.
        waitFor(() -> (open[0] = next(home)) != null);
        assertEquals("135790", terminal("13900001405").get("BtPwd"));

        Bluetooth b = start(Bluetooth.class, open[0]);
        waitFor(() -> toast("配对信息已发送"));
        assertEquals("02:11:22:33:44:55", terminal("13900001405").get("BtMac"));
        confirm();
        waitFor(() -> "2".equals(terminal("13900001405").get("BtMode")));
        waitFor(() -> { // the app polls the terminal every 3 s until it leaves online mode
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return b.mBluetoothAdapter.isDiscovering();
        });
        found(car);
        waitFor(() -> gatt != null);
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Once the link is up, the app writes the password digits packed two per byte (13 57 90
        // for 135790), then 6 and 1.
        written(0x13, 0x57, 0x90, 6, 1);
        waitFor(() -> "连接成功,可进行指令操作".equals(ShadowToast.getTextOfLatestToast()));

        int[] buttons = {R.id.blue_kaisuo, R.id.blue_guansuo, R.id.blue_qidong};
        String[] names = {"开锁", "关锁", "启动"};
        for (int i = 0; i < 3; i++) {
            click(b, buttons[i]);
            confirm();
            // The command bytes follow the loop: i = 0 gives 3,1 for unlock, i = 1 gives 3,2 for
            // lock, i = 2 gives 4,1 for start.
            written(0x13, 0x57, 0x90, 3 + i / 2, 1 + i % 2);
            String shown = "已发送指令:" + names[i];
            waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
        }

        assertEquals(View.VISIBLE, b.findViewById(R.id.changePwd_lanya).getVisibility());
        // The reply to the password change is set before the button is tapped, since the write
        // happens within the dialog steps that follow.
        answer = new byte[]{(byte) 0xAD, 0, (byte) 0xAA};
        click(b, R.id.changePwd_lanya);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.oldPassWord_pwd)).setText("135790");
        ((EditText) d.findViewById(R.id.newPassWord_pwd)).setText("246802");
        ((EditText) d.findViewById(R.id.repPassWord_pwd)).setText("246802");
        // Two confirm presses are needed before the change is written.
        confirm();
        confirm();
        // The old password bytes 13 57 90 lead, then 0xAA and the new password 246802 packed as 24
        // 68 02.
        written(0x13, 0x57, 0x90, 0xAA, 0x24, 0x68, 0x02);
        waitFor(() -> "蓝牙密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        click(b, R.id.blue_xihuo);
        confirm();
        // Later commands carry the new password: 24 68 02, then 4,2 for the xihuo button.
        written(0x24, 0x68, 0x02, 4, 2);
    }

    @Test
    public void withoutLoginTheKeyConnectsFromTheListAndTheTerminalChecksThePassword() throws Exception {
        AppStatusManager.getInstance().setAppStatus(1);
        start(MainActivity.class);
        BluetoothDevice car = carTerminal("0800013900001406");
        Bluetooth b = start(Bluetooth.class);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numberCode)).setText("112233");
        confirm();
        Bluetoothlist list = start(Bluetoothlist.class, next(b));
        found(car);
        ListView devices = list.findViewById(R.id.blueList);
        waitFor(() -> devices.getCount() == 1);
        assertEquals("LCBH1406\nAA:BB:CC:DD:EE:06", devices.getItemAtPosition(0));
        devices.performItemClick(null, 0, 0);
        waitFor(() -> gatt != null);
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(list::isFinishing);
        // The password typed in the prompt, 112233, leads the first write as 11 22 33.
        written(0x11, 0x22, 0x33, 6, 1);

        answer = new byte[]{(byte) 0xDD, 0, 2}; // wrong password, the second time
        click(b, R.id.blue_kaisuo);
        confirm();
        written(0x11, 0x22, 0x33, 3, 1);
        waitFor(() -> TerminalTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您当前已输错密码2次!!! 如果累计输错10次,蓝牙密码将被锁定！") != null);
        // The warning dialog is dismissed and the prompt that follows takes a new password, so the
        // next command carries 44 55 66.
        TerminalTest.press("我知道了");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numberCode)).setText("445566");
        confirm();
        answer = new byte[]{0, (byte) 0xFF, (byte) 0xFF}; // locked after ten wrong passwords
        click(b, R.id.blue_guansuo);
        confirm();
        written(0x44, 0x55, 0x66, 3, 2);
        waitFor(() -> "蓝牙密码连续错误10次,蓝牙自动锁死".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Not logged in: the key screen, its password and the device picked from the list. */
    static Bluetooth pick(BluetoothDevice car) throws Exception {
        // Shared by the tests below: the same steps as the test above, up to the device tap,
        // without waiting for the link.
        AppStatusManager.getInstance().setAppStatus(1);
        start(MainActivity.class);
        Bluetooth b = start(Bluetooth.class);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numberCode)).setText("112233");
        confirm();
        Bluetoothlist list = start(Bluetoothlist.class, next(b));
        found(car);
        ListView devices = list.findViewById(R.id.blueList);
        waitFor(() -> devices.getCount() == 1);
        devices.performItemClick(null, 0, 0);
        return b;
    }

    @Test
    public void anLeKeyCountsAsConnectedOnlyWhileItsLinkIsUp() throws Exception {
        answer = new byte[]{(byte) 0xAD, 6, 2}; // a version reply without the version
        BluetoothDevice car = carTerminal("0800013900001407");
        Bluetooth b = pick(car);
        // The wait ends once the connecting thread has returned from connectGatt, so the app has
        // had its chance to mark the key connected before any link exists.
        waitFor(() -> connecting != null && !connecting.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(b.blueconnstat); // out of reach: no link yet
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        written(0x11, 0x22, 0x33, 6, 1);
        waitFor(() -> b.blueconnstat && toast("连接成功,可进行指令操作"));
        // After the link goes down, a command is refused with a toast instead of being written.
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        click(b, R.id.blue_kaisuo);
        waitFor(() -> toast("蓝牙当前未连接"));
        // The replacement interceptor offers only a battery service, and gatt is cleared so the
        // wait below sees the new connection.
        shadowOf(car).setGattConnectionInterceptor(g -> { // a device with a battery service but not the key service
            gatt = g;
            shadowOf(g).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"), 0));
        });
        gatt = null;
        b.blue_conn();
        waitFor(() -> gatt != null);
        shadowOf(car).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The flag turns true once the link is up, even though the key service is missing.
        waitFor(() -> b.blueconnstat);
    }

    @Test
    public void aClassicKeyConnectsAgain() throws Exception {
        BluetoothDevice car = carTerminal("0800013900001408");
        // The classic type sends the app down its socket path, which the test checks through
        // acceptThread and clientSocket.
        shadowOf(car).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        Bluetooth b = pick(car);
        waitFor(() -> toast("连接成功"));
        Thread first = b.acceptThread;
        // Toasts are cleared so the success toast of the first connection cannot satisfy the wait
        // for the second.
        ShadowToast.reset();
        b.blue_conn();
        waitFor(() -> toast("连接成功") && !first.isAlive());
        b.clientSocket.close();
        b.acceptThread.interrupt(); // the shadow socket's close does not end a pending read, as a device's does
        b.acceptThread.join();
    }

    @Test
    public void theKeyScreenWithoutTheMacSettingAsksAgainForAPasswordOfWrongLength() throws Exception {
        AppStatusManager.getInstance().setAppStatus(1);
        start(MainActivity.class);
        start(Bluetooth.class); // no MAC setting here
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.numberCode)).setText("1234");
        confirm();
        // A refused password brings a toast and a new prompt dialog, which must differ from the
        // first and be showing.
        assertTrue(toast("请输入蓝牙密码") && ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBondedDeviceWithoutANameIsPassedOver() throws Exception {
        seedAndLogin("13900001409", "secret123");
        carTerminal(TerminalTest.sn("13900001409")); // and the phone's MAC
        BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:09");
        // The bonded set holds only a device with no name; the key screen must still go on to send
        // the pairing data.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(nameless));
        start(Bluetooth.class);
        waitFor(() -> toast("配对信息已发送"));
    }
}
