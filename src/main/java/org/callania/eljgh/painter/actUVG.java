/*
 * A custom ImageView that draws the lesson picture through a single Matrix and keeps the user's
 * strokes in a list that is replayed on every draw. Each touch goes to paint or drag, depending on
 * the mode flags the screen sets. paint maps the touch point through the inverse matrix into
 * picture space, while drag changes the matrix itself. onDraw first lets ImageView draw the
 * picture, then replays the strokes with the same matrix inside an offscreen layer. Undo and Redo
 * move strokes between two lists.
 */
package org.callania.eljgh.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The lesson picture with the user's strokes over it. In edit mode a finger draws a stroke; in
 * drag mode one finger pans and two fingers zoom the picture and the strokes together. Strokes are
 * kept in picture coordinates, so they follow the zoom and pan; erase strokes clear earlier
 * strokes, never the picture.
 */
public class actUVG extends ImageView {

	/**
	 * Public so the screen and tests can read the current colour and width; a finished stroke
	 * copies both, so later changes affect only new strokes.
	 */
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Replayed in order on every draw, so an erase stroke clears only strokes added before it.
	 */
	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Holds the strokes that Undo removed, most recent last; Redo takes them back in the reverse
	 * order of removal.
	 */
	private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PorterDuffXfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	/**
	 * Maps picture coordinates to view coordinates; it serves both as the image matrix and as the
	 * transform onDraw applies to the strokes, which keeps the two aligned.
	 */
	private final Matrix matrix = new Matrix();
	/**
	 * Copy of the matrix at the start of a pinch; each move rescales from this copy, so the scale
	 * does not build up from one move to the next.
	 */
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Set once the picture has been fitted to a view of non-zero size; after that, new drawables
	 * and size changes keep the zoom and pan until resetMatrix runs.
	 */
	private boolean fitted = false;

	/**
	 * The view starts in drag mode, so touches pan until editMode is called.
	 */
	private boolean dragging = true;
	private boolean erasing = false;

	private Path currentPath;
	private boolean moved;
	private float lastX, lastY, startDistance, midX, midY;
	private boolean zooming = false;

	public actUVG(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(24);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void editMode() {
		dragging = false;
	}

	public void dragMode() {
		dragging = true;
	}

	public void eraserMode() {
		erasing = true;
	}

	public void paintMode() {
		erasing = false;
	}

	public void setWidht(int width) {
		mPaint.setStrokeWidth(width);
	}

	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	public void Undo() {
		if (!strokes.isEmpty()) undone.add(strokes.remove(strokes.size() - 1));
		invalidate();
	}

	public void Redo() {
		if (!undone.isEmpty()) strokes.add(undone.remove(undone.size() - 1));
		invalidate();
	}

	public void clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}

	/** Fits the picture to the view again, dropping any zoom and pan. */
	public void resetMatrix() {
		Drawable drawable = getDrawable();
		matrix.reset();
		// With no drawable, or before layout has given the view a size, the matrix stays as the
		// identity and fitted stays false, so onSizeChanged or the next setImageDrawable tries
		// again.
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			// CENTER scales the picture evenly to fit inside the view and centres it: a 400x200
			// picture in an 800x800 view is scaled by 2 and shifted down by 200.
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			fitted = true;
		}
		setImageMatrix(matrix);
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// called by the super constructor too, before the fields exist
		if (matrix != null && !fitted) resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!fitted) resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragging) drag(event);
		else paint(event);
		// Both modes change what onDraw shows, so every event triggers a redraw.
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void paint(MotionEvent event) {
		float[] p = { event.getX(), event.getY() };
		// The inverse matrix turns view coordinates into picture coordinates: with a scale of 2
		// and an offset of 100, view x 300 maps to picture x 100.
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			currentPath = new Path();
			currentPath.moveTo(p[0], p[1]);
			lastX = p[0];
			lastY = p[1];
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Repeated positions are skipped, so a touch that never moves is stored as a point
			// instead of an empty path.
			if (currentPath != null && (p[0] != lastX || p[1] != lastY)) {
				currentPath.lineTo(p[0], p[1]);
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (currentPath != null) {
				// A tap without movement becomes one Point at the rounded down position, which the
				// round cap draws as a dot as wide as the stroke.
				if (moved) strokes.add(new Stroke(currentPath, mPaint.getColor(), mPaint.getStrokeWidth(), erasing));
				else strokes.add(new Stroke(new Point(Math.round(lastX), Math.round(lastY)), mPaint.getColor(),
						mPaint.getStrokeWidth(), erasing));
				// a new stroke ends what could be redone
				undone.clear();
				currentPath = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the unfinished path without adding a stroke or clearing
			// the redo list.
			currentPath = null;
			break;
		}
	}

	private void drag(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Pinches that start with the fingers less than 10 pixels apart are ignored, which
			// also keeps the division by startDistance away from zero.
			if (startDistance > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				zooming = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() > 1) {
				// The scale is measured from the start of the pinch: fingers going from 100 to 150
				// pixels apart zoom by 1.5 around the starting midpoint.
				float scale = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, midX, midY);
			} else if (!zooming) {
				// A pan adds the finger's movement since the last event, in view pixels.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			zooming = false;
			// the finger left on the screen goes on panning from where it is
			int index = event.getActionIndex() == 0 && event.getPointerCount() > 1 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The offscreen layer gives erase strokes their own transparent surface; without it, CLEAR
		// would also wipe the picture that super.onDraw already drew.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.concat(matrix);
		for (Stroke stroke : strokes) draw(canvas, stroke);
		// The stroke in progress is drawn with the current settings but is stored only when the
		// finger lifts.
		if (currentPath != null) draw(canvas, new Stroke(currentPath, mPaint.getColor(), mPaint.getStrokeWidth(), erasing));
		canvas.restoreToCount(layer);
	}

	private void draw(Canvas canvas, Stroke stroke) {
		strokePaint.setColor(stroke.color);
		strokePaint.setStrokeWidth(stroke.width);
		// Setting the xfermode to null puts the shared paint back into normal drawing after an
		// erase stroke.
		strokePaint.setXfermode(stroke.erase ? eraseMode : null);
		if (stroke.isPath()) canvas.drawPath(stroke.path, strokePaint);
		else canvas.drawPoint(stroke.point.x, stroke.point.y, strokePaint);
	}
}
