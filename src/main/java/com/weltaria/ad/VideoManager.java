/*
 * Links the reflective calls from AdsManagerTemplate to the DianViewVideo SDK, reading the app id
 * and placement key from AdsContantReader on each call. initVideo registers the instance as the
 * SDK listener, and its onComplete and onVideoError callbacks set the game's video button status
 * to 2 or 1. showVideo plays a buffered ad when one is ready and otherwise requests a direct play.
 * In both paths only an award success reaches UserGameHelper.afterVideo.
 */
package com.weltaria.ad;

import android.content.Context;

import com.dianjoy.video.DianViewListener;
import com.dianjoy.video.DianViewVideo;
import com.dianjoy.video.DianViewVideoPlayListener;
import com.dianjoy.video.ScreenOrientationTpye;
import com.weltaria.common.UserApp;
import com.weltaria.game.UserGameHelper;

public class VideoManager implements DianViewListener{
    private static final String TAG = "DianView";

    public boolean isShowVideo() {
        // 未开启视频广告时也返回 true，只有缺少 id 或 key 时返回 false
        boolean canShow = true;
        boolean isShowVideo = AdsContantReader.getAdsContantValueBool("ShowVideoAd", false);
        if(isShowVideo){
            String appID = AdsContantReader.getAdsContantValueString("VIDEO_ID", "");
            String placementID = AdsContantReader.getAdsContantValueString("VIDEO_KEY", "");
            // An id or key that is null or empty counts as missing, and either one missing makes
            // the result false.
            if (appID == null || appID.equals("") || placementID == null||placementID.equals("")) {
                UserApp.LogD(TAG,"videoId or viewKey is exits");
                canShow = false;
            }
        }
        return canShow;
    }

    /**
     * 初始化Dianview视频广告
     * @param context
     */
    public void initVideo(Context context){
        if(isShowVideo()){
            String appID = AdsContantReader.getAdsContantValueString("VIDEO_ID", "");
            // Passing this object as the listener routes the init result to onComplete or
            // onVideoError below.
            DianViewVideo.init(context,appID,this);
        }
    }

    /**
     * 视频是否可以播放
     * @param context
     * @return
     */
    public boolean isVideoReady(Context context){
        boolean isCanShowVideo = false;
        String placementID = AdsContantReader.getAdsContantValueString("VIDEO_KEY", "");
        // The buffer is checked first, and canShow is queried only when no buffered ad exists;
        // either being true makes the video ready.
        boolean isBuffPlay = DianViewVideo.canShowBuffer(context,placementID);
        if (!isBuffPlay){
            boolean isLoadPlay = DianViewVideo.canShow(context,placementID);
            isCanShowVideo = (isBuffPlay || isLoadPlay);
        }else{
            isCanShowVideo = true ;
        }
        return isCanShowVideo;
    }

    /**
     * 显示视频广告
     * @param context
     */
    public void showVideo(final Context context){
        String placementID = AdsContantReader.getAdsContantValueString("VIDEO_KEY", "");
        boolean isBufferPlay = DianViewVideo.canShowBuffer(context,placementID);
        // Uses the same buffer-first order as isVideoReady, so a ready check and the play that
        // follows take the same path.
        if(isBufferPlay){
            UserApp.LogD(TAG, "缓存播放广告");
            DianViewVideo.playBuffer(context, placementID, ScreenOrientationTpye.LANDSCAPE, new DianViewVideoPlayListener() {
                @Override
                public void onVideoPlaySuccess() {
                    UserApp.LogD(TAG,"播放完成");
                }
                @Override
                public void onVideoPlaySkip() {
                    UserApp.LogD(TAG,"跳过");
                }
                @Override
                public void onVideoPlayFail() {
                    UserApp.LogD(TAG,"播放失败");
                }
                @Override
                public void onVideoPlayAwardFail() {
                    UserApp.LogD(TAG,"奖励失败");
                }
                // Only this callback rewards the player; play success, skip, failure and close
                // only log.
                @Override
                public void onVideoPlayAwardSuccess() {
                    // 看完视频
                    UserGameHelper.afterVideo();
                    UserApp.LogD(TAG,"奖励成功");
                }
                @Override
                public void onVideoPlayClose() {
                    UserApp.LogD(TAG,"关闭着陆页");
                }
            });
        }else {
            UserApp.LogD(TAG,"直接播放广告");
            // The direct-play path has the same callbacks as the buffered one, so the reward
            // behaves the same either way.
            DianViewVideo.play(context,placementID,ScreenOrientationTpye.LANDSCAPE,new DianViewVideoPlayListener() {
                @Override
                public void onVideoPlaySuccess() {
                    UserApp.LogD(TAG,"播放完成");
                }

                @Override
                public void onVideoPlaySkip() {
                    UserApp.LogD(TAG,"跳过");
                }

                @Override
                public void onVideoPlayFail() {
                    UserApp.LogD(TAG,"播放失败");
                }

                @Override
                public void onVideoPlayAwardFail() {
                    UserApp.LogD(TAG,"奖励失败");
                }

                @Override
                public void onVideoPlayAwardSuccess() {
                    // 看完视频
                    UserGameHelper.afterVideo();
                    UserApp.LogD(TAG,"奖励成功");
                }

                @Override
                public void onVideoPlayClose() {
                    UserApp.LogD(TAG,"关闭着陆页");
                }
            });
        }
    }

    /**
     * These hooks are empty; AdsManagerTemplate reaches them by reflection on resume, pause and
     * stop.
     */
    public void onResume(){

    }
    public void onPause(){

    }
    public void destoryAdsManager(){

    }
    /**
     * Status 2 is set after a successful SDK init.
     */
    public void onComplete(Object result){
        UserApp.LogD(TAG,"init video is success");
        UserGameHelper.setVideoButtonStatus(2);
    }
    /**
     * Status 1 is set when init fails; the log line calls toString on the result.
     */
    public void onVideoError(Object result){
        UserApp.LogD(TAG,"init video is error, result = "+result.toString());
        UserGameHelper.setVideoButtonStatus(1);
    }
}
