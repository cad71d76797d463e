/*
 * Fetches an image over HTTP as a Drawable and caches it in a caller-supplied map of soft
 * references keyed by URL. loadDrawable returns a cached image at once if one is still live.
 * Otherwise it returns null, downloads the image on a new thread, and scales it to mWidth×mHeight
 * when both are nonzero. It then stores the image in the map and passes it to ImageCallback
 * through a Handler on the calling thread.
 */
package com.dorvivia.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 图片异步加载类
 */
public class AsyncImageLoader {
	/**
	 * Kept by reference rather than copied, so callers sharing one map share one cache. The
	 * garbage collector may clear the soft references at any time.
	 */
	private Map<String, SoftReference<Drawable>> mImageCachePool;
	/**
	 * Scaling happens only when both mWidth and mHeight are nonzero, so 0 in either turns it off.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	public AsyncImageLoader(Map<String, SoftReference<Drawable>> imgUrlPool) {
		mImageCachePool = imgUrlPool;
	}

	public AsyncImageLoader(Map<String, SoftReference<Drawable>> imgUrlPool, int width, int height) {
		mImageCachePool = imgUrlPool;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 设置图片大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setImgSize(int width, int height) {
		// Worker threads read the size when their download finishes, so a change here also affects
		// downloads already running.
		this.mWidth = width;
		this.mHeight = height;
	}

	/**
	 * 加载图片。如果缓存中存在，那么就从缓存中取[SoftReference]，如果缓存中不存在，那么就开线程去获取图片对象。<br />
	 * 获取到对象后，会回调imageLoaded方法。
	 * 
	 * @param imageUrl
	 * @param imageCallback
	 * @return
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// 如果缓存池中存在图片，则表示之前图片已经被下载过。直接返回
		if (mImageCachePool.containsKey(imageUrl)) {
			// The key can still be present after its reference was cleared. Then drawable is null
			// and the method falls through to download again.
			SoftReference<Drawable> softReference = mImageCachePool.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Created on the calling thread, so imageLoaded runs on that thread, which must have a
		// Looper.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		//如果缓存中没有，那么就开起多线程去获取
		new Thread() {
			@Override
			public void run() {
				// 开启线程去从网络获取图片
				Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download sends no message, so the callback never fires for it.
				if (drawable != null) {
					if(mWidth != 0 && mHeight != 0){
						// 重新计算大小
						Bitmap bitmap = GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(drawable));
						Bitmap dstbitmap = GraphicsHelper.GetBitmap(bitmap, mWidth, mHeight);
						drawable = GraphicsHelper.getDrawable(GraphicsHelper.getBitmapDrawable(dstbitmap));
					}
					// 检查图片缓存池中是否已经存在该图片
					if (mImageCachePool.containsKey(imageUrl)) {
						// After the remove, put leaves one live entry for the URL, replacing any
						// cleared reference.
						mImageCachePool.remove(imageUrl);
					}
					// 将获取到的图片对象添加到图片缓存池中
					mImageCachePool.put(imageUrl, new SoftReference<Drawable>(drawable));
					// 使用handler发消息
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();
		// A null return means the image will arrive later through imageLoaded.
		return null;
	}

	/**
	 * 加载图片。如果缓存中存在，那么就从缓存中取[SoftReference]，如果缓存中不存在，那么就开线程去获取图片对象。<br />
	 * 获取到对象后，会回调imageLoaded方法。
	 * 
	 * @param imageUrl
	 * @param imageCallback
	 * @return
	 */
	public Drawable loadDrawable(final String imageUrl, final String strTag, final ImageCallback imageCallback) {
		// 如果缓存池中存在图片，则表示之前图片已经被下载过。直接返回
		if (mImageCachePool.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = mImageCachePool.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Same flow as the two-argument overload, but strTag is handed back unchanged with
				// the result.
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl, strTag);
			}
		};
		//如果缓存中没有，那么就开起多线程去获取
		new Thread() {
			@Override
			public void run() {
				// 开启线程去从网络获取图片
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					if(mWidth != 0 && mHeight != 0){
						// 重新计算大小
						Bitmap bitmap = GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(drawable));
						Bitmap dstbitmap = GraphicsHelper.GetBitmap(bitmap, mWidth, mHeight);
						drawable = GraphicsHelper.getDrawable(GraphicsHelper.getBitmapDrawable(dstbitmap));
					}
					// 检查图片缓存池中是否已经存在该图片
					if (mImageCachePool.containsKey(imageUrl)) {
						mImageCachePool.remove(imageUrl);
					}
					// 将获取到的图片对象添加到图片缓存池中
					mImageCachePool.put(imageUrl, new SoftReference<Drawable>(drawable));
					// 使用handler发消息
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * 从url中获取Drawable，出错时返回null
	 * @param imgUrl
	 * @return
	 */
	public static Drawable loadImageFromUrl(String imgUrl) {
		URL url;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		Drawable drawable = null;
		try {
			url = new URL(imgUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			inputStream = connection.getInputStream();
			// createFromStream yields null when the bytes cannot be decoded, so a null result
			// covers both decode and network failures.
			drawable = Drawable.createFromStream(inputStream, "src");
			inputStream.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			drawable = null;
		} finally {
			// Runs on success as well, so the stream is closed and the connection disconnected a
			// second time; errors here are only printed.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	/**
	 * 图片加载回调。当在loadDrawable方法中获取不到Drawable的时候，会新开启一个线程去获取图片对象。获取图片数据完毕之后，该异步回调方法被调用。如果获取到了图片对象，那么会将对象放入缓存池中，并软引用该对象。
	 * 
	 * 
	 */
	public interface ImageCallback {
		/**
		 * 图片读取完毕的回调方法
		 * @param imageDrawable 读取得到的图片对象
		 * @param imageUrl 读取图片的url地址
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
		
		/**
		 * 图片读取完毕的回调方法
		 * @param imageDrawable 读取得到的图片对象
		 * @param imageUrl 读取图片的url地址
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag);
	}
}
