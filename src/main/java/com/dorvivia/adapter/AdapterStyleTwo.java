/*
 * Binds a list of GameEntity items to rows of the adapterstyletwo layout, showing each game's
 * name, introduction and icon. getView reuses rows through a ViewHolder kept in the row's tag,
 * then asks an AsyncImageLoader for the icon; that loader is backed by the application-wide image
 * cache. A cached drawable is shown at once; otherwise the default icon stays until the loader's
 * callback fills it in.
 */
package com.dorvivia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.R;
import com.dorvivia.model.GameEntity;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;

import java.util.ArrayList;
import java.util.List;

public class AdapterStyleTwo extends BaseAdapter {
	private List<GameEntity> mData = new ArrayList<GameEntity>();
	LayoutInflater mInflater;

	private int mWidth;
	private int mHeihgt;

	/**
	 * 防止前后文串数据，用这个特殊字符标识是图片路径而不是文本
	 */
	private static final String IMG = "i|";
	private static final String SPLIT = "|";

	private AsyncImageLoader asyncImageLoader;

	public AdapterStyleTwo(Context context) {
		mInflater = LayoutInflater.from(context);

		/**
		 * 获取默认图标的尺寸
		 */
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding with inJustDecodeBounds fills only outWidth and outHeight without allocating
		// pixels; the loader is then told to size icons two pixels smaller in each direction than
		// the default icon, e.g. a 72x72 icon gives 70x70.
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(context.getResources(),
				R.drawable.game_icon_1, opts);
		mWidth = opts.outWidth - 2;
		mHeihgt = opts.outHeight - 2;

		asyncImageLoader = new AsyncImageLoader(
				((MyApplication) context.getApplicationContext())
						.getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapterstyletwo, null);
			holder = new ViewHolder();
			holder.mImg = (ImageView) convertView.findViewById(R.id.soft_img);
			holder.mName = (TextView) convertView.findViewById(R.id.soft_name);
			holder.mInfo = (TextView) convertView.findViewById(R.id.soft_info);
			holder.mGo = (ImageView) convertView.findViewById(R.id.soft_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 为什么需要这么一个临时变量呢，是要在listview中找到指定的对象，然后更新在listview中的图标 */
		final View viewTemp = convertView;

		GameEntity aGameInfo = mData.get(position);

		String url1 = Property.URL_DOMAIN + Property.URL_PORT2
				+ "/GamePlatform-MediaData/game/package/"
				+ aGameInfo.getbIcon();

		// The tag, e.g. "i|G7" for code "G7", is set before loading so the callback can find this
		// ImageView by tag; if the row has since been reused for another game its tag differs,
		// findViewWithTag on viewTemp returns null and the late image is dropped instead of
		// landing on the wrong row.
		holder.mImg.setTag(IMG + aGameInfo.getCode());
		Drawable cachedImage = asyncImageLoader.loadDrawable(url1, IMG
				+ aGameInfo.getCode(), new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			}

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl,
					String strTag) {
				try {
					ImageView imageViewByTag = (ImageView) viewTemp
							.findViewWithTag(strTag);
					if (imageViewByTag != null) {
						imageViewByTag
								.setImageBitmap(GraphicsHelper
										.GetBitmap(GraphicsHelper
												.getBitmapDrawable(imageDrawable)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A null result means the image is not cached yet, so the default icon keeps a reused row
		// from showing the previous game's picture while loading runs.
		if (cachedImage == null) {
			holder.mImg.setImageResource(R.drawable.game_icon_1);
		} else {
			holder.mImg.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper
					.getBitmapDrawable(cachedImage)));
		}

		holder.mName.setText(aGameInfo.getGameName());
		holder.mInfo.setText(aGameInfo.getIntroduction());

		return convertView;
	}

	/**
	 * Returns the backing list itself, so items added or removed through it drive getCount and
	 * getView; notifyDataSetChanged is what makes the list redraw afterwards.
	 */
	public List<GameEntity> getDataSet() {
		return mData;
	}

	class ViewHolder {
		ImageView mImg;
		TextView mName;
		TextView mInfo;
		ImageView mGo;
	}
}
