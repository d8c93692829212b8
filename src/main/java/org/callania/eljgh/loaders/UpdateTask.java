/*
 * Brings the content cached in the external cache directory up to the server's copy, working on a
 * background thread. doInBackground compares the version numbers of the local and server copies of
 * the main and category lists. It then walks the server's app entries and calls SyncApp for each
 * app that is new or newer. SyncApp downloads that app's listdata.xml and icon and returns a
 * status string, which is stored on the entry. The server's main list then overwrites the local
 * one, category images are fetched when needed, and onPostExecute on the main thread shows the
 * completion dialog through AppHelper.
 */
package org.callania.eljgh.loaders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;

import org.callania.eljgh.R;
import org.callania.eljgh.AppHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares the local and server versions of maindatalist.xml and categorylist.xml under the base
 * URL in params[0], then downloads changed app folders and category images.
 */
public class UpdateTask extends AsyncTask<String, String, Void> {
	
	/**
	 * LOG_TAG and locPath are filled in onPreExecute, which AsyncTask always runs before
	 * doInBackground, so the background code can use them.
	 */
	String LOG_TAG;
	String locPath;
	Context context;
	Activity activity;
	AppHelper mtools;
	/**
	 * Starts true and is cleared only by the two early returns in doInBackground, so any run that
	 * reaches the sync path shows the completion dialog.
	 */
	Boolean needRestart = true;
 	

	public UpdateTask(Context context, Activity activity) {
		this.context = context; this.activity = activity; 
		mtools = new AppHelper(context);
	}

	@Override
	protected void onPreExecute() {
		LOG_TAG="myLogs";
		// All local files live under assets/ in the external cache directory.
		locPath = context.getExternalCacheDir().getAbsolutePath(); 
		Log.v(LOG_TAG, "Checking for update...");
	}

	@Override
	protected Void doInBackground(String... params) {
		int verServer, verClient, catVerServer, catVerClient;
		verServer = mtools.getXMLVersionServer(params[0] + "/" + "maindatalist.xml");
		verClient = AppHelper.getXMLVersion("file:" + locPath + "/assets/maindatalist.xml");
		catVerServer = mtools.getXMLVersionServer(params[0] + "/" + "categorylist.xml");
		catVerClient = AppHelper.getXMLVersion("file:" + locPath + "/assets/categorylist.xml");
		Log.v(LOG_TAG, "verServer: "+verServer + " verClient: "+ verClient);
		// The non-short-circuit & and | operators evaluate both sides, but every operand is a
		// plain int comparison, so the result is the same as with && and ||. For example, main 4
		// against 4 with categories 2 against 2 ends the run with no dialog.
		if ( verClient >= verServer & catVerClient >= catVerServer){
			needRestart = false;
		    Log.v(LOG_TAG, "Main version already synced");	
		    return null;
		} else if (verServer <= 0 | catVerServer <= 0 ){
			needRestart = false;
		    Log.v(LOG_TAG, "Server error");
		    return null;
		}
		// The local main list is required here, because its root element is read directly.
		Document docMain = AppHelper.getXMLDocument("file:" + locPath + "/assets/maindatalist.xml");
		docMain.getDocumentElement().normalize();
		Element element;
		Element root = docMain.getDocumentElement();
		NodeList Nodes=root.getElementsByTagName("app");
		int index;
		// Local app id to version, read from the cached main list before the server list replaces
		// it.
		SparseIntArray appVersionOld = new SparseIntArray();
		for (index = 0; index<Nodes.getLength(); index++){
			Node node = Nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
		        Element eElement = (Element) node;
		        // Each app element needs an integer id attribute and a version child; a missing or
		        // non-numeric value throws NumberFormatException out of doInBackground.
		        appVersionOld.put(Integer.parseInt(eElement.getAttribute("id")), Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent()) );
		    }
		}
		Document docListXMLServerMain = mtools.getXMLDocumentServer(params[0] + "/" + "maindatalist.xml");
		docListXMLServerMain.getDocumentElement().normalize();
		element = docListXMLServerMain.getDocumentElement();
		Nodes=element.getElementsByTagName("app");
		SparseIntArray appVersion = new SparseIntArray();
		// Both arrays are indexed by node position so that entries for the same app share an index
		// in the sync loop below.
		int[] arAppIds = new int[Nodes.getLength()];
		int[] arAppVersion = new int[Nodes.getLength()];
		for (index = 0; index<Nodes.getLength(); index++){
			Node node = Nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
		        Element eElement = (Element) node;
		        arAppIds[index] = Integer.parseInt(eElement.getAttribute("id"));
		        arAppVersion[index] = Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent());
		        appVersion.put(arAppIds[index], arAppVersion[index]);
		    }
		}
		// Sync only apps that are new locally or have a newer version on the server
		for (index = 0; index<Nodes.getLength() & !(isCancelled());  index++){
			// SparseIntArray.get returns 0 for an id with no local entry, so an app is synced when
			// it is missing locally or its local version is lower, e.g. local 3 against server 5.
			if (appVersionOld.get(arAppIds[index]) == 0 | appVersionOld.get(arAppIds[index]) < appVersion.get(arAppIds[index])){
				String retStatus = SyncApp(arAppIds[index], params[0]);
				// The status attribute is written only when the local main list reported a
				// positive version.
				if (verClient > 0 ) {
					((Element) Nodes.item(index)).setAttribute("status", retStatus);}
			}
		}
		// The server's main list, carrying any new status attributes, replaces the local copy.
		AppHelper.SaveDocument(docListXMLServerMain, locPath + "/assets/" + "maindatalist.xml");
		Log.v(LOG_TAG, "Sync completed");
		// Categories refresh only when the server version is strictly newer.
		if (catVerServer > catVerClient){
			Document docCategory = mtools.getXMLDocumentServer(params[0] + "/" +"categorylist.xml");
			docCategory.getDocumentElement().normalize();
			element = docCategory.getDocumentElement();
			Nodes = element.getElementsByTagName("app");
			for (index = 0; index<Nodes.getLength(); index++){
				// Named by the category id, zero-padded to two digits: id 3 gives cat_03.png.
				String image= String.format("cat_%02d.png", Integer.parseInt(((Element) Nodes.item(index)).getAttribute("id")));
				// Each image is saved into category/<serie>/ under the local assets folder, the
				// same layout as on the server.
				mtools.DownloadFromURL(params[0] + "/" + "category/" + context.getString(R.string.serie) + "/" + image, locPath + "/assets/" + "category/" + context.getString(R.string.serie) + "/", image);
			}
			// The category list is saved only after every image request has been made, so the
			// local category version advances only then.
			AppHelper.SaveDocument(docCategory, locPath + "/assets/" + "categorylist.xml");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Shows the completion dialog only when the sync path ran.
		if(needRestart){
			mtools.showLoadCompleteDialog();
	        Log.v(LOG_TAG, "Update downloaded SUCSESSFULLY" );
		}
		else{
	        Log.v(LOG_TAG, "UPDATE not found");
		}
	}
	
	/**
	 * Returns "new" when the folder or local version is absent, "upd" for a refresh, "" when the
	 * local listdata.xml is already current, and "hide" when the downloaded list cannot be read.
	 */
	private String SyncApp(int appID, String server){
		// The value starts as an update and becomes "new" when the folder is missing; a "new" app
		// also skips the version check below.
		String retVal ="upd";
		// Ids below 10 get a leading zero: id 7 gives app07, id 123 gives app123.
		String appDirName = String.format("app%02d",appID);
		// The name is lower-cased here but not in the download targets below; "app" followed by
		// digits is already lower case, so both paths are the same.
		File dir = new File(locPath + "/assets/" + appDirName.toLowerCase());
		if (!dir.isDirectory()) {
			Log.v(LOG_TAG, appDirName + " not found. Syncing..");
			// mkdir creates only this last level, so the assets folder must already exist.
			dir.mkdir();
			retVal = "new";
		} 
		String furl = server + "/" + appDirName.toLowerCase() + "/";
		String fname = "file:" + locPath + "/assets/" + appDirName.toLowerCase() + "/" + "listdata.xml";
		// == compares references; it matches here because retVal only ever holds one of the string
		// literals "upd" or "new", and Java interns string literals.
		if (retVal == "upd") {
			int verServer = mtools.getXMLVersionServer(furl + "listdata.xml");
			int verClient = AppHelper.getXMLVersion(fname);
			Log.v(LOG_TAG, "app: "+ appID + " verServer : " + verServer + " verClient: " +verClient);
			// A local version of -1 marks the app as new, but the comparison below still returns
			// "" when the server version is -1 or lower.
			if (verClient == -1) {retVal = "new";}		
			// Equal versions count as current: local 5 against server 5 returns "" and downloads
			// nothing. Local 2 against server 3 goes on and downloads as "upd".
			if (verClient >= verServer) {
				return ""; 
			}
		}
		fname = "listdata.xml";
		// The list is downloaded before the parse below, so the parse reads the new copy; a list
		// that cannot be parsed is reported as "hide" instead of being thrown.
		mtools.DownloadFromURL(furl + fname, locPath + "/assets/" + appDirName, fname);
		fname = "file:" + locPath + "/assets/" + appDirName.toLowerCase() + "/"+ "listdata.xml";
		Document docListXML = AppHelper.getXMLDocument(fname);
		if (docListXML == null){
			return "hide";
		 } else {
		docListXML.getDocumentElement().normalize();
		Element root = docListXML.getDocumentElement();
		boolean isDelAll = false;
		// Only the first version element is read; if there is none, nothing is deleted.
		NodeList Nodes=root.getElementsByTagName("version");
		if (Nodes.getLength() > 0){
			Element eElement = (Element) Nodes.item(0);
			try{
				 // Boolean.valueOf yields true only for "true" in any letter case; any other
				 // attribute value leaves the folder in place.
				 isDelAll = Boolean.valueOf(eElement.getAttribute("delete")).booleanValue();
			 } catch (Exception e) {
					e.getStackTrace();
				    Log.e(LOG_TAG, "App: "+ appID + " xml error");
					return "hide";
			 } 
		}
		// The folder is recreated right after the recursive delete so the icon download below has
		// a directory to write into.
		if (isDelAll) {
			mtools.DeleteRecursive(dir);
			dir.mkdir();
		}
		// The icon file name comes from the serie string resource, as the main list reads it.
		fname = "icon_" + context.getString(R.string.serie) + ".png";
		// Both new and updated apps reach this step and download their icon_<serie>.png into the
		// app folder.
		mtools.DownloadFromURL(furl + fname, locPath + "/assets/" + appDirName, fname);
		 }
		return retVal;
	}

}
