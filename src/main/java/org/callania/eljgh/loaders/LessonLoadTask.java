/*
 * Downloads one app's lesson list and lesson archives into the external cache on a background
 * thread, while keeping one row of a list view updated with loading state and progress. The row is
 * the map at groupPosition and childPosition in data. onPreExecute flags it as loading,
 * doInBackground runs LoadApp, onProgressUpdate stores each percentage and redraws the list, and
 * onPostExecute clears the flag, marks success and shows a toast.
 */
package org.callania.eljgh.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.callania.eljgh.AppSettings;
import org.callania.eljgh.AppHelper;
import org.callania.eljgh.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LessonLoadTask extends AsyncTask<String, Integer, Void>{
	final String LOG_TAG;
	// list view
	ListView lstMain;
	Context context;
	ArrayList<ArrayList<Map<String, Object>>> data;
	/**
	 * Together with childPosition this selects the row map that every callback updates, so both
	 * must stay valid while the task runs.
	 */
	int groupPosition;
	int childPosition; 
	String locPath;
	AppHelper tools;
	ResourceLoader resources;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute, which AsyncTask
	 * runs only after doInBackground returns.
	 */
	boolean retVal=false;
	// app ID to be loaded
	int appId;
	public LessonLoadTask(Context ctx, int oneInt, ArrayList<ArrayList<Map<String, Object>>> dataT, ListView lstMainT, int groupPositionT, int childPositionT) {
		LOG_TAG = "myLogs";
		context = ctx;
		lstMain = lstMainT;
		appId = oneInt;
		data = dataT;
		groupPosition = groupPositionT;
		childPosition = childPositionT; 		
		// Every download and unzip below writes under this cache directory's assets subfolder.
		locPath = context.getExternalCacheDir().getAbsolutePath();
		tools = new AppHelper(context);
		resources = new ResourceLoader(context);
	}

	protected void onPreExecute() {
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, true);
		// Shows 5% before any download starts.
		this.publishProgress(5);
		lstMain.invalidateViews();
	}

	@Override
	protected Void doInBackground(String... params) {
		// load the app given by its ID; params are not used
		retVal = LoadApp(appId);
		return null;
	}
	// task after stop loading
	protected void onPostExecute(Void result) {    	   		   		
		// The loading flag is cleared on both outcomes, but only success marks the row as loaded.
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, false);
		if (retVal == true) {
			data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADED, "ico_loaded");
			lstMain.invalidateViews();
			String str = resources.getString("load_result_ok");
			// The row's text replaces the #APPNAME# placeholder in the message.
			str = str.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
			Toast toast = Toast.makeText(context.getApplicationContext(),str, Toast.LENGTH_SHORT);
			toast.show();			
		} else {				
			lstMain.invalidateViews();
			String str = resources.getString("load_result_fail");
			str = str.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
			Toast toast = Toast.makeText(context.getApplicationContext(),str, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
    // task during progress
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first reported value is kept.
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, values[0]);
		lstMain.invalidateViews();
	}

	private boolean LoadApp(int appID){
		// For example, appID 3 gives "app03" and 12 gives "app12".
		String appFolder = String.format("app%02d", appID); //folder name without trailing slash
		String fname = "file:"+locPath+"/assets/"+appFolder.toLowerCase()+"/listdata.xml";
		// The result code of this download is ignored; whether loading continues depends only on
		// getting a document from the file afterwards.
		tools.DownloadFromURL("/draw/"+appFolder+"/listdata.xml",locPath+"/assets/"+appFolder.toLowerCase(), "listdata.xml");
		Document doc = AppHelper.getXMLDocument(fname);
		if(doc!=null){						
			doc.getDocumentElement().normalize();
			// get root
			Element root = doc.getDocumentElement();
			this.publishProgress(10);
			int elementId=0;
			int errcode=0;
			/* all lesson nodes */
			NodeList Nodes = root.getElementsByTagName("lesson");
			// iterate through lesson nodes
			for (int i = 0; i < Nodes.getLength(); i++) {
				//It's cancelled =(
				if(this.isCancelled()) break;            		
        		// Connectivity is checked before each lesson, and going offline ends the load with
        		// false while earlier lessons stay on disk.
        		if(!tools.isOnline()) return false;
        		Node node = Nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element)node;										
					// The id attribute must parse as an integer; it names the lesson folder, so id
					// 7 gives "lesson07".
					elementId = Integer.parseInt(eElement.getAttribute("id"));
					boolean needDelete=false;
					try {
						// This is true only when the attribute reads "true", ignoring case.
						needDelete = Boolean.valueOf(eElement.getAttribute("delete"));
					} catch (Exception ex){
						ex.getStackTrace();
					}
					String curFolder = String.format("lesson%02d", elementId).toLowerCase();
					String delFolder = locPath+"/assets/"+appFolder+"/"+curFolder;
					// file to check if delete topic Folder
					File objFolder = new File(delFolder);
					// An existing icon_ subfolder counts as proof that the lesson is already
					// unpacked, so a deleted folder forces a new download.
					File curIconFolder = new File(delFolder+"/"+"icon_");
					if(needDelete){
						// delete if only current element has <delete/> tag attribute.
						Log.v(LOG_TAG,"app: "+ appId +" lesson "+elementId+" tag delete=ON, deleting "+ objFolder.getAbsolutePath() + "...");
						tools.DeleteRecursive(objFolder);
						objFolder.delete();
					}
					// no files for lesson, download
					String zipFile = locPath+"/assets/"+appFolder+"/"+curFolder+".zip";
					if(!curIconFolder.exists()) {
						errcode = tools.DownloadFromURL("/draw/"+appFolder+"/"+curFolder+".zip",locPath+"/assets/"+appFolder, curFolder+".zip");
						// A result of 1 counts as a failed download and is retried, three tries in
						// total; other results go on to unzipping.
						if (errcode==1) {
							// needs try download one more time
							errcode = tools.DownloadFromURL("/draw/"+appFolder+"/"+curFolder+".zip",locPath+"/assets/"+appFolder, curFolder+".zip");
						}
						if (errcode==1) {
							// needs try download third time, use it as last
							errcode = tools.DownloadFromURL("/draw/"+appFolder+"/"+curFolder+".zip",locPath+"/assets/"+appFolder, curFolder+".zip");
						}
						// a lesson still missing after the third try fails the load
						if (errcode==1) return(false);
						// THEN UNZIP										
						objFolder.mkdir();
						Log.v(LOG_TAG,"Unzipping..."+zipFile);
						// The archive is unpacked into the lesson folder and then deleted.
						AppHelper.unzip(zipFile, delFolder+"/");
						File obj = new File(zipFile);
						obj.delete();												
					}
					// For example, with 4 lessons, i = 2 gives 10 + 90 × 0.5 = 55, so progress
					// stays below 100 until onPostExecute.
					int progress = (int) (10.0 + 90.0 * (float) i / Nodes.getLength());						
					this.publishProgress(progress);
				}
			}     		
			// This is also reached when the loop stops because the task was cancelled.
			return(true);
		} else {
			// When no document comes back, the load fails without touching any lesson.
			return(false);
		}			
	}
}
