/*
 * Builds a category screen from three requests started in initViews. loadWordPage appends a banner
 * row, an options row, a search row and one row per category to items, which VerbalTrickAdapter
 * renders. loadSwitchState reads the words and switch flags, and when words is "0" and switch is
 * "1" it calls loadMemberList, which stores the first plan in memberList for the purchase dialog.
 * Category and banner taps arrive through the OnVerbalTrickClickListener callbacks and are gated
 * by the static sEnableDirectOpen flag. A returning payment result with request code 300 and
 * result 200 reloads the flags.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.prefs.SharedPrefs;
import app.ui.InputDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.VerbalTrickAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.MemberListBean;
import com.lorvotra.lovechat.model.VerbalTrickItemBean;
import com.lorvotra.lovechat.model.VerbalTrickPageBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

public class VerbalTrickFragment extends RainBowDelagate implements VerbalTrickAdapter.OnVerbalTrickClickListener {
	public RecyclerView recyclerView;
	public SwipeRefreshLayout refreshLayout;
	public VerbalTrickAdapter adapter;
	public List<VerbalTrickItemBean> items=new ArrayList<>();
	public MemberListBean memberList;
	/**
	 * Holds the string flags from the switch endpoint, and both stay "0" until a response carrying
	 * both fields arrives.
	 */
	public String words="0";
	public String switchValue="0";
	public InputDialog dialog = null;

	/**
	 * Because the field is static, every instance shares it; when it is false, category and banner
	 * taps open the activation-code prompt instead of navigating.
	 */
	public static boolean sEnableDirectOpen = true;

	public static VerbalTrickFragment newInstance() {
		Bundle args = new Bundle();
		VerbalTrickFragment fragment = new VerbalTrickFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object getLayout() {
		return R.layout.fragment_verbal_trick;
	}

	@Override
	public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
		initTopBar(rootView,"");
		recyclerView=rootView.findViewById(R.id.recyclerView);
		refreshLayout=rootView.findViewById(R.id.verbal_refresh);
		// Pull-to-refresh is turned off for this screen, and no refresh listener is attached.
		refreshLayout.setEnabled(false);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(_mActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// The adapter is created before loadWordPage so that the request's success callback has an
		// adapter to notify.
		adapter=new VerbalTrickAdapter(_mActivity, items);
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
		// loadWordPage appends to items without clearing it, so it runs once here.
		loadWordPage();
		checkWordStatus();

		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				switch( view.getId()) {
					case R.id.lt_activation_code:
						// Opens the activation screen for a result under request code 100.
						VerbalTrickFragment.this.startForResult(ActivationCodeFragment.newInstance(), 100);

						break;
					case R.id.search_contain:
						_mActivity.start(VerbalTrickRankingList.newInstance());
						break;
					case R.id.lt_wallpaper:
						// ExhibitionFragment is opened with 2 for the wallpaper entry and 1 for
						// the show entry.
						_mActivity.start(ExhibitionFragment.newInstance(2));
						break;
					case R.id.lt_show:
						_mActivity.start(ExhibitionFragment.newInstance(1));

						break;

				}

			}
		});
		// Plain item clicks open the ranking list only when the clicked view is the search
		// container.
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				switch( view.getId()) {
					case R.id.search_contain:
						_mActivity.start(VerbalTrickRankingList.newInstance());
						break;

				}

				}
		});

		loadSwitchState();

	}
	private void loadSwitchState(){
		String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
		HttpClient.builder()
				.url("rights/words/switch")
				.param("token",token)
				.context(_mActivity)
				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String response) {
						// The body is parsed as a JSON object, and the flags are read from its
						// nested data object.
						JsonObject data = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("data");
						// An answer without the two flags leaves them as they were.
						if (data == null || !data.has("words") || !data.has("switch"))
							return;
						// getAsString turns a numeric JSON value into text, so both 0 and "0"
						// become "0" for the comparisons below.
						words = data.get("words").getAsString();
						switchValue = data.get("switch").getAsString();
						// The membership plan is fetched only for this flag combination, and other
						// combinations leave memberList untouched.
						if (words.equals("0") && switchValue.equals("1")) {
							loadMemberList();
						}
					}
				})
				.build()
				.execute();
	}

	private void loadWordPage() {

		// The page request carries no token, unlike the other requests.
		HttpClient.builder()
				.url("word")

				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String response) {
						GsonParser<VerbalTrickPageBean> parser = new GsonParser<>();
						VerbalTrickPageBean verbalTrickBean =parser.parse(response, VerbalTrickPageBean.class);
						// The banners list is stored as received, but categorys must be non-null
						// because its size is read.
						if (verbalTrickBean != null&&verbalTrickBean.code == 200) {
							VerbalTrickItemBean bannerItem=new VerbalTrickItemBean();
							bannerItem.ViewType=VerbalTrickItemBean.BANNER;
							bannerItem.bannerList=verbalTrickBean.data.banners;
							items.add(bannerItem);

							VerbalTrickItemBean optionsItem=new VerbalTrickItemBean();
							optionsItem.ViewType=VerbalTrickItemBean.OPTIONS_ITEM;
							items.add(optionsItem);

							VerbalTrickItemBean searchItem=new VerbalTrickItemBean();
							searchItem.ViewType=VerbalTrickItemBean.SEARCH_ITEM;
							items.add(searchItem);
							// Each category gets one LIST_ITEM row after the three fixed rows, so
							// 4 categories give 7 rows in all.
							for(int i=0;i<verbalTrickBean.data.categorys.size();i++) {
								VerbalTrickItemBean titleItem=new VerbalTrickItemBean();
								titleItem.ViewType=VerbalTrickItemBean.LIST_ITEM;
								titleItem.verbalTrickCategorys=verbalTrickBean.data.categorys.get(i);
								items.add(titleItem);

							}
							adapter.notifyDataSetChanged();
						}
					}

				})

				.error(new ErrorCallback() {
					@Override
					public void onError(int code, String message) {
						// A failed page load shows the server message as a toast and adds no rows.
						ToastUtils.show(_mActivity, message);

					}


				})

				.build()
				.execute();
	}

	/**
	 * 会员列表
	 */
	private void loadMemberList(){
		// This request carries no token and is sent with get() rather than execute().
		HttpClient.builder()
				.url("rights/words/list")
				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String response) {
						GsonParser<MemberListBean> parser = new GsonParser<>();
						// The parser returns a wrapper whose data is a list, and only its first
						// element is kept. An empty or failed answer leaves memberList as it was,
						// initially null.
						GenericsBaseBean<MemberListBean> baseBean = parser.parse(response, MemberListBean.class);
						if (baseBean!=null&&baseBean.code==200) {
							if (baseBean.data != null && baseBean.data.size() > 0) {
								memberList = baseBean.data.get(0);

							}
						}
					}
				})
				.build()
				.get();
	}

	/**
	 * 开通会员弹窗
	 */
	private void showMemberDialog(){
		dialog = new InputDialog(_mActivity, "开通会员或者永久搜索权限即可使用", new InputDialog.ConfirmListener() {
			@Override
			public void onConfirm(String word) {
				_mActivity.start(OpenMemberFragment.newInstance());
			}

			@Override
			public void onCancel() {
				// The cancel button starts payment for the stored plan under request code 300, so
				// memberList must already be set by loadMemberList.
				startForResult(PayFragment.newInstance(memberList.id ,memberList.price + "", memberList.title,3),300);
			}
		},"");
		dialog.setCancelTextColor(R.color.text_blue);
		dialog.setConfirmTextColor(R.color.text_blue);
		dialog.setCancelText("永久搜索权限");
		dialog.setConfirmText("会员充值");

		// When both flags are "0" the two buttons are hidden and only the message remains.
		if (switchValue.equals("0") && words.equals("0")) {
			dialog.setButtonsVisibility(View.GONE);
		}
		dialog.setButtonsBold();
	}

	/**
	 * 检查话术状态
	 */
	private void checkWordStatus() {
		// This check sends only the token, while verifyActivationCode calls the same endpoint with
		// an added code parameter.
		String mToken = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
		HttpClient.builder()
				.url("word/check")
				.param("token",mToken)
				.success(new SuccessCallback() {

					@Override
					public void onSuccess(String response) {
						BaseBean baseBean= new GsonParser<BaseBean>().parse(response,BaseBean.class);
						if (baseBean==null)
						return;
						switch (baseBean.code) {
							case 200:
								break;
							default:
								break;
						}

					}
				})
				.build()
				.execute();
	}

	@Override
	public void onCategoryChildClick(View view, int categoryPosition, String id, String title) {
		// When direct opening is disabled, the tap shows the activation prompt and the category
		// list is not opened.
		if (!sEnableDirectOpen) {
			showActivationDialog();
			return;
		}
		_mActivity.start(VerbalTrickListFragment.newInstance(null,id, title));
	}

	@Override
	public void onBannerClick(int position, BannerBean banner) {
		if (!sEnableDirectOpen) {
			showActivationDialog();
			return;
		}
		// The banner value serves both as the page id and as the URL suffix, so a value of 17
		// opens CONTENT_URL + "17".
		_mActivity.start(WebViewFragment.newInstance(banner.value,
				AppConfig.CONTENT_URL + banner.value, "内容详情", 2));
	}

	public void showActivationDialog() {
		// The prompt carries an input hint; a blank entry is ignored and any other text is sent
		// for verification.
		new InputDialog(_mActivity, "请关注xxx公众号领取激活码", new InputDialog.ConfirmListener() {
			@Override
			public void onConfirm(String code) {
				if (!TextUtils.isEmpty(code)) {
					verifyActivationCode(code);
				}
			}

			@Override
			public void onCancel() {
			}
		}, "请输入激活码");
	}

	private void verifyActivationCode(final String code) {
		String mToken = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
		HttpClient.builder()
				.url("word/check")
				.param("token",mToken)
				.param("code", code)
				.success(new SuccessCallback() {

					@Override
					public void onSuccess(String response) {
						// A null parse result shows no message; code 200 shows a success toast and
						// any other code shows the server message.
						BaseBean baseBean= new GsonParser<BaseBean>().parse(response,BaseBean.class);
						if (baseBean==null)
							return;
						if (baseBean.code == 200) {
							ToastUtils.show(_mActivity, "激活成功");
						} else {
							ToastUtils.show(_mActivity, baseBean.message);
						}

					}
				})
				.build()
				.execute();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		// The superclass is notified first, so every result reaches it before the reload check
		// below.
		super.onFragmentResult(requestCode, resultCode, data);
		// Only request code 300 with result 200 reloads the switch state. Other results reach only
		// the superclass.
		if (requestCode == 300 && resultCode == 200) {
			loadSwitchState();
		}
	}
}
