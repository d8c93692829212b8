/*
 * Provides app-level helpers around one Context: finding which store installed the app and
 * building its store link, showing dialogs that block the caller until a button is pressed,
 * fetching XML and files from one of several numbered servers, unpacking zips, and keeping a
 * shared package list in an XML file on external storage. The blocking dialogs run a nested
 * Looper.loop() on the calling thread. Each button stores a result in a field and posts to a
 * Handler whose handleMessage throws; the catch around loop() then returns that field.
 * connectToServer feeds the server-side XML and download methods, and the static getXMLDocument
 * overloads feed the version readers, isLoaded, isInstalled and checkAsInstalled. The result
 * fields and mContext are shared by every call on an instance and have no locking.
 */
package org.callania.eljgh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AppHelper {
	
	/**
	 * Result of showRateDialog: 1 for rate, -1 for remind later, 0 for no thanks. The method
	 * resets it to 0 on entry.
	 */
	private int retval;
	/**
	 * Result of getYesNoWithExecutionStop, written by a button listener before the nested loop is
	 * ended.
	 */
	private boolean mResult;
	private String LOG_TAG = "myLogs";
	/**
	 * Result of getYesNoRateDialog, always one of the DLG_RETURN_* values once a button has been
	 * pressed; it is public, so callers may also read it after the call.
	 */
	public int mResultInt;
	/**
	 * Reassigned to the application context inside showLoadCompleteDialog, so every later call on
	 * this helper uses that context.
	 */
	private Context mContext;
	
	/**
	 * Store ids returned by getAppStoreID and switched on by getMarketURI; APPSTORE_NONE makes
	 * every store link empty.
	 */
	public static final int APPSTORE_NONE = 0;
	public static final int APPSTORE_GOOGLE = 1;
	public static final int APPSTORE_AMAZON = 2;
	
	/**
	 * Values stored in mResultInt and returned by getYesNoRateDialog.
	 */
	public static final int DLG_RETURN_NO = 0;
	public static final int DLG_RETURN_YES = 1;
	public static final int DLG_RETURN_RATE = 2;
	
	/**
	 * Looks up dialog titles and button labels by resource name through getString.
	 */
	ResourceLoader resources;
	
	public AppHelper(Context cntx){
		mContext = cntx;
		resources = new ResourceLoader(mContext);
		
	}
	
	
	// Возвращает ссылку на приложение в текущем Store
	public String getMarketURI(){
		// Passes an empty devName, which gives the single-app link form used for rating.
		return getMarketURI("",mContext.getPackageName());
	}
	public String getMarketURI(String devName){
		return getMarketURI(devName,mContext.getPackageName());
	}
	/**
	 * Maps the installer package name reported by the PackageManager to a store id. A null
	 * installer is treated as empty and gives APPSTORE_NONE, as does any unrecognised prefix. For
	 * example, an installer starting with "com.android" gives APPSTORE_GOOGLE.
	 */
	public int getAppStoreID() {
		int retval = APPSTORE_NONE;
		
		PackageManager appPackManager = mContext.getPackageManager();
		String installSource = appPackManager.getInstallerPackageName(mContext.getPackageName());
		
		if (installSource == null)
			installSource = "";
		
		if(installSource.length() != 0)
		{
			if (installSource.startsWith("com.android") ||
				installSource.startsWith("com.google"))
			{
				retval = APPSTORE_GOOGLE;
			}
			else if (installSource.startsWith("com.amazon") || 
					 installSource.startsWith("com.amazon.venezia")) {
				retval = APPSTORE_AMAZON;
			}
		}
		return retval;
	}
	public String getMarketURI(String devName, String packageName){
		String returnURL = "";
		switch(getAppStoreID()) {
			case APPSTORE_GOOGLE:
				returnURL = "market://details?id=" + packageName;

				Uri marketUri = Uri.parse(returnURL); 
				Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri); 
				PackageManager packageManager = mContext.getPackageManager(); 
				
				if (marketIntent.resolveActivity(packageManager) != null) {
				}
				if (devName.length()>0)
					returnURL = "https://play.google.com/store/apps/details?id="+packageName;
				break;
			case APPSTORE_AMAZON:
				returnURL = "amzn://apps/android?p=" + packageName;
				if (devName.length()>0)
					returnURL = returnURL+"&showAll=1";
			break;
		}
		return returnURL;
	}
	/**
	 * Shows the rate dialog and does not return until a button is pressed. The Handler binds to
	 * the calling thread's Looper, so that thread must have one, normally the UI thread.
	 */
	public int showRateDialog() {
		retval = 0;
		// a message to this handler ends the nested Looper.loop() below
		final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message mesg) {
				// The exception travels out through message dispatch and Looper.loop() into the
				// catch below. Any other RuntimeException raised while the nested loop runs ends
				// it through the same catch.
				throw new RuntimeException(); 
		    }
		};
		final String APP_TITLE = resources.getString("app_series"); // Application name
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);
		Log.v(LOG_TAG, "retval: "+retval);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using \u043f\u0457\u0405" + APP_TITLE + "\u043f\u0457\u0405, " + 
    				"please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
        tv.setPadding(5, 10, 5, 10);
        ll.addView(tv);
        
        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
        		dialog.dismiss();
        		// retval must be set before the message is sent, because the method returns retval
        		// as soon as the loop exits.
        		retval = 1;
        		openRateApp();
        		handler.sendMessage(handler.obtainMessage());
            }
        });
        ll.addView(b1);
        
        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
                retval = -1; 
                handler.sendMessage(handler.obtainMessage());
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
                retval = 0;
                handler.sendMessage(handler.obtainMessage());
            }
        });
        ll.addView(b3);
 
        dialog.setContentView(ll);        
        // Without a button press no message is sent and the nested loop would never end, so the
        // dialog must not be dismissable in any other way.
        dialog.setCancelable(false);
        dialog.show();
        try {
			// Runs the message loop inside this call, so the UI keeps drawing and handling input
			// while the caller stays blocked.
			Looper.loop();
		} catch (RuntimeException e2) { 
		}
        return retval;
	}
	/**
	 * Opens the store link built with devName. A non-empty devName selects the alternative link
	 * forms in getMarketURI. Nothing happens when the store is unknown.
	 */
	public void openMoreApps(String devName) {
		String marketURL = getMarketURI(devName);
		if ((marketURL).length() > 0){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketURL));
			mContext.startActivity(intent);
		}
	}
	/**
	 * Opens the single-app store link. The rate buttons use it, and it does nothing when no store
	 * is recognised.
	 */
	public void openRateApp() {
		String marketURL = getMarketURI("");
		if ((marketURL).length() > 0){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketURL));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Blocking yes/no dialog. It ends the nested loop through the throwing Handler, the same way
	 * showRateDialog does, and returns true for the positive button.
	 */
	public boolean getYesNoWithExecutionStop(String strTitle, String strMessage) {
		// a message to this handler ends the nested Looper.loop() below
		final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message mesg) {
				throw new RuntimeException(); 
		    }
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(strTitle);
		alert.setMessage(strMessage);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mResult = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mResult = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();
		
        try {
			Looper.loop();
		} catch (RuntimeException e2) { 
		}
		return mResult;
	}
	/**
	 * Blocking three-button dialog returning DLG_RETURN_YES, DLG_RETURN_RATE or DLG_RETURN_NO. The
	 * neutral button also opens the store link before it ends the loop.
	 */
	public int getYesNoRateDialog(String strTitle, String strMessage) {
		// a message to this handler ends the nested Looper.loop() below
		final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message mesg) {
				throw new RuntimeException(); 
		    }
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(strTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.setMessage(strMessage);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mResultInt = DLG_RETURN_YES;
				dialog.dismiss();
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNeutralButton(resources.getString("dlg_btn_rate"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mResultInt = DLG_RETURN_RATE;
				openRateApp();
				dialog.dismiss();
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mResultInt = DLG_RETURN_NO;
				dialog.dismiss();
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();
		
        try {
			Looper.loop();
		} catch (RuntimeException e2) { 
		}
		return mResultInt;
		
	}
	/**
	 * Blocking, non-cancelable dialog with a single button. Pressing it marks an update as
	 * installed and relaunches the app before the nested loop ends.
	 */
	public void showLoadCompleteDialog() {
		final Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message mesg) {
				throw new RuntimeException(); 
		    }
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(resources.getString("load_complete"));
		alert.setMessage(resources.getString("load_restart"));
		alert.setCancelable(false);
		
		alert.setPositiveButton(resources.getString("promo_install"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Помечаем обновление и перезапускаем приложение
				SharedPreferences settings = mContext.getSharedPreferences("UPDATE", Context.MODE_PRIVATE);
			    String APP_PREFERENCES_ISUPDATED = "isUpdated";
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(APP_PREFERENCES_ISUPDATED, true);
				// commit() writes synchronously, so the isUpdated flag is on disk before the
				// activities are finished and the app is relaunched.
				editor.commit();
				
				Log.e(LOG_TAG, "Restarting application...");
				// The static activity fields of actZIOGNGO and clsGYQIW are null-checked because
				// either screen may not be alive. The first also has its loads cancelled before it
				// finishes.
				if (actZIOGNGO.activity != null) {
					actZIOGNGO.activity.cancelLoads();
					actZIOGNGO.activity.finish();
				}
				
				if (clsGYQIW.activity != null) {
					clsGYQIW.activity.finish();
				}
				
				// Once the activities are finishing, the application context is used to start the
				// launcher intent. Because the field itself is reassigned, this change outlives
				// the call.
				mContext = mContext.getApplicationContext();
				Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage( mContext.getPackageName() );
				// CLEAR_TOP removes any remaining activities above the launcher one in the task,
				// and NO_ANIMATION hides the transition during the restart.
				mStartActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				mStartActivity.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
				mContext.startActivity(mStartActivity);
				
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();
		
        try {
			Looper.loop();
		} catch (RuntimeException e2) { 
		}
	}
	
	/**
	 * Parses the stream into a DOM and always closes it in the finally block. Parse, I/O and
	 * configuration errors are printed and give null. A parsed document has its root normalised,
	 * merging adjacent text nodes.
	 */
	public static Document getXMLDocument(InputStream in) {
		Document doc = null;
		DocumentBuilderFactory dbFactory;
		dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;
		try {
				dBuilder = dbFactory.newDocumentBuilder();
				try {
						doc = dBuilder.parse(in);
				} catch (SAXException e2) {
					e2.printStackTrace();
				} finally {
						if (in != null) {
								in.close();
						}
				}
		} catch (MalformedURLException e) {
				e.printStackTrace();
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		} catch (ParserConfigurationException e) {
				e.printStackTrace();
		}
		if (doc != null) {
			doc.getDocumentElement().normalize();
		}
		return doc;
	}	
	/**
	 * Fetches and parses an XML file from a server picked by connectToServer. It returns null when
	 * no connection object could be made or when reading or parsing fails, and the stream is
	 * closed in every case.
	 */
	public Document getXMLDocumentServer(String filepath) {
		Document doc = null;
		URLConnection ucon;
		try {
			ucon = connectToServer(filepath);
			if (ucon == null) return doc;
			DocumentBuilderFactory dbFactory;
			dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			
			InputStream in = null;
			try {
				in = ucon.getInputStream();
				doc = dBuilder.parse(in);
			} catch (SAXException e2) {
				e2.printStackTrace();
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	/**
	 * Counts asset names in DirPath that both start with Prefix and end with FileExtension. For
	 * example, "lesson01.png" counts for Prefix "lesson" and FileExtension ".png". Empty strings
	 * match every name.
	 */
	public int getAssetsFileCount(String DirPath, String FileExtension, String Prefix) {
		String[] files = null;
		try {
			files = mContext.getAssets().list(DirPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int j = 0;
		for (String filename : files) {
			Log.v("FL", filename);
			if (filename.endsWith(FileExtension) && filename.startsWith(Prefix)) {
				j++;
			}
		}
		return j;
	} 
	public int getFileCount(String DirPath, String FileExtension, String Prefix) {
		File f = new File(DirPath);
		File[] files = f.listFiles();
		// listFiles gives null for a missing path or a non-directory, which is reported here as a
		// count of 0.
		if (files == null) return 0;
		int j = 0;
		for (File file : files) {
			String filename = file.getName();
			Log.v("FL", filename);
			if (filename.endsWith(FileExtension) && filename.startsWith(Prefix)) {
				j++;
			}
		}
		return j;
	}
	/**
	 * Reads the integer text of the first <version> element anywhere under the root. For example,
	 * <cfg><version>7</version></cfg> gives 7. The path is lowercased before fetching. The result
	 * is -1 when the document cannot be loaded or has no <version>; non-numeric text makes
	 * parseInt throw.
	 */
	public int getXMLVersionServer(String filepath) {
		int ver = -1;
		Document doc = getXMLDocumentServer(filepath.toLowerCase());
		if (doc != null) {
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("version");
			
			if (Nodes.getLength() != 0) {
				Node item = Nodes.item(0);
				String ver_text = item.getFirstChild().getNodeValue();
				ver = Integer.parseInt(ver_text);
			}
		}
		return ver;
	}	
	/**
	 * Same <version> extraction as getXMLVersionServer, but from a caller-supplied stream, which
	 * getXMLDocument closes.
	 */
	public static int getXMLVersion(InputStream in) {
		int ver = -1;
		Document doc = getXMLDocument(in);
		
		if (doc != null) {
			doc.getDocumentElement().normalize();

			Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("version");
			if (Nodes.getLength() != 0) {
				Node item = Nodes.item(0);
				String ver_text = item.getFirstChild().getNodeValue();
				ver = Integer.parseInt(ver_text);
			}
		}
		return ver;
	}
	/**
	 * Serialises the whole DOM to filepath, replacing any existing file. Any exception is
	 * discarded, so callers get no sign of failure.
	 */
	public static void SaveDocument(Document doc,String filepath) {
		try {
		    Transformer transformer = TransformerFactory.newInstance().newTransformer();
		    Result output = new StreamResult(new File(filepath));
		    Source input = new DOMSource(doc);

		    transformer.transform(input, output);
		} 
		catch (Exception e) {}
	}
	/**
	 * Downloads destPath from a server chosen by connectToServer into fileFolder/fileName. It
	 * returns 0 on success and 1 on failure. The old file is deleted first, so a failed download
	 * leaves no file behind. The cast requires ServerURL to be an http or https URL.
	 */
	public int DownloadFromURL(String DownloadUrl, String fileFolder,String fileName) {
		File apkStorage = new File(fileFolder);
		if (!apkStorage.exists()) {
			apkStorage.mkdirs();
		}
		String outputFile = fileName;
		File file = new File(apkStorage, outputFile);
		if (file.exists()) {
			file.delete();
		}
		HttpURLConnection ucon = null;
		ucon = (HttpURLConnection) connectToServer(DownloadUrl);
		if (ucon ==null) return 1;

		BufferedInputStream bis;
		try {
			InputStream is = ucon.getInputStream();
			bis = new BufferedInputStream(is);
		} catch (IOException e) {
			return  1;
		}

		// The whole body is collected in memory one byte at a time before anything is written.
		// 5000 is only the starting capacity, and the buffer grows as needed.
		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		try {
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			ucon.disconnect();
			return  1;
		}
		ucon.disconnect();
		return  0;
	}
	/**
	 * Same download, return codes and delete-first rule as DownloadFromURL, but DownloadUrl is a
	 * full URL opened directly, with no server selection.
	 */
	public int DownloadFrom(String DownloadUrl, String fileFolder,String fileName) {

		File apkStorage = new File(fileFolder);
		if (!apkStorage.exists()) {
			apkStorage.mkdirs(); // Create folder
		}
		URL url = null;
		try {
			url = new URL(DownloadUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 1;
		}
		String outputFile = fileName;
		File file = new File(apkStorage, outputFile);
		// Delete old file if exists!!!
		if (file.exists()) {
			file.delete();
		}
		HttpURLConnection ucon;
		BufferedInputStream bis;
		try {
			ucon = (HttpURLConnection) url.openConnection();
			InputStream is = ucon.getInputStream();
			bis = new BufferedInputStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return  1;
		}

		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		int current = 0;
		try {
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			ucon.disconnect();
			return  1;
		}
		ucon.disconnect();
		return  0;
	}
	
	/**
	 * ServerURL holds a "#" that is replaced by a server number: 0 removes it, and n inserts n, so
	 * "host#" becomes "host" or "host2". The number starts at random in 0..serverPref, and up to
	 * three numbers are tried, wrapping from serverPref back to 0. For example, with serverPref 3
	 * a start at 3 falls back to 0, then 1. openConnection only creates the connection object, so
	 * a server that does not answer fails later in the caller, not here. The result is null after
	 * three failures.
	 */
	public URLConnection connectToServer(String destPath)
	{
		String ServURL = AppSettings.ServerURL;
		int randServerNum = getRandServerNumber();
		if (randServerNum == 0)
			ServURL = ServURL.replace("#","");
		else ServURL = ServURL.replace("#",""+randServerNum);
		URLConnection ucon = null;
		try {
			ucon = new URL(ServURL+destPath).openConnection(); 
		} catch (IOException e) {
			// Steps to the next server number, wrapping to 0 after serverPref.
			if(randServerNum < AppSettings.serverPref) randServerNum++;
			else randServerNum = 0;
			
			if (randServerNum == 0)
				ServURL = AppSettings.ServerURL.replace("#","");
			else ServURL = AppSettings.ServerURL.replace("#",""+randServerNum);
			try {
				ucon = new URL(ServURL+destPath).openConnection(); 
			} catch (IOException e1) {
				if(randServerNum < AppSettings.serverPref) randServerNum++;
				else randServerNum = 0;

				if (randServerNum == 0)
					ServURL = AppSettings.ServerURL.replace("#","");
				else ServURL = AppSettings.ServerURL.replace("#",""+randServerNum);
				try {
					ucon = new URL(ServURL+destPath).openConnection(); 
				} catch (IOException e2) {
					ucon = null;
				}
			}
		}
		return ucon;
	}
	/**
	 * Deletes children before their directory, because File.delete does not remove a non-empty
	 * directory.
	 */
	public void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);
	    fileOrDirectory.delete();
	}
		
	/**
	 * Returns true only when an active network exists and is both available and connected. With no
	 * active network, getActiveNetworkInfo is null and the result is false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
	    		&& cm.getActiveNetworkInfo().isConnected()) return true;
	    Log.v("INET", "Internet Connection Not Present");
	    return false;
	}
	/**
	 * Unlike the dialogs above, this one does not block; it returns right after show(), and OK
	 * simply closes it.
	 */
	public void msgbox(String title,String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", null); 
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.show();
	}
	/**
	 * Extracts every entry of the zip into destinationDirectory, then deletes the zip file whether
	 * or not extraction succeeded.
	 */
	public static void unzip(String inputZipFile, String destinationDirectory) {
		try {
			FileInputStream fileInputStream;
			fileInputStream = new FileInputStream(inputZipFile);
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
			ZipEntry zipEntry = null; 
		    while ((zipEntry = zipInputStream.getNextEntry()) != null) { 
				String name = zipEntry.getName();
				// The entry name is appended without a separator, so destinationDirectory must end
				// with "/": "/x/out/" plus "a/b.txt" gives "/x/out/a/b.txt".
				File unzipFile = new File(destinationDirectory+name);
				// skip entries that would be written outside the destination
				if (!unzipFile.getCanonicalPath().startsWith(new File(destinationDirectory).getCanonicalPath() + File.separator)) {
					continue;
				}
		        // Existing files and directories are left untouched, never overwritten.
		        if(!unzipFile.exists()) {
					if(zipEntry.isDirectory()) {
						unzipFile.mkdirs();
					} else {
						byte[] buffer = new byte[4096]; 
						int count = -1;  
						FileOutputStream fileOutputStream = new FileOutputStream(unzipFile);
						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer.length); 
						while((count = zipInputStream.read(buffer, 0, buffer.length)) != -1) bufferedOutputStream.write(buffer, 0, count); 
						bufferedOutputStream.flush();
						bufferedOutputStream.close();
					}
		        }
		        
		    }
		    zipInputStream.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    // Runs after the try block, so the zip is removed even when reading it failed.
	    File fl = new File(inputZipFile);
	    fl.delete();
	}

	/**
	 * Checks that the content for appID has been unpacked into the external cache. appID 3 maps to
	 * folder "app03", and its listdata.xml is read. Each <lesson id="5"> element requires
	 * app03/lesson05/icon.png to exist. The result is false when the list cannot be loaded or any
	 * icon is missing, and true when there are no lessons.
	 */
	public boolean isLoaded(int appID) {
		boolean flag = true;
		String folder2zip = String.format("app%02d", appID);

	    Document doc = getXMLDocument("file:"+mContext.getExternalCacheDir()+"/assets/"+folder2zip.toLowerCase()+"/listdata.xml");
		if (doc != null ) {
			doc.getDocumentElement().normalize();
			Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("lesson");

			for (int i = 0; i < Nodes.getLength(); i++) {
				Node item = Nodes.item(i);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) item;
					// A missing or non-numeric id attribute makes parseInt throw here.
					int id = Integer.parseInt(eElement.getAttribute("id"));
			    	String filename = String.format("lesson%02d", id).toLowerCase();
					String folder2icon = mContext.getExternalCacheDir()+"/assets/"+folder2zip.toLowerCase()+"/"+filename+"/icon"+".png";
					File fle = new File(folder2icon);
					if (!fle.exists()) {
						flag = false;
						break;
					}
				}
			}
		} else { flag = false; Log.w("123","!!!"); }
		return flag;
	}
	
	/**
	 * Returns true when the PackageManager knows the package. Otherwise, if external storage is
	 * mounted and data/h2d.xml exists there, it returns true only if some <package> element
	 * carries this packageName. An unreadable list gives false.
	 */
	public boolean isInstalled(String packagename) {
		boolean flag;
	    PackageManager pm = mContext.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        flag = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    		File ext_dir = Environment.getExternalStorageDirectory ();
	    		File h2d = new File (ext_dir.getAbsolutePath ()+"/data/h2d.xml");
	    		if (h2d.exists()) {
					Document doc = getXMLDocument("file:"+ext_dir.getAbsolutePath ()+"/data/h2d.xml");
					if (doc == null) return false;
					doc.getDocumentElement().normalize();
					Element root = doc.getDocumentElement();
					NodeList Nodes = root.getElementsByTagName("package");
					for (int i = 0; i < Nodes.getLength(); i++) {
						Node item = Nodes.item(i);
						if (item.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) item;
							String pkgName = eElement.getAttribute("packageName");
							if (packagename.equals(pkgName)) return true;
						}
					}
					return false;
	    		}
	    	}
	        flag = false;
	    }
	    return flag;
	}
	/**
	 * Adds this app's own package to the shared data/h2d.xml list on external storage, at most
	 * once. If the file is missing or cannot be parsed, a new document with an <apps> root holding
	 * only this package is written over it. Nothing happens when external storage is not mounted.
	 */
	public void checkAsInstalled() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	String packageName = mContext.getPackageName();
	    	File ext_dir = Environment.getExternalStorageDirectory ();
	    	File h2d = new File (ext_dir.getAbsolutePath ()+"/data/h2d.xml");
    		Document doc = h2d.exists() ? getXMLDocument("file:"+h2d.getAbsolutePath()) : null;
    		if (doc != null) {
    			
    			doc.getDocumentElement().normalize();
    			Element root = doc.getDocumentElement();
    			NodeList Nodes = root.getElementsByTagName("package");
    			for (int i = 0; i < Nodes.getLength(); i++) {
    				Node item = Nodes.item(i);
    				if (item.getNodeType() == Node.ELEMENT_NODE) {
    					Element eElement = (Element) item;
    					String pkgName = eElement.getAttribute("packageName");
    					if (packageName.equals(pkgName)) return;
    				}
    			}
    			Element newPackage = doc.createElement("package");
    			newPackage.setAttribute("packageName", packageName);
    			root.appendChild(newPackage);
    			
    			SaveDocument(doc,ext_dir.getAbsolutePath ()+"/data/h2d.xml");
    		} else {
				DocumentBuilderFactory dbf;
				try {
					dbf = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder db = dbf.newDocumentBuilder();
	    			doc = db.newDocument();

	    			Element root = doc.createElement("apps");
	    			doc.appendChild(root);

	    			Element newPackage = doc.createElement("package");
	    			newPackage.setAttribute("packageName", packageName);
	    			root.appendChild(newPackage);
	    			File fList = new File(ext_dir.getAbsolutePath ()+"/data/");
	    			// mkdir creates only the data directory itself, which is enough because the
	    			// external storage root already exists.
	    			fList.mkdir();
	    			SaveDocument(doc,ext_dir.getAbsolutePath ()+"/data/h2d.xml");
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
    		}
    	}
	}
	/**
	 * Fetches AppSettings.IPCheckURL and returns the text between "Address: " and the last
	 * "</body>". The lines are joined without separators, so a body ending "Address: X</body>"
	 * gives "X". A non-200 status or any exception, including a failed substring, gives "".
	 */
	public static String getIPAddress() {
		StringBuilder result = new StringBuilder();
		
		String str;
		HttpResponse response;
		HttpClient myClient = new DefaultHttpClient();
		HttpGet myConnection = new HttpGet(AppSettings.IPCheckURL);
		
		try {
			response = myClient.execute(myConnection);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
								
				InputStream content = resEntity.getContent();
                BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                
                while( (str = buffer.readLine()) != null)
                {
                	result.append(str);
                }
                String ret = result.toString();
                int first = ret.indexOf("Address: ") + 9;
                int last = ret.lastIndexOf("</body>");
                ret = ret.substring(first, last);

				return ret; 
            } else {
            	return "";
            }
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}
	/**
	 * Returns a lowercase two-letter country code from the SIM. Failing that, and only on non-CDMA
	 * phones, it uses the network's code. Otherwise, or on any exception, it returns "".
	 */
	public String getUserCountry() {
	    try {
	        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        final String simCountry = tm.getSimCountryIso();
	        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available 
	            return simCountry.toLowerCase(Locale.US);
	        }
	        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
	            String networkCountry = tm.getNetworkCountryIso();
	            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	                return networkCountry.toLowerCase(Locale.US);
	            }
	        }
	    }
	    catch (Exception e ) { }
	    return "";
	}
	/**
	 * Picks a server number uniformly from 0 to serverPref inclusive; serverPref 2 gives 0, 1 or
	 * 2.
	 */
	public int getRandServerNumber(){
		Random rand = new Random();
		int randServerNum = rand.nextInt(AppSettings.serverPref+1);
		return randServerNum;
	}
	/**
	 * Builds a server base URL with the same "#" substitution as connectToServer, but without
	 * trying to open it.
	 */
	public String getRandServer(){
		Random rand = new Random();
		int randServerNum = rand.nextInt(AppSettings.serverPref+1);
		String ServURL = AppSettings.ServerURL;

		if (randServerNum == 0)
			ServURL = ServURL.replace("#","");
		else ServURL = ServURL.replace("#",""+randServerNum);
		
		return ServURL;
	}
	/**
	 * Same <version> extraction as the other overloads, with the document loaded from a URL string
	 * such as "file:" followed by a path.
	 */
	public static int getXMLVersion(String filepath) {
		int ver = -1;
	    
		Document doc = getXMLDocument(filepath);
		
		if (doc != null) {
			doc.getDocumentElement().normalize();

			Element root = doc.getDocumentElement();
			NodeList Nodes = root.getElementsByTagName("version");
			if (Nodes.getLength() != 0) {
				Node item = Nodes.item(0);
				String ver_text = item.getFirstChild().getNodeValue();
				ver = Integer.parseInt(ver_text);
			}
		}
		return ver;
	}
	/**
	 * Opens the string through URL.openConnection, so both file: and network URLs work. A
	 * malformed URL, an I/O error or a parse error gives null. Unlike the stream overload, the
	 * result is not normalised here; every caller in this class normalises it itself.
	 */
	public static Document getXMLDocument(String filepath) {
		Document doc = null;
		URL url = null;
		URLConnection ucon = null;
		try {
				url = new URL(filepath);
				ucon = url.openConnection(); 
				DocumentBuilderFactory dbFactory;
				dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder;
				dBuilder = dbFactory.newDocumentBuilder();
				InputStream in = null;
				try {
						in = ucon.getInputStream();
						doc = dBuilder.parse(in);
				} catch (SAXException e2) {
					e2.printStackTrace();
				} finally {
						if (in != null) {
								in.close();
						}
				}
		} catch (MalformedURLException e1) {
				e1.printStackTrace();
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		} catch (ParserConfigurationException e) {
				e.printStackTrace();
		}
		return doc;
	}
}
