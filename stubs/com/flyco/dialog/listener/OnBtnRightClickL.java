// Stand-in for Flyco's dialog library (not served by any registry here): a tap on MaterialDialog's
// right button.
package com.flyco.dialog.listener;

public interface OnBtnRightClickL {
	void onBtnRightClick();
}
