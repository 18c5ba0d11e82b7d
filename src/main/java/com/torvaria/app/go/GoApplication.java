/*
 * Application subclass that starts the app's SDKs when the process starts: map, test agent,
 * location, push and the chat helper. It loads sport and district lists from the server and from
 * the "data" preferences, and it fills shared caches in Constants.CACHES for users, clubs and
 * activities keyed by chat ids. Chat senders, group ids and conversations are resolved through
 * server "api" commands. Results are stored by background threads and reported to a
 * Handler.Callback with what 0 on success or a numeric error code. A club is told apart from an
 * activity only by the "Club"+groupId preference flag that saveClub writes and isClub reads.
 */
package com.torvaria.app.go;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.easemob.go.GoHXSDKHelper;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.District;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.utils.BitmapCropUtil;
import com.testin.agent.TestinAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LoadAddress;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.utils.exception.HttpException;

public class GoApplication extends Application {
    private static final String TAG = "JPush";
    /**
     * Set once from LocationUtils at startup, then overwritten with the city of each fix after
     * getDistricts() has installed its location listener.
     */
    public static String city;
    private LocationUtils mLocationUtils;
    private SharedPreferences mPreferences;
    private LocationUtils.OnLocationListener locationListener;

    public List<BaseActivity> getListActivity() {
        return ListActivity;
    }

    /**
     * Created empty in onCreate and never added to by this class; it is a separate list from
     * mAllActivities, which closeAll uses.
     */
    public List<BaseActivity> ListActivity;
    /**
     * One activity slot held for other code through the getter and setter; nothing in this class
     * reads it.
     */
    private BaseActivity tempActivity;

    public BaseActivity getTempActivity() {
        return tempActivity;
    }

    public void setTempActivity(BaseActivity tempActivity) {
        this.tempActivity = tempActivity;
    }

    public static String currentUserNick = "";
    @Override
    public void onCreate() {

        super.onCreate();
        // Runs before any SDK setup and asks the runtime for a 6 MB minimum heap through
        // reflection; on runtimes without that hook it only prints the exception.
        setMinHeapSize(CWJ_HEAP_SIZE);
        /**
         * 初始化tmp图片文件夹
         */
        File file = new File(BitmapCropUtil.TEMPFILE);
        // mkdirs also creates missing parent folders; its boolean result is ignored, so a failed
        // create is silent here.
        if (!file.exists()) {
            file.mkdirs();
        }

        //初始化百度地图sdk
        SDKInitializer.initialize(getApplicationContext());

        // Must exist before any addActivity or delActivity call, or those would hit a null list.
        mAllActivities = new ArrayList<Activity>();

        TestinAgent.init(getApplicationContext());
        TestinAgent.setLocalDebug(false);
        // Both statics are assigned before LocationUtils is built on the next lines, because it
        // receives applicationContext and would get null otherwise.
        applicationContext = this;
        instance = this;

        mLocationUtils = new LocationUtils(applicationContext); // 启动百度定位功能
        // Starts locating at once, so getCity below and any later listener can draw on the same
        // LocationUtils instance.
        mLocationUtils.startLocation();

        //初始化极光推送
        Log.d(TAG, "[ExampleApplication] onCreate");
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Keeps at most 2 recent push notifications shown in the status bar.
        JPushInterface.setLatestNotificationNumber(this, 2);
        //初始化环信
        hxSDKHelper.onInit(applicationContext);
        // Every cache writer, readCaches and isClub read this field, so nothing that touches
        // preferences may run before this line.
        mPreferences = getSharedPreferences("data", MODE_APPEND);
        // An initial value only; the listener set by getDistricts() replaces it on each location
        // result.
        city = mLocationUtils.getCity();

        //初始化省市县数据
        LoadAddress.loadAddress(getApplicationContext(), null);

        ListActivity = new ArrayList<BaseActivity>();
        // Any exception from the sport request, cache read or user JSON parse is printed and
        // startup goes on, so a bad stored user leaves CACHES.USER unset.
        try {
            //初始化运动类型
            getSportTypes(null);
            //读取缓存
            readCaches();
            //初始化聊天会话
            String userJson = mPreferences.getString("user", null);
            // A stored "user" JSON restores the signed-in user; only when it parses to a non-null
            // User are recent conversations loaded, fetching their names from the server with no
            // callback.
            if (userJson != null && !userJson.isEmpty()) {
                Constants.CACHES.USER = JsonDecoder.jsonToObject(userJson, User.class);
                if (Constants.CACHES.USER != null)
                    loadConversationsWithRecentChat(true, null); // 联网获取会话相关用户信息
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public LocationUtils getLocationUtils() {
        return mLocationUtils;
    }

    public void setLocationUtils(LocationUtils locationUtils) {
        this.mLocationUtils = locationUtils;
    }

    public GoApplication() {
    }

    public static Context applicationContext;
    public User user;
    private static GoApplication instance;

    //获取城市数据
    public void getDistricts() {
        // Replaces any earlier listener on the shared LocationUtils. On each fix it updates city,
        // requests districts for that latitude and longitude with no callback, then forwards the
        // fix to the extra listener if one is set.
        mLocationUtils.setOnLocationListener(new LocationUtils.OnLocationListener() {
            @Override
            public boolean onReceiveLocation(BDLocation location) {
                city = location.getCity();
                getDistricts(location.getLatitude(),location.getLongitude(),null);
                if (locationListener!=null)
                    locationListener.onReceiveLocation(location);
                return true;
            }
        });

    }
    //设置额外的定位监听
    public void setOnLocationListener(LocationUtils.OnLocationListener locationListener){
        // Only forwarded from inside the listener that getDistricts() installs; passing null stops
        // the forwarding.
        this.locationListener = locationListener;
    }

    /**
     * 6 * 1024 * 1024 = 6,291,456 bytes.
     */
    private static final int CWJ_HEAP_SIZE = 6* 1024* 1024 ;

    /**

     * 设置heapsize

     * @param aimSize

     */

    public static void setMinHeapSize(long aimSize){

        // Looks up dalvik.system.VMRuntime by name so the code compiles without it, fetches the
        // runtime object, then calls setMinimumHeapSize(long) on it. A missing class or method
        // ends in a printed stack trace and no change.
        Class cl=null  ;

        Object vmRuntime=null  ;

        Method setMinHeapSize=null  ;

        Method getRuntime=null  ;

        try {

            cl = Class.forName("dalvik.system.VMRuntime");

            getRuntime = cl.getMethod("getRuntime");

            // The receiver is null because getRuntime is static.
            vmRuntime = getRuntime.invoke(null);

            if(vmRuntime==null) {

                System.err.println("obj is null"  );

            }else {

                System.out.println(vmRuntime.getClass().getName());

                // The parameter type must be the primitive long.class to match the signature;
                // invoke unboxes aimSize back to it.
                setMinHeapSize = vmRuntime.getClass().getMethod("setMinimumHeapSize",long.class);

                setMinHeapSize.invoke(vmRuntime, aimSize);

            }

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } catch (NoSuchMethodException e) {

            e.printStackTrace();

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (InvocationTargetException e) {

            e.printStackTrace();

        }

    }

    public static GoApplication getInstance() {
        return instance;
    }

    /**
     * Filled only through addActivity and delActivity; closeAll finishes what is listed here.
     */
    private List<Activity> mAllActivities;


    public void addActivity(Activity activity) {
        mAllActivities.add(activity);
    }

    public void delActivity(Activity activity){
        mAllActivities.remove(activity);
    }

    /**
     * Finishes each tracked activity and skips null entries. The list itself is not cleared here,
     * so entries leave only through delActivity.
     */
    public void closeAll() {
        for (Activity activity : mAllActivities) {
            if (activity != null) {
                activity.finish();
            }
        }

    }

    /**
     * Static and built when the class loads; onCreate calls onInit on it. The contact, credential,
     * logout and notification methods below only forward to it.
     */
    public static GoHXSDKHelper hxSDKHelper = new GoHXSDKHelper();

    public Map<String, com.torvaria.app.go.easemob.go.domain.User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public void setContactList(Map<String, com.torvaria.app.go.easemob.go.domain.User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    public void logout(final EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }

    public void setNotifyBySoundAndVibrate(boolean paramBoolean) {
        hxSDKHelper.getModel().setSettingMsgNotification(paramBoolean);
    }

    public boolean getSettingMsgNotification() {
        return hxSDKHelper.getModel().getSettingMsgNotification();
    }

    public final String PREF_USERNAME = "username";

    /**
     * 获取运动类型列表
     */
    public void getSportTypes(final Runnable runnable) {
        // Sends command List with o Sport. On success it replaces CACHES.SPORTS and puts each
        // sport into SPORT_MAP by code, so a later duplicate code wins and old codes are not
        // removed. It then saves the list under "sport" for readCaches and runs the runnable. A
        // failure is ignored and the runnable never runs.
        API<List<Sport>> api = new API<List<Sport>>(null) {
            @Override
            public void success(List<Sport> sports) {
                Constants.CACHES.SPORTS.clear();
                Constants.CACHES.SPORTS.addAll(sports);
                for (Sport sport : sports) {
                    Constants.CACHES.SPORT_MAP.put(sport.getCode(), sport);
                }
                String jsonString = JsonDecoder.objectToJson(sports);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("sport", jsonString);
                // commit writes synchronously, so the JSON is on disk before the runnable is
                // called.
                editor.commit();
                if (runnable != null) runnable.run();
            }

            @Override
            public void failure(HttpException e, String msg) {

            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "List");
        args.put("o", "Sport");
        api.request("api", args, new TypeToken<List<Sport>>() {
        }.getType());
    }

    /**
     * Same flow as getSportTypes for the district list of the given coordinates. It replaces
     * CACHES.DISTRICTS, saves it under "District" for readCaches, then hands the list to the
     * runnable; a failure does nothing.
     */
    public void getDistricts(double lat, double lon, final MRunnable<List<District>> runnable) {
        API<List<District>> api = new API<List<District>>(null) {
            @Override
            public void success(List<District> districts) {
                Constants.CACHES.DISTRICTS.clear();
                Constants.CACHES.DISTRICTS.addAll(districts);
                String jsonString = JsonDecoder.objectToJson(districts);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("District", jsonString);
                editor.commit();
                if (runnable != null) runnable.run(districts);
            }

            @Override
            public void failure(HttpException e, String msg) {

            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "List");
        args.put("o", "District");
        args.put("latitude", lat);
        args.put("longitude", lon);
        api.request("api", args, new TypeToken<List<District>>() {
        }.getType());
    }

    /**
     * 根据环信id查用户或者活动、俱乐部信息
     *
     * @param emMessage
     */
    public synchronized void getChatInfo(EMMessage emMessage, boolean isChatPager) {
        String username = emMessage.getFrom();
        String groupId = emMessage.getTo();
        EMMessage.ChatType chatType = emMessage.getChatType();
        // A single Chat, or a message with no target id, falls through to the sender lookup in the
        // else branch.
        if (chatType != EMMessage.ChatType.Chat && groupId != null) {
            boolean isClub = isClub(groupId);
            if (isClub) {
                // The cached club is captured before the request, so the count is compared with
                // the snapshot taken before saveClub replaces the map entry.
                final Club cachedClub = Constants.CACHES.CLUB_MAP.get(groupId);
                if (cachedClub == null || isChatPager)
                    getClubByEasemobGroupId(groupId, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            switch (message.what) {
                                case 0:
                                    Club club = (Club) message.obj;
                                    if (club != null) {
                                        List<User> users = club == null ? null : club.getUsers();
                                        List<User> cachedUsers = cachedClub == null ? null : cachedClub.getUsers();
                                        int s1 = users == null ? 0 : users.size();
                                        int s2 = cachedUsers == null ? 0 : cachedUsers.size();
                                        if (s1 != s2) {
                                            Intent intent = new Intent("NEW_MESSAGE");
                                            sendBroadcast(intent);
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
            } else {
                // Activities are compared by getLookUsers, not getUsers as clubs are.
                final Active cachedActive = Constants.CACHES.ACTIVE_MAP.get(groupId);
                if (cachedActive == null || isChatPager)
                    getActiveByEasemobGroupId(groupId, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            switch (message.what) {
                                case 0:
                                    Active active = (Active) message.obj;
                                    if (active != null) {
                                        List<User> lookUsers = active == null ? null : active.getLookUsers();
                                        List<User> cachedLookUsers = cachedActive == null ? null : cachedActive.getLookUsers();
                                        int s1 = lookUsers == null ? 0 : lookUsers.size();
                                        int s2 = cachedLookUsers == null ? 0 : cachedLookUsers.size();
                                        if (s1 != s2) {
                                            Intent intent = new Intent("NEW_MESSAGE");
                                            sendBroadcast(intent);
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
            }
        } else {
            User user = Constants.CACHES.USER_MAP.get(username);
            // A sender already in USER_MAP is never refreshed here; only a fetch that succeeds
            // with what 0 broadcasts.
            if (user == null){
                getUserByEasemobUsername(username, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        switch (message.what) {
                            //成功
                            case 0:
                                Intent intent = new Intent("NEW_MESSAGE");
                                sendBroadcast(intent);
                                break;
                        }
                        return false;
                    }
                });}
        }
    }
    /**
     * 获取最近聊天用户信息，并填充内存缓存
     */
    public List<EMConversation> loadConversationsWithRecentChat(boolean isGetUserInfoFromNet, Handler.Callback callback) {
        // Keeps only conversations with at least one message. Names containing "go" count as users
        // and the rest as groups, split by isClub. For example "go1001" is a user and "123456" is
        // a group. Each bucket becomes one comma-joined string with a trailing comma, such as
        // "go1,go2,". When isGetUserInfoFromNet is true, up to three batch requests share the one
        // callback. The list comes back sorted newest first.
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> conversationList = new ArrayList<>();
        StringBuffer userNames = new StringBuffer();
        StringBuffer ClubNames = new StringBuffer();
        StringBuffer ActiveNames = new StringBuffer();
        // 过滤掉messages size为0的conversation
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0) {
                conversationList.add(conversation);
                final String username = conversation.getUserName();
                List<EMGroup> allGroups = EMGroupManager.getInstance().getAllGroups();
                for (EMGroup emGroup : allGroups){
                    String groupId = emGroup.getGroupId();
                    if (groupId.equals(username)) {
                        break;
                    }
                }
                boolean isGroup = username.contains("go") ? false : true; // 判断是群组还是用户
                // 是否需要重新从网上获取用户信息
                if (isGetUserInfoFromNet)
                    if (isGroup) {
                        if (isClub(username))
                            ClubNames.append(username + ",");
                        else ActiveNames.append(username + ",");
                    } else
                        userNames.append(username + ",");
            }
        }
        Log.i("test", "userNames.toString()," + userNames.toString() + "ActiveNames" + ActiveNames.toString() + "userNames" + userNames.toString());
        // Each batch request is sent only for a non-empty bucket, so a false isGetUserInfoFromNet
        // sends nothing and the callback is never used.
        if (ClubNames.length() > 0)
            getClubsByEasemobGroupIds(ClubNames.toString(), callback);
        if (ActiveNames.length() > 0)
            getActivesByEasemobGroupIds(ActiveNames.toString(), callback);
        if (userNames.length() > 0)
            getUsersByEasemobUsernames(userNames.toString(), callback);
        sortConversationByLastChatTime(conversationList);

        return conversationList;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Arguments are compared as con2 then con1, which sorts by descending last message time.
        // For example, times 100 and 200 put the conversation at 200 first. The caller filters to
        // conversations with messages before sorting.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                long con2LastMessageTime = con2LastMessage.getMsgTime();
                long con1LastMessageTime = con1LastMessage.getMsgTime();
                return Long.compare(con2LastMessageTime, con1LastMessageTime);
            }

        });
    }

    /**
     * Null or empty gives false; otherwise only a run of ASCII digits passes, so "1024" passes and
     * "12a" fails. It checks form, not range, so Integer.valueOf after it still throws for a digit
     * run above 2147483647.
     */
    private boolean isNumber(String str) {
        return str == null || str.isEmpty() ? false : str.matches("[0-9]+");
    }

    /**
     * 根据环信id获取用户信息
     *
     * @param username
     */
    public void getUserByEasemobUsername(final String username, final Handler.Callback callback) {
        API<User> api = new API<User>(this) {
            @Override
            public void success(User user) {
                saveUsers(user);
                //成功
                if (callback != null) {
                    Message message = new Message();
                    message.obj = user;
                    message.what = 0;
                    callback.handleMessage(message);
                }
            }

            @Override
            public void failure(HttpException e, String msg) {
                if (callback != null && isNumber(msg)) {
                    Message message = new Message();
                    message.what = Integer.valueOf(msg);
                    callback.handleMessage(message);
                }
            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "GetUserByEasemobUsername");
        args.put("username", username);
        if (Constants.CACHES.USER != null)
            args.put("userId", Constants.CACHES.USER.getId());
        api.request("api", args, User.class);
    }

    /**
     * 根据环信ids获取用户信息
     *
     * @param username
     */
    public void getUsersByEasemobUsernames(final String username, final Handler.Callback callback) {
        API<List<User>> api = new API<List<User>>(this) {
            @Override
            public void success(List<User> users) {
                for (User user : users) {
                    saveUsers(user);
                    //成功
                    if (callback != null) {
                        Message message = new Message();
                        message.obj = user;
                        message.what = 0;
                        callback.handleMessage(message);
                    }
                }
                if (callback != null) {
                    Message message = new Message();
                    message.obj = users;
                    message.what = 0;
                    callback.handleMessage(message);
                }
            }

            @Override
            public void failure(HttpException e, String msg) {
                if (callback != null && isNumber(msg)) {
                    Message message = new Message();
                    message.what = Integer.valueOf(msg);
                    callback.handleMessage(message);
                }
            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "GetUsersByEasemobUsernames");
        args.put("usernames", username);
        if (Constants.CACHES.USER != null)
            args.put("userId", Constants.CACHES.USER.getId());
        api.request("api", args, new TypeToken<List<User>>() {
        }.getType());
    }



    /**
     * 根据环信id获取活动信息
     *
     * @param groupId
     */
    public void getActiveByEasemobGroupId(final String groupId, final Handler.Callback callback) {
        API<Active> api = new API<Active>(null) {
            @Override
            public void success(Active active) {
                saveActives(active);
                //成功
                if (callback != null) {
                    Message message = new Message();
                    message.obj = active;
                    message.what = 0;
                    callback.handleMessage(message);
                }
            }

            @Override
            public void failure(HttpException e, String msg) {
                if (isNumber(msg)) {
                    Integer errorCode = Integer.valueOf(msg);
                    if (errorCode == 1024 || errorCode == 1004)
                        getClubByEasemobGroupId(groupId, callback);
                    if (callback != null && isNumber(msg)) {
                        Message message = new Message();
                        message.what = 1003;
                        callback.handleMessage(message);
                    }
                }
            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "GetActiveByEasemobGroupId");
        args.put("groupId", groupId);
        api.request("api", args, Active.class);
    }

    /**
     * 根据环信ids获取活动信息
     *
     * @param groupId
     */
    public void getActivesByEasemobGroupIds(final String groupId, final Handler.Callback callback) {
        API<List<Active>> api = new API<List<Active>>(null) {
            @Override
            public void success(List<Active> actives) {
                for (Active active : actives) {
                    saveActives(active);
                    //成功
                    if (callback != null) {
                        Message message = new Message();
                        message.obj = active;
                        message.what = 0;
                        callback.handleMessage(message);
                    }
                }

            }

            @Override
            public void failure(HttpException e, String msg) {
                if (isNumber(msg)) {
                    Integer errorCode = Integer.valueOf(msg);
                    if (errorCode == 1024 || errorCode == 1004)
                        getClubByEasemobGroupId(groupId, callback);
                    if (callback != null && isNumber(msg)) {
                        Message message = new Message();
                        message.what = 1003;
                        callback.handleMessage(message);
                    }
                }
            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "GetActivesByEasemobGroupIds");
        args.put("groupIds", groupId);
        api.request("api", args, new TypeToken<List<Active>>() {
        }.getType());
    }

    /**
     * 根据环信id获取俱乐部信息
     *
     * @param groupId
     */
    public void getClubByEasemobGroupId(final String groupId, final Handler.Callback callback) {
        API<Club> api = new API<Club>(this) {
            @Override
            public void success(Club club) {
                saveClub(club);
                //成功
                if (callback != null) {
                    Message message = new Message();
                    message.obj = club;
                    message.what = 0;
                    callback.handleMessage(message);
                }
            }

            @Override
            public void failure(HttpException e, String msg) {
                if (callback != null && isNumber(msg)) {
                    Message message = new Message();
                    message.what = Integer.valueOf(msg);
                    callback.handleMessage(message);
                }
            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "GetClubByEasemobGroupId");
        args.put("groupId", groupId);
        if (Constants.CACHES.USER != null)
            args.put("userId", Constants.CACHES.USER.getId());
        api.request("api", args, Club.class);
    }

    /**
     * 根据环信ids获取俱乐部信息
     *
     * @param groupId
     */
    public void getClubsByEasemobGroupIds(final String groupId, final Handler.Callback callback) {
        API<List<Club>> api = new API<List<Club>>(this) {
            @Override
            public void success(List<Club> clubs) {
                for (Club club : clubs) {
                    saveClub(club);
                }
                //成功
                if (callback != null) {
                    Message message = new Message();
                    message.obj = clubs;
                    message.what = 0;
                    callback.handleMessage(message);
                }
            }

            @Override
            public void failure(HttpException e, String msg) {
                if (callback != null && isNumber(msg)) {
                    Message message = new Message();
                    message.what = Integer.valueOf(msg);
                    callback.handleMessage(message);
                }
            }
        };
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("command", "GetClubsByEasemobGroupIds");
        args.put("groupIds", groupId);
        if (Constants.CACHES.USER != null)
            args.put("userId", Constants.CACHES.USER.getId());
        api.request("api", args, new TypeToken<List<Club>>() {
        }.getType());
    }

    /**
     * Stores the user under its username on a new thread; null is ignored. Callers invoke their
     * callback right after starting the thread without waiting, so code run from the callback
     * cannot count on the entry already being in USER_MAP.
     */
    public void saveUsers(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    String username = user.getUsername();
                    Constants.CACHES.USER_MAP.put(username, user);
                }

            }
        }).start();
    }

    /**
     * On a new thread it stores the club under its group id and merges members and the club's own
     * user into the per-group username-to-User map. It then writes the "Club"+groupId flag, so
     * "g1" becomes key "Clubg1".
     */
    public void saveClub(final Club club) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (club != null) {
                    String groupId = club.getGroupId();
                    List<User> users;
                    Constants.CACHES.CLUB_MAP.put(groupId, club);
                    users=club.getUsers();
                    Map<String, User> cus;
                    // An existing member map is reused, so members from earlier fetches stay even
                    // when they are missing from this one.
                    if (Constants.CACHES.CLUB_USER_MAP.containsKey(groupId)) {
                        cus = Constants.CACHES.CLUB_USER_MAP.get(groupId);
                    } else {
                        cus = new HashMap<>();
                    }
                    if (users != null) {
                        for (User u : users) {
                            cus.put(u.getUsername(), u);
                        }
                    }
                    User userSpon = club.getUser();
                    if (userSpon != null) {
                        cus.put(userSpon.getUsername(), userSpon);
                    }
                    Constants.CACHES.CLUB_USER_MAP.put(groupId, cus);

                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("Club" + groupId, true);
                    editor.commit();
                }

            }
        }).start();
    }

    /**
     * Same merge as saveClub, into ACTIVE_MAP and ACTIVE_USER_MAP, but it writes no preference
     * flag, so isClub stays false for activity groups.
     */
    public void saveActives(final Active active) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (active != null) {
                    String groupId = active.getGroupId();
                    List<User> users;
                    Constants.CACHES.ACTIVE_MAP.put(groupId, active);
                    users = active.getUsers();
                    Map<String, User> aus;
                    if (Constants.CACHES.ACTIVE_USER_MAP.containsKey(groupId)) {
                        aus = Constants.CACHES.ACTIVE_USER_MAP.get(groupId);
                    } else {
                        aus = new HashMap<>();
                    }
                    if (users != null) {
                        for (User u : users) {
                            aus.put(u.getUsername(), u);
                        }
                    }
                    User userSpon = active.getUser();
                    if (userSpon != null) {
                        aus.put(userSpon.getUsername(), userSpon);
                    }
                    Constants.CACHES.ACTIVE_USER_MAP.put(groupId, aus);
                }

            }
        }).start();
    }

    /**
     * Only checks that the key exists. A group never saved by saveClub counts as an activity, so
     * its first lookup goes to getActiveByEasemobGroupId, whose 1024 or 1004 failure reroutes it
     * to the club request.
     */
    public boolean isClub(final String groupId) {
        return mPreferences.contains("Club" + groupId);
    }

    /**
     * On a background thread it restores the sport list and map and the district list from the
     * JSON that getSportTypes and getDistricts saved. A missing or empty key leaves that cache as
     * it was.
     */
    private void readCaches() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonString = mPreferences.getString("sport", null);
                if (jsonString != null && !jsonString.isEmpty()) {
                    List<Sport> sports = JsonDecoder.jsonToObject(jsonString, new TypeToken<List<Sport>>() {
                    }.getType());
                    Constants.CACHES.SPORTS.clear();
                    Constants.CACHES.SPORTS.addAll(sports);
                    for (Sport sport : sports) {
                        String code = sport.getCode();
                        Constants.CACHES.SPORT_MAP.put(code, sport);
                    }
                }
                String jsonStringDistrict = mPreferences.getString("District", null);
                if (jsonStringDistrict != null && !jsonStringDistrict.isEmpty()) {
                    List<District> districts = JsonDecoder.jsonToObject(jsonStringDistrict, new TypeToken<List<District>>() {
                    }.getType());
                    Constants.CACHES.DISTRICTS.clear();
                    Constants.CACHES.DISTRICTS.addAll(districts);
                }
            }
        }).start();
    }

}
