/*
 * Opens one app component in Robolectric with native graphics, the way a phone would, then saves a
 * picture of it and prints its texts. The single method start reads the component property and
 * builds the root view in one of two ways. For an activity name it launches that class as a
 * launcher activity and takes its decor view. For "widget" it asks the shadow AppWidgetManager to
 * host the provider with its layout. Either way the view is drawn into a bitmap and written as a
 * PNG, then printTexts walks the same view tree.
 */
package com.android.calculator2.launch;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one component as the phone would, under Robolectric: -Dcomponent=<activity class> starts that
 * launcher activity; -Dcomponent=widget plays the home screen and adds a widget of the app's provider.
 * Saves a PNG of what shows under target/ and prints the texts on screen. Not a test: the normal run
 * skips it (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // With no -Dcomponent this is BaseActivity. Any value other than "widget" must be a fully
        // qualified Activity class, or Class.forName throws.
        String component = System.getProperty("component", "com.android.calculator2.view.BaseActivity");
        Context context = RuntimeEnvironment.getApplication();
        View view;
        if ("widget".equals(component)) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>)
                    Class.forName("fih.com.android.calculator2.widgetProvider.CalculatorProvider");
            // The layout is found by name at run time, so it needs no compiled R reference;
            // getIdentifier gives 0 when no such layout exists.
            int layout = context.getResources().getIdentifier("calculator_widget_layout", "layout", context.getPackageName());
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int id = shadowOf(manager).createWidget(provider, layout);
            // Runs the work the provider's update posted to the main looper before the hosted view
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(manager).getViewFor(id);
            // A hosted widget view has no window to size it. Without this measure and layout its
            // width and height stay 0, and createBitmap rejects a 0 size.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1080);
        } else {
            // Carries the same action, category and component as a home-screen launch, so an
            // activity that reads its intent sees what it would see on a device.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(context, component));
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(component);
            // setup runs the activity through create, start, resume and visible before the looper
            // is advanced.
            Activity started = Robolectric.buildActivity(activity, intent).setup().get();
            // lets a second pass, so the animations that run at start end as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            view = started.getWindow().getDecorView();
        }
        // The bitmap takes the view's laid-out size; ARGB_8888 keeps transparent areas transparent
        // in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The name is the text after the last dot: "com.android.calculator2.view.BaseActivity"
        // gives launch-BaseActivity.png, and "widget" has no dot, so lastIndexOf is -1 and the
        // file is launch-widget.png. launch.out overrides the target folder.
        File png = new File(System.getProperty("launch.out", "target"),
                "launch-" + component.substring(component.lastIndexOf('.') + 1) + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        printTexts(view);
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView text, in on-screen child
     * order. A view that is not VISIBLE ends the walk for its whole subtree, so texts inside
     * hidden groups are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
