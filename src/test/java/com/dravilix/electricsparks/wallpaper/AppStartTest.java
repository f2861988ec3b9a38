/*
 * Starts the app the way a wallpaper host does. The test creates the Wallpaper service and checks
 * the type of engine it returns. It then finds the service through the package manager by the
 * wallpaper service interface and reads its wallpaper metadata into a WallpaperInfo. Finally it
 * launches the settings activity that the metadata names and checks that its Done button is on
 * screen.
 */
package com.dravilix.electricsparks.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import com.dravilix.electricsparks.wallpaper.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the app as Android does: binds the wallpaper service and opens the settings it names. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void hostBindsWallpaperAndOpensItsSettingsActivity() throws Exception {
		Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
		assertTrue(wallpaper.onCreateEngine() instanceof Wallpaper.ElectricEngine);

		Context context = RuntimeEnvironment.getApplication();
		// GET_META_DATA is needed because WallpaperInfo reads the service's wallpaper metadata.
		// Without it the constructor cannot find the description and throws, which is why the test
		// declares Exception.
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		WallpaperInfo info = new WallpaperInfo(context, services.get(0));
		// Confirms that the first resolved service is this app's wallpaper, which the get(0) above
		// takes for granted.
		assertEquals(Wallpaper.class.getName(), info.getServiceName());

		// The intent carries the package and activity name taken from the metadata, as the host
		// would send them.
		Intent settings = new Intent().setComponent(
				new ComponentName(info.getPackageName(), info.getSettingsActivity()));
		Activity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// isShown is true only when the button and all its ancestors are visible and attached, so
		// the layout must have been inflated into a started activity.
		assertTrue(activity.findViewById(R.id.buttonActivitySettingsDone).isShown());
	}
}
