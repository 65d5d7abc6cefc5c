/*
 * Robolectric tests of the currency screen that BaseActivity's drawer leads to. They cover the
 * terms dialog and its stored answer, conversion at stored rates, the chosen currency kept across
 * activities, and rates fetched over HTTP into the content provider. setUp clears DBOpenHelper's
 * static helper and points the rates URL property at a closed port, so a fetch fails unless a test
 * starts a RatesServer on a free port; tearDown stops it and clears both again. Rates and
 * conversions arrive from other threads, so tests poll with waitFor, which alternates idling the
 * main looper and sleeping.
 */
package com.android.calculator2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calculator2.R;
import com.android.calculator2.database.DBOpenHelper;
import com.android.calculator2.http.HttpClient;
import com.android.calculator2.view.BaseActivity;
import com.dalrira.android.common.utils.HttpUtil;
import com.dalrira.android.common.utils.SpUtil;
import com.dalrira.android.common.utils.StringUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ratesserver.RatesServer;

/** Issue 5: the currency converter, its terms dialog, its stored rates and their download. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    /**
     * The provider URI. Its rows hold a currency code in column 1 and its price in column 2, as
     * storedRates reads them.
     */
    private static final Uri CURRENCY = Uri.parse("content://com.android.calculator2.database/currency");

    private Application app;
    /**
     * Set only by tests that start a rates server; tearDown stops it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Run before each test so that the helper opens against this test's application.
        resetDatabaseHelper();
        // Unless a test starts the stand-in, the rates address is a closed port: the fetch fails.
        System.setProperty(HttpClient.RATES_URL_PROPERTY, "http://127.0.0.1:" + closedPort() + "/rates");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Clears the rates URL so the next test starts from setUp's closed port.
        System.clearProperty(HttpClient.RATES_URL_PROPERTY);
        resetDatabaseHelper();
    }

    /** DBOpenHelper keeps its first context in a static; each test's application needs its own. */
    private static void resetDatabaseHelper() throws Exception {
        // Reads the private static by reflection, closes the helper it holds, and then sets the
        // field to null.
        Field field = DBOpenHelper.class.getDeclaredField("openHelper");
        field.setAccessible(true);
        DBOpenHelper helper = (DBOpenHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    private static int closedPort() throws Exception {
        // Binding port 0 on loopback gives a free port. Once the socket is closed nothing listens
        // there, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static void idle() {
        // Advances the looper clock by half a second and runs anything that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Opens the drawer with the menu key and picks a row, as the user does; row 0 closes it with no
     * choice. The drawer slides only when it is drawn, so each frame's scroll step is run here.
     */
    private static void choose(BaseActivity activity, int row) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The toolbar menu key opens the drawer.
        activity.findViewById(R.id.toolbar_menu).performClick();
        // Allows up to 100 frames of 16 ms, about 1.6 s, for the drawer to open; the assertion
        // below fails if it did not.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); i++) {
            slide(drawer);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // 0 is not a view id, so the drawer is closed by code instead of by a click.
        if (row != 0) {
            activity.findViewById(row).performClick();
        } else {
            drawer.closeDrawer(Gravity.START);
        }
        // The same frame budget applies while the drawer slides closed.
        for (int i = 0; i < 100 && drawer.isDrawerVisible(Gravity.START); i++) {
            slide(drawer);
        }
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        idle();
    }

    private static void slide(DrawerLayout drawer) {
        // Runs one frame of looper time, then computeScroll steps the drawer's slide as a draw
        // would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        drawer.computeScroll();
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; the rates and conversions come from threads. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A deadline of 15 s of wall-clock time, because the work runs on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check so results posted to the main thread are applied; the 20 ms
            // sleep gives the other threads time to work.
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static void waitForText(final BaseActivity activity, final int id, final String expected)
            throws Exception {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    /** The provider's rows read as the screen reads them: the last row of each code wins. */
    private Map<String, String> storedRates() {
        // A HashMap keyed by code: when a code has several rows, the row read last overwrites the
        // others.
        Map<String, String> rates = new HashMap<String, String>();
        Cursor cursor = app.getContentResolver().query(CURRENCY, null, null, null, null);
        while (cursor.moveToNext()) {
            rates.put(cursor.getString(1), cursor.getString(2));
        }
        cursor.close();
        return rates;
    }

    private BaseActivity openCurrencyAccepted() {
        // A stored show_dialog of 1 marks the terms as accepted, so choosing the currency row
        // opens the screen with no dialog.
        SpUtil.putInt(app, "show_dialog", 1);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        choose(activity, R.id.menu_currency_layout);
        assertTrue(activity.mCurrontFragment instanceof CurrencyConvertFragment);
        return activity;
    }

    // Job 1
    @Test
    public void termsDialogAsksUntilAcceptedAndCancelKeepsTheScreen() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        choose(activity, R.id.menu_currency_layout);
        // The first choice shows the terms dialog with the clause text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.clause_toast_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button2 is the negative button. The dialog closes, the screen stays as it was, and
        // show_dialog stays 0.
        dialog.findViewById(android.R.id.button2).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.mCurrontFragment instanceof CurrencyConvertFragment);
        assertEquals(0, SpUtil.getInt(activity, "show_dialog", 0));
        // the drawer opened and closed with no choice asks nothing
        choose(activity, 0);
        // Opening and closing the drawer without a choice shows no new dialog, so the latest
        // dialog is the same one.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        choose(activity, R.id.menu_currency_layout);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 is the positive button. The currency screen opens and show_dialog becomes 1.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(activity.mCurrontFragment instanceof CurrencyConvertFragment);
        assertEquals(activity.getString(R.string.menu_currency), text(activity, R.id.local_convert_title));
        assertEquals(1, SpUtil.getInt(activity, "show_dialog", 0));

        choose(activity, R.id.menu_calculator_layout);
        choose(activity, R.id.menu_currency_layout);
        // Once the terms are accepted, going back to the currency screen shows no dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.mCurrontFragment instanceof CurrencyConvertFragment);
    }

    // Job 2
    @Test
    public void screenConvertsAtStoredRatesAndRemembersTheChosenCurrency() throws Exception {
        ActivityController<BaseActivity> controller =
                Robolectric.buildActivity(BaseActivity.class);
        // The terms are accepted before the activity is built.
        SpUtil.putInt(app, "show_dialog", 1);
        BaseActivity activity = controller.setup().get();
        choose(activity, R.id.menu_currency_layout);
        // These are the default codes on the three rows. Row 3 holds the amount, which starts at 1
        // CNY.
        assertEquals("HKD", text(activity, R.id.flag1_str));
        assertEquals("USD", text(activity, R.id.flag2_str));
        assertEquals("CNY", text(activity, R.id.flag3_str));
        assertEquals(activity.getString(R.string.CNY), text(activity, R.id.value_unit3));
        assertEquals(R.drawable.cny, shadowOf(((ImageView) activity.findViewById(R.id.flag3))
                .getDrawable()).getCreatedFromResId());
        assertEquals("1", text(activity, R.id.value_3));
        // Seeded rates, per CNY: HKD 1.13478, USD 0.144928.
        waitForText(activity, R.id.value_1, "1.13478");
        waitForText(activity, R.id.value_2, "0.144928");

        // 2 CNY gives 2×0.144928 = 0.289856 USD.
        activity.findViewById(R.id.convert_digit2).performClick();
        assertEquals("2", text(activity, R.id.value_3));
        waitForText(activity, R.id.value_2, "0.289856");

        activity.findViewById(R.id.flag2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // The choice dialog lists one row per currency code.
        assertEquals(new CurrencyData().currencyKeys.length, list.getCount());
        // Position 1 of the list is EUR, which replaces USD on row 2.
        list.performItemClick(null, 1, 1);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("EUR", text(activity, R.id.flag2_str));
        assertEquals(R.drawable.eur, shadowOf(((ImageView) activity.findViewById(R.id.flag2))
                .getDrawable()).getCreatedFromResId());
        // 2 CNY at the seeded EUR rate of 0.128986 gives 0.257972.
        waitForText(activity, R.id.value_2, "0.257972");

        // After destroy, a new activity brings EUR back on row 2, while the other rows keep their
        // defaults.
        controller.pause().stop().destroy();
        BaseActivity again = Robolectric.buildActivity(BaseActivity.class).setup().get();
        choose(again, R.id.menu_currency_layout);
        assertEquals("HKD", text(again, R.id.flag1_str));
        assertEquals("EUR", text(again, R.id.flag2_str));
        assertEquals("CNY", text(again, R.id.flag3_str));
    }

    // Job 3 (and 4: the stand-in serves the rates at the address the setting gives)
    @Test
    public void openedScreenFetchesFreshRatesAndConvertsAgain() throws Exception {
        // Port 0 lets the server pick a free port, which is read back from its address.
        server = RatesServer.start(0);
        System.setProperty(HttpClient.RATES_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + RatesServer.PATH);
        BaseActivity activity = openCurrencyAccepted();
        // The stand-in's rates, per CNY: HKD 7.80 / 7.10, USD 1 / 7.10.
        waitForText(activity, R.id.value_2, "0.140845");
        waitForText(activity, R.id.value_1, "1.09859");
        // The fetch stores a rate for every code, not only the ones shown; KWD and ZAR are checked
        // as two of them.
        waitFor("every code fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0.0432394".equals(storedRates().get("KWD"))
                        && "2.57746".equals(storedRates().get("ZAR"));
            }
        });
        // CNY stays at 1, the base the rates are given against.
        assertEquals("1", storedRates().get("CNY"));
    }

    @Test
    public void failingFetchKeepsTheStoredRates() throws Exception {
        Map<String, String> seeded = storedRates();
        // Nobody listens at the address.
        HttpUtil.downloadCurrencyData(app, null);
        assertEquals(seeded, storedRates());
        // The server answers, but not with rates.
        server = RatesServer.start(0);
        System.setProperty(HttpClient.RATES_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/missing");
        HttpUtil.downloadCurrencyData(app, null);
        assertEquals(seeded, storedRates());
        // paseJson rejects text that is not JSON and JSON with no rate list; it returns false and
        // the stored rates are unchanged.
        assertFalse(StringUtil.paseJson(app, "<html>busy</html>"));
        assertFalse(StringUtil.paseJson(app, "{\"from\":\"CNY\"}"));
        assertEquals(seeded, storedRates());
    }

    @Test
    public void seedHasARateForEveryCodeAndAFreshRateReplacesTheOldOne() {
        CurrencyData data = new CurrencyData();
        Map<String, String> seeded = storedRates();
        // The seed holds exactly one entry per key in CurrencyData, and each has a positive price.
        assertEquals(data.currencyKeys.length, seeded.size());
        for (String code : data.currencyKeys) {
            assertTrue(code, Double.parseDouble(seeded.get(code)) > 0);
        }
        assertEquals("1", seeded.get("CNY"));

        // An array, so the anonymous observer can set its element.
        final boolean[] told = {false};
        app.getContentResolver().registerContentObserver(CURRENCY, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        told[0] = true;
                    }
                });
        // Rates sit under to as symbol and mid pairs. mid is read whether it is a string or a
        // number.
        assertTrue(StringUtil.paseJson(app,
                "{\"to\":[{\"symbol\":\"USD\",\"mid\":\"0.15\"},{\"symbol\":\"EUR\",\"mid\":0.125}]}"));
        idle();
        // paseJson notifies observers of the currency URI.
        assertTrue(told[0]);
        Map<String, String> fresh = storedRates();
        assertEquals("0.15", fresh.get("USD"));
        assertEquals("0.125", fresh.get("EUR"));
        // Codes absent from the JSON keep their seeded rate.
        assertEquals(seeded.get("JPY"), fresh.get("JPY"));
        Cursor usd = app.getContentResolver().query(CURRENCY, null, "currency_symple=?",
                new String[]{"USD"}, null);
        // The update replaced USD's row instead of adding a second one.
        assertEquals(1, usd.getCount());
        usd.close();
        // Inserted one at a time, a later rate of the same code wins.
        ContentValues later = new ContentValues();
        later.put("currency_symple", "USD");
        later.put("currency_price", "0.16");
        later.put("type", "currency");
        // An insert through the provider adds a row for a code that already exists. storedRates
        // then reports the later price, and the map still has one entry per code.
        assertNotNull(app.getContentResolver().insert(CURRENCY, later));
        assertEquals("0.16", storedRates().get("USD"));
        assertEquals(data.currencyKeys.length, storedRates().size());
    }
}
