/*
 * Callback for cloth count and price changes at an option position, in int and String count forms,
 * plus a notice to display.
 */
package com.h.app.ui;

import android.view.View;

public interface OnClothCountChanged {
	void onClothCountChanged(View v, int options_position, int cloth_count, double cloth_price, double fee,
			int otherPrice);

	void showClothNotice(String clothNotice);

	void onClothCountChanged(View v, int options_position, String cloth_count, double cloth_price, double fee,
			int otherPrice);
}
