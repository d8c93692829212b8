/*
 * Runs once at launch to prepare shared state and files, then opens the main list and finishes, so
 * Back does not return here. The order matters. The settings and identity fields are filled first.
 * The bundled archive is then copied out and unpacked into the external cache directory. Only
 * after that does ResourceLoader read the colour values, which ContentRulesTest shows it takes
 * from files under that same directory. A failed copy is only printed, and unzip still runs on
 * whatever file is present.
 */
package org.callania.eljgh;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start: sets the app-wide settings, unpacks the bundled content into the external cache
 * directory, stores the row colours, then opens the main list. The launcher fills in the ad hooks.
 */
public abstract class StartActivity extends Activity {

	/**
	 * A static handle to the running instance, so other code can reach the ad hooks; onCreate sets
	 * it and nothing here clears it.
	 */
	public static StartActivity activity;

	public abstract void setAdView(LinearLayout view);

	public abstract void showAdFullscreen();

	public abstract void destroyAd();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		AppSettings.ServerURL = getString(R.string.server_url);
		AppSettings.IPCheckURL = getString(R.string.ipcheck_url);
		AppSettings.country = new AppHelper(this).getUserCountry();
		AppSettings.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// unzip deletes the archive it reads, so the bundled asset is copied out first; files
		// already unpacked or downloaded are kept
		String locPath = getExternalCacheDir().getAbsolutePath();
		File zip = new File(locPath, AppSettings.zipAssets);
		try (InputStream in = getAssets().open(AppSettings.zipAssets);
				OutputStream out = new FileOutputStream(zip)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppHelper.unzip(zip.getAbsolutePath(), locPath + "/");

		ResourceLoader resources = new ResourceLoader(this);
		SharedPreferences.Editor editor = getSharedPreferences("Colors", MODE_PRIVATE).edit();
		// Copies color1 through color7 from the loaded resources into the Colors preferences under
		// the same names; ContentRulesTest shows that getColor gives 0 for a value it cannot
		// parse.
		for (int i = 1; i <= 7; i++) editor.putInt("color" + i, resources.getColor("color" + i));
		editor.commit();

		startActivity(new Intent(this, actZIOGNGO.class));
		finish();
	}
}
