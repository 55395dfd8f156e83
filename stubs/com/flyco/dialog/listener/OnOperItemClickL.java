// Stand-in for Flyco's dialog library (not served by any registry here): a tap on a row of
// NormalListDialog.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
