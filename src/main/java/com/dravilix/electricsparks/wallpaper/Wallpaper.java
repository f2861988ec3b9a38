/*
 * Runs an Android live wallpaper whose engine redraws continuously while visible: a background
 * image chosen through PreferencesManager and, after each touch, a flash sequence plus one of two
 * spark sequences centered on the touch point. Touch events set shared animation state (frame
 * indexes, flags and touch coordinates) that drawFrame and drawSparkAnimation read and advance.
 * drawFrame reposts itself through a Handler, so the loop continues until the wallpaper is hidden
 * or its surface is destroyed. Holding a finger keeps the spark looping and the vibration running;
 * lifting it lets the sequence play to its end and stop.
 */
package com.dravilix.electricsparks.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Random;

public class Wallpaper extends WallpaperService {
	private static final String TAG = "KM";
	/**
	 * Obtained in the ElectricEngine constructor, so startVibrate and stopVibrate work only after
	 * an engine has been created.
	 */
	private Vibrator vibrator;
	/**
	 * Surface size from the last onSurfaceChanged; it is passed to Spark.calculateSparkArea as the
	 * screen size.
	 */
	private int mWidth;
	private int mHeight;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public Engine onCreateEngine() {
		return new ElectricEngine();
	}
	
	/**
	 * Returns a value in the inclusive range min to max; for example, randInt(0,1) calls
	 * nextInt(2) and yields 0 or 1. A new Random is built on each call.
	 */
	public static int randInt(int min, int max)
	{
	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    return rand.nextInt((max - min) + 1) + min;
	}

	class ElectricEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		private final Handler mHandler = new Handler();

		private float mOffset;
		private float mCenterX;
		private float mCenterY;

		private final Paint mPaint = new Paint();
		/**
		 * -1 marks that no touch has happened yet.
		 */
		private float mTouchX = -1;
		private float mTouchY = -1;
		private long mStartTime;
		/**
		 * Frames of the first spark sequence; element 0's bounds also hold the on-screen box used
		 * for every frame of that sequence.
		 */
		private Spark[] sparkArray;
		private Spark[] bgAnimationArray;
		private int[] animationDrawables = { R.drawable.e_2_1, R.drawable.e_2_2,R.drawable.e_2_3, R.drawable.e_2_4, R.drawable.e_2_5, R.drawable.e_2_6, R.drawable.e_2_7 } ;
		private int[] animationDrawables2 = { R.drawable.e_3_1, R.drawable.e_3_2,R.drawable.e_3_3, R.drawable.e_3_4, R.drawable.e_3_5, R.drawable.e_3_6} ;
		private int[] animationBackgroundDrawable = { R.drawable.l_1, R.drawable.l_2, R.drawable.l_3  } ;
		
		private boolean mVisible;
		private boolean boundsSet;
		/**
		 * Current frame of whichever spark sequence is playing, shared by both sequences; indexbg
		 * is the current flash frame.
		 */
		private int index;
		private int indexbg;
		/**
		 * True from a touch until the spark sequence runs past its last frame.
		 */
		private boolean spark;
		private Bitmap mbackgroundbitmap;
		private SharedPreferences mPrefs;
		
		// auto spark
		private boolean repeat ;
		
		ElectricEngine() {
			super();

			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2f);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.STROKE);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			mStartTime = SystemClock.elapsedRealtime();
			
			// Every frame bitmap is decoded once here at its native size, so the drawing loop
			// never decodes.
			bgAnimationArray = new Spark[animationBackgroundDrawable.length];
			for (int j=0 ;j<animationBackgroundDrawable.length;j++ ) {
				bgAnimationArray[j] = new Spark(getBitmap(Wallpaper.this,animationBackgroundDrawable[j],false),0,0);
			}
			
			sparkArray = new Spark[animationDrawables.length];
			for (int j=0 ;j<animationDrawables.length;j++ ) {
				sparkArray[j] = new Spark(getBitmap(Wallpaper.this,animationDrawables[j],false),0,0);
			}
			mSparkArray2 = new Spark[animationDrawables2.length];
			for (int j=0 ;j<animationDrawables2.length;j++ ) {
				mSparkArray2[j] = new Spark(getBitmap(Wallpaper.this,animationDrawables2[j],false),0,0);
			}
			mPrefs =  getSharedPreferences(PreferencesManager.PREF_NAME, Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener by hand loads the starting background before any frame is
			// drawn; it also shows the toast.
			onSharedPreferenceChanged(mPrefs,null);
			
		}
		
		public void updateBackground(){
			int resid = PreferencesManager.getBg(Wallpaper.this);
			mbackgroundbitmap = getBitmap(Wallpaper.this, resid, false);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// A change to any key, including the sound setting, shows the toast and reloads the
			// background.
			Toast.makeText(getBaseContext(), "Wallpaper updated", Toast.LENGTH_SHORT).show();
			updateBackground();
		}

		//TODO - Move in different thread
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		public void onDestroy() {
			super.onDestroy();
			// Dropping the pending frame stops the loop from drawing on a destroyed engine.
			mHandler.removeCallbacks(mDrawRunnable);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		private final Runnable mDrawRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Drawing once starts the self-reposting loop; hiding cancels the next frame and
			// silences sound and vibration.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawRunnable);
				SoundPlayer.stopMusic();
				stopVibrate();
			}
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// This size sets the spark box for the next touch.
			mWidth = width;
			mHeight = height;
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			drawFrame();
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawRunnable);
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			mOffset = xOffset;
			drawFrame();
		}

		public void onTouchEvent(MotionEvent event) {
				// getAction() carries the pointer index for extra fingers, so only the first
				// finger's down, and its up or cancel, match here.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchX = event.getX();
					mTouchY = event.getY();
					
					if (PreferencesManager.getVolumeMode(Wallpaper.this))
						SoundPlayer.playSoundMP(Wallpaper.this, R.raw.spark, null);
					
					// Resetting these restarts the flash and spark from frame 0 and forces the box
					// to be recomputed around the new point.
					boundsSet = false;
					index = 0;
					indexbg =0;
					spark = true;
					
					//Used for second type of spark
					sparkRandom = randInt(0,1);
					// Vibration and looping last until the finger lifts or the gesture is
					// cancelled.
					startVibrate();
					repeat = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Clearing repeat lets the current spark run past its last frame and end
					// instead of wrapping.
					repeat = false;
					stopVibrate();
				}
				super.onTouchEvent(event);
		}

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Rect frame = holder.getSurfaceFrame(); 
			int width = frame.width(); 
			int height = frame.height();
			
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					if (mbackgroundbitmap == null)
						updateBackground();
					// The background is stretched to fill the whole surface frame, whatever its
					// own size.
					if (mbackgroundbitmap != null)
						c.drawBitmap(mbackgroundbitmap, null, new Rect(0,0,width,height), null);
					if (spark) {
						// Once the flash passes its last frame, it resets to 0 and draws nothing
						// that frame, so it loops for as long as spark stays true.
						if (indexbg<bgAnimationArray.length) {
							c.drawBitmap(bgAnimationArray[indexbg].bmp, null, new Rect(0,0,width,height), mPaint);
						} else {
							indexbg=0;
						}
					}
						drawSparkAnimation(c);
				}
			} finally {
				// Unlocking in finally posts the frame even if drawing throws.
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
						Log.v(TAG, "Error unlocking", e);
					}
				}
			}
			// Removing first keeps at most one pending frame, because drawFrame is also called
			// from the visibility, size and offset callbacks; the 1 ms delay makes the next frame
			// follow almost at once.
			mHandler.removeCallbacks(mDrawRunnable);
			if (mVisible) {
				mHandler.postDelayed(mDrawRunnable, 1);
			}
		}
		
		private int frameCounter = 0;
		private Spark[] mSparkArray2;
		private int sparkRandom = 0;
		
		void drawSparkAnimation(Canvas c) {
			c.save();
			if (spark) {
				if (sparkRandom == 0) {
					for (int i = 0; i < sparkArray.length; i++) {
						Spark part = sparkArray[i];
					
						// Only the first pass of the loop after a touch sees boundsSet false, so
						// the box is computed once into element 0's RectF and reused by every
						// frame.
						if (index==0 && !boundsSet) {
							part.calculateSparkArea(mTouchX, mTouchY, mWidth, mHeight, index);
							boundsSet = true;
						}
					
						// While held, reaching the last frame wraps to 0 before drawing, so a
						// repeating spark shows frames 0 through length-2.
						if (repeat) {
							if (index == sparkArray.length-1)
								index = 0;
						}
					
						// After release, index passes the end, and this branch ends the spark and
						// resets its state.
						if (index<sparkArray.length){
							//TODO - invalidate
							c.drawBitmap(sparkArray[index].bmp, null,sparkArray[0].getBounds(), mPaint);
						} else {
							boundsSet = false;
							index=0;
							spark = false;
						}
					}
				} else if (sparkRandom == 1) {

					for (int i = 0; i < mSparkArray2.length; i++) {
						Spark part = mSparkArray2[i];
					
						if (index==0 && !boundsSet) {
							part.calculateSparkArea(mTouchX, mTouchY, mWidth, mHeight, index);
							boundsSet = true;
						}
					
						if (repeat) {
							if (index == mSparkArray2.length-1)
								index = 0;
						}
					
						if (index<mSparkArray2.length){
							//TODO - invalidate
							c.drawBitmap(mSparkArray2[index].bmp, null,mSparkArray2[0].getBounds(), mPaint);
						} else {
							boundsSet = false;
							index=0;
							spark = false;
						}
					}
				}
				
			} else {
				// With no spark playing, sound is stopped on every frame, so a sound ends when its
				// animation does.
				SoundPlayer.stopMusic();
			}
			c.restore();
			
			// Frames advance on every third call; a seven-frame spark with no hold reaches index 7
			// after about 21 draws, and then ends.
			if ((frameCounter%3)==0) {
				index = index + 1;
				indexbg = indexbg + 1;
			}
			frameCounter = frameCounter + 1;
			// Wrapping keeps the counter bounded.
			if (frameCounter==10000) {
				frameCounter = 0;
			} 
		} 

		/*
		 * Draw a white circle where the user touched the screen
		 */
		void drawTouchPoint(Canvas c) {
			// The circle has a radius of 80 and is drawn as a white stroke with mPaint.
			if (mTouchX >= 0 && mTouchY >= 0) {
				c.drawCircle(mTouchX, mTouchY, 80, mPaint);
			}
		}
	}

	/**
	 * The ratio uses the shorter side of the source image. Example: a 2000x1000 image with a
	 * requested size of 500x500 gives round(1000/500)=2. Rounding can give 0 when only the other
	 * side is too large; BitmapFactory treats any value of 1 or less as no subsampling.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,	int reqWidth, int reqHeight) {
		
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	    	if (width > height) {
	    		inSampleSize = Math.round((float) height / (float) reqHeight) ;
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth );
			}
	    }
	    return inSampleSize;
	}  
	
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight without allocating pixels; the second
		// pass decodes for real at the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;	
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	private Bitmap getBitmap(Context context, int resourceID, boolean scaled) {
		Bitmap bmp = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			// RGB_565 has no alpha channel and uses 2 bytes per pixel, and dithering softens its
			// reduced color depth; inScaled false keeps native pixel size with no density scaling.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			if (scaled) {
				opts.inScaled = true;
			} else {
				opts.inScaled = false;
			}
			bmp = BitmapFactory.decodeResource(context.getResources(), resourceID, opts);
		} catch (Exception e) {
			// Errors are logged and null is returned; decodeResource also returns null when it
			// cannot decode.
			Log.v("ERROR", e.toString());
		}
		return bmp; 
	}
	
	public void startVibrate() {
		// The pattern waits 0 ms, vibrates 200, pauses 100, vibrates 300 and pauses 400; repeat
		// index 0 loops it until cancel.
		long[] pattern = {0, 200, 100, 300, 400};
		vibrator.vibrate(pattern, 0);
	}
	
	public void stopVibrate() {
		vibrator.cancel();
	}
}
