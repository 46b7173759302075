/*
 * Builds the course home page as one flat list of CourseItemBean rows, each tagged with a ViewType
 * that CoursesAdapter uses to pick a layout: an optional banner, then for each non-empty course
 * type a title row followed by course rows. Loading starts in onLazyInitView and again on
 * pull-to-refresh. Each successful response clears the items list, which the adapter shares by
 * reference, and rebuilds it before notifying. Child clicks open either the full list for a type
 * or a video course detail page, reading ids and names from view tags.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.prefs.ListSplitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CoursesAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CourseClassifyBean;
import com.lorvotra.lovechat.model.CourseGridItemBean;
import com.lorvotra.lovechat.model.CourseItemBean;
import com.lorvotra.lovechat.model.CourseSortItemBean;
import com.lorvotra.lovechat.model.CoursesPageBean;
import com.lorvotra.lovechat.model.GridItemBean;
import com.lorvotra.lovechat.model.HomeTitleItemBean;
import com.lorvotra.lovechat.widget.MyRecyclerView;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.SuccessCallback;

import parser.GsonParser;

import toast.ToastUtils;

public class CoursesFragment extends RainBowDelagate {

    public MyRecyclerView recyclerView;
    public CoursesAdapter adapter;
    /**
     * Same list object the adapter draws from; buildItems fills it in place.
     */
    public List<CourseItemBean> items = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;

    public static CoursesFragment newInstance() {
        Bundle args = new Bundle();
        CoursesFragment fragment = new CoursesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_courses;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.home_refresh);
        LinearLayoutManager layoutManager = new
                LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(
                LinearLayoutManager.VERTICAL
        );
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoursesAdapter(items, _mActivity);
        recyclerView.setAdapter(adapter);
        // Needs the adapter created on the line before.
        initItemClick();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh runs the same request, which replaces rather than appends the
                // rows.
                loadCourses();
            }
        });

    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load waits for lazy initialisation and uses the adapter and refreshLayout set
        // in initViews.
        loadCourses();
    }

    private void loadCourses() {
        HttpClient.builder().url("curriculum")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        CoursesPageBean coursePage = new GsonParser<CoursesPageBean>().parse(response
                                , CoursesPageBean.class);
                        if (coursePage != null && coursePage.code == 200) {
                            // Clearing first makes a refresh replace the rows instead of appending
                            // a second copy.
                            items.clear();
                            buildItems(coursePage);
                            adapter.notifyDataSetChanged();
                            // Stops the pull-to-refresh spinner once the rows are rebuilt.
                            refreshLayout.setRefreshing(false);
                        } else if (coursePage != null) {
                            ToastUtils.show(_mActivity, coursePage.message);
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }).build().execute();
    }

    private void initItemClick() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                switch (view.getId()) {
                    case R.id.tv_more:
                        // The "more" view carries a HomeTitleItemBean whose id and name open the
                        // full course list for that type.
                        HomeTitleItemBean titleItemBean = (HomeTitleItemBean) view.getTag();
                        if (titleItemBean != null)
                            _mActivity.start(CouserListFragment.newInstance(titleItemBean.id
                                    , titleItemBean.titleName));
                        break;
                    case R.id.rlt_left:
                        // The tag holds the course id and the tag keyed by R.id.courseTitle holds
                        // its name; newInstance takes them as (name, id). The right cell and list
                        // rows below use the same tags.
                        String id = (String) view.getTag();
                        String name = (String) view.getTag(R.id.courseTitle);
                        _mActivity.start(VideoCourseDetailFragment.newInstance(name, id));
                        break;
                    case R.id.rlt_right:
                        String id2 = (String) view.getTag();
                        String name2 = (String) view.getTag(R.id.courseTitle);
                        _mActivity.start(VideoCourseDetailFragment.newInstance(name2, id2));
                        break;
                    case R.id.rlt_list_item:
                        String id3 = (String) view.getTag();
                        String name3 = (String) view.getTag(R.id.courseTitle);
                        _mActivity.start(VideoCourseDetailFragment.newInstance(name3, id3));
                        break;
                }
            }
        });
    }
    /**
     * The banner row is added only when banners is non-null; curriculumTypes must be non-null
     * since its size is read unguarded.
     */
    private void buildItems(CoursesPageBean coursePage) {
        if (coursePage.data.banners != null) {
            CourseItemBean bannerItem = new CourseItemBean();
            bannerItem.ViewType = CourseItemBean.BANNER;
            bannerItem.bannerList = coursePage.data.banners;
            items.add(bannerItem);
        }
        List<CourseClassifyBean> curriCulums = coursePage.data.curriculumTypes;
        for (int i = 0; i < curriCulums.size(); i++) {
            // A type with no courses is skipped entirely, title included.
            if(curriCulums.get(i).curriculums.size()>0){
                CourseItemBean titleItem = new CourseItemBean();
                titleItem.ViewType = CourseItemBean.TITLE_ITEM;
                HomeTitleItemBean homeTitleItemBean = new HomeTitleItemBean();
                // The title row carries the type's id and name, which the "more" click later
                // passes to CouserListFragment.
                homeTitleItemBean.id = coursePage.data.curriculumTypes.get(i).id;
                homeTitleItemBean.titleName = coursePage.data.curriculumTypes.get(i).name;
                titleItem.courseTitleItemBean = homeTitleItemBean;
                items.add(titleItem);
                // The first type gets one LIST_ITEM row per course, each holding a single
                // GridItemBean; for example, 3 courses give a title and 3 rows.
                if (i == 0) {
                    for (GridItemBean gridItemBean:curriCulums.get(i).curriculums){
                        CourseItemBean gridItem = new CourseItemBean();
                        gridItem.ViewType = CourseItemBean.LIST_ITEM;
                        CourseGridItemBean leftOnly = new CourseGridItemBean();
                        leftOnly.gridItemBeans.add(gridItemBean);
                        gridItem.courseGridItemBean = leftOnly;
                        items.add(gridItem);
                    }
                } else {
                    // Other types are grouped by ListSplitter.partitionBySize with size 2; each
                    // returned sub-list becomes one GRID_NORMAL_ITEM row holding all of its items,
                    // and a null result adds no rows.
                    List<List<GridItemBean>> lefList = ListSplitter.partitionBySize(coursePage.data.curriculumTypes.get(i).curriculums, 2);
                    if (lefList != null) {
                        for (List<GridItemBean> leftRight : lefList) {
                            CourseItemBean inventItem = new CourseItemBean();
                            inventItem.ViewType = CourseItemBean.GRID_NORMAL_ITEM;
                            CourseGridItemBean twoGridItems = new CourseGridItemBean();
                            twoGridItems.gridItemBeans.addAll(leftRight);
                            inventItem.courseGridItemBean = twoGridItems;
                            items.add(inventItem);
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds a SORT_ITEM row of three entries typed 1, 2 and 3, in that order; the first always
     * has id "1" and the other two take the given ids.
     */
    private CourseItemBean buildSortItem(String id, String id2) {
        CourseItemBean homeHotSortItemBean = new CourseItemBean();
        homeHotSortItemBean.ViewType = CourseItemBean.SORT_ITEM;
        CourseSortItemBean itemContainerBean = new CourseSortItemBean();
        // SortItemBean is an inner class, so each entry is created through the container instance.
        CourseSortItemBean.SortItemBean sortItemBeanLeft = itemContainerBean.new SortItemBean();
        sortItemBeanLeft.type = 1;
        sortItemBeanLeft.id = "1";
        CourseSortItemBean.SortItemBean sortItemBeanMid = itemContainerBean.new SortItemBean();
        sortItemBeanMid.type = 2;
        sortItemBeanMid.id = id;
        CourseSortItemBean.SortItemBean sortItemBeanRight = itemContainerBean.new SortItemBean();
        sortItemBeanRight.type = 3;
        sortItemBeanRight.id = id2;
        itemContainerBean.sortItemBeanList.add(sortItemBeanLeft);
        itemContainerBean.sortItemBeanList.add(sortItemBeanMid);
        itemContainerBean.sortItemBeanList.add(sortItemBeanRight);
        homeHotSortItemBean.courseSortItemBean = itemContainerBean;
        return homeHotSortItemBean;
    }

}
