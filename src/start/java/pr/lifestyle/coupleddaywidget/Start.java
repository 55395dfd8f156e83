package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.AppServerStandIn;
import standin.MediaStoreStandIn;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: boots the app under Robolectric as Android would (MyApp from the
 * manifest, MainActivity from the launcher intent, external storage mounted as on a phone),
 * follows each screen that the app itself opens and saves a picture of each to target/screens/.
 * Run it with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	int nScreen = 0;

	@Test
	public void start() throws Exception {
		// External storage must read as mounted before anything resolves it, so the DCIM folder
		// below and the app's own storage calls see a phone-like state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered before any activity starts, so every media-store query the app makes is
		// answered by MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MediaStoreStandIn.setFolder(new File(Environment.getExternalStorageDirectory(), "DCIM"));
		AppServerStandIn.start();
		// The launcher intent from the manifest, so the first screen is whatever the manifest
		// names, not a class picked here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(BuildConfig.class.getPackage().getName());
		Activity act = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		save(act);
		Intent next;
		// Each screen is built from the intent the previous one started; the walk ends at the
		// first screen that starts none.
		while ((next = shadowOf(act).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			act = Robolectric.buildActivity(cls, next).setup().get();
			save(act);
		}
		AppServerStandIn.stop();
	}

	void save(Activity act) throws Exception {
		View root = act.getWindow().getDecorView();
		// A window not yet laid out can measure 0 wide or high, and createBitmap refuses 0, so
		// each side is at least 1.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The running number keeps the files in visiting order and gives a screen reached twice
		// two separate files.
		File file = new File(dir, (++nScreen) + "-" + act.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
