/*
 * A SurfaceView that takes its width from the layout and its height from a shared VideoRatio,
 * re-measuring whenever setRatio swaps the ratio in.
 */
package com.zenrira.warrior.live.video;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 直播画面：宽度随布局，高度按视频比例
 */
public class RatioSurfaceView extends SurfaceView {
    private VideoRatio ratio = new VideoRatio();

    public RatioSurfaceView(Context context) {
        super(context);
    }

    void setRatio(VideoRatio ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At the default 9/16, a width of 1080 gives a height of 607.
        setMeasuredDimension(width, (int) (width * ratio.heightRatio()));
    }
}
