/*
 * Loads an image with Volley and shows it cropped to a circle. readBitmapViaVolley tags the
 * ImageView with the URL and queues an ImageRequest. On success the bitmap goes through
 * toRoundBitmap only if the view still carries that URL. Each instance creates its own request
 * queue.
 */
package com.meldelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * 圆形头像：用 Volley 下载图片，裁成圆形后显示
 */
public class RoundTouXiang_class {

	private RequestQueue mQueue;

	public RoundTouXiang_class(Context context) {
		mQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 下载 url 的图片，裁成圆形后设置到 imageView
	 */
	public void readBitmapViaVolley(final String url, final ImageView imageView) {
		imageView.setTag(url);// 列表复用时只显示最后请求的图片
		// Sizes 0, 0 ask Volley for the image without downscaling; a failed request is ignored and
		// leaves the view unchanged.
		ImageRequest request = new ImageRequest(url,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(toRoundBitmap(bitmap));
						}
					}
				}, 0, 0, Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(request);
	}

	/**
	 * 把图片居中裁成圆形
	 */
	private static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop; a 200x100 image gives size 100 and the source rect (50, 0, 150,
		// 100).
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

}
