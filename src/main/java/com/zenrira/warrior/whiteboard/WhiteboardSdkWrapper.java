/*
 * Wraps the whiteboard SDK. init stores the room id, token and user, creates a CourseWareView
 * bound to this wrapper, and builds the WhiteSdk on that view with callbacks that only log. The
 * view later calls joinRoom from initCourseWare, so init must run first or sdk is still null.
 * joinRoom joins without write access and keeps the Room. release disconnects the room and
 * destroys the view.
 */
package com.zenrira.warrior.whiteboard;

import android.content.Context;

import com.herewhite.sdk.CommonCallbacks;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomCallbacks;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.domain.MemberInformation;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.SDKError;

import org.json.JSONObject;

/**
 * 白板sdk包装器
 */
public class WhiteboardSdkWrapper {
  
  private final static String TAG = "WhiteBoardSdk";
  
  private String userId;
  private String roomToken;//房间所属的 token
  private String roomUuid;//房间的唯一标识符。
  private Room             room;
  private WhiteSdk         sdk;
  private CourseWareView   whiteboardView;
  
  /**
   * join 房间
   * 通过callbacks.onPhaseChanged,监听房间的连接状态
   */
  public void joinRoom(RoomCallbacks callbacks, final Promise<Room> joinPromise) {
    MemberInformation meInfo = new MemberInformation(this.userId);
    RoomParams joinRoomParams = new RoomParams(this.roomUuid, this.roomToken, meInfo);
    // The user joins without write access. Camera transforms stay allowed, which the view's
    // onLayout relies on when it calls moveCamera.
    joinRoomParams.setWritable(false);
    joinRoomParams.setDisableCameraTransform(false);
    sdk.joinRoom(joinRoomParams, callbacks, new Promise<Room>() {
      @Override
      public void then(Room room) {
        // The room is kept so release can disconnect it, and editing is turned off before the
        // caller sees it.
        WhiteboardSdkWrapper.this.room = room;
        WhiteboardSdkWrapper.this.room.disableOperations(true);//禁用白板所有操作。 包括不限于画笔、橡皮擦、移动课件
        // With a null promise the join still happens and the room is kept, but nobody is told, and
        // nothing is logged.
        if (joinPromise != null) {
          joinPromise.then(room);
          WhiteboardLog.info(TAG, "join room 房间实例回调");
        }
      }
      
      @Override
      public void catchEx(SDKError e) {
        if (joinPromise != null) {
          joinPromise.catchEx(e);
          WhiteboardLog.info(TAG, "join room catchEx t:" + e);
        }
      }
    });
  }
  
  /**
   * 初始化白板
   */
  public CourseWareView init(Context context, String appId, String roomUuid, String roomToken, String userId, boolean allowPlugin) {
    this.roomUuid = roomUuid;
    this.roomToken = roomToken;
    this.userId = userId;
    // The view gets this wrapper, so attaching it to a window starts joinRoom through
    // initCourseWare.
    whiteboardView = new CourseWareView(context, this);
    WhiteSdkConfiguration config = new WhiteSdkConfiguration(appId, allowPlugin);
    sdk = new WhiteSdk(whiteboardView, context, config, new CommonCallbacks() {
      
      // sdk 错误回调
      @Override
      public void sdkSetupFail(SDKError sdkError) {
        WhiteboardLog.info(TAG, "sdkSetupFail sdkError:" + sdkError);
      }
      
      @Override
      public void throwError(Object args) {
        WhiteboardLog.info(TAG, "throwError args:" + args.toString());
      }
      
      @Override
      public void onMessage(JSONObject object) {
        WhiteboardLog.info(TAG, "onMessage object:" + object.toString());
      }
      
      @Override
      public void onPPTMediaPlay() {
        WhiteboardLog.info(TAG, "onPPTMediaPlay");
      }
      
      @Override
      public void onPPTMediaPause() {
        WhiteboardLog.info(TAG, "onPPTMediaPause");
      }
      
      @Override
      public String urlInterrupter(String sourceUrl) {
        WhiteboardLog.info(TAG, "urlInterrupter sourceUrl:" + sourceUrl);
        // Returns each URL unchanged; the call is only logged.
        return sourceUrl;
      }
    });
    return whiteboardView;
  }
  
  public void release() {
    // Disconnects only once a join has succeeded; the view is torn down either way.
    if (room != null) {
      room.disconnect();
    }
    if (whiteboardView != null) {
      whiteboardView.removeAllViews();
      whiteboardView.destroy();
    }
  }
}
