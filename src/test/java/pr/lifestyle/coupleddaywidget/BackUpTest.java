/*
 * Robolectric tests of backup and restore through BackUpActivity's list. Row 0 asks for a folder
 * name and copies the database and the left picture files into CoupleWidget/<name> on external
 * storage, which is mounted before each test; row 1 asks for confirmation and copies them back.
 * Both steps finish off the main thread, so waitForToast polls for the success toast. The test
 * changes the couple and the picture between backup and restore, so only a real restore brings
 * back the first values.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: backup and restore through BackUpActivity's own rows and dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackUpTest {
	Application app = RuntimeEnvironment.getApplication();
	File backups;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// All backup folders go under this folder, which only exists after a backup has run.
		backups = new File(Environment.getExternalStorageDirectory(), "CoupleWidget");
	}

	@Test
	public void backupThenRestoreBringsBackCoupleAndPictures() throws Exception {
		CoupleData couple = new CoupleData();
		couple.sNickName1 = "Ann";
		// The image path is the one under which saveLeftPicture's files are stored.
		couple.sImgPath1 = PR.SPIC_FOLDER + "left.png";
		saveLeftPicture(Color.RED);
		new DataMgr(app).addCoupleData(couple);
		Robolectric.buildActivity(MainActivity.class).setup(); // the backup reads PR.mMainAct's data

		BackUpActivity screen = Robolectric.buildActivity(BackUpActivity.class).setup().get();
		ListView rows = screen.findViewById(R.id.ListView02);
		rows.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwEditText)).setText("bk1");
		dialog.findViewById(R.id.pwbutton1).performClick();
		waitForToast(R.string.backup_success);
		File folder = new File(backups, "bk1");
		// The backup holds a non-empty Widget.db and both left pictures.
		assertTrue(new File(folder, "Widget.db").length() > 0);
		assertTrue(new File(folder, "CoupleWidgetleft.png").exists());
		assertTrue(new File(folder, "CoupleWidgetleftw.png").exists());

		DataMgr dataMgr = new DataMgr(app);
		CoupleData changed = dataMgr.getCoupleData();
		changed.sNickName1 = "Zoe";
		// Name and picture are changed after the backup so the restore has to bring back both.
		dataMgr.modifyCoupleData(changed, false);
		saveLeftPicture(Color.BLUE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so the notification checked below must come from the restore.
		nm.cancelAll();

		rows.performItemClick(null, 1, 1);
		// Row 1 opens a confirmation dialog, and button1 starts the restore.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitForToast(R.string.restore_success);
		assertEquals("Ann", new DataMgr(app).getCoupleData().sNickName1);
		assertEquals(Color.RED, leftPixel("CoupleWidgetleft.png"));
		assertEquals(Color.RED, leftPixel("CoupleWidgetleftw.png"));
		assertNotNull(shadowOf(nm).getNotification(10000));
		// The screen also sets RESULT_OK for the activity that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void emptyFolderNameAndMissingBackupAreRefused() {
		BackUpActivity screen = Robolectric.buildActivity(BackUpActivity.class).setup().get();
		ListView rows = screen.findViewById(R.id.ListView02);
		rows.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwEditText)).setText("");
		dialog.findViewById(R.id.pwbutton1).performClick();
		assertEquals(app.getString(R.string.input_folder_name), ShadowToast.getTextOfLatestToast());
		// An empty name keeps the dialog open and writes nothing, so the backup folder is never
		// created and list() is null.
		assertTrue(dialog.isShowing());
		assertNull(backups.list());

		dialog.dismiss();
		rows.performItemClick(null, 1, 1);
		// With no backup present, restore refuses with a toast and the screen stays open.
		assertEquals(app.getString(R.string.restore_not_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	void saveLeftPicture(int color) {
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		// Writes the app's left picture and its widget copy, which appear in the files folder as
		// CoupleWidgetleft.png and CoupleWidgetleftw.png.
		MyBabyBitmap.copyFileToPeakage(app, bm, PR.SPIC_FOLDER + "left.png");
		MyBabyBitmap.widgetFile(app, bm, PR.SPIC_FOLDER + "leftw.png");
	}

	int leftPixel(String name) {
		// Any pixel works, since the saved picture is one solid colour.
		return BitmapFactory.decodeFile(new File(app.getFilesDir(), name).getPath()).getPixel(4, 4);
	}

	void waitForToast(int res) throws InterruptedException {
		String want = app.getString(res);
		// Polls up to 100 × 50 ms, about 5 s, running the looper each round so the background
		// task's toast gets shown.
		for (int i = 0; i < 100 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(want, ShadowToast.getTextOfLatestToast());
	}
}
