/*
 * Runs a one-to-one chat screen with the friend chosen in HuDongActivity. It loads stored history
 * from the message database, shows it through ChatContentAdapter, and sends text, emotion,
 * picture, voice and location messages. Every outgoing message takes the same path: it is appended
 * to target's message list, inserted into the database, written as one JSON Control line to
 * LoadActivity.socketClientChat, queued as a SendPacket, and marked failed in the database if the
 * shared SocketClientLong.isTimeOut flag is set. Incoming messages come in through receive() and
 * are posted as what-201 messages that processMessage prepends or appends. Picture picking,
 * recording and uploading hand results to each other through static fields and Handlers, so the
 * order of those calls matters.
 */
package com.dorvivia.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvivia.app.MyApplication;
import com.dorvivia.hudong.HuDongActivity;
import com.dorvivia.main.LoadActivity;
import com.dorvivia.main.R;
import com.dorvivia.model.Control;
import com.dorvivia.model.MessageModel;
import com.dorvivia.model.UserEntity;
import com.dorvivia.model.UserModel;
import com.dorvivia.util.ChatListView;
import com.dorvivia.util.ChatListView.OnRefreshListener;
import com.dorvivia.util.DialogHelper;
import com.dorvivia.util.HttpHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClientLong;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 * */
public class ChatActivity extends ChatBaseActivity implements OnClickListener, ReceiveInfoListener {

    /**
     * Views looked up in initViews; the listeners and the add*SelfMessage methods use them, so
     * initViews must run before any of them.
     */
    private Button chat_send;
    private EditText chat_input;
    private ChatListView chat_list;
    private ImageButton mode_msg_btn, chat_showBtn;
    private ChatContentAdapter adapter;
    private TextView chat_name;

    /**
     * Set in onClick from the trimmed input just before addSelfMessage, so it holds the text of
     * the last send attempt.
     */
    public static String MsgInfo;// 信息输入的内容
    /**
     * Assigned in initViews; the static helpers txtToImg and getInputStreamFromUrl reach the
     * message database and the HTTP client through it, so they only work after a ChatActivity has
     * been created.
     */
    public static MyApplication mChatMyApplication;
    /**
     * The conversation partner. Its message list is the adapter's data set, so appendMessageInfo
     * and addMessageInfo change what the list shows once notifyDataSetChanged is called.
     */
    public static UserEntity target;

    // 获取receiver的用户id
    private static int receiveID;

    /**
     * Set to this in initMain, so it always refers to the most recently created chat screen.
     */
    public static ChatActivity chatActivity;
    private Button chat_back;
    /**
     * Holds 108 or 109 when processMessage has seen one of those codes; finish passes it to
     * setResult, so the result is 0 if neither arrived.
     */
    private int cmd;// 返回结果
    /**
     * External storage root with a trailing slash, set in initMain; every file helper below
     * prepends it to its relative path.
     */
    public static String SDCARDPATH;

    private static final int PHOTO_WITH_CAMERA = 1010;// 从摄像头获取图片
    private static final int PHOTO_WITH_DATA = 1020;// 从图库中选择图片
    /**
     * Folder for camera captures; doPickPhotoAction names each file with getPhotoFileName.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Panel holding the smiley, camera and location buttons; it is hidden again whenever one of
     * them is used.
     */
    private RelativeLayout msg_type_chooser;
    private Button smiley_btn, add_camera_btn, send_location_btn;
    private GridView gridView;
    private ModeOnClickListener listener;

    /**
     * Set when the camera is chosen and read back in onActivityResult, so it must still hold the
     * same file when the camera returns.
     */
    private File capturefile;// 获取的照片文件

    /**
     * Full-size image path set in onActivityResult, stored on the outgoing message, uploaded by
     * mPicUploadHandler and then cleared.
     */
    public static String picPath;// 获取原图路径

    /**
     * Thumbnail path uploaded by mPicUploadHandler; txtToImg also overwrites it when it saves a
     * downloaded thumbnail.
     */
    public static String minPicPath;// 获取缩小后的路径

    /**
     * Name placed inside the "[图片:...]" token that mPicUploadHandler sends.
     */
    public static String imgMsgTemp = "";// 图片信息

    /**
     * Base name that uploadPicture gives the thumbnail; the original is then uploaded as this name
     * plus "_src.jpg".
     */
    public static String sendThumbnail2 = "";

    /**
     * Result slot of loadRmoteImage; txtToImg reads it right after the call and sets it back to
     * null.
     */
    public static Bitmap loadBitmap = null;

    public static Bitmap loadBitMapTemp = null;

    /**
     * onResume starts a PicUpload only while this is non-null, and mPicUploadHandler clears it, so
     * each picture is sent once.
     */
    public static Bitmap tumbBitmap;

    PicUpload PicUploadTask;

    /**
     * Thresholds on the 10·log10(amplitude) level used by ObtainDecibelThread: the first boundary
     * the level falls below picks the animation frame with the same number. For example, amplitude
     * 1000 gives 30, which is below BOUNDARY_12 (32) but not BOUNDARY_11 (30), so frame 12 is
     * shown.
     */
    private static int BLOW_BOUNDARY_1 = 10;
    private static int BLOW_BOUNDARY_2 = 12;
    private static int BLOW_BOUNDARY_3 = 14;
    private static int BLOW_BOUNDARY_4 = 16;
    private static int BLOW_BOUNDARY_5 = 18;
    private static int BLOW_BOUNDARY_6 = 20;
    private static int BLOW_BOUNDARY_7 = 22;
    private static int BLOW_BOUNDARY_8 = 24;
    private static int BLOW_BOUNDARY_9 = 26;
    private static int BLOW_BOUNDARY_10 = 28;
    private static int BLOW_BOUNDARY_11 = 30;
    private static int BLOW_BOUNDARY_12 = 32;
    private static int BLOW_BOUNDARY_13 = 34;
    private static int BLOW_BOUNDARY_14 = 36;

    /**
     * Only one of these panels is visible at a time; setVoice switches between them.
     */
    private LinearLayout text_panel, voice_panel;
    private Button chat_record;
    private ImageView record_Bitmap;

    /**
     * File name (date pattern plus ".amr") chosen in record; it becomes both the "[录音:...]" token
     * and the filename sent by uploadVoice.
     */
    public static String voiceMsgTemp = "";// 录音信息

    /**
     * Non-null only between record and stopRecording; ObtainDecibelThread polls it for amplitude.
     */
    MediaRecorder mRecorder;

    /**
     * recordingFile is what play() plays; tempVoiceFile carries a fresh download from
     * loadRmoteVoice back to txtToImg, which clears it after use.
     */
    public static File recordingFile, tempVoiceFile;

    /**
     * Absolute path of the current recording; stored on the voice message and uploaded in
     * addVoiceSelfMessage.
     */
    public static String VoicePath;

    /**
     * One player is shared by all callers; isPlaying stops play() from creating a second one until
     * stopPlaying runs.
     */
    static MediaPlayer mMediaplayer;

    static boolean isPlaying = false;

    /**
     * txtToImg sets these to true when it parses a voice or a location token; nothing in this
     * class sets them back to false.
     */
    public static boolean isRecordType = false;

    public static boolean isLocationType = false;

    /**
     * Emotion list built in initEmotion. It is static because txtToImg searches it for phrases, so
     * initEmotion must run before any text is rendered.
     */
    static ArrayList<Emotion> res = null;

    /**
     * The level-polling thread for the current recording; stopRecording ends it before releasing
     * the recorder.
     */
    private ObtainDecibelThread thread;

    /**
     * Total row count for this friend, copied to target with setRecordCount.
     */
    private int recordSize;// 记录总记录数

    // 与服务器断开时提示
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Shows a toast only when the socket-update broadcast arrives and
        // LoadActivity.bSocketColsed is already true; onClick and doWork set that flag before they
        // send this broadcast. A null action throws inside the try and is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals(Property.ACTION_SOCKET_UPDATE) && LoadActivity.bSocketColsed) {
                    DialogHelper.getToast(ChatActivity.this, "服务器已断开,请稍后登录").show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests the no-title feature before setContentView, because Android rejects feature
     * requests made after content is set. The receiver registered here is unregistered in
     * onDestroy; initMain then builds the rest of the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.chat);
        IntentFilter filterD = new IntentFilter();
        filterD.addAction(Property.ACTION_SOCKET_UPDATE);
        registerReceiver(mBroadcastReceiver, filterD);
        initMain();
    }

    /**
     * Only undoes the registration from onCreate; the receive listener is removed in finish
     * instead.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * A non-null tumbBitmap means a picture is waiting to be sent when the screen comes back, so a
     * PicUpload is started to post it to mPicUploadHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tumbBitmap != null) {
            PicUploadTask = new PicUpload();
            PicUploadTask.execute();
        }
    }

    /**
     * Order matters here: views, the type chooser and the emotion list must exist before the
     * friend data, the adapter and the listeners use them.
     */
    private void initMain() {
        chatActivity = this;
        SDCARDPATH = Environment.getExternalStorageDirectory() + "/";
        // initViews calls setVoice before initEmotion has found gridView; this works only because
        // isVoice starts false and that branch does not touch gridView.
        initViews();
        initChatTypeChooser();
        initEmotion();
        // 初始化目标用户
        UserEntity friend = HuDongActivity.gfriendsModel;
        if (friend != null) {
            receiveID = friend.getUserId();
            chat_name.setText(friend.getNickname());
        }
        target = friend;

        // History is read from the database only the first time a friend's chat is opened;
        // addRecord marks the friend as opened, and later visits rely on the messages already held
        // in target.
        if (!LoadActivity.isOpen(HuDongActivity.heId)) {
            System.out.println("第一次进入打开数据库");
            addRecord();
        }
        // 收到推送消息后，直接进入该好友聊天界面时，要将消息加入该页面
        for (MessageModel temp : LoadActivity.con.getReceivePackets()) {
            if (HuDongActivity.heId == temp.getUserId()) // 发送消息的用户与登录用户对话时
            {
                System.out.println("信息：" + temp.getContent());
                if (temp.getId() == null) // 插入数据库中未保存的消息
                {
                    int dbmid = mChatMyApplication.getMessageDBM().Insert(temp);
                    temp.setId(dbmid);
                    ChatActivity.target.appendMessageInfo(temp);
                }
                // 已经处理了的消息,从未处理消息队列中删除
                LoadActivity.isFriMsg = false;
                LoadActivity.con.getReceivePackets().remove(temp);
                LoadActivity.noDealMsgNum--;
                // 好友列表界面信息更新
                Intent intent = new Intent();
                intent.setAction(Property.ACTION_MSGREFRESH);
                sendBroadcast(intent);
            }
        }

        // The attach button toggles the type chooser between visible and gone.
        chat_showBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (msg_type_chooser.getVisibility() == View.VISIBLE) {
                    msg_type_chooser.setVisibility(View.GONE);
                } else {
                    msg_type_chooser.setVisibility(View.VISIBLE);
                }
            }
        });
        // The adapter shares target's message list, so every later change to that list shows up
        // after notifyDataSetChanged.
        adapter = new ChatContentAdapter(this, target.getMessageInfos());

        chat_list.setAdapter(adapter);
        LoadActivity.con.addReceiveInfoListener(this);
        // 监听后再取离线消息，回复的消息交给本页面
        doWork(HuDongActivity.meId, receiveID);
        // Keeps the adapter's visible range up to date. For example, firstVisibleItem 3,
        // visibleItemCount 5 and totalItemCount 20 give last item 7 and total index 19, which the
        // refresh check below compares against.
        chat_list.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                adapter.setLastItem(firstVisibleItem + visibleItemCount - 1); // 最后一条索引
                adapter.setFirstItem(firstVisibleItem);
                adapter.setmTotalItem(totalItemCount - 1);
            }
        });
        chat_list.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Runs the history load off the UI thread after a one-second pause. It loads only
                // when no load is already running and the list's last index covers the adapter's
                // rows; for example, getCount 12 and getmTotalItem 11 pass, since 11 ≥ 11.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!adapter.isLoading() && adapter.getmTotalItem() >= (adapter.getCount() - 1)) {
                            // The loading flag is raised before the load and lowered at the end of
                            // loadMsgRecordList, so repeated pulls do not start overlapping loads.
                            adapter.setLoading(true);
                            loadMsgRecordList(-1);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // 通知内容发生改变
                        adapter.notifyDataSetChanged();
                        // Ends the pull-to-refresh indicator after the list has been told its data
                        // changed.
                        chat_list.onRefreshComplete();
                    }
                }.execute();
            }
        });
    }

    /**
     * 加载聊天记录
     * */
    private void addRecord() {
        // Reads the row count first and then the first six rows where this friend is either sender
        // or receiver. Each row is copied into a new MessageModel and posted as what 201 with arg1
        // 0, so processMessage prepends it. The friend is marked opened even when there are no
        // rows.
        String friendIdStr = HuDongActivity.heId + ""; // 对话好友
        // 取出双方的消息
        recordSize = mChatMyApplication.getMessageDBM().Query("userId=? or friId=?", new String[] { friendIdStr, friendIdStr });
        ChatActivity.target.setRecordCount(recordSize);
        // 取出前6条信息
        List<MessageModel> listMessageModel = mChatMyApplication.getMessageDBM().Query("userId=? or friId=?",
                new String[] { friendIdStr, friendIdStr }, 0, 6);
        System.out.println("rows=" + listMessageModel.size());
        if (listMessageModel == null || listMessageModel.size() == 0) {
            LoadActivity.setIsOpen(HuDongActivity.heId);
            return;
        }
        for (MessageModel temp : listMessageModel) {
            MessageModel info = new MessageModel(temp.getUserId(), temp.getFriId(), temp.getContent(), temp.getSendTime());
            info.setId(temp.getId());
            info.setSelfInfo(temp.isSelfInfo());
            info.setMinPath(temp.getMinPath());
            info.setPath(temp.getPath());
            info.setVoicePath(temp.getVoicePath());
            info.setLatitude(temp.getLatitude());
            info.setLongitude(temp.getLongitude());
            info.setAddressRame(temp.getAddressRame());
            info.setConnectSuccee(temp.isConnectSuccee());
            // A row stored as not sent sets the shared SocketClientLong.isTimeOut flag.
            if (!info.isConnectSuccee()) // 发送失败的数据
            {
                SocketClientLong.isTimeOut = true;
            }

            // Messages go through sendMessage rather than touching the list directly;
            // processMessage applies them.
            Message msgT = new Message();
            msgT.what = 201;
            msgT.obj = info;
            sendMessage(msgT);
            LoadActivity.setIsOpen(HuDongActivity.heId);
        }
        sendEmptyMessage(113);
    }

    /**
     * Runs on the refresh task's background thread. It asks for the shown row count plus six
     * starting at offset 0; for example, 6 shown rows request 12. The list is cleared on the UI
     * thread first, then every row is posted again as a what-201 message with arg1 0.
     */
    private void loadMsgRecordList(int postion) {
        List<MessageModel> listMessageModel = null;
        // With no adapter yet, the default is the first six rows.
        int resultCount = 6;
        int startResult = 0;
        if (adapter != null) {
            resultCount = adapter.getDataSet().size() + 6;
        }
        if (adapter != null) {
            // 列表的数据只在主线程改：先清空，再由主线程依次加入下面取出的记录
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.getDataSet().clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        String friendIdStr = HuDongActivity.heId + ""; // 对话好友列表中线上下线的用户
        // 取出已显示条数再加6条的信息
        listMessageModel = mChatMyApplication.getMessageDBM().Query("userId=? or friId=?",
                new String[] { friendIdStr, friendIdStr }, startResult, resultCount);
        for (MessageModel temp : listMessageModel) {
            // Each row gets the same field-by-field copy as in addRecord, so both paths post
            // identical MessageModel objects.
            MessageModel info = new MessageModel(temp.getUserId(), temp.getFriId(), temp.getContent(), temp.getSendTime());
            info.setId(temp.getId());
            info.setSelfInfo(temp.isSelfInfo());
            info.setMinPath(temp.getMinPath());
            info.setPath(temp.getPath());
            info.setVoicePath(temp.getVoicePath());
            info.setLatitude(temp.getLatitude());
            info.setLongitude(temp.getLongitude());
            info.setAddressRame(temp.getAddressRame());
            info.setConnectSuccee(temp.isConnectSuccee());
            if (!info.isConnectSuccee()) // 发送失败的数据
            {
                SocketClientLong.isTimeOut = true;
            }
            Message msgT = new Message();
            msgT.what = 201;
            msgT.obj = info;
            sendMessage(msgT);
            LoadActivity.setIsOpen(HuDongActivity.heId);

        }
        sendEmptyMessage(113);
        // The flag is lowered right after the rows are posted, which may be before the UI thread
        // has applied them.
        adapter.setLoading(false);
    }

    private void initViews() {
        // Must come first: later steps and the static helpers use mChatMyApplication.
        mChatMyApplication = (MyApplication) this.getApplication();
        chat_name = (TextView) this.findViewById(R.id.chat_name);
        chat_back = (Button) this.findViewById(R.id.chat_back);
        chat_send = (Button) this.findViewById(R.id.chat_send);
        chat_showBtn = (ImageButton) this.findViewById(R.id.chatting_attach_btn);
        chat_list = (ChatListView) this.findViewById(R.id.chat_list);
        chat_input = (EditText) this.findViewById(R.id.chat_input);
        text_panel = (LinearLayout) this.findViewById(R.id.text_panel_ll);
        voice_panel = (LinearLayout) this.findViewById(R.id.voice_panel_ll);
        chat_record = (Button) this.findViewById(R.id.voice_record_bt);
        record_Bitmap = (ImageView) this.findViewById(R.id.record_img);
        mode_msg_btn = (ImageButton) this.findViewById(R.id.chatting_mode_btn);
        setVoice(isVoice);
        // Switching to voice hides the chooser and the soft keyboard; switching back only hides
        // the chooser. setVoice does the panel swap in both cases.
        mode_msg_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVoice) {
                    msg_type_chooser.setVisibility(View.GONE);
                    isVoice = true;
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(chat_input.getApplicationWindowToken(), 0);
                    setVoice(isVoice);
                } else {
                    msg_type_chooser.setVisibility(View.GONE);
                    isVoice = false;
                    setVoice(isVoice);
                }
            }
        });

        // A long press starts recording with flag "talk". Returning true consumes the long click,
        // and RecordTouchListener stops recording when the finger lifts.
        chat_record.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                flag = "talk";
                startOrStopRecording();
                return true;
            }
        });
        // The touch listener returns false, so the button still detects the long press that starts
        // recording.
        chat_record.setOnTouchListener(new RecordTouchListener());
    }

    /**
     * 实例化聊天类型菜单
     * */
    private void initChatTypeChooser() {
        // The chooser starts hidden; one ModeOnClickListener serves all three buttons and tells
        // them apart by view id.
        msg_type_chooser = (RelativeLayout) this.findViewById(R.id.linearLayout1);
        msg_type_chooser.setVisibility(View.GONE);
        smiley_btn = (Button) this.findViewById(R.id.smiley_btn);
        add_camera_btn = (Button) this.findViewById(R.id.add_camera_btn);
        send_location_btn = (Button) this.findViewById(R.id.send_location_btn);
        listener = new ModeOnClickListener();
        smiley_btn.setOnClickListener(listener);
        add_camera_btn.setOnClickListener(listener);
        send_location_btn.setOnClickListener(listener);
    }

    /**
     * 获取表情
     * */
    private void initEmotion() {
        // Builds Emotion entries from three parallel arrays by index: drawable id, typed phrase
        // and drawable field name. The loop runs to faces.length, so all three arrays must keep
        // the same length and order.
        gridView = (GridView) ChatActivity.this.findViewById(R.id.sendmsg_gvemotion);
        res = new ArrayList<Emotion>();
        int length = faces.length;
        for (int i = 0; i < length; i++) {
            Emotion emotion = new Emotion();
            emotion.setResID(faces[i]);
            emotion.setPhrase(facesName[i]);
            emotion.setImgName(imgName[i]);
            res.add(emotion);
        }
        GridAdpater ga = new GridAdpater(this, res);
        gridView.setAdapter(ga);
        // The grid stays hidden until showEmotionGrid.
        gridView.setVisibility(View.GONE);
    }

    /**
     * "talk" makes startOrStopRecording start a recording and "listen" makes it stop one; any
     * other value does nothing.
     */
    private String flag = "talk";

    public void startOrStopRecording() {
        if ("talk".equals(flag)) {
            record();
            // The level image is shown only while recording; ObtainDecibelThread swaps its frames.
            record_Bitmap.setVisibility(View.VISIBLE);
        } else if ("listen".equals(flag)) {
            stopRecording();
            record_Bitmap.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the grid and hides the chooser and the keyboard. The click listener is replaced on
     * every call, so only one is ever active.
     */
    public void showEmotionGrid() {
        gridView.setVisibility(View.VISIBLE);
        msg_type_chooser.setVisibility(View.GONE);
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(chat_input.getApplicationWindowToken(), 0);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int cursor = chat_input.getSelectionStart();
                // Inserts the phrase at the cursor as a span. The characters stay in the EditText,
                // so the sent text contains the phrase itself, for example "[微笑]", and txtToImg
                // turns it back into an image when the message is shown.
                chat_input.getText().insert(cursor, txtToImg(ChatActivity.this, res.get(position).getPhrase(), null, -1, -1));
            }
        });
    }

    // 将消息添加到本地数据库中
    public void addSelfMessage(String msg) {
        // msg comes from MsgInfo, which is already trimmed, so input made only of spaces counts as
        // empty here; a null msg would throw.
        if (!msg.equals("")) {
            LoadActivity.con.getTransportWorker().setSelf(mChatMyApplication.getUserModel());
            UserModel self = LoadActivity.con.getTransportWorker().getSelf();
            UserEntity receive = LoadActivity.con.getTransportWorker().getUser(receiveID);
            // 连接服务器，并发送返回一个结果
            Control control = new Control();
            // The message goes from the logged-in user to receiveID and is stamped with the
            // current time from getTime.
            MessageModel messageModel = new MessageModel(self.getUserId(), receiveID, msg, getTime());
            messageModel.setTitle("好友信息");
            messageModel.setClient(0);
            messageModel.setNotificatioType(2);
            control.setMsg(messageModel);
            // Option type 10 marks a chat message; doWork uses 11 for its request.
            control.setOptType(10);
            // The packet repeats sender, receiver, content and send time in that order.
            SendPacket packet = new SendPacket(5);
            packet.writeInt(messageModel.getUserId());
            packet.writeInt(messageModel.getFriId());
            packet.writeUTF(messageModel.getContent());
            packet.writeUTF(messageModel.getSendTime());
            messageModel.setSelfInfo(true);
            ChatActivity.target.appendMessageInfo(messageModel);
            // The row is stored before the socket write, so a failed send can be recorded against
            // its database id.
            int msgId = mChatMyApplication.getMessageDBM().Insert(messageModel);
            messageModel.setId(msgId);
            Gson gson = new Gson();
            String strSend = gson.toJson(control);
            try {
                // Each Control is sent as one JSON line ending in CRLF.
                LoadActivity.socketClientChat.write(strSend + "\r\n");
            } catch (Exception e1) {
                e1.printStackTrace();
                SocketClientLong.isTimeOut = true;// 发送失败
            }
            // The packet is queued only when the receiver is known to the transport worker and the
            // connection flag is set.
            if (receive != null && SocketClientLong.isConnection) {
                LoadActivity.con.getMessageWorker().addPacket(packet);
            }
            // isTimeOut is static and is reset to false once this message has been marked failed,
            // so the next send starts clear.
            if (SocketClientLong.isTimeOut) {
                messageModel.setConnectSuccee(false);
                mChatMyApplication.getMessageDBM().Update(messageModel); // 更新未发送消息的状态为失败
                SocketClientLong.isTimeOut = false;
            }
        } else {
            makeTextShort("不能发送空内容");
        }
        // The input is cleared and the keyboard hidden even when the send was refused for empty
        // content; the list then scrolls to the last row.
        chat_input.setText("");
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(chat_input.getApplicationWindowToken(), 0);
        adapter.notifyDataSetChanged();
        chat_list.setSelection(adapter.getCount() - 1);
    }

    // 将图片消息添加到本地数据库中
    public void addImgSelfMessage(String imgMSg) {
        // Same send path as addSelfMessage, but the content is a token such as "[图片:a.jpg]" that
        // txtToImg recognises, and the message carries picPath and minPicPath. Unlike text sends,
        // it leaves the input box alone.
        String msg = "[图片:" + imgMSg + "]";
        if (!msg.equals("")) {
            LoadActivity.con.getTransportWorker().setSelf(mChatMyApplication.getUserModel());
            UserModel self = LoadActivity.con.getTransportWorker().getSelf();
            UserEntity receive = LoadActivity.con.getTransportWorker().getUser(receiveID);
            // 连接服务器，并发送返回一个结果
            Control control = new Control();
            MessageModel messageModel = new MessageModel(self.getUserId(), receiveID, msg, getTime());
            messageModel.setPath(picPath);
            messageModel.setMinPath(minPicPath);
            messageModel.setTitle("好友信息");
            messageModel.setClient(0);
            messageModel.setNotificatioType(2);
            control.setMsg(messageModel);
            control.setOptType(10);
            SendPacket packet = new SendPacket(5);
            packet.writeInt(messageModel.getUserId());
            packet.writeInt(messageModel.getFriId());
            packet.writeUTF(messageModel.getContent());
            packet.writeUTF(messageModel.getSendTime());
            messageModel.setSelfInfo(true);
            ChatActivity.target.appendMessageInfo(messageModel);
            int msgId = mChatMyApplication.getMessageDBM().Insert(messageModel);
            messageModel.setId(msgId);
            Gson gson = new Gson();
            String strSend = gson.toJson(control);
            try {
                LoadActivity.socketClientChat.write(strSend + "\r\n");
            } catch (Exception e1) {
                e1.printStackTrace();
                SocketClientLong.isTimeOut = true;// 发送失败
            }
            if (receive != null && SocketClientLong.isConnection) {
                LoadActivity.con.getMessageWorker().addPacket(packet);
            }
            if (SocketClientLong.isTimeOut) {
                messageModel.setConnectSuccee(false);
                mChatMyApplication.getMessageDBM().Update(messageModel); // 更新未发送消息的状态为失败
                SocketClientLong.isTimeOut = false;
            }
        } else {
            makeTextShort("不能发送空内容");
        }
        adapter.notifyDataSetChanged();
        chat_list.setSelection(adapter.getCount() - 1);
    }

    // 将语音消息添加到本地数据库中
    public void addVoiceSelfMessage(String voiceMsg) {
        // Same send path, with content such as "[录音:name.amr]" and VoicePath attached. The
        // recorded file is uploaded with uploadVoice after the database insert and before the JSON
        // line is written, and the returned status is not checked.
        String msg = "[录音:" + voiceMsg + "]";
        if (!msg.equals("")) {
            LoadActivity.con.getTransportWorker().setSelf(mChatMyApplication.getUserModel());
            UserModel self = LoadActivity.con.getTransportWorker().getSelf();
            UserEntity receive = LoadActivity.con.getTransportWorker().getUser(receiveID);
            // 连接服务器，并发送返回一个结果
            Control control = new Control();
            MessageModel messageModel = new MessageModel(self.getUserId(), receiveID, msg, getTime());
            messageModel.setVoicePath(VoicePath);
            messageModel.setTitle("好友信息");
            messageModel.setClient(0);
            messageModel.setNotificatioType(2);
            control.setMsg(messageModel);
            control.setOptType(10);
            SendPacket packet = new SendPacket(5);
            packet.writeInt(messageModel.getUserId());
            packet.writeInt(messageModel.getFriId());
            packet.writeUTF(messageModel.getContent());
            packet.writeUTF(messageModel.getSendTime());
            messageModel.setSelfInfo(true);
            ChatActivity.target.appendMessageInfo(messageModel);
            int msgId = mChatMyApplication.getMessageDBM().Insert(messageModel);
            messageModel.setId(msgId);
            // 向服务器发送录音
            File vfile = new File(VoicePath);
            // Called from mRecordHandler, so this upload runs on the thread that handler belongs
            // to and blocks it until the HTTP exchange ends.
            uploadVoice(vfile, null, urlRecordServer);

            Gson gson = new Gson();
            String strSend = gson.toJson(control);
            try {
                LoadActivity.socketClientChat.write(strSend + "\r\n");
            } catch (Exception e1) {
                e1.printStackTrace();
                SocketClientLong.isTimeOut = true;// 发送失败
            }
            if (receive != null && SocketClientLong.isConnection) {
                LoadActivity.con.getMessageWorker().addPacket(packet);
            }
            if (SocketClientLong.isTimeOut) {
                messageModel.setConnectSuccee(false);
                mChatMyApplication.getMessageDBM().Update(messageModel); // 更新未发送消息的状态为失败
                SocketClientLong.isTimeOut = false;
            }
        } else {
            makeTextShort("不能发送空内容");
        }
        adapter.notifyDataSetChanged();
        chat_list.setSelection(adapter.getCount() - 1);
    }

    /**
     * 将位置信息添加到本地数据库中
     * */
    public void addLocationSelfMessage(String locationMsg) {
        // Called only from getAddress after it has checked the position. The content is
        // "[位置:name]", and latitude, longitude and place name are copied from the application
        // object onto the message.
        String msg = "[位置:" + locationMsg + "]";
        if (!msg.equals("")) {
            LoadActivity.con.getTransportWorker().setSelf(mChatMyApplication.getUserModel());
            UserModel self = LoadActivity.con.getTransportWorker().getSelf();
            UserEntity receive = LoadActivity.con.getTransportWorker().getUser(receiveID);
            // 连接服务器，并发送返回一个结果
            Control control = new Control();
            MessageModel messageModel = new MessageModel(self.getUserId(), receiveID, msg, getTime());
            messageModel.setLatitude(mChatMyApplication.getLatitude());
            messageModel.setLongitude(mChatMyApplication.getLongitude());
            messageModel.setAddressRame(mChatMyApplication.getAddrName());
            System.out.println("位置信息：" + messageModel.getLatitude() + " " + messageModel.getLongitude() + " "
                    + messageModel.getAddressRame());
            messageModel.setTitle("好友信息");
            messageModel.setClient(0);
            messageModel.setNotificatioType(2);
            control.setMsg(messageModel);
            control.setOptType(10);
            SendPacket packet = new SendPacket(5);
            packet.writeInt(messageModel.getUserId());
            packet.writeInt(messageModel.getFriId());
            packet.writeUTF(messageModel.getContent());
            packet.writeUTF(messageModel.getSendTime());
            messageModel.setSelfInfo(true);
            ChatActivity.target.appendMessageInfo(messageModel);
            int msgId = mChatMyApplication.getMessageDBM().Insert(messageModel);
            messageModel.setId(msgId);

            Gson gson = new Gson();
            String strSend = gson.toJson(control);
            try {
                LoadActivity.socketClientChat.write(strSend + "\r\n");
            } catch (Exception e1) {
                e1.printStackTrace();
                SocketClientLong.isTimeOut = true;// 发送失败
            }
            if (receive != null && SocketClientLong.isConnection) {
                LoadActivity.con.getMessageWorker().addPacket(packet);
            }
            if (SocketClientLong.isTimeOut) {
                messageModel.setConnectSuccee(false);
                mChatMyApplication.getMessageDBM().Update(messageModel); // 更新未发送消息的状态为失败
                SocketClientLong.isTimeOut = false;
            }
        } else {
            makeTextShort("不能发送空内容");
        }
        adapter.notifyDataSetChanged();
        chat_list.setSelection(adapter.getCount() - 1);

    }

    /**
     * Used for history rows: addMessageInfo puts the message in front of the list, while
     * appendMessageToUI adds it at the end.
     */
    public void prependMessageToUI(MessageModel info) {
        ChatActivity.target.addMessageInfo(info);
        adapter.notifyDataSetChanged();
    }

    public void appendMessageToUI(MessageModel info) {
        ChatActivity.target.appendMessageInfo(info);
        adapter.notifyDataSetChanged();
    }

    /**
     * 相应事件注入
     * */
    @Override
    public void onClick(View v) {
        if (v == chat_send) {
            MsgInfo = chat_input.getText().toString().trim();
            gridView.setVisibility(View.GONE);
            if (LoadActivity.socketClientChat.isClosed()) {
                LoadActivity.bSocketColsed = true;
                Intent intentC = new Intent();
                intentC.setAction(Property.ACTION_SOCKET_UPDATE);
                intentC.putExtra("id", mChatMyApplication.getUserEntity().getUserId());
                sendBroadcast(intentC);
            }
            addSelfMessage(MsgInfo);
        } else if (v == chat_back) {
            msg_type_chooser.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * For 201, history rows (isFriMsg false and arg1 0) are prepended and everything else is
     * appended; receive sets arg1 to 1 so live messages always go to the end. Codes 108 and 109
     * are only remembered for setResult.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
        case 201:// 聊天
            MessageModel info = (MessageModel) msg.obj;
            if (!LoadActivity.isFriMsg && msg.arg1 == 0) {
                prependMessageToUI(info);
            } else {
                appendMessageToUI(info);
                LoadActivity.isFriMsg = false;
            }
            break;
        case 108:
            cmd = 108;
            break;
        case 109:
            cmd = 109;
            break;
        }
    }

    /**
     * Claims only messages whose sender is the friend on screen and returns false for others, so
     * they stay with whatever else handles them. Nothing is stored in the database here.
     */
    @Override
    public boolean receive(MessageModel info) {
        if (HuDongActivity.heId == info.getUserId()) {
            Message msg = new Message();
            msg.what = 201;
            msg.arg1 = 1;// 收到的消息加在最后
            msg.obj = info;
            sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * Removes this screen as a receive listener before closing, so messages arriving afterwards
     * are not routed here.
     */
    @Override
    public void finish() {
        setResult(cmd);
        LoadActivity.con.removeReceiveInfoListener(this);
        sendEmptyMessage(113);
        super.finish();
    }

    /**
     * 添加一张新照片
     */
    private void doPickPhotoAction() {
        // Offers camera or gallery in a light-themed list dialog. The camera path needs mounted
        // external storage and passes the target file through EXTRA_OUTPUT; the gallery path asks
        // for any image. Both results come back to onActivityResult.
        final Context dialogContext = new ContextThemeWrapper(ChatActivity.this, android.R.style.Theme_Light);
        String[] choices;
        choices = new String[2];
        choices[0] = "相机拍摄"; // 拍摄图片
        choices[1] = "本地相册"; // 从相册中选择
        // This local adapter hides the chat adapter field inside this method.
        ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("添加图片");
        // -1 means no item starts selected, so any tap picks an option and closes the dialog.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                case 0:
                    final String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        capturefile = new File(PHOTO_DIR, getPhotoFileName());
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturefile));
                        startActivityForResult(i, PHOTO_WITH_CAMERA);
                    } else {
                        Toast.makeText(ChatActivity.this, "SDCard不存在,相机功能暂时无法使用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, PHOTO_WITH_DATA);
                    break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 以当前系统时间戳作为新拍照的图片名称
     * */
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        // Builds names of the form IMG_ + eight date digits + _ + six time digits + .jpg. The
        // quotes keep IMG literal, and two captures in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    // 摄像头/相册返回结果处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result is taken from capturefile. A gallery result is a file path, or for
        // content URIs the MediaStore DATA column of the first row. Any OK result, even for
        // another request code, posts to mUpdateHandler to open PhotoActivity.
        picPath = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case PHOTO_WITH_CAMERA:
                picPath = capturefile.getAbsolutePath();
                break;
            case PHOTO_WITH_DATA:
                Uri uri = data.getData();
                String scheme = uri.getScheme();
                if (scheme.equalsIgnoreCase("file")) {
                    picPath = uri.getPath();
                } else if (scheme.equalsIgnoreCase("content")) {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    picPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                break;
            }
            mUpdateHandler.sendEmptyMessage(0);
        } else {
            picPath = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Voice mode hides the emotion grid and the text panel; the mode button's image changes to
     * match the current mode.
     */
    public void setVoice(boolean isVoice) {
        this.isVoice = isVoice;
        if (isVoice) {
            gridView.setVisibility(View.GONE);
            text_panel.setVisibility(View.GONE);
            voice_panel.setVisibility(View.VISIBLE);
            mode_msg_btn.setBackgroundResource(R.drawable.chatting_setmode_btn);
        } else {
            text_panel.setVisibility(View.VISIBLE);
            voice_panel.setVisibility(View.GONE);
            mode_msg_btn.setBackgroundResource(R.drawable.voice_v2_nor);
        }
    }

    public boolean getVoice() {
        return isVoice;
    }

    /**
     * Plays recordingFile with a fresh player. isPlaying blocks a second start until stopPlaying
     * stops, releases and clears the player.
     */
    public static void play() {
        try {
            if (!isPlaying) {
                isPlaying = true;
                mMediaplayer = new MediaPlayer();
                mMediaplayer.setDataSource(recordingFile.getAbsolutePath());
                mMediaplayer.prepare();
                mMediaplayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopPlaying() {
        if (isPlaying && mMediaplayer != null) {
            isPlaying = false;
            mMediaplayer.stop();
            mMediaplayer.release();
            mMediaplayer = null;
        }
    }

    /**
     * Records AMR narrow-band audio at 8000 Hz into SDCARDPATH/GuruVoice/, creating the folder if
     * needed. The name pattern embeds meId as literal digits, for example meId 42 gives
     * "MM-dd-42_yyyyMMddHHmmss.amr" with the date fields filled in. txtToImg later turns each '-'
     * into '/' when it builds the download path. The level thread starts only after the recorder
     * has started.
     */
    public void record() {
        try {
            if (!isRecording) {
                isRecording = true;
                String voicepath = SDCARDPATH + "GuruVoice/";
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-" + HuDongActivity.meId + "_yyyyMMddHHmmss");
                String filename = dateFormat.format(date);
                voiceMsgTemp = filename + ".amr";
                File file = new File(voicepath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                recordingFile = new File(voicepath + voiceMsgTemp);
                VoicePath = recordingFile.getAbsolutePath();
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // 设置每秒的采样率。该采样率单位为Hz。 e.g.: 8000Hz为电话音质
                // 11025Hz为AM调频广播 //22050Hz为FM调频广播 //24000Hz为FM调频广播
                mRecorder.setAudioSamplingRate(8000);
                mRecorder.setOutputFile(VoicePath);
                mRecorder.prepare();
                mRecorder.start();
                thread = new ObtainDecibelThread();
                thread.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The level thread is stopped before the recorder is released so it does not poll a dead
     * recorder. A completed recording always ends with mRecordHandler sending the voice message.
     */
    public void stopRecording() {
        if (thread != null) {
            thread.exit();
            this.thread = null;
        }
        if (isRecording && mRecorder != null) {
            isRecording = false;
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            mRecordHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Asks the server for this user pair with option 11. If the write fails, the socket is flagged
     * closed and a socket-update broadcast triggers the disconnect toast.
     */
    private void doWork(int meId, int friId) {
        Control control = new Control();
        control.setOptType(11);
        control.setUserId(meId);
        control.setFriId(friId);
        Gson gson = new Gson();
        String strTemp = gson.toJson(control);
        try {
            LoadActivity.socketClientChat.write(strTemp + "\r\n");
        } catch (Exception e) {
            LoadActivity.bSocketColsed = true;
            Intent intentC = new Intent();
            intentC.setAction(Property.ACTION_SOCKET_UPDATE);
            intentC.putExtra("id", mChatMyApplication.getUserEntity().getUserId());
            sendBroadcast(intentC);
            e.printStackTrace();
        }
    }

    /**
     * A location is sent only with a non-empty place name and both coordinates greater than 0; for
     * example, latitude -33 or 0 is rejected with a toast.
     */
    private void getAddress() {
        String addName = mChatMyApplication.getAddrName();
        if (addName.equals("") || mChatMyApplication.getLatitude() <= 0 || mChatMyApplication.getLongitude() <= 0) {
            makeTextShort("无法发送位置信息原因:位置信息为空");
        } else {
            addLocationSelfMessage(addName.trim());
        }
    }

    /**
     * Routes the three chooser buttons by view id; the camera and location actions also close the
     * chooser and the grid first.
     */
    public class ModeOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.smiley_btn:
                showEmotionGrid();
                break;
            case R.id.add_camera_btn:
                msg_type_chooser.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                doPickPhotoAction();
                break;
            case R.id.send_location_btn:
                msg_type_chooser.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                getAddress();
                break;
            }
        }
    }

    /**
     * Lifting the finger sets flag to "listen" and stops recording. Returning false leaves the
     * event to the button's own handling.
     */
    class RecordTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                flag = "listen";
                startOrStopRecording();
                break;
            default:
                break;
            }
            return false;
        }

    }

    /**
     * Polls the recorder about every 8 ms and maps 10·log10 of the peak amplitude to a frame
     * number for mRecordPicHandler. Levels of 36 and above (amplitude about 3981 or more) send
     * nothing, so the last frame stays on screen.
     */
    private class ObtainDecibelThread extends Thread {

        /**
         * volatile because exit is called from the UI thread while run reads the flag in its loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        public void run() {
            while (running) {
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after the sleep so the loop stops once stopRecording has cleared the
                // recorder or called exit.
                if (mRecorder == null || !running) {
                    break;
                }
                // A zero reading is skipped because log(0) is negative infinity.
                int x = mRecorder.getMaxAmplitude();
                if (x != 0) {
                    int f = (int) (10 * Math.log(x) / Math.log(10));
                    if (f < BLOW_BOUNDARY_1)
                        mRecordPicHandler.sendEmptyMessage(1);
                    else if (f < BLOW_BOUNDARY_2)
                        mRecordPicHandler.sendEmptyMessage(2);
                    else if (f < BLOW_BOUNDARY_3)
                        mRecordPicHandler.sendEmptyMessage(3);
                    else if (f < BLOW_BOUNDARY_4)
                        mRecordPicHandler.sendEmptyMessage(4);
                    else if (f < BLOW_BOUNDARY_5)
                        mRecordPicHandler.sendEmptyMessage(5);
                    else if (f < BLOW_BOUNDARY_6)
                        mRecordPicHandler.sendEmptyMessage(6);
                    else if (f < BLOW_BOUNDARY_7)
                        mRecordPicHandler.sendEmptyMessage(7);
                    else if (f < BLOW_BOUNDARY_8)
                        mRecordPicHandler.sendEmptyMessage(8);
                    else if (f < BLOW_BOUNDARY_9)
                        mRecordPicHandler.sendEmptyMessage(9);
                    else if (f < BLOW_BOUNDARY_10)
                        mRecordPicHandler.sendEmptyMessage(10);
                    else if (f < BLOW_BOUNDARY_11)
                        mRecordPicHandler.sendEmptyMessage(11);
                    else if (f < BLOW_BOUNDARY_12)
                        mRecordPicHandler.sendEmptyMessage(12);
                    else if (f < BLOW_BOUNDARY_13)
                        mRecordPicHandler.sendEmptyMessage(13);
                    else if (f < BLOW_BOUNDARY_14)
                        mRecordPicHandler.sendEmptyMessage(14);
                }
            }
        }
    }

    /**
     * Created on the main thread when the activity is built, so the frame changes in handleMessage
     * run on the UI thread.
     */
    class BlowHandler extends Handler {
        /**
         * Drops pending what-0 messages and schedules frame 2 after the delay.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(2), delayMillis);
        }

        /**
         * Messages 1 to 14 choose record_animate_01 to record_animate_14; other values are
         * ignored.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                record_Bitmap.setImageResource(R.drawable.record_animate_01);
                break;
            case 2:
                record_Bitmap.setImageResource(R.drawable.record_animate_02);
                break;
            case 3:
                record_Bitmap.setImageResource(R.drawable.record_animate_03);
                break;
            case 4:
                record_Bitmap.setImageResource(R.drawable.record_animate_04);
                break;
            case 5:
                record_Bitmap.setImageResource(R.drawable.record_animate_05);
                break;
            case 6:
                record_Bitmap.setImageResource(R.drawable.record_animate_06);
                break;
            case 7:
                record_Bitmap.setImageResource(R.drawable.record_animate_07);
                break;
            case 8:
                record_Bitmap.setImageResource(R.drawable.record_animate_08);
                break;
            case 9:
                record_Bitmap.setImageResource(R.drawable.record_animate_09);
                break;
            case 10:
                record_Bitmap.setImageResource(R.drawable.record_animate_10);
                break;
            case 11:
                record_Bitmap.setImageResource(R.drawable.record_animate_11);
                break;
            case 12:
                record_Bitmap.setImageResource(R.drawable.record_animate_12);
                break;
            case 13:
                record_Bitmap.setImageResource(R.drawable.record_animate_13);
                break;
            case 14:
                record_Bitmap.setImageResource(R.drawable.record_animate_14);
                break;
            }
        }
    };

    /**
     * Runs on the main thread even though PicUpload posts from a background thread. It sends the
     * image message, uploads the thumbnail before the original (uploadPicture names its uploads by
     * that alternation), then clears tumbBitmap and both paths so onResume will not send the
     * picture again.
     */
    private Handler mPicUploadHandler = new Handler() {
        public void handleMessage(Message message) {
            addImgSelfMessage(imgMsgTemp);
            File file = new File(minPicPath);
            uploadPicture(file, null, urlServer);
            File bfile = new File(picPath);
            uploadPicture(bfile, null, BigPicURL);
            tumbBitmap = null;
            picPath = null;
            minPicPath = null;
        }
    };

    /**
     * Its only work is to post to mPicUploadHandler; the send and both uploads run on that
     * handler's thread.
     */
    class PicUpload extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mPicUploadHandler.sendEmptyMessage(0);
            return null;
        }
    }

    private BlowHandler mRecordPicHandler = new BlowHandler();

    /**
     * Runs after a successful pick and opens PhotoActivity on top of the chat.
     */
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message message) {
            msg_type_chooser.setVisibility(View.GONE);
            Intent intent = new Intent(ChatActivity.this, com.dorvivia.chat.PhotoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Posted by stopRecording; sends the recording made under the current voiceMsgTemp.
     */
    private Handler mRecordHandler = new Handler() {
        public void handleMessage(Message message) {
            addVoiceSelfMessage(voiceMsgTemp);
        }
    };

    // 上传服务器响应
    private String urlServer = Property.URL_DOMAIN + Property.URL_PORT2 + "/GamePlatform-MediaData/chat/chat!receiveFile.action";

    /**
     * Endpoint for the original picture; urlServer above takes the thumbnail.
     */
    private String BigPicURL = Property.URL_DOMAIN + Property.URL_PORT2 + "/GamePlatform-MediaData/chat/chat!receiveFileSrc.action";

    /**
     * Multipart lines are separated with CRLF.
     */
    private String lineEnd = "\r\n";

    /**
     * Alternation state for uploadPicture: false means the next upload is named as a thumbnail,
     * true means it is named as the original.
     */
    private boolean isSendThumbnail = false;

    /**
     * Thumbnail base name remembered so the next uploadPicture call names the original after it.
     */
    private String sendThumbnail = "";

    /**
     * Endpoint that receives voice files.
     */
    private String urlRecordServer = Property.URL_DOMAIN + Property.URL_PORT2 + "/GamePlatform-MediaData/chat/chat!receiveFileSound.action";

    private boolean isVoice = false;

    /**
     * Guard in record so a second long press does not start a second recorder.
     */
    boolean isRecording = false;

    /**
     * Copy of voiceMsgTemp taken in uploadVoice and used as the uploaded filename.
     */
    private String sendRecord = "";

    public int uploadVoice(File aFile, String status, String urlPath) {
        // ---------------------- 文件上传
        int result = 0;
        // Builds a multipart POST by hand. One part, uploadedSound, is named after voiceMsgTemp
        // rather than aFile's own name. The method returns the HTTP status, or 0 when an exception
        // occurs before it is read. The connect timeout is one second. The later Content-Type call
        // replaces the text/plain value.
        int maxBufferSize = 1024 * 512;
        try {
            String boundary = "---------------------------265001916915724";
            URL urlUp = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) urlUp.openConnection();
            connection.setConnectTimeout(1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            FileInputStream inStream = new FileInputStream(aFile.getAbsolutePath());

            sendRecord = voiceMsgTemp;

            String bakFile = sendRecord;

            dos.write(("--" + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"uploadedSound\"; filename=\"" + bakFile + "\"" + lineEnd
                    + "Content-Type: image/jpeg" + lineEnd + lineEnd).getBytes());

            // Chunk sizes follow available(), capped at 512 KB. For a 700 KB file, the reads are
            // 512 KB, then 188 KB, then a zero-length read that ends the loop.
            int bytesAvailable = inStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = inStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = inStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = inStream.read(buffer, 0, bufferSize);
            }
            dos.writeBytes(lineEnd + lineEnd);
            dos.writeBytes("--" + boundary + "--");
            // Reading the response code completes the request; this status is what the method
            // returns.
            result = connection.getResponseCode();
            dos.flush();
            dos.close();
            InputStream in = connection.getInputStream();
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
            // Reads reply lines until the end or the first empty line and parses each one as JSON
            // with an int "result". A line that is not JSON ends the loop through the
            // JSONException catch, with result still holding the status.
            while (true) {
                String a = reader.readLine();
                if (a == null) {
                    break;
                }
                if ("".equals(a)) {
                    System.out.println("没有数据");
                    break;
                }
                JSONObject aa = new JSONObject(a);
                int aInt = aa.getInt("result");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param aFile 要上传的图片文件
     * @param status 未使用
     * @param urlPath 上传服务器的地址
     * */
    public int uploadPicture(File aFile, String status, String urlPath) {
        // ---------------------- 文件上传
        int result = 0;
        // Same hand-built multipart POST as uploadVoice, but the part name and filename depend on
        // isSendThumbnail, which flips on every call. With sendThumbnail2 "abc" and a file
        // "x.jpg", the first call sends uploadedPicture "abc.jpg" and the next sends
        // uploadedPictureSrc "abc_src.jpg". Returns the HTTP status, or 0 on a caught exception.
        int maxBufferSize = 1024 * 512;
        try {
            String boundary = "---------------------------265001916915724";
            URL urlUp = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) urlUp.openConnection();
            connection.setConnectTimeout(1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

            FileInputStream inStream = new FileInputStream(aFile.getAbsolutePath());
            if (!isSendThumbnail) {
                // 发送缩略图
                String end = aFile.getName().substring(aFile.getName().lastIndexOf("."), aFile.getName().length());
                sendThumbnail = sendThumbnail2;
                final String bakFile = sendThumbnail2 + end;
                dos.write(("--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"uploadedPicture\"; filename=\""
                        + bakFile + "\"" + lineEnd + "Content-Type: image/jpeg" + lineEnd + lineEnd).getBytes());
                // Flipped as soon as the header is written, so the next call names its upload as
                // the original.
                isSendThumbnail = true;
            } else {
                // 发送原图
                final String bakFile = sendThumbnail + "_src.jpg";
                dos.write(("--" + boundary + lineEnd
                        + "Content-Disposition: form-data; name=\"uploadedPictureSrc\"; filename=\"" + bakFile + "\"" + lineEnd
                        + "Content-Type: image/jpeg" + lineEnd + lineEnd).getBytes());
                isSendThumbnail = false;
            }
            int bytesAvailable = inStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = inStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bufferSize);
                bytesAvailable = inStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = inStream.read(buffer, 0, bufferSize);
            }
            dos.writeBytes(lineEnd + lineEnd);
            dos.writeBytes("--" + boundary + "--");
            result = connection.getResponseCode();
            dos.flush();
            dos.close();
            InputStream in = connection.getInputStream();
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
            while (true) {
                String a = reader.readLine();
                if (a == null) {
                    break;
                }
                if ("".equals(a)) {
                    System.out.println("没有数据");
                    break;
                }
                JSONObject aa = new JSONObject(a);
                int aInt = aa.getInt("result");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates only the last folder level under SDCARDPATH; missing parent folders are not made.
     */
    public static void createSDDir(String dirName) {
        File file = new File(SDCARDPATH + dirName);
        file.mkdir();
    }

    public static boolean isFileExist(String fileName) {
        File file = new File(SDCARDPATH + fileName);
        return file.exists();
    }

    /**
     * Only builds the File object; nothing is created on disk until writeToSDCard opens it.
     */
    public static File creatSDFile(String fileName) {
        File file = new File(SDCARDPATH + fileName);
        return file;
    }

    /**
     * Copies the stream into SDCARDPATH+path+fileName 512 bytes at a time and always closes the
     * output. The input is left open for the caller. A null input throws past the IOException
     * catch; loadRmoteVoice catches that and reports downloadError.
     */
    public static File writeToSDCard(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[512];
            int readLen;
            while ((readLen = input.read(buffer)) != -1) {
                output.write(buffer, 0, readLen);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    public static InputStream getInputStreamFromUrl(String urlStr) {
        InputStream inputStream = null;
        try {
            // Returns null when the request throws, so callers must handle a null stream.
            inputStream = HttpHelper.GetForInputStream(mChatMyApplication.getHttpClient(), urlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Returns "fileExist" without downloading when the file is already there; in that case
     * tempVoiceFile is left as it was. Returns "downloadOk" after setting tempVoiceFile, or
     * "downloadError". The input stream is closed in every case.
     */
    public static String loadRmoteVoice(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        File resultFile = null;
        try {
            if (isFileExist(path + fileName)) {
                return "fileExist";
            }
            inputStream = getInputStreamFromUrl(urlStr);
            resultFile = writeToSDCard(path, fileName, inputStream);
            if (resultFile == null) {
                return "downloadError";
            }
            tempVoiceFile = resultFile;
        } catch (Exception e) {
            e.printStackTrace();
            return "downloadError";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "downloadOk";
    }

    /**
     * Renders chat text. Double quotes and all spaces are removed first, so "a b" comes back as
     * "ab". It then walks bracket pairs: emotion phrases get an ImageSpan in place; an image token
     * replaces the whole result with a one-character bitmap span; voice and location tokens set
     * their flags and return early. Missing local media are downloaded over the network while the
     * caller waits. For example, "[微笑]hi" matches the pair 0..3, gets a span over those four
     * characters, and the scan then runs to the end.
     */
    public static SpannableString txtToImg(Context context, String content, TextView tview, int dbid, int index) {
        int index1 = 0;
        int ind1 = 0;
        int len = index1;
        content = content.replace('"', ' ');
        content = content.replace(" ", "");
        SpannableString ss = new SpannableString(content);
        while (len < content.length()) {
            // While no '[' or ']' remains ahead, both cursors and len move forward by one until
            // len reaches the end of the text.
            if (content.indexOf("[", index1) == -1 || content.indexOf("]", ind1) == -1) {
                index1++;
                ind1++;
                len = ind1;
                continue;
            }
            index1 = content.indexOf("[", index1);
            ind1 = content.indexOf("]", ind1);
            String phrase = content.substring(index1, ind1 + 1);
            String imgName = "";
            // The last matching entry wins; an empty imgName means the phrase is not an emotion.
            for (Emotion emotions : res) {
                if (emotions.getPhrase().equals(phrase)) {
                    imgName = emotions.getImgName();
                }
            }
            if (imgName.equals("")) {
                int typ = 0;
                int typ1 = 0;
                // 图片
                String imgPath;
                String imgSrc;
                String a;
                Bitmap bmp = null;
                // indexOf == 1 means the character right after '[' is 图, as in "[图片:a.jpg]".
                if (phrase.indexOf("图", typ) == 1) {// 图片
                    // Every path breaks after one pass, so this loop body runs at most once.
                    while (typ1 < phrase.length()) {
                        if (phrase.indexOf(":", typ) == -1 || phrase.indexOf("]", typ1) == -1) {
                            typ++;
                            typ1++;
                            break; // 内容有[图片]符号
                        }
                        System.out.println("图片：" + phrase);
                        typ = phrase.indexOf(":", typ);
                        typ1 = phrase.indexOf("]", typ1);
                        // The name is the text between ':' and ']', for example "a.jpg".
                        imgPath = phrase.substring(typ + 1, typ1);
                        String path = SDCARDPATH + "GuruImage/";
                        // Names that would resolve outside GuruImage, such as "../x.jpg", stop
                        // processing here.
                        if (!isInDirectory(path, imgPath)) {
                            break;
                        }
                        bmp = BitmapFactory.decodeFile(path + imgPath);
                        if (bmp == null) {
                            // Dashes in the name become path separators in the download URL.
                            a = imgPath.replace('-', '/');
                            imgSrc = Property.URL_DOMAIN + Property.URL_PORT2 + "/GamePlatform-MediaData/chatdata/" + a.trim();
                            // loadRmoteImage pauses 100 ms after every 512-byte chunk, so a 50 KB
                            // thumbnail takes about 10 seconds on the calling thread.
                            loadRmoteImage(imgSrc);
                            if (loadBitmap != null) {
                                bmp = loadBitmap;
                                loadBitmap = null;
                                String minpath = SDCARDPATH + "GuruImage/";
                                String filename = minpath + imgPath;
                                FileOutputStream b1 = null;
                                File file = new File(path);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                try {
                                    // Also overwrites the shared minPicPath used when sending
                                    // pictures.
                                    minPicPath = filename;
                                    b1 = new FileOutputStream(filename);
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, b1);
                                    // A fresh MessageModel carrying dbid and the saved thumbnail
                                    // path is used to update both the entry at index in target and
                                    // the database row.
                                    MessageModel messageModel = new MessageModel(HuDongActivity.meId, receiveID, content, getTime());
                                    messageModel.setMinPath(minPicPath);
                                    messageModel.setId(dbid);
                                    ChatActivity.target.updateMessageInfo(index, messageModel);
                                    mChatMyApplication.getMessageDBM().Update(messageModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (b1 != null) {
                                            b1.flush();
                                            b1.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Tag 2 is set on the view that showed an image message.
                    if (tview != null) {
                        tview.setTag(2);
                    }
                    // The returned text becomes the single placeholder character with the bitmap,
                    // not the original content.
                    ss = InsertBitmap(bmp);
                    break;
                } else if (phrase.indexOf("录", typ) == 1) {// 录音
                    while (typ1 < phrase.length()) {
                        if (phrase.indexOf(":", typ) == -1 || phrase.indexOf("]", typ1) == -1) {
                            typ++;
                            typ1++;
                            break; // 内容有[语音]符号
                        }
                        typ = phrase.indexOf(":", typ);
                        typ1 = phrase.indexOf("]", typ1);
                        imgPath = phrase.substring(typ + 1, typ1);
                        String path = SDCARDPATH + "GuruVoice/";
                        // Voice names are confined to GuruVoice in the same way as image names.
                        if (!isInDirectory(path, imgPath)) {
                            break;
                        }
                        imgName = path + imgPath;
                        isRecordType = true;
                        File voiceFile = new File(imgName);
                        if (!voiceFile.exists()) {
                            a = imgPath.replace('-', '/');
                            imgSrc = Property.URL_DOMAIN + Property.URL_PORT2 + "/GamePlatform-MediaData/chatdata/"
                                    + a.trim();
                            // Downloads the missing voice file into GuruVoice under its token
                            // name; a successful download records the new path on the message.
                            String result = loadRmoteVoice(imgSrc, "GuruVoice/", imgPath);
                            if (tempVoiceFile != null && result.equals("downloadOk")) {
                                MessageModel messageModel = new MessageModel(HuDongActivity.meId, receiveID, content, getTime());
                                messageModel.setVoicePath(tempVoiceFile.getAbsolutePath());
                                messageModel.setId(dbid);
                                ChatActivity.target.updateMessageInfo(index, messageModel);
                                mChatMyApplication.getMessageDBM().Update(messageModel);
                                tempVoiceFile = null;
                            }
                        }
                        break;
                    }
                    // Returns the text with any emotion spans made earlier in the scan; voice
                    // tokens get no span.
                    return ss;
                } else if (phrase.indexOf("位", typ) == 1) // 位置
                {
                    while (typ1 < phrase.length()) {
                        if (phrase.indexOf(":", typ) == -1 || phrase.indexOf("]", typ1) == -1) {
                            typ++;
                            typ1++;
                            break; // 内容有[位置]符号
                        }
                        typ = phrase.indexOf(":", typ);
                        typ1 = phrase.indexOf("]", typ1);
                        imgPath = phrase.substring(typ + 1, typ1);
                        // Only the flag is set for location tokens; the text is returned
                        // unchanged.
                        isLocationType = true;
                        break;
                    }
                    return ss;
                }
            } else {
                try {
                    // Looks up the drawable id by field name through reflection, for example
                    // "guru_002" for "[微笑]". Lookup errors are swallowed, so an unknown name
                    // leaves the phrase as plain text.
                    Class<?> clazz = R.drawable.class;
                    Field f = clazz.getDeclaredField(imgName);
                    int i = f.getInt(clazz);
                    Drawable drawable1 = context.getResources().getDrawable(i);
                    if (drawable1 != null) {
                        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE);
                        // The span covers from '[' through ']', so the bracket text is drawn as
                        // the image.
                        ss.setSpan(span, index1, ind1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                }
            }
            // The '[' search resumes at this ']' and the ']' search one past it, so the next pair
            // found lies after the current one.
            index1 = ind1;
            len = ind1;
            ind1++;
        }
        return ss;
    }

    /**
     * Canonical paths resolve ".." and links. For a folder GuruImage, the name "a.jpg" passes and
     * "../a.jpg" fails. Adding the separator keeps a sibling folder such as GuruImage2 from
     * passing the prefix test. An IOException counts as outside.
     */
    private static boolean isInDirectory(String dirPath, String name) {
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File file = new File(dir, name).getCanonicalFile();
            return file.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * "1" is a placeholder character the image span covers.
     */
    private static SpannableString InsertBitmap(Bitmap bit) {
        SpannableString ss = new SpannableString("1");
        ImageSpan span = new ImageSpan(bit, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Leaves its result in the static loadBitmap. Nothing is decoded when the server does not
     * report a Content-Length (-1), and decodeByteArray gives null for data it cannot decode.
     */
    private static void loadRmoteImage(String imgUrl) {
        URL fileURL = null;
        try {
            fileURL = new URL(imgUrl);
        } catch (MalformedURLException err) {
            err.printStackTrace();
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) fileURL.openConnection();
            conn.setDoInput(true);// 设置输入
            conn.connect();// 建立连接
            InputStream is = conn.getInputStream();
            int length = conn.getContentLength();// 获取内容长度
            if (length != -1) {
                byte[] imgData = new byte[length];
                byte[] buffer = new byte[512];
                int readLen = 0;
                int destPos = 0;
                while ((readLen = is.read(buffer)) > 0) {
                    System.arraycopy(buffer, 0, imgData, destPos, readLen);
                    destPos += readLen;
                    // The pause runs after every chunk, so download time grows by 100 ms per 512
                    // bytes.
                    Thread.sleep(100);// 设置线程睡眠时间
                }
                loadBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                is.close();
            }

        } catch (IOException err) {
            err.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * faces, facesName and imgName are read together by index in initEmotion: index 1 pairs
     * guru_002 with "[微笑]".
     */
    int[] faces = new int[] { R.drawable.guru_001, R.drawable.guru_002, R.drawable.guru_003,
            R.drawable.guru_004, R.drawable.guru_005, R.drawable.guru_006, R.drawable.guru_007, R.drawable.guru_008,
            R.drawable.guru_009, R.drawable.guru_010 };

    String[] facesName = { "[可怜]", "[微笑]", "[惊讶]", "[愉快]", "[可爱]", "[哭]", "[大笑]", "[开心]", "[生气]", "[囧]" };

    /**
     * These strings must match R.drawable field names exactly, because txtToImg looks them up by
     * reflection.
     */
    String[] imgName = new String[] { "guru_001", "guru_002", "guru_003", "guru_004", "guru_005", "guru_006", "guru_007",
            "guru_008", "guru_009", "guru_010" };

    /**
     * Shows one emotion per grid cell from the list it is given.
     */
    class GridAdpater extends BaseAdapter {
        ArrayList<Emotion> resEmotion = null;
        Context context = null;

        public GridAdpater(Context cont, ArrayList<Emotion> res) {
            this.context = cont;
            this.resEmotion = res;
        }

        @Override
        public int getCount() {
            return resEmotion.size();
        }

        @Override
        public Object getItem(int position) {
            return resEmotion.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled cells are reused as they are; new ones get a 70×70 pixel size, centre crop
            // and 8-pixel padding.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(70, 70));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(resEmotion.get(position).getResID());
            return imageView;
        }
    }

    /**
     * Back first closes an open emotion grid or chooser; only when both are hidden does it close
     * the screen. Either way, the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gridView.getVisibility() == View.VISIBLE || msg_type_chooser.getVisibility() == View.VISIBLE) {
                msg_type_chooser.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                return true;
            }
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
