/*
 * Builds a page with a banner row, a search row and category rows, with each row's view type taken
 * from its ViewType through a MultiTypeDelegate. Each category row holds a nested three-column
 * grid built by the inner VerbalTrickItemAdapter. Child taps and banner taps are forwarded to the
 * OnVerbalTrickListener given through setListener. Category rows pick their icon and daily count
 * by adapter position, assuming the banner and search rows sit at positions 0 and 1.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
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

public class HomeVerbalTrickAdapter extends BaseQuickAdapter<VerbalTrickItemBean, BaseViewHolder> {

    public SupportActivity activity;
    public int bannerHeight;
    public int screenWidth;
    public OnVerbalTrickListener listener;
    /**
     * There are twelve icons, the six designs repeated twice. They are indexed by adapter position
     * minus 2, so only category rows at positions 2 through 13 have an icon; position 14 would
     * throw ArrayIndexOutOfBoundsException.
     */
    public  int[]iconResIds = new int[]{R.drawable.icon_one_verbal, R.drawable.icon_two_verbal,R.drawable.icon_three_verbal,R.drawable.icon_four_verbal,R.drawable.icon_five_verbal,R.drawable.icon_six_verbal,
    R.drawable.icon_one_verbal, R.drawable.icon_two_verbal,R.drawable.icon_three_verbal,R.drawable.icon_four_verbal,R.drawable.icon_five_verbal,R.drawable.icon_six_verbal};
    public HomeVerbalTrickAdapter(@Nullable SupportActivity activity, @Nullable List<VerbalTrickItemBean> data) {
        super(data);
        this.activity = activity;
        // The delegate must be set before getMultiTypeDelegate().registerItemType is called below,
        // since that call works on the delegate set here.
        setMultiTypeDelegate(new MultiTypeDelegate<VerbalTrickItemBean>() {
            @Override
            public int getItemType(VerbalTrickItemBean item) {
                return item.ViewType;
            }
        });

        screenWidth = ScreenUtils.getScreenWidth(activity);
        // The banner is 40% of the screen width, as in HomeAdapter; for example, 1080px gives
        // 432px.
        bannerHeight = screenWidth * 2 / 5;

        // 1: banner, 3: category, 2: search box
        getMultiTypeDelegate().registerItemType(VerbalTrickItemBean.BANNER, R.layout.banner_item)
                .registerItemType(VerbalTrickItemBean.LIST_ITEM, R.layout.adapter_verbal_trick_item)
                .registerItemType(VerbalTrickItemBean.SEARCH_ITEM, R.layout.adapter_verbal_trick_search_textview_item);
    }

    @Override
    public void convert(BaseViewHolder helper, VerbalTrickItemBean item) {
        switch (helper.getItemViewType()) {
            case VerbalTrickItemBean.BANNER:
                List<BannerBean> mBannerList = item.bannerList;
                // Rows without banners skip loadBanner; loadBanner repeats the same check.
                if (mBannerList != null && mBannerList.size() > 0) {
                    loadBanner(helper, item);
                }
                break;
            case VerbalTrickItemBean.SEARCH_ITEM:
                // Taps on the search row reach the outer adapter's child click listener, not
                // OnVerbalTrickListener.
                helper.addOnClickListener(R.id.search_item);
                TextView etSearch = helper.getView(R.id.et_search);
                etSearch.setHint("20万+妹子说的话在这里搜索回复");
                break;
            case VerbalTrickItemBean.LIST_ITEM:
                helper.setText(R.id.tv_remark, item.verbalTrickCategorys.remark);
                // Position 2 maps to index 0 (the first icon), and position 8 maps to index 6,
                // which is the first icon again.
                helper.setImageResource(R.id.img_title, iconResIds[helper.getAdapterPosition() - 2]);
                // Only the first category row shows the daily count; every other row has its tip
                // cleared below.
                if (helper.getAdapterPosition() == 2) {
                    // random count between 500 and 999, kept for the day
                    int num = (int) SharedPrefs.get(activity, DateUtils.format("yyyy-MM-dd"), 0);
                    // This uses the same date key and the same 500..999 draw as HomeAdapter's
                    // search row, and stores the result so the count holds for the rest of the
                    // day.
                    if (num == 0) {
                        num = (int) (Math.random() * 500 + 500);
                        SharedPrefs.put(activity, DateUtils.format("yyyy-MM-dd"), num);
                    }
                    helper.setText(R.id.tv_tip, "昨日更新话术" + num + "条");
                } else {
                    // Clearing the tip stops a recycled holder from keeping the count of the first
                    // row.
                    helper.setText(R.id.tv_tip, "");
                }

                RecyclerView recyclerView = helper.getView(R.id.recycler_view);
                // A new grid manager and adapter are built on every bind. Three columns means, for
                // example, seven children fill rows of 3, 3 and 1.
                LinearLayoutManager layoutManager = new GridLayoutManager(activity, 3);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                final List<VerbalTrickPageBean.CategoryChild> childs = item.verbalTrickCategorys.childs;
                VerbalTrickItemAdapter adapter = new VerbalTrickItemAdapter(childs);
                recyclerView.setAdapter(adapter);
                // The nested position indexes the captured childs list, and taps are dropped while
                // no listener is set.
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        if (listener != null) {
                            VerbalTrickPageBean.CategoryChild child = childs.get(position);
                            listener.onChildClick(view, position, child.id, child.name);
                        }
                    }
                });

                break;

        }
    }

    /**
     * An inner class, so each instance is tied to the outer adapter. It shows one text cell per
     * category child and makes that text clickable.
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


    /**
     * This follows HomeAdapter's banner setup, except that a tap is handed to the listener instead
     * of being acted on here.
     */
    private void loadBanner(BaseViewHolder helper, VerbalTrickItemBean item) {
        final List<BannerBean> bannerList = item.bannerList;
        if (bannerList != null && bannerList.size() != 0) {
            final Banner banner = helper.getView(R.id.banner);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
            banner.setLayoutParams(linearParams);
            banner.setImageLoader(new BannerImageLoader());
            List<String> images = new ArrayList<String>();
            for (int i = 0; i < bannerList.size(); i++) {
                images.add(bannerList.get(i).picUrl);
            }
            banner.setImages(images);
            banner.start();
            banner.setDelayTime(6000);
            banner.setOnBannerListener(new OnBannerListener() {

                @Override
                public void OnBannerClick(int position) {
                    // Unlike the child clicks, this call has no null check, so setListener must be
                    // called before a banner can be tapped.
                    listener.onVerbalTrickSelected(position, bannerList.get(position));
                }
            });
        }
    }

    public void setListener(OnVerbalTrickListener listener) {
        this.listener = listener;
    }

    /**
     * onVerbalTrickSelected receives the tapped banner bean. onChildClick receives the nested grid
     * position and the child's id and name.
     */
    public interface OnVerbalTrickListener {

        void onVerbalTrickSelected(int position, BannerBean bannerBean);

        void onChildClick(View view, int position, String id, String name);
    }


}
