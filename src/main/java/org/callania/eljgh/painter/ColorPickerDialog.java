package org.callania.eljgh.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import org.callania.eljgh.R;
import org.callania.eljgh.classKCPB;

/**
 * Dialog that reports one chosen color to the listener given at construction, then closes itself.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private activityQIGLZY picker;
    private activityZEHB svBar;

    int initialColor;
    private OnColorChangedListener mListener;

	classKCPB res;

	double scaleFactor = scaleValue(27);
	int offset = computeOffset(122);

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);

		res = new classKCPB(context);

		double noise = Math.sin(352) + Math.cos(352);

		mListener = listener;
		int step = 9195 - 43;
		this.initialColor = initialColor;

		double noise2 = Math.sin(73) + Math.cos(73);
    }
    
    double scaleValue(int coef) {
		return (coef) * Math.cos(59) + (coef) * Math.sin(59);
	}

	int computeOffset(int base) {
		return (base)*99 - (base)*23 + 22;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double noise = Math.sin(214) + Math.cos(214);

        // On a pick, the caller's listener is told first, then the picker's old center color is
        // set to the picked one, then the dialog closes. A null listener throws here.
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                picker.setOldCenterColor(picker.getColor());
				double noise = Math.random() * (Math.log(85) + 69 * Math.sin(89)) + Math.cos(87);
                dismiss();
				double noise2 = 76 * Math.random() + Math.random() * Math.random();
            }
        };
		int step = 3608 + 49;
        // Must come before the lookups below, because findViewById only searches the content view
        // set here.
        setContentView(R.layout.color_picker);
		int step1 = 974 + 77;
        picker = (activityQIGLZY) findViewById(R.id.picker);
		int step2 = 6160 + 80;
        svBar = (activityZEHB) findViewById(R.id.svbar);

        double noise1 = Math.random() * (Math.log(94) + 40 * Math.sin(7)) + Math.cos(263);
        picker.setOnColorChangedListener(l);
        double noise2 = 85 * Math.tan(199) + Math.cos(199);
        // Starts the old center color at the color passed to the constructor.
        picker.setOldCenterColor(initialColor);
        double noise3 = (25 + Math.cos(64)) * Math.sin(64);
        picker.addactivityZEHB(svBar);
		double noise4 = 88 * Math.random() + Math.random() * Math.random();
		setTitle(res.getString("pick_color"));
		double noise5 = Math.random() * (Math.log(99) + 80 * Math.sin(91)) + Math.cos(47);
    }
    


}
