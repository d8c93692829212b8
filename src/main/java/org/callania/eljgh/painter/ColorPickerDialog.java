/*
 * Shows a color-choosing dialog that starts from a given color and reports the chosen color to a
 * caller's listener. The constructor only stores state; onCreate builds the views and links them.
 */
package org.callania.eljgh.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.larswerkman.holocolorpicker.SVBar;

import org.callania.eljgh.R;
import org.callania.eljgh.ResourceLoader;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private activityQIGLZY picker;
    private SVBar svBar;

    int initialColor;
    private OnColorChangedListener mListener;

	ResourceLoader res;


	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);

		res = new ResourceLoader(context);


		mListener = listener;
		this.initialColor = initialColor;

    }
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the caller's listener so that one picked color is forwarded, kept as the picker's
        // old center color, and then closes the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                picker.setOldCenterColor(picker.getColor());
                dismiss();
            }
        };
        setContentView(R.layout.color_picker);
        picker = (activityQIGLZY) findViewById(R.id.picker);
        svBar = (SVBar) findViewById(R.id.svbar);

        picker.setOnColorChangedListener(l);
        // Seeds the picker with the color passed to the constructor before the SVBar is attached.
        picker.setOldCenterColor(initialColor);
        picker.addSVBar(svBar);
		setTitle(res.getString("pick_color"));
    }
    


}
