package com.drarovo.ui.calendar.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

/** Job 30: the month view shows the action records due this month; a tap on one in the day view opens it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest extends ServerTestBase {

    @Test
    public void todayShowsACheckOutDueNowAndTheDayViewOpensOne() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        checkOut("Calendar projector", Instant.now());
        // The day view draws an event from its start to its end day, so this one is due tomorrow.
        checkOut("Day view projector", Instant.now().plus(Duration.ofDays(1)));

        View root = home.getWindow().getDecorView();
        home.selectMenuItem("Calendar", root, null, false, true);
        waitForText(root, String.valueOf(LocalDate.now().getMonth()));
        RecyclerView days = home.findViewById(R.id.calendar_list);
        days.scrollToPosition(LocalDate.now().getDayOfMonth() - 1);
        waitForText(root, "Calendar projector");

        days.findViewHolderForAdapterPosition(LocalDate.now().getDayOfMonth() - 1).itemView.findViewById(R.id.calendar_day_nr_container).performClick();
        waitFor(() -> find(root, WeekView.class) != null);
        RectF event = eventRect(find(root, WeekView.class), "Day view projector");
        tap(root, event.centerX(), event.centerY());
        waitForText(root, "Action Detail");
        waitForText(root, "Alice Johnson");
    }

    @Test
    public void nextMonthShowsACheckOutFromItsFirstDay() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        // The seeded check-out of iPhone 15 began in January 2026; due on the last day of next
        // month, it runs through every day of next month. An edit leaves no notification.
        LocalDate last = LocalDate.now().plusMonths(1).withDayOfMonth(LocalDate.now().plusMonths(1).lengthOfMonth());
        send("PUT", "objects/2/action_objects/1", "{\"action_fields\":{\"field_102\":\"" + last.atTime(12, 0).toInstant(ZoneOffset.UTC) + "\"}}");
        try {
            View root = home.getWindow().getDecorView();
            home.selectMenuItem("Calendar", root, null, false, true);
            waitForText(root, String.valueOf(LocalDate.now().getMonth()));
            root.findViewById(R.id.calendar_right).performClick();
            waitForText(root, String.valueOf(last.getMonth()));
            RecyclerView days = home.findViewById(R.id.calendar_list);
            days.scrollToPosition(0);
            waitFor(() -> days.findViewHolderForAdapterPosition(0) != null
                    && texts(days.findViewHolderForAdapterPosition(0).itemView).contains("iPhone 15"));
        } finally {
            send("PUT", "objects/2/action_objects/1", "{\"action_fields\":{\"field_102\":\"2026-01-20T00:00:00.000Z\"}}");
        }
    }

    /** A finger down and up; the tap counts once the double-tap wait has passed. */
    private static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * The shown part, in window coordinates, of the event the day view drew with this name. The
     * view lays its events out as it draws, and Robolectric draws nothing, so this draws the frame.
     */
    private static RectF eventRect(WeekView week, String name) {
        RectF[] rect = new RectF[1];
        waitFor(() -> {
            week.draw(new Canvas(Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888)));
            List<Object> rects = ReflectionHelpers.getField(week, "mEventRects");
            for (Object r : rects == null ? List.of() : rects) {
                WeekViewEvent e = ReflectionHelpers.getField(r, "event");
                if (name.equals(e.getName()) && ReflectionHelpers.getField(r, "rectF") != null) {
                    rect[0] = new RectF(ReflectionHelpers.<RectF>getField(r, "rectF"));
                }
            }
            return rect[0] != null;
        });
        Rect shown = new Rect();
        Point offset = new Point();
        week.getGlobalVisibleRect(shown, offset);
        rect[0].offset(offset.x, offset.y);
        rect[0].intersect(new RectF(shown));
        return rect[0];
    }

    /** A new asset, checked out until due. */
    private static void checkOut(String name, Instant due) {
        String record = post("entities/1/objects", "{\"field_1\":\"" + name + "\"}")
                .replaceAll("(?s).*?\"id\"\\s*:\\s*\"?(\\d+).*", "$1");
        post("objects/" + record + "/action_objects/1", "{\"action_fields\":{\"field_101\":\"10\",\"field_102\":\"" + due + "\"}}");
    }

    /** The server's answer to an authorised POST, with the token the app stored at login. */
    private static String post(String path, String json) {
        return send("POST", path, json);
    }

    /** The same for any method. */
    private static String send(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_token", ""));
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
