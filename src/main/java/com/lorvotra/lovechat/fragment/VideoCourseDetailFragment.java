/*
 * Course detail page showing a header image, title, prices and a three-tab pager: introduction web
 * page, catalog and comments. initViews binds the views, fades the top area as the app bar
 * collapses, and builds the tab labels. onLazyInitView fetches the detail after 400 ms, and
 * bindCourseDetail rebuilds the three pages from the response. buyStatus decides whether the buy
 * bar shows and whether tapping the image plays the first catalog video. A purchase returning 200
 * for request 100 refetches the detail so the page shows the bought state.
 */
package com.lorvotra.lovechat.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.SuccessCallback;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PracticePageAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.ClassifyBean;
import com.lorvotra.lovechat.model.CousersDeatilListBean;
import com.lorvotra.lovechat.video.PLVideoViewActivity;

import config.AppConfig;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import http.HttpClient;

import parser.GsonParser;

import stat.StatUtils;

import toast.ToastUtils;

import app.prefs.ScreenUtils;
import app.prefs.SharedPrefs;

public class VideoCourseDetailFragment extends RainBowDelagate implements View.OnClickListener {
    public AppBarLayout appBarLayout;
    public LinearLayout topLayout;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView titleView;
    public TextView priceView;
    public ImageView courseImage;
    public RelativeLayout buyLayout;
    public LinearLayout commentLayout;
    public TextView commentSubmitView;
    public EditText commentInput;
    public Button buyButton;
    public TextView oldPriceView;
    public CouserCommentFragment commentFragment;
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Order must match the pages added in bindCourseDetail (intro, catalog, comments); the tab
     * listener also compares against the third title's text.
     */
    public String[] tabTitles = {"图文简介", "课程目录", "课程评价"};
    /**
     * Wraps tabTitles as beans so PracticePageAdapter can label the tabs.
     */
    public List<ClassifyBean> tabClassifies = new ArrayList<>();
    /**
     * Pixel distance of app bar collapse at which the top area becomes fully transparent.
     */
    public int scrollRange;
    public String courseId;
    public String courseTitle;
    public String videoLink = "";
    /**
     * Stays -1 until the detail loads; 1 means bought, and any other value shows the buy bar and
     * blocks video playback.
     */
    public int buyStatus = -1;

    /**
     * The id is stored under the key "couserId", which initViews reads with the same spelling.
     */
    public static VideoCourseDetailFragment newInstance(String couserTitle, String couserId) {
        Bundle fragNameBundle = new Bundle();
        fragNameBundle.putString("couserId", couserId);
        fragNameBundle.putString("courseTitle", couserTitle);
        VideoCourseDetailFragment fragment = new VideoCourseDetailFragment();
        fragment.setArguments(fragNameBundle);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_video_course_detail;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        findViews(rootView);
        courseId = getArguments().getString("couserId");
        courseTitle = getArguments().getString("courseTitle");
        initTopBar(rootView, courseTitle);
        // Converts 300 dp to pixels for the current screen density.
        scrollRange = ScreenUtils.dp2px(_mActivity, 300.0f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float trans = verticalOffset;
                // verticalOffset is 0 when expanded and grows negative while collapsing, e.g. with
                // scrollRange 900 px an offset of -450 gives alpha 1 - 450/900 = 0.5.
                float alpha = 1.0f - Math.abs(trans) / scrollRange;
                topLayout.setAlpha(alpha);
            }
        });

        // Labels are built once here and reused by every later bindCourseDetail call after a
        // refetch.
        for (int i = 0; i < tabTitles.length; i++) {
            ClassifyBean model = new ClassifyBean();
            model.value = tabTitles[i];
            tabClassifies.add(model);
        }

        commentSubmitView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        courseImage.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Matching is by tab text, so renaming the third title must be mirrored in this
                // comparison.
                String category = tab.getText().toString().trim();
                if (category.equals("课程评价")) {
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        StatUtils.init(_mActivity);
        final Handler handler = new Handler();
        // The Handler is created on the main thread, so the delayed fetch also starts there, 400
        // ms after lazy init.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchCourseDetail();
            }
        }, 400);
    }

    private void findViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.appbarLayout);
        topLayout = rootView.findViewById(R.id.rlt_top);
        courseImage = rootView.findViewById(R.id.img_course);
        titleView = rootView.findViewById(R.id.tv_video_title);
        priceView = rootView.findViewById(R.id.tv_price);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
        buyLayout = rootView.findViewById(R.id.rlt_buy);
        buyButton = rootView.findViewById(R.id.bt_buy);
        commentLayout = rootView.findViewById(R.id.lt_submit_comment);
        commentInput = rootView.findViewById(R.id.et_comment);
        commentSubmitView = rootView.findViewById(R.id.tv_comment_submit);
        oldPriceView = rootView.findViewById(R.id.tv_old_price);
    }

    /**
     * 获取课程详情
     */
    private void fetchCourseDetail() {
        final String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder().url("curriculum/info")
                .param("token", token)
                .param("id", courseId)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<CousersDeatilListBean> gsonParser = new GsonParser<>();
                        CousersDeatilListBean cousersListBean = gsonParser.parse(response, CousersDeatilListBean.class);
                        // Code 200 binds the page; another code shows the server message; a null
                        // parse result does nothing.
                        if (cousersListBean != null && cousersListBean.code == 200) {
                            bindCourseDetail(cousersListBean);
                        } else if (cousersListBean != null) {
                            ToastUtils.show(_mActivity, cousersListBean.message);
                        }
                    }
                }).build().execute();
    }

    private void bindCourseDetail(CousersDeatilListBean cousersDeatilListBean) {
        // Clearing first lets a refetch after purchase replace the three pages instead of
        // appending three more.
        fragments.clear();
        fragments.add(CouserIntroductionFragment.newInstance(AppConfig.COURSE_INTRO_URL + courseId));
        buyStatus = cousersDeatilListBean.data.buyStatus;
        if (buyStatus == 1) {
            buyLayout.setVisibility(View.GONE);
        } else {
            buyLayout.setVisibility(View.VISIBLE);
            // The discount price is stored only when not bought, because only then is the buy
            // button visible to use it.
            discountPrice = cousersDeatilListBean.data.discountPrice;
            priceView.setText(discountPrice);
        }

        oldPriceView.setText("￥" + cousersDeatilListBean.data.oldPrice);
        // Sets the text paint's flags to strike-through so the old price shows crossed out.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        titleView.setText(cousersDeatilListBean.data.title);
        Glide.with(_mActivity).load(cousersDeatilListBean.data.bannerUrl).into(courseImage);
        // The header image plays the first catalog entry's link; get(0) on an empty catalog list
        // would throw here.
        videoLink = cousersDeatilListBean.data.catalogs.get(0).videoLink;
        fragments.add(CouserCateLogFragment.newInstance(cousersDeatilListBean.data.catalogs, buyStatus));
        // Also kept in a field so the comment page is reachable from this fragment.
        commentFragment = CouserCommentFragment.newInstance(cousersDeatilListBean.data.id, cousersDeatilListBean.data.comments);
        fragments.add(commentFragment);
        // A new adapter is made on each bind, and setupWithViewPager rebuilds the tabs from it.
        PracticePageAdapter adapter = new PracticePageAdapter(getChildFragmentManager(), fragments, tabClassifies);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public String discountPrice;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_course:
                // Playback is allowed only for a bought course; otherwise a string resource toast
                // explains the restriction.
                if (buyStatus == 1) {
                    PLVideoViewActivity.start(_mActivity, videoLink);
                } else {
                    ToastUtils.show(_mActivity, R.string.is_member_can_watch_vedio);
                }
                break;
            case R.id.tv_comment_submit:
                String comment = commentInput.getText().toString().trim();
                if (!TextUtils.isEmpty(comment)) {
                    submitComment(comment);
                } else {
                    ToastUtils.show(_mActivity, "请输入评价内容");
                }
                break;
            case R.id.bt_buy:
                // Request code 100 is the one onFragmentResult watches; 2 is the product type
                // given to PayFragment for a course.
                startForResult(PayFragment.newInstance(courseId, discountPrice, courseTitle, 2), 100);
                break;
        }
    }

    private void submitComment(String comment) {
        final String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        // An empty stored token means no login, so no request is sent.
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("curriculum/comment")
                    .param("token", token)
                    .param("id", courseId)
                    .param("content", comment)
                    .context(_mActivity)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            GsonParser<BaseBean> gsonParser = new GsonParser<>();
                            BaseBean baseBean = gsonParser.parse(response, BaseBean.class);
                            if (baseBean != null && baseBean.code == 200) {
                                // The input is cleared only on success; the comment is not added
                                // to the list here, since the server shows it after review.
                                commentInput.setText("");
                                ToastUtils.show(_mActivity, "评价成功,后台人员审核后显示");
                            } else if (baseBean != null) {
                                ToastUtils.show(_mActivity, baseBean.message);
                            }
                        }
                    }).build().execute();
        } else {
            ToastUtils.show(_mActivity, "登录后评价");
        }

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Refetching updates buyStatus, hides the buy bar and rebuilds the catalog with the bought
        // state.
        if (requestCode == 100 && resultCode == 200) {
            fetchCourseDetail();
        }
    }
}
