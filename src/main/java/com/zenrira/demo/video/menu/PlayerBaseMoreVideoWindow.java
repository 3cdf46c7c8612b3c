/*
 * Builds a right-side panel: a PopupWindow 300 dp wide and full height that wraps an inflated
 * layout with a title and a vertically scrolling RecyclerView. Subclasses supply the list through
 * setAdapter and then call show; the constructor has already run initView, so both views exist by
 * then.
 */
package com.zenrira.demo.video.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrira.video.R;
import com.zenrira.warrior.core.utils.DensityUtil;

import java.lang.reflect.Field;

/**
 * 更多视频窗口基类
 */
public class PlayerBaseMoreVideoWindow {
    private PopupWindow mPopupWindow;
    private View mRootView;
    private TextView mMenuTitleTv;
    private Context mContext;
    private RecyclerView mRecyclerView;

    public PlayerBaseMoreVideoWindow(Context context) {
        this.mContext = context;
        mRootView = View.inflate(context, R.layout.bsyv_p_right_menu_layout_more_video, null);
        int w = DensityUtil.dp2px(context, 300);
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        mPopupWindow = new PopupWindow(mRootView, w, h);
        mPopupWindow.setAnimationStyle(R.style.BSY_player_ui_popwin_anim_style);
        fitPopupWindowOverStatusBar(mPopupWindow, true);
        // A fully transparent background together with focusable and outside-touchable lets a tap
        // outside the panel dismiss it, while the layout supplies any visible colour.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // Disabling clipping lets the window be placed beyond the normal screen bounds, such as
        // over the status bar.
        mPopupWindow.setClippingEnabled(false);
        initView();
    }

    /**
     * On API 21 and above, sets PopupWindow's private mLayoutInScreen field through reflection so
     * the window is laid out against the full screen; if the field is absent the error is printed
     * and the popup keeps its default layout.
     */
    public static void fitPopupWindowOverStatusBar(PopupWindow popupWindow, boolean needFullScreen) {
        if (Build.VERSION.SDK_INT >= 21) {
            Field mLayoutInScreen;
            try {
                mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(needFullScreen);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Must run after mRootView is inflated; setAdapter and setTitle rely on the views found here.
     */
    private void initView() {
        mRecyclerView = mRootView.findViewById(R.id.player_right_menu_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMenuTitleTv = mRootView.findViewById(R.id.player_right_menu_title);
    }

    protected void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    protected void show(View parentContainer) {
        // Anchored to the right edge with no offset, so the panel sits flush against that side of
        // the parent's window.
        mPopupWindow.showAtLocation(parentContainer, Gravity.RIGHT, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setTitle(int titleId) {
        mMenuTitleTv.setText(titleId);
    }

    public void setBackground(Drawable drawable) {
        mPopupWindow.setBackgroundDrawable(drawable);
        // The root view is made transparent so the drawable set on the popup is not covered by the
        // layout's own background.
        mRootView.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }
}
