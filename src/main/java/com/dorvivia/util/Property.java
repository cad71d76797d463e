/*
 * Central store of constants and static settings shared by the app: preference file and key names,
 * server path fragments, message action strings and numeric address-type codes. The path fields
 * start with "/" and carry no host, so a full address is built by concatenating URL_DOMAIN, a port
 * field and a path. Every field without final is a public static variable, so an assignment
 * anywhere changes the value seen by all code in the process.
 */
package com.dorvivia.util;

public class Property {
    public static final String SYSTEM_BACK = "system_back";
    public static final String SYSTEM_EXIT = "system_exit";
    /**
     * File name and name prefix as plain strings; they hold no directory, so the code using them
     * decides where the file goes.
     */
    public static final String FILE_CACHE = "temp.apk";
    public static final String FILE_CACHE_PREFIX = "download_";

    /**
     * Name of a preferences file and the two keys stored in it; reads must use the same strings as
     * writes or they find nothing.
     */
    public static final String SHARED_PREFERENCES_INFO = "Shared_preferences_info";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_PWD = "key_user_pwd";
    /**
     * Not final, so these paths can be replaced at runtime, and later readers get the new value.
     */
    public static String URL_HOMEPAGE_0 = "/GamePlatform-Wap/index.jsp";//演示主页
    public static String URL_HOMEPAGE = "/GamePlatform-Wap/redirect_appgame.html";//游戏主页
    public static String URL_GAME = "/GamePlatform-Wap/gamelist.jsp";//游戏列表页
    public static String URL_PERSONALPAGE = "/GamePlatform-Wap/user.jsp";//用户主页
    /**
     * Ends with "?", so query parameters are appended straight after it with no extra separator,
     * as in URL_LOGIN + "a=1&b=2".
     */
    public static String URL_LOGIN = "/GamePlatform-Wap/user/user!applogin.action?";//用户登录
    public static String URL_REGISTER = "/GamePlatform-Wap/user/user!regist.action?";//用户注册
    /**
     * Ends with "/", so a name is appended directly to form a path under it.
     */
    public static String URL_DATA = "/GamePlatform-Wap/userdata/";//用户数据
    public static String URL_VER_CHECK = "/GamePlatform-Wap/support/all!dorvivia.action";//版本检查
    public static String URL_DOMAIN = "http://www.platform.example";
    public static String SOCKET_DEST = "www.platform.example"; //服务器地址
    /**
     * The port text carries its leading colon, so URL_DOMAIN + URL_PORT + URL_PERSONALPAGE gives
     * the domain followed by ":80/GamePlatform-Wap/user.jsp".
     */
    public static String URL_PORT = ":80";
    public static String URL_PORT2 = ":80";
    public static String URL_USER = "/GamePlatform-Wap/user/";
    public static String URL_USER2 = "/GamePlatform-MediaData/user/";
    public static String URL_USER3 = "/GamePlatform-MediaData/photo/";

    public static String URL_ADRESS_PREFIX = "/GamePlatform-Wap/support/all!queryUrl.action?";//动态地址获取动作
    public static String URL_ADV = "/GamePlatform-Wap/support/all!adv.action";//广告获取动作
    public static String URL_Activities = "/GamePlatform-Wap/support/all!notice.action";//活动公告

    public static boolean REGIST_NOT = false;//首页控制
    public static boolean REGIST_ON = true;//会员控制

    public static String USERNAME = "";//用户名
    public static String NICKNAME = "";//昵称
    public static String USERSTATE = "";//用户状态

    public static String LOGIN_NOT = "";//未登录
    public static String LOGIN_IN = "";//登录中
    public static String LOGIN_ON = "";//已登录

    /**
     * Each ACTION_ value below is a distinct string, so code comparing them with equals can tell
     * every message apart; comparison is case-sensitive, so the exact value must be used.
     */
    public static String ACTION_FILEDOWN = "action_filedown";//文件下载消息

    public static String ACTION_FILEDOWN_ERROR = "action_filedown_error";//文件下载错误消息

    public static String ACTION_FILEDOWN_PROGRESS = "action_filedown_progress";

    public static String ACTION_FILEDOWN_CANCEL = "action_filedown_cancel";

    public static String ACTION_FILEDAMAGE = "action_filedamage";//文件损坏消息

    public static String ACTION_LAUNCHAPP = "action_launchapp";

    public static String ACTION_QUERYINTGRAL = "action_queryintegral";

    public static String ACTION_UPDATEINTEGRAL = "action_updateGameIntegral";//更新游戏积分

    public static String ACTION_FILEDOWN_COMPLETE = "action_filedown_complete";

    public static String ACTION_SETUP = "action_setup";

    public static String ACTION_MSGREFRESH = "action_msgefresh";


    public static String ACTION_BUY = "action_buy";
    public static String ACTION_DRESS = "action_dress";
    public static String ACTION_USER_UPDATE = "action_user_update";//用户信息更新
    public static String ACTION_USER_HEAD_UPDATE = "action_user_head_update";//用户头像更新
    public static String ACTION_SOCKET_UPDATE = "action_socket_update";//网络状态更新
    public static String ACTION_QUERRY_UPDATE = "action_querry_update";//每日任务状态刷新
    public static String ACTION_FRIEND_UPDATE = "action_friend_update";//好友状态刷新
    public static String ACTION_USER_SCORE_UPDATE = "action_user_score_update";//用户积分刷新
    public static String ACTION_USER_TOWN_UPDATE = "action_user_town_update";//用户小镇互动刷新

    public static String ACTION_GAME_DATA_UPDATE = "action_game_data_update";//游戏数据更新
    public static String ACTION_SIGNSTATE_UPDATE = "action_signstate_update";//用户闯关等级更新
    public static String ACTION_TOWN_UPDATE = "action_town_update";//小镇界面数据更新
    public static String ACTION_HERO_UPDATE = "action_hero_update";//用户召唤力更新
    public static String ACTION_CARD_UPDATE = "action_card_update";//用户月卡状态更新


    /**
     * 地址类型
     */
    public static int ADRESS_GG = 1;//广告地址
    /**
     * Codes run from 1 to 10 without gaps, one per kind of address.
     */
    public static int ADRESS_GAME = 2;//游戏地址
    public static int ADRESS_GOODS = 3;//商品地址
    public static int ADRESS_PIC = 4;//背景图片地址
    public static int ADRESS_HEAD = 5;//用户头像地址
    public static int ADRESS_SELFT = 6;//装备地址
    public static int ADRESS_BQ = 7;//表情地址
    public static int ADRESS_TALK = 8;//聊天地址
    public static int ADRESS_NEWS = 9;//小镇新闻地址
    public static int ADRESS_ACTGG = 10;//活动地址


}
