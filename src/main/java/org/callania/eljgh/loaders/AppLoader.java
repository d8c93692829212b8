/*
 * Downloads an app's lesson list and lesson archives into the external cache and unpacks them,
 * while showing progress and a final status on one list row. AppLoader runs LoadApp on a
 * background thread. LoadApp fetches and parses listdata.xml, then starts a LoadLesson task on the
 * thread pool for each lesson element. Each LoadLesson downloads and unzips its lesson unless it
 * is already present. Its onPostExecute bumps the shared counter, updates progress and counts down
 * the latch that LoadApp waits on. The shared error flag then chooses between the success and
 * failure toast.
 */
package org.callania.eljgh.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.callania.eljgh.AppSettings;
import org.callania.eljgh.AppHelper;
import org.callania.eljgh.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppLoader extends AsyncTask<String, Integer, Void> {
	/**
	 * groupPosition and childPosition locate the row map in data that every progress and status
	 * update writes to.
	 */
	int AppID, groupPosition, childPosition;
	AppHelper mtools;
	String appFolder;
	CountDownLatch doneSignal;
	Context context;
	ListView lstMain;
	ResourceLoader resources;
	int lessons;
	boolean retVal=false;
	ArrayList<ArrayList<Map<String, Object>>> data;
	String locPath;
	final String LOG_TAG = "myLogs";
	/**
	 * Shared by all lesson tasks: lessonsLoaded feeds the progress formula, and error is set by
	 * any lesson whose download still returns 1 after three tries.
	 */
	AtomicInteger lessonsLoaded=new AtomicInteger(0);
	AtomicBoolean error=new AtomicBoolean(false);
	public class LoadLesson extends AsyncTask<Void, Integer, Void>{
		NodeList Nodes;
		int lessonIndex,appID;
		/**
		 * lesson is a position in Nodes, not the lesson's id attribute.
		 */
		public LoadLesson(NodeList Nodes,int lesson,int appID){
			this.Nodes=Nodes;
			this.appID=appID;
			lessonIndex=lesson;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			Node item =null;
			item=Nodes.item(lessonIndex);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) item;
				// Files are named from the id attribute, not the position, so id 3 gives
				// lesson03.zip and folder lesson03.
				int itemID=Integer.parseInt(eElement.getAttribute("id"));
			   	boolean isDel=false;
			   	try {
			   		// Boolean.valueOf is true only for "true" in any case, so a missing attribute
			   		// gives false.
			   		isDel=Boolean.valueOf(eElement.getAttribute("delete"));
			   	} catch (Exception e) {
			   		e.getStackTrace();
			   	}
			   	String fname=String.format("lesson%02d",itemID).toLowerCase();
			   	String fzip=locPath+"/assets/"+appFolder+"/"+fname+".zip";
			 	String itemFolder=locPath+"/assets/"+appFolder+"/"+fname;
			 	File f = new File(itemFolder);
			 	// An existing icon_ file marks the lesson as already unpacked; deleting the folder
			 	// when delete is set removes it, forcing a fresh download.
			 	File file=new File(itemFolder+"/"+"icon_");
			 	if (isDel){
					Log.v(LOG_TAG, "app: "+appID+" lesson "+itemID+" tag delete=ON, deleting "+f.getAbsolutePath()+"...");
					mtools.DeleteRecursive(f);
				 	f.delete(); 		
				}						
			 	if(!file.exists()){  //no need to load/unzip if the lesson exists
					int dlerror=mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip", locPath+"/assets/"+appFolder, fname+".zip");//downloading zip
					// error code 1: try the download again, up to two more times
					if (dlerror==1){
						dlerror=mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip", locPath+"/assets/"+appFolder, fname+".zip");//downloading zip
					}
					if (dlerror==1){
						dlerror=mtools.DownloadFromURL("/draw/"+appFolder+"/"+fname+".zip", locPath+"/assets/"+appFolder, fname+".zip");//downloading zip						
					}					
					// Only code 1 flags an error; any other code falls through and the unzip still
					// runs.
					switch (dlerror){
						case 1: 
						error.getAndSet(true);
						break;
						default:
						break;
					}
					// The lesson folder is created before unzip writes into it.
					f.mkdir();
					Log.v(LOG_TAG, "Unzipping..."+fzip);
					AppHelper.unzip(fzip,itemFolder+"/");//unzipping
					new File(fzip).delete(); //deleting zip
				}				
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
	 		int loaded=lessonsLoaded.incrementAndGet();
	 		// With 4 lessons, the second to finish gives 10 + 90 * 2 / 4 = 55, so the bar runs
	 		// from the 10 set in LoadApp up to 100.
	 		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, (int)(10.0+90.0*(float)loaded/lessons)); //changing progress bar
	 		lstMain.invalidateViews();
	 		// The latch is counted down last, after the progress update, and LoadApp's await
	 		// returns once every started lesson has done so.
	 		doneSignal.countDown();
	 	}
	}
	
	public AppLoader(Context context, int AppID, ArrayList<ArrayList<Map<String, Object>>> data,ListView lst, int groupPosition,int childPosition) {
		this.context=context;
		this.lstMain=lst;
		this.AppID=AppID;
		this.data=data;
		this.groupPosition=groupPosition;
		this.childPosition=childPosition;
	 	// Every downloaded file lives under this cache directory.
	 	locPath=context.getExternalCacheDir().getAbsolutePath();
	 	mtools = new AppHelper(context);
	 	resources=new ResourceLoader(context);
	}

	@Override
	protected void onPreExecute() {
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, true);//set progress bar to "loading" status
		publishProgress(5);
		lstMain.invalidateViews();
	}
	
	@Override
	protected Void doInBackground(String... arg0) {
		// retVal is read by onPostExecute, which runs after this returns.
		retVal=LoadApp(AppID); //main loading
		return null;
	}
	 
	@Override
	protected void onPostExecute(Void result) {
	 		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADING, false);
	 		// On failure only the loading flag is cleared; the loaded icon is left as it was.
	 		if (retVal) { //"Ok" status toast
	 			data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_LOADED, "ico_loaded"); 
	 			lstMain.invalidateViews();
		 		String text=resources.getString("load_result_ok").replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		 		Toast toast = Toast.makeText(context.getApplicationContext(), text,Toast.LENGTH_SHORT);
				 toast.show();
	 		} else { //"Fail" status toast
				lstMain.invalidateViews();
		 		String text=resources.getString("load_result_fail");
		 		text=text.replace("#APPNAME#", data.get(groupPosition).get(childPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		 		Toast toast = Toast.makeText(context.getApplicationContext(), text,Toast.LENGTH_SHORT);
				toast.show();				
	 		}
	};

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		data.get(groupPosition).get(childPosition).put(AppSettings.ATTRIBUTE_NAME_PROGRESS, values[0]);
		lstMain.invalidateViews();
	}
	
	@SuppressLint("NewApi")
	private boolean LoadApp(int AppID) {
		// AppID 7 gives app07, lowercased when used in local paths.
		appFolder=String.format("app%02d",AppID);		
		String fname="file:"+locPath+"/assets/"+appFolder.toLowerCase()+"/listdata.xml";
		// The download result is not checked; if no parseable file is on disk, doc is null and the
		// load fails.
		mtools.DownloadFromURL("/draw/"+appFolder+"/listdata.xml",locPath+"/assets/"+appFolder.toLowerCase(),"listdata.xml");
		Document doc=AppHelper.getXMLDocument(fname);
		if (doc!=null){
			doc.getDocumentElement ().normalize ();
			Element root=doc.getDocumentElement ();
			publishProgress(10);
			NodeList Nodes=root.getElementsByTagName("lesson");
			lessons=Nodes.getLength();
			// The latch is sized to the lesson count; with zero lessons await returns at once and
			// the result is true.
			doneSignal=new CountDownLatch(lessons);
			for (int cicle=0;(cicle<lessons);cicle++){
				// not all lessons were started, so waiting for the latch would never end
				if (isCancelled()) {
					return false;
				}
				// Connectivity is checked before each lesson starts, so going offline stops
				// further starts.
				if (!mtools.isOnline()){
					return false;
				}
				LoadLesson loader=new LoadLesson(Nodes,cicle,AppID);
				loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			try {
				// If interrupted, the method stops waiting and returns the error state as it
				// stands.
				doneSignal.await();
			}
			catch (InterruptedException ex){				
			}
		    return (!error.get());
		}
		return false;
	}
}
