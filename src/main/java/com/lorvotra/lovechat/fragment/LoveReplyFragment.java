/*
 * Collects a feedback title and body and posts them, along with the stored login token, to the
 * feedback endpoint. initViews sets the top bar title, finds the two fields and wires the confirm
 * button to submitFeedback, which reports the server's answer in a toast.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.prefs.SharedPrefs;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BaseBean;

import http.HttpClient;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;

import toast.ToastUtils;

import config.AppConfig;

/**
 * 意见反馈
 */
public class LoveReplyFragment extends RainBowDelagate {

	public EditText etTitle;
	public EditText etContent;
	public Button btnConfirm;

	public static LoveReplyFragment newInstance() {
		Bundle args = new Bundle();
		LoveReplyFragment fragment = new LoveReplyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object getLayout() {
		return R.layout.fragment_reply;
	}

	@Override
	public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
		initTopBar(rootView, "意见反馈");
		etTitle = rootView.findViewById(R.id.et_title);
		etContent = rootView.findViewById(R.id.et_content);
		btnConfirm = rootView.findViewById(R.id.btn_confirm);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	/**
	 * 提交反馈意见
	 */
	private void submitFeedback() {
		// Reads the token that LoginFragment saves on login, using the default given here when
		// nothing is stored.
		String token = (String) SharedPrefs.get(getActivity(), AppConfig.KEY_TOKEN, "");
		HttpClient.builder()
			.url("feedback/save")
			.param("title", etTitle.getText() + " ")
			.param("content", etContent.getText() + " ")
			.param("token", token)
			.success(new SuccessCallback() {
				@Override
				public void onSuccess(String response) {
					BaseBean bean = new GsonParser<BaseBean>().parse(response, BaseBean.class);
					// Only code 200 counts as success. Any other parsed response shows the server
					// message, and a response that fails to parse shows nothing. The fields are
					// not cleared afterwards, so pressing confirm again sends the same text again.
					if (bean != null && bean.code == 200) {
						ToastUtils.show(_mActivity, "意见反馈成功");
					} else if (bean != null) {
						ToastUtils.show(_mActivity, bean.message);
					}
				}
			})
			.error(new ErrorCallback() {
				@Override
				public void onError(int code, String msg) {
					ToastUtils.show(_mActivity, msg);
				}
			})
			.build()
			.execute();
	}

}
