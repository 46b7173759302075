/*
 * Shows one category of couple avatars as a four-column grid filled from the
 * "couplesPic/getByType" endpoint, and offers to save an image when a child view in a cell is
 * long-pressed. newInstance stores the category in the arguments, onCreate reads it into menuType,
 * and initViews builds the grid before it starts the request. The avatars list is the same object
 * the adapter holds, so the success callback appends to it and then calls notifyDataSetChanged to
 * redraw.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CoupleAvatarContentAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.AvatarBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;

import app.prefs.IntentUtils;
import app.prefs.ScreenUtils;
import app.ui.InputDialog;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import parser.GsonParser;

public class CoupleAvatarContentFragment extends RainBowDelagate {

    public RecyclerView recyclerView;
    public CoupleAvatarContentAdapter adapter;
    /**
     * Shared by reference with the adapter; loadAvatars only appends to it, so every call adds the
     * whole response again.
     */
    public List<AvatarBean> avatars = new ArrayList<>();
    /**
     * Bundle key used both by newInstance to write the category and by onCreate to read it back.
     */
    public static final String argMenu = "arg_menu";
    public String menuType;

    public static CoupleAvatarContentFragment newInstance(String menuType) {
        Bundle args = new Bundle();
        args.putString(argMenu, menuType);
        CoupleAvatarContentFragment fragment = new CoupleAvatarContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments menuType stays null and is still sent as the "type" request
            // parameter.
            menuType = args.getString(argMenu);
        }
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_content;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The adapter is created in initRecyclerView, so this must run before loadAvatars and
        // before the listener is set; otherwise adapter is null at both points.
        initRecyclerView(rootView);
        loadAvatars();
        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int i) {
                // The child view's tag is cast to String; a null tag reaches askSaveImage, which
                // then skips the save on confirm.
                String imageUrl = (String) view.getTag();
                askSaveImage(imageUrl);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    public void loadAvatars() {
        HttpClient.builder().url("couplesPic/getByType")
                .param("type", menuType)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("response", response);
                        // The response is parsed into a generic wrapper whose data list holds the
                        // AvatarBean entries shown in the grid.
                        GenericsBaseBean<AvatarBean> avatarList = new GsonParser<AvatarBean>().parse(response, AvatarBean.class);
                        avatars.addAll(avatarList.data);
                        adapter.notifyDataSetChanged();
                    }
                }).error(new ErrorCallback() {
            // Failures are ignored, so the grid keeps whatever it already shows.
            @Override
            public void onError(int i, String s) {

            }
        }).build().execute();
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // GridLayoutManager is a LinearLayoutManager subclass, so it can be stored here; 4 is the
        // span count, giving four cells per row that scroll vertically.
        LinearLayoutManager layoutManager = new GridLayoutManager(_mActivity, 4);
        layoutManager.setOrientation(
                LinearLayoutManager.VERTICAL
        );
        recyclerView.setLayoutManager(layoutManager);
        int screenWidth = ScreenUtils.getScreenWidth(_mActivity);
        // The adapter gets the shared avatars list and the screen width in pixels from
        // ScreenUtils.
        adapter = new CoupleAvatarContentAdapter(avatars, screenWidth);
        recyclerView.setAdapter(adapter);
    }

    private void askSaveImage(final String imageUrl) {
        // The dialog asks whether to save the picture; its input text is ignored and the save runs
        // only for a non-empty URL.
        new InputDialog(_mActivity, "是否保存图片", new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm(String inputStr) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    IntentUtils.saveImageWithPermission(_mActivity, imageUrl);
                }
            }

            @Override
            public void onCancel() {

            }
        }, "");
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Switches this fragment to transitions without animation.
        return new DefaultNoAnimator();
    }
}
