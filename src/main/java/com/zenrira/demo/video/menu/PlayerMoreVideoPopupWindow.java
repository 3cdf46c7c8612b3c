/*
 * Shows the chapter and video list in the right-side panel and reports taps back to the caller.
 * show stores the two listeners, wraps the chapters in a fresh adapter and opens the panel. Each
 * row lists a chapter's videos, highlights the one whose media_id matches the selected entry and
 * hides them all when the chapter is locked. Tapping a video passes it to the item listener;
 * tapping the arrow toggles the chapter, asking the expand listener for children when it has none
 * and parsing the returned JSON into MediaBean entries before expanding.
 */
package com.zenrira.demo.video.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrira.video.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PlayerMoreVideoPopupWindow extends PlayerBaseMoreVideoWindow {


    public PlayerMoreVideoPopupWindow(Context context) {
        super(context);
    }

    /**
     * A null chapter list returns without showing the panel. The listeners are saved before the
     * adapter is built because its click handlers read these fields at tap time, not at bind time.
     */
    public void show(final View parentContainer, List<ChapterBean> mChapterDatas, ChapterBean.MediaBean mSelectMediaBean, OnItemClickListener mItemClickListener, OnExpandClickListener mOnExpandClickListener) {
        Log.d("原生", "PlayerMoreVideoPopupWindow:+show");
        if (mChapterDatas == null) {
            return;
        }
        this.mItemClickListener = mItemClickListener;
        this.onExpandClickListener = mOnExpandClickListener;
        mAdapter = new MyAdapter(parentContainer.getContext(), mChapterDatas, mSelectMediaBean);
        setAdapter(mAdapter);
        show(parentContainer);
    }

    /**
     * Replaced on every show, so expansion and fetched children persist only through the shared
     * ChapterBean objects.
     */
    private MyAdapter mAdapter;
    private OnItemClickListener mItemClickListener;
    private  OnExpandClickListener onExpandClickListener;


    public interface OnItemClickListener {
        void onItemClick(ChapterBean.MediaBean mediaBean);
    }

    public interface OnExpandClickListener {
        void onClick(ChapterBean chapterBean, GetExpandResultListener mGetExpandResult);
    }

    /**
     * Handed to the expand listener with each fetch; success must deliver a JSON array string,
     * while error and notImplemented leave the chapter as it was.
     */
    public interface GetExpandResultListener {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }


    //可展开章节列表的适配器
    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private Context mContext;
        private List<ChapterBean> chapterBeans;
        private ChapterBean.MediaBean mSelectMediaBean;

        public MyAdapter(Context mContext, List<ChapterBean> chapterBeans, ChapterBean.MediaBean mSelectMediaBean) {
            this.mContext = mContext;
            // Copying the list keeps rows stable if the caller's list changes, but the ChapterBean
            // objects are shared, so opening a chapter or filling its children changes the
            // caller's beans too.
            this.chapterBeans = new ArrayList<>();
            this.chapterBeans.addAll(chapterBeans);
            this.mSelectMediaBean = mSelectMediaBean;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bsyv_p_item_right_more_video, viewGroup, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, final int curIndex) {
            myViewHolder.mTvTitle.setText(chapterBeans.get(curIndex).getChapterName());
            myViewHolder.mTvTitle.setVisibility(View.VISIBLE);
            // Holders are recycled, so the previous chapter's child views are removed before this
            // chapter's are added.
            myViewHolder.llContent.removeAllViews();
            for (int j = 0; j < chapterBeans.get(curIndex).getChildBeans().size(); j++) {
                // One child row per video, rebuilt on every bind; curIndex and index are captured
                // so the handler looks the entry up when tapped.
                View item = LayoutInflater.from(mContext).inflate(R.layout.bsyc_p_item_right_more_video_child, null);
                final TextView mTvTitle = item.findViewById(R.id.tv_name);
                final int index=j;
                mTvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A locked video (lockStatus 1) only records the click; the item listener
                        // is never called for it.
                        if(chapterBeans.get(curIndex).getChildBeans().get(index).getLockStatus()==1){
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }

                        mItemClickListener.onItemClick(chapterBeans.get(curIndex).getChildBeans().get(index));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                // After the title is set, the entry whose media_id equals the selected one's gets
                // the highlight colour and selected background; all others get white text.
                mTvTitle.setText(chapterBeans.get(curIndex).getChildBeans().get(j).media_title);
                //如果是当前选中的视频
                if (chapterBeans.get(curIndex).getChildBeans().get(j).media_id.equals(mSelectMediaBean.media_id)) {
                    mTvTitle.setTextColor(Color.parseColor("#FF8609"));
                    mTvTitle.setBackgroundResource(R.drawable.more_video_bg_selected);
                } else {
                    mTvTitle.setTextColor(Color.parseColor("#ffffff"));
                    mTvTitle.setBackgroundResource(R.drawable.more_video_bg);
                }
                ImageView imageLock = item.findViewById(R.id.image_lock);
                // Unlocked videos use INVISIBLE rather than GONE, so the icon still takes its
                // space in the row.
                if (chapterBeans.get(curIndex).getChildBeans().get(j).getLockStatus() == 1) {
                    imageLock.setVisibility(View.VISIBLE);
                } else {
                    imageLock.setVisibility(View.INVISIBLE);
                }

                myViewHolder.llContent.addView(item);
            }
            // Chapter lock wins over the open flag: a locked chapter shows the lock icon and keeps
            // its videos hidden even if isOpen is true.
            if (chapterBeans.get(curIndex).getLockStatus() == 1) {
                myViewHolder.llContent.setVisibility(View.GONE);
                myViewHolder.mIvController.setImageResource(R.mipmap.lock);
            } else {
                if (chapterBeans.get(curIndex).isOpen()) {
                    myViewHolder.llContent.setVisibility(View.VISIBLE);
                    myViewHolder.mIvController.setImageResource(R.mipmap.arrow_down);
                } else {
                    myViewHolder.llContent.setVisibility(View.GONE);
                    myViewHolder.mIvController.setImageResource(R.mipmap.arrow_up);
                }
            }
            //点击扩展
            myViewHolder.mIvController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chapterBeans.get(curIndex).getLockStatus() == 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // Collapsing needs no data; expanding uses cached children when there are any
                    // and otherwise asks the expand listener, so a chapter is fetched only while
                    // its list is empty.
                    if (chapterBeans.get(curIndex).isOpen()) {//如果已打开
                        chapterBeans.get(curIndex).setOpen(false);
                        notifyItemChanged(curIndex);
                    } else {//如果是未打开
                        //如果没数据,通过回调重新获取
                        if (chapterBeans.get(curIndex).getChildBeans().size() == 0) {
                            Log.v("原生", "重新获取" + chapterBeans.get(curIndex).getChapterId());
                            onExpandClickListener.onClick(chapterBeans.get(curIndex), new GetExpandResultListener() {
                                @Override
                                public void success(Object result) {
                                    String json = (String) result;
                                    Log.v("原生", "Morrview popupview success" + json);
                                    try {
                                        // A missing key or malformed JSON is caught below and
                                        // logged; the row stays closed, keeping any children added
                                        // before the failure.
                                        JSONArray jsonArray = new JSONArray(json);
                                        // Cleared first so a repeated successful fetch replaces
                                        // the children rather than duplicating them.
                                        chapterBeans.get(curIndex).getChildBeans().clear();
                                        // Example: an array of two objects, each with playing,
                                        // mediaId, mediaTitle, contentId, lockStatus,
                                        // rewardContentType, tutorCourseId and tutorName, yields
                                        // two MediaBean children and an expanded row.
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            ChapterBean.MediaBean childBean = new ChapterBean.MediaBean();
                                            childBean.setPlaying(jsonArray.getJSONObject(j).getBoolean("playing"));
                                            childBean.setMedia_id(jsonArray.getJSONObject(j).getString("mediaId"));
                                            childBean.setMedia_title(jsonArray.getJSONObject(j).getString("mediaTitle"));
                                            childBean.setContentId(jsonArray.getJSONObject(j).getString("contentId"));
                                            childBean.setLockStatus(jsonArray.getJSONObject(j).getInt("lockStatus"));
                                            childBean.setRewardContentType(jsonArray.getJSONObject(j).getString("rewardContentType"));
                                            childBean.setTutorCourseId(jsonArray.getJSONObject(j).getString("tutorCourseId"));
                                            childBean.setTutorName(jsonArray.getJSONObject(j).getString("tutorName"));
                                            chapterBeans.get(curIndex).getChildBeans().add(childBean);
                                        }
                                        // notifyItemChanged rebinds only this row, rebuilding its
                                        // child views from the refilled list.
                                        chapterBeans.get(curIndex).setOpen(true);
                                        notifyItemChanged(curIndex);
                                    } catch (Exception e) {
                                        Log.v("点击扩展报错", e.toString());
                                    }
                                }

                                // Failure is ignored: the chapter stays closed and its list stays
                                // empty, so the next arrow tap requests the children again.
                                @Override
                                public void error(String errorCode, String errorMessage, Object errorDetails) {

                                }

                                @Override
                                public void notImplemented() {

                                }
                            });
                        } else {//如果有数据
                            //直接展示
                            Log.v("原生", "直接展示");
                            chapterBeans.get(curIndex).setOpen(true);
                            notifyItemChanged(curIndex);
                        }
                    }
                    // Every arrow tap that passes the lock check is tracked here, including one
                    // that only starts a fetch.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return chapterBeans.size();
        }
    }

    /**
     * Caches the chapter title, the arrow or lock image and the container that receives the child
     * rows.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private ImageView mIvController;
        private LinearLayout llContent;

        public MyViewHolder(View view) {
            super(view);
            this.mTvTitle = view.findViewById(R.id.tv_title);
            this.mIvController = view.findViewById(R.id.tv_controller);
            this.llContent = view.findViewById(R.id.ll_content);
        }
    }
}
