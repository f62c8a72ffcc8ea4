/*
 * Robolectric test that downloads a three-page magazine from the inherited test server, opens it
 * in the reader and works its controls with synthetic touch events. The seek bar, swipes, pinch
 * zoom and taps are checked against the page drawable's width, the seek bar's progress, the image
 * matrix and toolbar visibility. The help dialog and the back button are checked last. The two
 * helpers read the page's zoom and build a two-finger pinch.
 */
package fenrotro.informationTechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fenrotro.model.Model;
import fenrotro.model.ResourcesEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReaderTest extends AppTestBase {

	/**
	 * Returns the horizontal scale entry of the view's image matrix; the test divides it by the
	 * fitted scale to get the zoom factor.
	 */
	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Sends a horizontal two-finger gesture centred on the view. Each half span is the distance of
	 * both fingers from the centre at one step, and each step comes 20 ms after the one before.
	 * Step 0 puts down pointer 0, step 1 adds pointer 1 and the last step lifts pointer 1. A final
	 * ACTION_UP then lifts pointer 0 alone.
	 */
	private static void pinch(View view, float... halfSpans) {
		long down = SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Gives the second finger its own pointer id; otherwise both fingers would share id 0.
		properties[1].id = 1;
		for (int step = 0; step < halfSpans.length; step++) {
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = cx - halfSpans[step];
			coords[1].x = cx + halfSpans[step];
			coords[0].y = coords[1].y = cy;
			// For index 1, the pointer index is shifted into the action. Step 1 is tested before
			// the last-step case, so with only two spans pointer 1 is never lifted before the
			// final UP.
			int action = step == 0 ? MotionEvent.ACTION_DOWN
					: step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == halfSpans.length - 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			// Pointer count is 1 on the first event and 2 after it, matching the fingers that are
			// down.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, action, step == 0 ? 1 : 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
		}
		// The closing event holds only pointer 0, at its last position.
		MotionEvent.PointerCoords[] last = { new MotionEvent.PointerCoords() };
		last[0].x = cx - halfSpans[halfSpans.length - 1];
		last[0].y = cy;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * halfSpans.length, MotionEvent.ACTION_UP, 1, properties, last, 0, 0, 1f, 1f, 0, 0, 0, 0));
	}

	@Test
	public void readADownloadedMagazine() throws Exception {
		addMagazine("60", "2012-01-01", true, 3);
		MainActivity library = startLibrary();
		logIn(library);
		getMagazines(library);
		Model model = InformationTechnologyApplication.getModel();
		// The first tap on a magazine not yet downloaded starts the download and ends with the
		// download-complete toast.
		tap(model.imageSlector.getItemImage(0));
		waitForToast(ResourcesEx.msgNumberDownloadedComplete);

		// The second tap on the same, now downloaded, magazine opens the reader activity instead.
		tap(model.imageSlector.getItemImage(0));
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(ShowMagazineExActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the reader from the captured intent, so it gets the extras the library sent.
		ShowMagazineExActivity reader = Robolectric.buildActivity(ShowMagazineExActivity.class, intent).setup().get();
		// Runs the work posted to the main looper, so the first page is loaded before the views
		// are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ImageView page = (ImageView) ((LinearLayout) reader.findViewById(R.id.show_magazine_main_container)).getChildAt(0);
		SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seekPageBar);
		TextView indicator = (TextView) reader.findViewById(R.id.txtPageIndicator);
		// Page n is 90 + 10 n pixels wide.
		assertEquals(100, page.getDrawable().getIntrinsicWidth());
		// Three pages map to seek bar progress 0 to 2.
		assertEquals(2, seekBar.getMax());

		// Dragging the seek bar to its middle shows "2 / 3"; releasing it shows page 2.
		long down = SystemClock.uptimeMillis();
		// The middle of the bar gives progress 1 of 0..2, which the indicator shows as "2 / 3".
		float middle = seekBar.getWidth() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, middle, 5, 0));
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals("2 / 3", indicator.getText().toString());
		seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, middle, 5, 0));
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		// 110 pixels wide is page 2 by the 90 + 10 n rule.
		assertEquals(110, page.getDrawable().getIntrinsicWidth());

		// A swipe to the left turns to page 3 and moves the seek bar; there is no page past it.
		touch(page, -200, 100);
		assertEquals(120, page.getDrawable().getIntrinsicWidth());
		assertEquals(2, seekBar.getProgress());
		touch(page, -200, 100);
		// Already on the last page (progress 2), so a second left swipe changes nothing.
		assertEquals(2, seekBar.getProgress());

		// Pinching out stops at 4x; no swipe turns the page while zoomed.
		float fit = scale(page);
		// The finger gap grows from 200 to 6400 pixels, 32 times, yet the zoom must stop at 4
		// times the fitted scale.
		pinch(page, 100, 100, 200, 400, 800, 1600, 3200, 3200);
		assertEquals(4f, scale(page) / fit, 0.01f);
		// A swipe the other way, which would go back a page, is ignored while the page is zoomed.
		touch(page, 200, 100);
		assertEquals(2, seekBar.getProgress());

		// A tap hides both toolbars, a second one shows them.
		tap(page);
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.topToolbar).getVisibility());
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.bottomToolbar).getVisibility());
		tap(page);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.topToolbar).getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bottomToolbar).getVisibility());

		// Help shows its dialog; OK closes it and turns help off.
		reader.findViewById(R.id.btnHelp).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted dismissal before the dialog's state is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());
		// Confirming the dialog also clears the model's flag that shows help.
		assertFalse(model.mShowHelp);

		reader.findViewById(R.id.btnBack).performClick();
		assertTrue(reader.isFinishing());
	}
}
