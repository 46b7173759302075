/*
 * Hosts the couple-avatar screen: a category menu in fl_list_container and the avatar grid of the
 * chosen category in fl_content_container. initViews fetches the categories only when no
 * CoupleAvatarMenuFragment child exists yet, so child fragments already restored by the fragment
 * manager are not loaded a second time. On success it loads the menu with the whole category bean
 * and a content fragment for the first category. Later, the menu calls showContent to swap in the
 * grid for another category.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.TabClassifyBean;

import http.HttpClient;

import callback.ErrorCallback;
import callback.SuccessCallback;

import me.yokeyword.fragmentation.SupportFragment;

import parser.GsonParser;

import toast.ToastUtils;

public class CoupleAvatarFragment extends RainBowDelagate {
    public static CoupleAvatarFragment newInstance() {
        Bundle args = new Bundle();
        CoupleAvatarFragment fragment = new CoupleAvatarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_couple_avatar;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The title reads "couple avatars".
        initTopBar(rootView, "情侣头像");
        SupportFragment avatarMenuFragment = findChildFragment(CoupleAvatarMenuFragment.class);
        if(avatarMenuFragment==null){
            loadTabs();
        }
    }

    public void loadTabs() {
        HttpClient.builder().url("couplesPic/type")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        TabClassifyBean typeBean = new GsonParser<TabClassifyBean>().parse(response, TabClassifyBean.class);
                        // Code 200 means success; any other code shows the server's message, and a
                        // null parse result does nothing.
                        if (typeBean != null && typeBean.code == 200) {
                            CoupleAvatarMenuFragment menuFragment = CoupleAvatarMenuFragment.
                                    newInstance(typeBean);

                            loadRootFragment(R.id.fl_list_container, menuFragment);

                            CoupleAvatarContentFragment contentFragment = CoupleAvatarContentFragment.
                                    newInstance(typeBean.data.get(0).id);

                            // The two false flags load the grid without adding it to the back
                            // stack and without animation.
                            loadRootFragment(R.id.fl_content_container, contentFragment, false, false);

                        } else if (typeBean != null) {
                            ToastUtils.show(_mActivity, typeBean.message);
                        }
                    }
                }).error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                // Network errors show their message as a toast.
                ToastUtils.show(_mActivity, s);
            }
        }).build().execute();
    }

    /**
     * Looks up the current content child and replaces it with the given fragment without adding to
     * the back stack; before loadTabs has succeeded there is no such child and the call does
     * nothing.
     */
    public void showContent(CoupleAvatarContentFragment fragment) {
        SupportFragment supportFragment = findChildFragment(CoupleAvatarContentFragment.class);
        if (supportFragment != null) {
            supportFragment.replaceFragment(fragment, false);
        }
    }

}
