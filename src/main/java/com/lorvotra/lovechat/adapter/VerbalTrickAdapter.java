/*
 * Builds the rows of a multi-type list of phrase categories: a banner carousel, a search box,
 * category cards and an options row. Each item's ViewType field picks one of four registered
 * layouts, and convert fills the chosen one. Taps on the search box and the options row go through
 * the base adapter's child-click listener. Banner taps and taps on a category's child cells go to
 * the OnVerbalTrickClickListener given to setListener. Each category card hosts a nested
 * three-column grid, backed by the inner adapter, and that grid is rebuilt on every bind.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.prefs.ScreenUtils;
import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.VerbalTrickItemBean;
import com.lorvotra.lovechat.model.VerbalTrickPageBean;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import date.DateUtils;

import bannerloader.BannerImageLoader;

public class VerbalTrickAdapter extends BaseQuickAdapter<VerbalTrickItemBean, BaseViewHolder> {
    /**
     * Serves as the Context for the screen width, the shared preferences and the nested grid's
     * layout manager.
     */
    public SupportActivity activity;
    /**
     * Pixel size of the banner, computed once in the constructor and reused on every banner bind.
     */
    public int itemWidth, itemHeight;
    /**
     * Stays null until setListener is called. Category child clicks check it before use.
     */
    public OnVerbalTrickClickListener listener;

    /**
     * Callbacks for the two kinds of tap that this adapter handles itself rather than passing to
     * the base adapter's child-click listener.
     */
    public interface OnVerbalTrickClickListener {
        void onBannerClick(int position, BannerBean bannerBean);

        void onCategoryChildClick(View view, int childPos, String childId, String title);
    }

   public VerbalTrickAdapter(@Nullable SupportActivity activity, @Nullable List<VerbalTrickItemBean> data) {
        super(data);
        this.activity = activity;
        // The row type comes straight from each item's ViewType field, so the data source decides
        // which registered layout a row uses.
        setMultiTypeDelegate(new MultiTypeDelegate<VerbalTrickItemBean>() {
            @Override
            public int getItemType(VerbalTrickItemBean item) {
                return item.ViewType;
            }
        });

        // Screen width in pixels. The activity must already be usable as a Context here, because
        // the width is read at construction.
        itemWidth = ScreenUtils.getScreenWidth(activity);
        // The banner is two fifths of the screen width. For example, 1080 px wide gives 1080 * 2 /
        // 5 = 432 px; the division is integer.
        itemHeight = itemWidth * 2 / 5;

        // 1: banner, 3: category, 2: search box, 4: menu options
        getMultiTypeDelegate()
                .registerItemType(VerbalTrickItemBean.BANNER, R.layout.home_banner)
                .registerItemType(VerbalTrickItemBean.LIST_ITEM, R.layout.adapter_verbal_trick_item)
                .registerItemType(VerbalTrickItemBean.SEARCH_ITEM, R.layout.adapter_search_textview_item)
                .registerItemType(VerbalTrickItemBean.OPTIONS_ITEM, R.layout.layout_home_options);
    }

    /**
     * Sizes the banner to itemWidth by itemHeight and collects the picUrl of each entry in list
     * order. It then starts autoplay with 6000 ms between pages. A null or empty list returns
     * before any view is touched.
     */
    private void loadBanner(BaseViewHolder helper, VerbalTrickItemBean verbal_trickItemBean) {
        final List<BannerBean> bannerBeans = verbal_trickItemBean.bannerList;
        if (null == bannerBeans || 0 == bannerBeans.size()) {
            return;
        }

        Banner mBanner = helper.getView(R.id.banner);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        mBanner.setLayoutParams(bannerLayoutParams);
        mBanner.setImageLoader(new BannerImageLoader());
        List<String> urls = new ArrayList<>();

        for (int i = 0; i < bannerBeans.size(); i++) {
            urls.add(bannerBeans.get(i).picUrl);
        }
        mBanner.setImages(urls);
        mBanner.start();
        mBanner.setDelayTime(6000);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position indexes bannerBeans directly, because urls was filled from
                // bannerBeans in the same order.
                listener.onBannerClick(position, bannerBeans.get(position));
            }
        });
    }

    @Override
    public void convert(BaseViewHolder helper, final VerbalTrickItemBean item) {
        // The view type that the multi-type delegate resolved for this holder.
        int itemViewType = helper.getItemViewType();
        switch (itemViewType) {
            case VerbalTrickItemBean.BANNER:
                // banner
                List<BannerBean> bannerList = item.bannerList;
                // An empty banner list leaves the row's layout unbound.
                if (bannerList == null || bannerList.size() <= 0) {
                    return;
                }
                loadBanner(helper, item);
                break;
            case VerbalTrickItemBean.SEARCH_ITEM:
                // The whole search container reports taps through the base adapter's child-click
                // listener.
                helper.addOnClickListener(R.id.search_contain);
                TextView etSearch = helper.getView(R.id.et_search);
                etSearch.setHint("20万+妹子说的话在这里搜索回复");
                break;
            case VerbalTrickItemBean.LIST_ITEM:
                // The icon is chosen by matching the category name exactly in iconResourceFor.
                int imgIcon = iconResourceFor(item.verbalTrickCategorys.name);
                helper.setImageResource(R.id.img_title, imgIcon);
                // Only the row at adapter position 3 shows the tip. Every other row clears it, so
                // a recycled holder does not keep the tip text.
                if (helper.getAdapterPosition() == 3) {
                    // The count is cached under a key made from today's date, and 0 (the default)
                    // means no count has been stored today.
                    int randomNumber = (int) SharedPrefs.get(activity, DateUtils.format("yyyy-MM-dd"), 0);
                    if (randomNumber == 0) {
                        // Math.random() lies in [0, 1), so the count falls between 500 and 999.
                        // For example, 0.25 gives 0.25 * 500 + 500 = 625.
                        randomNumber = (int) (Math.random() * 500 + 500);
                        // Storing the count keeps the same number on screen for the rest of the
                        // day.
                        SharedPrefs.put(activity, DateUtils.format("yyyy-MM-dd"), randomNumber);
                    }
                    helper.setText(R.id.tv_tip, "昨日更新话术" + randomNumber + "条");
                } else {
                    helper.setText(R.id.tv_tip, "");
                }
                helper.setText(R.id.tv_remark, item.verbalTrickCategorys.remark);
                RecyclerView recyclerView = helper.getView(R.id.recycler_view);
                // A three-column vertical grid. A new layout manager and a new adapter are created
                // on every bind of this row.
                LinearLayoutManager layoutManager = new GridLayoutManager(activity, 3);
                layoutManager.setOrientation(OrientationHelper.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // The same list backs the nested adapter, so a click position indexes it directly.
                final List<VerbalTrickPageBean.CategoryChild> childs = item.verbalTrickCategorys.childs;
                VerbalTrickItemAdapter adapter = new VerbalTrickItemAdapter(childs);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        if (listener != null) {
                            VerbalTrickPageBean.CategoryChild categoryChild = childs.get(position);
                            listener.onCategoryChildClick(view, position, categoryChild.id, categoryChild.name);
                        }
                    }
                });
                break;
            case VerbalTrickItemBean.OPTIONS_ITEM:
                helper.addOnClickListener(R.id.lt_show);
                helper.addOnClickListener(R.id.lt_wallpaper);
                helper.addOnClickListener(R.id.lt_book);
                helper.addOnClickListener(R.id.lt_activation_code);
                helper.addOnClickListener(R.id.lt_love_headpic);
                break;
        }
    }

    /**
     * Maps a category name to its icon by exact string match. Any name that does not match falls
     * back to icon_start. verbalName must not be null, because equals is called on it.
     */
    public int iconResourceFor(String verbalName) {
        int result = R.drawable.icon_start;
        if (verbalName.equals("开场"))
            result = R.drawable.icon_start;
        else if (verbalName.equals("聊天"))
            result = R.drawable.icon_chat;
        else if (verbalName.equals("升级"))
            result = R.drawable.icon_upgrade;
        else if (verbalName.equals("约会"))
            result = R.drawable.icon_engagement;
        else if (verbalName.equals("邀约"))
            result = R.drawable.icon_invite;
        else if (verbalName.equals("情绪"))
            result = R.drawable.icon_emotion;
        return result;
    }

    public void setListener(OnVerbalTrickClickListener listener) {
        this.listener = listener;
    }

    /**
     * Single-layout grid adapter for a category's children. Each cell shows the child's name and
     * registers its text view for child clicks, which the outer convert turns into
     * onCategoryChildClick.
     */
    public class VerbalTrickItemAdapter extends BaseQuickAdapter<VerbalTrickPageBean.CategoryChild, BaseViewHolder> {

        public VerbalTrickItemAdapter(@Nullable List<VerbalTrickPageBean.CategoryChild> data) {
            super(R.layout.adapter_grid_text_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, VerbalTrickPageBean.CategoryChild item) {
            helper.setText(R.id.tv_verbal_trick_child, item.name);
            helper.addOnClickListener(R.id.tv_verbal_trick_child);
        }
    }
}
