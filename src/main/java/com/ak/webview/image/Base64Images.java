/*
 * Decodes a Base64 string into a bitmap and shows it in an ImageView.
 */
package com.ak.webview.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

public final class Base64Images {

	public static void showBase64Image(String base64, ImageView oView) {
		// Null or empty input, or a null view, leaves the view untouched; bytes that are not an
		// image decode to null, which clears the view.
		if (TextUtils.isEmpty(base64) || oView == null)
			return;
		byte[] img = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
		oView.setImageBitmap(bitmap);
	}
}
