/*
 * A popup with one text field, a back button and a save button, shown from the bottom of the
 * anchor view as soon as it is constructed. Because initView both builds and shows the popup,
 * every field it reads must be assigned before initView is called. Save reads the user token from
 * shared preferences, requires at least two characters, and posts the text as the nickname
 * parameter to the profile edit endpoint. A parsed response with code 200 passes the field's text
 * to the callback, if one is set, and dismisses the popup. Any other outcome shows a toast and
 * leaves the popup open.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.BaseBean;

import java.util.regex.Pattern;

import callback.OnCompleteListener;
import callback.SuccessCallback;
import config.AppConfig;
import app.prefs.ScreenUtils;
import http.HttpClient;
import parser.GsonParser;
import app.prefs.SharedPrefs;
import toast.ToastUtils;

/**
 * 描述：编辑输入框
 */
public class InputPopup extends PopupWindow implements View.OnClickListener {

    public Context context;

    public View contentView;

    public EditText inputField;

    public ImageView backButton;

    public TextView saveButton, titleView;

    public String title, initialText, hintText, pattern, tag;

    public InputCallback callback;

    /**
     * Leaves callback null, so a successful save only dismisses unless setCallback is called.
     */
    public InputPopup(Context context, View v, String title) {
        this.context = context;
        this.title = title;
        initView(v);
    }

    /**
     * 编辑框的弹窗
     *
     * @param context     上下文
     * @param v           参考容器组件
     * @param title       标题
     * @param initialText 初始文本框
     */
    public InputPopup(Context context, View v, String title, String tag, String hint, String initialText, InputCallback callback) {
        // These assignments come before initView because initView reads title and initialText and
        // shows the popup immediately.
        this.context = context;
        this.callback = callback;
        this.tag = tag;
        this.hintText = hint;
        this.title = title;
        this.initialText = initialText;
        initView(v);
    }

    /**
     * 赋值初始化界面
     */
    private void initView(View v) {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height comes from the screen height in pixels, while the width uses MATCH_PARENT.
        setHeight(ScreenUtils.getScreenHeight());
        setAnimationStyle(R.style.input_popwindow_anim_style);
        setFocusable(true);
        // A focusable popup with INPUT_METHOD_NEEDED lets the soft keyboard come up for the text
        // field.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setBackgroundDrawable(new BitmapDrawable());
        // 加载布局
        contentView = LayoutInflater.from(context).inflate(R.layout.input_popupwindow_layout, null);
        // 初始化控件
        inputField = contentView.findViewById(R.id.et_input);
        backButton = contentView.findViewById(R.id.img_back);
        saveButton = contentView.findViewById(R.id.tv_save);
        titleView = (TextView) contentView.findViewById(R.id.tv_topbar_title);
        // 控件的显示
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        titleView.setVisibility(View.VISIBLE);
        inputField.setFocusable(true);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        titleView.setText(title);
        // With no initial text the hint asks for the title; otherwise the text is filled in and
        // the cursor is placed at its end.
        if (TextUtils.isEmpty(initialText))
            inputField.setHint("请填写" + title);
        else {
            inputField.setText(initialText);
            inputField.setSelection(initialText.length());
        }
        setContentView(contentView);
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                dismiss();
                break;

            case R.id.tv_save:
                // The token falls back to an empty string when none is stored, and it is sent as
                // it is.
                String token = (String) SharedPrefs.get(context, AppConfig.PREF_USER_TOKEN, "");
                String value = inputField.getText().toString();
                // "" gives the "please enter" toast, "a" gives the two-character toast, and "ab"
                // is sent. Length counts UTF-16 chars, not visible characters.
                if (!TextUtils.isEmpty(value)) {
                    if (value.length() >= 2)
                        saveValue(token, value);
                    else
                        ToastUtils.show(context, title + "不少于两个字");
                } else {
                    ToastUtils.show(context, "请输入" + title);
                }
                break;
        }
    }

    /**
     * 请求保存资料
     *
     * @param token 加密串
     * @param data  数据
     */
    private void saveValue(String token, String data) {
        // The empty check is repeated here so that a direct call cannot send empty text.
        if (!TextUtils.isEmpty(data))
            HttpClient.builder().url("user/detail/edit")
                    .param("token", token)
                    .param("nickname", data)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            BaseBean bean = new GsonParser<BaseBean>().parse(response, BaseBean.class);
                            // An unparseable response (null bean) shows a generic failure, while a
                            // non-200 code shows the server's message.
                            if (bean == null || bean.code != 200) {
                                ToastUtils.show(context, bean == null ? "保存失败" : bean.message);
                                return;
                            }
                            if (callback != null)
                                callback.onInput(inputField.getText().toString());
                            dismiss();
                        }
                    }).failure(new OnCompleteListener() {
                @Override
                public void onFailure() {
                    // On a request failure the popup stays open so the user can retry.
                    ToastUtils.show(context, "保存失败");
                }
            }).build().execute();
        else
            ToastUtils.show(context, "请输入" + title);
    }

    /**
     * 接口回调
     */
    public interface InputCallback {
        /**
         * 输入文本回调
         */
        public void onInput(String data);
    }

    /**
     * 注册接口
     */
    public void setCallback(InputCallback callback) {
        // Replaces any callback passed to the constructor.
        this.callback = callback;
    }

    /**
     * 过滤输入框的文本
     */
    public String cleanText(String value) {
        // Removes every match of pattern and then trims the result; pattern must already hold a
        // valid regular expression.
        return Pattern.compile(pattern).matcher(value).replaceAll("").trim();
    }

}
