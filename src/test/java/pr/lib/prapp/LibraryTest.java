/*
 * Robolectric tests that drive the library's gallery, video picker, recommended-app list, exit
 * popup, XML parsers, small dialogs, preferences and offerwall page. MediaStoreStandIn serves
 * media queries from a temporary folder, and AppServerStandIn answers the network requests. Both
 * are set through static calls, so setUp registers the provider, each test sets its own folder or
 * starts the server, and tearDown clears both. Background loading is moved along by sleeping the
 * test thread and then running the main looper, which waitFor and nextPage wrap.
 */
package pr.lib.prapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServerStandIn;
import standin.MediaStoreStandIn;

/** The library's screens and calls (jobs 20-25) over the media-store and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	/**
	 * Each test gets fresh DCIM or Movies folders, deleted afterwards, so one test's pictures and
	 * videos never show up in another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Registered under MediaStore's authority before every test so the screens' content
		// queries reach MediaStoreStandIn; it has no folder until a test calls setFolder.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		// The folder and the server are set through static calls, so they are cleared here to keep
		// one test's files and server from leaking into the next.
		MediaStoreStandIn.setFolder(null);
		AppServerStandIn.stop();
	}

	private static void idle() {
		// Runs only what is already posted to the main looper; it neither waits for worker threads
		// nor fires tasks delayed past the current clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the worker threads and the main looper (its clock too) run until cond holds. */
	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Up to 300 rounds of a 20 ms real sleep, giving workers time to post, plus 50 ms of
		// looper clock, letting delayed and repeating tasks fire: about 6 s of real time and 15 s
		// of simulated time at most.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more so a condition that never comes true fails the test instead of falling
		// out of the loop silently.
		assertTrue(cond.getAsBoolean());
	}

	private static Activity host() {
		// A bare activity, created and resumed with no layout of its own, used as the parent for
		// library calls that need one.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static int centre(ImageView iv) {
		// Every test picture is one solid colour, so the middle pixel tells which picture a view
		// shows; a view without a BitmapDrawable fails the cast.
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static View row(ListView lv, int pos) {
		// The list only keeps child views for visible rows, so the adapter position is shifted by
		// the first visible one; off-screen positions give null.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/** Scrolls to the loading row: the next page changes the rows only once the UI thread has it. */
	private static void nextPage(ListView lv, int rows, int rowsAfter) throws InterruptedException {
		assertEquals(rows, lv.getAdapter().getCount());
		// Reports the last three rows as visible, e.g. rows 11 gives first 8, count 3, total 11,
		// which reaches the loading row and starts the next page.
		shadowOf(lv).getOnScrollListener().onScroll(lv, rows - 3, 3, rows);
		// Waits up to 500 × 10 ms for the worker to post its result, since the looper stays idle
		// until then.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		assertEquals(rows, lv.getAdapter().getCount()); // loaded, not yet handed over
		// Running the posted task is what swaps in the longer list.
		idle();
		assertEquals(rowsAfter, lv.getAdapter().getCount());
	}

	@Test
	public void galleryShowsThePicturesThreeToARowAndPicksAtMostTen() throws Exception {
		File dir = tmp.newFolder("DCIM");
		// Twelve 40x30 pictures, each a solid colour with red i*20 and blue 255-i*20, so pic12 is
		// (240,0,15) and pic9 is (180,0,75).
		for (int i = 1; i <= 12; i++) {
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(i * 20, 0, 255 - i * 20));
			File f = new File(dir, "pic" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Times one minute apart give the newest-first order pic12, pic11, … pic1.
			f.setLastModified(1500000000000L + i * 60000L);
		}
		MediaStoreStandIn.setFolder(dir);

		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		ListView lv = a.findViewById(R.id.listView1);
		assertEquals(4, lv.getAdapter().getCount()); // 12 pictures, 3 to a row, all loaded
		// newest first: pic12 leads the first row, pic9 leads the second
		assertEquals(Color.rgb(240, 0, 15), centre(row(lv, 0).findViewById(R.id.imageView1)));
		assertEquals(Color.rgb(180, 0, 75), centre(row(lv, 1).findViewById(R.id.imageView1)));

		// The two arrays line up: marks[k] is the check mark shown over pics[k] in the same row.
		int[] pics = { R.id.imageView1, R.id.imageView2, R.id.imageView3 };
		int[] marks = { R.id.imageView4, R.id.imageView5, R.id.imageView6 };
		// Click n goes to row n/3, column n%3: n=9 (row 3, column 0) is the tenth pick, and n=10
		// (row 3, column 1) is the eleventh, which is refused.
		for (int n = 0; n < 11; n++)
			row(lv, n / 3).findViewById(pics[n % 3]).performClick();
		TextView count = a.findViewById(R.id.textView1);
		assertEquals("( 10/10 )", count.getText().toString());
		assertEquals(View.VISIBLE, row(lv, 3).findViewById(marks[0]).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 3).findViewById(marks[1]).getVisibility()); // the 11th refused
		// Clicking pic12 again removes it, so the count drops from 10 to 9.
		row(lv, 0).findViewById(pics[0]).performClick(); // unpicks
		assertEquals("( 9/10 )", count.getText().toString());

		// The confirm button finishes with RESULT_OK and leaves the picks in the static
		// PRVideo.mSelectedImageList.
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(9, PRVideo.mSelectedImageList.size());
		// With pic12 removed, pic11, the second click, leads the list, so the list keeps the order
		// of picking.
		assertEquals(new File(dir, "pic11.png").getAbsolutePath(), PRVideo.mSelectedImageList.get(0).mImagePath);

		// 34 pictures: 10 rows and the loading row, then 12 rows
		for (int i = 13; i <= 34; i++)
			Files.copy(new File(dir, "pic1.png").toPath(), new File(dir, "pic" + i + ".png").toPath());
		// A new screen reads the folder again, now with 34 files.
		GalleryActivity b = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		nextPage(b.findViewById(R.id.listView1), 11, 12);
	}

	/** An MP4 header (moov/mvhd) of the given length, padded to size bytes. */
	private static File video(File dir, String name, int ms, long size, long modified) throws Exception {
		// The moov box is its 8-byte header plus one 28-byte mvhd box: header, version and flags,
		// creation time, modification time, time scale and duration, 4 bytes each.
		File f = new File(dir, name);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.writeInt(36);
		out.writeBytes("moov");
		out.writeInt(28);
		out.writeBytes("mvhd");
		out.writeInt(0); // version 0
		out.writeInt(0);
		out.writeInt(0);
		// With 1000 units a second the duration is in milliseconds, so 65000 is 65 s.
		out.writeInt(1000); // time scale
		out.writeInt(ms);
		out.close();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// setLength pads the file with zero bytes up to size, so the file reports a large size
		// without the test writing that much data.
		raf.setLength(size);
		raf.close();
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void videoPickerShowsSizeAndTimeAndRefusesFiftyMegabytes() throws Exception {
		File dir = tmp.newFolder("Movies");
		// 65000 ms is 1 min 5 s, shown as 01:05; the 5 extra bytes over 3 MiB still show as 3Mb.
		File small = video(dir, "walk.mp4", 65000, 3 * 1024 * 1024 + 5, 1500000000000L);
		// Exactly 50 MiB, and 3725000 ms is 62 min 5 s; its later time puts it first in the row.
		video(dir, "party.mp4", 3725000, 50L * 1024 * 1024, 1500000600000L);
		MediaStoreStandIn.setFolder(dir);

		VideoSelectActivity a = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
		idle();
		ListView lv = a.findViewById(R.id.listView1);
		// Two videos share one row: the newer on the left (textView1/TextView03), the older on the
		// right (TextView01/TextView04).
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("50Mb", ((TextView) r.findViewById(R.id.textView1)).getText().toString());
		assertEquals("62:05", ((TextView) r.findViewById(R.id.TextView03)).getText().toString());
		assertEquals("3Mb", ((TextView) r.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("01:05", ((TextView) r.findViewById(R.id.TextView04)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) r.findViewById(R.id.imageView2)).getDrawable()).getBitmap());

		// The 50 MiB video is refused with a toast, and the screen stays open.
		r.findViewById(R.id.imageView1).performClick();
		assertEquals("Too Large File!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// Picking the small one finishes with RESULT_OK and fills the static
		// PRVideo.mSelectedVideo with its path, the duration read from mvhd and a thumbnail.
		r.findViewById(R.id.imageView2).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(small.getAbsolutePath(), PRVideo.mSelectedVideo.mVideoPath);
		assertEquals(65000, PRVideo.mSelectedVideo.mVideoDuration);
		assertNotNull(PRVideo.mSelectedVideo.mBitmap);

		for (int i = 3; i <= 34; i++)
			video(dir, "v" + i + ".mp4", 1000, 1024, 1400000000000L + i);
		VideoSelectActivity b = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
		idle();
		nextPage(b.findViewById(R.id.listView1), 11, 12);
	}

	@Test
	public void recommendedAppsComePageByPageWithImagesAfterTheServerComesUp() throws Exception {
		Activity parent = host();
		// The library opens the recommendation screen from the host; the intent it starts is used
		// to build that screen by hand.
		PRApp.excuteRecommandApp(parent, PRApp.PLAY_STORE);
		Intent started = shadowOf(parent).getNextStartedActivity();
		final PRRecommandActivity a = Robolectric.buildActivity(PRRecommandActivity.class, started).setup().get();
		final ListView lv = a.findViewById(R.id.listView1);
		final ProgressBar pb = a.findViewById(R.id.progressBar1);
		// a second one that the system closes (not back) stops asking
		PRRecommandActivity closed = Robolectric.buildActivity(PRRecommandActivity.class, started).setup().destroy().get();

		// server down: it asks again every second, showing nothing else
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, pb.getVisibility());
		// Failed requests stay silent: no toast and no dialog, only the spinner.
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		AppServerStandIn.start();
		// Starting the server lets the next retry succeed; the spinner is hidden once the first
		// page of 10 arrives.
		waitFor(() -> pb.getVisibility() == View.GONE);
		assertEquals(10, lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals("Couple Diary", ((TextView) first.findViewById(R.id.textView3)).getText().toString());
		assertEquals("Write the days you share", ((TextView) first.findViewById(R.id.textView2)).getText().toString());
		// The view with id textView1 is an ImageView; once the image has loaded it holds a
		// BitmapDrawable.
		assertTrue(((ImageView) first.findViewById(R.id.textView1)).getDrawable() instanceof BitmapDrawable);

		// scrolling to the end shows the loading row, which opens nothing, then the next pages: 10 + 10 + 3
		shadowOf(lv).getOnScrollListener().onScroll(lv, 0, 10, 10);
		lv.performItemClick(null, 10, 10);
		assertNull(shadowOf(a).getNextStartedActivity());
		for (final int total : new int[] { 20, 23 }) {
			// Each round jumps to the last row to request the next page, then waits until the list
			// holds total items and the last one's image has loaded.
			lv.setSelection(lv.getAdapter().getCount() - 1);
			waitFor(() -> a.m_dataList.size() == total && a.m_dataList.get(total - 1).bmpImg != null);
		}
		// After the short third page of 3, the list is marked fully loaded.
		assertTrue(a.bAllLoaded1);
		assertEquals("Dream Journal", a.m_dataList.get(22).sSubject);

		View last = row(lv, 22);
		// Clicking a real row opens the market page for that app's package.
		lv.performItemClick(last, 22, 22);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=example.app23"), market.getData());

		// an app without an image name keeps the plain shape; the others get their images
		RecommendData nameless = new RecommendData(), named = new RecommendData();
		named.sImgSrc = "app1.png";
		// Starts at -1 so waitFor can tell when the callback has been called; 0 is what arrives
		// here.
		final int[] err = { -1 };
		// Called directly on the screen's inner RecommendServer with one app that has no image
		// name and one that has.
		a.new RecommendServer().getRecommendAppImg(new ArrayList<>(Arrays.asList(nameless, named)), 1, e -> err[0] = e);
		waitFor(() -> err[0] != -1);
		assertEquals(0, err[0]);
		assertNotNull(named.bmpImg);
		// all this while the server was up, the closed one loaded nothing
		assertEquals(View.VISIBLE, closed.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void exitPopupShowsTheExitAdAppAndExitsThroughTheListener() throws Exception {
		// The server is started first so the popup's recommended app can arrive.
		AppServerStandIn.start();
		Activity a = host();
		PRApp.createFullPopupDelay(a, "banner-unit", "full-unit");
		// createFullPopupDelay keeps a timer in PRApp.mTimer, and that field becomes null once the
		// delayed request has run.
		waitFor(() -> PRApp.mTimer == null); // the full-screen ad request ran on the UI thread
		final boolean[] exited = { false };
		// The exit popup puts a banner AdView into adLayout at once; the recommended-app panel
		// waits for the server's answer.
		PRApp.admobExitPopup(a, () -> exited[0] = true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((ViewGroup) d.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		final View app = d.findViewById(R.id.recommand);
		waitFor(() -> app.getVisibility() == View.VISIBLE);
		assertEquals("Lucky Numbers", ((TextView) d.findViewById(R.id.textView3)).getText().toString());
		assertTrue(((ImageView) d.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		// Tapping the panel opens that app's market page.
		app.performClick();
		assertEquals(Uri.parse("market://details?id=example.app7"), shadowOf(a).getNextStartedActivity().getData());

		// The exit button closes the popup and calls the listener.
		d.findViewById(R.id.button1).performClick();
		assertFalse(d.isShowing());
		assertTrue(exited[0]);

		// no answer: the banner stays alone, and cancel only closes the popup
		AppServerStandIn.stop();
		exited[0] = false;
		PRApp.admobExitPopup(a, () -> exited[0] = true);
		Dialog d2 = ShadowDialog.getLatestDialog();
		// 20 rounds of sleeping and idling give a request time to fail; the panel stays hidden.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(View.GONE, d2.findViewById(R.id.recommand).getVisibility());
		// Cancel closes the popup without calling the listener.
		d2.findViewById(R.id.button2).performClick();
		assertFalse(d2.isShowing());
		assertFalse(exited[0]);
	}

	@Test
	public void parsersReadBrokenAnswersAsNoApps() {
		// A well-formed list of one app: the unknown <new> tag is skipped, &amp; is decoded, and a
		// missing image tag leaves sImgSrc null.
		ArrayList<RecommendData> ok = RecommendXmlParser.RecommendData(
				"<apps><app><id>4</id><new>x</new><subject>A &amp; B</subject></app></apps>".getBytes());
		assertEquals(1, ok.size());
		assertEquals(4, ok.get(0).nId);
		assertEquals("A & B", ok.get(0).sSubject);
		assertNull(ok.get(0).sImgSrc);
		// A truncated answer yields no apps at all, not even the complete first one.
		assertEquals(0, RecommendXmlParser.RecommendData("<apps><app><id>1</id></app><app>".getBytes()).size());
		// A non-numeric id also empties the whole result, as does an empty body below.
		assertEquals(0, RecommendXmlParser.RecommendData("<apps><app><id>one</id></app></apps>".getBytes()).size());
		assertEquals(0, RecommendXmlParser.RecommendData(new byte[0]).size());
		// The popup parser answers null both for a list without apps and for text that is not XML.
		assertNull(PopupXmlParser.RecommendData("<apps/>".getBytes()));
		assertNull(PopupXmlParser.RecommendData("Bad Gateway".getBytes()));
	}

	@Test
	public void editDelPopupMailWebAndUserDefault() {
		Activity a = host();
		final String[] picked = { "" };
		PRApp.editDelPopup(a, new PRApp.OnEditDelListener() {
			public void onEdit() { picked[0] += "edit"; }
			public void onDel() { picked[0] += "del"; }
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// textView7 is the delete choice: only onDel runs, and the popup closes.
		d.findViewById(R.id.textView7).performClick();
		assertEquals("del", picked[0]);
		assertFalse(d.isShowing());

		// The bug mail is an ACTION_SEND of type message/rfc822 with the given subject.
		PRApp.SendBugEmail(a, "Bug report");
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// RunWebView starts a view intent with the given URL as its data.
		PRApp.RunWebView(a, "http://help.example/faq");
		assertEquals(Uri.parse("http://help.example/faq"), shadowOf(a).getNextStartedActivity().getData());

		UserDefault.mPref = null; // before init: reads 0/null, writes are dropped
		UserDefault.setInt("n", 3);
		assertEquals(0, UserDefault.getInt("n"));
		assertNull(UserDefault.getString("s"));
		// After init, values go to the "PRApp" preferences file, read directly below in private
		// mode (0).
		UserDefault.init(a);
		UserDefault.setInt("n", 3);
		UserDefault.setFloat("f", 1.5f);
		UserDefault.setString("s", "x");
		SharedPreferences p = a.getSharedPreferences("PRApp", 0);
		assertEquals(3, p.getInt("n", 0));
		assertEquals(1.5f, UserDefault.getFloat("f"), 0f);
		assertEquals("x", UserDefault.getString("s"));
	}

	@Test
	public void offerwallLoadsItsPageAndRefusesAMissingOffer() throws Exception {
		// The class is loaded by name, and its constructor and loadAdPage are made accessible
		// through reflection.
		Class<?> cls = Class.forName("com.ixvofen.naswall.NASWallAdvertisingIdClient");
		Constructor<?> make = cls.getDeclaredConstructor(Activity.class);
		make.setAccessible(true);
		Method load = cls.getDeclaredMethod("loadAdPage");
		load.setAccessible(true);

		// The offer parameters travel in the intent's query string.
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("naswall://offer?id=7&ap=1&a=adv&u=user&ua=ua&uid=u1"));
		Activity a = Robolectric.buildActivity(Activity.class, in).setup().get();
		load.invoke(make.newInstance(a));
		ViewGroup content = a.findViewById(android.R.id.content);
		// The page is added as the last child of the content view, with its progress bar as its
		// second child.
		ViewGroup outer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		ProgressBar pb = (ProgressBar) outer.getChildAt(1);
		assertEquals(View.VISIBLE, pb.getVisibility());
		// Running the looper delivers the offer list's answer, which has no offer, so the bar
		// hides and a toast explains.
		idle(); // the offer list answers: no offer
		assertEquals(View.GONE, pb.getVisibility());
		assertEquals("참여할 수 있는 광고가 없습니다.", ShadowToast.getTextOfLatestToast());

		// Without any offer parameters, the page shows the error toast and finishes the activity.
		Activity b = host(); // no offer parameters
		load.invoke(make.newInstance(b));
		assertEquals("(NB-1) 참여할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());

		Activity c = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("naswall://offer?id=7&ap=1&a=adv"))).setup().get();
		// Without the u parameter the activity finishes as well.
		load.invoke(make.newInstance(c)); // no user key
		assertTrue(c.isFinishing());
	}
}
