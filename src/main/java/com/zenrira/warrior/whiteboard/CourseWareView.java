/*
 * Shows a whiteboard that can only be watched, not edited. initCourseWare joins the room through
 * the wrapper, keeps the Room, turns off all editing and tells the state listener whether the join
 * succeeded. The room callbacks log events, pass disconnects and kicks to the listener as errors,
 * and keep the latest zoom scale. onLayout rescales the camera by how much the width changed.
 * needsInit makes attaching to a window retry the join when it never started or when it failed.
 */
package com.zenrira.warrior.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomCallbacks;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.AnimationMode;
import com.herewhite.sdk.domain.CameraConfig;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;

/**
 * 白板显示view
 */
public class CourseWareView extends WhiteboardView implements ICourseWareView {
  
  private final static String TAG = "WhiteBoardView";
  
  private WhiteboardSdkWrapper   mWhiteSDK;
  private OnCourseWareStateListener stateListener;//白板事件监听器
  private Room                      mRoom;
  private boolean                   needsInit = true;//初始化
  
  /**
   * A width of 0 means no layout has happened yet, and a zoomScale of 0 means no scale is known
   * yet.
   */
  public int viewWidth  = 0;
  public int viewHeight = 0;
  public double zoomScale=0;
  
  
  public CourseWareView(Context context, WhiteboardSdkWrapper mWhiteSDK) {
    super(context);
    this.mWhiteSDK = mWhiteSDK;
  }
  
  public CourseWareView(Context context, AttributeSet attrs) {
    // No wrapper is given here, so initCourseWare returns at once and needsInit stays true.
    super(context, attrs);
  }
  
  @Override
  public View getView() {
    return this;
  }
  
  @Override
  public void initCourseWare() {
    if (mWhiteSDK == null) {
      return;
    }
    // Cleared before joining so that reattaching during the join does not start a second one;
    // catchEx sets it back to true.
    needsInit=false;
    RoomCallbacks roomCallbacks = new RoomCallbacks() {
      @Override
      public void onCanRedoStepsUpdate(long canRedoSteps) {
        WhiteboardLog.info(TAG, "onCanRedoStepsUpdate canRedoSteps:" + canRedoSteps);
      }
      
      @Override
      public void onCanUndoStepsUpdate(long canUndoSteps) {
        WhiteboardLog.info(TAG, "onCanUndoStepsUpdate canUndoSteps:" + canUndoSteps);
      }
      
      @Override
      public void onCatchErrorWhenAppendFrame(long userId, Exception error) {
        WhiteboardLog.info(TAG, "onCatchErrorWhenAppendFrame userId:" + userId + ", error:" + error.toString());
      }
      
      @Override
      public void onDisconnectWithError(Exception error) {
        if(stateListener!=null){
          stateListener.onError(error.getMessage());
        }
        WhiteboardLog.info(TAG, "onDisconnectWithError e:" + error);
      }
      
      @Override
      public void onKickedWithReason(String reason) {
        WhiteboardLog.info(TAG, "onKickedWithReason reason:" + reason);
        if(stateListener!=null){
          stateListener.onError(reason);
        }
      }
      
      @Override
      public void onPhaseChanged(RoomPhase phase) {
        WhiteboardLog.info(TAG, "onPhaseChanged roomPhase:" + phase);
      }
      
      @Override
      public void onRoomStateChanged(RoomState modifyState) {
        if (modifyState.getBroadcastState() != null) {
          WhiteboardLog.info(TAG, "onRoomStateChanged modifyState broadcastStat:" + modifyState.getBroadcastState().toString());
        }
        if (modifyState.getMemberState() != null) {
          WhiteboardLog.info(TAG, "onRoomStateChanged modifyState memberState:" + modifyState.getMemberState().toString());
        }
        // A state change may carry no zoom scale; only a non-null value replaces the stored one.
        Double zoomScale = modifyState.getZoomScale();
        WhiteboardLog.info(TAG, "onRoomStateChanged modifyState zoomScale:" + zoomScale);
        if(zoomScale!=null){
          CourseWareView.this.zoomScale=modifyState.getZoomScale();
        }
      }
    };
    
    mWhiteSDK.joinRoom(roomCallbacks, new Promise<Room>() {
      @Override
      public void then(Room room) {
        mRoom = room;
        // The wrapper's own callback has already done this on the same room before passing it on.
        mRoom.disableOperations(true);//禁用白板所有操作。 包括不限于画笔、橡皮擦、移动课件
        if(stateListener!=null){
          stateListener.onInitSuccess();
        }
      }
      
      @Override
      public void catchEx(SDKError t) {
        needsInit=true;
        if(stateListener!=null){
          stateListener.onError(t.getMessage());
        }
      }
    });
  }
  
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    //重新初始化
    if(needsInit){
      initCourseWare();
    }
  }
  
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }
  
  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (mRoom != null) {
      // The right coordinate is taken as the width. Example: previous 1000, now 1500 gives 1.5, so
      // zoom 0.8 becomes 1.2. Before any width is stored the scale stays as it is.
      double scaleX = this.viewWidth == 0 ? 1.0D : (double) (right) * 1.0D / (double) this.viewWidth;
      // The stored zoom scale takes priority over the room's own scale. The camera is moved only
      // when the chosen scale is positive: with a stored 0 and a room scale of 0.8, 0.8 is used.
      double cameraScale = mRoom.getZoomScale();
      if (this.zoomScale > 0.0D) {
        cameraScale = this.zoomScale;
      }
      
      if (cameraScale > 0.0D) {
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.setAnimationMode(AnimationMode.Immediately);
        cameraScale *= scaleX;
        cameraConfig.setScale(cameraScale);
        mRoom.moveCamera(cameraConfig);
        // The scaled value is stored, so the next layout scales from it rather than from the room.
        this.zoomScale = cameraScale;
      }
      mRoom.refreshViewSize();
    }
    
    // Right and bottom are stored; they equal width and height when the view sits at left 0 and
    // top 0.
    this.viewWidth = right;
    this.viewHeight = bottom;
    super.onLayout(changed, left, top, right, bottom);
  }
  
  @Override
  public void setOnCourseStateListener(OnCourseWareStateListener onCourseStateListener) {
    // The callbacks read this field when they fire, so a listener set after init still gets later
    // events; a null listener is skipped.
    this.stateListener = onCourseStateListener;
  }
}
