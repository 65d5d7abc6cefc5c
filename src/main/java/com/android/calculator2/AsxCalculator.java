/*
 * Hosts the calculator screen: it inflates the layout, collects 35 image buttons and points them
 * all at one shared EventListener, whose handler is a Logic built on the History loaded by
 * HistoryPersist. A sliding drawer switches between the calculator display (drawer open) and the
 * history display (drawer closed). The static drawerFlag records which side is showing, so
 * reload() can restore it after the layout is rebuilt on a configuration change. History and logic
 * state are saved in onPause; the options menu switches between the portrait basic and landscape
 * advanced panels by requesting an orientation.
 */
package com.android.calculator2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.android.calculator2.history.History;

public class AsxCalculator extends Activity {

	private Context mContext;
    private ImageButton[] buttons;
    private CalculatorDisplay  mCalcuView;
    private HistoryDisplay mHistoryView;
    private ImageButton mHandle;
    private SlidingDrawer mdrawer;
    private Logic mLogic;
    private HistoryPersist mPersist;
    private History mHistory;
    private static final String LOG_TAG = "Calculator";
    private static final boolean LOG_ENABLED = true;

    public static final int BASIC_PANEL = 1;
    public static final int ADVANCED_PANEL = 2;
    /**
     * A single listener instance serves every button; it exists before init() attaches it, and its
     * handler is set only later in onCreate.
     */
    EventListener mListener= new EventListener();
    /**
     * Static, so the value outlives this activity instance; the drawer listeners write it and
     * reload() reads it. It starts true to match the animateOpen() in setupView.
     */
    public static boolean drawerFlag = true;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before any findViewById below, because init() is what calls setContentView.
        init();
        mPersist = new HistoryPersist(this);
        mPersist.load();
        // Taken after load() so that Logic receives the history just read back.
        mHistory = mPersist.history;
        mLogic = new Logic(mContext,mHistory);
        mCalcuView = (CalculatorDisplay) findViewById(R.id.calcDisplay);
        mHistoryView = (HistoryDisplay) findViewById(R.id.txtCalc);

        // Logic needs both views before the listener starts forwarding clicks to it.
        mLogic.setDisplay(mCalcuView,mHistoryView);
        mListener.setHandler(mLogic);
    }
    @Override
    protected void onPause() {
    	// Both stores are written on every pause, so state survives the process being stopped.
    	mPersist.save();
    	mLogic.save();
        AsxCalculator.log("HistoryPersist --->> History Saved");
		super.onPause();
	}
    @Override
	protected void onResume() {
		// Called before super.onResume so the logic state is restored before the activity is
		// shown.
		mLogic.reload();
		super.onResume();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// The layout is rebuilt in place here; reload() re-fetches every view and restores the
    	// drawer state.
    	reload();
    	super.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // The system auto-rotate setting is stored as text; "0" means it is off.
        String autoRotate = Settings.System.getString( getContentResolver(), "accelerometer_rotation" );
        AsxCalculator.log(autoRotate);
        // The panel switch is offered only when auto-rotate is off, and then only for the panel
        // not currently showing. Example: in portrait with "0", Basic is hidden and Advanced is
        // shown.
        if(autoRotate.equals("0")){
        	menu.findItem(R.id.basic).setVisible(!isBasicVisibility());
            menu.findItem(R.id.advanced).setVisible(!isAdvancedVisibility());
        }else{
        	menu.findItem(R.id.basic).setVisible(false);
            menu.findItem(R.id.advanced).setVisible(false);
        }
        return true;
    }
    
    /**
     * Forwards to the same switch used by the options menu, so both entry points behave the same
     * way.
     */
    public boolean onMenuItemClick(MenuItem item){
    	return onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
        // Clears both the history view and the current entry.
        case R.id.clear_history:
        	mHistoryView.cleanAll();
        	mCalcuView.clean();
        	break;
        case R.id.advanced:
        	if (!isAdvancedVisibility()) {
				// Requesting landscape changes the configuration, which leads to
				// onConfigurationChanged and so to reload() with the landscape layout.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
        case R.id.basic:
        	if (!isBasicVisibility()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
        	break;
        }
        // After local handling the base class still decides the return value.
        return super.onOptionsItemSelected(item);
    }
    
    private boolean isBasicVisibility(){
    	return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;	
    }
    
    private boolean isAdvancedVisibility(){
    	return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    private void init(){
    	setupView();
    	initButtons();
    	setupListener();
    }
    
    private void reload(){
    	// Logic state is saved before setContentView replaces the views it is bound to.
    	mLogic.save();
    	setContentView(R.layout.main);
        mdrawer = (SlidingDrawer) findViewById(R.id.calculatorDrawer);
        mHandle = (ImageButton) findViewById(R.id.bt_handle);
    	// Buttons, drawer and handle are fetched again because the old references point at views
    	// from the discarded layout.
    	initButtons();
    	setupListener();
    	mHistoryView = (HistoryDisplay) findViewById(R.id.txtCalc);
    	mCalcuView = (CalculatorDisplay) findViewById(R.id.calcDisplay);
    	mLogic.setDisplay(mCalcuView,mHistoryView);
    	// Repaints the new display views from the logic state.
    	mLogic.refreshDisplay();
    	if(drawerFlag){
    		// open()/close() switch the drawer without animation so the restored state shows at
    		// once. The handle image and view visibility repeat what the drawer listeners would
    		// set.
    		mdrawer.open();
    		if(isBasicVisibility()){
        		mHandle.setBackgroundResource(R.drawable.handler_close_selector);
    		}else{
        		mHandle.setBackgroundResource(R.drawable.handler_close_selector_h);
    		}
    		
    		mCalcuView.setVisibility(View.VISIBLE);
    		mHistoryView.setVisibility(View.INVISIBLE);
    	}else{
    		mdrawer.close();
    		if(isBasicVisibility()){
        		mHandle.setBackgroundResource(R.drawable.handler_open_selector);
    		}else{
        		mHandle.setBackgroundResource(R.drawable.handler_open_selector_h);
    		}
    		
    		mCalcuView.setVisibility(View.INVISIBLE);
    		mHistoryView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void setupView(){
    	// The window feature has to be requested before setContentView, or Android rejects the
    	// request.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mdrawer = (SlidingDrawer) findViewById(R.id.calculatorDrawer);
        // The drawer always starts open, showing the calculator display.
        mdrawer.animateOpen();
        mHandle = (ImageButton) findViewById(R.id.bt_handle);
    }
    
    private void initButtons(){
    	// Slot order is fixed (digits first, then operators alphabetically by id). Every id must
    	// exist in the main layout, because setupListener dereferences each slot.
    	buttons = new ImageButton[35];
    	buttons[0] = (ImageButton) findViewById(R.id.bt_00);
    	buttons[1] = (ImageButton) findViewById(R.id.bt_01);
    	buttons[2] = (ImageButton) findViewById(R.id.bt_02);
    	buttons[3] = (ImageButton) findViewById(R.id.bt_03);
    	buttons[4] = (ImageButton) findViewById(R.id.bt_04);
    	buttons[5] = (ImageButton) findViewById(R.id.bt_05);
    	buttons[6] = (ImageButton) findViewById(R.id.bt_06);
    	buttons[7] = (ImageButton) findViewById(R.id.bt_07);
    	buttons[8] = (ImageButton) findViewById(R.id.bt_08);
    	buttons[9] = (ImageButton) findViewById(R.id.bt_09);
    	buttons[10] = (ImageButton) findViewById(R.id.bt_abs);
			
		buttons[11] = (ImageButton) findViewById(R.id.bt_add);
		buttons[12] = (ImageButton) findViewById(R.id.bt_backspace);
		buttons[13] = (ImageButton) findViewById(R.id.bt_clear);
		buttons[14] = (ImageButton) findViewById(R.id.bt_cos);
		buttons[15] = (ImageButton) findViewById(R.id.bt_div);
		buttons[16] = (ImageButton) findViewById(R.id.bt_dot);
		buttons[17] = (ImageButton) findViewById(R.id.bt_equal);
		buttons[18] = (ImageButton) findViewById(R.id.bt_ex);
		
		buttons[19] = (ImageButton) findViewById(R.id.bt_exp);
		buttons[20] = (ImageButton) findViewById(R.id.bt_factorial);
		buttons[21] = (ImageButton) findViewById(R.id.bt_in);
		buttons[22] = (ImageButton) findViewById(R.id.bt_log);
		buttons[23] = (ImageButton) findViewById(R.id.bt_mul);
		buttons[24] = (ImageButton) findViewById(R.id.bt_parenthesis);
		buttons[25] = (ImageButton) findViewById(R.id.bt_percent);
		buttons[26] = (ImageButton) findViewById(R.id.bt_pie);
		buttons[27] = (ImageButton) findViewById(R.id.bt_plusminus);
		buttons[28] = (ImageButton) findViewById(R.id.bt_root);
		
		buttons[29] = (ImageButton) findViewById(R.id.bt_sin);
		buttons[30] = (ImageButton) findViewById(R.id.bt_sub);
		buttons[31] = (ImageButton) findViewById(R.id.bt_tan);
		buttons[32] = (ImageButton) findViewById(R.id.bt_throughput);
		buttons[33] = (ImageButton) findViewById(R.id.bt_x2);
		buttons[34] = (ImageButton) findViewById(R.id.bt_xy);
    }
    
    private void setupListener(){
    	// Every button gets the same listener, which tells the buttons apart itself.
    	for(int x=0;x<buttons.length;x++){
    		buttons[x].setOnClickListener(mListener);
    	}
    	// Opening shows the calculator display and the close-style handle; portrait and landscape
    	// use different handle drawables.
    	mdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				drawerFlag = true;
				if(isBasicVisibility()){
            		mHandle.setBackgroundResource(R.drawable.handler_close_selector);
        		}else{
            		mHandle.setBackgroundResource(R.drawable.handler_close_selector_h);
        		}
        		
				mCalcuView.setVisibility(View.VISIBLE);
				mHistoryView.setVisibility(View.INVISIBLE);
			}
		});
    	mdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				// Closing records the state for reload() and swaps in the history view.
				drawerFlag = false;
				if(isBasicVisibility()){
            		mHandle.setBackgroundResource(R.drawable.handler_open_selector);
        		}else{
            		mHandle.setBackgroundResource(R.drawable.handler_open_selector_h);
        		}
        		
				mCalcuView.setVisibility(View.INVISIBLE);
				mHistoryView.setVisibility(View.VISIBLE);
			}
		});
    }
    
    /**
     * LOG_ENABLED is a compile-time constant, so a false value removes every log call.
     */
    static void log(String message) {
        if (LOG_ENABLED) {
            Log.v(LOG_TAG, message);
        }
    }
}
