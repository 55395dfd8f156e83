package pr.lifestyle.coupleddaywidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small steps shared by the app's screen tests. */
final class Kit {
	/**
	 * Only static helpers; no instances.
	 */
	private Kit() {}

	/** Today moved by n days. */
	static Calendar day(int n) {
		// Keeps the current time of day; only the date moves.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return c;
	}

	/** Stores a couple as SettingActivity's save button does (with its 76 generated anniversaries). */
	static void couple(Calendar start, String nick1, String nick2) {
		CoupleData c = new CoupleData();
		c.sNickName1 = nick1;
		c.sNickName2 = nick2;
		// start itself is put into the CoupleData, not a copy of it.
		c.dDate = start;
		new DataMgr(RuntimeEnvironment.getApplication()).addCoupleData(c);
	}

	static MainActivity main() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted during setup so the screen is filled before the test reads it.
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the date picker just opened to c and taps its OK button. */
	static void pick(Calendar c) {
		// The latest dialog must be a DatePickerDialog, or the cast fails.
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Row pos of a list: the shown one when laid out, else as its adapter makes it. */
	static View rowView(ListView lv, int pos) {
		// getChildAt gives null for a position outside the laid-out rows, which falls back to the
		// adapter.
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		return row != null ? row : lv.getAdapter().getView(pos, null, lv);
	}

	static void tapRow(ListView lv, int pos) {
		// The click goes through the list's item listener, as a real tap would.
		lv.performItemClick(rowView(lv, pos), pos, lv.getAdapter().getItemId(pos));
		idle();
	}

	/** Taps row pos of the list inside a dialog (the flyco list dialog, an AlertDialog list). */
	static void tapDialogRow(Dialog d, int pos) {
		tapRow(first(d.getWindow().getDecorView(), ListView.class), pos);
	}

	/**
	 * Depth-first, with the root checked first. Returns the first match, or null when nothing
	 * matches.
	 */
	static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	static String text(View root, int id) {
		// The id must name a TextView in root; otherwise the cast or the call fails.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Index of the entry named name in the main screen's list, -1 if not shown. */
	static int row(MainActivity a, String name) {
		for (int i = 0; i < a.dataList.size(); i++)
			if (a.dataList.get(i).sName.equals(name))
				return i;
		return -1;
	}
}
