/*
 * Turns calls from a web page's JavaScript into native navigation. The three JavaScript-exposed
 * methods pass a function code, an id and a url to baseOnJsCallAndroidFunction, which moves to the
 * UI thread and switches on the code. The switch either loads a user and opens their profile,
 * opens a video detail screen, or downloads the video on a worker thread and opens the imitation
 * screen once the file is saved. onJsCallAndroidFunction is a separate path that sends codes to an
 * outside listener instead of the built-in switch.
 */
package com.torvaria.app.go.webinterface.video;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.FriendDynamicActivity;
import com.torvaria.app.go.activityweb.ChallengeVideoDetailActivity;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.applib.controller.MRunnable;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.video.ImitationVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * @ClassName: BaseVideoJsInterface
 * @Description: H5交互响应基础类
 */
public abstract class BaseVideoJsInterface {

    /**
     * Used for every UI-thread hop, every screen launch and the loading indicator, so it must be
     * the live activity.
     */
    protected BaseActivity mBaseActivity;
	
    public BaseVideoJsInterface(BaseActivity activity) {
        mBaseActivity = activity;
    }

    /**
     * Abstract hook for subclasses; nothing in this class calls it.
     */
    public abstract void onJsCallBack(int type, String... params);
	
    /**
     * Only onJsCallAndroidFunction reads this, so it must be set before that method runs.
     */
    private OnJsCallAndroidFunctionListener onJsCallAndroidFunction;
	
    public void setOnJsCallAndroidFunction(OnJsCallAndroidFunctionListener onJsCallAndroidFunction){
        this.onJsCallAndroidFunction = onJsCallAndroidFunction;
    }
	
    /**
     * Receives the function code, id and url on the UI thread.
     */
    public interface OnJsCallAndroidFunctionListener{
        public void runOnUiThreadSwicher(int type, int id, String url);
    }
	
    /****************** 以下是对JavascriptInterface进行声明 ********************/
	
    @JavascriptInterface
    public void userDetail(int id){
        // The url is null because the user lookup needs only the id.
        baseOnJsCallAndroidFunction(Constants.FUNCTIONCODE.userDetail, id,null);
    }

    /**
     * The url is used both as the download source and as the address handed to the imitation
     * screen.
     */
    @JavascriptInterface
    public void challengeVideo(int id ,String url){
        baseOnJsCallAndroidFunction(Constants.FUNCTIONCODE.challengeVideo, id , url);
    }

    @JavascriptInterface
    public void getVideoDetail(int id ,String url){
        baseOnJsCallAndroidFunction(Constants.FUNCTIONCODE.getVideoDetail, id , url);
    }

	
    /**
     * Unlike the bridge methods, this sends the code to the listener rather than to
     * baseRunOnUiThreadSwitcher.
     */
    public void onJsCallAndroidFunction(final int type , final int id , final String url){
        mBaseActivity.runOnUiThread(new Runnable() {					
            @Override
            public void run() {
                onJsCallAndroidFunction.runOnUiThreadSwicher(type , id , url);
            }
        });
    }
	
    /** 基本调转效果 */
    private void baseOnJsCallAndroidFunction(final int type ,final int id , final String url){
        // Bridge methods are called off the main thread, so screen launches and toasts have to be
        // posted here.
        mBaseActivity.runOnUiThread(new Runnable() {					
            @Override
            public void run() {
                baseRunOnUiThreadSwitcher(type, id , url);
            }
        });
    }
	
    /** 定义基本功能 */
    private void baseRunOnUiThreadSwitcher(int type ,final int id , final String url){
        // Codes other than the three constants are ignored.
        switch (type) {
            case Constants.FUNCTIONCODE.userDetail:
                // The user is fetched asynchronously; the callback serializes it to JSON as the
                // extra for FriendDynamicActivity.
                mBaseActivity.getUserById(mBaseActivity, id, new MRunnable<User>() {
                    @Override
                    public void run(User entity) {
                        mBaseActivity.intent(FriendDynamicActivity.class, JsonDecoder.objectToJson(entity), 1);
                    }
                });
                break;
            case Constants.FUNCTIONCODE.getVideoDetail:
                mBaseActivity.intentWithUrl(ChallengeVideoDetailActivity.class, id, url);
                break;
            case Constants.FUNCTIONCODE.challengeVideo:
                mBaseActivity.showLoad(mBaseActivity);
                //这里做的动作是 向SDCard里面写入一个临时文件 然后通过路径获取这个文件
                File dir = new File(Environment.getExternalStorageDirectory() + "/torvaria/Media/");
                // A failed mkdirs is only logged; writevideo tries to create the folder again
                // later.
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.d("MyCameraApp", "failed to create directory");
                    }
                }

                // The fixed name means each challenge overwrites the previous temp file.
                String videoName = "videotemp.mp4";

                // The url goes in twice: once as the download path and once as the videoPath
                // forwarded after saving.
                downLoadvideo(mBaseActivity,url,dir.getAbsolutePath(),videoName,id,url);
                break;
            default:
                break;
        }
    }
	
    /**
     * Downloads on a new thread because network access is not allowed on the main thread. context
     * must be an Activity, because results are posted with a cast. When saving succeeds, the
     * screen gets videoId and videoPath rather than the local file path.
     */
    public void downLoadvideo(final Context context,final String path,final String vpath,final String videoname,final int videoId,final String videoPath) {  
        new Thread(new Runnable(){  
            @Override  
            public void run() {  
                    try {  
                        URL url = new URL(path);  
                        //打开连接  
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
                        // Only the connect step has a timeout, so a stalled body read blocks this
                        // worker thread.
                        conn.setConnectTimeout(10*1000);//设置链接超时时间  
                        conn.setRequestMethod("GET");//设定请求的方法，默认是GET  
                        // Connection failures throw IOException and reach the toast in the catch.
                        // A missing Content-Length (-1) skips the whole save, with no toast.
                        InputStream is = conn.getInputStream();//通过输入流获取视频信息  
                        //得到视频的总大小  
                        int filesize = conn.getContentLength();  
                        //大小未知时不下载
                        if (filesize != -1) {
                            //创建一个缓冲区  
                            byte[] bs = new byte[512];  
                            /** 
                             * 创建一个字节数组作为弹夹，容量是得到的视频总大小filesize 
                             */  
                            byte[] imgData = new byte[filesize];  
                            // i is the write offset. For example, a 1200-byte body read as 512,
                            // 512 and 176 bytes ends with i = 1200.
                            int length=-1,i=0;  
                            /** 
                             * 将下载的信息快快的存入到字节数组中 
                             */  
                            while (( length= is.read(bs)) > 0) {  
                                System.arraycopy(bs, 0, imgData, i, length);  
                                i+=length;  
                            }  
                            /*保存Video*/  
                            final String filePath=writevideo(imgData,vpath,videoname);  
                            //保存成功则打开模仿视频页面
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // writevideo returns null on any failure, so this check picks
                                    // the success screen or the toast.
                                    if (filePath!=null&&!filePath.isEmpty()) {  
                                            mBaseActivity.intentWithUrl(ImitationVideoActivity.class, videoId, videoPath);
                                    } else {  
                                            /* 文件不存在，弹出提示对话窗口 */  
                                            Toast.makeText(context, "视频保存失败", Toast.LENGTH_SHORT).show();  
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {  
                        // A malformed url also lands here, since MalformedURLException is an
                        // IOException.
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /* 下载失败，弹出提示对话窗口 */  
                                Toast.makeText(context, "视频保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });  
                    }  
            }}).start();  
    }
	
    /*写入视频文件，返回文件路径，失败返回null*/  
    private String writevideo(byte[] data,String path ,String filename) {  
            // Writes the whole buffer in one call and returns the file path. A write error caught
            // by the inner catch falls through to the final return null.
            try {  
                    File file =new File(path);  
                    if (!file.exists()) {  
                            file.mkdirs();  
                    }  
                    // FileOutputStream truncates an existing file, so the old temp video is
                    // replaced.
                    file = new File(path, filename);  
                    try {  
                            FileOutputStream fileOutputStream = new FileOutputStream(file);  
                            fileOutputStream.write(data);  
                            fileOutputStream.flush();  
                            fileOutputStream.close();  
                            return file.getPath();  
                    } catch (Exception e) {  
                            e.printStackTrace();  
                    }  
            } catch (Exception e) {  
                    e.printStackTrace();  
                    return null;  
            }  
            // Reached when the inner write throws.
            return null;  
    }
}
