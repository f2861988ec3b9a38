/*
 * Drives Wallpaper.ElectricEngine under Robolectric with native graphics, on a fake surface whose
 * canvas draws into a 100x200 bitmap. The tests read pixels to check the background, the spark
 * animation and its timing. Shadows of the vibrator and the media player check how the engine
 * answers touches. setUp registers the spark sound so that creating a player succeeds, records
 * every player that is created, and counts each canvas lock as a frame. That count is how a test
 * tells whether the engine is still scheduling draws.
 */
package com.dravilix.electricsparks.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * Pixel values expected where the first and third background drawables are drawn.
	 */
	private static final int BKGD1 = 0xff000084;
	private static final int BKGD3 = 0xff840000;

	private final List<MediaPlayer> players = new ArrayList<>();
	private Wallpaper wallpaper;
	private ShadowVibrator vibrator;
	private Bitmap screen;
	private SurfaceHolder holder;
	private int frames;

	@Before
	public void setUp() {
		wallpaper = Robolectric.setupService(Wallpaper.class);
		vibrator = shadowOf((Vibrator) wallpaper.getSystemService(Context.VIBRATOR_SERVICE));
		// The shadow player can only prepare sources it has info for. The spark resource is
		// registered under its android.resource URI with a 500 ms duration and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ wallpaper.getPackageName() + "/" + R.raw.spark), new ShadowMediaPlayer.MediaInfo(500, 0));
		// Keeps every player the code creates, so tests can check whether it is playing or has
		// been released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The device's surface: a 100x200 frame whose canvas draws into screen.
		screen = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		// A dynamic proxy answers only lockCanvas and getSurfaceFrame. Every other call returns
		// null, so unlockCanvasAndPost does nothing; a method with a primitive return type would
		// throw on the null.
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					switch (method.getName()) {
						// Every lock wraps the same bitmap, so each frame paints over the last one
						// and the bitmap shows the latest frame.
						case "lockCanvas": frames++; return new Canvas(screen);
						case "getSurfaceFrame": return new Rect(0, 0, 100, 200);
						default: return null;
					}
				});
	}

	/** The engine as the host runs it, on a surface this test can read. */
	private Wallpaper.ElectricEngine engineOnScreen() {
		// getSurfaceHolder is overridden because, outside a real host, the engine would otherwise
		// not see the fake holder.
		Wallpaper.ElectricEngine engine = wallpaper.new ElectricEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// Reports the fake's 100x200 size the way a host does when the surface appears.
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 100, 200);
		return engine;
	}

	private static MotionEvent touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position matter to
		// the engine.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	private static boolean isSpark(int pixel) {
		// A spark pixel is one of these two colours; anything else counts as background.
		return pixel == 0xffffff00 || pixel == 0xff00ffff;
	}

	@Test
	public void engineDrawsSavedBackgroundOverFrameAndReloadsItWhenSaved() {
		Wallpaper.ElectricEngine engine = engineOnScreen();
		assertEquals("Wallpaper updated", ShadowToast.getTextOfLatestToast());
		// Both opposite corners hold the background, so it fills the whole 100x200 frame.
		assertEquals(BKGD1, screen.getPixel(0, 0));
		assertEquals(BKGD1, screen.getPixel(99, 199));

		// The engine is not recreated; the next frame shows the new background only if the engine
		// reloads it when the preference is saved.
		PreferencesManager.saveBg(wallpaper, R.drawable.shocktouch_bkgd3);
		engine.drawFrame();
		assertEquals(BKGD3, screen.getPixel(50, 100));
	}

	@Test
	public void touchVibratesAndPlaysSparkSoundOnlyWhenSoundIsOn() {
		Wallpaper.ElectricEngine engine = (Wallpaper.ElectricEngine) wallpaper.onCreateEngine();
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 50));
		assertTrue(vibrator.isVibrating());
		// Repeat index 0 loops the whole pattern from its start for as long as the finger is down;
		// both ACTION_UP and ACTION_CANCEL stop it.
		assertArrayEquals(new long[] {0, 200, 100, 300, 400}, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		// Sound is off unless the preference turns it on, so a touch creates no player.
		assertTrue(players.isEmpty());
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 50));
		assertFalse(vibrator.isVibrating());
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 50));
		engine.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 20, 50));
		assertFalse(vibrator.isVibrating());

		PreferencesManager.setVolumeMode(wallpaper, true);
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 50));
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void hidingStopsFramesSoundAndVibration() {
		PreferencesManager.setVolumeMode(wallpaper, true);
		Wallpaper.ElectricEngine engine = engineOnScreen();
		engine.onVisibilityChanged(true);
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 50));
		int drawn = frames;
		// While visible and touched, the engine keeps posting draws on the main looper; 10 ms of
		// idling is enough for at least one more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(frames > drawn);

		engine.onVisibilityChanged(false);
		drawn = frames;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(drawn, frames);
		// END is the shadow's state after release, so hiding releases the player rather than only
		// pausing it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void sparkIsDrawnAroundTouchWhileHeldAndRunsOutAfterRelease() {
		Wallpaper.ElectricEngine engine = engineOnScreen();
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 50));
		// The first frame, a disc of radius 6 in 32 pixels, stretched to the (-60,-110,100,210)
		// bounds around the touch: 30 pixels across its middle.
		engine.drawFrame();
		// The spark is centred on the touch at (20, 50).
		assertTrue(isSpark(screen.getPixel(20, 50)));
		// x = 55 is 35 pixels right of the touch, past the first frame's reach.
		assertFalse(isSpark(screen.getPixel(55, 50)));
		// While the finger stays down, the spark keeps covering the touch point through at least
		// 21 frames.
		for (int i = 0; i < 20; i++) {
			engine.drawFrame();
			assertTrue(isSpark(screen.getPixel(20, 50)));
		}
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 50));
		// After release, 30 frames are enough for the animation to run out and leave only
		// background at the touch point.
		for (int i = 0; i < 30; i++) {
			engine.drawFrame();
		}
		assertEquals(BKGD1, screen.getPixel(20, 50));
	}

	@Test
	public void sparkFrameAdvancesEveryThirdDraw() {
		Wallpaper.ElectricEngine engine = engineOnScreen();
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 50));
		// The first three frames reach 30, 40 and 50 pixels right of the touch; each stays three draws.
		for (int i = 0; i < 4 && !isSpark(screen.getPixel(55, 50)); i++) {
			engine.drawFrame();
		}
		assertTrue(isSpark(screen.getPixel(55, 50)));
		// Draws 5 and 6 still show frame 2, which stops short of x = 65, 45 pixels right.
		for (int i = 0; i < 2; i++) {
			engine.drawFrame();
			assertFalse(isSpark(screen.getPixel(65, 50)));
		}
		// Draw 7 starts frame 3, which reaches 50 pixels right and covers x = 65.
		engine.drawFrame();
		assertTrue(isSpark(screen.getPixel(65, 50)));
	}

	@Test
	public void sparkAreaReachesFartherEdgeAtScreenAspectRatio() {
		// Both areas are centred on the touch and shaped 1:2 like the 1000x2000 screen. For the
		// touch at (200, 500), the far horizontal edge is 800 away, giving half-height 1600, which
		// reaches past the far vertical edge (1500). For the touch at (500, 100), the far vertical
		// edge is 1900 away, giving half-width 950.
		Spark spark = new Spark(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0, 0);
		// Nearer the horizontal middle: the width sets the size.
		assertEquals(new RectF(-600, -1100, 1000, 2100), spark.calculateSparkArea(200, 500, 1000, 2000, 0));
		// Nearer the vertical middle: the height sets the size.
		assertEquals(new RectF(-450, -1800, 1450, 2000), spark.calculateSparkArea(500, 100, 1000, 2000, 0));
	}

	@Test
	public void decodesAtSampleSizeOfShorterSide() {
		Bitmap bmp = wallpaper.decodeSampledBitmapFromResource(wallpaper.getResources(),
				R.drawable.shocktouch_bkgd1, 18, 32);
		// The exact 18x32 size shows that the decoded bitmap is scaled to the requested size, not
		// only subsampled.
		assertEquals(18, bmp.getWidth());
		assertEquals(32, bmp.getHeight());

		BitmapFactory.Options wide = new BitmapFactory.Options();
		wide.outWidth = 2000;
		wide.outHeight = 1000;
		// Sampling by 2 brings the shorter side, 1000, down to the requested 500.
		assertEquals(2, wallpaper.calculateInSampleSize(wide, 500, 500));
	}
}
