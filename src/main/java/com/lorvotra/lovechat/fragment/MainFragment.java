/*
 * Hosts the bottom-tab shell: five tabs over six child fragments, where the fifth tab shows either
 * the profile page or, when no token is stored, the login page. initViews creates the children on
 * a fresh start or finds them again after recreation, adds the tabs and wires tab switching. It
 * also asks for permissions once and shows the first-run guide when its flag allows.
 * selectSchoolTab and resetAndSelectTab let other screens jump to the fourth tab, and the second
 * also clears the stored user data. Exiting takes two back presses within two seconds, and the
 * guide walks through three overlay steps before offering a video.
 */
package com.lorvotra.lovechat.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.prefs.SharedPrefs;
import app.ui.VideoDialog;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.video.PLVideoViewActivity;
import com.jin.rainbow.ui.bottombar.BottomBar;

import tab.TabItem;

import me.yokeyword.fragmentation.SupportFragment;

import permission.PermissionUtils;

import toast.ToastUtils;

import config.AppConfig;

public class MainFragment extends RainBowDelagate {

    public BottomBar bottomBar;
    public LinearLayout guideOneStep;
    public LinearLayout guideTwoStep;
    public LinearLayout guideThreeStep;

    /**
     * Slots 0 to 4 match tab positions; slot 5 is the login page, reached only through tab 4.
     */
    public SupportFragment[] fragments = new SupportFragment[6];
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    public long lastBackPressTime = 0;

    @Override
    public Object getLayout() {
        return R.layout.fragment_main;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        guideOneStep = rootView.findViewById(R.id.lt_guide_one_step);
        guideTwoStep = rootView.findViewById(R.id.lt_guide_two_step);
        guideThreeStep = rootView.findViewById(R.id.lt_guide_three_step);

        // On a fresh start, all six children are created and loaded together with index 0 shown;
        // showHideFragment then switches between them.
        if (savedInstanceState == null) {
            fragments[0] = HomeFragment.newInstance();
            fragments[1] = VerbalTrickHomeFragment.newInstance();
            fragments[2] = PracticeFragment.newInstance();
            fragments[3] = SchoolFragment.newInstance();
            fragments[4] = MyFragment.newInstance();
            fragments[5] = LoginFragment.newInstance();


            loadMultipleRootFragment(R.id.fl_tab_container, 0,
                    fragments[0],
                    fragments[1],
                    fragments[2],
                    fragments[3],
                    fragments[4],
                    fragments[5]);
        } else {
            // 重建后取回已存在的子fragment
            fragments[0] = findChildFragment(HomeFragment.class);
            fragments[1] = findChildFragment(VerbalTrickHomeFragment.class);
            fragments[2] = findChildFragment(PracticeFragment.class);
            fragments[3] = findChildFragment(SchoolFragment.class);
            fragments[4] = findChildFragment(MyFragment.class);
            fragments[5] = findChildFragment(LoginFragment.class);


        }

        // Tabs are added in the same order as array slots 0 to 4, so a tab position can index
        // fragments directly.
        bottomBar.addItem(new TabItem(_mActivity,
                R.drawable.icon_bottom_home,
                "首页", 17));
        bottomBar.addItem(new TabItem(_mActivity,
                R.drawable.icon_bottom_veribal,
                "话术", 17));
        bottomBar.addItem(new TabItem(_mActivity,
                R.drawable.icon_bottom_courses,
                "实战", 17));
        bottomBar.addItem(new TabItem(_mActivity,
                R.drawable.icon_bottom_practices,
                "学堂", 17));
        bottomBar.addItem(new TabItem(_mActivity, R.drawable.icon_bottom_my, "我的", 17));

        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {

                if (position == 4) {
                    // 我的未登录跳转到登录页 默认登录后显示我的页面
                    String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
                    if (TextUtils.isEmpty(token)) {
                        // position + 1 is 5, the login-page slot.
                        showHideFragment(fragments[position + 1]);// 跳转到登录页面
                    } else {
                        showHideFragment(fragments[position]);// 显示我的页面
                    }
                } else {
                    showHideFragment(fragments[position]);
                }


            }

            @Override
            public void onTabUnselected(int position) {
                Log.e("position1-->", position + "");
            }

            @Override
            public void onTabReselected(int position) {
                Log.e("position2-->", position + "");
            }
        });

        requestPermissions();
        // The guide flag defaults to true, so the guide shows until its third step stores false.
        setGuideVisible((boolean) SharedPrefs.get(getActivity(), AppConfig.KEY_GUIDE_VISIBLE, true));
    }

    private void requestPermissions() {
        // The asked flag is stored before the request is made, so the prompt runs only while that
        // stored flag is unset, whatever the user answers.
        boolean permissionAsked = (boolean) SharedPrefs.get(_mActivity, AppConfig.KEY_PERMISSION_ASKED, false);
        if (!permissionAsked) {
            SharedPrefs.put(_mActivity, AppConfig.KEY_PERMISSION_ASKED, true);
            PermissionUtils.
                    with(this)
                    .requestCode(100)
                    .permissions(Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.WRITE_APN_SETTINGS
                    ).start();
        }
    }

    public void selectSchoolTab() {
        // Moves the bar highlight to tab 3 and shows that child directly.
        bottomBar.setCurrentItem(3);
        showHideFragment(fragments[3]);
    }

    public void resetAndSelectTab() {
        // Clearing the token means the next selection of tab 4 shows the login page.
        SharedPrefs.remove(_mActivity, AppConfig.KEY_TOKEN);
        SharedPrefs.remove(_mActivity, AppConfig.KEY_USER_NAME);
        SharedPrefs.remove(_mActivity, AppConfig.KEY_USER_HEAD);
        SharedPrefs.remove(_mActivity, AppConfig.KEY_USER_VIP);

        // Pops every fragment above this one, keeping this one, before switching to tab 3.
        popTo(MainFragment.class, false);
        bottomBar.setCurrentItem(3);
        showHideFragment(fragments[3]);
    }

    @Override
    public boolean onBackPressedSupport() {
        // More than 2000 ms since the last hint counts as a first press, so the hint is shown and
        // the time recorded. E.g. presses at 0 s and 1.5 s exit, while presses at 0 s and 3 s only
        // show the hint again.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            ToastUtils.show(_mActivity, "再按一次退出程序");
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            pop();
            System.exit(0);
        }
        // Returning true consumes every back press, so the default back handling never runs.
        return true;
    }

    /**
     * 新手引导
     */
    private void setGuideVisible(boolean visible) {

        // With the flag on, step one shows alone and its tap moves to step two. With it off, only
        // step one is hidden, and steps two and three keep their layout visibility.
        if (visible) {
            guideOneStep.setVisibility(View.VISIBLE);
            guideTwoStep.setVisibility(View.GONE);
            guideThreeStep.setVisibility(View.GONE);

            guideOneStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideOneStep.setVisibility(View.GONE);
                    guideThreeStep.setVisibility(View.GONE);
                    guideTwoStep.setVisibility(View.VISIBLE);
                }
            });
        } else {
            guideOneStep.setVisibility(View.GONE);
        }

        // The step-two and step-three listeners are set in both branches; step two's tap moves on
        // to step three.
        guideTwoStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideOneStep.setVisibility(View.GONE);
                guideThreeStep.setVisibility(View.VISIBLE);
                guideTwoStep.setVisibility(View.GONE);
            }
        });

        guideThreeStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideOneStep.setVisibility(View.GONE);
                guideThreeStep.setVisibility(View.GONE);
                guideTwoStep.setVisibility(View.GONE);
                // Storing false here keeps the guide from showing on later starts.
                SharedPrefs.put(MainFragment.this.getActivity(), AppConfig.KEY_GUIDE_VISIBLE, false);

                // The video offer has its own flag, true by default, which is cleared only inside
                // onPlay.
                boolean videoPlay = (boolean) SharedPrefs.get(MainFragment.this.getActivity(), AppConfig.KEY_GUIDE_VIDEO, true);

                if (videoPlay) {
                    new VideoDialog(MainFragment.this.getActivity(), new VideoDialog.PlayListener() {
                        @Override
                        public void onPlay() {
                            PLVideoViewActivity.start(MainFragment.this.getActivity(), AppConfig.GUIDE_VIDEO_URL, true);

                            SharedPrefs.put(MainFragment.this.getActivity(), AppConfig.KEY_GUIDE_VIDEO, false);
                        }
                    });
                }

            }
        });
    }
}
