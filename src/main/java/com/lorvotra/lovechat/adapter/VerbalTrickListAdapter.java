/*
 * Binds a multi-type search results list made of a search header, result blocks and an empty-state
 * message. Each item's ViewType picks the layout. A result block holds a nested vertical list of
 * phrases. Tapping a phrase copies it to the clipboard when the block's look flag is 1, and any
 * other value is handed to the OnLookListener instead. The search header stores views as tags on
 * its buttons, so a click handler can reach the edit text and the other search-type button.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.IntentUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.VerbalTrickListItemBean;
import com.lorvotra.lovechat.model.VerbalTrickListPageBean;

import java.util.List;

import toast.ToastUtils;

public class VerbalTrickListAdapter extends BaseQuickAdapter<VerbalTrickListItemBean, BaseViewHolder> {

    /**
     * Stays null until setListener is called, and it is checked before each use.
     */
    public OnLookListener listener;

    public VerbalTrickListAdapter(@Nullable List<VerbalTrickListItemBean> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<VerbalTrickListItemBean>() {
            @Override
            public int getItemType(VerbalTrickListItemBean item) {
                return item.ViewType;
            }
        });

        // 2: content, 1: search title, 4: empty view
        getMultiTypeDelegate()
                .registerItemType(VerbalTrickListItemBean.LIST_ITEM, R.layout.adapter_verbal_trick_list_item)
                .registerItemType(VerbalTrickListItemBean.SEARCH_ITEM, R.layout.adapter_search_item)
                .registerItemType(VerbalTrickListItemBean.EMPTY_ITEM, R.layout.layout_empty_view);
    }

    @Override
    public void convert(BaseViewHolder helper, final VerbalTrickListItemBean item) {
        int itemViewType = helper.getItemViewType();
        switch (itemViewType) {
            case VerbalTrickListItemBean.LIST_ITEM:
                // Hides the title view in every result block.
                helper.setGone(R.id.tv_title, false);
                RecyclerView recyclerView = helper.getView(R.id.recycler_view);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(OrientationHelper.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // The nested list shows this block's contents, and a click position indexes the
                // same list.
                VerbalTrickChildItemAdapter adapter = new VerbalTrickChildItemAdapter(item.verbalTrickListPageBean.contents);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // With look equal to 1, the tapped phrase is copied. Any other look value
                        // goes to the listener, and nothing is copied.
                        if (item.verbalTrickListPageBean.look == 1) {
                            IntentUtils.copyToClipboard(item.verbalTrickListPageBean.contents.get(position).content);
                            ToastUtils.show(mContext, "复制成功");
                        } else {
                            if (null != listener) {
                                listener.onLookClick(item.verbalTrickListPageBean.look);
                            }
                        }
                    }
                });
                break;
            case VerbalTrickListItemBean.SEARCH_ITEM:
                // The search button carries the edit text as its tag, so its click handler can
                // read the typed keyword.
                helper.addOnClickListener(R.id.tv_search);
                EditText etSearch = helper.getView(R.id.et_search);
                etSearch.setHint("20万+妹子说的话在这里搜索回复");
                helper.setTag(R.id.tv_search, etSearch);
                // Restores the item's current keyword into the box each time the header is bound.
                etSearch.setText(item.keyWord);
                // Shows the row with the fuzzy and accurate search buttons.
                helper.setGone(R.id.lt_search_type, true);

                helper.addOnClickListener(R.id.tv_fuzzy_search);
                // Each search-type button holds two tags: the plain tag points to the other
                // button, and the tag keyed by R.id.searchEditText holds the edit text.
                helper.setTag(R.id.tv_fuzzy_search, helper.getView(R.id.tv_accurate_search));
                helper.setTag(R.id.tv_fuzzy_search, R.id.searchEditText, etSearch);

                helper.addOnClickListener(R.id.tv_accurate_search);
                helper.setTag(R.id.tv_accurate_search, helper.getView(R.id.tv_fuzzy_search));
                helper.setTag(R.id.tv_accurate_search, R.id.searchEditText, etSearch);
                break;
            case VerbalTrickListItemBean.EMPTY_ITEM:
                TextView tvEmpty = helper.getView(R.id.tv_empty);
                tvEmpty.setGravity(Gravity.CENTER);
                // Html.fromHtml turns the br tag into a line break inside the centred message.
                tvEmpty.setText(Html.fromHtml("目前这句话暂时没有录入进去<br>话术每天都会更新，请明天再来搜索!"));
                break;
        }
    }

    /**
     * Adapter for one block's phrases, each row bound to a single layout.
     */
    public class VerbalTrickChildItemAdapter extends BaseQuickAdapter<VerbalTrickListPageBean.VerbalTrickContent, BaseViewHolder> {

        public VerbalTrickChildItemAdapter(@Nullable List<VerbalTrickListPageBean.VerbalTrickContent> data) {
            super(R.layout.adapter_verbal_trick_list_child_tem, data);
        }

        @Override
        public void convert(BaseViewHolder helper, VerbalTrickListPageBean.VerbalTrickContent item) {
            helper.setText(R.id.tv_content, item.content);

            int sex = item.sex;
            // sex 1 shows the male icon and 0 the female icon. Any other value leaves the image as
            // it was before.
            if (sex == 1) {
                helper.setImageResource(R.id.img_sex, R.drawable.icon_man);
            } else if (sex == 0) {
                helper.setImageResource(R.id.img_sex, R.drawable.icon_women);
            }

            // Both the copy icon and the whole row report child clicks, and the outer handler
            // treats them alike.
            helper.addOnClickListener(R.id.img_copy);
            helper.addOnClickListener(R.id.rlt_verbal);
        }
    }

    /**
     * Receives the block's look value. From this adapter that value is never 1, because 1 copies
     * the phrase instead.
     */
    public interface OnLookListener {
        void onLookClick(int isLook);
    }

    public void setListener(OnLookListener listener) {
        this.listener = listener;
    }
}
