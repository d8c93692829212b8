/*
 * Builds the main screen: an expandable list of categories and their apps, read from XML files in
 * the external cache's assets folder, where a tap either opens an app's lessons or starts
 * downloading them. onCreate shows a spinner and posts init. init parses categorylist.xml, the
 * optional maindatalist_fix.xml order overrides and maindatalist.xml into parallel arrays, then
 * into catData (one map per group) and data (one list of app maps per group, in the same order);
 * the adapter and loader tasks receive these lists, and the search filter marks them. After the
 * list is set up, init starts background tasks that fetch server keys and a promo package. It then
 * unpacks the first lessons on a first run, shows the news dialog after an update, or schedules an
 * UpdateTask. Searching only sets a HIDE flag on the maps, and getGroupeID and getLessonID
 * translate visible positions back to indexes into catData and data.
 */
package org.callania.eljgh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.PointTarget;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.callania.eljgh.adapters.CategoryExpandableAdapter;
import org.callania.eljgh.adapters.LessonExpandableListAdapter;
import org.callania.eljgh.loaders.AppLoader;
import org.callania.eljgh.loaders.UpdateTask;
import org.callania.eljgh.loaders.LessonLoadTask;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most methods below expect init to have filled the arrays and lists first, and the static
 * activity field points at the most recently created instance.
 */
@SuppressLint("NewApi")
public class actZIOGNGO extends Activity
{
	final String LOG_TAG = "myLogs";
	
	private ExpandableListView lstMain;
	
	/**
	 * Set in onCreate and handed to each UpdateTask; being static, it keeps the last created
	 * instance until another onCreate replaces it.
	 */
	public static actZIOGNGO activity;
	BaseExpandableListAdapter  sAdapter;
	
	/**
	 * Number of app elements in maindatalist.xml; every per-app array below (ar* fields,
	 * isLoading, arProgress, arCategory) is indexed by position in that file, not by app id.
	 */
	int cntList;
	int[] arAppID;
	String[] arTitle;
	int[] arSteps;
	int[] arLock;
	int[] arOrder;
	String[] arImg;
	String[] arLoaded;
	String[] arStatusImg;
	boolean isLoading[];
	int[] arProgress;
	int[] arCategory;
	
	/**
	 * Category arrays indexed by position in categorylist.xml; init lowers an entry of arCatOrder
	 * to 0 when any app of that category has order 0.
	 */
	int[] arCatID;
	int[] arCatOrder;
	String[] arCatTitle;
	String[] arCatImage;
	String[] arCatStatusImg;
	
	/**
	 * After init, catData.get(k) and data.get(k) describe the same group k, and catIDOrder.get(k)
	 * is that group's category id, so indexes can be shared between the three lists.
	 */
	ArrayList<Map<String, Object>> catData;
	ArrayList<ArrayList<Map<String, Object>>> data;
	ArrayList<Integer> catIDOrder;
	/**
	 * When true, tapping a loaded app shows the promo dialog instead of opening it; LoadPromoBaner
	 * sets it once the banner file exists, and it is cleared when the promo package turns up
	 * installed.
	 */
	boolean promoLock = false;
	String promoPackage = "";
	
	/**
	 * Static count of child taps; it lasts for the process, across activity instances.
	 */
	static int nViewLessons = 0;
	boolean isUpdated;
	
	/**
	 * Download tasks started from list taps, kept so cancelLoads can cancel them on exit.
	 */
	private ArrayList<AsyncTask<String, Integer, Void>> loaders;
	UpdateTask updater;
	ResourceLoader resources;
	AppHelper mtools;
	/**
	 * Shared progress dialog: first the start-up spinner, then the first-launch progress bar;
	 * onStop dismisses it and sets it to null, which is why each use checks for null first.
	 */
	ProgressDialog dialog;
	Context context;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session with the key in R.string.flurry; onStop ends it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		// AppSettings (lock flag, launch counter) is written out on every stop, not only on exit.
		AppSettings.SaveSettings();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    protected void onResume()
	{
		super.onResume();
				
		// A pending promo whose package is now installed: the lock is lifted, the package is
		// stored in this activity's preferences so GetPromo finds it on the next start, and the
		// server is told through PromoAprove.
		if (promoLock && mtools.isInstalled(promoPackage))
		{
			promoLock = false;			
			SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);	
    		SharedPreferences.Editor editor = settings.edit();    		
    		editor.putString("promoPackage", promoPackage);
    		editor.commit();			
			PromoAprove task = new PromoAprove(promoPackage);
			task.execute("");
		}
		
        return;
	}

	@Override
    public void onBackPressed()
	{
		// Exit confirmation. While AppSettings.isLocked is set, the message and a neutral button
		// offer rating; that button clears and saves the lock before opening the rating page, so
		// the lock stays off even if the user backs out there.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(resources.getString("dlg_exit_title"));
		alert.setIcon(R.drawable.ic_launcher);
		alert.setCancelable(false);
		if (AppSettings.isLocked) alert.setMessage(resources.getString("dlg_exit_msg"));
		else						alert.setMessage(resources.getString("dlg_exit_msg_norate"));
		alert.setPositiveButton(resources.getString("dlg_btn_yes"),
				new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						globalUnload();
					}
		});
		if (AppSettings.isLocked) alert.setNeutralButton(resources.getString("dlg_btn_rate"),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						AppSettings.isLocked = false;
						AppSettings.SaveSettings();
						mtools.openRateApp();
					}
		});
		alert.setNegativeButton(resources.getString("dlg_btn_no"),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton){}
		});
		alert.show();
	}
	
	private void globalUnload()
	{
		Log.i(LOG_TAG, "GLobal unload");		
		// Downloads and the updater hold the data lists and the list view, so they are cancelled
		// before the activity finishes.
		cancelLoads();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
	    // The spinner appears before any parsing; init runs 200 ms later on the main thread
	    // through the Handler and dismisses this dialog once the list is built.
	    dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Starting. Please wait...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
				
		// context, mtools, activity and resources must be set before init runs, since init and the
		// tasks it starts all use them.
		context = this;
		mtools = new AppHelper(this);
		activity = this;
		resources = new ResourceLoader(this);
		
		Handler h = new Handler();
	    final Runnable runUndate = new Runnable() {
		    @Override
		    public void run() {
		    	init();
		    }
		};
		h.postDelayed(runUndate, 200);
	}
	
	public void init()
	{		
		// AppSettings needs the application context before LoadSettings reads the stored values.
		AppSettings.mContext = getApplicationContext();
		AppSettings.LoadSettings();
		
		SharedPreferences settings = getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
		getIntent().getExtras();
		
		// isUpdated comes from the UPDATE preferences; when set, init shows the news dialog
		// instead of checking the server, then clears it.
		isUpdated = settings.getBoolean("isUpdated", false);
							
		// ******************** BANNERS ********************
		LinearLayout list = (LinearLayout) findViewById(R.id.bglist);
		// The ad view is attached to the bglist layout only when the layout exists, the device is
		// online and StartActivity has a live instance.
		if ((list != null) & (mtools.isOnline()))
		{
			if (StartActivity.activity != null) StartActivity.activity.setAdView(list);
		}
		
        loaders = new ArrayList<AsyncTask<String, Integer, Void>>();
		setTitle(resources.getString("app_series") + ": " + resources.getString("app_category"));
		
		// Ведем учет количества запусков приложения
		AppSettings.LaunchCounter++;
					
        // A .nomedia file makes the platform media scanner skip the images stored under the
        // external cache; a failure to create it is only logged.
        File f = new File(
        		getExternalCacheDir().getAbsolutePath() + "/" + ".nomedia");
        if(!f.exists()) 
        {
        	try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}        	
        }
                            
        // ************ READ RESOURCES ************       
        String locPath;
        locPath = getExternalCacheDir().getAbsolutePath();        
		Log.v(LOG_TAG, "MainList locPath: " + locPath);        
        
		// Parse xml document
        Document doc;
		try
		{
			// Each XML file is first opened as a stream; when that throws FileNotFoundException,
			// the location is passed to AppHelper.getXMLDocument as a file: string instead. The
			// category document is normalized without a null check, so it must be readable.
			InputStream catStream = new FileInputStream("file:" + locPath + "/assets/" + "categorylist.xml");
			doc = AppHelper.getXMLDocument(catStream);
		}
		catch(FileNotFoundException e)
		{ doc = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "categorylist.xml"); }
		doc.getDocumentElement().normalize();
		
        Element root = doc.getDocumentElement();                
		NodeList Nodes = root.getElementsByTagName("app");
			  
		int cntCatList = Nodes.getLength();
		arCatID = new int[cntCatList];
		arCatTitle = new String[cntCatList];
		arCatOrder = new int[cntCatList];
		arCatImage = new String[cntCatList];
		arCatStatusImg = new String[cntCatList];
		
		// The category id comes from the id attribute, or from an id child element when the
		// attribute is empty or not a number, because parseInt then throws NumberFormatException;
		// literal backslash-n pairs in titles become real line breaks.
		for (int i = 0; i < Nodes.getLength(); i++)
		{
			Node _node = Nodes.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eElement = (Element) _node;
				
				try
				{
					arCatID[i] = Integer.parseInt(eElement.getAttribute("id"));
				}
				catch(NumberFormatException e)
				{
					arCatID[i] = Integer.parseInt(eElement.getElementsByTagName("id")
											.item(0).getTextContent());
				}
				arCatTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
				arCatTitle[i] = arCatTitle[i].replace("\\n", System.getProperty("line.separator"));
				arCatOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
				// Category image path; e.g. id 5 gives assets/category/, the serie string, then
				// /cat_05.png.
				arCatImage[i] = locPath + "/assets/" + "category/" +
								String.format(getString(R.string.serie) + "/cat_" + "%02d" + ".png", arCatID[i]);
				arCatStatusImg[i] = "";
		    }
		}
		
		// Parse xml document
		SparseIntArray dataFix = null;
		// maindatalist_fix.xml is optional: when a document comes back, dataFix maps app id to a
		// replacement order; otherwise dataFix stays null and every app keeps the order from
		// maindatalist.xml.
		Document docFix;
		try
		{
			InputStream catStream = new FileInputStream(locPath + "/assets/" + "maindatalist_fix.xml");
			docFix = AppHelper.getXMLDocument(catStream);
		}
		catch(FileNotFoundException e)
		{ docFix = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist_fix.xml"); }
		if (docFix != null)
		{			
			docFix.getDocumentElement().normalize();
	        root = docFix.getDocumentElement();                
			Nodes = root.getElementsByTagName("app");
			dataFix = new SparseIntArray();
			for (int i = 0; i < Nodes.getLength(); i++)
			{
				Node _node = Nodes.item(i);
				if (_node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element eElement = (Element) _node;
					
					int tmpID;
					try
					{ tmpID = Integer.parseInt(eElement.getAttribute("id")); }
					catch(NumberFormatException e)
					{ tmpID = Integer.parseInt(eElement.getElementsByTagName("id")
											.item(0).getTextContent()); }
					// A later element with the same id overwrites an earlier one in the
					// SparseIntArray.
					dataFix.put(tmpID,
							Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent()));
			    }
			}
		}		
		
		// Parse xml document
        root.getElementsByTagName("app");
		try
		{
			InputStream catStream = new FileInputStream(locPath + "/assets/" + "maindatalist.xml");
			doc = AppHelper.getXMLDocument(catStream);
		}
		catch(FileNotFoundException e)
		{ doc = AppHelper.getXMLDocument("file:" + locPath + "/assets/" + "maindatalist.xml"); }
		doc.getDocumentElement().normalize();
        
        root = doc.getDocumentElement();                
		Nodes = root.getElementsByTagName("app");
		// cntList sizes every per-app array allocated next.
		cntList = Nodes.getLength();
		Log.v(LOG_TAG, "MainList cntList : " + cntList);
			
		arAppID = new int[cntList];
		arTitle = new String[cntList];
		arSteps = new int[cntList];
		arLock = new int[cntList];
		arOrder = new int[cntList];
		arStatusImg = new String[cntList];
		
		isLoading = new boolean[cntList];
		arProgress = new int[cntList];
		
		arCategory = new int[cntList];
		
		// Reading data there
		for (int i = 0; i < Nodes.getLength(); i++)
		{
			Node _node = Nodes.item(i);
			if (_node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eElement = (Element) _node;
				
				try
				{ arAppID[i] = Integer.parseInt(eElement.getAttribute("id")); }
				catch(NumberFormatException e)
				{
					arAppID[i] = Integer.parseInt(eElement.getElementsByTagName("id")
											.item(0).getTextContent());
				}
				
				arTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
				arTitle[i] = arTitle[i].replace("\\n", System.getProperty("line.separator"));
				arSteps[i] = Integer.parseInt(eElement.getElementsByTagName("lessons").item(0).getTextContent());							
				arLock[i] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());
				// dataFix.get returns -1 for an id it lacks: e.g. a dataFix entry of app 7 with
				// order 3 gives arOrder 3, while app 8 without an entry keeps its own order
				// element. An override stored as -1 counts as absent.
				if (dataFix != null)
				{
					int order = dataFix.get(arAppID[i], -1);
					if (order != -1) arOrder[i] = order;
					else
					{ arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent()); }
				}
				else
				{ arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent()); }
				arCategory[i] = Integer.parseInt(eElement.getElementsByTagName("category").item(0).getTextContent());
				
				// An app with order 0 sets its whole category's order to 0, so the category sort
				// places that category ahead of every category with a positive order.
				if (arOrder[i] == 0)
				{
					// Find category in category data and set it order
					for(int j = 0; j<cntCatList; j++)
					{ if (arCatID[j] == arCategory[i]) arCatOrder[j] = 0; }
				}
				
				isLoading[i] = false;
				arProgress[i] = 0;
				arStatusImg[i] = "";					
									
				// Status new marks both the app and its category with ico_list_new; upd marks the
				// app with ico_list_upd but still its category with ico_list_new. Without a status
				// attribute, getAttribute yields an empty string and both stay empty.
				try
				{
					String status =  eElement.getAttribute("status").toString();
					if( status.equals("new") )
					{
						arStatusImg[i] = "ico_list_new";
						// Find category in category data and set it status 
						for(int j = 0; j<cntCatList; j++)
						{ if (arCatID[j] == arCategory[i]) arCatStatusImg[j] = "ico_list_new"; }
					}
					if( status.equals("upd") )
					{
						arStatusImg[i] = "ico_list_upd";
						// Find category in category data and set it status
						for(int j = 0; j<cntCatList; j++)
						{ if (arCatID[j] == arCategory[i]) arCatStatusImg[j] = "ico_list_new"; }
					}										
				}
				catch(NullPointerException e)
				{ }				
			}
		}
        
        // **** Calculate tools display params ****
        Display display = getWindowManager().getDefaultDisplay();                       
		int width = display.getWidth(); 
		int height = display.getHeight();
        lstMain = (ExpandableListView) findViewById(R.id.list);
		
		// Бэкграунд для главного ExpandableListView
		lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
		// Two serie values get the drawable separators and wider padding; every other series gets
		// 2-pixel transparent dividers and padding of width/80 and height/80.
		if ((getString(R.string.serie).equals("H9D")) |
			(getString(R.string.serie).equals("H4D")))
		{
			// Integer division of the screen size; e.g. on 1080×1920 this gives left 1080/22 = 49,
			// top 1920/36 = 53, right 1080/25 = 43, bottom 53.
			lstMain.setPadding(width/22, height/36, width/25, height/36);
			lstMain.setDivider(resources.getDrawable("separator"));
			lstMain.setChildDivider(resources.getDrawable("separator"));
		}
		else
		{
			lstMain.setPadding(width/80, height/80, width/80, height/80);
			lstMain.setDivider(getResources().getDrawable(android.R.color.transparent));
			lstMain.setDividerHeight(2);
			lstMain.setChildDivider(getResources().getDrawable(android.R.color.transparent));
		}
		        
        // Установка иконок
        arImg = new String[cntList];
        arLoaded = new String[cntList];
        for (int i = 0; i < cntList; i++)
        {
        	// ico_not_loaded marks apps whose lessons mtools.isLoaded reports absent, and an empty
        	// string means loaded; init's first-run check reads this marker on the first item.
        	if (!mtools.isLoaded(arAppID[i])) arLoaded[i] = "ico_not_loaded";
        	else                              arLoaded[i] = "";                                    
        	
        	// Icon path; e.g. app id 3 gives assets/app03/icon_ plus the serie string and .png.
        	// checkAppIntegrity later drops apps whose icon file does not exist.
        	arImg[i] = locPath + "/assets/" +
					String.format("app%02d/icon_" + getString(R.string.serie) + ".png", arAppID[i]);
        }
               
        // ********************** Формирование данных для списка категорий ************************ //
        catData = new ArrayList<Map<String, Object>>(cntCatList);    
        Map<String, Object> m; 
        for (int i = 0; i < cntCatList; i++)
        {
        		m = new HashMap<String, Object>();
        	    m.put(AppSettings.ATTRIBUTE_NAME_TEXT, arCatTitle[i]);
            	m.put(AppSettings.ATTRIBUTE_NAME_ORDER, arCatOrder[i]);
            	m.put(AppSettings.ATTRIBUTE_NAME_ID, arCatID[i]);
        	    m.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arCatImage[i]);
        	    m.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, arCatStatusImg[i]);
        	    m.put(AppSettings.ATTRIBUTE_NAME_HIDE, false);
        	    catData.add(m);
        }
        
        // Categories are sorted ascending by order; ties keep their file order, since
        // Collections.sort is stable.
        Collections.sort(catData, new Comparator<Map<String, Object>>() {
	        public int compare(Map<String, Object> a, Map<String, Object> b) {
	        	return Integer.parseInt(a.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString())
	        		 - Integer.parseInt(b.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString());
	        }
	    });
        
        // Заполнение массива для сохранения порядка элементов
        catIDOrder = new ArrayList<Integer>();
        // catIDOrder.get(k) is the category id of group k after the sort, so indexOf(categoryId)
        // finds an app's group.
        for (int i = 0; i<cntCatList; i++)
        	catIDOrder.add(Integer.parseInt(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_ID).toString()));
       
         // ********************************************************************************* //
        // Создание списка данных для отображения в ExpandListView
        data = new ArrayList<ArrayList<Map<String, Object>>>(cntList);
        for(int i = 0; i<cntCatList; i++)
        	data.add(new ArrayList<Map<String, Object>>());
        
        // Each app that passes checkAppIntegrity becomes a map in its category's group, and an app
        // whose category is not listed goes into group 0. E.g. with catIDOrder [4, 1, 9], an app
        // of category 1 lands in data.get(1) and one of category 7 in data.get(0).
        for (int i = 0; i < cntList; i++)
        {
        	if (checkAppIntegrity(i))
        	{
        		Map<String, Object> map = new HashMap<String, Object>();
	    	    map.put(AppSettings.ATTRIBUTE_NAME_TEXT, arTitle[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_TEXT2, arSteps[i] + " " + resources.getString("lessons"));
	    	    map.put(AppSettings.ATTRIBUTE_NAME_IMAGE, arImg[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_LOCK, arLock[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_ID, arAppID[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_ORDER, arOrder[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS, arStatusImg[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_LOADED, arLoaded[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_LOADING, isLoading[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_PROGRESS, arProgress[i]);
	    	    map.put(AppSettings.ATTRIBUTE_NAME_CATEGORY, arCategory[i]);            	
	    	    map.put(AppSettings.ATTRIBUTE_NAME_HIDE, false);
        	    
            	if (catIDOrder.contains(arCategory[i]))
            	{ data.get(catIDOrder.indexOf(arCategory[i])).add(map); }
            	else
            	{ data.get(0).add(map); }
        	}
        	else Log.v(LOG_TAG, "Integrity check failed: " + i);
        }
        
        // Сортировка элементов по полю порядка
        for (int i = 0; i < cntCatList; i++)
        {
        	// Within each group, apps are sorted ascending by order, with the dataFix overrides
        	// already applied.
        	Collections.sort(data.get(i), new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                	return Integer.parseInt(a.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString())
                		 - Integer.parseInt(b.get(AppSettings.ATTRIBUTE_NAME_ORDER).toString());
                }
            });
        }
        
        // *************************************************************************************** //
	     // Блок инициализации списка
	    initListView();
	    
	    // Получение ключей для реклмы
		GetAdmobID adTask = new GetAdmobID();
		// Server keys and promo data are fetched in the background whichever start-up path
		// follows.
		adTask.execute("");
		new GetPromo().execute("");
	    
		// The spinner is dismissed here because GetFirstLesson may replace the dialog field next.
		if (dialog != null) dialog.dismiss();
				    
        // Загрузка первого урока при первом запуске приложения
        if (data.get(0).get(0).get(AppSettings.ATTRIBUTE_NAME_LOADED).toString()
				.equals("ico_not_loaded"))
        {
        	// First run: the first app of the first group, after sorting, is still marked not
        	// loaded, so GetFirstLesson fills in its lessons (on the thread pool from API 11).
        	// Group 0 must hold at least one app at this point.
        	GetFirstLesson task = new GetFirstLesson();
        	if(Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	else
        		task.execute("");
        }
        else if (isUpdated)
        {
        	// After an app update the news dialog shows once and the UPDATE flag is cleared, so
        	// the next start takes the update-check path.
        	showOnUpdateDialog();
        	SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("isUpdated", false);
    		editor.commit();
        }
        else
        {
        	// Проверка сервера на появление новых уроков и приложения
        	if (mtools.isOnline())
        	{
        		// When online, an UpdateTask for /draw starts one second later; the tutorial
        		// overlay is shown whether or not the device is online.
        		Handler h = new Handler();
    		    Runnable runUndate = new Runnable() {
    			    @Override
    			    public void run() {
    			    	updater = new UpdateTask(activity, actZIOGNGO.this);
        				updater.execute("/draw");
    			    }
    			};
    			h.postDelayed(runUndate, 1000);
        	}
        	
        	showCase();        	
        }
        return;
	}
	
	public void showCase()
	{       	
    	// The overlay points at x = 3 status-icon sizes and y = 2.5 main-icon sizes; e.g. 40 px
    	// and 96 px icons give (120, 240).
    	PointTarget target = new PointTarget(
    		resources.getDimensPx("icosize_status")*3,
    		(int) (resources.getDimensPx("icosize_main")*2.5));    	
    	final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(target, this, "", "");
    	showcaseView.setShowcase(target, true);
    	    		       
    	// Computing action bar size
    	int mActionBarSize = 0;
    	// The action bar height is read from the theme only from Honeycomb on; before that it
    	// stays 0 and touches are forwarded unshifted.
    	Integer version = Build.VERSION.SDK_INT;
    	if(version.intValue() >= Build.VERSION_CODES.HONEYCOMB)
    	{
    		TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
    		mActionBarSize = (int) styledAttributes.getDimension(0, 0);
    		styledAttributes.recycle();
    	}
    	
    	final int t = mActionBarSize;
    	// The first touch on the overlay hides it and is passed to the list, shifted up by the
    	// action bar height to match the list's coordinates; returning true keeps the overlay from
    	// handling it further.
    	showcaseView.setOnTouchListener(new View.OnTouchListener()
    	{    		
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				showcaseView.hide();
				event.offsetLocation(0, -t);
								
				lstMain.onTouchEvent(event);
				return true;
			}    		
    	});
    	
    	// The overlay appears 100 ms later, posted on its own view, and animates a gesture between
    	// points built from the screen width and the icon sizes.
    	Runnable r = new Runnable() {
	        public void run() {
	            showcaseView.show();
	            showcaseView.animateGesture(getResources().getDisplayMetrics().widthPixels,
	            		resources.getDimensPx("icosize_main"),
	            		resources.getDimensPx("icosize_status"),
	            		resources.getDimensPx("icosize_main"));
	        }
	    };
		showcaseView.postDelayed(r, 100);
    }
	
	/**
	 * Maps a position among visible groups to an index into catData by counting groups whose HIDE
	 * flag is false. E.g. with flags [false, true, false], position 1 skips index 1 and returns 2;
	 * if fewer groups are visible than the position needs, the position itself is returned.
	 */
	public int getGroupeID(int groupPosition)
	{
		// Uisng catData and analize HIDE attribute
		int counter = -1;
		for (int i = 0; i<catData.size(); i++)
		{
			if (!Boolean.parseBoolean(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) counter++;
			if (counter == groupPosition) return i;
		}
		return groupPosition;
	}
	
	/**
	 * Same counting over one group's apps; groupPosition must already be a data index as returned
	 * by getGroupeID.
	 */
	public int getLessonID(int lessonPosition, int groupPosition)
	{
		// Uisng data and analize HIDE attribute
		int counter = -1;
		for (int i = 0; i<data.get(groupPosition).size(); i++)
		{
			if (!Boolean.parseBoolean(data.get(groupPosition).get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) counter++;
			if (counter == lessonPosition) return i;
		}
		return lessonPosition;
	}
	
	///////////////////////////////////////////////////////////////
	//     LIST INITIALIZATION PROCEDURE                         //
	///////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////
	@SuppressLint("NewApi")
	public void initListView()
	{
		// Создаем адаптер, передаем контекст и данные
		if ((getString(R.string.serie).equals("H9D")) |
			(getString(R.string.serie).equals("H4D")))
		{ sAdapter = new LessonExpandableListAdapter(this, data, catData); lstMain.setAdapter(sAdapter); }
		else { sAdapter = new CategoryExpandableAdapter(this, data, catData); lstMain.setAdapter(sAdapter); }
		        
        // Установим обработчик нажатия
        lstMain.setOnChildClickListener(
        		new ExpandableListView.OnChildClickListener()
        		{
        			// Visible tap positions are mapped to data indexes first. A locked app (lock
        			// 1) while AppSettings.isLocked asks a yes/no question, and yes clears the
        			// lock and opens rating. An app not on disk then starts a download; a loaded
        			// one opens clsGYQIW with its id under appid, or the promo dialog while
        			// promoLock is set. Every branch returns false.
        			@Override
        			@SuppressLint("NewApi")
        			public boolean onChildClick(ExpandableListView parent, View v, 
        					int groupPosition, int childPosition, long id)
        			{
        				int gPosition = getGroupeID(groupPosition);
        				int lPosition = getLessonID(childPosition, gPosition);
        				nViewLessons++;
        				
        				int AppID = Integer.parseInt(
        						data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_ID).toString());
        				int LockID = Integer.parseInt(
        						data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());

        				if ((LockID == 1) & (AppSettings.isLocked))
        				{
        					// Show rate dialog
        					String dlg_title = resources.getString("dlg_unlock_title");
        					String dlg_msg = resources.getString("dlg_unlock_msg");
        					if(mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg))
        					{
        						// The lock is cleared only if still set; invalidateViews redraws
        						// the rows so their lock state is shown afresh.
        						if (AppSettings.isLocked)
        						{
        							AppSettings.isLocked = false;
        							AppSettings.SaveSettings();
        						}
        						mtools.openRateApp();
        						lstMain.invalidateViews();
        					}
        				}
        				
        				// bShowLesson stays true only for apps already on disk; the loading flag
        				// in the map keeps a second tap from starting a second download of the
        				// same app.
        				boolean bShowLesson = true; 
        				boolean loading = Boolean.parseBoolean(data.get(
        						gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString());
        				
        				if(!mtools.isLoaded(AppID))
        				{
        					bShowLesson = false;
        					if (mtools.isOnline())
        					{
        						if (!loading)
        						{
        							// A connection object to a random server's /draw path is
        							// opened and dropped; an IOException there shows server_error
        							// and ends the tap before any task starts.
        							HttpURLConnection ucon = null;
		        					try
		        					{
		        						URL url = new URL(mtools.getRandServer() + "/draw");
		        						ucon = (HttpURLConnection) url.openConnection();
		        						ucon.disconnect();
		        					}
		        					catch (IOException e)
		        					{
		        						Toast toast = Toast.makeText(v.getContext(), resources.getString("server_error"), Toast.LENGTH_SHORT);
		        						toast.show();
		        						e.printStackTrace();
		        						return false;
		        					}
		        					    							
		        					AsyncTask<String, Integer, Void> loader = null;
		        					// Launch process
		        					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);        			        
		        				    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        					if((Build.VERSION.SDK_INT >= 11) & (mWifi.isConnected()))
		        						loader = new AppLoader(v.getContext(),
		        								AppID, data,
		        								lstMain, gPosition, lPosition);		        					
		        					else
		        						loader = new LessonLoadTask(v.getContext(),
	        								AppID, data,
	        								lstMain, gPosition, lPosition);
	        					
		        					// Kept in loaders so leaving through the exit dialog cancels
		        					// it.
		        					loaders.add(loader);
			        				loader.execute("");
			        				
			        				Toast toast = Toast.makeText(v.getContext(), resources.getString("load_start_toast"), Toast.LENGTH_SHORT); 
			        				toast.show();
        						}
        						else
        						{
        							Toast toast = Toast.makeText(v.getContext(), resources.getString("load_wait_toast"), Toast.LENGTH_SHORT); 
			        				toast.show();
        						}        						        						
        					}
        					else
        					{
        						Toast toast = Toast.makeText(v.getContext(), resources.getString("check_network"), Toast.LENGTH_SHORT); 
		        				toast.show();
        					}
        				}
        				
        				if (bShowLesson)
        				{
        					// A pending promo replaces opening the app until its package is
        					// installed, which onResume and GetPromo detect.
        					if (promoLock) showPromoDialog();
        					else
        					{
	        					// Активация нового контекста - активити, в котором показывается список уроков приложения
		        				Intent intent = new Intent(actZIOGNGO.this, clsGYQIW.class);
		        				intent.putExtra("appid", AppID);
	        	    	        startActivity(intent);
        					}        					
        				}
        				
        				return false;
        			}
        		}); 
        
		// Group 0 starts expanded; the search index is built afterwards and must exist before
		// applySearchFilter runs, since search walks it.
		lstMain.expandGroup(0);
		lessons = loadXMLInfo();
        return;
	}
	
	/**
	 * An app counts as intact only when its arImg path names an existing regular file; directories
	 * or absent files drop it from the list.
	 */
	private boolean checkAppIntegrity(int i)
	{		
		boolean retval = false;
		if (new File(arImg[i]).isFile()) retval = true;
		return retval;		
	}
	
	@Override
    @SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu)
	{	
        // Two titled items are appended after the inflated ones; getItem(2) and getItem(3) reach
        // the appended rate and second menu_new items only when R.menu.menu inflates exactly one
        // item.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        
        menu.add(resources.getString("menu_new"));
		menu.add(resources.getString("menu_rate_app"));
		menu.getItem(2).setIcon(resources.getDrawable("ico_menu_rate"));
		
		Integer version = Build.VERSION.SDK_INT;

        if(version.intValue() >= Build.VERSION_CODES.HONEYCOMB)
        {
        	// From Honeycomb a second menu_new item with an icon is always shown in the action
        	// bar; onOptionsItemSelected matches by title, so both copies act alike.
        	menu.add(resources.getString("menu_new"));
        	menu.getItem(3).setIcon(resources.getDrawable("ico_new"));
        	menu.getItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	
        	// The search view from the menu is bound to this activity's searchable configuration
        	// and starts collapsed to an icon.
        	SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        	SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        	searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        	searchView.setIconifiedByDefault(true);
        	
        	searchView.setOnCloseListener(new SearchView.OnCloseListener()
			{				
				@Override
				public boolean onClose()
				{
					// Установка заголовка окна
					setTitle(resources.getString("app_series") + ": " + resources.getString("app_category"));
					return false;
				}
			});
        	
        	searchView.setOnSearchClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					setTitle("");					
				}
			});
        	
        	searchView.setOnQueryTextListener(
        			new SearchView.OnQueryTextListener()
        			{				
						@Override
						public boolean onQueryTextSubmit(String query)
						{
							return false;
						}
						
						@Override
						public boolean onQueryTextChange(String query)
						{
							// Live filtering: groups are collapsed, HIDE flags recomputed and rows
							// redrawn, then only group 0 is expanded for an empty query and every
							// group for any other; returning true marks the change as handled.
							for (int i = 0; i < sAdapter.getGroupCount(); i++)
							{
								lstMain.collapseGroup(i);
							}
				            applySearchFilter(query);
				            lstMain.invalidateViews();
				            // Если текст не введен, то раскрываем первую группу
				            if (query.equals("")) lstMain.expandGroup(0);
				            // иначе раскрываем все...
				            else
				            {
				            	for (int i = 0; i < sAdapter.getGroupCount(); i++)
				            	{ lstMain.expandGroup(i); }
				            }
				            return true;
						}
					});
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items are told apart by title text, not id, so both menu_new entries reach the same
		// branch.
		String itemId = (String) item.getTitle();
		
		if(itemId.equals(resources.getString("menu_rate_app")))
		{
			// Rating needs a connection; the lock is cleared and saved before the rating page
			// opens, as in the exit dialog.
			if(mtools.isOnline())
			{
				if (AppSettings.isLocked)
				{
					AppSettings.isLocked = false;
					AppSettings.SaveSettings();
				}
				mtools.openRateApp();
			}
			else
			{
				Toast toast = Toast.makeText(this, resources.getString("check_network"), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		
		if(itemId.equals(resources.getString("menu_new")))
		{
			if(mtools.isOnline())
			{
				// The news dialog opens only when no UpdateTask exists or it has stopped running,
				// and only while updateDialogFlag is true; the flag is false while a dialog from
				// here is open, so repeated taps do not stack dialogs. Resetting the filter and
				// expanding group 0 makes every app visible first.
				if (updater == null)
				{					
					if (updateDialogFlag)
					{
						// Ensure things for show
						applySearchFilter("");
						lstMain.invalidateViews();
						lstMain.expandGroup(0);
						
						showOnUpdateDialog();
						updateDialogFlag = false;
					}
				}
				else if(updater.getStatus() != AsyncTask.Status.RUNNING)
				{
					if (updateDialogFlag)
					{
						// Ensure things for show
						applySearchFilter("");
						lstMain.invalidateViews();
						lstMain.expandGroup(0);
						
						showOnUpdateDialog();
						updateDialogFlag = false;
					}
				}
				else
				{
					Toast toast = Toast.makeText(this, resources.getString("wait_for_update"), Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(this, resources.getString("check_network"), Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * cancel(true) may interrupt each task's thread; clearing the list means a later call does not
	 * touch those tasks again, and the updater is cancelled when one exists.
	 */
	public void cancelLoads()
	{
			for(AsyncTask<String, Integer, Void> l : loaders)
			{ l.cancel(true); }
			loaders.clear();
			if (updater != null) updater.cancel(true);
	}
		
	@SuppressLint("SetJavaScriptEnabled")
	public void showOnUpdateDialog()
	{
		// Offline, nothing is shown; online, a news page from a random server is loaded into a
		// WebView inside an alert.
		if(mtools.isOnline())
    	{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			WebView wv = new WebView(this);
			wv.loadUrl(mtools.getRandServer() + "/gnews/index.php");
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			alert.setView(wv);
	        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int id) {
	                        dialog.dismiss();
	                        updateDialogFlag = true;
	                    }
	        });
	        
	        // show followed by hide creates the dialog without displaying it, so it becomes
	        // visible only when onPageFinished shows it after the page has loaded.
	        final AlertDialog dialog = alert.show();
	        dialog.hide();
	        // Any dismissal, not only the Close button, lets the menu open the dialog again.
	        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{				
				@Override
				public void onDismiss(DialogInterface dlg)
				{
					updateDialogFlag = true;					
				}
			});
	        
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A link starting with app carries a package name after app:, whose store page
					// opens through an ACTION_VIEW intent before the dialog closes.
					if(url.startsWith("app"))
					{
						String s = url.replace("app:", "");
						startActivity(new Intent(Intent.ACTION_VIEW,
				    			Uri.parse("market://details?id=" + s)));
						if(dialog!=null) dialog.dismiss();
					}
					else
			    	{
			    		// A link that ends in an app id: a loaded app opens directly. An
			    		// unloaded one is scrolled to in the list so the user can start its
			    		// download. Any other link opens in the page.
			    		String s = url.substring(url.lastIndexOf("/") + 1);
			    		if (!s.matches("\\d+")) return false;
			    		int id = Integer.parseInt(s);
			    		
			    		if (!mtools.isLoaded(id))
			    		{
				    		// The app's category is found by scanning arAppID; a value that is not
				    		// positive, such as -1 for an id not in maindatalist.xml, skips
				    		// scrolling.
				    		int application_id = -1;
				    		for(int i = 0; i<arAppID.length; i++)
				    		if(arAppID[i] == id)
			    			{
				    			application_id = arCategory[i];
				    			break;
			    			}
				    		
				    		if (application_id > 0)
				    		{
				    			// an app of an unlisted category is in the first group
				    			int parent_id = Math.max(catIDOrder.indexOf(application_id), 0);
					    		ArrayList<Map<String, Object>> less = data.get(parent_id);
					    		// child_id is the app's index in that group's list, the last match
					    		// winning, or 0 when absent; setSelectedChild with true expands
					    		// the group and selects that child.
					    		int child_id = 0;
					    		for(int i = 0; i<less.size(); i++)
					    		if((Integer)less.get(i).get(AppSettings.ATTRIBUTE_NAME_ID) == id)
				    			child_id = i;
					    		
					    		lstMain.setSelectedChild(parent_id, child_id, true);  
				    		}
			    		}
			    		else
			    		{
			    			Intent intent = new Intent(actZIOGNGO.this, clsGYQIW.class);
		    				intent.putExtra("appid", id);
	    	    	        startActivity(intent);
			    		}
			    		// Following an app link closes the dialog and lets the menu open it again.
			    		if(dialog!=null)
			    		{
			    			dialog.dismiss();
			    			updateDialogFlag = true;
			    		}
			    	}
					// Returning true stops the WebView from loading the link itself.
					return true;					
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Runs after each page load, so the dialog created hidden appears once content
					// is there.
					dialog.show();
				}
			});
    	}
	}
	
	//******************************************//
	//     Клас для прогрузки первой лекции     //
	//******************************************//
	public class GetFirstLesson extends AsyncTask<String, Integer, Void>
	{
		/**
		 * locPath is captured in onPreExecute; appFolder and lessons are set by LoadApp and read
		 * by its LoadLesson tasks.
		 */
		String locPath;
		String appFolder;
		int lessons;
		/**
		 * doneSignal is counted down once per LoadLesson; the counters are atomic because the
		 * tasks run and finish independently of each other.
		 */
		CountDownLatch doneSignal;
		/**
		 * retVal false after either path makes doInBackground unpack the bundled archive as a
		 * fallback.
		 */
		boolean retVal = true;
		AtomicInteger lessonsLoaded = new AtomicInteger(0);
		AtomicBoolean error = new AtomicBoolean(false);
		
		@Override
		protected void onPreExecute()
		{
			// The activity's dialog is replaced by a 0–100 bar starting at 5; later updates from
			// unzip and LoadLesson fill the range 5 to 100.
			locPath = context.getExternalCacheDir().getAbsolutePath();
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage(resources.getString("first_launch"));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMax(100);
			dialog.show();
			dialog.setProgress(5);
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			// Проверка наличия обновлений приложения
			if((data.get(0).get(0).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString()
					.equals("ico_list_upd")) &
			   (mtools.isOnline()))
				retVal = LoadApp(Integer.parseInt(data.get(0).get(0).get(AppSettings.ATTRIBUTE_NAME_ID).toString()));
			else try { unzip(getAssets().open("lessons.dat"), resources.extStore.getAbsolutePath() + "/assets/",
					getPackageName()); }
				catch(Exception e) { retVal = false; }			
			 	
	    	// Errors in the fallback unpack are ignored, so onPostExecute runs in every case.
	    	if (!retVal)
	    	{
	    		try { unzip(getAssets().open("lessons.dat"), resources.extStore.getAbsolutePath() + "/assets/",
					getPackageName()); }
				catch(Exception e) { }				
	    	}						
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			// The first app is marked loaded whatever the outcome; then the dialog closes, rows
			// redraw, and the overlay and the delayed update check follow as on init's normal
			// path.
			data.get(0).get(0).put(AppSettings.ATTRIBUTE_NAME_LOADED, "");
			if (dialog != null) dialog.dismiss();
			lstMain.invalidateViews();
			
			showCase();        	
			
			if (mtools.isOnline())
			{
				Handler h = new Handler();
				final Runnable runUndate = new Runnable() {
				    @Override
				    public void run() {
				    	updater = new UpdateTask(activity, actZIOGNGO.this);
						updater.execute("/draw");
				    }
				};
				h.postDelayed(runUndate, 1000);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);		    
			// Progress comes both from unzip and, via GetFirstLesson.this.publishProgress, from
			// LoadLesson; the null check covers a dialog cleared by onStop.
			if (dialog != null) dialog.setProgress(values[0]);
		}
		
		/***
	     * Unzip project archive that contains base (preloaded) lessons.
	     * 
	     * @param is Compressed archive to decompress
	     * @param destinationPath Path where will be located decompressed files
	     * @param pass Key the archive bytes are XOR-ed with
	     */
	    private void unzip(InputStream is, String destinationPath, String pass)
	    {
	    	// A null stream returns at once, with no progress published.
	    	if (is == null) return;
	    	
	    	String fname = "";
	    	byte[] buf = new byte[1024];
	        try
	        {
	        	int entrys = 0;
	        	ZipInputStream zis1 = null;	        	
	            // first counting entrys 
	        	zis1 = new ZipInputStream(new XORInputStream(getAssets().open("lessons.dat"),pass.getBytes()));
            	ZipEntry entry1 = zis1.getNextEntry();
            	while (entry1 != null)
            	{
            		entrys++;
                	entry1 = zis1.getNextEntry();
            	}
            	zis1.close();
            	zis1 = null;
            	
	        	ZipInputStream zis = new ZipInputStream(new XORInputStream(is,pass.getBytes()));	        	
	        	ZipEntry entry = zis.getNextEntry();
	        	// basePath is the canonical destination plus a separator; an entry whose canonical
	        	// target does not start with it is not written, yet still counts towards progress.
	        	String basePath = new File(destinationPath).getCanonicalPath() + File.separator;
	        	int i = 0;
            	while (entry != null)
            	{
            		if (!new File(destinationPath + entry.getName()).getCanonicalPath().startsWith(basePath))
            		{
            			i++;
            			entry = zis.getNextEntry();
            			continue;
            		}
            		if (!entry.isDirectory())
                    {
            			String name = entry.getName();
            		    File outputFile = new File( destinationPath + name);
            		    outputFile.getCanonicalPath();
            		    // The canonical path is split at its last slash into folder and file name,
            		    // the folder is created and the entry copied in 1 KB chunks until read
            		    // signals the entry's end.
            		    name = outputFile.getCanonicalPath().substring(outputFile.getCanonicalPath().lastIndexOf("/") + 1);
            		    String fpath = outputFile.getCanonicalPath().substring(0, outputFile.getCanonicalPath().lastIndexOf("/"));
            			
            			File f = new File(fpath);
            			f.mkdirs();
            			
            			outputFile = new File(fpath, name );
            			outputFile.createNewFile();
            			FileOutputStream out = new FileOutputStream(outputFile);          			
            			// fname holds the most recently written file, which the nested-archive
            			// step below unpacks.
            			fname = fpath + "/" + name;
            			int numread = 0;
                        while ((numread = zis.read(buf)) > 0) out.write(buf, 0, numread);
                        out.close();
                    }
                    else new File(destinationPath + entry.getName()).mkdirs();
            		
            		// Searching for ZIP extension in the filename
                    if(entry.getName().endsWith(".zip"))
                	{
                		// An entry ending in .zip is unpacked again into a folder with the same
                		// name minus the extension, e.g. lesson03.zip into lesson03/.
                		String folderName = fname.replace(".zip", "");
                		new File(folderName).mkdir();
                		AppHelper.unzip(fname, folderName + "/");
                	}
                    i++;
            		// Entries map onto 5–100: e.g. 10 of 20 entries gives (int)(5 + 95 × 0.5) =
            		// 52.
            		int percentsDone = (int)(5 + 95*((float)i)/entrys);
                    publishProgress(percentsDone);
                	entry = zis.getNextEntry();            	
            	}
            	zis.close();
	        }
	        catch (IOException e)
	        { e.printStackTrace(); }
	    }
	    
	    /**
	     * Each byte is XOR-ed with the key, cycling through it: with a 3-byte key, bytes 0 to 4
	     * use key indexes 0, 1, 2, 0, 1. Only the single-byte read is overridden; InputStream's
	     * array reads call it byte by byte, so they are decoded too.
	     */
	    public class XORInputStream extends InputStream
	    {
	        private InputStream in;
	        private byte[] key;
	        private int index;
	        
	        public XORInputStream(InputStream in, byte ... key)
	        {
	            this.in = in;
	            this.key = key;
	        }

	        @Override
	        public int read() throws IOException
	        {
	            int in1 = in.read();
	            // End of stream (-1) passes through untouched, and a null or empty key leaves
	            // bytes as they are.
	            if (in1 == -1 || key == null || key.length == 0) return in1;
	            // index wraps to 0 before use, so it stays within the key and carries over from
	            // call to call.
	            if (index == key.length) index = 0;
	            return in1 ^ key[index++];
	        }
	    }

		/**
		 * Downloads one app's listdata.xml, starts one LoadLesson per lesson element and blocks
		 * this worker thread on doneSignal until each finishes. It returns true only when the
		 * document was read, every lesson was started while online and not cancelled, the wait was
		 * not interrupted, and no LoadLesson set error.
		 */
		@SuppressLint("NewApi")
		private boolean LoadApp(int appID)
		{
			// E.g. app id 3 gives app03.
			appFolder = String.format("app%02d", appID);
			Document doc; 
			
			String fname = "file:" + locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml";							
			// Download app file listdata.xml
			mtools.DownloadFromURL("/draw/" + appFolder + "/listdata.xml",
            		locPath + "/assets/" + appFolder.toLowerCase(),
            		"listdata.xml");
					try
					{
						InputStream catStream = new FileInputStream(locPath + "/assets/" + appFolder.toLowerCase()
														+ "/" + "listdata.xml");
						doc = AppHelper.getXMLDocument(catStream);
					}
					catch(FileNotFoundException e) { doc = AppHelper.getXMLDocument(fname); }
			      
		    if (doc != null)
		    {
		    	doc.getDocumentElement().normalize();
		        Element root = doc.getDocumentElement();
		        
		        // 10 % is published once the lesson list is parsed.
		        publishProgress(10);
		        
				NodeList Nodes = root.getElementsByTagName("lesson");
				lessons = Nodes.getLength();
				// One count per lesson element; with zero lessons the wait returns at once.
				doneSignal = new CountDownLatch(lessons);
				
				// Reading data there
				for (int i = 0; i<lessons && !isCancelled(); i++)
				{
					// Going offline mid-loop returns false without waiting; lessons already
					// started keep running.
					if (!mtools.isOnline()) return false;
					
					LoadLesson task = new LoadLesson(Nodes, i, appID);
					if(Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else											task.execute();			
				}
				
				// The latch is counted down in each LoadLesson's onPostExecute on the main thread,
				// so this wait must stay off the main thread, as it does inside doInBackground.
				try { doneSignal.await(); }
				catch (InterruptedException e) { return false; }
				return error.get() ? false : true;
		    }
			return false;
		}
		
		/**
		 * Handles lesson element i: removes its folder when delete is true, downloads and unpacks
		 * its zip when the folder lacks icon_, then reports to the outer task. Several of these
		 * may run at once on the thread pool.
		 */
		public class LoadLesson extends AsyncTask<Void, Integer, Void>
		{
			NodeList Nodes; int appID, i;
			
			public LoadLesson(NodeList Nodes1, int i1, int appID1)
			{ Nodes = Nodes1; appID = appID1; i = i1; }
			
			@Override
			protected Void doInBackground(Void... params)
			{
				int itemID;				
				Node _node = Nodes.item(i);
				if (_node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element eElement = (Element) _node;
					// Here the id must be a number in the attribute; there is no fallback to a
					// child element as in init.
					itemID = Integer.parseInt(eElement.getAttribute("id"));
					boolean isDel = false;
					try
					{
						// Boolean.valueOf gives true only for the text true in any letter case; a
						// missing attribute reads as an empty string and gives false.
						isDel = Boolean.valueOf(eElement.getAttribute("delete"));
					}
					catch (Exception e)
					{ e.getStackTrace(); }
					
					// Check if need to download lesson
					String fname = String.format("lesson%02d", itemID).toLowerCase();					
					// Temp filename for downloaded ZIP file
					File f1;
					// E.g. lesson 4 of app03 downloads to assets/app03/lesson04.zip and unpacks
					// into assets/app03/lesson04/.
					String fzip	   = locPath + "/assets/" + appFolder + "/" + fname + ".zip";
					// Files and folders path
					String fpath1  = locPath + "/assets/" + appFolder + "/" + fname;
					String fpath2  = fpath1 + "/" + "icon_"; // icon location
					String fpath  = fpath1 + "/" + "";
					
					f1 = new File(fpath);
					// Check - need to delete
					if (isDel)
					{
						// A deleted lesson folder no longer holds icon_, so the check below
						// downloads it again in the same pass.
						Log.v(LOG_TAG, "app: " + appID + " lesson " + itemID +
								" tag delete=ON, deleting " + f1.getAbsolutePath() + "...");						
						mtools.DeleteRecursive(f1);
						f1.delete();						
					}					
					// check lesson download
					File f2 = new File(fpath2);
					// A lesson counts as present when a path named icon_ exists in its folder;
					// only then is the download skipped.
					if(!f2.exists())
					{
						// DownloadFromURL is tried up to three times while it returns 1; a 1 after
						// the third try sets the shared error flag so LoadApp returns false.
						// Unpacking and zip removal follow in either case.
						int errorCode = mtools.DownloadFromURL(
								"/draw/" + appFolder + "/" + fname + ".zip",
			            		locPath + "/assets/" + appFolder,
			            		fname + ".zip");
						if(errorCode==1) errorCode = mtools.DownloadFromURL(
								"/draw/" + appFolder + "/" + fname + ".zip",
			            		locPath + "/assets/" + appFolder,
			            		fname + ".zip");
						if(errorCode==1) errorCode = mtools.DownloadFromURL(
								"/draw/" + appFolder + "/" + fname + ".zip",
			            		locPath + "/assets/" + appFolder,
			            		fname + ".zip");
						
						switch (errorCode)
						{
							case 1:
								error.getAndSet(true);
								break;
							case 0: 
								break;
						}
						
						// Folder with content
						f1.mkdir();
						// unpack
						Log.v(LOG_TAG,"Unzipping..." + fzip);
						AppHelper.unzip(fzip, fpath);
						// Delete zip file
						f1 = new File(fzip);
						f1.delete();						
					}					
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void param)
			{
				// Runs on the main thread: e.g. the 3rd of 4 lessons gives (int)(5 + 95 × 0.75) =
				// 76. The countdown comes after the progress post, so LoadApp resumes only once
				// this lesson is reported.
				int loaded = lessonsLoaded.incrementAndGet();
				int percentsDone = (int)(5 + 95*((float)loaded)/lessons);
	            GetFirstLesson.this.publishProgress(percentsDone);				
				doneSignal.countDown();
			}			
		}
	}	
	
	/**
	 * Tells the base server (ServerURL with every # removed) that promoPackage is installed,
	 * sending this app's package and AppSettings.deviceId; the response is not read and errors are
	 * only logged.
	 */
	public class PromoAprove extends AsyncTask<String, Integer, Void>
	{		
		String promoPackage;		
		public PromoAprove(String promoPackage)
		{ this.promoPackage = promoPackage; }
		
		@Override
		protected Void doInBackground(String... params)
		{
			HttpClient client = new DefaultHttpClient();
	        
	        String url = AppSettings.ServerURL.replace("#", "");
	        String query = "/gpromo/set_promo_complete.php?package="+ getPackageName()
	        				+ "&promopackage=" + promoPackage + "&userid=" + AppSettings.deviceId;
	        HttpGet httpGet = new HttpGet(url + query);
			
			try 
			{ client.execute(httpGet); }
			catch (ClientProtocolException e) { e.printStackTrace(); } 
			catch (IOException e) { e.printStackTrace(); }			
			return null;
		}		
	}	
	
	/**
	 * Full-screen dialog showing the banner extStore/promoPackage.png. A touch right of 75 % of
	 * the width and above 15 % of the height (x > 300 and y < 90 on a 400×600 view) asks for
	 * confirmation with cancel and install buttons; a touch anywhere else closes the dialog and
	 * opens the package's store page at once.
	 */
	public void showPromoDialog()
	{
		final Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
		LayoutInflater li1 = getLayoutInflater();
		View layout1 = li1.inflate(R.layout.promo_dialog, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(layout1);
		ImageView helpBack = (ImageView) layout1.findViewById(R.id.promo_image);
		helpBack.setImageBitmap(BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() +
				"/" + promoPackage + ".png"));
		helpBack.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float x = event.getX();
				float y = event.getY();
				if ((x > v.getWidth()*0.75) & (y < v.getHeight()*0.15))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setMessage(resources.getString("promo_text"));        
					alertDialog.setNegativeButton(resources.getString("promo_cancel"), new DialogInterface.OnClickListener()
					{						
						@Override
						public void onClick(DialogInterface dialog1, int which)
						{ dialog.dismiss(); }
					});         				
					alertDialog.setPositiveButton(resources.getString("promo_install"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog1, int which)
						{    					   					 
							dialog.dismiss();
							String url = "market://details?id=" + promoPackage;
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
					alertDialog.show();
				}
				else
				{
					dialog.dismiss();
					String url1 = "market://details?id=" + promoPackage;
	            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
				}
				return false;
			}			
		});		
		dialog.show();
	}
	
	//////////////////////////////////////////////////////////// 
	//             SEARCH PROCEDURES START                    //
	////////////////////////////////////////////////////////////
	public HashSet<Integer> search(String token, ArrayList<Pair> titles)
	{
	    // Case-insensitive substring match in the default locale; every key whose text contains
	    // the token is returned, so an empty token matches each entry, and repeated ids collapse
	    // in the set.
	    token = token.toLowerCase();
	    HashSet<Integer> lessons = new HashSet<Integer>();
	    for (Pair item : titles)
	    {
	        if (item.value().toLowerCase().contains(token))
	        { lessons.add(item.key()); }
	    }
	    return lessons;
	}
	
	/**
	 * Search index from loadXMLInfo: one Pair per lesson title and per app title, each keyed by
	 * app id, not lesson id.
	 */
	ArrayList<Pair> lessons;
			
	public ArrayList<Pair> loadXMLInfo()
	{
		// The lesson title comes from the name_ element for resources.locale's country code, e.g.
		// name_DE, and from the plain name element when that one is absent, since item(0) then is
		// null and the call throws NullPointerException.
		ArrayList<Pair> titles = new ArrayList<Pair>();
		for (int i = 0; i < cntList; i++)
        {
			int appID = arAppID[i];
			
			String fpath = getExternalCacheDir().getAbsolutePath() + "/assets/" +
					String.format("app%02d", appID).toLowerCase() + "/" + "listdata.xml";
			Document doc;
			
			// Open XML
			try
			{
				InputStream stream = new FileInputStream(fpath);
				doc = AppHelper.getXMLDocument(stream);
			}
			catch(FileNotFoundException e) { doc = AppHelper.getXMLDocument("file:" + fpath); }
			// With no document, only the app title below is indexed for this app.
			if (doc != null)
			{
				Element root = doc.getDocumentElement();                
		        NodeList Nodes = root.getElementsByTagName("lesson");
		        int cnt = Nodes.getLength();
				String[] arTitleLesson = new String[cnt];
		        
		        for (int j = 0; j < cnt; j++)
		        {
			        Node _node = Nodes.item(j);
			        if (_node.getNodeType() == Node.ELEMENT_NODE)
					{				
						Element eElement = (Element) _node;
						// Title
						try { arTitleLesson[j] = eElement.getElementsByTagName("name_" + resources.locale.getCountry()).item(0).getTextContent().toString(); }
						catch(NullPointerException e)
						{ arTitleLesson[j] = eElement.getElementsByTagName("name").item(0).getTextContent().toString(); }
						arTitleLesson[j] = arTitleLesson[j].replace("\\n", System.getProperty("line.separator"));
					
						titles.add(new Pair(arAppID[i], arTitleLesson[j]));
					}
		        }
			}
			// The app's own title is added under its id as well, so a search hits app names as
			// well as lesson names, and apps not loaded yet are found by their name.
			titles.add(new Pair(arAppID[i], arTitle[i]));
		}
		return titles;
	}
	
	/**
	 * Marks every app map hidden whose id has no matching title and shows the rest; a group is
	 * hidden when all its apps are, which includes an empty group. E.g. query ab keeps an app
	 * visible if its name or any lesson name contains ab. data and catData share indexes, so group
	 * i's flag goes to catData.get(i).
	 */
	public void applySearchFilter(String token)
	{		
		HashSet<Integer> IDs = search(token, lessons);
		for (int i = 0; i<data.size(); i++)
		{
			int counter = 0;
			for (Map<String, Object> m: data.get(i))
			{
				if (!IDs.contains(Integer.parseInt(m.get(AppSettings.ATTRIBUTE_NAME_ID).toString())))
				{
					m.put(AppSettings.ATTRIBUTE_NAME_HIDE, true);
					counter++;
				}
				else m.put(AppSettings.ATTRIBUTE_NAME_HIDE, false);
			}
			if (data.get(i).size() == counter)
			{ catData.get(i).put(AppSettings.ATTRIBUTE_NAME_HIDE, true); }
			 else
			 { catData.get(i).put(AppSettings.ATTRIBUTE_NAME_HIDE, false); }
		}
	}
	//////////////////////////////////////////////////////////// 
	//            SEARCH PROCEDURES END                       //
	////////////////////////////////////////////////////////////

	public class Pair
	{
	    /**
	     * Immutable id/title pair for the search index.
	     */
	    private final int key;
	    private final String value;
	    
	    public Pair(int aKey, String aValue)
	    {
	        this.key = aKey;
	        this.value = aValue;
	    }
	    
	    public int key() { return this.key; }
	    public String value() { return this.value; }
	}

	public class GetAdmobID extends AsyncTask<String, Integer, Void>
	{
		@Override
		protected Void doInBackground(String... urls) {
			// Up to three servers are tried: the random one, then the next numbers, wrapping to 0
			// after AppSettings.serverPref. E.g. with serverPref 2 and a random start of 2, the
			// tries go 2, 0, 1.
			int serverNum = mtools.getRandServerNumber();
			String[] admob = geAdmobID(serverNum);
			if (admob == null)
			{ if (serverNum < AppSettings.serverPref) ++serverNum; else serverNum = 0; admob = geAdmobID(serverNum); }
			if (admob == null)
			{ if (serverNum < AppSettings.serverPref) ++serverNum; else serverNum = 0; admob = geAdmobID(serverNum); }
		
			if (admob != null)
			{
				SharedPreferences settings = getSharedPreferences("admob_pref", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();    		
	    		// Each value is stored only when non-empty, so a blank answer from the server
	    		// keeps the previously stored one.
	    		if (!admob[0].equals(""))
	    		{
	    			editor.putString("admob", admob[0]);
	    			editor.commit();
	    		}	    		
	    		if (!admob[1].equals(""))	    		
	    		{
	    			editor.putString("admob2", admob[1]);
	    			editor.commit();	    			
	    		}
			}
			return null;
		}
		
		/**
		 * The server number replaces # in ServerURL (nothing for 0, e.g. 2 for server 2). On
		 * status 200 with a body longer than two characters, the admob_banner and admob_inter
		 * values of the JSON object are returned; any other status, a short body, or any
		 * exception, including an absent JSON key, gives null.
		 */
		public String[] geAdmobID(int serverNum)
		{				
			StringBuilder builder = new StringBuilder();
			
			String serverUrl = AppSettings.ServerURL;
			if (serverNum == 0) serverUrl = serverUrl.replace("#", "");
			else	serverUrl = serverUrl.replace("#", "" + serverNum);
			
			HttpClient client = new DefaultHttpClient();			
			String url = serverUrl + "/gkeys/get_keys.php";
			String query = "?package=" + getPackageName();
			HttpGet httpGet = new HttpGet(url + query);
			
			try
			{
				HttpResponse response = client.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200)
				{
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) builder.append(line);
					
					String result = builder.toString();
					if (result.length() > 2)
					{
						JSONObject jObject = new JSONObject(result);
						String admob = jObject.getString("admob_banner");
						String admob2 = jObject.getString("admob_inter");						
						return new String[] {admob, admob2};
					}
				}				
			}
			catch (Exception e){ return null; }
			return null;
		}
	}
	
	/**
	 * Downloads the promo banner from the base server into resources.extStore; promoLock is set
	 * only when a file of that name exists afterwards, so without it taps open apps normally.
	 */
	public class LoadPromoBaner extends AsyncTask<String, Integer, Void>
	{
		String promoPackage;
		public LoadPromoBaner(String promoPackage)
		{ this.promoPackage = promoPackage; }
		
		@Override
		protected Void doInBackground(String... params)
		{
			// Load Promo banner
			String url = AppSettings.ServerURL.replace("#", "");
			mtools.DownloadFrom(url + "/gpromo/banners/" + promoPackage + ".png",
					resources.extStore.getAbsolutePath(),
					promoPackage + ".png");		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param)
		{
			String filename = resources.extStore.getAbsolutePath() +
								 "/" + promoPackage + ".png";
			File f = new File(filename);
			if (f.exists()) promoLock = true;
		}
	}
	
	/**
	 * Asks the base server for promo package names for this app, country, IP address and device
	 * id, joining the response lines without separators. A non-200 status or an error gives an
	 * empty string, which GetPromo's JSONArray parse rejects with an exception that is logged.
	 */
	public String getPromoJson(String packagename, String country, String ip, String userId)
	{
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		
		String url = AppSettings.ServerURL.replace("#", "");
        String query = "/gpromo/get_promo_apps.php?" +
        				"package=" + packagename +
        				"&country=" + country +
        				"&ip=" + ip +
        				"&userid=" + userId;
		HttpGet httpGet = new HttpGet(url + query);
		try {
			HttpResponse response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) builder.append(line);
			}
		} catch (ClientProtocolException e) { e.printStackTrace(); }
		  catch (IOException e) { e.printStackTrace(); }
		return builder.toString();
	}
	
	/**
	 * A stored promo that is still not installed is replaced by the first listed package not
	 * installed. A stored one now installed clears promoLock and is reported through PromoAprove.
	 * With nothing stored, the list is fetched and its first uninstalled package picked, and a
	 * non-empty choice is saved and its banner fetched in onPostExecute.
	 */
	public class GetPromo extends AsyncTask<String, Integer, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			String promoPackageInstalled =  settings.getString("promoPackage", "");
			if (!promoPackageInstalled.equals(""))
			{
				if (!mtools.isInstalled(promoPackageInstalled))
				{
					String promoDataString = getPromoJson(context.getPackageName(),
							AppSettings.country, AppHelper.getIPAddress(), AppSettings.deviceId);
					// Parsing promo array
					try
					{
						// The server's order decides: the first entry not installed wins; when
						// every entry is installed, promoPackage keeps its earlier value.
						JSONArray array = new JSONArray(promoDataString);
						// Define promo for display
						for (int i = 0; i<array.length(); i++)
						{
							if (!mtools.isInstalled(array.getString(i)))
							{
								promoPackage = array.getString(i);
								break;
							}
						}
					}
					catch (Exception e) { e.printStackTrace(); }
				}
				else
				{
					promoLock = false;
					SharedPreferences _settings = getPreferences(Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = _settings.edit();
		    		editor.putString("promoPackage", promoPackage);
		    		editor.commit();
					PromoAprove task = new PromoAprove(promoPackageInstalled);
					task.execute("");
				}				
			}
			else
			{
				String promoDataString = getPromoJson(context.getPackageName(),
						AppSettings.country, AppHelper.getIPAddress(), AppSettings.deviceId);
				// Parsing promo array
				try
				{
					JSONArray array = new JSONArray(promoDataString);
					// Define promo for display
					for (int i = 0; i<array.length(); i++)
					{
						if (!mtools.isInstalled(array.getString(i)))
						{
							promoPackage = array.getString(i);
							break;
						}
					}
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			// A non-empty choice is saved so the next start takes the stored-package branch.
			if (!promoPackage.equals(""))
			{
				SharedPreferences _settings = getPreferences(Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = _settings.edit();		    	    		
	    		editor.putString("promoPackage", promoPackage);
		    	editor.commit();
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(Void param)
		{
			// The banner download starts from the main thread once the choice is known; promoLock
			// follows only if the file arrives.
			if (!promoPackage.equals(""))
			{
				// Loading of promo banner
				LoadPromoBaner task = new LoadPromoBaner(promoPackage);
				task.execute("");
			}
		}
	}
	
	/**
	 * False while a news dialog opened from the menu is showing; its close button and dismiss
	 * listener set it back to true.
	 */
	boolean updateDialogFlag = true;
	boolean searchMode = false;


}
