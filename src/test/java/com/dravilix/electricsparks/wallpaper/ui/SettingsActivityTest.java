/*
 * Runs SettingsActivity under Robolectric and checks the saved background, the sound toggle, the
 * background chooser and closing. The helpers read which drawable resource an ImageView shows and
 * open the chooser dialog. They also draw its page indicator into a bitmap, so a test can tell
 * which page circle is filled. A running wallpaper engine is kept alive in one test to show that a
 * background saved in the chooser reaches it.
 */
package com.dravilix.electricsparks.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dravilix.electricsparks.wallpaper.PreferencesManager;
import com.dravilix.electricsparks.wallpaper.R;
import com.dravilix.electricsparks.wallpaper.Wallpaper;

import java.lang.ref.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

	private SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static int shownResId(View view) {
		// Robolectric records the resource id each drawable was created from, so a test can
		// compare it with the expected one.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static Dialog openChooser(SettingsActivity activity) {
		activity.findViewById(R.id.imageButtonChangeBackground).performClick();
		// The dialog fragment is added through a fragment transaction, which commits only when the
		// main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("background");
		return chooser.getDialog();
	}

	/** The indicator's circle at page, drawn into a 80x20 view: circles of radius 5, 20 apart. */
	private static int indicatorCentre(Dialog dialog, int page) {
		View indicator = dialog.findViewById(R.id.indicator);
		// The dialog view is not laid out by the test, so the indicator is laid out by hand at
		// 80x20. Its drawing code then gives radius 5 and centres 10, 30, 50, 70, which is 10 + 20
		// * page.
		indicator.layout(0, 0, 80, 20);
		Bitmap bmp = Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bmp));
		// The filled circle is white at its centre, while an outlined circle leaves its centre
		// unpainted.
		return bmp.getPixel(10 + 20 * page, 10);
	}

	@Test
	public void showsSavedBackgroundAndSoundIcon() {
		PreferencesManager.saveBg(RuntimeEnvironment.getApplication(), R.drawable.shocktouch_bkgd2);
		SettingsActivity activity = start();
		assertEquals(R.drawable.shocktouch_bkgd2, shownResId(activity.findViewById(R.id.imageViewActivityAddPhotosBackground)));
		// No sound preference was saved, so the off icon shows that sound defaults to off.
		assertEquals(R.drawable.ic_music_off, shownResId(activity.findViewById(R.id.imagebuttonActivitySettingsVolumeOnOff)));
	}

	@Test
	public void soundButtonFlipsStoredFlagAndIcon() {
		SettingsActivity activity = start();
		View sound = activity.findViewById(R.id.imagebuttonActivitySettingsVolumeOnOff);
		sound.performClick();
		assertTrue(PreferencesManager.getVolumeMode(activity));
		assertEquals(R.drawable.ic_music_on, shownResId(sound));
		sound.performClick();
		assertFalse(PreferencesManager.getVolumeMode(activity));
		assertEquals(R.drawable.ic_music_off, shownResId(sound));
	}

	@Test
	public void chooserOpensOnSavedPageAndDoneSavesSwipedBackground() {
		Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
		PreferencesManager.saveBg(wallpaper, R.drawable.shocktouch_bkgd2);
		// Preferences hold their listeners weakly; the host holds the engine, and so does this test.
		Object engine = wallpaper.onCreateEngine();
		SettingsActivity activity = start();

		// Done without swiping keeps the saved background.
		Dialog dialog = openChooser(activity);
		// Saved background 2 opens on page 1; pages map to backgrounds 1, 2, 3, 4 in order.
		assertEquals(1, ((ViewPager) dialog.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(0xffffffff, indicatorCentre(dialog, 1));
		assertNotEquals(0xffffffff, indicatorCentre(dialog, 0));
		dialog.findViewById(R.id.buttonBackgroundDone).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.shocktouch_bkgd2, PreferencesManager.getBg(activity));

		dialog = openChooser(activity);
		((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(3);
		assertEquals(0xffffffff, indicatorCentre(dialog, 3));
		// The count is taken here so the check below sees exactly one new toast, from the engine
		// reloading.
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.buttonBackgroundDone).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.shocktouch_bkgd4, PreferencesManager.getBg(activity));
		assertEquals(R.drawable.shocktouch_bkgd4, shownResId(activity.findViewById(R.id.imageViewActivityAddPhotosBackground)));
		// The running wallpaper engine reloads its background and says so.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Keeps the engine strongly reachable up to this point; otherwise the collector could drop
		// it and its weakly held preference listener before the save above.
		Reference.reachabilityFence(engine);
	}

	@Test
	public void doneClosesSettings() {
		SettingsActivity activity = start();
		activity.findViewById(R.id.buttonActivitySettingsDone).performClick();
		// isFinishing turns true once the activity calls finish().
		assertTrue(activity.isFinishing());
	}
}
