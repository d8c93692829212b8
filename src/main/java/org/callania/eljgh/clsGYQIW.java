/*
 * Shows one app's lessons as a list built from a listdata.xml file on external storage, sorted by
 * each lesson's order value, where a per-lesson lock decides whether a tap opens the lesson. The
 * current lock of each lesson id lives in mapLocks: LoadSettings fills it from preferences at the
 * start of onCreate, the XML locks are then merged in, and SaveSettings writes it back in onStop
 * and after a survey or video unlock. The Pollfish and Vungle callbacks update the availability
 * flags and mapLocks, push the flags to adStateListener (the list adapter) and redraw the list. A
 * tap checks the row's lock, may ask a yes/no question, and then starts classWNJXYC with the
 * lesson's extras. PromoteAsyncTask separately picks a not-yet-installed app from a promotion XML
 * and sets promoteReady when done.
 */
package org.callania.eljgh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.callania.eljgh.adapters.AvailabilityListener;
import org.callania.eljgh.adapters.LockedItemAdapter;
import org.callania.eljgh.adapters.LockItemAdapter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class clsGYQIW
        extends Activity
        implements PollfishSurveyCompletedListener,
        PollfishClosedListener,
        PollfishSurveyReceivedListener,
        PollfishOpenedListener,
        EventListener {

    /**
     * Identifier from the launching intent's "appid" extra, used to build the asset folder name
     * and passed on to each lesson; 0 makes onCreate call finish().
     */
    private int AppID;

    String[] arTitle;
    int[] arSteps;
    int[] arID;
    int[] arRate;
    String[] arImg;
    /**
     * XML lock value per parsed lesson, in document order and parallel to arID, arTitle and the
     * other arrays.
     */
    int[] arLock;
    int[] arOrder;

    ListView lstMain;
    ResourceLoader resources;
    private AppHelper mtools;
    String appID;
    int currentVersion;
    int lastVersion;
    int appStoreID;
    String promoteText;
    String promotePackage;
    static clsGYQIW activity;

    /**
     * Lock types matching the numbers in each lesson's lock element; the click handler switches on
     * them, and LOCK_NO in mapLocks marks a lesson as unlocked.
     */
    final int LOCK_NO = 0;
    final int LOCK_RATE = 1;
    final int LOCK_BUY = 2;
    final int LOCK_POLL = 3;
    final int LOCK_VIDEO = 4;
    final int LOCK_PROMOTE = 5;


    final String ATTRIBUTE_NAME_TEXT = "text";
    final String ATTRIBUTE_NAME_TEXT2 = "text2";
    final String ATTRIBUTE_NAME_IMAGE = "image";
    final String ATTRIBUTE_NAME_RATE = "rate";
    final String ATTRIBUTE_NAME_RATE2 = "ratedescr";
    final String ATTRIBUTE_NAME_LOCK = "lock";

    final String ATTRIBUTE_NAME_ORDER = "order";
    final String ATTRIBUTE_NAME_ID = "id";
    final String ATTRIBUTE_NAME_STEPS = "steps";
    final String LOG_TAG = "myLogs";

    /**
     * Indexed by rate minus one, so XML rates must lie in 1..5; a rate of 3 selects "rate3".
     */
    String[] RateImage = new String[]{"rate1", "rate2", "rate3", "rate4", "rate5"};

    private boolean isSurveyAvailable = false;
    /**
     * Id of the lesson waiting on a survey to unlock it, or -1 when none; set when the user agrees
     * to take a survey.
     */
    private int nCurrentSurvey = -1;
    /**
     * Lesson id to current lock value; it is shared with the adapter so rows can draw their lock
     * state, and it is persisted as "map_<id>" preference entries.
     */
    Map<Integer, Integer> mapLocks = new HashMap<>();

    boolean isVideoAvailable = false;
    /**
     * Id of the lesson waiting on a rewarded video, or -1 when none.
     */
    private int nCurrentVideo = -1;
    boolean isDebuggable = false;
    protected boolean amazonVersion = false;

    View ad;
    boolean promoteReady = false;

    boolean bShowMoreApps = false;
    /**
     * Counts lesson opens that count towards the fullscreen ad; reset to 0 each time it reaches 3.
     */
    int lessonShowCounter = 0;
    /**
     * False when no ad view could be attached in onCreate, so onResume tries again.
     */
    boolean hasAd = true;

    /**
     * The list adapter, set in onCreate, which receives survey and video availability changes to
     * update the rows.
     */
    private AvailabilityListener adStateListener = null;

    final VunglePub vunglePub = VunglePub.getInstance();

    @Override
    protected void onStart() {
        super.onStart();

        // Each Flurry session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry));


    }

    @Override
    protected void onStop() {
        super.onStop();


        // Persists mapLocks whenever the activity leaves the screen, so unlocks survive the
        // process being killed.
        SaveSettings();

        FlurryAgent.onEndSession(this);


    }

    @Override
    public void onPollfishSurveyCompleted(boolean b) {
        Log.d("Pollfish", "onPollfishSurveyCompleted");
        Log.d("Pollfish", "init(complete)");

        // Pollfish is re-initialized and hidden after each survey so its panel stays out of view
        // until a click calls PollFish.show().
        PollFish.init(this, getResources().getString(R.string.key_pollfish),
                Position.BOTTOM_LEFT, 0);

        PollFish.hide();

        // Only one survey is treated as available at a time; a new one is reported through
        // onPollfishSurveyReceived.
        isSurveyAvailable = false;

        if (adStateListener != null) { adStateListener.OnSurveyAvailableChange(false); }

        // The lesson the survey was taken for gets LOCK_NO, which the click handler and the
        // onCreate merge both treat as unlocked; nCurrentSurvey goes back to -1 so a later
        // completion unlocks nothing else.
        if (nCurrentSurvey >= 0) { if (mapLocks.containsKey(nCurrentSurvey)) {  mapLocks.remove(nCurrentSurvey);  }  mapLocks.put(nCurrentSurvey, 0);  nCurrentSurvey = -1; }
        lstMain.invalidateViews();
        SaveSettings();
    }

    @Override
    public void onPollfishClosed() {
        // Closing the panel re-initializes and hides it like a completion, but unlocks nothing and
        // leaves nCurrentSurvey set, so a later completion still unlocks that lesson.
        Log.d("Pollfish", "onPollfishClosed");

        PollFish.init(this, getResources().getString(R.string.key_pollfish),
                Position.BOTTOM_LEFT, 0);

        PollFish.hide();
    }

    @Override
    public void onPollfishSurveyReceived(boolean b) {
        Log.d("Pollfish", "onPollfishSurveyReceived");

        if (adStateListener != null) { adStateListener.OnSurveyAvailableChange(true); }

        // The panel is hidden at once; it is shown only after the user agrees in the LOCK_POLL
        // dialog.
        isSurveyAvailable = true;
        PollFish.hide();

        // Redraws the rows so survey-locked lessons reflect that a survey can now be taken.
        lstMain.invalidateViews();
    }

    @Override
    public void onPollfishOpened() {
        Log.d("Pollfish", "onPollfishOpened()");
    }

    @Override
    protected void onPause(){
        super.onPause();
        vunglePub.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();

        Log.d("Pollfish", "init (resume)");

        // Initializes Pollfish on each resume; this call passes 5 as the last argument where the
        // other calls pass 0.
        PollFish.init(this, getResources().getString(R.string.key_pollfish),
                Position.BOTTOM_LEFT, 5);

        PollFish.hide();
        vunglePub.onResume();

        // Video availability is re-read on each resume and pushed to the adapter so the
        // video-locked rows match it.
        isVideoAvailable = vunglePub.isAdPlayable();

        if (adStateListener != null) {
            adStateListener.OnVideoAvailableChange(isVideoAvailable);
        }

        // Retries attaching the banner only while none is shown and the device is online; hasAd is
        // set once it is attached.
        if (!hasAd) {
            boolean online = mtools.isOnline();

            if (StartActivity.activity != null & online) {

                LinearLayout BGLayout = (LinearLayout) findViewById(R.id.bglist);

                StartActivity.activity.setAdView(BGLayout); hasAd = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A home key press cancels loads on actZIOGNGO's activity and is consumed; every other key
        // goes to the default handling, and true is returned for all keys.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    actZIOGNGO.activity.cancelLoads();
                    return true;
            }
        }

        super.onKeyDown(keyCode, event);

        return true;
    }




































    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // LoadSettings must run before the lock merge further down, which depends on the stored
        // entries in mapLocks.
        resources = new ResourceLoader(this); mtools = new AppHelper(this); LoadSettings(); appID = getPackageName();

         Bundle bExtras = getIntent().getExtras(); AppID = bExtras.getInt("appid");

        if (AppID == 0) {
            finish();
        }

        activity = this; appStoreID = mtools.getAppStoreID();

        LinearLayout BGLayout = (LinearLayout) findViewById(R.id.bglist);

        boolean online = mtools.isOnline();

        if (StartActivity.activity != null & online) {

            StartActivity.activity.setAdView(BGLayout);

        } else {

            hasAd = false;
        }

        // Screen size drives the list padding; with a width of 1080 and a height of 1920 the
        // H9D/H4D padding is 49 left, 53 top, 43 right and 53 bottom.
        Display display = getWindowManager().getDefaultDisplay(); int width = display.getWidth();
        int height = display.getHeight();

        lstMain = (ListView) findViewById(R.id.list);
        lstMain.setBackgroundDrawable(resources.getDrawable("bg"));

        if (getString(R.string.serie).equals("H9D") || getString(R.string.serie).equals("H4D")) {
            lstMain.setPadding(width / 22, height / 36, width / 25, height / 36);
            lstMain.setDivider(resources.getDrawable("separator"));

        } else {
            lstMain.setPadding(width / 80, height / 80, width / 80, height / 80);
            lstMain.setDivider(getResources().getDrawable(android.R.color.transparent));
            lstMain.setDividerHeight(8);

        }

        vunglePub.init(this, getResources().getString(R.string.key_vungle));
        vunglePub.setEventListeners(this);


        isVideoAvailable = vunglePub.isAdPlayable();
        // Asset folder for this app, padded to two digits and lower-cased: AppID 5 gives
        // ".../assets/app05/".
        String strPath = new StringBuilder().append(resources.extStore.getAbsolutePath()).append("/assets/").append(String.format("app%02d", AppID).toLowerCase()).append("/").toString(); Document document = null;

        // An unreadable listdata.xml ends the activity, since the list cannot be built without it.
        try {
            document = AppHelper.getXMLDocument(new FileInputStream(new StringBuilder().append(strPath).append("listdata.xml").toString()));


        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }

        Element rootElement = document.getDocumentElement();
        NodeList nList = rootElement.getElementsByTagName("lesson");
         // All lesson arrays are sized to the number of lesson elements and filled by the same
         // index.
         int count = nList.getLength(); arID = new int[count]; arTitle = new String[count]; arSteps = new int[count]; arLock = new int[count]; arRate = new int[count]; arOrder = new int[count];


        for (int temp = 0; temp < nList.getLength(); temp++) {

            Node nNode = nList.item(temp);

            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;

                // the lesson id is either a child element or an attribute
                try {
                    arID[temp] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());

                } catch (NullPointerException e) {
                    arID[temp] = Integer.parseInt(eElement.getAttribute("id"));
                }

                // localized title first, plain "name" as fallback
                try {
                    // Reads a title for the device country, such as name_DE, and falls back to the
                    // plain name element when that element is missing.
                    arTitle[temp] = eElement.getElementsByTagName("name_" + resources.locale.getCountry()).item(0).getTextContent().toString();

                } catch (NullPointerException e) {
                    arTitle[temp] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
                }

                // Turns a literal backslash-n in the XML text into a real line break.
                arTitle[temp] = arTitle[temp].replace("\\n", System.getProperty("line.separator"));

                // steps, rate, lock and order are required child elements; each must hold an
                // integer.
                arSteps[temp] = Integer.parseInt(eElement.getElementsByTagName("steps").item(0).getTextContent());


                arRate[temp] = Integer.parseInt(eElement.getElementsByTagName("rate").item(0).getTextContent());


                arLock[temp] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());

                arOrder[temp] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
            }
        }

        lstMain = (ListView) findViewById(R.id.list);
        // A series-specific background bg_<serie>.png in the asset folder replaces the default
        // one, except for the H10D series; whether it exists is also passed to LockItemAdapter.
        File f = new File(new StringBuilder().append(strPath).append("bg_").append(getString(R.string.serie).toLowerCase()).append(".png").toString());

        if (f.exists()) {
            if (getString(R.string.serie).equals("H10D")) {
                lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
            } else {
                lstMain.setBackgroundDrawable(new BitmapDrawable(new StringBuilder().append(strPath).append("bg_").append(getString(R.string.serie).toLowerCase()).append(".png").toString()));
            }

        } else {
            lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
        }

        String[] arImg = new String[count];

        for (int temp = 0; temp < count; temp++) {
            // Icon path per lesson, for example lesson id 12 gives ".../app05/lesson12/icon.png".
            arImg[temp] = new StringBuilder().append(strPath).append(String.format("lesson%02d/icon.png", arID[temp])).toString();
        }

        String strSerie = resources.getString("app_series");
        String strTitle = resources.getString("app_category");
        nList = rootElement.getElementsByTagName("name");

        // A top-level name element in the XML overrides the app_category string in the title.
        if (nList.getLength() > 0) {
            strTitle = nList.item(0).getFirstChild().getNodeValue();
        }

        setTitle(new StringBuilder().append(strSerie).append(": ").append(strTitle).toString());

        String[] RateDescr = resources.getStringArray("diflevels");

        String[] arRatesImg = new String[count];
        String[] arRatesText = new String[count];

        for (int temp = 0; temp < count; temp++) {
            // Rate 2 picks "rate2" and the second difficulty text from the diflevels array.
            arRatesImg[temp] = RateImage[arRate[temp] - 1];
            arRatesText[temp] = RateDescr[arRate[temp] - 1];
        }

        // Each row is a map keyed by the ATTRIBUTE_NAME_ constants; the adapter and the click
        // handler read rows back through these keys.
        ArrayList<Map<String, Object>> data = new ArrayList<>(count);
        Map<String, Object> m;

        for (int temp = 0; temp < count; temp++) {
            m = new HashMap<>();
            m.put(ATTRIBUTE_NAME_TEXT, arTitle[temp]);


            m.put(ATTRIBUTE_NAME_TEXT2, new StringBuilder().append(arSteps[temp]).append(" ").append(resources.getString("steps")).toString());
            m.put(ATTRIBUTE_NAME_IMAGE, arImg[temp]);
            m.put(ATTRIBUTE_NAME_RATE, arRatesImg[temp]);
            m.put(ATTRIBUTE_NAME_RATE2, arRatesText[temp]);
            m.put(ATTRIBUTE_NAME_LOCK, arLock[temp]);
            m.put(ATTRIBUTE_NAME_ORDER, arOrder[temp]);
            m.put(ATTRIBUTE_NAME_ID, arID[temp]);
            m.put(ATTRIBUTE_NAME_STEPS, arSteps[temp]);
            data.add(m);
        }

        // Sorts rows by ascending order value; orders 3, 1, 2 are listed as 1, 2, 3, so list
        // positions follow order and not XML position.
        Collections.sort(data, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                return Integer.parseInt(lhs.get(ATTRIBUTE_NAME_ORDER).toString()) - Integer.parseInt(rhs.get(ATTRIBUTE_NAME_ORDER).toString());
            }
        });

        int LockID;
        int ID;

        // a stored unlock is kept; a stored lock follows the XML lock
        for (int i = 0; i < data.size(); i++) {
            LockID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_LOCK).toString()); ID = Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_ID).toString());

            if (!mapLocks.containsKey(ID)) {
                mapLocks.put(ID, LockID);
            } else {
                // A stored LOCK_NO (unlocked by a survey or a video) is kept. Any other stored
                // value is replaced by the XML lock, so a changed or lifted XML lock applies.
                if (mapLocks.get(ID) != LOCK_NO) {  mapLocks.remove(ID);  mapLocks.put(ID, LockID);

                }
            }
        }

        String[] from = {ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT2, ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_RATE,
                ATTRIBUTE_NAME_RATE2, ATTRIBUTE_NAME_LOCK, ATTRIBUTE_NAME_ORDER, ATTRIBUTE_NAME_ID};

        // The empty target array means the views are bound by the adapters themselves rather than
        // by from-to mapping.
        int[] to = {};

        // H9D and H4D use LockedItemAdapter, every other series uses LockItemAdapter; both take
        // the shared mapLocks and become adStateListener.
        if (getString(R.string.serie).equals("H9D") || getString(R.string.serie).equals("H4D")) {
            LockedItemAdapter sAdapter = new LockedItemAdapter(this, data, R.layout.li, from, to, mapLocks); lstMain.setAdapter(sAdapter);

            adStateListener = sAdapter;

        } else {
            LockItemAdapter sAdapter = new LockItemAdapter(this, data, R.layout.li, from, to, mapLocks, f.exists());

            lstMain.setAdapter(sAdapter);

            adStateListener = sAdapter;
        }

        // Pushes the current survey and video flags so the new adapter starts in step with them.
        adStateListener.OnSurveyAvailableChange(isSurveyAvailable);
        adStateListener.OnVideoAvailableChange(isVideoAvailable); lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int k = 0;

                // the "more apps" row shifts the list positions by one
                if (bShowMoreApps) {
                    // With the extra row on top, list position 1 maps to data index 0.
                    k = 1;
                }

                // The switch uses the row's XML lock; the survey and video cases then consult
                // mapLocks for an unlock that has already been earned.
                int LockID = Integer.parseInt(data.get(position - k).get(ATTRIBUTE_NAME_LOCK).toString());
                int ID = Integer.parseInt(data.get(position - k).get(ATTRIBUTE_NAME_ID).toString());
                int counter = Integer.parseInt(data.get(position - k).get(ATTRIBUTE_NAME_STEPS).toString());
                String Title = data.get(position - k).get(ATTRIBUTE_NAME_TEXT).toString();

                boolean bShowLesson = false; switch (LockID) {

                    case LOCK_NO:
                        bShowLesson = true;

                        break;

                    // A LOCK_BUY lesson opens just like an unlocked one.
                    case LOCK_BUY:
                        String dlg_title = resources.getString("dlg_buypro_title");

                        String dlg_msg = resources.getString("dlg_buypro_msg");

                        bShowLesson = true;


                        break;

                    case LOCK_RATE:
                        // AppSettings.isLocked is one flag for all rate-locked lessons; agreeing
                        // clears it, saves it and opens the rating page, but this tap does not
                        // open the lesson, the next one does.
                        if (AppSettings.isLocked) {
                            String dlg_title1 = resources.getString("dlg_unlock_title");
                            String dlg_msg1 = resources.getString("dlg_unlock_msg");

                            if (mtools.getYesNoWithExecutionStop(dlg_title1, dlg_msg1)) {
                                if (AppSettings.isLocked) {
                                    AppSettings.isLocked = false;

                                    AppSettings.SaveSettings();
                                }

                                bShowLesson = false;  mtools.openRateApp();  lstMain.invalidateViews();

                            } else {
                                bShowLesson = false;
                            }

                        } else {
                            bShowLesson = true;
                        }


                        break;

                    case LOCK_POLL:
                        // A lesson whose stored lock is no longer LOCK_POLL, such as one set to 0
                        // after a survey, opens directly.
                        if (mapLocks.containsKey(ID)) {
                            if (mapLocks.get(ID) != LOCK_POLL) {
                                bShowLesson = true;
                            } else {
                                bShowLesson = false;
                            }

                        } else {
                            bShowLesson = true;
                        }

                         // When no survey is available the lesson opens anyway; the dialog appears
                         // only when the lesson is still locked and a survey is ready. On yes,
                         // nCurrentSurvey records the lesson that onPollfishSurveyCompleted will
                         // unlock.
                         if (!isSurveyAvailable | bShowLesson) { bShowLesson = true;

                        } else {
                            String dlg_title2 = resources.getString("dlg_poll_title");
                            String dlg_msg2 = resources.getString("dlg_poll_msg");

                            if (mtools.getYesNoWithExecutionStop(dlg_title2, dlg_msg2)) {
                                nCurrentSurvey = ID; Log.d("Pollfish", "Show panel");

                                PollFish.show();

                                bShowLesson = false;

                            } else {
                                bShowLesson = false;
                            }

                        }


                        break;

                    case LOCK_VIDEO:
                        // Same pattern as the survey case: an earned unlock or no playable video
                        // opens the lesson, otherwise the user is asked to watch a video, and
                        // nCurrentVideo records which lesson onVideoView should unlock.
                        if (mapLocks.containsKey(ID)) {
                            if (mapLocks.get(ID) != LOCK_VIDEO) {
                                bShowLesson = true;
                            } else {
                                bShowLesson = false;
                            }
                        } else {
                            bShowLesson = true;
                        }


                        if (!isVideoAvailable | bShowLesson) {
                            bShowLesson = true;
                        } else {
                            String dlg_title3 = resources.getString("dlg_video_title");

                            String dlg_msg3 = resources.getString("dlg_video_msg");

                            if (mtools.getYesNoWithExecutionStop(dlg_title3, dlg_msg3)) {

                                nCurrentVideo = ID;

                                Log.v(LOG_TAG, "show vungle video: " + nCurrentVideo); vunglePub.playAd();

                                bShowLesson = false;

                            } else {
                                bShowLesson = false;
                            }

                        }


                        break;

                    case LOCK_PROMOTE:
                        Log.v(LOG_TAG, "LOCK_PROMOTE CLick");

                        bShowLesson = true;

                        break;
                }

                if (bShowLesson) {
                    // lessons opened through a survey or a video don't count towards the fullscreen ad
                    boolean showAd = true & (LockID != LOCK_POLL) & (LockID != LOCK_VIDEO);

                    if (showAd) {
                        lessonShowCounter++;
                    }

                    if (lessonShowCounter >= 3) {
                        lessonShowCounter = 0; if (StartActivity.activity != null) StartActivity.activity.showAdFullscreen();


                    }

                    Intent intent = new Intent(clsGYQIW.this, classWNJXYC.class);

                    intent.putExtra("title", Title);
                    intent.putExtra("appid", AppID);
                    intent.putExtra("lessonid", ID);
                    // Passes the lesson's step count plus one as "counter", so a 10-step lesson
                    // sends 11.
                    intent.putExtra("counter", counter + 1);
                    startActivity(intent);
                }
            }
        });

        lstMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = " + id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {  Log.d(LOG_TAG, "itemSelect: nothing");
            }

        });

    }

    /**
     * Rebuilds mapLocks from every preference key starting with "map_"; "map_12" with value "0"
     * becomes lesson 12 unlocked, and other keys are ignored.
     */
    private void LoadSettings() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        mapLocks.clear();

        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            if (null == entry.getKey()) {
                continue; }

            String key = entry.getKey().toString();

            if (key.startsWith("map_")) {
                key = key.replace("map_", "");

                Log.v(LOG_TAG, "LOAD key: " + Integer.parseInt(key) + " value: " + Integer.parseInt(entry.getValue().toString()));


                // Values are read through toString because SaveSettings stores them as strings.
                mapLocks.put(Integer.parseInt(key), Integer.parseInt(entry.getValue().toString()));

            }
        }
    }

    /**
     * Writes every entry as "map_<id>" with the lock as a string; keys are only added or
     * overwritten, never removed, and commit writes synchronously.
     */
    private void SaveSettings() {

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (!mapLocks.isEmpty()) {
            for (int key : mapLocks.keySet()) {
                editor.putString("map_" + key, mapLocks.get(key).toString());

            }
        }

        editor.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The rate item is added only when the market link is non-empty, so it is always item 0
        // when present.
        if (mtools.getMarketURI().length() > 0) {
            menu.add(resources.getString("menu_rate_app"));
            menu.getItem(0).setIcon(resources.getDrawable("ico_menu_rate"));

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String itemId = (String) item.getTitle();

        // Menu items are matched by title, so the item must use the same resource string as when
        // it was added.
        if (itemId.equals(resources.getString("menu_rate_app"))) {

            if (AppSettings.isLocked) {
                // Rating from the menu also clears the shared flag, so every rate-locked lesson
                // opens from then on.
                AppSettings.isLocked = false; AppSettings.SaveSettings();
            }

            mtools.openRateApp();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Redraws the rows when focus returns, so a change made elsewhere, such as a cleared rate
        // lock, shows; lstMain is null until onCreate assigns it.
        if (lstMain != null) {
            lstMain.invalidateViews();
        }
    }

    @Override
    public void onAdEnd(boolean arg0) {
        // After a video ends the playable state is re-read and pushed to the adapter, since
        // another ad may or may not be ready.
        Log.i(LOG_TAG, "onVungleAdEnd"); isVideoAvailable = vunglePub.isAdPlayable();

        if (adStateListener != null) { adStateListener.OnVideoAvailableChange(isVideoAvailable); }
    }

    @Override
    public void onAdPlayableChanged(boolean arg0) {
        // Only the flag is updated here; the adapter gets the value on the next onResume, onAdEnd
        // or unlock push.
        isVideoAvailable = arg0;
    }

    @Override
    public void onAdStart() { }

    @Override
    public void onAdUnavailable(String arg0) {
        isVideoAvailable = false;
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

        // Ratio of watched to total time; 24000 of 30000 ms gives 0.8, which counts as a completed
        // view. A zero duration yields Infinity when something was watched and NaN, which fails
        // the check, when nothing was.
        double view = (double) watchedMillis / videoDurationMillis; Log.i(LOG_TAG, "onVungleView, %: " + view);

        if (view >= 0.8) { Log.i(LOG_TAG, "Vungle completed view, ID: " + nCurrentVideo);

            if (nCurrentVideo >= 0) {

                // The unlock stores LOCK_NO, so it is saved and kept after a restart.
                if (mapLocks.containsKey(nCurrentVideo)) {
                    // Only ids already in mapLocks are unlocked; onCreate puts every lesson id
                    // there, so a tapped lesson is always present.
                    mapLocks.put(nCurrentVideo, LOCK_NO);
                }

                Log.v(LOG_TAG, "Vungle video ended: " + nCurrentVideo);

                // Reset so a later view with no pending lesson unlocks nothing.
                nCurrentVideo = -1;

                isVideoAvailable = vunglePub.isAdPlayable();

                if (adStateListener != null) { adStateListener.OnVideoAvailableChange(isVideoAvailable); }
            }

            SaveSettings();
        }
    }


    /**
     * Finds one app to promote: in the document given as params[0], the ad entry whose packageid
     * equals this app's package gives an idapp start index into the app list, and the first app
     * from that index that isn't installed supplies promoteText and promotePackage. Both fields
     * are written on the background thread; promoteReady is set afterwards on the UI thread, also
     * when nothing was found.
     */
    public class PromoteAsyncTask extends AsyncTask<String, String, Void> {

        NodeList nList;
        /**
         * Stays 0 when no ad entry matches this package, so the scan then starts from the first
         * app.
         */
        int promoteID = 0;


        @Override
        protected Void doInBackground(String... params) {

            Document document = AppHelper.getXMLDocument(params[0]);

            if (document != null) {
                // Normalizing merges adjacent text nodes so getTextContent returns whole values.
                document.getDocumentElement().normalize();

                Element rootElement = document.getDocumentElement();

                Locale locale = getResources().getConfiguration().locale;

                Log.w("Locale", locale.getCountry().toLowerCase());
                nList = rootElement.getElementsByTagName("ad");

                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;

                        String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();


                        if (ID.equals(appID)) {
                            promoteID = Integer.parseInt(eElement.getElementsByTagName("idapp").item(0).getTextContent());
                        }
                    }
                }

                nList = rootElement.getElementsByTagName("app");

                // first app from this app's position on that isn't installed yet
                for (int temp = promoteID; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();

                        if (!isInstalled(ID)) {

                            // Text for the lower-cased device country, such as text_fr, with a
                            // plain text element as fallback.
                            try { promoteText = eElement.getElementsByTagName("text_" + locale.getCountry().toLowerCase()).item(0).getTextContent();
                            } catch (NullPointerException e) {
                                promoteText = eElement.getElementsByTagName("text").item(0).getTextContent();
                            }

                            promotePackage = ID;
                            // Stops at the first match; if every app is installed, promoteText and
                            // promotePackage keep their previous values.
                            return null;
                        }
                    }
                }
            }

            return null;
        }

        private boolean isInstalled(String ID) {
            PackageManager pm = getPackageManager();
            boolean installed = false;

            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which maps to false.
                pm.getPackageInfo(ID, PackageManager.GET_ACTIVITIES);

                installed = true;

            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }

            return installed;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the UI thread after doInBackground, whether or not an app was found.
            promoteReady = true;
        }
    }
}
