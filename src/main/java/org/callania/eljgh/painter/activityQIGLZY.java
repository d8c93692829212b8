/*
 * Subclass of the library's ColorPicker that takes over any gesture starting inside the centre
 * circle, whose radius is the library's color_center_radius dimension. Gestures that start
 * elsewhere reach the wheel as usual. A centre gesture is consumed, and a release inside the
 * circle calls the listener with getColor and then drops the listener.
 */
package org.callania.eljgh.painter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.holocolorpicker.ColorPicker;

/**
 * The colour wheel of the colour dialog. A tap that starts and ends on the wheel's centre confirms
 * the colour shown there; it is reported once to the dialog's listener.
 */
public class activityQIGLZY extends ColorPicker {

	private ColorPickerDialog.OnColorChangedListener listener;
	private boolean downInCenter = false;

	public activityQIGLZY(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(ColorPickerDialog.OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float radius = getResources().getDimension(com.larswerkman.holocolorpicker.R.dimen.color_center_radius);
		boolean inCenter = Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f) <= radius;
		// The choice is made on the down event and kept for the whole gesture, so sliding in from
		// the ring never confirms.
		if (event.getAction() == MotionEvent.ACTION_DOWN) downInCenter = inCenter;
		// the wheel would turn a centre tap into a reset to the old colour; here it confirms the new one
		if (!downInCenter) return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && inCenter && listener != null) {
			ColorPickerDialog.OnColorChangedListener confirmed = listener;
			// The listener is cleared before the call, so a second tap reaches nobody, even one
			// made from inside the callback.
			listener = null;
			confirmed.colorChanged(getColor());
		}
		return true;
	}
}
