/*
 * The contract for a whiteboard display: it hands out its view, starts its own setup, and reports
 * success or an error message through OnCourseWareStateListener.
 */
package com.zenrira.warrior.whiteboard;

import android.view.View;

/**
 * 白板显示
 */
public interface ICourseWareView {
  /**
   * 获取课件显示view
   *
   * @return view
   */
  View getView();
  
  /**
   * 初始化课件显示
   */
  void initCourseWare();
  
  /**
   * 课件状态接口
   */
  interface OnCourseWareStateListener {
    void onInitSuccess();
    
    void onError(String info);
  }
  
  void setOnCourseStateListener(OnCourseWareStateListener onCourseStateListener);
}
