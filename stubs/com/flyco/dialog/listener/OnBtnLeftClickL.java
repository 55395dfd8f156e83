// Stand-in for Flyco's dialog library (not served by any registry here): a tap on MaterialDialog's
// left button.
package com.flyco.dialog.listener;

public interface OnBtnLeftClickL {
	void onBtnLeftClick();
}
