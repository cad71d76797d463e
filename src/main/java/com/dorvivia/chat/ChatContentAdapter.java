/*
 * Adapter that turns the shared message list into chat rows, picking a "me" or "other" bubble
 * layout per message. Each row gets an avatar from the async image loader, text from
 * ChatActivity.txtToImg, and, when ChatActivity's one-shot isRecordType or isLocationType flags
 * are set, a voice or location button in place of the text. Long-pressing a row records which
 * message was picked in delListId, delId, strReport and ChatActivity's static temps. It then opens
 * a dialog whose delete, resend and report choices read those values back. Reporting goes through
 * sendReport, URLEncode and loadData to an HTTP request.
 */
package com.dorvivia.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.R;
import com.dorvivia.model.MessageModel;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.UserDataHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.json.JSONObject;

public class ChatContentAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance and any other class reading this field share one list; the
	 * constructor replaces it with each new adapter's items.
	 */
	public static List<MessageModel> chatAdapterlist = null;
	protected LayoutInflater mInflater;
	/**
	 * Set by the long-click handlers just before showMessageActions, so sendReport knows whether
	 * the chosen message was a location; sendReport clears it again.
	 */
	private boolean isLocationType = false;
	public Context context;
	private Map<String, String> mMap;
	protected Resources res;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Pixel size of the gulu_boy placeholder, handed to the image loader so downloaded avatars are
	 * sized like it.
	 */
	private int mWidth, mHeihgt;
	/**
	 * delListId is the row position (list index) and delId the database id of the last
	 * long-pressed message; the delete choice uses both.
	 */
	protected int delId, delListId;
	/**
	 * Raw content of the long-pressed message, double-encoded by sendReport as the report text.
	 */
	private String strReport;
	private MyApplication mMyApplication;
	private AsyncRequestDataHttp mAsyncRequestDataHttp;
	/**
	 * This flag and the three item counters below are only stored and returned here; callers set
	 * and read them.
	 */
	private boolean mIsLoading = false;
	private int mLastItem;
	private int mFirstItem;
	private int mTotalItem;
	

	/**
	 * opts asks BitmapFactory for bounds only, so outWidth and outHeight are filled without
	 * keeping the placeholder bitmap in memory.
	 */
	public ChatContentAdapter(Context context, List<MessageModel> item) {
		mInflater = LayoutInflater.from(context);
		ChatContentAdapter.chatAdapterlist = item;
		this.context = context;
		mMap = UserDataHelper.readUserData(this.context);
		res = context.getResources();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		GraphicsHelper.GetBitmap(context.getResources(), R.drawable.gulu_boy, opts);
		mWidth = opts.outWidth;
		mHeihgt = opts.outHeight;
		mMyApplication = (MyApplication) context.getApplicationContext();
		asyncImageLoader = new AsyncImageLoader(
				mMyApplication.getImageCachePool());
		asyncImageLoader.setImgSize(mWidth, mHeihgt);
		mAsyncRequestDataHttp = new AsyncRequestDataHttp();
	}

	@Override
	public int getCount() {
		return ChatContentAdapter.chatAdapterlist.size();

	}

	@Override
	public MessageModel getItem(int position) {

		return ChatContentAdapter.chatAdapterlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * A new row is inflated on every call, so the image callbacks can search viewTemp, the exact
	 * view this call built.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageModel info = getItem(position);
		
		System.out.println("聊天信息在数据库里的ID:" + info.getId());
		View view = null;

		if (info.isSelfInfo()) {
			view = mInflater.inflate(R.layout.list_say_me_item, null);
			final View viewTemp = view;
			ImageView show_Img = (ImageView) view
					.findViewById(R.id.messagegedetail_rov_icon);
			String imageUrl = mMyApplication
					.getAdressPrefix(Property.ADRESS_HEAD)
					+ mMyApplication.getUserModel().getUserId()
					+ "/"
					+ HuDongActivity.meHeadImg;
			// The tag lets the asynchronous callback find this ImageView again with
			// findViewWithTag; if no view carries a matching tag, the callback changes nothing.
			show_Img.setTag(HuDongActivity.meHeadImg);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							try {
								ImageView imageViewByTag = (ImageView) viewTemp
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageBitmap(GraphicsHelper
													.GetBitmap(GraphicsHelper
															.getBitmapDrawable(imageDrawable)));
								}
							} catch (Exception e) {
								Log.e("talk", "无法获取头像图片");
							}
						}

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag) {

						}
					});

			// A null result means the avatar is not cached yet, so the placeholder shows until
			// imageLoaded replaces it.
			if (cachedImage == null) {
				show_Img.setImageResource(R.drawable.gulu_boy);
			} else {
				show_Img.setImageBitmap(GraphicsHelper
						.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
			}

		} else {
			view = mInflater.inflate(R.layout.list_say_he_item, null);
			final View viewTemp = view;
			// The other party's avatar URL is built from HuDongActivity's static heId and
			// heHeadImg, so every incoming row shows the same avatar.
			String imageUrl = mMyApplication
					.getAdressPrefix(Property.ADRESS_HEAD)
					+ HuDongActivity.heId
					+ "/"
					+ HuDongActivity.heHeadImg;
			ImageView show_Img = (ImageView) view
					.findViewById(R.id.messagegedetail_rov_icon);
			show_Img.setTag(HuDongActivity.heHeadImg);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							try {
								ImageView imageViewByTag = (ImageView) viewTemp
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageBitmap(GraphicsHelper
													.GetBitmap(GraphicsHelper
															.getBitmapDrawable(imageDrawable)));
								}
							} catch (Exception e) {
								Log.e("talk", "无法获取头像图片");
							}
						}

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, String strTag) {

						}
					});

			if (cachedImage == null) {
				show_Img.setImageResource(R.drawable.gulu_boy);
			} else {
				show_Img.setImageBitmap(GraphicsHelper
						.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
			}
		}

		TextView message = (TextView) view
				.findViewById(R.id.messagedetail_row_text);

		System.out.println("在数据库里的ID：" + info.getId());
		// Both click handlers read this tag: 2 marks an image message, and any other value is
		// treated as text.
		message.setTag(0);// 图片消息由txtToImg标为2
		message.setText(ChatActivity.txtToImg(context, info.getContent(), message,info.getId(),position));
		// The failed marker appears only while the socket reports a timeout and this message was
		// never confirmed; otherwise the layout's default visibility stays.
		if (SocketClientLong.isTimeOut) {
			MessageModel tempinfo = getItem(position);
			if (!tempinfo.isConnectSuccee()) {
				view.findViewById(R.id.msg_failed)
						.setVisibility(View.VISIBLE);
			}
		}

		// The view id is reused to carry the row position, and the handlers call
		// getItem(v.getId()) with it to reach the message.
		message.setId(position);
		message.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					delListId = v.getId();
					MessageModel info = getItem(v.getId());
					delId = info.getId();
					strReport = info.getContent();
					// 重新发送按消息的种类，[图片:文件名]只取文件名
					ChatActivity.voiceMsgTemp = "";
					isLocationType = false;
					if ((Integer) v.getTag() == 2) {
						// Example: content "[图片:a.jpg]" drops its first 4 characters "[图片:" and
						// the final "]", leaving "a.jpg".
						ChatActivity.imgMsgTemp = info.getContent().substring(4, info.getContent().length() - 1);
						ChatActivity.picPath = info.getPath();
						ChatActivity.minPicPath = info.getMinPath();
					} else {
						ChatActivity.imgMsgTemp = "";
						ChatActivity.MsgInfo = info.getContent();
					}
					showMessageActions();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Only image messages open PhotoActivity; a tap on a plain text row does
					// nothing.
					if ((Integer) v.getTag() == 2) {
						ChatActivity.picPath = null;
						MessageModel info = getItem(v.getId());
						PhotoActivity.msgPath = info.getContent();
						PhotoActivity.bigPicPath = info.getPath();
						PhotoActivity.bigPicID = info.getId();
						Intent intent = new Intent(context, PhotoActivity.class);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The static flag is cleared at the end of this block, so only the row built while it is
		// set gets the voice button.
		if (ChatActivity.isRecordType) {
			message.setVisibility(View.GONE);
			ImageButton voiceBtn = (ImageButton) view
					.findViewById(R.id.messagedetail_voice);
			voiceBtn.setVisibility(View.VISIBLE);
			voiceBtn.setId(position);
			voiceBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
						delListId = v.getId();
						MessageModel info = getItem(v.getId());
						delId = info.getId();
						// Same 4-character prefix and trailing bracket strip as for images.
						// Because voiceMsgTemp is now non-empty, the resend choice takes its voice
						// branch whatever imgMsgTemp holds.
						ChatActivity.voiceMsgTemp = info.getContent().substring(4, info.getContent().length() - 1);
						ChatActivity.VoicePath = info.getVoicePath();
						strReport = info.getContent();
						isLocationType = false;
						showMessageActions();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			voiceBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Any playback in progress is stopped before recordingFile is pointed at
						// this message's audio and played.
						ChatActivity.stopPlaying();
						MessageModel info = getItem(v.getId());
						ChatActivity.recordingFile = new File(info.getVoicePath());
						ChatActivity.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if (SocketClientLong.isTimeOut) {
				MessageModel tempinfo = getItem(position);
				if (!tempinfo.isConnectSuccee()) {
					view.findViewById(R.id.msg_failed)
							.setVisibility(View.VISIBLE);
				}
			}
			ChatActivity.isRecordType = false;
		}
		if (ChatActivity.isLocationType) {
			message.setVisibility(View.GONE);
			ImageButton locationBtn = (ImageButton) view
					.findViewById(R.id.messagedetail_location);
			locationBtn.setVisibility(View.VISIBLE);
			locationBtn.setId(position);
			locationBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
						delListId = v.getId();
						MessageModel info = getItem(v.getId());
						delId = info.getId();
						isLocationType = true;
						showMessageActions();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			locationBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						MessageModel info = getItem(v.getId());
						// The message's coordinates and address name are put into application-wide
						// setters before RoutePlanActivity starts; the sender's user id goes along
						// as the "sideId" extra.
						ChatActivity.mChatMyApplication.setLatitude2(info.getLatitude());
						ChatActivity.mChatMyApplication.setLongitude2(info.getLongitude());
						MyApplication.setAddrName(info.getAddressRame());
						Intent intent = new Intent(context,
								RoutePlanActivity.class);
						intent.putExtra("sideId", info.getUserId().intValue());
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if (SocketClientLong.isTimeOut) {
				MessageModel tempinfo = getItem(position);
				if (!tempinfo.isConnectSuccee()) {
					view.findViewById(R.id.msg_failed)
							.setVisibility(View.VISIBLE);
				}
			}
			ChatActivity.isLocationType = false;
		}
		return view;
	}

	/**
	 * 用户长按消息后的选择项
	 */
	private void showMessageActions() {
		// Theme_Light is applied through a wrapper context, so the dialog and its list use that
		// theme whatever the activity's theme is.
		Context mDialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		String[] choices = { "删除信息", "重新发送", "举报该信息" };

		ListAdapter adapter = new ArrayAdapter<String>(mDialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(
				mDialogContext);
		mDialogBuilder.setTitle(HuDongActivity.heName);
		// No item is preselected (-1), and every choice closes the dialog first. Index 0 deletes,
		// 1 resends and 2 reports, in the order of the choices array.
		mDialogBuilder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// The row is removed from the in-memory list by position and from the
							// database by id, and the list is then redrawn. Both values come from
							// the most recent long press.
							ChatContentAdapter.chatAdapterlist.remove(delListId);
							ChatActivity.mChatMyApplication.getMessageDBM()
									.Delete(delId);
							notifyDataSetChanged();
							break;

						case 1:
							// Both temps empty means plain text, resent from MsgInfo. An empty
							// voice temp with a non-empty image temp means an image. Otherwise the
							// voice temp is resent.
							if (ChatActivity.imgMsgTemp.equals("")
									&& ChatActivity.voiceMsgTemp.equals("")) {
								ChatActivity.chatActivity
										.addSelfMessage(ChatActivity.MsgInfo);
							} else if (ChatActivity.voiceMsgTemp.equals("")) {
								ChatActivity.chatActivity
										.addImgSelfMessage(ChatActivity.imgMsgTemp);
							} else {
								ChatActivity.chatActivity
										.addVoiceSelfMessage(ChatActivity.voiceMsgTemp);
							}
							break;

						case 2:
							sendReport();
							break;
						}
					}
				});
		mDialogBuilder.create().show();
	}

	public List<MessageModel> getDataSet() {
		return chatAdapterlist;
	}

	/**
	 * 举报HTTP
	 */
	private void sendReport() {
		// A location report only shows a toast and clears the flag; no request is sent.
		if (isLocationType) {
			DialogHelper.getToast(context, "位置信息举报无效").show();
			isLocationType = false;
		} else {
			String strMsg = URLEncode(strReport, "utf-8");
			String reportUrl = Property.URL_DOMAIN + Property.URL_PORT
					+ Property.URL_USER + "friend!reportUser.action?userId="
					+ HuDongActivity.meId + "&friId=" + HuDongActivity.heId
					+ "&content=" + strMsg;
			// Ids go in the query string and the stored password is posted as the "passwd" form
			// value. A JSON "result" of 0 shows success, and any other number shows failure. An
			// unparsable reply is only logged, with no toast.
			loadData(mMyApplication.getHttpClient(), reportUrl,
					HttpHelper.GetPostParameters(null, "passwd", mMap.get("key_user_pwd")),
					new AsyncRequestDataHttp.FinishCallback() {

						@Override
						public void onFinish(String strRead) {
							try {
								JSONObject jo = new JSONObject(strRead);
								int result = jo.getInt("result");
								if (result == 0) {
									DialogHelper
											.getToast(context, "发送举报信息成功")
											.show();
								} else {
									DialogHelper
											.getToast(context, "发送举报信息失败")
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish(String strRead, String strSend) {
						}
					});
		}
	}

	/**
	 * URLEncoder 转换（两次编码）
	 */
	private String URLEncode(String str, String encode) {
		String temp = null;
		try {
			// Encodes twice, so characters the first pass produced are escaped again. Example: "a
			// b" becomes "a+b", then "a%2Bb". If encoding throws, null is returned.
			temp = URLEncoder.encode(URLEncoder.encode(str, encode), encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	/**
	 * 执行HTTP请求
	 */
	private void loadData(HttpClient httpClient, String url, List<NameValuePair> postParameters,
			AsyncRequestDataHttp.FinishCallback finishCallback) {
		// Handed to the shared AsyncRequestDataHttp instance; the result arrives later through
		// finishCallback.
		mAsyncRequestDataHttp.doWork(httpClient, url, postParameters, finishCallback);
	}

	public int getLastItem() {
		return mLastItem;
	}

	public void setLastItem(int lastItem) {
		mLastItem = lastItem;
	}

	public int getFirstItem() {
		return mFirstItem;
	}

	public void setFirstItem(int firstItem) {
		mFirstItem = firstItem;
	}

	public int getmTotalItem() {
		return mTotalItem;
	}

	public void setmTotalItem(int mTotalItem) {
		this.mTotalItem = mTotalItem;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public void setLoading(boolean loading) {
		mIsLoading = loading;
	}
}
