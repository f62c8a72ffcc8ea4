/*
 * Shows the current page bitmap of an ImageProvider through an image matrix, with pinch zoom,
 * panning while zoomed, page swipes and clicks. onTouchEvent hands every event to the
 * ScaleGestureDetector first, whose onScale rescales the matrix around the pinch focus. fitToView
 * resets the zoom and base scale whenever the bitmap or the view size changes, and keepInside
 * applies the matrix after each change once its translation is corrected. gestureDone is shared by
 * the scale callback and the touch handler, so a touch that zoomed, panned or used a second finger
 * neither turns a page nor clicks. setImageProvider must be called before updateImage, gotoPage or
 * a swipe.
 */
package fenrotro.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Muestra la pagina actual del ImageProvider: zoom con dos dedos entre 1x y maxZoom, arrastre con
 * zoom, deslizar sin zoom cambia de pagina; un toque que no es nada de eso es un click.
 */
public class TouchImageView extends ImageView {
	/**
	 * A lift counts as a swipe only when its horizontal distance from the down point is over this
	 * and larger than its vertical distance.
	 */
	static final int C_SWIPE_MIN_DISTANCE = 100; // En pixeles.
	/**
	 * A lift within this many pixels of the down point on both axes is a click; a pan that goes
	 * further marks the touch as a gesture.
	 */
	static final int C_CLICK_MAX_DISTANCE = 10;

	ImageProvider imageProvider = null;
	SeekBar seekBar = null;
	/**
	 * Maps the drawable into the view: fitToView sets the base scale, and onScale and pans
	 * post-multiply onto it.
	 */
	Matrix matrix = new Matrix();
	/**
	 * With the default of 1, onScale clamps every pinch back to 1 until setMaxZoom raises it.
	 */
	float maxZoom = 1f;
	/**
	 * Zoom relative to the fitted scale; 1 means the whole page shows, and only then can a swipe
	 * turn the page.
	 */
	float zoom = 1f;
	PointF start = new PointF();
	PointF last = new PointF();
	boolean gestureDone = false; // Hubo zoom, arrastre o cambio de pagina en este toque.
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context _context) {
		super(_context);
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(_context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector _detector) {
				// The ratio newZoom / zoom is applied, not newZoom itself, because the matrix
				// already holds the old zoom. Example: zoom 2, factor 1.5, maxZoom 2.5 gives 3,
				// clamped to 2.5, so the matrix is scaled by 1.25 about the focus.
				float newZoom = Math.max(1f, Math.min(maxZoom, zoom * _detector.getScaleFactor()));
				matrix.postScale(newZoom / zoom, newZoom / zoom, _detector.getFocusX(), _detector.getFocusY());
				zoom = newZoom;
				// Zooming out near an edge would otherwise leave an empty margin.
				keepInside();
				gestureDone = true;
				return true;
			}
		});
		// Without this, a double tap followed by a drag would also zoom; here only a two-finger
		// pinch scales.
		scaleDetector.setQuickScaleEnabled(false);
	}

	public void setImageProvider(ImageProvider _imageProvider) {
		imageProvider = _imageProvider;
	}

	public void setSeekBar(SeekBar _seekBar) {
		seekBar = _seekBar;
	}

	public void setMaxZoom(float _maxZoom) {
		maxZoom = _maxZoom;
	}

	public void updateImage() {
		// getCurrentPageBitmap may return null; fitToView then only resets the zoom.
		setImageBitmap(imageProvider.getCurrentPageBitmap());
		fitToView();
	}

	/**
	 * Does not check the range; the swipe in onTouchEvent checks it before calling.
	 */
	public void gotoPage(int _pageNumber) {
		imageProvider.setCurrentPageNumber(_pageNumber);
		updateImage();
		if (seekBar != null)
			seekBar.setProgress(_pageNumber);
	}

	@Override
	protected void onSizeChanged(int _width, int _height, int _oldWidth, int _oldHeight) {
		super.onSizeChanged(_width, _height, _oldWidth, _oldHeight);
		// The fitted scale depends on the view size; before layout the size is 0 and fitToView
		// skips the matrix.
		fitToView();
	}

	/**
	 * Zoom 1x: la pagina entera y centrada.
	 */
	private void fitToView() {
		zoom = 1f;
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0)
			return;
		// Example: a 480x800 view and a 600x900 page give min(0.8, 0.889) = 0.8, a 480x720 page
		// that keepInside then moves 40 px down.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		keepInside();
	}

	/**
	 * Centra la pagina en el eje en que es menor que la vista; en el otro no deja bordes vacios.
	 */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// The page's current on-screen rectangle after all scales and moves.
			matrix.mapRect(bounds);
			matrix.postTranslate(correction(bounds.left, bounds.width(), getWidth()), correction(bounds.top, bounds.height(), getHeight()));
		}
		setImageMatrix(matrix);
	}

	/**
	 * Returns the shift for one axis. Size 720 in a view of 800 starting at 0 gives 40 to center
	 * it; size 1200 in 480 starting at 20 gives -20; starting at -800 its end is 400, so it gives
	 * 80.
	 */
	private float correction(float _start, float _size, float _viewSize) {
		if (_size <= _viewSize)
			return (_viewSize - _size) / 2 - _start;
		if (_start > 0)
			return -_start;
		if (_start + _size < _viewSize)
			return _viewSize - (_start + _size);
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		// The detector sees every event first, so isInProgress already reflects this event.
		scaleDetector.onTouchEvent(_event);
		switch (_event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start.set(_event.getX(), _event.getY());
			last.set(start);
			gestureDone = false;
			break;
		// A second finger means the touch can no longer be a swipe or a click.
		case MotionEvent.ACTION_POINTER_DOWN:
			gestureDone = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Sigue el dedo que queda apoyado.
			int remaining = _event.getActionIndex() == 0 ? 1 : 0;
			last.set(_event.getX(remaining), _event.getY(remaining));
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only when zoomed, with no pinch in progress and one finger down.
			if (zoom > 1f && !scaleDetector.isInProgress() && _event.getPointerCount() == 1) {
				matrix.postTranslate(_event.getX() - last.x, _event.getY() - last.y);
				keepInside();
				if (Math.hypot(_event.getX() - start.x, _event.getY() - start.y) > C_CLICK_MAX_DISTANCE)
					gestureDone = true;
			}
			// Updated even when not panning, so a pan never jumps by the distance moved earlier.
			last.set(_event.getX(), _event.getY());
			break;
		case MotionEvent.ACTION_UP:
			float dx = _event.getX() - start.x;
			float dy = _event.getY() - start.y;
			// Example: dx -150 and dy 30 at zoom 1 with no earlier gesture show the next page.
			if (!gestureDone && zoom == 1f && Math.abs(dx) > C_SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
				// Hacia la izquierda la siguiente, hacia la derecha la anterior.
				int page = imageProvider.getCurrentPageNumber() + (dx < 0 ? 1 : -1);
				// At the first or last page the swipe does nothing.
				if (page >= 0 && page < imageProvider.getPagesCount())
					gotoPage(page);
			} else if (!gestureDone && Math.abs(dx) < C_CLICK_MAX_DISTANCE && Math.abs(dy) < C_CLICK_MAX_DISTANCE) {
				performClick();
			}
			break;
		}
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}
}
