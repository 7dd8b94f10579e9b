/*
 * Front-camera mirror screen. It fixes the orientation from saved preferences or a one-time
 * display probe, builds the preview, control buttons and navigation drawer, and reacts to taps on
 * them. When the wanted orientation differs from the current one, orientationMismatch is set, and
 * onCreate and the lifecycle callbacks that check it return early, leaving setup to a later pass.
 * Settings such as orientation, rotation and a launch count live in default SharedPreferences.
 * Saving goes through a storage-permission check into ScreenCapture.captureView, and sharing reads
 * the path that capture stored.
 */
package kr.teltevex.mirror;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 스마트 미러
 */

public class SmartMirror extends AppCompatActivity implements View.OnClickListener {

    /**
     * Mirrors the islandscape preference; static, so it outlives an activity instance, and it is
     * reread in every onCreate.
     */
    protected static boolean isLandscape = false;
    /**
     * Loaded from iseffectlight in onStart; when false, button sounds are skipped and ad volume is
     * set to 0.
     */
    protected static boolean isEffectLight = true;
    /**
     * The black-and-white level the seek bar and preview are reset to in onResume.
     */
    static int defaultBwLevel = 4;
    /**
     * Border-light cycle position: 0 off, 1 shown, 2 shown after a redraw; the next tap after 2
     * returns it to 0.
     */
    protected static int borderLightState = 0;


    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    /**
     * Static so the static applyBwLevel can reach it; cleared in onDestroy.
     */
    private static Preview preview;
    private static View finderView;
    private View borderView;
    private SeekBar bwSeekBar;

    private ImageView saveButton, freezeButton, effectButton, rotateButton, shareButton, borderLightButton;

    /**
     * Padding from AppDialogs.getIconSize, used above the rotate and share buttons and the drawer.
     */
    private int topPadding;

    // 드로어
    ListView drawerList;
    DrawerLayout drawerLayout;
    FrameLayout drawerContainer;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerItem[] menuItems;

    /**
     * Built with this activity during construction; its pool is initialised in onStart and
     * released in onStop.
     */
    private SoundPlayer soundPlayer = new SoundPlayer(this);

    /**
     * Counts rotate taps; Preview.rotate receives the raw count, while onDestroy saves only the
     * value modulo 4.
     */
    private int rotateCount = 0;

    /**
     * Set in onCreate when the screen is in the opposite orientation to the one being requested.
     */
    private boolean orientationMismatch = false;

    /**
     * Width from the display probe, cached as a string under devicewidth; 0 means the probe has
     * not been run yet.
     */
    private float deviceWidth;
    /**
     * Decides, together with isLandscape, whether the title and the drawer's top padding are kept.
     */
    private static boolean isSensor30;

    private InterstitialAd interstitialAd;
    /**
     * Set once the back key shows the interstitial, so it is shown at most once per instance and
     * onResume stops resetting the seek bar afterwards.
     */
    private boolean adShown = false;
    private boolean adFlag = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        try {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The stored choice is used first; the probe below can still force landscape when no width
        // is cached.
        isLandscape = prefs.getBoolean("islandscape", false);

        Configuration config = getResources().getConfiguration();

        if (isLandscape) {
            // Configuration.orientation is 1 for portrait and 2 for landscape, so an odd value
            // here means the screen is portrait while landscape is wanted.
            if (config.orientation % 2 == 1) orientationMismatch = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandscape = true;
        } else {
            // An even value, landscape or undefined 0, while portrait is wanted.
            if (config.orientation % 2 == 0) orientationMismatch = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        //================
        // 디바이스 확인 //
        //================

        deviceWidth = Float.valueOf(prefs.getString("devicewidth", "0"));
        isSensor30 = prefs.getBoolean("issensor30", false);
        // Defaults to 2 for one device model and 0 for others, until a rotation has been saved.
        rotateCount = prefs.getInt("rotatemirror", "Nexus 5X".equals(android.os.Build.MODEL) ? 2 : 0);

        // Runs only with no cached width. Landscape is forced when the width exceeds 170, or, on
        // sensor30 devices, when it exceeds 150 or is negative. So 180 forces it on any device,
        // while 160 and −1 do so only with sensor30. The results are saved so later launches skip
        // the probe.
        if (deviceWidth == 0) {
            DisplayProbe probe = new DisplayProbe(this);
            deviceWidth = probe.getDeviceWidth();
            isSensor30 = probe.isSensor30();
            if (deviceWidth > 170.0f
                || isSensor30 && (deviceWidth > 150.0f || deviceWidth < 0.0f)) {
                // 화면이 큰 기기는 가로화면 모드로 설정
                isLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Forcing landscape while the screen is still portrait marks this pass as
                // mismatched, so the rest of onCreate is skipped.
                orientationMismatch = config.orientation % 2 == 1;
            }
            prefsEditor.putString("devicewidth", "" + deviceWidth);
            prefsEditor.putBoolean("issensor30", isSensor30);
            prefsEditor.putBoolean("islandscape", isLandscape);
            prefsEditor.apply();
        }

        // Returning here skips all view setup, so fields such as bwSeekBar and preview stay unset
        // for this instance.
        if (orientationMismatch) return;

        //========================
        // 카운트, 광고 및 평가 //
        //========================

        int smartCount = prefs.getInt("smartcount", 0);
        boolean smartComment = prefs.getBoolean("smartcomment", true);

        // Only a fresh launch counts; an instance recreated with a saved bundle does not raise the
        // count.
        if (savedInstanceState == null) {
            prefsEditor.putInt("smartcount", ++smartCount);
            prefsEditor.apply();
        }

        // The rating dialog appears at counts 6, 10, 14 and 18: 10 gives (10 − 6) % 4 = 0, 12
        // gives 2, and counts above 20 never qualify. The light theme is applied only while the
        // dialog is built, then the transparent theme is restored.
        if (smartComment && AppDialogs.isNetworkConnected(this) && smartCount >= 6 && (smartCount - 6) % 4 == 0 && smartCount <= 20) {
            setTheme(R.style.MyTheme_Light);
            AppDialogs.showRateDialog(this);
            setTheme(R.style.MyTheme_TRANSPARENT);
        }


        //===================
        // 뷰 및 옵션 패널 //
        //===================

        setContentView(R.layout.mirror);

        Preview.setLandscape(isLandscape);
        Preview.reset();
        Preview.setRotation(rotateCount);

        preview = (Preview) findViewById(R.id.preview_mirror);
        finderView = findViewById(R.id.finder_mirror);

        topPadding = AppDialogs.getIconSize(this, isLandscape);

        bwSeekBar = (SeekBar) findViewById(R.id.seekbar_bw);
        bwSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb));
        bwSeekBar.setOnSeekBarChangeListener(new BwLevelListener());

        saveButton = (ImageView) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        // Only the icon changes when storage is not mounted; the button still responds to taps.
        if (!ScreenCapture.isStorageMounted())
            saveButton.setImageResource(R.drawable.light_save_off);

        freezeButton = (ImageView) findViewById(R.id.button_freeze);
        freezeButton.setOnClickListener(this);

        effectButton = (ImageView) findViewById(R.id.button_effect);
        effectButton.setOnClickListener(this);

        rotateButton = (ImageView) findViewById(R.id.button_rotate);
        rotateButton.setPadding(10, topPadding, 10, 10);
        rotateButton.setOnClickListener(this);

        borderView = findViewById(R.id.view_border);
        borderLightButton = (ImageView) findViewById(R.id.button_borderlight);
        borderLightButton.setOnClickListener(this);
        borderLightState = 0;

        shareButton = (ImageView) findViewById(R.id.button_share);
        shareButton.setOnClickListener(this);
        shareButton.setPadding(10, topPadding, 10, 10);

        // finish() only schedules closing, so the rest of onCreate still runs on a device without
        // a front camera.
        if (!getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            AppDialogs.showToastAndVibrate(this, "There is no Front camera!!\nYou cannot use a Mirror app.");
            finish();
        }




        //=================
        // 메뉴 아이템들 //
        //=================

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContainer = (FrameLayout) findViewById(R.id.drawer_include);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        try {

            // A NameNotFoundException leaves the version label unset.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView txtVersion = (TextView) findViewById(R.id.drawer_text);
            if (txtVersion != null) {
                txtVersion.setText("ver ".concat(info.versionName));
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The from-keys icon and item must match the keys buildDrawerItems puts in each map.
        SimpleAdapter adapter = new SimpleAdapter(this, buildDrawerItems(), R.layout.drawer_list_item,
                new String[]{"icon", "item"}, new int[]{R.id.drawer_icon, R.id.drawer_item});

        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        drawerList.setDivider(new ColorDrawable(0xffcccccc));
        drawerList.setDividerHeight(3);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(!(isLandscape && !isSensor30));  // hidden in landscape unless sensor30

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);

        // 세로창이면 탑패딩값 있음 ; 가로창은 타이틀 없음
        if (!isLandscape || isSensor30) drawerContainer.setPadding(0, topPadding, 0, 0);

        //================
        // 기타 초기화 //
        //================
        finderView.setBackgroundColor(Color.TRANSPARENT);

        //광고
        if(AppDialogs.isNetworkConnected(this)) {
            // Without a network connection interstitialAd stays null, and the back key then keeps
            // its default behaviour.
            try {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdCloseListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppDialogs.showExpiryDialog(this);

        AppDialogs.requestCameraPermission(this);

    }


    /**
     * Called by AdCloseListener when the ad closes or the user leaves through it: the mirror
     * finishes 300 ms later. new Handler() binds to the calling thread's Looper, so this must be
     * called on a thread that has one.
     */
    static void postDelayedTask(SmartMirror mirror) {
        new Handler().postDelayed(new FinishActivityTask(mirror), 300L);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is the case onOptionsItemSelected handles, and as the only item added here it is
        // the one onPrepareOptionsMenu retitles through getItem(0).
        MenuItem modeItem = menu.add(0, 1, 0, R.string.menu_landscape);
        modeItem.setIcon(R.drawable.drawer_mode);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An instance that stopped early in onCreate skips saving the rotation.
        if (orientationMismatch) return;
        // Stored modulo 4, so 7 taps from 0 save 3.
        prefsEditor.putInt("rotatemirror", rotateCount % 4);
        prefsEditor.apply();
        // The static view fields would keep this activity alive.
        preview = null;
        finderView = null;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press with a loaded interstitial shows it and consumes the key; later
        // presses, or presses with no ad loaded, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !adShown) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                adShown = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button before the menu item is checked.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case 1:
                // The flipped value is saved before the orientation request, so the next onCreate
                // reads the new choice.
                isLandscape = !isLandscape;
                prefsEditor.putBoolean("islandscape", isLandscape);
                prefsEditor.apply();
                setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onPause() {
        super.onPause();
        if (orientationMismatch) return;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        try {

            if (drawerToggle != null) {
                drawerToggle.syncState();
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }


    //======================
    // 옵션 메뉴 타이틀 갱신
    //======================
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The title names the orientation the item will switch to.
        menu.getItem(0).setTitle(isLandscape ? R.string.menu_portrait : R.string.menu_landscape);

        return true;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Code 1 carries the camera result. A grant closes this instance and starts a new one
            // 500 ms later through RestartActivityTask; a denial shows an error and plays sound 5.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();
                    (new Handler()).postDelayed(new RestartActivityTask(this), 500);
                    return;
                } else {
                    Toast.makeText(this, getString(R.string.permission_error) + " (camera)", Toast.LENGTH_LONG).show();
                    if (soundPlayer != null) soundPlayer.playSound(5);
                    return;
                }
            }

            // Code 2 carries the storage result. A grant runs the capture that onClick could not
            // run yet: sound 3, the current frame as preview background during captureView, then
            // the share button if a save started.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ScreenCapture.isStorageMounted()) {
                        if (isEffectLight && soundPlayer != null)
                            soundPlayer.playSound(3);
                    }

                    View v = findViewById(android.R.id.content); // root view
                    if (preview != null) {
                        preview.setBackgroundDrawable(
                                new BitmapDrawable(getResources(), Preview.getFrameBitmap()));
                        boolean captured = ScreenCapture.captureView(this, v, "mirror");
                        preview.setBackgroundDrawable(null);
                        if (captured && shareButton != null)
                            shareButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    Toast.makeText(this, getString(R.string.permission_error) + " (storage)", Toast.LENGTH_LONG).show();
                    if (soundPlayer != null) soundPlayer.playSound(5);
                    return;
                }
            }
        }

    }




    @Override
    protected void onResume() {

        super.onResume();

        if (orientationMismatch) return;

        // After the back-key ad has been shown, coming back keeps the current black-and-white
        // level instead of resetting it.
        if (!adShown) {
            bwSeekBar.setProgress(defaultBwLevel);
            applyBwLevel(defaultBwLevel);
        }
    }



    /**
     * Does nothing while no preview is attached, such as after onDestroy has cleared it.
     */
    static void applyBwLevel(int level) {
        if (preview != null)
            preview.setBwLevel(level);
    }




    @Override
    protected void onStart() {

        super.onStart();

        if (orientationMismatch) return;

        // Paired with releaseWakeLock in onStop; both are skipped for an instance that stopped
        // early in onCreate.
        AppDialogs.acquireWakeLock(this);

        isEffectLight = prefs.getBoolean("iseffectlight", true);
        // Ads play at 15% volume when effects are on and are muted otherwise.
        MobileAds.setAppVolume(isEffectLight ? 0.15f : 0.0f);

        //================
        // 사운드
        //================
        soundPlayer.initSoundPool();

    }




    @Override
    protected void onStop() {
        super.onStop();

        if (orientationMismatch) return;

        AppDialogs.releaseWakeLock();

        if (soundPlayer != null) soundPlayer.releaseSoundPool();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) return;

        // Runs each time the window gains focus. A control is hidden when Preview reports its
        // feature unavailable, and the null checks cover an instance whose onCreate returned
        // early.
        if (!Preview.isBwAvailable() && bwSeekBar != null)
            bwSeekBar.setVisibility(View.INVISIBLE);

        if (!Preview.isEffectAvailable() && effectButton != null)
                effectButton.setVisibility(View.GONE);

    }




    //=====================
    // 버튼 클릭 이벤트
    //=====================
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_save:
                // Requested on every tap. With permission already held, the capture below runs at
                // once; otherwise it runs from onRequestPermissionsResult code 2 after a grant.
                AppDialogs.requestStoragePermission(this);

            if (ScreenCapture.hasWritePermission(this)) {

                if (ScreenCapture.isStorageMounted()) {
                    if (isEffectLight && soundPlayer != null)
                            soundPlayer.playSound(3);  // 사운드 재생
                }

                View prev = findViewById(android.R.id.content); // root view
                // The frame bitmap serves as background only while captureView runs. captureView
                // builds and watermarks the root view's drawing cache before returning, and the
                // background is cleared right after.
                preview.setBackgroundDrawable(
                        new BitmapDrawable(getResources(), Preview.getFrameBitmap()));
                boolean captured = ScreenCapture.captureView(this, prev, "mirror");
                preview.setBackgroundDrawable(null);
                // Share becomes visible once a save has started, before its result is known.
                if (captured && shareButton != null) shareButton.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.button_freeze:
                if (isEffectLight && soundPlayer != null)
                    soundPlayer.playSound(0);  // 사운드 재생
                startActivity(new Intent(this, FreezeActivity.class));
                break;

            case R.id.button_effect:
                if (isEffectLight && soundPlayer != null)
                    soundPlayer.playSound(0);  // 사운드 재생
                Preview.toggleEffect();
                break;

            case R.id.button_rotate:
                if (isEffectLight && soundPlayer != null)
                    soundPlayer.playSound(0);  // 사운드 재생
                // Pre-incremented, so the first tap from 0 passes 1.
                Preview.rotate(++rotateCount);
                break;

            case R.id.button_share:
                if (isEffectLight && soundPlayer != null)
                    soundPlayer.playSound(0);  // 사운드 재생
                ScreenCapture.shareScreenshot(this, getString(R.string.menu_sharewith));
                break;

            case R.id.button_borderlight:
                if (isEffectLight && soundPlayer != null)
                    soundPlayer.playSound(0);  // 사운드 재생
                // Taps cycle through 1, which shows the border and the on icon; 2, which only
                // redraws it; and 3, which hides it, sets the off icon and resets the state to 0.
                switch (++borderLightState) {

                    case 1:
                        borderView.setVisibility(View.VISIBLE);
                        borderLightButton.setImageResource(R.drawable.light_border_on);
                        break;

                    case 2:
                        borderView.postInvalidate();
                        break;

                    case 3:
                        borderView.setVisibility(View.INVISIBLE);
                        borderLightButton.setImageResource(R.drawable.light_border_off);
                        borderLightState = 0;
                        break;
                }

                break;

        }


    }


    //==============================
    // 드로어 메뉴 아이템 몇 개 구성
    //==============================
    private List<Map<String, Object>> buildDrawerItems() {
        List<Map<String, Object>> items = new ArrayList<>();

        // 문자열이 길거나 일본어인 경우 좁은폭에서 글씨가 들어가도록 줄바꿈 처리
        String localStr = Locale.getDefault().toString();
        // The feedback label is built from two strings and may need wrapping for narrow drawers.
        String menuFeed = getString(R.string.send_email) + " / " + getString(R.string.send_feedback);

        // Labels over 22 characters, or any label under the ja_JP locale, break after the slash: a
        // 25-character label becomes two lines while a 16-character one stays on one.
        if (menuFeed.length() > 22 || localStr.equals("ja_JP"))
            menuFeed = getString(R.string.send_email) + " /\n" + getString(R.string.send_feedback);

        // Each entry becomes one map under the keys icon and item, in this order, for the
        // SimpleAdapter.
        menuItems = new DrawerItem[]{
                new DrawerItem(getString(R.string.visit_youtube), R.drawable.drawer_youtube),
                new DrawerItem(getString(R.string.visit_homepage), R.drawable.drawer_blog),
                new DrawerItem(getString(R.string.menu_getpro), R.drawable.drawer_getpro),
                new DrawerItem(getString(R.string.more_apps), R.drawable.drawer_moreapps),
                new DrawerItem(getString(R.string.menu_settings), R.drawable.drawer_settings),
                new DrawerItem(menuFeed, R.drawable.drawer_email),
                new DrawerItem(getString(R.string.menu_share), R.drawable.drawer_share)
        };

        for (DrawerItem drawerItem: menuItems) {
            Map<String, Object> item = new HashMap<>();
            item.put("icon", drawerItem.icon);
            item.put("item", drawerItem.label);
            items.add(item);
        }

        return items;
    }

}
