/*
 * Hosts a calculator screen and six unit-converter screens in one frame and switches between them
 * through a slide-out navigation drawer. A drawer row tap only records the chosen screen in
 * mFultureFragment and closes the drawer. onDrawerClosed then creates that fragment lazily, shows
 * it while hiding the current one, swaps the top bar between the tab indicator and a converter
 * title, and stores the new mCurrentFrgmentFlag. The currency screen may first need a consent
 * dialog, and its acceptance is kept in preferences. On start, on configuration change and around
 * multi-window changes, updateFragment saves converter input, removes the attached fragments and
 * recreates the screen named by mCurrentFrgmentFlag.
 */
package com.android.calculator2.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calculator2.R;
import com.android.calculator2.beans.ConvertUnitBean;
import com.android.calculator2.fragment.AreaConvertFragment;
import com.android.calculator2.fragment.BaseFragment;
import com.android.calculator2.fragment.CaculatorFragment;
import com.android.calculator2.fragment.ConvertFragment;
import com.android.calculator2.fragment.CurrencyConvertFragment;
import com.android.calculator2.fragment.LengthConvertFragment;
import com.android.calculator2.fragment.MassConvertFragment;
import com.android.calculator2.fragment.SpeedConvertFragment;
import com.android.calculator2.fragment.VolumeConvertFragment;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.QkConifg;
import com.dalrira.android.common.utils.SpUtil;
import com.dalrira.android.common.utils.SystemBarUtil;
import com.dalrira.android.common.utils.TypefaceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Activity that owns the drawer, the top bar and one cached fragment per screen, and serves as the
 * click listener for every drawer menu row.
 */
public class BaseActivity extends Activity implements View.OnClickListener {


    private static final String LOG_TAG = "BaseActivity";
    /**
     * Fragment now on display; showFragment hides it on the next switch, and back handling,
     * multi-window handling and updateFragment read it. It stays null until the first
     * updateFragment in onStart.
     */
    public BaseFragment mCurrontFragment = null;
    BaseFragment showfragment;
    FragmentManager manager;
    private TabPageIndicator mTabPageIndicator;
    private View topBarLine;
    private LinearLayout tempTitleLayout;
    /**
     * One of the FRAGMENT_* constants naming the screen on display; updateFragment rebuilds
     * exactly this screen, and onConfigurationChanged picks its title from it.
     */
    private int mCurrentFrgmentFlag = 0;
    /**
     * Screen picked in the drawer, acted on only in onDrawerClosed; it equals mCurrentFrgmentFlag
     * until a new row is tapped or a dialog cancel resets it.
     */
    private int mFultureFragment = 0;
    private ViewStub viewStub = null;
    private DrawerLayout drawer = null;
    private KeyBoardButton btn_menu = null;
    private RelativeLayout menu_calculator, menu_currency, menu_area, menu_length, menu_volume, menu_mass, menu_speed;
    /**
     * Values 0 to 6 also index the titles array in onConfigurationChanged, so renumbering them
     * means reordering that array too.
     */
    private static final int FRAGMENT_CALCULATOR = 0;
    private static final int FRAGMENT_SPEED = 1;
    private static final int FRAGMENT_LENGTH = 2;
    private static final int FRAGMENT_AREA = 3;
    private static final int FRAGMENT_VALUME = 4;
    private static final int FRAGMENT_MASS = 5;
    private static final int FRAGMENT_CURRENCY = 6;
    /**
     * Converter input saved by updateFragment before a rebuild, handed out once through
     * loadTempFragmentData.
     */
    private ConvertUnitBean unit = null;
    private boolean isMultiWindows = false;
    /**
     * Calculator panel index passed to each new CaculatorFragment, so a rebuilt calculator reopens
     * on the same panel; it is kept current through setCurrentViewPager.
     */
    private int currentViewPager = 0;

    public boolean isMultiWindows() {
        return isMultiWindows;
    }

    public void setMultiWindows(boolean mutilWindows) {
        isMultiWindows = mutilWindows;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.i(LOG_TAG, "onCreate", "onCreate");
        //判断是否为平板
        if (QkConifg.isTabletProduct()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            //非平板 强制锁死竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Loads both typefaces into static fields off the UI thread; the null checks skip the work
        // when an earlier instance already filled them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TypefaceUtil.TYPEFACE_TITLE == null) {
                    TypefaceUtil.TYPEFACE_TITLE = TypefaceUtil.setTitleTypeface();
                }
                if (TypefaceUtil.TYPEFACE_KEYBOARD_REGULAR == null) {
                    TypefaceUtil.TYPEFACE_KEYBOARD_REGULAR = TypefaceUtil.setKayboardTypeface(getApplicationContext());
                }
            }
        }).start();

        // set STATUSBAR background color
        SystemBarUtil.initSystemBar(this, ContextCompat.getColor(getApplicationContext(), R.color.screen));

        LOG.i(LOG_TAG,"LCQ_LOG","" + fragmentEnum.AREA);
        initView();
        manager = getFragmentManager();
        // Starting on the calculator makes the first onStart, through updateFragment, build and
        // show the calculator.
        mCurrentFrgmentFlag = FRAGMENT_CALCULATOR;
    }

    public TabPageIndicator getTabPageIndicator() {
        return mTabPageIndicator;
    }

    public LinearLayout getTempTitleLayout() {
        return tempTitleLayout;
    }

    /**
     * Title for converter screens, hidden while the calculator shows its tab indicator.
     */
    private TitleTextView local_conversion_title = null;

    /**
     * Looks up every view field and puts the top bar into its calculator state, with the title and
     * divider hidden, then builds the drawer. onConfigurationChanged calls it again after
     * setContentView, so all fields point into the new layout.
     */
    private void initView() {
        LOG.i(LOG_TAG, "initview", "initView");
        mTabPageIndicator = findViewById(R.id.indicator);
        tempTitleLayout = findViewById(R.id.temp_calculator_title);
        btn_menu = findViewById(R.id.toolbar_menu);
        btn_menu.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_menu));
        viewStub = (ViewStub) findViewById(R.id.stub_import);
        local_conversion_title = findViewById(R.id.local_convert_title);
        local_conversion_title.setVisibility(View.GONE);
        topBarLine = findViewById(R.id.topbar_div_line);
        topBarLine.setVisibility(View.GONE);
        TextView title_simple = findViewById(R.id.title_simple);
        TextView title_adv = findViewById(R.id.title_adv);
        TypefaceUtil.setTitleTypeFace(this, title_simple);
        TypefaceUtil.setTitleTypeFace(this, title_adv);
        initDrawerLayout();
    }

    /**
     * Inflates the drawer menu, styles the DrawerLayout, attaches the callbacks that perform
     * screen switches, sizes the drawer and wires the menu rows; it must run after btn_menu and
     * viewStub are found.
     */
    public void initDrawerLayout() {
        LOG.d(LOG_TAG, "initDrawerLayout", "initDrawerLayout");
        // The listener reads the drawer field, which is assigned further down; this works because
        // a tap can only come after setup finishes.
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        // The window status bar is made transparent so the DrawerLayout's own status bar
        // background, chosen below by night mode, shows through.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Inflation errors are printed and setup continues with whatever drawer_layout view the
        // layout holds.
        try{
            viewStub.inflate();
        }catch(Exception e){
            e.printStackTrace();
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Translucent black scrim over the content while the drawer is open; zero elevation
        // removes the drawer's shadow.
        drawer.setScrimColor(Color.parseColor("#66000000"));
        drawer.setDrawerElevation(0);
        if(SystemBarUtil.isNightMode(this)){
            drawer.setStatusBarBackgroundColor(Color.parseColor("#000000"));
        }else{
            drawer.setStatusBarBackgroundColor(Color.parseColor("#ffffff"));
        }
        // No toolbar and no description strings are given; the toggle serves only as the drawer
        // listener, since its indicator is disabled below.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, 0, 0) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Assumes onStart has already set mCurrontFragment through updateFragment; the
                // shown fragment is notified through checkPopWindowOpened.
                mCurrontFragment.checkPopWindowOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Each branch creates its fragment if needed, shows it, sets the top bar, and
                // records it as current, so every later step sees a consistent state. If the
                // drawer closed without a new pick, mFultureFragment still names the current
                // screen and that fragment is simply shown again.
                switch (mFultureFragment) {
                    case FRAGMENT_CALCULATOR:
                        // The panel is set only when the calculator is first created; an existing
                        // instance keeps the panel it is on.
                        if (calculatorFragment == null) {
                            calculatorFragment = new CaculatorFragment();
                            ((CaculatorFragment)calculatorFragment).setCurrentPanel(currentViewPager);
                        }
                        showFragment(calculatorFragment);
                        updateTopBarLayout(true);
                        updateCurrentFragment(calculatorFragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                         break;
                    case FRAGMENT_SPEED:
                        if (speedFragment == null) {
                            speedFragment = new SpeedConvertFragment();
                        }
                        showFragment(speedFragment);
                        local_conversion_title.setText(getResources().getString(R.string.menu_speed));
                        updateTopBarLayout(false);
                        updateCurrentFragment(speedFragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                        break;
                    case FRAGMENT_LENGTH:
                        if (lengthFragment == null) {
                            lengthFragment = new LengthConvertFragment();
                        }
                        showFragment(lengthFragment);
                        local_conversion_title.setText(getResources().getString(R.string.menu_length));
                        updateTopBarLayout(false);
                        updateCurrentFragment(lengthFragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                        break;
                    case FRAGMENT_AREA:
                        if (areaFragment == null) {
                            areaFragment = new AreaConvertFragment();
                        }
                        showFragment(areaFragment);
                        local_conversion_title.setText(getResources().getString(R.string.menu_area));
                        updateTopBarLayout(false);
                        updateCurrentFragment(areaFragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                        break;
                    case FRAGMENT_VALUME:
                        if (volumeFragment == null) {
                            volumeFragment = new VolumeConvertFragment();
                        }
                        showFragment(volumeFragment);
                        local_conversion_title.setText(getResources().getString(R.string.menu_volume));
                        updateTopBarLayout(false);
                        updateCurrentFragment(volumeFragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                        break;
                    case FRAGMENT_MASS:
                        if (massFragment == null) {
                            massFragment = new MassConvertFragment();
                        }
                        showFragment(massFragment);
                        local_conversion_title.setText(getResources().getString(R.string.menu_mass));
                        updateTopBarLayout(false);
                        updateCurrentFragment(massFragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                        break;
                    case FRAGMENT_CURRENCY:
                        // In this config mode, when showExpressDialog is false, currency opens
                        // directly; otherwise the stored show_dialog flag decides whether the
                        // consent dialog comes first.
                        if (QkConifg.isTiyanMode() && !QkConifg.showExpressDialog()) {
                            if (currencyFragment == null) {
                                currencyFragment = new CurrencyConvertFragment();
                            }
                            showFragment(currencyFragment);
                            local_conversion_title.setText(getResources().getString(R.string.menu_currency));
                            updateTopBarLayout(false);
                            updateCurrentFragment(currencyFragment);
                            mCurrentFrgmentFlag = mFultureFragment;

                        } else {
                            // The default of 0 means a missing key counts as not yet accepted, so
                            // the first visit always gets the dialog.
                            int isShowDialog = SpUtil.getInt(BaseActivity.this, "show_dialog", 0);
                            if (isShowDialog == 0) {
                                if (currencyFragment == null) {
                                    currencyFragment = new CurrencyConvertFragment();
                                }
                                // The fragment is created before the dialog so the positive button
                                // can show it without creating one.
                                showAlertDialog(currencyFragment,getString(R.string.menu_currency));
                            } else {
                                if (currencyFragment == null) {
                                    currencyFragment = new CurrencyConvertFragment();
                                }
                                showFragment(currencyFragment);
                                local_conversion_title.setText(getResources().getString(R.string.menu_currency));
                                updateTopBarLayout(false);
                                updateCurrentFragment(currencyFragment);
                                mCurrentFrgmentFlag = mFultureFragment;
                            }
                        }
                        break;
                }
            }
        };
        drawer.setDrawerListener(toggle);
        NavigationView slide_view = (NavigationView) findViewById(R.id.slide_menu_import);
        ViewGroup.LayoutParams para = slide_view.getLayoutParams();
        WindowManager wm = getWindowManager();
        // The drawer takes 73% of the display width, cast down to an int; for example, 1080 px
        // wide gives 788 px.
        int width1 = wm.getDefaultDisplay().getWidth();
        para.width = (int)(width1 * 0.73);
        slide_view.setLayoutParams(para);
        // No toggle icon is drawn; btn_menu opens the drawer instead, and syncState aligns the
        // toggle with the drawer's current state.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();
        initSlidemenu();
    }

    public void setCurrentViewPager(int currentViewPager) {
        this.currentViewPager = currentViewPager;
    }

    public int getCurrentViewPager() {
        return currentViewPager;
    }

    /**
     * Binds each drawer row to onClick. The currency row is hidden when the named system property
     * reports true, so it cannot be tapped, although it still gets a listener.
     */
    private void initSlidemenu() {
        menu_calculator = (RelativeLayout) findViewById(R.id.menu_calculator_layout);
        menu_currency = (RelativeLayout) findViewById(R.id.menu_currency_layout);
        if (QkConifg.getBroadCatory("persist.qiku.operators.isabroad")) {
            menu_currency.setVisibility(View.GONE);
        }
        menu_area = (RelativeLayout) findViewById(R.id.menu_area_layout);
        menu_length = (RelativeLayout) findViewById(R.id.menu_length_layout);
        menu_volume = (RelativeLayout) findViewById(R.id.menu_volume_layout);
        menu_mass = (RelativeLayout) findViewById(R.id.menu_mass_layout);
        menu_speed = (RelativeLayout) findViewById(R.id.menu_speed_layout);

        menu_calculator.setOnClickListener(this);
        menu_currency.setOnClickListener(this);
        menu_area.setOnClickListener(this);
        menu_length.setOnClickListener(this);
        menu_volume.setOnClickListener(this);
        menu_mass.setOnClickListener(this);
        menu_speed.setOnClickListener(this);

    }

    /**
     * Back closes an open drawer first; then, on calculator panel 1, it returns to panel 0; only
     * otherwise does the activity finish.
     */
    @Override
    public void onBackPressed() {
        // Looked up again rather than read from the field; after initView both refer to the same
        // drawer_layout view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if(mCurrontFragment instanceof CaculatorFragment
                && ((CaculatorFragment)mCurrontFragment).currentPanel() == 1){
            ((CaculatorFragment)mCurrontFragment).changCurrentPanel(0);
        }else {
            super.onBackPressed();
        }
    }


    /**
     * Multi-window state is refreshed before the rebuild. Because this runs on every start,
     * returning from the background recreates the shown screen, with converter input carried over
     * in unit.
     */
    @Override
    protected void onStart() {
        LOG.i(LOG_TAG, "onStart", "onStart");
        isInMultiWindows();
        updateFragment();
        super.onStart();
    }



    /**
     * In multi-window the activity stays visible while paused, so the screen is rebuilt here as
     * well.
     */
    @Override
    protected void onPause() {
        LOG.i(LOG_TAG, "onPause", "onPause");
        super.onPause();
            if (isInMultiWindows()) {
                updateFragment();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * After the framework saves state, the fragment manager's saved-state mark is cleared by
     * reflection, so that later transactions on this activity are not rejected.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState");
        invokeFragmentManagerNoteStateNotSaved();
    }

    /**
     * Cache of the reflective method and its target, filled by the first successful lookup and
     * reused on later calls.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentMgr;
    /**
     * Simple class names at which the superclass walk below stops.
     */
    private String[] activityClassName = { "Activity",
            "BaseActivity"
    };


    // Calls noteStateNotSaved on the activity's fragment manager via reflection
    private void invokeFragmentManagerNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        try {
            // Fast path: once resolved, later saves call the cached method directly.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }
            // Walks up from the runtime class's superclass to the first ancestor named Activity or
            // BaseActivity; for BaseActivity itself that is Activity, and for a subclass it is
            // BaseActivity. If neither name is found, the walk reaches null and the resulting
            // exception is caught below.
            Class cl = this.getClass();
            do {
                cl = cl.getSuperclass();
            } while (!(activityClassName[0]).equals(cl.getSimpleName()) && !(activityClassName[1]).equals(cl.getSimpleName()));
          // Reads mFragments declared in that one class; if the field is missing, the
          // NoSuchFieldException ends the attempt through the catch.
          Field fragmentMgrField = prepareField(cl, "mFragments");
         if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(this);
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field declared directly on c, made accessible; a null class gives
     * NoSuchFieldException, and a missing field throws from getDeclaredField.
     */
    private Field prepareField(Class<?> c, String fieldName) throws NoSuchFieldException {
        if (c == null) {
            throw new NoSuchFieldException();
        }
        Field f = null;
        try {
            f = c.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } finally {
            c = c.getSuperclass();
        }
    }

    /**
     * Searches from the object's runtime class up to, but not including, Object, and returns the
     * first declared method matching the name and parameter types. Each class without it prints a
     * stack trace, and null comes back when none match.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop");
        super.onStop();
    }

    private BaseFragment calculatorFragment;
    private BaseFragment areaFragment;
    private BaseFragment lengthFragment;
    private BaseFragment massFragment;
    private BaseFragment speedFragment;
    private BaseFragment volumeFragment;
    private BaseFragment currencyFragment;


    /**
     * Drops the cached fragments and dismisses any open consent dialog before the window goes
     * away.
     */
    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        calculatorFragment = null;
        areaFragment = null;
        lengthFragment = null;
        massFragment = null;
        speedFragment = null;
        volumeFragment = null;
        if(dialog != null){
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only records the pick; the switch itself happens in onDrawerClosed. An unknown id leaves
     * mFultureFragment unchanged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_calculator_layout:
                mFultureFragment = FRAGMENT_CALCULATOR;
                break;
            case R.id.menu_currency_layout:
                mFultureFragment = FRAGMENT_CURRENCY;
                break;

            case R.id.menu_speed_layout:
                mFultureFragment = FRAGMENT_SPEED;
                break;

            case R.id.menu_length_layout:
                mFultureFragment = FRAGMENT_LENGTH;
                break;

            case R.id.menu_area_layout:
                mFultureFragment = FRAGMENT_AREA;
                break;

            case R.id.menu_volume_layout:
                mFultureFragment = FRAGMENT_VALUME;
                break;

            case R.id.menu_mass_layout:
                mFultureFragment = FRAGMENT_MASS;
                break;
        }
        // If the drawer is already closed, no onDrawerClosed follows, so the pick waits for the
        // next close.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * One transaction hides the current fragment, then adds the target under its class-name tag,
     * which removeFragment searches for, or shows it if it is already added. Executing pending
     * transactions makes the change, and any queued removals, take effect at once. It does not
     * update mCurrontFragment, so callers must, and errors are only printed.
     */
    private void showFragment(BaseFragment fragment) {
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (mCurrontFragment != null) {
                transaction.hide(mCurrontFragment);
            }
            if (!fragment.isAdded()) {
                transaction.add(R.id.default_framelayout, fragment, fragment.getClass().getName());
            } else {
                transaction.show(fragment);
            }
            // Allows the commit even after onSaveInstanceState, since switches can come from
            // lifecycle callbacks.
            transaction.commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entering multi-window only sets the flag; leaving it rebuilds the screen for the new window
     * size.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        LOG.i(LOG_TAG, "onMultiWindowModeChanged",isInMultiWindowMode+"");
        if(mCurrontFragment != null){
            mCurrontFragment.checkPopWindowOpened();
        }
    	if (isInMultiWindowMode) {
            setMultiWindows(true);

        } else {
            setMultiWindows(false);
            updateFragment();
        }
    }

    /**
     * true shows the tab indicator and hides the title and divider; false does the reverse. Each
     * branch acts only from the opposite state, so going from one converter to another leaves
     * visibility as is and only the text set by the caller changes.
     */
    private void updateTopBarLayout(boolean isShowCalculator) {
        if (isShowCalculator) {
            if (mTabPageIndicator.getVisibility() == View.GONE) {
                local_conversion_title.setVisibility(View.GONE);
                mTabPageIndicator.setVisibility(View.VISIBLE);
                topBarLine.setVisibility(View.GONE);
            }
        } else {
            if (local_conversion_title.getVisibility() == View.GONE) {
                mTabPageIndicator.setVisibility(View.GONE);
                TypefaceUtil.setTitleTypeFace(this, local_conversion_title);
                local_conversion_title.setVisibility(View.VISIBLE);
                topBarLine.setVisibility(View.VISIBLE);
            }
        }
    }


    private void updateCurrentFragment(BaseFragment fragment) {
        mCurrontFragment = fragment;
    }


    /**
     * Dismisses any dialog, saves converter input into unit, pauses a calculator, removes all
     * attached screens, then recreates and shows a fresh fragment for mCurrentFrgmentFlag and
     * makes it current.
     */
    private void updateFragment() {
       if(dialog != null){
           dialog.dismiss();
       }
        if (mCurrontFragment != null && mCurrontFragment instanceof ConvertFragment){
            // The new converter instance can read this back once through loadTempFragmentData.
            unit = ((ConvertFragment) mCurrontFragment).saveTempData();
        }else if(mCurrontFragment != null && mCurrontFragment instanceof CurrencyConvertFragment){
            unit = ((CurrencyConvertFragment) mCurrontFragment).saveTempData();
        }

        if(mCurrontFragment != null && mCurrontFragment instanceof CaculatorFragment){
            mCurrontFragment.onPause();
        }
        // Removals are queued by plain commits and carried out by the executePendingTransactions
        // in the showFragment that follows, before the new instance is added under the same tag.
        removeFragment();
        switch (mCurrentFrgmentFlag) {
            case FRAGMENT_CALCULATOR:
                // A fresh instance always replaces the cached one here, unlike the lazy creation
                // in onDrawerClosed.
                calculatorFragment = new CaculatorFragment();
                ((CaculatorFragment)calculatorFragment).setCurrentPanel(currentViewPager);
                showFragment(calculatorFragment);
                mCurrontFragment = calculatorFragment;
                break;
            case FRAGMENT_SPEED:
                speedFragment = new SpeedConvertFragment();
                showFragment(speedFragment);
                mCurrontFragment = speedFragment;
                break;
            case FRAGMENT_LENGTH:
                lengthFragment = new LengthConvertFragment();
                showFragment(lengthFragment);
                mCurrontFragment = lengthFragment;
                break;
            case FRAGMENT_AREA:
                areaFragment = new AreaConvertFragment();
                showFragment(areaFragment);
                mCurrontFragment = areaFragment;
                break;
            case FRAGMENT_VALUME:
                volumeFragment = new VolumeConvertFragment();
                showFragment(volumeFragment);
                mCurrontFragment = volumeFragment;
                break;
            case FRAGMENT_MASS:
                massFragment = new MassConvertFragment();
                showFragment(massFragment);
                mCurrontFragment = massFragment;
                break;
            case FRAGMENT_CURRENCY:
                currencyFragment = new CurrencyConvertFragment();
                showFragment(currencyFragment);
                mCurrontFragment = currencyFragment;
                break;
        }
    }

    /**
     * On API 24 and later it asks the platform; older versions count as never multi-window. The
     * answer is also stored through setMultiWindows.
     */
    private boolean isInMultiWindows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                setMultiWindows(true);
                return true;
            } else {
                setMultiWindows(false);
                return false;
            }
        } else {
            setMultiWindows(false);
            return false;
        }
    }

    /**
     * Hands out the saved input once; a second call returns null until updateFragment saves again.
     */
    public ConvertUnitBean loadTempFragmentData(){
        ConvertUnitBean unitBean = unit;
        unit = null;
        return unitBean;
    }

    /**
     * For each screen type, removes the cached fragment only when the manager holds a fragment
     * under that class-name tag and the cached field is non-null. Each removal is its own commit,
     * queued rather than executed here.
     */
    public void removeFragment() {
        try {
            if((getFragmentManager().findFragmentByTag(CaculatorFragment.class.getName()) != null) && (calculatorFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(calculatorFragment);
                transaction.commit();
            }
            if((getFragmentManager().findFragmentByTag(AreaConvertFragment.class.getName()) != null) && (areaFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(areaFragment);
                transaction.commit();
            }
            if((getFragmentManager().findFragmentByTag(CurrencyConvertFragment.class.getName()) != null) && (currencyFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(currencyFragment);
                transaction.commit();
            }
            if((getFragmentManager().findFragmentByTag(LengthConvertFragment.class.getName()) != null) && (lengthFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(lengthFragment);
                transaction.commit();
            }
            if((getFragmentManager().findFragmentByTag(MassConvertFragment.class.getName()) != null) && (massFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(massFragment);
                transaction.commit();
            }
            if((getFragmentManager().findFragmentByTag(SpeedConvertFragment.class.getName()) != null) && (speedFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(speedFragment);
                transaction.commit();
            }
            if((getFragmentManager().findFragmentByTag(VolumeConvertFragment.class.getName()) != null) && (volumeFragment != null)){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(volumeFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Latest consent dialog, dismissed by updateFragment and onDestroy.
     */
    private QKAlertDialog dialog = null;
    private enum fragmentEnum{
        CALCULATOR, CURRENCY,SPEED,LENGTH,MASS,VALUME,AREA
    }

    /**
     * Builds a non-cancelable dialog, so the user must press a button. Cancel restores the pick,
     * while OK stores show_dialog as 1, so later currency visits skip the dialog, and then
     * switches to the fragment the same way onDrawerClosed does.
     */
    private void showAlertDialog(final BaseFragment fragment, final String title){
         dialog = new QKAlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.clause_toast_body))
                .setNegativeButton(getResources().getString(R.string.button_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is dropped, so a later drawer close keeps the screen.
                        mFultureFragment = mCurrentFrgmentFlag;
                    }
                })
                .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpUtil.putInt(BaseActivity.this, "show_dialog", 1);
                        if (getFragmentManager().findFragmentByTag("currency") == null) {
                        }
                        // Shows the currencyFragment field; from onDrawerClosed this is the same
                        // object as the fragment parameter recorded as current below.
                        showFragment(currencyFragment);
                        local_conversion_title.setText(title);
                        updateTopBarLayout(false);
                        updateCurrentFragment(fragment);
                        mCurrentFrgmentFlag = mFultureFragment;
                        LOG.i(LOG_TAG,"showAlertDialog",mFultureFragment+" "+mCurrentFrgmentFlag);
                    }

                })
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Whenever the font scale is not 1, for example a system setting of 1.15, the configuration is
     * reset to defaults, so text in this activity keeps default sizes regardless of the system
     * font setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) { //非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= 17) {
                createConfigurationContext(newConfig);
            }else {
                res.updateConfiguration(newConfig , res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Rebuilds the layout and every view field, then rebuilds the shown fragment into the new
     * container.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_main);
        initView();
        updateFragment();
        // The new top bar shows the title of the converter on screen, as onDrawerClosed does.
        int[] titles = {0, R.string.menu_speed, R.string.menu_length, R.string.menu_area,
                R.string.menu_volume, R.string.menu_mass, R.string.menu_currency};
        // The calculator needs no title, because initView already left the top bar in calculator
        // state; titles[0] is never read. For example, flag 3 selects R.string.menu_area.
        if (mCurrentFrgmentFlag != FRAGMENT_CALCULATOR) {
            local_conversion_title.setText(getResources().getString(titles[mCurrentFrgmentFlag]));
            updateTopBarLayout(false);
        }
    }
}
