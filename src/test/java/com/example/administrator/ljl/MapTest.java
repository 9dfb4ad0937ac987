/*
 * Walks the map-related screens of a logged-in user against data seeded in WcbServer: the car
 * marker, the fence editor, the day track with its timeline and playback, the web track page and
 * the data tab. The helpers read what was drawn straight from BaiduMap overlays. pickDate answers
 * whatever date dialog the last click opened. track adds raw GPS points, which screens draw after
 * converting them with gpsToBd. Every server answer is asynchronous, so assertions on drawn
 * results sit behind waitFor.
 */
package com.example.administrator.ljl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.TrackPoint;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WcbServer;

/** The map with the fence and the day track, web track playback, and the data tab. */
public class MapTest extends AppTest {
    static BaiduMap map(View v) {
        return ((MapView) v).getMap();
    }

    /** The last overlay of a kind (Marker, Polyline) or drawn from options of a kind (CircleOptions). */
    static <T> T last(BaiduMap m, Class<T> kind) {
        T found = null;
        for (Overlay o : m.getOverlays()) {
            // A circle is matched through its options, not through the overlay itself, so any
            // overlay that is not the requested kind is checked again through getOptions.
            Object x = kind.isInstance(o) ? o : o.getOptions();
            // Each later match overwrites the earlier one, so the result is the last overlay
            // drawn, or null when none matches.
            found = kind.isInstance(x) ? kind.cast(x) : found;
        }
        return found;
    }

    /**
     * DatePickerDialog months count from zero, so callers pass 4 to get the fifth month.
     */
    static void pickDate(int y, int m, int d) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(y, m, d);
        // button1 is the dialog's positive button, which fires the date-set listener.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling the main looper runs whatever the listener posted, such as starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void track(String sn, String lat, String lon, String time, String km) {
        // Each call adds one track point for the terminal, with a timestamp and a cumulative
        // mileage.
        WcbServer.admin("addTrack", "sn", sn, "lat", lat, "lon", lon, "time", time, "mileage", km);
    }

    @Test
    public void mapShowsTheCarAndLeadsToTheFenceAndTheDayTrack() throws Exception {
        MainActivity home = seedAndLogin("13900000071", "secret123");
        String sn = Singleton.getInstance().getTerminalSN();
        click(home, R.id.id_tab_control);
        click(home, R.id.faxian_tab_1);
        map screen = start(map.class, next(home));
        // The marker is placed in converted coordinates, so the expected position goes through the
        // same gpsToBd conversion.
        LatLng car = gpsToBd.getgpsToBd(28.239604, 113.136367);
        assertEquals(car.latitude, last(map(screen.findViewById(R.id.carMapView)), Marker.class).getPosition().latitude, 1e-9);

        click(screen, R.id.mapWeilan);
        weilan fence = start(weilan.class, next(screen));
        // Saving before the map has been moved gives the prompt to choose a fence range first.
        click(fence, R.id.title2R);
        assertEquals("请先设置电子围栏范围", ShadowToast.getTextOfLatestToast());
        // The fence centre is taken from the map's centre, which 28.25 later confirms.
        map(fence.findViewById(R.id.bmapView)).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(28.25, 113.14)));
        ((SeekBar) fence.findViewById(R.id.seekBar)).setProgress(3);
        // Progress 3 shows as 3 km and is saved as a 3000 m radius, which is checked after
        // reopening.
        assertEquals("3公里", text(fence, R.id.seektext));
        click(fence, R.id.title2R);
        waitFor(() -> "电子围栏设置成功".equals(ShadowToast.getTextOfLatestToast()));
        click(screen, R.id.mapWeilan);
        // A fresh fence screen must load the saved fence from the server and draw it as a circle.
        BaiduMap again = map(start(weilan.class, next(screen)).findViewById(R.id.bmapView));
        waitFor(() -> last(again, CircleOptions.class) != null);
        assertEquals(3000, last(again, CircleOptions.class).getRadius());
        assertEquals(28.25, last(again, CircleOptions.class).getCenter().latitude, 1e-9);

        track(sn, "28.2300", "113.1300", "2024-05-20 08:00:00", "10");
        track(sn, "28.2400", "113.1400", "2024-05-20 08:30:00", "15");
        track(sn, "28.2500", "113.1500", "2024-05-20 09:00:00", "20");
        // The track button opens a date picker rather than the day screen; the picked day travels
        // in the intent that next returns.
        click(screen, R.id.mapTrack);
        pickDate(2024, 4, 20);
        historyTracksActivity day = start(historyTracksActivity.class, next(screen));
        BaiduMap dm = map(day.findViewById(R.id.bmapView));
        waitFor(() -> last(dm, Polyline.class) != null);
        LatLng end = gpsToBd.getgpsToBd(28.25, 113.15);
        // All three points fall on one unbroken line, so a single polyline holds all three.
        assertEquals(3, last(dm, Polyline.class).getPoints().size());
        assertEquals(end.latitude, last(dm, Marker.class).getPosition().latitude, 1e-9);

        View timeline = day.findViewById(R.id.timeline);
        long t = SystemClock.uptimeMillis();
        // The test treats one hour of timeline as 16 × 6 dp, scaled by screen density to pixels.
        float hour = 16 * 6 * day.getResources().getDisplayMetrics().density;
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Dragging 3.5 such hours moves the time cursor onto the second point, so both the time
        // label and the marker jump to it.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + 3.5f * hour, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + 3.5f * hour, 10, 0));
        assertEquals("2024/05/20 08:30:00", text(day, R.id.current_time_his));
        LatLng mid = gpsToBd.getgpsToBd(28.24, 113.14);
        assertEquals(mid.longitude, last(dm, Marker.class).getPosition().longitude, 1e-9);
    }

    @Test
    public void webTrackLoadsTheServersPageAndPlaysTheChosenDay() throws Exception {
        MainActivity home = seedAndLogin("13900000072", "secret123");
        click(home, R.id.id_tab_control);
        click(home, R.id.fuwu_guiji);
        webTracks web = start(webTracks.class, next(home));
        WebView page = web.findViewById(R.id.webView);
        // The page address comes from a server call, so the test waits until some URL has been
        // loaded.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The loaded page carries the first car's terminal ID as its query parameter.
        assertEquals("http://new.app.vendor.example/track.html?terminalId=" + Singleton.getInstance().carList.get(0).getTerminalID(),
                shadowOf(page).getLastLoadedUrl());
        click(web, R.id.startDate_new);
        pickDate(2024, 4, 20);
        click(web, R.id.carTrack_new);
        // Playback is driven by loading a javascript: URL that names the picked day in yyyy-MM-dd
        // form.
        assertEquals("javascript:trackPlay_run('2024-05-20')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void webTrackClosedBeforeItsAddressArrives() throws Exception {
        MainActivity home = seedAndLogin("13900002303", "secret123");
        click(home, R.id.id_tab_control);
        click(home, R.id.fuwu_guiji);
        // Delaying this server answer by 2000 ms keeps the address fetch running while the screen
        // is torn down.
        WcbServer.admin("slow", "GetTrackPlayMapUrl", 2000);
        Robolectric.buildActivity(webTracks.class, next(home)).setup().pause().stop().destroy();
        // Passes only once no thread whose class is nested in webTracks remains, so the background
        // fetch must not outlive the destroyed screen.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(webTracks.class.getName() + "$")));
        // The delay is reset so later tests get prompt answers.
        WcbServer.admin("slow", "GetTrackPlayMapUrl", 0);
    }

    @Test
    public void dataTabShowsDrivingDataAndTheCarAndRefreshes() throws Exception {
        MainActivity home = seedAndLogin("13900000073", "secret123");
        String sn = Singleton.getInstance().getTerminalSN();
        track(sn, "28.2400", "113.1400", "2024-05-20 08:00:00", "30");
        track(sn, "28.2500", "113.1500", "2024-05-20 08:30:00", "55");
        click(home, R.id.id_tab_test);
        // Distance is the newest cumulative mileage, shown as a double.
        waitFor(() -> text(home, R.id.xingcheDistance).equals("55.0"));
        // Time is the 30 minutes between the two points.
        assertEquals("30", text(home, R.id.xingcheTime));
        // Average speed is 55 km over half an hour, giving 110.0.
        assertEquals("110.0", text(home, R.id.avgSpeed));
        assertEquals("12.6", text(home, R.id.xingcheDianya));
        BaiduMap data = DateFragpag1.dateFragpag1this.mMapView.getMap();
        // This marker sits at the raw seeded latitude, with no gpsToBd conversion, unlike the map
        // screen.
        assertEquals(28.239604, last(data, Marker.class).getPosition().latitude, 1e-9);

        track(sn, "28.2600", "113.1600", "2024-05-20 09:00:00", "70");
        // The title button reloads the tab, so both the distance and the marker move to the newly
        // added point.
        click(home, R.id.title2R);
        waitFor(() -> text(home, R.id.xingcheDistance).equals("70.0"));
        waitFor(() -> last(data, Marker.class).getPosition().latitude == 28.26);
    }

    @Test
    public void dayTrackFromTheTraceServiceIsSplitWhereThePointsJump() throws Exception {
        seedAndLogin("13900000074", "secret123");
        String sn = Singleton.getInstance().getTerminalSN();
        // TrackSource 2 makes the day screen read its points from LBSTraceClient instead of the
        // WcbServer track.
        WcbServer.setTerminalState(sn, Collections.singletonMap("TrackSource", "2"));
        // Trace points use epoch seconds; the loop then spaces the points 600 s apart.
        long t0 = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2024/05/20 08:00").getTime() / 1000;
        // The second and third points are about 0.1 degree apart, which is far enough to split the
        // day into two lines of two points each.
        double[][] at = {{28.230, 113.130}, {28.235, 113.135}, {28.330, 113.230}, {28.335, 113.235}};
        List<TrackPoint> points = new ArrayList<>();
        for (int i = 0; i < at.length; i++) {
            points.add(new TrackPoint(new com.baidu.trace.model.LatLng(at[i][0], at[i][1]), t0 + 600 * i, 40));
        }
        LBSTraceClient.setTrack(sn, points);
        historyTracksActivity day = start(historyTracksActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                historyTracksActivity.class).putExtra("startDate", "2024/05/20"));
        BaiduMap dm = map(day.findViewById(R.id.bmapView));
        List<Integer> lines = new ArrayList<>();
        waitFor(() -> {
            lines.clear();
            // The size of every polyline is collected, in drawing order, on each poll.
            dm.getOverlays().stream().filter(o -> o instanceof Polyline).forEach(o -> lines.add(((Polyline) o).getPoints().size()));
            return !lines.isEmpty();
        });
        assertEquals(Arrays.asList(2, 2), lines);
    }

    @Test
    public void dayTrackPlaysStepByStepPausesAndEndsWithPointsOffTheMap() throws Exception {
        seedAndLogin("13900002304", "secret123");
        String sn = Singleton.getInstance().getTerminalSN();
        track(sn, "28.2300", "113.1300", "2024-05-20 08:00:00", "10");
        track(sn, "28.2350", "113.1350", "2024-05-20 08:10:00", "12");
        // The two 0,0 points lie off the map, and playback must still reach the end past them.
        track(sn, "0", "0", "2024-05-20 08:20:00", "12");
        track(sn, "0", "0", "2024-05-20 08:30:00", "12");
        track(sn, "28.2400", "113.1400", "2024-05-20 08:40:00", "15");
        historyTracksActivity day = start(historyTracksActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                historyTracksActivity.class).putExtra("startDate", "2024/05/20"));
        BaiduMap dm = map(day.findViewById(R.id.bmapView));
        waitFor(() -> last(dm, Polyline.class) != null);
        // Opens the first marker's info window and taps its text before playback begins.
        dm.getOnMarkerClickListener().onMarkerClick((Marker) dm.getOverlays().get(0));
        dm.getInfoWindow().getView().findViewById(R.id.marker_text1).performClick();

        click(day, R.id.location_ivPlay);
        Marker car = last(dm, Marker.class);
        assertEquals(gpsToBd.getgpsToBd(28.23, 113.13).latitude, car.getPosition().latitude, 1e-9);
        // One second of playback moves the car one point along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(gpsToBd.getgpsToBd(28.235, 113.135).latitude, car.getPosition().latitude, 1e-9);
        click(day, R.id.location_ivPlay);
        // While paused, five seconds pass and the car marker must stay on the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dm.getOverlays().contains(car));
        click(day, R.id.location_ivPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After resuming, playback runs out within five seconds and reports that it has finished.
        assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
    }
}
