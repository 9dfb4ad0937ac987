/*
 * Runs a bound Android service that keeps a MINA TCP connection to the GPS server whose IP and
 * port come from the Singleton. onBind builds the connector and starts a thread that tries up to
 * three connects and sends a login packet. It also registers a listener that reconnects and
 * resends the login whenever a session is destroyed, and starts a 10-second heartbeat that closes
 * a session after too many unanswered beats, which in turn sets off that reconnect. The connect
 * threads, the timer and setTerminal share the session and unansweredBeats fields, and UI changes
 * are posted through MainActivity's handler. Every packet is framed as two start bytes, a length
 * byte, a protocol byte, a body, a two-byte serial and a CRC16 over everything after the start
 * bytes.
 */
package com.example.administrator.ljl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaTimeClient extends Service {
    /**
     * Static handle to the most recently bound instance, set first thing in onBind so other
     * classes can reach the service.
     */
    public static MinaTimeClient   minaTimeClientthis;
    /**
     * Heartbeats sent since the counter was last cleared; the timer task increments it and closes
     * the session once it exceeds 3.
     */
    int                            unansweredBeats;
    /**
     * Current connection, replaced by both the initial connect thread and the reconnect loop and
     * read by the timer and setTerminal, so it is null until a first connect returns a session.
     */
    IoSession                      session;
    /**
     * Created in onBind; the reconnect loop stops as soon as it sees this null.
     */
    IoConnector                    connector = null;
    ConnectFuture future;
    
    
    
    /**
     * Empty; all setup happens in onBind.
     */
    public MinaTimeClient(Context context)  throws IOException {
    	
    }
    
    
    public MinaTimeClient(){
    	
    }
    
    /**
     * Sends a protocol 0x12 packet carrying the terminal serial number on the current session, so
     * onBind must already have connected; only IOException from building the packet is caught.
     */
    public void setTerminal() {
    	final Singleton dd = Singleton.getInstance();
    	byte[] terminalIO = {120,120};
		byte[] terminalLength = {0x0d};//每条字节长度13
		byte[] terminalProNum = {0x12};//协议0x12
		//终端ID
		while (dd.getTerminalSN() == null){
			// Polls every 10 ms until the Singleton holds a terminal serial number, blocking the
			// calling thread for as long as that takes.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		byte[] terminalSN = ToByteArray.toByteArray(dd.getTerminalSN());
		byte[] terminalMsgNum = {0,0x01};//信息流水号
		ByteArrayOutputStream terminalXiaoYan = new ByteArrayOutputStream();
		try {
			terminalXiaoYan.write(terminalLength);
			terminalXiaoYan.write(terminalProNum);
			terminalXiaoYan.write(terminalSN);
			terminalXiaoYan.write(terminalMsgNum);
			// The CRC covers length, protocol, serial number and message serial, but not the two
			// start bytes.
			int crc = CRC16.calcCrc16(terminalXiaoYan.toByteArray());
			byte[] terminalXiaoYanBT = MinaTimeClient.intToBytes(crc);
			ByteArrayOutputStream terminalOut = new ByteArrayOutputStream();
			byte[] empty = {};
			terminalOut.write(terminalIO);
			terminalOut.write(terminalLength);
			terminalOut.write(terminalProNum);
			terminalOut.write(terminalSN);
			terminalOut.write(terminalMsgNum);
			// Checksum goes last as two big-endian bytes, giving start bytes, 0x0d, 0x12, SN, 00
			// 01, CRC.
			terminalOut.write(terminalXiaoYanBT);
			terminalOut.write(empty);
			session.write(IoBuffer.wrap(terminalOut.toByteArray()));
			}catch (IOException e){
			e.printStackTrace();
			};
    	
    }

    
    @Nullable
	@Override
	public IBinder onBind(Intent intent) {
        minaTimeClientthis=this;
        final Singleton dd = Singleton.getInstance();
        dd.setFlag(false);
        Log.e(">>>>>>>>2", dd.getFlag().toString());
        Log.e(">>>>>>>", "客户端链接开始...");
        // Outbound writes pass the logging filter and then the byte-array codec; the 30 s timeout
        // bounds each connect attempt, and TimeClientHandler is given this service.
        connector = new NioSocketConnector();
        connector.getFilterChain().addLast("logger", new LoggingFilter());
        connector.getFilterChain().addLast("mycoder", new ProtocolCodecFilter(new ByteArrayCodecFactory()));
        connector.setConnectTimeoutMillis(30000);
        connector.setHandler(new TimeClientHandler(this));
        try {

            // Connecting runs on its own thread because awaitUninterruptibly blocks until each
            // attempt completes or times out.
            Thread thread = new Thread(){
                public void run(){
                    // Up to three attempts; a null or unconnected session moves straight to the
                    // next attempt with no pause, and the loop ends after the first login write.
                    for (int i = 0; i < 3; i++) {
                        try {
                            connector.setDefaultRemoteAddress(new InetSocketAddress(dd.GpsServerIP,Integer.valueOf(dd.GpsServerPort)));
                            future = connector.connect();
                            future.awaitUninterruptibly();
                            session = future.getSession();
                            if (session != null  && session.isConnected()) {
                            	StringBuffer zeroStr = new StringBuffer("00000000");
                            	// Left-pads the user ID to eight characters, e.g. "1234" becomes
                            	// "00001234"; an ID longer than eight gives a negative start
                            	// index, throws, and counts as a failed attempt.
                            	StringBuffer paddedUserId = zeroStr.replace(zeroStr.length() - dd.getUserID().length(), zeroStr.length(), dd.getUserID());
                            	Log.i("zeroStr.replace",paddedUserId.toString());
                              	byte[] uid = ToByteArray.toByteArray(paddedUserId.toString());
                              	byte[] sid = StrToByteArray.strToByteArray(dd.SID);
                           	    Log.i("",sid.toString());
                           		
                           		// The length byte is 9 plus the SID byte count, so a 6-byte SID
                           		// gives 15; the cast keeps only the low 8 bits.
                           		byte[] lenBt = {(byte) (9 + sid.length)};
                           		byte[] proNum = {0x71};
                           		byte[] msgNum = {0,0x01};//信息流水号
                           		ByteArrayOutputStream xiaoyan = new ByteArrayOutputStream();
                           		xiaoyan.write(lenBt);
                           		xiaoyan.write(proNum);
                           		xiaoyan.write(uid);
                           		xiaoyan.write(sid);
                           		xiaoyan.write(msgNum);
                           		// Same CRC scope as setTerminal: length byte through message
                           		// serial, start bytes excluded.
                           		int crc = CRC16.calcCrc16(xiaoyan.toByteArray());
                           		byte[] xiaoyanBT = MinaTimeClient.intToBytes(crc);
                           		ByteArrayOutputStream out = new ByteArrayOutputStream();
                           		byte[] start = {120,120};
                           		out.write(start);
                           		out.write(lenBt);
                           		out.write( proNum);
                           		out.write( uid);
                           		out.write(sid);
                           		out.write( msgNum);
                           		out.write(xiaoyanBT);
                           		byte[] empty = {};
                           		out.write(empty);
                              	session.write(IoBuffer.wrap(out.toByteArray()));
                                break;
                            }
                            else System.out.println("");
                        } catch (Exception ee) {
                            // Only the third failure shows a toast, posted to MainActivity's
                            // handler so it runs on the UI thread.
                            if (i==2){
                                MainActivity.mainActivitythis.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.mainActivitythis, "", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Log.e("Exception e>>>", "");
                            }
                        }

                    }
                }
            };
            thread.start();
            
    	
        } catch (Exception t) {
            t.printStackTrace();
        }
        // Updates MainActivity's title bar to the connecting state; posted right after the thread
        // starts, so it runs whether or not the connect succeeds.
        MainActivity.mainActivitythis.handler.post(new Runnable() {
            @Override
            public void run() {
              MainActivity.mainActivitythis.titlecc.setVisibility(View.GONE);
                MainActivity.mainActivitythis.titlec.setVisibility(View.VISIBLE);
                MainActivity.mainActivitythis.titletext.setText("");
                MainActivity.mainActivitythis.titleprogressbar.setVisibility(View.VISIBLE);
            }
        });

        // When a session is destroyed, makes titlecc visible and titlec gone, then retries connect
        // once a second against the default address set earlier until a session connects or
        // connector becomes null.
        connector.addListener(new IoListener() {
            @Override
            public void sessionDestroyed(IoSession s) throws Exception {
                super.sessionDestroyed(s);
                int failCount = 0;
                MainActivity.mainActivitythis.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mainActivitythis.titlecc.setVisibility(View.VISIBLE);
                        MainActivity.mainActivitythis.titlec.setVisibility(View.GONE);
                    }
                });
                // Loops inside the listener callback, so that callback does not return until
                // reconnected; failCount is only logged.
                while (true) {
                    try {
                        if (connector == null) {
                            return;
                        }
                        future = connector.connect();
                        future.awaitUninterruptibly();
                        session = future.getSession();
                        // On success resends the same login packet as the first connect, calls
                        // GetMyCars_v2 and GetCarStateInfoCurrent22, then hides titlecc and shows
                        // titlec again.
                        if (session != null && session.isConnected()) {
                        	StringBuffer zeroStr = new StringBuffer("00000000");
                        	byte[] uid = ToByteArray.toByteArray(zeroStr.replace(zeroStr.length() - dd.getUserID().length(), zeroStr.length(), dd.getUserID()).toString());
                           	byte[] sid = StrToByteArray.strToByteArray(dd.SID);
                           	
                       		byte[] lenBt = {(byte) (9 + sid.length)};
                       		byte[] proNum = {0x71};
                       		byte[] msgNum = {0,0x01};//信息流水号
                       		ByteArrayOutputStream xiaoyan = new ByteArrayOutputStream();
                       		xiaoyan.write(lenBt);
                       		xiaoyan.write(proNum);
                       		xiaoyan.write(uid);
                       		xiaoyan.write(sid);
                       		xiaoyan.write(msgNum);
                       		int crc = CRC16.calcCrc16(xiaoyan.toByteArray());
                       		byte[] xiaoyanBT = MinaTimeClient.intToBytes(crc);
                       		ByteArrayOutputStream out = new ByteArrayOutputStream();
                       		byte[] start = {120,120};
                       		out.write(start);
                       		out.write(lenBt);
                       		out.write( proNum);
                       		out.write( uid);
                       		out.write(sid);
                       		out.write( msgNum);
                       		out.write(xiaoyanBT);
                       		byte[] empty = {};
                       		out.write(empty);
                       		session.write(IoBuffer.wrap(out.toByteArray()));
                            Log.e("断线重连成功---->", "断线重连成功");
                            MainActivity.mainActivitythis.GetMyCars_v2();
                          Ksoap.GetCarStateInfoCurrent22();
                            MainActivity.mainActivitythis.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.mainActivitythis.titlecc.setVisibility(View.GONE);
                                    MainActivity.mainActivitythis.titlec.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        } else {
                            failCount++;
                            Log.e("", failCount + "");
                        }
                        if (connector == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failCount++;
                        Log.e("", failCount + "");
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }

                }
            }
        });

        // Every 10 s, starting at once, the task skips when there is no session or it is closing;
        // otherwise it writes an empty buffer and counts it. If nothing else clears the counter,
        // ticks raise it to 1, 2, 3, 4 and the fifth sees 4 > 3, closes the session and resets to
        // 0, which fires the reconnect listener.
        unansweredBeats = 0;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (session != null && !session.isClosing()) {
                    try {

                        if(unansweredBeats>3) {
                            session.close();
                            unansweredBeats=0;
                        }
                        else {
                            unansweredBeats++;
                            byte[] empty = {};
                            session.write(IoBuffer.wrap(empty));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Daemon timer, so its thread does not keep the process alive.
        new Timer(true).schedule(task, 0, 10 * 1000);

        // Returns no binder; other code reaches the service through MainActivity.minaTimeClient
        // and the static field instead.
        MainActivity.mainActivitythis.minaTimeClient = this;
        return null;
    }

    /**
     * Writes the low 16 bits of num big-endian: for 0x1A2B, i=0 shifts by 8 giving 0x1A and i=1 by
     * 0 giving 0x2B; 0x12345 yields {0x23, 0x45}, dropping the higher bits.
     */
    public static byte[] intToBytes(int num) {

        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((num >>> offset) & 0xFF);
        }
        return b;
    }

    /**
     * No-op IoServiceListener, so a subclass overrides only the callbacks it needs, as onBind does
     * with sessionDestroyed.
     */
    public static class IoListener implements IoServiceListener {

        @Override
        public void serviceActivated(IoService service) throws Exception {
        }

        @Override
        public void serviceDeactivated(IoService service) throws Exception {
        }

        @Override
        public void serviceIdle(IoService service, IdleStatus status)
                throws Exception {
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {

        }

        @Override
        public void sessionDestroyed(IoSession session) throws Exception {

        }

    }
}
