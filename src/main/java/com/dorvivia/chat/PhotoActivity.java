/*
 * Shows a chat image for cropping, rotating and zooming, then writes a small JPEG thumbnail for
 * the chat screen. onCreate picks the source in a fixed order: the local path in
 * ChatActivity.picPath, then the static bigPicPath, and otherwise a full-size image downloaded on
 * a background thread using a name parsed from msgPath. The download thread fills bmp and posts to
 * mUpdateHandler, which moves the progress bar, shows the image, saves it under GuruImage and
 * updates the stored message. Editing keeps bmp as the committed image and bmpTemp as the working
 * copy that crop, rotate and zoom replace.
 */
package com.dorvivia.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.R;
import com.dorvivia.model.MessageModel;
import com.dorvivia.util.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoActivity extends Activity implements View.OnTouchListener, View.OnClickListener
{
	private ImageButton phtoto_backImg;// 预览界面的返回按钮
	private ImageButton phtoto_saveImg;// 预览界面的保存按钮

	private static final String TAG = "lp";
	/**
	 * Static input set before launch: an empty value starts crop mode with the save-step bar,
	 * while a non-empty value is message text to parse and hides both bars.
	 */
	public static String msgPath = "";
	/**
	 * Cleared in onCreate after use so a later launch does not reuse the same file.
	 */
	public static String bigPicPath = "";
	/**
	 * Key of the message record rewritten once a downloaded image is saved locally.
	 */
	public static int bigPicID = 0;
	private int displayWidth;
	private int displayHeight;

	private LinearLayout layoutImage;
	private LinearLayout zoomControll;
	private Button zoomin, zoomout,rotate;
	private String locatPath = "";
	private boolean isVisible = true;
	/**
	 * Set to false when a download starts and to true only after the image is saved and the
	 * message record updated.
	 */
	private boolean bPush = true;

	private ProgressBar pb;
	/**
	 * Counter for views created by zooming; 0 means the original mCropView is still in
	 * layoutImage.
	 */
	private int id = 0;
	/**
	 * Cumulative zoom factors applied to bmp, so two zoom-out steps give 0.8 * 0.8 = 0.64.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private float degrees = 90;
	private Bitmap bmp;
	int oldWidth = 0;
	int oldHeight = 0;
	 private CropImageView mCropView;
	 private Bitmap bmpTemp;
	 private EditImage mEditImage;
	/**
	 * Makes views created by zooming fill layoutImage.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private View mSaveAll;
	private View mSaveStep;
	/**
	 * Keeps the original message text, because loadBigPicture overwrites msgPath with the parsed
	 * server path.
	 */
	String msgP = "";
	/**
	 * File name under GuruImage used to store the downloaded image.
	 */
	String localPath2 = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去除手机状态栏
		setContentView(R.layout.photo);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		 bmpTemp = null;
		 mCropView = (CropImageView) findViewById(R.id.crop_image);
		if (ChatActivity.picPath != null)
		{
			locatPath = ChatActivity.picPath;
			bmp = decodeFile(locatPath);
			 mEditImage = new EditImage(this, mCropView, bmp);
			mCropView.setImageBitmap(bmp);
			 mCropView.setImageBitmapResetBase(bmp, true);
			 mCropView.setEditImage(mEditImage);
		} else if (bigPicPath != null)
		{
			locatPath = bigPicPath;
			bmp = decodeFile(locatPath);
			 mEditImage = new EditImage(this, mCropView, bmp);
			mCropView.setImageBitmap(bmp);
			 mCropView.setImageBitmapResetBase(bmp, true);
			 mCropView.setEditImage(mEditImage);
			bigPicPath = null;
		} else
		{
			// Returns "" while downloading, so bmp is still null here and EditImage starts without
			// a bitmap; the image arrives later through mUpdateHandler.
			locatPath = loadBigPicture();
			 mEditImage = new EditImage(this, mCropView, bmp);
			 mCropView.setEditImage(mEditImage);
		}
		 mCropView.setOnTouchListener(this);
		layoutImage = (LinearLayout) findViewById(R.id.layoutImage);
		zoomin = (Button) findViewById(R.id.zoomin);
		zoomout = (Button) findViewById(R.id.zoomout);
		 rotate = (Button) findViewById(R.id.rotate);
		phtoto_backImg = (ImageButton) findViewById(R.id.photo_back);// 返回
		phtoto_saveImg = (ImageButton) findViewById(R.id.photo_save);// 保存
		mSaveAll = findViewById(R.id.chat_top) ;
		mSaveStep = findViewById(R.id.save_step);
		if(bmp!=null){
			// A mutable copy, so edits to the working image do not change bmp.
			bmpTemp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		}
		if(msgPath!=null){
			if (msgPath.equals(""))
			{
				crop();
				showSaveStep();
			} else {
				noShowAll();
				msgPath = "";
			}
		}
		phtoto_backImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		phtoto_saveImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If bmpTemp was never set, the committed image is used.
				if(bmpTemp==null){
					bmpTemp = bmp;
				}
				int bmpWidth = bmpTemp.getWidth();
				int bmpHeight = bmpTemp.getHeight();
				double thumbScale = 0;

				// Wider images get smaller factors: width 1000 gives 0.1 (100 px), 800 gives 0.3
				// (240 px), 300 gives 0.5 (150 px).
				if (bmpWidth >= 960)
				{ // 大图片
					thumbScale = 0.1;
				} else if (bmpWidth >= 768)
				{// 中图片
					thumbScale = 0.3;
				} else if (bmpWidth >= 240)
				{// 小图片
					thumbScale = 0.5;
				} else if (bmpWidth >= 0)
				{
					thumbScale = 0.8;
				}
				int picscaleWidth = (int) (bmpWidth * thumbScale);
				int picscaleHeight = (int) (bmpHeight * thumbScale);
				ChatActivity.tumbBitmap = ThumbnailUtils.extractThumbnail(
						bmpTemp, picscaleWidth, picscaleHeight);

				String path = ChatActivity.SDCARDPATH + "GuruImage/";
				Date date = new Date(System.currentTimeMillis());
				// The same stamp gives the thumbnail file name, sendThumbnail2 (without extension)
				// and imgMsgTemp (with .jpg).
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM-dd-" + HuDongActivity.meId + "_yyyyMMddHHmmss");
				String filename = path + dateFormat.format(date) + ".jpg";

				ChatActivity.sendThumbnail2 = dateFormat.format(date);
				ChatActivity.imgMsgTemp = dateFormat.format(date) + ".jpg";
				FileOutputStream outStream = null;
				File file = new File(path);
				System.out.println(file.exists());
				if (!file.exists())
				{
					file.mkdirs();
				}

				try
				{
					// Set before the stream opens, so the path is recorded even if writing fails.
					ChatActivity.minPicPath = filename;
					outStream = new FileOutputStream(filename);
					// JPEG quality 30 keeps the thumbnail small.
					ChatActivity.tumbBitmap.compress(Bitmap.CompressFormat.JPEG,
							30, outStream);
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					if (outStream != null)
					{
						try
						{
							outStream.flush();
							outStream.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				finish();
			}
		});

		zoomin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				small();
			}
		});
		zoomin.setVisibility(View.GONE);
		zoomout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				big();
			}
		});
		zoomout.setVisibility(View.GONE);
		rotate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				rotatePicture();
			}
		});
		zoomControll = (LinearLayout) findViewById(R.id.zoomcontroll);
	}

	@Override
	protected void onDestroy()
	{
		System.out.println("onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every touch event received flips the zoom bar between invisible and visible.
		if (isVisible)
		{
			zoomControll.setVisibility(View.INVISIBLE);
			isVisible = false;
		} else
		{
			zoomControll.setVisibility(View.VISIBLE);
			isVisible = true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Commits the crop result as both bmp and bmpTemp, shows the top bar, then saves it
		// through EditImage and hands the path back in ChatActivity.picPath.
		case R.id.save_step2:
			bmpTemp = mEditImage.cropAndSave(bmpTemp);
			bmp = bmpTemp;
			showSaveAll();
			reset();
			mEditImage.mSaving = true;
			String path = saveBitmap(bmp);
			ChatActivity.picPath = path;
			break;
		case R.id.cancel_step:
			// Discards the crop, restores the committed image and leaves without saving.
			mEditImage.cropCancel();
			resetToOriginal();
			finish();
			break;
		}
	}
	/**
	 * The save-step bar and the top bar are never visible together.
	 */
	private void showSaveStep() {
		mSaveStep.setVisibility(View.VISIBLE);
		mSaveAll.setVisibility(View.GONE);
	}

	private void showSaveAll() {
		mSaveStep.setVisibility(View.GONE);
		mSaveAll.setVisibility(View.VISIBLE);
	}

	private void noShowAll() {
		mSaveStep.setVisibility(View.GONE);
		mSaveAll.setVisibility(View.GONE);
	}
	private void crop() {
		// Throws away unsaved edits and highlights before a new crop starts on bmpTemp.
		resetToOriginal();
		mEditImage.mSaving = false;
		mCropView.hideHighlightView();
        mCropView.setState(CropImageView.STATE_NONE);
        mCropView.invalidate();
		mEditImage.crop(bmpTemp);

		reset();
	}

	private void rotatePicture() {
		if (bmp == null) { // 网络图片还没载完
			return;
		}
		resetToOriginal();
		mEditImage.mSaving = false;
		mCropView.hideHighlightView();
        mCropView.setState(CropImageView.STATE_NONE);
        mCropView.invalidate();
		// resetToOriginal just set bmpTemp to bmp, and bmp is updated afterwards, so turns add up:
		// 90, 180, 270.
		bmpTemp = mEditImage.rotate(bmpTemp, degrees); // bmpTemp是已转过的图，每次再转90度
		bmp = bmpTemp;
		reset();
		// Crop starts again so its box fits the rotated image.
		crop();
	}

	private void resetToOriginal() {
		// Drops the working copy and clears all highlight boxes.
		bmpTemp = bmp;
		mCropView.setImageBitmap(bmp);
		mEditImage.mSaving = true;
		mCropView.mHighlightViews.clear();
    }
	private void reset() {
        mCropView.setImageBitmap(bmpTemp);
        mCropView.invalidate();
    }

	private String saveBitmap( Bitmap bm) {
		return mEditImage.saveToLocal(bm);
	}

	private void small() { // 缩小
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);
		double temp = 0.8;
		// Always scales bmp by the total factor instead of rescaling bmpTemp, so e.g. a 1000x800
		// image at 0.64 becomes 640x512.
		scaleWidth = (float) (scaleWidth * temp);
		scaleHeight = (float) (scaleHeight * temp);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例

		if (bmpTemp != null)
		{
			bmpTemp = null;
		}

		if (oldHeight == bmpHeight && oldWidth == bmpWidth)
		{
			bmpHeight--;
		}
		bmpTemp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		// 移除旧的图片视图，换成新建的视图
		if (id == 0)
		{
			layoutImage.removeView(mCropView);
		} else
		{
			layoutImage.removeView(findViewById(id));
		}

		// The new id is stored so the next zoom step can find and remove this view with
		// findViewById.
		id++;
		CropImageView cropView = new CropImageView(this, null);
		cropView.setId(id);
		mEditImage = new EditImage(this, cropView, bmpTemp);
		cropView.setImageBitmap(bmpTemp);
		cropView.setImageBitmapResetBase(bmpTemp, true);
		cropView.setEditImage(mEditImage);
		cropView.setOnTouchListener(this);
		layoutImage.addView(cropView, params);
		crop();
		Log.i(TAG, "layoutImage.getWidth() = " + layoutImage.getWidth()
				+ ", layoutImage.getHeight() = " + layoutImage.getHeight());
		zoomout.setEnabled(true);
	}

	private void big() // 放大
	{
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		Log.i(TAG, "bmpWidth = " + bmpWidth + ", bmpHeight = " + bmpHeight);

		double temp2 = 1.25;
		scaleWidth = (float) (scaleWidth * temp2);
		scaleHeight = (float) (scaleHeight * temp2);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例

		if (bmpTemp != null)
		{
			bmpTemp = null;
		}
		if (oldHeight == bmpHeight && oldWidth == bmpWidth)
		{
			bmpHeight--;
		}
		bmpTemp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		// 移除旧的图片视图，换成新建的视图
		if (id == 0)
		{
			layoutImage.removeView(mCropView);
		} else
		{
			layoutImage.removeView(findViewById(id));
		}

		id++;
		CropImageView cropView = new CropImageView(this, null);
		cropView.setId(id);
		mEditImage = new EditImage(this, cropView, bmpTemp);
		cropView.setImageBitmap(bmpTemp);
		cropView.setImageBitmapResetBase(bmpTemp, true);
		cropView.setEditImage(mEditImage);
		cropView.setOnTouchListener(this);
		layoutImage.addView(cropView, params);
		crop();
		// Disables the button once the next 1.25 step would pass three times the bitmap or five
		// times the display; e.g. width 800 at scale 2.0 gives 2000 (allowed), but at scale 2.5
		// gives 2500, which passes 2400.
		if (scaleWidth * temp2 * bmpWidth > bmpWidth * 3
				|| scaleHeight * temp2 * bmpHeight > bmpWidth * 3
				|| scaleWidth * temp2 * bmpWidth > displayWidth * 5
				|| scaleHeight * temp2 * bmpHeight > displayHeight * 5)
		{
			zoomout.setEnabled(false);
		} else
		{
			zoomout.setEnabled(true);
		}
	}

	/**
	 * 获取大图src路径
	 */
	private String loadBigPicture()
	{
		// Stays "" when downloading; only the local branch returns a path.
		String tempPath = "";
		String path = bigPicPath;

		if (bigPicPath == null)
		{
			try
			{
				if (!msgPath.equals(""))
				{
					String phrase = msgPath;
					msgP = msgPath;
					/** 截取大图文件名 */
					int imgstarts = 0;
					int imgend = 0;
					int imglen = 0;
					String tempStr;
				
					// Each ':' ... ']' pair yields the text between them minus four characters
					// before ']', and the last pair wins; e.g. "[img:a-b-c.jpg]" gives "a-b-c", so
					// localPath2 becomes "a-b-c_src.jpg" and msgPath "a/b/c_src.jpg".
					while (imglen < phrase.length())
					{
						if (phrase.indexOf(":", imgstarts)== -1||phrase.indexOf(".", imgend)== -1)
						{
							imgstarts++;
							imgend++;
							imglen=imgend;
							continue;
						}
						imgstarts = phrase.indexOf(":", imgstarts);
						imgend = phrase.indexOf("]", imgend);
						String imgPath = phrase.substring(imgstarts + 1, imgend - 4);
						tempStr = imgPath.replace('-', '/');
						localPath2 = imgPath + "_src.jpg";
						msgPath = tempStr + "_src.jpg";// 更新
						imgstarts = imgend;
						imglen = imgend;
						imgend++;
					}
				}
	
				String localPath = Property.URL_DOMAIN+ "/GamePlatform-MediaData/chatdata/"
						+ msgPath;
	
				System.out.println("大图：" + localPath);

				// Shown before the thread starts; the handler hides it once the bitmap exists.
				pb = (ProgressBar) findViewById(R.id.pb);
				pb.setVisibility(View.VISIBLE);
	
				// 开始读取网络图片
				loadUrl(localPath);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			tempPath = path;
			bmp = decodeFile(tempPath);
		}
		return tempPath;
	}

	/*
	 * 优化图片
	 */
	private Bitmap decodeFile(String fpath)
	{
		// 只读取图片尺寸
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the width and height, without loading pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fpath, opt);
		// 原始图片 高和宽
		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// 缩放值
		opt.inSampleSize = 1;
		// Portrait images compare width to screen width, others height to screen height; e.g.
		// 2400x3200 on a 720-wide screen gives a sample size of 3.
		if (picWidth < picHeight)
		{
			if (picWidth > screenWidth)
			{
				opt.inSampleSize = picWidth / screenWidth;
			}

		} else
		{
			if (picHeight > screenHeight)
			{
				opt.inSampleSize = picHeight / screenHeight;
			}
		}
		// 加载图片
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fpath, opt);
	}

	/**
	 * 从URL中获取图片
	 * 
	 * @param imgUrl
	 */
	private void loadRmoteImage(String imgUrl)
	{
		URL fileURL = null;
		bPush = false;
		try
		{ // 获取图片路径
			fileURL = new URL(imgUrl);
		} catch (MalformedURLException err)
		{
			err.printStackTrace();
		}
		try
		{ // 获取链接
			HttpURLConnection conn = (HttpURLConnection) fileURL
					.openConnection();
			conn.setDoInput(true);
			conn.connect(); // 连接
			InputStream is = conn.getInputStream(); // 获得流
			// When the server sends no length (-1), nothing is decoded and the progress bar stays
			// visible.
			int length = conn.getContentLength(); // 从返回信息中获取大小
			totalSize = length;

			if (length != -1)
			{
				// The buffer is sized exactly from Content-Length.
				byte[] imgData = new byte[length]; // 存储返回的二进制流
				byte[] buffer = new byte[512];
				int readLen = 0;
				int destPos = 0;

				while ((readLen = is.read(buffer)) > 0)
				{
					// 把刚读取的缓冲的数据，添加到imgData中
					System.arraycopy(buffer, 0, imgData, destPos, readLen);
					destPos += readLen;
					size = destPos;
					// Each 512-byte chunk updates the bar and is followed by a 100 ms pause.
					mUpdateHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
					Thread.sleep(100);
				}
				// Written on the download thread and read later by the handler on the main thread.
				bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

				mUpdateHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
			}
		} catch (IOException ioEx)
		{
			ioEx.printStackTrace();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private int totalSize = 0;
	private int size = 0;
	/**
	 * Both codes are 1, and handleMessage does not check msg.what, so each message runs the full
	 * handler body.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_UPDATE_IMAGE = 1;
	/**
	 * Created while the activity is built on the main thread, so it runs on the main looper and
	 * may touch views.
	 */
	private Handler mUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			/** 获取进度值 */
			pb.setProgress(getProgressInt(pb.getMax()));
			if (bmp != null)
			{
				mCropView.setImageBitmap(bmp);

				pb.setVisibility(View.GONE);

				String path = ChatActivity.SDCARDPATH + "GuruImage/";
				// The name comes from the parsed message text, so the path is checked against the
				// folder before any write.
				String picPath = path + localPath2;

				FileOutputStream b = null;
				File file = new File(path);
				if (!file.exists())
				{
					file.mkdirs();// 创建文件夹
				}

				try
				{
					// Rejects names that resolve outside GuruImage, such as "../x_src.jpg".
					if (!isInsideFolder(file, new File(picPath)))
					{
						throw new IOException("Invalid image path: " + picPath);
					}
					ChatActivity.picPath = picPath;
					b = new FileOutputStream(picPath);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, b);

					// Points the stored message, keyed by bigPicID, at the new local copy.
					MessageModel messageModel = new MessageModel(
							HuDongActivity.meId, HuDongActivity.heId, msgP, "");
					messageModel.setPath(ChatActivity.picPath);
					messageModel.setId(bigPicID);
					ChatActivity.mChatMyApplication.getMessageDBM().Update(
							messageModel);
					bPush = true;
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					if (b != null)
					{
						try
						{
							b.flush();
							b.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	// 判断目标文件是否位于指定文件夹内
	private static boolean isInsideFolder(File folder, File target) throws IOException
	{
		// The separator stops a sibling such as "GuruImage2" from passing the prefix test.
		String folderPath = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(folderPath);
	}

	// 获取当前下载量
	private int getProgressInt(int max)
	{
		// 256 of 1024 bytes with max 100 gives 25; an unknown or zero total gives 0.
		return totalSize > 0 ? (int) (size * max * 1.0 / totalSize) : 0;
	}

	// 启动加载图片线程
	public void loadUrl(final String url)
	{
		// Keeps the network read off the main thread, which Android does not allow for network
		// I/O.
		new Thread()
		{
			@Override
			public void run()
			{
				loadRmoteImage(url);
			}
		}.start();
	}
}
