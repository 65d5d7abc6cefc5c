/*
 * Robolectric tests of the home-screen widget: each test adds a CalculatorProvider widget through
 * the shadow AppWidgetManager, clicks keys on the view that manager renders, and hands each
 * service intent the click queued to one CalculatorService controller. The display TextView is
 * then read back to check the calculator state. A click must come before its startCommand, because
 * the intent is taken from the application's queue of started services. State kept for one widget
 * id stays across presses and must not leak into another widget.
 */
package fih.com.android.calculator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import com.android.calculator2.R;

import fih.com.android.calculator2.service.CalculatorService;
import fih.com.android.calculator2.utility.ContentValue;
import fih.com.android.calculator2.widgetProvider.CalculatorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, as the home screen adds it and its keys start CalculatorService. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The keys the wiring test clicks one by one, digits through the two clear keys.
     */
    private static final int[] KEYS = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3,
            R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9, R.id.dot,
            R.id.plus, R.id.minus, R.id.mul, R.id.div, R.id.equal, R.id.clearData, R.id.clear_widget};

    private Application app;
    private ShadowAppWidgetManager home;
    /**
     * Created once per test, so every press in a test reaches the same service instance and the
     * state it keeps.
     */
    private ServiceController<CalculatorService> service;
    private int widget;

    @Before
    public void addWidget() {
        app = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(app));
        widget = home.createWidget(CalculatorProvider.class, R.layout.calculator_widget_layout);
        service = Robolectric.buildService(CalculatorService.class).create();
    }

    /** Clicks the keys on the widget and hands each intent the click sent to the service. */
    private String press(int appWidgetId, int... keys) {
        for (int key : keys) {
            Intent sent = click(appWidgetId, key);
            // Flags 0 and start id 1 for each key; the tests only vary the start id for the intent
            // the app sends.
            service.withIntent(sent).startCommand(0, 1);
        }
        return display(appWidgetId);
    }

    private Intent click(int appWidgetId, int key) {
        // performClick is true only when the view has a click listener, so a key the provider left
        // unwired fails here.
        assertTrue(home.getViewFor(appWidgetId).findViewById(key).performClick());
        // Takes the oldest queued intent off the queue, so each click yields the intent that click
        // sent.
        return shadowOf(app).getNextStartedService();
    }

    private String display(int appWidgetId) {
        return ((TextView) home.getViewFor(appWidgetId).findViewById(R.id.display)).getText()
                .toString();
    }

    @Test
    public void addedWidgetWiresEveryKeyToTheService() {
        assertEquals("", display(widget));
        for (int key : KEYS) {
            Intent sent = click(widget, key);
            // The intent has to resolve to CalculatorService, not just carry its name.
            assertEquals(CalculatorService.class.getName(), app.getPackageManager()
                    .resolveService(sent, 0).serviceInfo.name);
            Uri data = sent.getData();
            // The widget id travels as the URI host and the key's view id as its last path
            // segment, so the service can tell which widget and key sent it.
            assertEquals(String.valueOf(widget), data.getHost());
            assertEquals(String.valueOf(key), data.getLastPathSegment());
            TextView label = (TextView) home.getViewFor(widget).findViewById(key);
            assertEquals(label.getText().toString(),
                    data.getQueryParameter(ContentValue.BUTTON_VALUE));
        }
    }

    @Test
    public void keysWorkOnTheirOwnWidget() {
        int other = home.createWidget(CalculatorProvider.class, R.layout.calculator_widget_layout);
        // 12+3×4 is kept as typed; the later = gives 24, so × binds before +.
        assertEquals("12+3\u00d74", press(widget, R.id.digit1, R.id.digit2, R.id.plus,
                R.id.digit3, R.id.mul, R.id.digit4));
        assertEquals("9", press(other, R.id.digit9));
        assertEquals("24", press(widget, R.id.equal));
        assertEquals("24\u22121.5", press(widget, R.id.minus, R.id.digit1, R.id.dot, R.id.digit5));
        // Each clearData removes one character: ".5" takes two presses.
        assertEquals("24\u22121", press(widget, R.id.clearData, R.id.clearData));
        assertEquals("", press(widget, R.id.clear_widget));
        assertEquals("9", display(other));
    }

    @Test
    public void wrongExpressionShowsErrorAndRefusedKeyVibrates() {
        // 5÷0 has no number, and the next digit starts afresh from the error.
        assertEquals("Error", press(widget, R.id.digit5, R.id.div, R.id.digit0, R.id.equal));
        assertEquals("7", press(widget, R.id.digit7));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // "=" with no operator yet is refused
        assertEquals("7", press(widget, R.id.equal));
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void appPutsItsTextIntoTheWidgetsLogicAndDisplay() {
        press(widget, R.id.digit9);
        // The app's text reaches the widget as the URI query under APP_DISPLAY_TEXT, with the
        // widget id as host and SERVICE_FROM_APP set.
        Intent fromApp = new Intent(ContentValue.APP_PACKAGE_NAME, Uri.parse("calculate://"
                + widget + "?" + ContentValue.APP_DISPLAY_TEXT + "=25.5"));
        fromApp.putExtra(ContentValue.SERVICE_FROM_APP, true);
        service.withIntent(fromApp).startCommand(0, 2);
        assertEquals("25.5", display(widget));
        // 25.5+.5 evaluates to 26, so the app's text became the widget's expression, not just its
        // display.
        assertEquals("26", press(widget, R.id.plus, R.id.dot, R.id.digit5, R.id.equal));
    }

    @Test
    public void operatorDotAndDeleteRules() {
        // an operator replaces the one before it; a minus may follow × as a sign
        assertEquals("6\u00d7\u2212", press(widget, R.id.digit6, R.id.plus, R.id.mul,
                R.id.minus));
        // 6×−2 evaluates to −12, shown with the minus sign.
        assertEquals("\u221212", press(widget, R.id.digit2, R.id.equal));
        // a result goes on with an operator; deleting back through it keeps the number's dot rule
        assertEquals("12.5", press(widget, R.id.clear_widget, R.id.digit1, R.id.digit2,
                R.id.dot, R.id.digit5, R.id.plus, R.id.clearData, R.id.dot));
        // = on a result clears it
        assertEquals("1", press(widget, R.id.clear_widget, R.id.digit1));
        // 1+1= shows 2 first; the second = is what empties the display.
        assertEquals("", press(widget, R.id.plus, R.id.digit1, R.id.equal, R.id.equal));
    }
}
