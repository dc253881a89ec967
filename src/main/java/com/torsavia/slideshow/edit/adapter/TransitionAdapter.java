/*
 * Lists transition effects as thumbnails with name labels. It highlights the one whose type equals
 * the effect mode held by EffectDataManager and marks those that UserSelectionStore lists as
 * recent. convert builds a thumbnail path from a decoded prefix plus coverIcon, resolves it
 * through ServerPathUtils, and picks between a fragment-guarded Glide load and a context request
 * manager based on the path's ending. findSelectedPosition repeats the mode comparison to find the
 * highlighted row, and the internal scroll listener forwards scrolls to an optional
 * VideoEffectAdapter.ScrollListener.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.StickerInfo;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.ui3.EffectDataManager;
import app.ui3.ServerPathUtils;

import java.util.List;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TransitionAdapter extends XBaseAdapter<StickerInfo> {
    private Fragment fragment;                       // 关联的Fragment
    private final RecyclerView recyclerView;         // 关联的RecyclerView
    /**
     * The caller has to attach this to the RecyclerView through getScrollListener; it exists so
     * the external listener can be swapped without re-registering on the view.
     */
    private final RecyclerView.OnScrollListener scrollListener; // 内部使用的滚动监听器
    private VideoEffectAdapter.ScrollListener externalScrollListener;   // 外部传入的滚动监听器

    /**
     * 构造函数，初始化适配器需要的参数
     *
     * @param context       Android上下文
     * @param fragment      所属Fragment，用于图片加载
     * @param recyclerView  关联的RecyclerView引用
     */
    public TransitionAdapter(Context context,
                                   Fragment fragment,
                                   RecyclerView recyclerView) {
        super(context);
        this.fragment = fragment;
        this.recyclerView = recyclerView;

        // 创建滚动监听器，将滚动事件转发给外部监听器
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The external listener is set separately and may still be null, so scrolls are
                // dropped until it is set.
                if (externalScrollListener != null) {
                    externalScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
    }

    /**
     * 加载封面图到ImageView
     *
     * @param imageView 目标ImageView
     * @param path      图片路径(URL或本地路径)
     */
    private void loadThumbnail(ImageView imageView, String path) {
        // The fragment only gates the load: a detached or null fragment leaves the thumbnail
        // unchanged, while the request itself is scoped to mContext.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        Glide.with(mContext).load(path).placeholder(R.drawable.x0).error(R.drawable.x0).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(new DrawableTransitionOptions().crossFade()) // 添加淡入淡出动画
                .into(imageView);
    }

    @Override
    protected int getLayoutRes(int itemType) {
        return R.layout.i1;
    }

    @Override
    protected void convert(XBaseViewHolder holder, StickerInfo item) {
        // 获取当前选中的特效ID，判断当前item是否被选中
        int effectId = EffectDataManager.getInstance(mContext)
                .getEffectMode();
        // The effect mode and the item type are compared as plain ints, so at most one type value
        // is highlighted at a time, though duplicate types would all highlight.
        boolean selected = effectId == item.getType();
        ((ViewGroup) holder.getView(R.id.aff))
                .setSelected(selected); // 设置选中状态

        // 加载特效封面图
        ImageView thumbnail = holder.getView(R.id.afv);

        String path;
        StringBuilder builder = new StringBuilder();
        // Types from 10000 to 11009 inclusive take the first branch when choosing the encoded
        // prefix, and all other types take the second.
        if (item.getType() >= 10000 && item.getType() <= 11009) {
            path = "";
        } else {
            path = "";
        }

        // 解析内部服务器路径
        path = ServerPathUtils.resolve(builder.append(StringDecoder.decode(path, "")).append(item.coverIcon).toString());

        // 根据路径类型决定加载方式
        if (path != null && path.endsWith(StringDecoder.decode("", ""))) {
            loadThumbnail(thumbnail, path);
        } else {
            GlideProvider.getContextRequestManager(mContext).load(path)
                    .placeholder(R.drawable.x0)
                    .error(R.drawable.x0)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(thumbnail);
        }

        // 设置特效名称并配置选中状态
        AppCompatCheckedTextView nameTextView = holder.getView(R.id.afz);
        nameTextView.setText(item.name); // 设置特效名称
        nameTextView.setChecked(selected); // 设置选中状态
        // flagColor must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // parseColor throws IllegalArgumentException during the bind.
        nameTextView.setBackgroundColor(Color.parseColor(item.flagColor)); // 设置背景色

        // 配置标记的可见性
        View recentMarker = holder.getView(R.id.uu);
        boolean isRecent = UserSelectionStore.getInstance(mContext).containsRecentId(item.getType());
        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between recent and other rows.
        recentMarker.setVisibility(isRecent ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获取内部使用的滚动监听器
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * 查找当前选中项的位置
     *
     * @return 选中项位置，未找到返回-1
     */
    public int findSelectedPosition() {
        // 获取当前特效模式
        int effectType = EffectDataManager.getInstance(mContext)
                .getEffectMode();
        // A mode of 0 means no effect is active and returns -1 without scanning the list.
        if (effectType == 0) { // 无特效模式
            return -1;
        }

        // 遍历数据列表查找匹配项
        List<StickerInfo> list = getData();
        // A linear scan that returns the first row whose type equals the mode, or -1 if none
        // matches.
        for (int i = 0; i < list.size(); i++) {
            StickerInfo item = list.get(i);
            if (item.getType() == effectType) {
                return i; // 找到匹配项
            }
        }
        return -1; // 未找到匹配项
    }

    /**
     * 设置外部滚动监听器
     */
    public void setExternalScrollListener(VideoEffectAdapter.ScrollListener listener) {
        this.externalScrollListener = listener;
    }
}
