/*
 * Base class for the app's screens: it manages a shared title bar (image-button and text-button
 * variants on each side, a title, an optional two-tab selector) and holds many server calls and
 * share actions that subclasses reuse. Most calls follow one path: show a loading indicator, build
 * a parameter map whose "command" entry names the operation, send it through an API object to the
 * "api" path, dismiss the indicator, then pass the result to an overridable empty hook, a Handler
 * message or a callback. Many calls read the logged-in user from the static Constants.CACHES.USER
 * and fail with a null dereference if it is unset. Cached users, friends and praise flags are
 * written to mPreferences on background threads. The title-bar views are looked up in
 * onUserCreateViews, so the accessors return null until it has run.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.easemob.go.GoHXSDKHelper;
import com.torvaria.app.go.easemob.go.activity.ChatActivity;
import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.Comment;
import com.torvaria.app.go.entitys.Setting;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.UserLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.ApplocationBaseActivity;
import net.quanotec.app.base.common.Constants.REQUSET_CODE;
import net.quanotec.app.base.reader.activity.ChoosePictureActivity;
import net.quanotec.app.base.reader.activity.LookPictureActivity;
import net.quanotec.app.base.utils.JsonDecoder;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.views.SlidingLayout;
import net.quanotec.utils.exception.HttpException;

@SuppressLint("SdCardPath")
public abstract class BaseActivity extends ApplocationBaseActivity {

    /** 支持侧滑菜单 */
    protected boolean mSlidingAble = true;

    /**
     * Each side of the title bar can show an image button or a text button; the getters below
     * switch which one is visible, so only one variant per side shows at a time.
     */
    private ImageButton  mIbLeft;
    private ImageButton  mIbRight;
    private Button       mBtnLeft;
    private Button       mBtnRight;
    private TextView     mTvTitle;
    private TextView     mTvLeftTitle;
    private TextView     mTvRightTitle;
    private View         mTitleBar;

    /**
     * Group holding the two-tab selector that setSelectPointBar shows in place of the centred
     * title.
     */
    private LinearLayout mLlSelectGroup;
    private ImageView    mIvSelectLeft;
    private ImageView    mIvSelectRight;
    private String       price;
    private String       aname;

    public String getPrice() {
        return price;
    }

    public void setPrice( String price ) {
        this.price = price;
    }

    public String getAname() {
        return aname;
    }

    public void setAname( String name ) {
        this.aname = name;
    }

    /**
     * Swaps the centred title for the two-tab selector (true) or back (false); the selector group
     * and title must exist in the layout, since neither reference is null-checked here.
     */
    public void setSelectPointBar( boolean flag ) {
        if ( flag ) {
            mLlSelectGroup.setVisibility( View.VISIBLE );
            mTvTitle.setVisibility( View.GONE );
        } else {
            mLlSelectGroup.setVisibility( View.GONE );
            mTvTitle.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Index 1 colours the left tab text and indicator green and resets the right one; index 2 does
     * the reverse. Any other index leaves the current colours untouched, so calling it with 0 does
     * not clear a selection.
     */
    public void setSelectPointIndex( int index ) {
        Resources res = getResources();
        if ( index == 1 ) {

            mTvLeftTitle.setTextColor( res.getColor( R.color.color_45_green ) );
            mTvRightTitle.setTextColor( res.getColor( R.color.background_title_text_color ) );
            mIvSelectLeft.setBackgroundColor( res.getColor( R.color.color_45_green ) );
            mIvSelectRight.setBackgroundColor( res.getColor( R.color.color_ff ) );
        } else if ( index == 2 ) {
            mTvRightTitle.setTextColor( res.getColor( R.color.color_45_green ) );
            mTvLeftTitle.setTextColor( res.getColor( R.color.background_title_text_color ) );
            mIvSelectLeft.setBackgroundColor( res.getColor( R.color.color_ff ) );
            mIvSelectRight.setBackgroundColor( res.getColor( R.color.color_45_green ) );
        }
    }

    /**
     * Both left-side variants, image button and text button, close the screen with finish(); other
     * ids fall through without action.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            switch (v.getId()) {
                case R.id.iv_left: // 返回
                case R.id.btn_left: {
                    finish();
                    break;
                }
                default:
            }
        }
    };

    /**
     * Created only when mSlidingAble is true, so it stays null on screens that turn sliding off.
     */
    private SlidingLayout mSlidingLayout;

    private View          mShadow;

    /**
     * Instead of rebuilding this screen from saved state, every open activity is closed through
     * the application and the app restarts at LaunchActivity with a no-motion transition, so a
     * screen killed in the background never resumes half-restored.
     */
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        GoApplication.getInstance().closeAll();
        intent( LaunchActivity.class );
        overridePendingTransition( R.anim.fade_out_none, R.anim.fade_out_none );
        return;
    }

    /**
     * Looks up every shared title-bar view by id; any lookup may return null when a subclass
     * layout lacks that view, which is why most accessors below check for null. Only the left
     * buttons get a listener here; right-side buttons are left for subclasses to wire.
     */
    protected void onUserCreateViews() {

        // mSlidingAble is read only here, so a subclass that wants to turn off the sliding layout
        // must set it to false before this method runs.
        if ( mSlidingAble ) {
            mSlidingLayout = new SlidingLayout( this );
        }
        mLlSelectGroup = (LinearLayout) findViewById( R.id.ll_select_group );
        mIvSelectLeft = (ImageView) findViewById( R.id.iv_selectpoint_left );
        mIvSelectRight = (ImageView) findViewById( R.id.iv_selectpoint_right );
        mIbLeft = (ImageButton) findViewById( R.id.iv_left );
        mIbRight = (ImageButton) findViewById( R.id.iv_right );
        mBtnLeft = (Button) findViewById( R.id.btn_left );
        mBtnRight = (Button) findViewById( R.id.btn_right );
        mTvTitle = (TextView) findViewById( R.id.tv_title );
        mTvLeftTitle = (TextView) findViewById( R.id.tv_left_title );
        mTvRightTitle = (TextView) findViewById( R.id.tv_right_title );
        mTitleBar = findViewById( R.id.title_bar );
        mShadow = findViewById( R.id.shaw );
        // Both left variants share mClickListener, so whichever one getIbLeft or getBtnLeft makes
        // visible acts as the back button.
        if ( mIbLeft != null ) {
            mIbLeft.setOnClickListener( mClickListener );
        }
        if ( mBtnLeft != null ) {
            mBtnLeft.setOnClickListener( mClickListener );
        }

        // IWXAPI 是第三方app和微信通信的openapi接
        req = new PayReq();
        sb = new StringBuffer();
        // Registers the app ID on msgApi, which was created during construction, so it is
        // registered before any PayReq built here is sent.
        msgApi.registerApp( "YOUR_WECHAT_APP_ID" );

    }

    /**
     * 是否显示标题栏
     *
     * @param has
     */
    public final void hasTitleBar( boolean has ) {
        // The title bar and its shadow view are shown or hidden together; either may be missing
        // from the layout, so each is checked for null separately.
        if ( has ) {
            if ( mTitleBar != null ) {
                mTitleBar.setVisibility( View.VISIBLE );
            }
            if ( mShadow != null ) {
                mShadow.setVisibility( View.VISIBLE );
            }
        } else {
            if ( mTitleBar != null ) {
                mTitleBar.setVisibility( View.GONE );
            }
            if ( mShadow != null ) {
                mShadow.setVisibility( View.GONE );
            }
        }
    }

    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject( Object object ) {
        this.object = object;
    }

    /**
     * Calling this getter is also a switch: it shows the image button and hides the text button on
     * the left, so a subclass that only wants the reference still changes the bar.
     */
    public final ImageButton getIbLeft() {
        if ( mIbLeft != null ) {
            mIbLeft.setVisibility( View.VISIBLE );
        }
        if ( mBtnLeft != null ) {
            mBtnLeft.setVisibility( View.GONE );
        }
        return mIbLeft;
    }

    /**
     * Replacing the reference does not attach mClickListener; that link is made only in
     * onUserCreateViews, so a button set here does not act as back unless wired elsewhere.
     */
    public final void setIbLeft( ImageButton ibLeft ) {
        this.mIbLeft = ibLeft;
    }

    public final ImageButton getIbRight() {
        if ( mIbRight != null ) {
            mIbRight.setVisibility( View.VISIBLE );
        }
        if ( mBtnRight != null ) {
            mBtnRight.setVisibility( View.GONE );
        }
        return mIbRight;
    }

    /**
     * Activity.onTouchEvent runs only for touches no child view consumed, so tapping empty space
     * hides the soft keyboard before default handling.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        hideKeyboard();
        return super.onTouchEvent( event );
    }

    public final void setIbRight( ImageButton ibRight ) {
        this.mIbRight = ibRight;
    }

    /**
     * Mirror of getIbLeft: hides the left image button and shows the left text button before
     * returning it.
     */
    public final Button getBtnLeft() {
        if ( mIbLeft != null ) {
            mIbLeft.setVisibility( View.GONE );
        }
        if ( mBtnLeft != null ) {
            mBtnLeft.setVisibility( View.VISIBLE );
        }
        return mBtnLeft;
    }

    public final void setBtnLeft( Button btnLeft ) {
        this.mBtnLeft = btnLeft;
    }

    /**
     * Hides the right image button and shows the right text button, returning null if the layout
     * has no btn_right.
     */
    public final Button getBtnRight() {
        if ( mIbRight != null ) {
            mIbRight.setVisibility( View.GONE );
        }
        if ( mBtnRight != null ) {
            mBtnRight.setVisibility( View.VISIBLE );
        }
        return mBtnRight;
    }

    public final void setBtnRight( Button btnRight ) {
        this.mBtnRight = btnRight;
    }

    @Override
    public final void setTitle( CharSequence title ) {
        super.setTitle( title );
        if ( mTvTitle != null ) {
            // Selecting the title view lets a marquee-ellipsized TextView scroll long titles; the
            // framework title is also updated through super.
            mTvTitle.setSelected( true );
            mTvTitle.setText( title );
        }
    }

    @Override
    public final void setTitle( int res ) {
        // Resolves the string resource and pushes it both to the framework title and the custom
        // title view when one exists.
        super.setTitle( res );
        if ( mTvTitle != null ) {
            mTvTitle.setText( getString( res ) );
        }
    }

    public final TextView getTvTitle() {
        return mTvTitle;
    }

    public final void setTvTitle( TextView titleTv ) {
        this.mTvTitle = titleTv;
    }

    /**
     * 取得TitleBar
     *
     * @return
     */
    public final View getTitleBar() {
        return mTitleBar;
    }

    /**
     * 取得TitleBar
     *
     * @param titleBar
     * @deprecated
     */
    public final void setTitleBar( View titleBar ) {
        this.mTitleBar = titleBar;
    }

    public final TextView getTvLeftTitle() {
        return mTvLeftTitle;
    }

    public final void setLeftTvTitle( TextView leftTrTitle ) {
        this.mTvLeftTitle = leftTrTitle;
    }

    public final TextView getTvRightTitle() {
        return mTvRightTitle;
    }

    public final void setTvRightTitle( TextView mTvRightTitle ) {
        this.mTvRightTitle = mTvRightTitle;
    }

    /**
     * 打开图片选择器（结果直接到onActivityResult(int requestCode, int resultCode, Intent
     * data)方法中）<br>
     * requestCode = 256;<br>
     * data.getStringExtra("intent_data");
     */
    public final void intentForPicture( String data, int maxCount ) {
        // A count below 1 throws an Error rather than an Exception, so ordinary catch (Exception)
        // blocks in callers will not catch it; callers must pass at least 1.
        if ( maxCount < 1 ) {
            throw new IllegalAccessError( "maxCount min is 1!" );
        }
        Intent intent = new Intent();
        // Null and empty strings are treated alike: no intent_data extra is added at all.
        if ( data != null && !data.isEmpty() ) {
            intent.putExtra( "intent_data", data );
        }
        // The limit travels as a String under intent_type, so the picker reads it as text; for
        // example maxCount 9 is sent as "9".
        intent.putExtra( "intent_type", String.valueOf( maxCount ) );
        intent.setClass( getApplicationContext(), ChoosePictureActivity.class );
        // The picker's answer comes back to onActivityResult with request code
        // REQUSET_CODE.REQUSET_PICTURE, read from the intent_data extra as the Javadoc above
        // notes.
        startActivityForResult( intent, REQUSET_CODE.REQUSET_PICTURE );
        overridePendingTransition( R.anim.anim_activity_show, R.anim.anim_menuhide );
    }

    public final void intentForPicture( int type, List<String> totalImages, List<String> selectImages, int selectIndex,
            int maxSelectCount ) {
        // Opens the picture viewer with the full list and the current selection; the result
        // returns with request code REQUSET_CODE.REQUSET_LOOK.
        Intent intent = new Intent( getApplicationContext(), LookPictureActivity.class );
        intent.putExtra( "OpenType", type );
        // Both image lists travel as JSON strings, while the start index is converted to a String
        // and the selection limit below stays an int, so the receiver must read each extra with
        // the matching type.
        intent.putExtra( "intent_data", String.valueOf( JsonDecoder.objectToJson( totalImages ) ) );
        intent.putExtra( "intent_type", String.valueOf( selectIndex ) );
        intent.putExtra( "intent_data_addition", String.valueOf( JsonDecoder.objectToJson( selectImages ) ) );
        intent.putExtra( "intent_type_addition", maxSelectCount );
        startActivityForResult( intent, REQUSET_CODE.REQUSET_LOOK );
        overridePendingTransition( R.anim.anim_activity_show, R.anim.anim_menuhide );
    }

    public final void sendVerify( Context context, String tel, Object type ) {
        // No loading indicator is shown for this request; both callbacks only dismiss one, and a
        // failure is silent, with no message to the user.
        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                sendVerifySuccess( data, tel );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "SendVerify" );
        map.put( "tel", tel );
        map.put( "type", type );
        // The server response is decoded as a String and handed to sendVerifySuccess together with
        // the phone number that was sent.
        api.request( "api", map, String.class );
    }

    /**
     * Empty hook; subclasses override it to react to a sent verification code, for example by
     * starting a countdown for the given number.
     */
    protected void sendVerifySuccess( String data, String tel ) {
    }

    public final void login( final Context context, String tel, String password ) {
        // On success the user is cached in memory first, then written to preferences in the
        // background, and only then is loginSuccess called, so the hook can already read
        // Constants.CACHES.USER; on failure the server's message is shown as text.
        showLoad( context );
        API<User> api = new API<User>( context ) {

            @Override
            public void success( User data ) {
                loadDismiss();
                Constants.CACHES.USER = data;
                updateCaches( data );
                loginSuccess( context, data );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();

                showText( msg );
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "Login" );
        map.put( "tel", tel );
        map.put( "password", password );
        // The current position from the application's LocationUtils is sent with the login, so
        // whatever values it holds at this moment are what the server receives.
        LocationUtils mLocationUtils = GoApplication.getInstance().getLocationUtils();
        map.put( "latitude", mLocationUtils.getLatitude() );
        map.put( "longitude", mLocationUtils.getLongitude() );
        // The installed versionName, or the fallback resource string from getVersion if the
        // package lookup fails.
        map.put( "versionName", getVersion() );
        api.request( "api", map, User.class );
    }

    /**
     * Sends a CleanDynCount request for the logged-in user with the given o value; both outcomes
     * only dismiss the loader, so callers get no result back.
     */
    public void CleanDynCount( Context context, String o ) {
        showLoad( context );

        API<Object> api = new API<Object>( context ) {

            @Override
            public void success( Object data ) {
                loadDismiss();

            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();

            }

        };

        Map<String, Object> params = new HashMap<String, Object>();
        params.put( "command", "CleanDynCount" );
        // Dereferences the cached user, so this must only be called after login.
        params.put( "user_id", Constants.CACHES.USER.getId() );
        params.put( "o", o );
        api.request( "api", params, new TypeToken<Object>() {
        }.getType() );
    }

    /**
     * Empty hook called after a successful login, once the user is already cached in memory.
     */
    protected void loginSuccess( Context context, User data ) {
    }

    /**
     * Serialises the user to JSON and stores it under the "user" key on a new thread, because
     * SharedPreferences commit writes to disk synchronously.
     */
    public final void updateCaches( final User user ) {
        new Thread( new Runnable() {

            @Override
            public void run() {
                String json = JsonDecoder.objectToJson( user );
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString( "user", json );
                editor.commit();
            }
        } ).start();
    }

    /**
     * 获取活动详情
     *
     * @param context
     * @param activeid
     */
    public final void getActiveDetail( Context context, int activeid, final int type ) {
        // Loads one activity's details; with a non-null context the result opens
        // SportDetailActivity, with a null context it goes to getActiveDetailSuccess instead.
        showLoad( context );
        API<Active> api = new API<Active>( context ) {

            @Override
            public void success( Active data ) {
                Log.i( "test", "获取活动详情" );
                loadDismiss();
                // The null check on context chooses the path: screens wanting their own handling
                // pass null and override getActiveDetailSuccess, others get the detail screen with
                // the activity as JSON plus the type.
                if ( context != null ) {
                    intent( SportDetailActivity.class, JsonDecoder.objectToJson( data ), type );
                } else {
                    getActiveDetailSuccess( data );
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                Log.i( "test", "获取活动详情shibai " );
                loadDismiss();
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( "command", "DetailActive" );
        params.put( "activeId", activeid );
        // The user id is optional here, so this call also works before login, unlike most calls in
        // this class.
        if ( Constants.CACHES.USER != null ) {
            params.put( "userId", Constants.CACHES.USER.getId() );
        }
        api.request( "api", params, Active.class );
    }

    protected void getActiveDetailSuccess( Active data ) {
    }

    /**
     * Copies every value of FRIEND_MAP into a list, serialises it to JSON and stores it under
     * "Friend" followed by the current user's id, so each account keeps its own cached friends;
     * the cached user must still be set when the thread runs.
     */
    public final void saveFriendsCaches() {
        new Thread( new Runnable() {

            @Override
            public void run() {
                List<User> users = new ArrayList<User>();
                for ( String key : Constants.CACHES.FRIEND_MAP.keySet() ) {
                    User user = Constants.CACHES.FRIEND_MAP.get( key );
                    users.add( user );
                }
                String json = JsonDecoder.objectToJson( users );
                SharedPreferences.Editor editor = mPreferences.edit();
                // For example, user id 42 stores the list under key "Friend42".
                editor.putString( "Friend" + Constants.CACHES.USER.getId(), json );
                editor.commit();
            }
        } ).start();
    }

    /**
     * 获取朋友列表
     *
     * @param context
     * @param page
     * @param pageSize
     */
    public final void getFriendList( final Context context, int page, int pageSize, final int status,
            final Handler handler ) {
        // When no user is logged in nothing is sent and the handler receives no message at all, so
        // callers waiting on it must not rely on a reply.
        if ( Constants.CACHES.USER != null ) {
            showLoad( context );
            API<List<User>> api = new API<List<User>>( context ) {

                @Override
                public void success( List<User> data ) {
                    loadDismiss();
                    // Each returned user is registered with the application before the friend map
                    // is persisted, so the saved cache includes them.
                    for ( User user : data ) {
                        GoApplication.getInstance().saveUsers( user );
                    }
                    saveFriendsCaches();
                    if ( handler != null ) {
                        String json = JsonDecoder.objectToJson( data );
                        // The list is passed on as a JSON string in msg.obj rather than as
                        // objects; the failure message below carries no obj, only its what code.
                        Message msg = new Message();
                        msg.obj = json;
                        msg.what = Constants.WHAT.WHAT_FRIEND_SUCCESS;
                        handler.sendMessage( msg );
                    }
                }

                @Override
                public void failure( HttpException error, String msg ) {
                    loadDismiss();
                    if ( handler != null ) {
                        Message message = new Message();
                        message.what = Constants.WHAT.WHAT_FRIEND_FAILURE;
                        handler.sendMessage( message );
                    }
                }

            };
            Map<String, Object> params = new HashMap<String, Object>();
            params.put( "command", "List" );
            params.put( "o", "Friend" );
            params.put( "userId", Constants.CACHES.USER.getId() );
            params.put( "status", status );
            params.put( "page", page );
            params.put( "pageSize", pageSize );
            api.request( "api", params, new TypeToken<List<User>>() {
            }.getType() );
        }
    }

    /**
     * Lists the fans of the given userid, but still requires a logged-in user before sending;
     * results also go through saveUsers and saveFriendsCaches, and reach the handler as JSON with
     * the fans what codes.
     */
    public final void getFansList( final int userid, final Context context, int page, int pageSize,
            final Handler handler ) {
        if ( Constants.CACHES.USER != null ) {
            showLoad( context );
            API<List<User>> api = new API<List<User>>( context ) {

                @Override
                public void success( List<User> data ) {
                    loadDismiss();
                    for ( User user : data ) {
                        GoApplication.getInstance().saveUsers( user );
                    }
                    saveFriendsCaches();
                    if ( handler != null ) {
                        String json = JsonDecoder.objectToJson( data );
                        Message msg = new Message();
                        msg.obj = json;
                        msg.what = Constants.WHAT.WHAT_FANS_SUCCESS;
                        handler.sendMessage( msg );
                    }
                }

                @Override
                public void failure( HttpException error, String msg ) {
                    loadDismiss();
                    if ( handler != null ) {
                        Message message = new Message();
                        message.what = Constants.WHAT.WHAT_FANS_FAILURE;
                        handler.sendMessage( message );
                    }
                }

            };
            Map<String, Object> params = new HashMap<String, Object>();
            params.put( "command", "ListFans" );
            params.put( "userId", userid );
            params.put( "page", page );
            params.put( "pageSize", pageSize );
            api.request( "api", params, new TypeToken<List<User>>() {
            }.getType() );
        }
    }

    /**
     * 获取其他人的朋友列表
     *
     * @param context
     * @param page
     * @param pageSize
     */
    public final void getFriendListByid( int userid, final Context context, int page, int pageSize, final int status,
            final Handler handler ) {
        // Same flow as getFriendList except the list belongs to the given userid instead of the
        // cached user.
        if ( Constants.CACHES.USER != null ) {
            showLoad( context );
            API<List<User>> api = new API<List<User>>( context ) {

                @Override
                public void success( List<User> data ) {
                    loadDismiss();
                    for ( User user : data ) {
                        GoApplication.getInstance().saveUsers( user );
                    }
                    saveFriendsCaches();
                    if ( handler != null ) {
                        String json = JsonDecoder.objectToJson( data );
                        Message msg = new Message();
                        msg.obj = json;
                        // Uses the same what codes as getFriendList, so one handler can serve both
                        // and cannot tell them apart by code.
                        msg.what = Constants.WHAT.WHAT_FRIEND_SUCCESS;
                        handler.sendMessage( msg );
                    }
                }

                @Override
                public void failure( HttpException error, String msg ) {
                    loadDismiss();
                    if ( handler != null ) {
                        Message message = new Message();
                        message.what = Constants.WHAT.WHAT_FRIEND_FAILURE;
                        handler.sendMessage( message );
                    }
                }

            };
            Map<String, Object> params = new HashMap<String, Object>();
            params.put( "command", "List" );
            params.put( "o", "Friend" );
            params.put( "userId", userid );
            params.put( "status", status );
            params.put( "page", page );
            params.put( "pageSize", pageSize );
            api.request( "api", params, new TypeToken<List<User>>() {
            }.getType() );
        }
    }

    /**
     * 获取个人动态
     *
     * @param context
     * @param page
     * @param type
     */
    public final void getUserLog( final Context context, int page, final int type ) {
        // Requests one page of the logged-in user's log entries of the given type; both outcomes
        // end in getUserLogSuccess, with null data on failure, and page and type are echoed back.
        showLoad( context );
        API<List<UserLog>> api = new API<List<UserLog>>( context ) {

            @Override
            public void success( List<UserLog> data ) {
                loadDismiss();
                getUserLogSuccess( data, type, page );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                // The failure path reuses the success hook with null data; an exception thrown by
                // an override that does not expect null is printed instead of propagating out of
                // the callback.
                try {
                    getUserLogSuccess( null, type, page );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( "command", "List" );
        params.put( "o", "UserLog" );
        params.put( "userId", Constants.CACHES.USER.getId() );
        params.put( "type", type );
        params.put( "page", page );
        // Page size is fixed at 12, so a subclass can treat a page with fewer than 12 entries as
        // the last one.
        params.put( "pageSize", 12 );
        api.request( "api", params, new TypeToken<List<UserLog>>() {
        }.getType() );
    }

    protected void getUserLogSuccess( List<UserLog> data, int type, int page ) {
    }

    /**
     * 获取评论
     *
     * @param context
     * @param businessId 业务id
     * @param type
     * @param page 页码
     */
    public final void getComment( final Context context, int businessId, final int type, int page ) {
        // Fetches a page of 12 comments for a business id and type; the context given here is
        // passed back to getCommentSuccess, while failure goes to getCommentFailure without
        // details.
        showLoad( context );
        API<List<Comment>> api = new API<List<Comment>>( context ) {

            @Override
            public void success( List<Comment> data ) {
                loadDismiss();
                getCommentSuccess( context, data );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                getCommentFailure();
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( "command", "CommentList" );
        params.put( "businessId", businessId );
        params.put( "type", type );
        params.put( "pageSize", 12 );
        params.put( "page", page );
        api.request( "api", params, new TypeToken<List<Comment>>() {
        }.getType() );
    }

    protected void getCommentSuccess( Context context, List<Comment> data ) {
    }

    protected void getCommentFailure() {
    }

    /**
     * 修改活动状态
     *
     * @param context
     * @param activeId 活动id
     * @param status
     * @param handler
     */
    public final void abortApply( Context context, int activeId, final int status, final Handler handler ) {
        // Edits an activity's status and reports through the handler with fixed what codes: 4
        // after status 1, 10 after status 2, 5 on failure.
        showLoad( context );

        API<String> api = new API<String>( context ) {
            @Override
            public void success( String data ) {
                loadDismiss();
                if ( handler != null ) {
                    Message msg = new Message();
                    // Any status other than 1 or 2 leaves what at Message's default of 0, so the
                    // handler sees 0 on such a success.
                    if ( status == 1 ) {
                        msg.what = 4;
                    } else if ( status == 2 ) {
                        msg.what = 10;
                    }
                    handler.sendMessage( msg );
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                if ( handler != null ) {
                    Message message = new Message();
                    // Failure uses code 5 whatever status was requested.
                    message.what = 5;
                    handler.sendMessage( message );
                }
            }
        };

        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "Edit" );
        map.put( "o", "Active" );
        map.put( "activeId", activeId );
        map.put( "status", status );
        api.request( "api", map, String.class );
    }

    /**
     * Asks the server to remove the given user from a group chat and reports WHAT_ACTIVE_SUCCESS
     * or WHAT_ACTIVE_FAILURE through the handler when one is given.
     */
    public final void cancelActiveChat( Context context, String groupId, int userid, final Handler handler ) {
        showLoad( context );
        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                if ( handler != null ) {
                    Message msg = new Message();
                    msg.what = Constants.WHAT.WHAT_ACTIVE_SUCCESS;
                    handler.sendMessage( msg );
                }

            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                if ( handler != null ) {
                    Message message = new Message();
                    message.what = Constants.WHAT.WHAT_ACTIVE_FAILURE;
                    handler.sendMessage( message );
                }
            }
        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "ExitActiveGroupChat" );
        map.put( "userId", userid );
        map.put( "groupId", groupId );
        api.request( "api", map, String.class );
    }

    /**
     * 申请活动
     *
     * @param context
     * @param activeId 活动id
     * @param userId 用户id
     * @param status
     */
    public final void apply( Context context, final int activeId, final int userId, final int status,
            final Handler handler ) {
        // Edits a user's membership status for an activity; on success applySuccess runs first,
        // then the handler gets a message; failure only dismisses the loader.
        showLoad( context );
        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();

                // The hook receives the same ids and status that were sent, so overrides can
                // update local state without parsing the response.
                applySuccess( context, activeId, userId, status );

                if ( handler != null ) {
                    Message msg = new Message();
                    // The message is blank (what 0, no obj); the handler can only learn that the
                    // request succeeded.
                    handler.sendMessage( msg );
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "Edit" );
        map.put( "o", "UserActive" );
        map.put( "activeId", activeId );
        map.put( "userId", userId );
        map.put( "status", status );
        api.request( "api", map, String.class );
    }

    /**
     * Confirms a club application with the given code; only success notifies the handler, again
     * with a blank message, and there is no hook for either outcome.
     */
    public final void applyClub( Context context, final int dynId, final int userClubId, final int code,
            final Handler handler ) {
        showLoad( context );
        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                if ( handler != null ) {
                    Message msg = new Message();
                    handler.sendMessage( msg );
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "ConfirmClubApply" );
        map.put( "id", dynId );
        map.put( "userClubId", userClubId );
        map.put( "code", code );
        api.request( "api", map, String.class );
    }

    protected void applySuccess( Context context, int activeId, int userId, int status ) {
    }

    /**
     * 进入群聊
     *
     * @param groupId
     */
    public final void intentGroupChat( String groupId, Object obj, int type ) {
        // The cast depends on type: TYPE_GROUP_ACTIVE expects an Active, anything else a Club, so
        // a mismatched obj throws ClassCastException before the chat opens.
        if ( type == Constants.TYPE.TYPE_GROUP_ACTIVE ) {
            GoApplication.getInstance().saveActives( (Active) obj );
        } else {
            GoApplication.getInstance().saveClub( (Club) obj );
        }

        Intent intent = new Intent( getApplicationContext(), ChatActivity.class );
        intent.putExtra( "chatType", 2 );
        intent.putExtra( "groupId", groupId );
        // The group JSON is added only for a non-null obj, while chatType 2 and the type as a
        // String are always sent.
        if ( obj != null ) {
            intent.putExtra( "group", JsonDecoder.objectToJson( obj ) );
        }
        intent.putExtra( "intent_type", String.valueOf( type ) );
        // Started for a result with request code 0, so the calling screen's onActivityResult sees
        // code 0 when the chat closes.
        startActivityForResult( intent, 0 );
    }

    /**
     * 发起聊天
     *
     * @param userId
     * @param obj
     */
    public final void intentChat( String userId, Object obj ) {
        // obj must be a User because it is cast and saved before the chat opens; it also travels
        // to ChatActivity as JSON under intent_data.
        GoApplication.getInstance().saveUsers( (User) obj );
        startActivity( new Intent( getApplicationContext(), ChatActivity.class ).putExtra( "userId", userId )
                .putExtra( "intent_data", JsonDecoder.objectToJson( obj ) ) );
    }

    /**
     * 评论
     *
     * @param context
     * @param userid 评论人
     * @param businessId 事业id
     * @param type
     * @param comment 评论内容
     */
    public final void comment( Context context, final int userid, int businessId, final int type,
            final String comment ) {
        // Creates a comment; on success commentSuccess receives the same values that were sent, on
        // failure commentFailure is called with no details.
        showLoad( context );

        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();

                commentSuccess( context, userid, businessId, type, comment );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                commentFailure();
            }

        };

        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "CreateComment" );
        map.put( "businessId", businessId );
        map.put( "userId", userid );
        map.put( "type", type );
        map.put( "comment", comment );
        api.request( "api", map, String.class );
    }

    /**
     * Posts a reply to an existing comment; failure is routed to the same commentFailure hook used
     * by comment and DeleteComment.
     */
    public final void ReplyComment( Context context, int commentId, final int userId, final String comment ) {
        showLoad( context );
        API<Object> api = new API<Object>( context ) {

            @Override
            public void success( Object data ) {
                loadDismiss();
                ReplyCommentSuccess( context, commentId, userId, comment );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                commentFailure();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "ReplyComment" );
        map.put( "commentId", commentId );
        map.put( "userId", userId );
        map.put( "comment", comment );
        api.request( "api", map, String.class );
    }

    protected void DeleteCommentSuccess( Context context, int commentId, int businessId, int type ) {
    }

    /**
     * Deletes a comment; the business id and type are sent as well and echoed to
     * DeleteCommentSuccess so a subclass can refresh the right list.
     */
    public final void DeleteComment( Context context, final int commentId, final int businessId, final int type ) {
        showLoad( context );
        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                DeleteCommentSuccess( context, commentId, businessId, type );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
                commentFailure();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "DeleteComment" );
        map.put( "commentId", commentId );
        map.put( "businessId", businessId );
        map.put( "type", type );
        api.request( "api", map, String.class );
    }

    protected void ReplyCommentSuccess( Context context, int commentId, int userId, String comment ) {
    }

    protected void commentSuccess( Context context, int userid, int businessId, int type, String comment ) {
    }

    protected void commentFailure() {
    }

    /**
     * 点赞
     *
     * @param context
     * @param invitationId
     */
    public final void praise( Context context, final int userId, Object invitationId, final int isAssist ) {
        // Sends a praise for the invitation using the cached user's id; both outcomes only dismiss
        // the loader, so no result reaches the caller.
        showLoad( context );

        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();

            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "InvitationPraise" );

        // The cached user must be set here, as the id is read directly from Constants.CACHES.USER.
        map.put( "userId", Constants.CACHES.USER.getId() );
        map.put( "invitationId", invitationId );
        api.request( "api", map, String.class );
    }

    /**
     * Returns the flag stored under the key before this call and, when it was false, marks the key
     * true on a background thread. For example the first call for a key returns false and stores
     * true; a later call then returns true.
     */
    public final boolean savaPraise( final String key ) {
        boolean isPraise = mPreferences.getBoolean( key, false );
        if ( !isPraise ) {
            new Thread( new Runnable() {

                @Override
                public void run() {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean( key, true ).commit();
                }
            } ).start();
        }
        return isPraise;
    }

    public final void updateFriendStatus( Context context, final int UserId, final int FriendId, final int status ) {
        // Convenience overload with no follow-up action.
        updateFriendStatus( context, UserId, FriendId, status, null );
    }

    /**
     * 修改朋友状态
     *
     * @param context
     * @param UserId 用户id
     * @param FriendId 朋友id
     * @param status
     */
    public final void updateFriendStatus( Context context, final int UserId, final int FriendId, final int status,
            final Runnable runnable ) {
        // On success the status hook runs first and the optional runnable after it; on failure
        // neither runs.
        showLoad( context );

        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                updateFriendStatusSuccess( context, UserId, FriendId, status );
                // The runnable runs in the same success callback, after updateFriendStatusSuccess.
                if ( runnable != null ) {
                    runnable.run();
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "Edit" );
        map.put( "o", "Friend" );
        map.put( "userId", UserId );
        map.put( "friendId", FriendId );
        map.put( "status", status );
        api.request( "api", map, String.class );
    }

    protected void updateFriendStatusSuccess( Context context, int UserId, int FriendId, int status ) {
    }

    /**
     * 举报用户
     *
     * @param context
     * @param UserId
     * @param invitationId
     */
    public final void report( Context context, final Object UserId, final Object invitationId ) {
        // Reports a user or invitation; the reporter is always the cached user, while UserId is
        // sent as the reported uid.
        showLoad( context );

        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                reportSuccess( context, UserId, invitationId );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "Report" );
        map.put( "userId", Constants.CACHES.USER.getId() );
        // uid is the reported user, distinct from userId above, which identifies who is reporting.
        map.put( "uid", UserId );
        map.put( "invitationId", invitationId );
        api.request( "api", map, String.class );
    }

    protected void reportSuccess( Context context, Object UserId, Object invitationId ) {
    }

    /**
     * 收藏文章
     *
     * @param context
     * @param invitationId 文章id
     */
    public final void collect( Context context, final Object invitationId ) {
        // Marks an invitation as collected for the cached user and, on success, passes the same
        // invitation id to collectSuccess.
        showLoad( context );
        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                collectSuccess( context, invitationId );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };

        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "InvitationCollection" );
        map.put( "userId", Constants.CACHES.USER.getId() );
        map.put( "invitationId", invitationId );
        api.request( "api", map, String.class );
    }

    protected void collectSuccess( Context context, Object invitationId ) {
    }

    /**
     * 根据id获取用户详情
     *
     * @param context
     * @param friendId
     */
    public final void getUserById( Context context, final Object friendId, final MRunnable<User> runnable ) {
        // Fetches another user's details as seen by the logged-in user; the runnable receives the
        // decoded User on success and is never called on failure.
        showLoad( context );
        API<User> api = new API<User>( context ) {

            @Override
            public void success( User data ) {
                loadDismiss();
                if ( runnable != null ) {
                    runnable.run( data );
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "GetUserById" );
        map.put( "userId", Constants.CACHES.USER.getId() );
        map.put( "friendId", friendId );
        api.request( "api", map, User.class );
    }

    /**
     * Records a share of an invitation or activity for the cached user; the runnable receives the
     * server's string reply on success only.
     */
    public final void share( Context context, Object invitationId, Object activeId, final MRunnable<String> runnable ) {
        showLoad( context );

        API<String> api = new API<String>( context ) {

            @Override
            public void success( String data ) {
                loadDismiss();
                if ( runnable != null ) {
                    runnable.run( data );
                }
            }

            @Override
            public void failure( HttpException error, String msg ) {
                loadDismiss();
            }

        };

        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "Share" );
        map.put( "userId", Constants.CACHES.USER.getId() );
        map.put( "invitationId", invitationId );
        map.put( "activeId", activeId );
        api.request( "api", map, String.class );
    }

    /**
     * Reports an ad click with no loading indicator; both outcomes only write a log line.
     */
    public final void ClickAd( Context context, int id ) {
        API<String> api = new API<String>( context ) {
            @Override
            public void success( String data ) {
                Log.i( "test", "sss" );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                Log.i( "test", "fff" );
            }
        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "AdDetail" );
        map.put( "id", id );
        api.request( "api", map, String.class );
    }

    /**
     * 分享
     */
    public final void showShare( String title, String titleUrl, final String text, final String imageUrl,
            final String url, String site, String siteUrl, boolean silent ) {
        // ShareSDK is initialised on each call, before the one-key share dialog is built.
        ShareSDK.initSDK( this );
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // text是分享文本，所有平台都需要这个字段
        oks.setTitle( title ); // 标题
        oks.setTitleUrl( titleUrl ); // 标题链接
        oks.setText( text ); // 分享内容
        oks.setImageUrl( imageUrl ); // 图片路径
        oks.setUrl( url ); // 网友链接
        oks.setSite( site ); // 站点名称
        oks.setSiteUrl( siteUrl ); // 站点地址
        oks.setSilent( silent );
        oks.setShareContentCustomizeCallback( new ShareContentCustomizeCallback() {

            @Override
            public void onShare( Platform platform, Platform.ShareParams paramsToShare ) {
                // 使用短信的时候传入消息内容。
                String name = platform.getName();
                // Both WeChat targets get share type 4; Moments also replaces the title with the
                // share text.
                if ( name.equals( WechatMoments.NAME ) || name.equals( Wechat.NAME ) ) {
                    paramsToShare.setShareType( 4 );
                    if ( name.equals( WechatMoments.NAME ) ) {
                        paramsToShare.setTitle( text );
                    }
                } else if ( name.equals( ShortMessage.NAME ) ) {
                    // For SMS the text and URL are joined into one string used as both text and
                    // title, and the image is cleared.
                    paramsToShare.setText( text + url );
                    paramsToShare.setTitle( text + url );
                    paramsToShare.setImageUrl( null );
                }
            }

        } );
        oks.setCallback( new PlatformActionListener() {

            @Override
            public void onError( Platform arg0, int arg1, Throwable arg2 ) {
                arg2.printStackTrace();
            }

            @Override
            public void onComplete( Platform arg0, int arg1, HashMap<String, Object> arg2 ) {

            }

            @Override
            public void onCancel( Platform arg0, int arg1 ) {

            }
        } );

        oks.show( this );
    }

    /**
     * Shares the app itself using the share string resources, with the app name as site and
     * share_url as both link and site address.
     */
    public final void showShare() {
        showShare( getString( R.string.share_title ), getString( R.string.share_title_url ),
                getString( R.string.share_text ), getString( R.string.share_image_path ),
                getString( R.string.share_url ), getString( R.string.app_name ), getString( R.string.share_url ), false );
    }

    /**
     * Delegates to the view-sharing overload, which shares a rendering of v.
     */
    public final void showShare( String imagpath, View v ) {
        showShare( getString( R.string.share_title ), getString( R.string.share_title_url ),
                getString( R.string.share_text ), imagpath, getString( R.string.share_url ),
                getString( R.string.app_name ), getString( R.string.share_url ), false, v );
    }

    /**
     * Type 0 builds an activity link and type 1 an invitation link, each formatted with the id and
     * the cached user's id; any other type leaves the URL null for all three link fields.
     */
    public final void showShare( int type, int id ) {
        String url = null;
        int userId = Constants.CACHES.USER.getId();
        if ( type == 0 ) {
            url = getString( R.string.share_active_detail_url, id, userId );
        } else if ( type == 1 ) {
            url = getString( R.string.share_invitation_detail_url, id, userId );
        }
        showShare( getString( R.string.share_title ), url, getString( R.string.share_text ),
                getString( R.string.share_image_path ), url, getString( R.string.app_name ), url, false );
    }

    /**
     * Returns true only when both the cached user and the chat SDK login are present; otherwise it
     * opens LoginActivity as a side effect and returns false, so callers can simply return when it
     * is false.
     */
    public final boolean isLogin() {
        boolean logined = false;
        if ( Constants.CACHES.USER == null ) {
            intent( LoginActivity.class );
        } else if ( !GoHXSDKHelper.getInstance().isLogined() ) {
            intent( LoginActivity.class );
        } else {
            logined = true;
        }
        return logined;
    }

    public final void showShare( String title, String titleUrl, final String text, final String imageUrl,
            final String url, String site, String siteUrl, boolean silent, View view ) {
        // Variant that shares a view instead of an image URL; imageUrl is not set on the dialog
        // here.
        ShareSDK.initSDK( this );
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // text是分享文本，所有平台都需要这个字段
        oks.setTitle( title ); // 标题
        oks.setTitleUrl( titleUrl ); // 标题链接
        oks.setText( text ); // 分享内容
        oks.setUrl( url ); // 网友链接
        oks.setSite( site ); // 站点名称
        oks.setSiteUrl( siteUrl ); // 站点地址

        oks.setViewToShare( view );
        oks.setSilent( silent );
        oks.setShareContentCustomizeCallback( new ShareContentCustomizeCallback() {

            @Override
            public void onShare( Platform platform, Platform.ShareParams paramsToShare ) {
                String name = platform.getName();
                // Every platform gets share type 2 here, so the shared content is the view passed
                // in.
                paramsToShare.setShareType( 2 );
                // For QQ the text, title and title link are cleared, leaving only the shared view.
                if ( name.equals( QQ.NAME ) ) {
                    paramsToShare.setText( null );
                    paramsToShare.setTitle( null );
                    paramsToShare.setTitleUrl( null );
                }
            }

        } );
        oks.setCallback( new PlatformActionListener() {

            @Override
            public void onError( Platform arg0, int arg1, Throwable arg2 ) {
                arg2.printStackTrace();
            }

            @Override
            public void onComplete( Platform arg0, int arg1, HashMap<String, Object> arg2 ) {

            }

            @Override
            public void onCancel( Platform arg0, int arg1 ) {

            }
        } );

        oks.show( this );
    }

    /**
     * Starts from a fallback resource string and replaces it with the installed versionName; if
     * the package lookup throws, the fallback is returned.
     */
    public String getVersion() {
        String version = this.getResources().getString( R.string.Version_number_is_wrong );
        PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
        try {
            PackageInfo packinfo = pm.getPackageInfo( getPackageName(), 0 );
            version = packinfo.versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails.
     */
    public static int getVersionCode( Context ctx ) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0 ).versionCode;
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Payment request object, created in onUserCreateViews.
     */
    PayReq req;

    /**
     * Created in the field initialiser, so it exists from construction with this activity as its
     * context; onUserCreateViews registers the app ID on it.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI( this, null );

    private static final String TAG = "MicroMsg.SDKSample.PayActivity";

    Map<String, String> resultunifiedorder;

    StringBuffer sb;

    /**
     * 获取html配置页面
     *
     * @param name
     */
    public void getHtmlSetting( final String name ) {
        // Fetches a named settings page with no loading indicator; success passes the Setting with
        // an empty message, failure passes null with the server message and logs the name.
        API<Setting> api = new API<Setting>( this ) {

            @Override
            public void success( Setting data ) {
                onGetHtmlSetting( data, "" );
            }

            @Override
            public void failure( HttpException error, String msg ) {
                onGetHtmlSetting( null, msg );
                Log.i( "lyx", name + "-|-getHtmlSetting-failure" );
            }

        };

        Map<String, Object> map = new HashMap<String, Object>();
        map.put( "command", "GetSettingByName" );
        map.put( "name", name );
        api.request( "api", map, Setting.class );
    }

    /**
     * Empty hook: data is null exactly when the request failed, in which case msg holds the error
     * text.
     */
    protected void onGetHtmlSetting( Setting data, String msg ) {
    }
}
