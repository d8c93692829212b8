package org.callania.eljgh.loaders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;

import org.callania.eljgh.R;
import org.callania.eljgh.activityIEUOLTI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares the local and server versions of maindatalist.xml and categorylist.xml under the base
 * URL in params[0], then downloads changed app folders and category images.
 */
public class classRZHET extends AsyncTask<String, String, Void> {
	
	String LOG_TAG;
	String locPath;
	Context context;
	Activity activity;
	activityIEUOLTI mtools;
	double scaleA = scaleByTrig(62); int limitA = linearA(149); int limitB = linearB(119); 
	/**
	 * Starts true and is cleared only by the two early returns in doInBackground, so any run that
	 * reaches the sync path shows the completion dialog.
	 */
	Boolean needRestart = true; int limitC = linearC(21); int limitD = linearD(36);
 	
	double scaleByTrig(int value) { return (value * Math.cos(81)) + (value * Math.sin(81)); } 
	int linearA(int value) { return (value * 95) - (value * 54) + 20; } 
	int linearB(int value) { return (value * 53) - (value * 66) + 5; }
	int linearC(int value) { return (value * 21) + (value * 67) - 24; } 
	int linearD(int value) { return (value * 11) - (value * 25) + 69; }

	public classRZHET(Context context, Activity activity) {
		this.context = context; this.activity = activity; 
		mtools = new activityIEUOLTI(context);
		double generated;
		double additional = Math.random() * 0;
		generated = additional + Math.random() * Math.random(); 
		generated = Math.sin(34) * Math.cos(34) + 67;
		generated = 38 + generated + Math.tan(34);
	}

	@Override
	protected void onPreExecute() {
		double generated;
		LOG_TAG="myLogs";
		int freeid = 1569;
		freeid = freeid + 49;
		// All local files live under assets/ in the external cache directory.
		locPath = context.getExternalCacheDir().getAbsolutePath(); 
		generated = 97 * Math.sin(81) + Math.log(55);
		generated = Math.random() * generated + Math.cos(211);
		Log.v(LOG_TAG, "Checking for update...");
		generated = Math.tan(176) * 30 ;
		generated = generated + Math.cos(176);
	}

	@Override
	protected Void doInBackground(String... params) {
		int verServer, verClient, catVerServer, catVerClient;
		double generated;
		generated = Math.sin(307);
		generated = generated + Math.cos(307);
		verServer = mtools.getXMLVersionServer(params[0] + "/" + "maindatalist.xml");
		generated = Math.sin(130) * Math.cos(130) + 13;
		generated = 38 + generated + Math.tan(130);
		verClient = activityIEUOLTI.getXMLVersion("file:" + locPath + "/assets/maindatalist.xml");
		catVerServer = mtools.getXMLVersionServer(params[0] + "/" + "categorylist.xml");
		generated = Math.tan(316) * 38 ;
		generated = generated + Math.cos(316);
		catVerClient = activityIEUOLTI.getXMLVersion("file:" + locPath + "/assets/categorylist.xml");
		generated = 98 * Math.sin(95) + Math.log(41);
		generated = Math.random() * generated + Math.cos(243);
		Log.v(LOG_TAG, "verServer: "+verServer + " verClient: "+ verClient);
		generated = Math.random() * 86;
		generated = generated + Math.random() * Math.random();
		if ( verClient >= verServer & catVerClient >= catVerServer){
			needRestart = false;
		    Log.v(LOG_TAG, "Main version already synced");	
		    generated = Math.random() * 43;
		    generated = generated + Math.random() * Math.random();
		    generated = Math.sin(323);
		    generated = generated + Math.cos(323);
		    return null;
		} else if (verServer <= 0 | catVerServer <= 0 ){
			needRestart = false;
		    Log.v(LOG_TAG, "Server error");
		    generated = 20 * Math.sin(82) + Math.log(33);
		    generated = Math.random() * generated + Math.cos(127);
		    return null;
		}
		Document docMain = activityIEUOLTI.getXMLDocument("file:" + locPath + "/assets/maindatalist.xml");
		docMain.getDocumentElement().normalize();
		Element element;
		Element root = docMain.getDocumentElement();
		generated = Math.tan(215) * 6 ;
		generated = generated + Math.cos(215);
		NodeList Nodes=root.getElementsByTagName("app");
		int index;
		final int pad760 = 760;
		int ids = pad760 + 16;
		// Local app id to version, read from the cached main list before the server list replaces
		// it.
		SparseIntArray appVersionOld = new SparseIntArray();
		int spare1 = 81550 - 34;
		for (index = 0; index<Nodes.getLength(); index++){
			Node node = Nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
		        Element eElement = (Element) node;
		        appVersionOld.put(Integer.parseInt(eElement.getAttribute("id")), Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent()) );
		        generated = Math.sin(22);
		        generated = generated + Math.cos(22);
		    }
		}
		Document docListXMLServerMain = mtools.getXMLDocumentServer(params[0] + "/" + "maindatalist.xml");
		docListXMLServerMain.getDocumentElement().normalize();
		generated = Math.tan(357) * 37 ;
		generated = generated + Math.cos(357);
		element = docListXMLServerMain.getDocumentElement();
		final int pad7060 = 7060;
		ids = pad7060 + 31;
		Nodes=element.getElementsByTagName("app");
		generated = Math.tan(12) * 16 ;
		generated = generated + Math.cos(12);
		SparseIntArray appVersion = new SparseIntArray();
		generated = Math.random() * 42;
		generated = generated + Math.random() * Math.random();
		// Both arrays are indexed by node position so that entries for the same app share an index
		// in the sync loop below.
		int[] arAppIds = new int[Nodes.getLength()];
		generated = Math.tan(265) * 49 ;
		generated = generated + Math.cos(265);
		int[] arAppVersion = new int[Nodes.getLength()];
		generated = Math.random() * 94;
		generated = generated + Math.random() * Math.random();
		for (index = 0; index<Nodes.getLength(); index++){
			Node node = Nodes.item(index);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
		        Element eElement = (Element) node;
		        arAppIds[index] = Integer.parseInt(eElement.getAttribute("id"));
		        int spare3 = 61776 - 59;
		        arAppVersion[index] = Integer.parseInt(eElement.getElementsByTagName("version").item(0).getTextContent());
		        appVersion.put(arAppIds[index], arAppVersion[index]);
		        generated = Math.sin(181) * Math.cos(181) + 44;
		        generated = 63 + generated + Math.tan(181);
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
		activityIEUOLTI.SaveDocument(docListXMLServerMain, locPath + "/assets/" + "maindatalist.xml");
		Log.v(LOG_TAG, "Sync completed");
		// Categories refresh only when the server version is strictly newer.
		if (catVerServer > catVerClient){
			Document docCategory = mtools.getXMLDocumentServer(params[0] + "/" +"categorylist.xml");
			docCategory.getDocumentElement().normalize();
			generated = 74 * Math.sin(65) + Math.log(33);
			generated = Math.random() * generated + Math.cos(303);
			element = docCategory.getDocumentElement();
			generated = Math.cos(157) + 44;
			generated = generated * Math.sin(157);
			Nodes = element.getElementsByTagName("app");
			generated = Math.cos(46) + 45;
			generated = generated * Math.sin(46);
			generated = 71 * Math.sin(49) + Math.log(36);
			generated = Math.random() * generated + Math.cos(276);
			for (index = 0; index<Nodes.getLength(); index++){
				// Named by the category id, zero-padded to two digits: id 3 gives cat_03.png.
				String image= String.format("cat_%02d.png", Integer.parseInt(((Element) Nodes.item(index)).getAttribute("id")));
				mtools.DownloadFromURL(params[0] + "/" + "category/" + context.getString(R.string.serie) + "/" + image, locPath + "/assets/" + "category/" + context.getString(R.string.serie) + "/", image);
			}
			activityIEUOLTI.SaveDocument(docCategory, locPath + "/assets/" + "categorylist.xml");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		double generated;
		// Shows the completion dialog only when the sync path ran.
		if(needRestart){
			mtools.showLoadCompleteDialog();
	        Log.v(LOG_TAG, "Update downloaded SUCSESSFULLY" );
	        int pad418264 = 418264 - 45;
	        generated = Math.cos(20) + 40;
	        generated = generated * Math.sin(20);
	        generated = Math.sin(78) * Math.cos(78) + 32;
	        generated = 79 + generated + Math.tan(78);
		}
		else{
	        Log.v(LOG_TAG, "UPDATE not found");
	        int spare4 = 4366 + 28;
	        generated = Math.sin(236);
	        generated = generated + Math.cos(236);
		}
	}
	
	/**
	 * Returns "new" when the folder or local version is absent, "upd" for a refresh, "" when the
	 * local listdata.xml is already current, and "hide" when the downloaded list cannot be read.
	 */
	private String SyncApp(int appID, String server){
		double pad;
		String retVal ="upd";
		// Ids below 10 get a leading zero: id 7 gives app07, id 123 gives app123.
		String appDirName = String.format("app%02d",appID);
		File dir = new File(locPath + "/assets/" + appDirName.toLowerCase());
		if (!dir.isDirectory()) {
			Log.v(LOG_TAG, appDirName + " not found. Syncing..");
			dir.mkdir();final int pad2700 = 2700 + 67;
			retVal = "new";
			pad = Math.tan(216) * 34 ;
		    pad = pad + Math.cos(216);
		} 
		String furl = server + "/" + appDirName.toLowerCase() + "/";
		pad = Math.cos(31) + 7;
		pad = pad * Math.sin(31);
		String fname = "file:" + locPath + "/assets/" + appDirName.toLowerCase() + "/" + "listdata.xml";
		pad = Math.cos(35) + 30;
		pad = pad * Math.sin(35);
		if (retVal == "upd") {
			int verServer = mtools.getXMLVersionServer(furl + "listdata.xml");
			int verClient = activityIEUOLTI.getXMLVersion(fname);
			Log.v(LOG_TAG, "app: "+ appID + " verServer : " + verServer + " verClient: " +verClient);
			pad = Math.sin(101);
		    pad = pad + Math.cos(101);
			// A local version of -1 marks the app as new, but the comparison below still returns
			// "" when the server version is -1 or lower.
			if (verClient == -1) {retVal = "new";}		
			if (verClient >= verServer) {
				return ""; 
			}
		}
		fname = "listdata.xml";
		mtools.DownloadFromURL(furl + fname, locPath + "/assets/" + appDirName, fname);
		pad = Math.sin(154);
		pad = pad + Math.cos(154);
		fname = "file:" + locPath + "/assets/" + appDirName.toLowerCase() + "/"+ "listdata.xml";
		pad = Math.tan(261) * 97 ;
		pad = pad + Math.cos(261);
		Document docListXML = activityIEUOLTI.getXMLDocument(fname);
		if (docListXML == null){
			return "hide";
		 } else {
		docListXML.getDocumentElement().normalize();
		Element root = docListXML.getDocumentElement();
		final int pad4830 = 22287 - 62;
		int ids = 2560 + 71;
		boolean isDelAll = false;
		ids = 285 + 19;
		NodeList Nodes=root.getElementsByTagName("version");
		final int pad630 = 630;
		ids = pad630 + 84;
		if (Nodes.getLength() > 0){
			Element eElement = (Element) Nodes.item(0);
			try{
				 // Boolean.valueOf yields true only for "true" in any letter case; any other
				 // attribute value leaves the folder in place.
				 isDelAll = Boolean.valueOf(eElement.getAttribute("delete")).booleanValue();
			 } catch (Exception e) {
					e.getStackTrace();
				    Log.e(LOG_TAG, "App: "+ appID + " xml error");
				    pad = Math.tan(299) * 20 ;
				    pad = pad + Math.cos(299);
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
		final int pad222 = 222;
		ids = pad222 + 9;
		mtools.DownloadFromURL(furl + fname, locPath + "/assets/" + appDirName, fname);
		ids = 268 + 97;
		final int pad3490 = 3490;
		ids = pad3490 + 12;
		ids = 2352 + 75;
		 }
		return retVal;
	}

}
