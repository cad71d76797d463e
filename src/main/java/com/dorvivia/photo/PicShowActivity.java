/*
 * Shows one user's photo album as a grid of thumbnails and lets the viewer open a photo in
 * GalleryActivity or delete one with a long press. onCreate sets up the top and bottom bars and
 * registers a message-count receiver, then iniMain reads the screen width and stored user data and
 * calls loadAlbumList. That callback parses the JSON "list" array into Photo objects and passes
 * them to updatePicData. updatePicData rebuilds the static URL and id lists in step with
 * tempPicList and installs a fresh GridAdpater. Deleting removes the pressed entry from all four
 * lists, posts to a handler that sends the delete request, and redraws the grid at once without
 * waiting for the server.
 */
package com.dorvivia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dorvivia.app.MyApplication;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.MainBottom2;
import com.dorvivia.main.MainTop;
import com.dorvivia.main.R;
import com.dorvivia.model.Photo;
import com.dorvivia.model.PhotoParse;
import com.dorvivia.util.AsyncImageLoader;
import com.dorvivia.util.AsyncRequestDataHttp;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.GraphicsHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.UserDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PicShowActivity extends Activity {
    
    /**
     * Width in pixels from the display metrics; getView uses it to pick the thumbnail cell size.
     */
    public int ScreenWidth;
    
    private AsyncRequestDataHttp mAsyncRequestDataHttp;
    
    GridView gridView;
    
    /**
     * Set to the size of the last list passed to updatePicData; being static, the value is held by
     * the class rather than by one activity instance.
     */
    public static int picNums = 0;
    
    /**
     * Taken from the intent extra "id" (0 if absent); used both in the query URL and as the folder
     * segment of every image URL.
     */
    public int albumUserId = 0;
    
    public int photoId = 0;
    
    public MyApplication mPicMyApplication;
    
    private final String SPLIT = "|";
    
    /**
     * Tag prefix for thumbnails; the same string is set as the view tag and passed to the loader,
     * so the load callback can find its view by tag.
     */
    private final String IMG = "i" + SPLIT;
    
    public static Bitmap photoTemp;
    
    /**
     * Kept parallel with ImgUrlNums, ImgThumbUrlNums and tempPicList: index i in each refers to
     * the same photo. It stays null until the first successful load.
     */
    public static List<Integer> ImgPicIdNums;
    
    public static List<String> ImgUrlNums = new ArrayList<String>();
    
    public static List<String> ImgThumbUrlNums;
    
    /**
     * Read once in iniMain; its "key_user_pwd" entry is sent as the passwd parameter of the delete
     * request.
     */
    public static Map<String, String> mUserMap;
    
    int picPosition = 0;
    
    /**
     * Grid position of the long-pressed thumbnail, read from the view id; it is the index removed
     * from every list.
     */
    protected int delListId;
    
    /**
     * Server id of the photo being deleted; it must be set before mUpdateDelHandler runs, because
     * the handler reads it to build its URL.
     */
    protected int delPhotoId;
    
    /**
     * The list currently shown; after a delete the same object is shrunk and passed back into
     * updatePicData.
     */
    List<Photo> tempPicList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_main);
        // The top bar is set up with the pending message count before the receiver that keeps that
        // count current is registered.
        MainTop.IniMainTop(this, LoadActivity.noDealMsgNum);
        MainTop.registerReceiver(this, msgBroadcastReceiver);
        MainBottom2.IniMainBottom(this, 0);
        // Runs after the bar setup because it changes the top bar's title image and left button.
        iniMain();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        MainTop.unregisterReceiver(this, msgBroadcastReceiver);
    }
    
    private void iniMain() {
        albumUserId = this.getIntent().getIntExtra("id", 0);
        mPicMyApplication = (MyApplication) this.getApplication();
        mAsyncRequestDataHttp = new AsyncRequestDataHttp();
        mUserMap = UserDataHelper.readUserData(this);
        mPicMyApplication.traverseImageCache();
        
        // 获取当前handset的屏幕大小
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
        MainTop.img_top_bar_title.setImageResource(R.drawable.title_friends_photo_album_v2);
        MainTop.ibtn_top_bar_left.setVisibility(View.VISIBLE);
        MainTop.ibtn_top_bar_left.setImageResource(R.drawable.btn_result_v2);
        gridView = (GridView) findViewById(R.id.pic_gridview);
        
        // The left bar button closes the screen, the same as the back key.
        MainTop.ibtn_top_bar_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PicShowActivity.this.finish();
                
            }
        });
        loadAlbumList();
        
    }
    
    private void loadAlbumList() {
        // Always asks for the first page (id=0, offset=0); for albumUserId 42 the query ends in
        // "queryPhoto.action?userId=42&id=0&offset=0".
        String uplocalUrl = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER3
                + "photo!queryPhoto.action?userId=" + albumUserId + "&id=0&offset=0";
        
        loadData(mPicMyApplication.getHttpClient(), uplocalUrl, new AsyncRequestDataHttp.FinishCallback() {
            
            @Override
            public void onFinish(String strRead, String strSend) {
                
            }
            
            @Override
            public void onFinish(String strRead) {
                // parsePhotoData returns null on any parse failure, and then the lists and the
                // grid are left as they were.
                List<Photo> temp = parsePhotoData(strRead);
                if (temp != null) {
                    // New lists are made before updatePicData, so on this path its clearing loop
                    // finds them empty.
                    ImgThumbUrlNums = new ArrayList<String>();
                    ImgUrlNums = new ArrayList<String>();
                    ImgPicIdNums = new ArrayList<Integer>();
                    updatePicData(temp);
                }
                
            }
        });
    }
    
    /**
     * Created during activity construction, so it runs on the main thread; it ignores the message
     * and deletes the photo whose id is in delPhotoId, using the logged-in user's id.
     */
    private Handler mUpdateDelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String uplocalUrl = Property.URL_DOMAIN + Property.URL_PORT + Property.URL_USER3
                    + "photo!delPhoto.action?userId=" + mPicMyApplication.getUserEntity().getUserId() + "&id=" + delPhotoId;
            mAsyncRequestDataHttp.doWork(mPicMyApplication.getHttpClient(), uplocalUrl,
                    HttpHelper.GetPostParameters(null, "passwd", mUserMap.get("key_user_pwd")), new AsyncRequestDataHttp.FinishCallback() {
                @Override
                public void onFinish(String strRead, String strSend) {
                    
                }
                
                @Override
                public void onFinish(String strRead) {
                    JSONObject patientjson;
                    try {
                        patientjson = new JSONObject(strRead);
                        int result = patientjson.getInt("result");
                        
                        // Only result 1 is reported, as a toast; other values are silent, and the
                        // photo stays off the grid either way.
                        if (result == 1) {
                            DialogHelper.getToast(PicShowActivity.this, "联网失败,无法删除图片").show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
            });
            
        }
    };
    
    private void updatePicData(List<Photo> listtemp) {// 显示新的图片列表
    
        try {
            
            tempPicList = listtemp;
            picNums = listtemp.size();
            // An empty list skips the rebuild, so the static lists keep their old entries while
            // the grid is emptied.
            if (listtemp.size() > 0) {// 替换
                if (ImgUrlNums.size() > 0) {// 如果前面已经有数据则进行全部删除，然后重新加载
                    // Because k is decremented right after each removal, index 0 is removed every
                    // time; with 3 entries, index 0 is removed three times and the loop ends at
                    // size 0.
                    for (int k = 0; ImgUrlNums.size() > 0; k++) {
                        ImgUrlNums.remove(k);
                        ImgThumbUrlNums.remove(k);
                        ImgPicIdNums.remove(k);
                        k--;
                    }
                }
                if (ImgUrlNums.size() == 0) {// 重新加载
                    for (int i = 0; i < listtemp.size(); i++) {
                        // Full-size URL is prefix + albumUserId + "/" + src; the thumbnail URL
                        // below uses srcth in the same pattern.
                        String imageUrl = mPicMyApplication.getAdressPrefix(Property.ADRESS_PIC) + albumUserId + "/"
                                + listtemp.get(i).getSrc();
                        String thumbUrl = mPicMyApplication.getAdressPrefix(Property.ADRESS_PIC) + albumUserId + "/"
                                + listtemp.get(i).getSrcth();
                        
                        ImgUrlNums.add(imageUrl);
                        ImgThumbUrlNums.add(thumbUrl);
                        ImgPicIdNums.add(listtemp.get(i).getPhotoId());
                    }
                }
            } // 替换完成
            // A new adapter is built each time; addAll copies the Photo references into the
            // adapter's own list, so later edits to tempPicList show only after the next rebuild.
            GridAdpater ga = new GridAdpater(PicShowActivity.this);
            ga.getDataSet().addAll(listtemp);
            gridView.setAdapter(ga);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key; all other keys go to the default
        // handling.
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            break;
        default: {
            result = super.onKeyDown(keyCode, event);
            break;
        }
        }
        return result;
    }
    
    /**
     * Expects an object holding a "list" array, which is turned back into text for
     * PhotoParse.parseArray. Returns null if the JSON is invalid or "list" is missing.
     */
    private List<Photo> parsePhotoData(String strJson) {
        List<Photo> list = null;
        
        try {
            JSONObject jo = new JSONObject(strJson);
            JSONArray jsarr = jo.getJSONArray("list");
            list = PhotoParse.parseArray(jsarr.toString());
            return list;
        } catch (Exception e) {
            e.getMessage();
        }
        return list;
    }
    
    /**
     * Binds each Photo in resPic to a square-cropped ImageView; getItem and getItemId both return
     * the position rather than the Photo.
     */
    class GridAdpater extends BaseAdapter {
        private LayoutInflater mInflater;
        
        List<Photo> resPic = new ArrayList<Photo>();
        Context context = null;
        private int mWidth;
        
        private int mHeihgt;
        
        private AsyncImageLoader asyncImageLoader;
        
        public GridAdpater(Context cont) {
            super();
            this.context = cont;
            this.mInflater = LayoutInflater.from(context);
            // The loader shares the application's image cache pool, so thumbnails already fetched
            // are reused across adapters.
            asyncImageLoader = new AsyncImageLoader(((MyApplication) context.getApplicationContext()).getImageCachePool());
            
        }
        
        @Override
        public int getCount() {
            return resPic.size();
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
            ImageView imageView;
            // New views are sized once by width bucket: for example, width 720 gives 170x210 cells
            // and 1080 gives 260x300. The first branch catches every width up to 480, so every
            // width falls in some bucket.
            if (convertView == null) {// if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                if (ScreenWidth <= 480) {
                    System.out.println("480屏幕：" + ScreenWidth);
                    imageView.setLayoutParams(new GridView.LayoutParams(100, 140));
                    
                } else if (ScreenWidth > 480 && ScreenWidth <= 620) {
                    System.out.println("540屏幕：" + ScreenWidth);
                    imageView.setLayoutParams(new GridView.LayoutParams(120, 160));
                    
                } else if (ScreenWidth > 620 && ScreenWidth <= 720) {
                    System.out.println("720屏幕：" + ScreenWidth);
                    imageView.setLayoutParams(new GridView.LayoutParams(170, 210));
                } else if (ScreenWidth > 720 && ScreenWidth <= 854) {
                    System.out.println("854屏幕：" + ScreenWidth);
                    imageView.setLayoutParams(new GridView.LayoutParams(230, 270));
                } else if (ScreenWidth > 854) {
                    System.out.println("1080屏幕：" + ScreenWidth);
                    imageView.setLayoutParams(new GridView.LayoutParams(260, 300));
                }
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
                convertView = imageView;
            } else {
                imageView = (ImageView) convertView;
            }
            final View viewTemp = convertView;
            final Photo aData = resPic.get(position);
            // The id is reset on every bind, so a recycled view always carries its current
            // position for the click and long-click handlers.
            imageView.setId(position);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    delListId = v.getId();
                    doDeletePhotoAction();
                    return true;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    picPosition = view.getId();
                    Intent intent = new Intent(PicShowActivity.this, GalleryActivity.class);
                    // picPosition indexes tempPicList, which matches resPic because the adapter
                    // was filled from that list.
                    photoId = tempPicList.get(picPosition).getPhotoId();
                    intent.putExtra("position", picPosition);
                    intent.putExtra("photoid", photoId);
                    intent.putExtra("sideid", aData.getUserId());
                    intent.putExtra("type", 0);// 内容信息类型，0---图片
                    intent.putExtra("nums", aData.getPraise());
                    intent.putExtra("ispraise", aData.isPraised());
                    startActivity(intent);
                }
            });
            String imageUrl = mPicMyApplication.getAdressPrefix(Property.ADRESS_PIC) + albumUserId + "/"
                    + aData.getSrcth();
            
            // The tag is set before loading. If the view is recycled for another photo, its tag
            // changes and findViewWithTag in the callback returns null, so a late image is not
            // drawn on the wrong cell.
            imageView.setTag(IMG + aData.getPhotoId());
            Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, IMG + aData.getPhotoId(),
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        }
                        
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl, String strTag) {
                            try {
                                ImageView imageViewByTag = (ImageView) viewTemp.findViewWithTag(strTag);
                                if (imageViewByTag != null) {
                                    imageViewByTag.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper
                                            .getBitmapDrawable(imageDrawable)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // A cache miss clears the old bitmap from a recycled view until the callback fills it.
            if (cachedImage == null) {
                imageView.setImageBitmap(null);
            } else {
                imageView.setImageBitmap(GraphicsHelper.GetBitmap(GraphicsHelper.getBitmapDrawable(cachedImage)));
            }
            return imageView;
        }
        
        class ViewHolder {
            ImageView mImg;
        }
        
        public List<Photo> getDataSet() {
            return resPic;
        }
    }
    
    // 进行删除处理
    private void doDeletePhotoAction() {
        // The themed wrapper gives the dialog a light style whatever the activity's theme is.
        Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        String[] choiceItems = new String[] { "删除图片" };
        ListAdapter menu_choices = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, choiceItems);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("操作提示");
        // -1 means nothing is preselected; the only item is at index 0.
        builder.setSingleChoiceItems(menu_choices, -1, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                
                case 0:
                    // 删除图片
                    delPhotoId = tempPicList.get(delListId).getPhotoId();
                    tempPicList.remove(delListId);
                    ImgThumbUrlNums.remove(delListId);
                    ImgPicIdNums.remove(delListId);
                    ImgUrlNums.remove(delListId);
                    // The request is only queued here; it is sent after this click handler
                    // returns, while the grid is rebuilt right away.
                    mUpdateDelHandler.sendEmptyMessage(0);
                    updatePicData(tempPicList);
                    break;
                default:
                    break;
                }
            }
        });
        AlertDialog menu = builder.create();
        menu.show();
    }
    
    // 数据加载请求代码
    private void loadData(HttpClient httpClient, String url, AsyncRequestDataHttp.FinishCallback finishCallback) {
        // Sends a request without post parameters; the result arrives through finishCallback.
        mAsyncRequestDataHttp.doWork(httpClient, url, finishCallback);
    }
    
    // 初始化消息广播接收器
    private BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the refresh action is handled: it redraws the top bar's unread count.
            if (action.equals(Property.ACTION_MSGREFRESH)) {
                MainTop.setMsgNum(PicShowActivity.this, LoadActivity.noDealMsgNum);
            }
        }
    };
}
