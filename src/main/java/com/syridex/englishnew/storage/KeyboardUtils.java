/*
 * Hides the soft keyboard for the window that holds the given view, using the app context's input
 * method service; a null view does nothing.
 */
package com.syridex.englishnew.storage;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syridex.englishnew.HimiApp;

public class KeyboardUtils {

	public static void hideKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) HimiApp.context.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
