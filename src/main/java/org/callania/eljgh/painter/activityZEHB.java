package org.callania.eljgh.painter;

import android.content.Context;
import android.util.AttributeSet;

import com.larswerkman.holocolorpicker.SVBar;

/**
 * The saturation/value bar under the colour wheel of the colour dialog.
 */
public class activityZEHB extends SVBar {

	public activityZEHB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
