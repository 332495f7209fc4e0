/*
 * Small view helpers: taking a file name from a URL, testing a point against a rectangle, and
 * reading where an ImageView's image is drawn.
 */
package com.syridex.englishnew.storage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewUtils {

	public static String getFileName(String url) {
		// E.g. a/b.mp3?x=1 gives b.mp3; with no slash, lastIndexOf returns -1 and the whole string
		// is kept.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		int num = fileName.indexOf("?");
		if (num != -1) {    // -1表示没有
			fileName = fileName.substring(0, num);
		}
		return fileName;
	}

	/**
	 * 判断点击区域
	 *
	 * @param x    横坐标 点击
	 * @param y    纵坐标 点击
	 * @param rect 判断区域
	 * @return 是否
	 */
	public static boolean contains(float x, float y, RectF rect) {
		// Points on the edges count as inside.
		return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
	}

	/**
	 * 获取图片的偏移量
	 *
	 * @param view      图片控件
	 * @param addMargin 是否加上内边距和外边距
	 * @return int[0] 为图片的左边距，int[1] 为图片的上边距
	 */
	public static int[] getImageOffset(ImageView view, boolean addMargin) {
		int[] offsets = new int[2];
		float[] values = new float[9];
		//获取矩阵
		Matrix m = view.getImageMatrix();
		m.getValues(values);
		// The matrix translation, truncated to int, is where the drawn image starts inside the
		// view's content area.
		offsets[0] = (int) values[Matrix.MTRANS_X]; //图片左边距
		offsets[1] = (int) values[Matrix.MTRANS_Y]; //图片上边距
		//计算缩放比
		float sx = values[Matrix.MSCALE_X];
		float sy = values[Matrix.MSCALE_Y];
		//加上内边距和外边距
		if (addMargin) {
			// When addMargin is true, the view's layout params must be MarginLayoutParams.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			int pTop = view.getPaddingTop();
			int pLeft = view.getPaddingLeft();

			offsets[0] += pLeft + layoutParams.leftMargin;
			offsets[1] += pTop + layoutParams.topMargin;
		}

		return offsets;
	}
}
