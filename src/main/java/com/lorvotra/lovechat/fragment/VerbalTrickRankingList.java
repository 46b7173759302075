/*
 * Drives a phrase-search screen: it shows a server-ranked list of popular phrases, a tag cloud of
 * past queries kept as one comma-joined string in shared preferences, and a per-day helped-users
 * counter. Searches open VerbalTrickListFragment with the query text. Accurate mode needs a stored
 * login token and a wordsValue other than "0" from rights/words/switch; otherwise it shows a
 * purchase dialog built from the member that loadMemberList fetches. Fuzzy mode goes through
 * showRatePrompt and then needs only the token. Returning from the payment page with result 200
 * fetches the entitlement again.
 */
package com.lorvotra.lovechat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.SharedPrefs;

import app.ui.InputDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.library.AutoFlowLayout;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.RankingListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.MemberListBean;
import com.lorvotra.lovechat.model.RankingItemBean;
import com.lorvotra.lovechat.model.RankingListBean;

import flow.TagAdapter;
import http.HttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import parser.GsonParser;

import date.DateUtils;

import toast.ToastUtils;

import config.AppConfig;

public class VerbalTrickRankingList
        extends RainBowDelagate implements View.OnClickListener {

    /**
     * Static, so every instance shares it; when false, accurate-mode and ranking-item searches do
     * nothing and show no message, while the fuzzy path through searchFromInput does not check it.
     */
    public static boolean searchEnabled = true;

	/**
	 * First entry of rights/words/list; the member dialog passes its id, price and title to
	 * PayFragment. It stays null until that request succeeds, and it is only requested when
	 * wordsValue is "0" and switchValue is "1".
	 */
	public MemberListBean member;


	public TextView searchButton;
	public ImageView clearButton;
	public EditText searchInput;
	public RankingListAdapter rankingAdapter;
	public TextView fuzzySearchView, accurateSearchView;
	public RecyclerView recyclerView;

	/**
	 * Comma-joined query history, read again from SEARCH_HISTORY on each updateSearchHistory call.
	 */
	public String  historyWords = "";

	public AutoFlowLayout historyFlowLayout;

	/**
	 * Same list instance handed to rankingAdapter, so loadRanking refills it in place before
	 * notifying the adapter.
	 */
	public List<RankingItemBean> rankingItems = new ArrayList<>();

	/**
	 * From the switch field of rights/words/switch; a "0" here together with a wordsValue of "0"
	 * hides the member dialog's buttons.
	 */
	public String switchValue = "0";

	/**
	 * From the words field; any value other than "0" unlocks accurate search and ranking-item
	 * taps. It starts at "0", so those actions show the member dialog until loadWordsSwitch
	 * succeeds.
	 */
	public String wordsValue = "0";
	/**
	 * Built on first need by showMemberDialog and reused through show() afterwards.
	 */
	public InputDialog memberDialog = null;

	/**
	 * true selects fuzzy mode; onClick sets it from the mode tabs and the search button branches
	 * on it.
	 */
	public Boolean fuzzyEnabled = true;

	@Override
	public Object getLayout() {
		return R.layout.fragment_verbal_trick_ranking_list;
	}
	
	@Override
	public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
		initTopBar(rootView, "话术搜索");

		historyFlowLayout = rootView.findViewById(R.id.flt_history);
		recyclerView = rootView.findViewById(R.id.recycler_view);

		searchButton = rootView.findViewById(R.id.tv_search);
		clearButton = rootView.findViewById(R.id.img_clear);
		searchInput = rootView.findViewById(R.id.et_search);

		fuzzySearchView = rootView.findViewById(R.id.tv_fuzzy_search);
		accurateSearchView = rootView.findViewById(R.id.tv_accurate_search);

		fuzzySearchView.setOnClickListener(this);
		accurateSearchView.setOnClickListener(this);

	// An empty key only reads and draws the saved history without adding to it.
	updateSearchHistory("");
		LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);


		TextView searchNum = rootView.findViewById(R.id.tv_hotsearch_num);
		// The key includes today's date, so one number is stored per day and each new day starts
		// from the default 0.
		int searchNumber = (int)SharedPrefs.get( _mActivity,DateUtils.format("yyyy-MM-dd")+ "HotsearchNum",0);
		if (searchNumber == 0) {
			// Math.random() lies in [0, 1), so the value runs from 100000 to 199999; for example
			// 0.25 gives 125000.
			searchNumber = (int)( 100000+100000* Math.random());
			SharedPrefs.put( _mActivity,DateUtils.format("yyyy-MM-dd")+ "HotsearchNum", searchNumber);

		}
		StringBuffer buffer=new StringBuffer( );
		buffer.append("已帮助") ;
		buffer.append("<font color='#FF3D63'>") ;
		buffer.append(searchNumber) ;
		buffer.append("</font>");
		buffer.append("</font>") ;
		buffer.append("位用户解决答疑,聊天不再是难题！");

		searchNum.setText(Html.fromHtml(buffer.toString()));

		loadRanking();

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the whole stored history; the redraw with an empty key then hides the tag
				// layout.
				SharedPrefs.remove( _mActivity,AppConfig.SEARCH_HISTORY);
				updateSearchHistory("");
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed query is recorded before any login or entitlement check, so blocked
				// searches still land in history.
				updateSearchHistory(searchInput.getText().toString().trim());

			// Accurate mode runs the token, entitlement and empty-input checks here; fuzzy mode
			// hands off to showRatePrompt.
			if (!fuzzyEnabled) {

				String	token = (String) SharedPrefs.get(_mActivity,AppConfig.TOKEN,"");
				if (!TextUtils.isEmpty(token)) {
					if (!wordsValue.equals("0")){
						if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
							if (searchEnabled) {
								// The untrimmed text is passed on, although the emptiness test
								// used the trimmed form.
								VerbalTrickListFragment verbalTrickFragment	=VerbalTrickListFragment.newInstance( searchInput.getText().toString(),null,"");
								_mActivity.start(verbalTrickFragment);

								searchInput.setText("");
							}

						} else {

							ToastUtils.show( _mActivity,"请输入妹子说的话搜索聊天话术");

						}
					} else {
						if (memberDialog!=null) {
							memberDialog.show();

						} else{
							showMemberDialog();
						}
					}
				} else {

					_mActivity.start(LoginFragment.newInstance());
					ToastUtils.show( _mActivity,"暂未登录,请登录后查询！");
				}

				} else {
				showRatePrompt();
			}
			}
		});


		rankingAdapter = new RankingListAdapter(rankingItems);

		recyclerView.setAdapter(rankingAdapter);

		rankingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		     int viewID = view.getId();

				if (viewID == R.id.rlt_verbal_hot) {

					 // Relies on the adapter tagging the rlt_verbal_hot view with its
					 // RankingItemBean; with no tag the tap is ignored. Unlike the search button,
					 // this path checks no login token.
					 RankingItemBean rankingItem=(RankingItemBean)view.getTag();
					if (rankingItem != null) {

						if (!wordsValue.equals("0")){
							if (searchEnabled) {

								VerbalTrickListFragment verbalTrickFragment	=VerbalTrickListFragment.newInstance( rankingItem.name,null,"");
								_mActivity.start(verbalTrickFragment);

								searchInput.setText("");
							}

						} else {
							if (memberDialog!=null) {
								memberDialog.show();

							} else{
								showMemberDialog();
							}
						}
					}

				}
			}
		});

		loadWordsSwitch();

	}


	private void loadWordsSwitch() {

		// An empty token is still sent when the user is not logged in.
		String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN,"");

		HttpClient.builder().url("rights/words/switch").param("token",token).context(_mActivity)
				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String result) {
						JsonParser parser = new JsonParser();
						JsonObject jsonObject = parser.parse(result).getAsJsonObject();

						JsonObject element = jsonObject.getAsJsonObject("data");

						// Both fields are read as strings from the data object of the response.
						wordsValue = element.get("words").getAsString();
						switchValue = element.get("switch").getAsString();

						// Member plans are only needed when the entitlement is missing and the
						// switch is "1"; with the switch at "0" the dialog hides its buttons, so
						// no plan is fetched.
						if (wordsValue.equals("0") && switchValue.equals("1")) {
							//加载会员列表
							loadMemberList();
						}
					}
				}).build().execute();


	}


	/**
	 * 加载数据
	 */
	private void loadMemberList() {
		HttpClient.builder()
				.url("rights/words/list")
				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String result) {
						GsonParser<MemberListBean> parser = new GsonParser<>();
						GenericsBaseBean bean = parser.parse(result, MemberListBean.class);
						// Only a 200 code with a non-empty list sets member; any other response
						// leaves it as it was.
						if (bean != null && bean.code == 200) {
							List list = bean.data;
							if (list != null && list.size() > 0) {
								member = (MemberListBean) bean.data.get(0);
							}

						}

					}
				})
				.build()
				.execute();

	}

	private void showMemberDialog() {
		// The confirm button opens OpenMemberFragment; the cancel button starts PayFragment with
		// request code 300, which onFragmentResult watches for.
		memberDialog=new InputDialog( _mActivity, "开通会员或者永久搜索权限即可使用", new InputDialog.ConfirmListener() {
		@Override
		public void onConfirm(String string) {

			_mActivity.start(OpenMemberFragment.newInstance());

		}

		@Override
		public void onCancel() {

			VerbalTrickRankingList.this.startForResult(PayFragment.newInstance( member.id, member.price + "",member.title,3),300);

		}
	},"");



		memberDialog.setConfirmTextColor(R.color.text_blue);
		memberDialog.setCancelTextColor(R.color.text_blue);
		memberDialog.setCancelText("永久搜索权限");
		memberDialog.setConfirmText("会员充值");

		// Button visibility is decided once, when the dialog is built; later show() calls reuse
		// the dialog as it was configured.
		if (wordsValue.equals("0") && switchValue.equals("0")){
			memberDialog.setButtonsVisibility(View.GONE);
		}

		memberDialog.setButtonsBold();

	}


	public static VerbalTrickRankingList newInstance() {
		Bundle bundle = new Bundle();
		VerbalTrickRankingList frag = new VerbalTrickRankingList();
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Choosing accurate mode also tries a search at once with the current input, through the
		// same checks as the search button.
		if (id == R.id.tv_accurate_search){
			fuzzyEnabled = false;
			fuzzySearchView.setBackgroundResource(R.color.transparent);
			accurateSearchView.setBackgroundResource(R.drawable.bg_corner_white);

			String	token = (String) SharedPrefs.get(_mActivity,AppConfig.TOKEN,"");
			if (!TextUtils.isEmpty(token)) {
				if (!wordsValue.equals("0")){
					if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
						if (searchEnabled) {
							VerbalTrickListFragment verbalTrickFragment	=VerbalTrickListFragment.newInstance( searchInput.getText().toString(),null,"");
							_mActivity.start(verbalTrickFragment);

							searchInput.setText("");
						}

					} else {

						ToastUtils.show( _mActivity,"请输入妹子说的话搜索聊天话术");

					}
				} else {
					if (memberDialog!=null) {
						memberDialog.show();

					} else{
						showMemberDialog();
					}
				}
			} else {

				_mActivity.start(LoginFragment.newInstance());
				ToastUtils.show( _mActivity,"暂未登录,请登录后查询！");
			}
		} else if (id == R.id.tv_fuzzy_search) {

			// Choosing fuzzy mode likewise goes straight to showRatePrompt.
			fuzzyEnabled = true;
			fuzzySearchView.setBackgroundResource(R.drawable.bg_corner_white);
			accurateSearchView.setBackgroundResource(R.color.transparent);

			showRatePrompt();

		}
	}

	private void showRatePrompt() {
		// Once RATED is true, every fuzzy search goes straight to searchFromInput.
		boolean rated = (boolean) SharedPrefs.get(getActivity(), AppConfig.RATED,false);
		if (!rated) {
			try {
				InputDialog rateDialog = new InputDialog(getActivity(), "小编制作不易，动动小手给个评价解锁话术", new InputDialog.ConfirmListener() {
					@Override
					public void onConfirm(String string) {

					}

					@Override
					public void onCancel() {

						// Opens the store page for this app's package in a new task, and RATED is
						// saved afterwards; the other button sets nothing, so the prompt returns
						// next time.
						Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(goToMarket);

						SharedPrefs.put(getActivity(), AppConfig.RATED, true);
					}
				},"");
				rateDialog.setCancelText("去评价");
				rateDialog.setConfirmText("取消");
				rateDialog.setConfirmTextColor(R.color.text_blue);
				rateDialog.setCancelTextColor(R.color.text_blue);

			}catch (Exception e) {
				// If building the dialog throws, the search goes ahead as if the app were already
				// rated.
				searchFromInput();
			}

	 	} else {
			searchFromInput();
		}
	}

	/**
	 * Fuzzy-mode search needs a token and non-blank input, but it skips the wordsValue and
	 * searchEnabled checks.
	 */
	private void searchFromInput() {
		String	token = (String) SharedPrefs.get(_mActivity,AppConfig.TOKEN,"");
		if (!TextUtils.isEmpty(token)) {
			if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
				VerbalTrickListFragment verbalTrickFragment	=VerbalTrickListFragment.newInstance( searchInput.getText().toString(),null,"");
				_mActivity.start(verbalTrickFragment);

				searchInput.setText("");

			} else {

				ToastUtils.show( _mActivity,"请输入妹子说的话搜索聊天话术");

			}
		} else {

			_mActivity.start(LoginFragment.newInstance());
			ToastUtils.show( _mActivity,"暂未登录,请登录后查询！");
		}

	}

	private void loadRanking() {
		HttpClient.builder()
				.url("word/rank")
				.success(new SuccessCallback() {
					@Override
					public void onSuccess(String result) {
						GsonParser<RankingListBean> parser = new GsonParser<>();
						RankingListBean bean = parser.parse(result, RankingListBean.class);
						if (bean != null && bean.code == 200) {
							// A 200 response replaces the whole list; any other parsed response
							// shows its message, and request errors are ignored.
							rankingItems.clear();
							rankingItems.addAll(bean.data);
							rankingAdapter.notifyDataSetChanged();

						} else if (bean != null) {
							ToastUtils.show(_mActivity, bean.message);
						}
					}
				})
				.error(new ErrorCallback() {
					@Override
					public void onError(int code, String message) {

					}
				})
				.build()
				.execute();
	}

	private void updateSearchHistory( String key) {

		historyWords = (String) SharedPrefs.get( _mActivity,AppConfig.SEARCH_HISTORY,"");
		// Each non-empty key is appended with no de-duplication; for example, history "a,b" and
		// key "c" become "a,b,c". A key that contains a comma becomes several tags.
		if(!TextUtils.isEmpty(key)) {
			if (!TextUtils.isEmpty(historyWords)){
				historyWords = historyWords + "," +key;
			} else {
				historyWords = key;
			}

			SharedPrefs.put(_mActivity,AppConfig.SEARCH_HISTORY,historyWords);
		}

		// "".split(",") yields one empty element, which the words[0] test below treats as no
		// history.
		String words [] =historyWords.split(",");

		if(words.length>0 && !TextUtils.isEmpty(words[0])) {
			historyFlowLayout.setVisibility(View.VISIBLE);
			historyFlowLayout.clearViews();

			// Tags come from the words array captured here, so item clicks index the same array
			// the adapter drew.
			historyFlowLayout.setAdapter(new TagAdapter(Arrays.asList(words)) {
				@Override
				public View getView(int position) {

					View inflate = getActivity().getLayoutInflater().inflate(R.layout.layout_text_item, null);//布局
					TextView textItem = inflate.findViewById(R.id.tv_search_item);//控件
					String text = words[position];
					textItem.setText(text);
					return inflate;

				}
			});

			//对节点设置监听    参数postion为所在集合中点击的位置
			historyFlowLayout.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
				@Override
				public void onItemClick(int postion, View view) {

					// Tapping a tag only fills the input; the user still has to press the search
					// button.
					String newText = words[postion];
					searchInput.setText(newText);

				}
			});
		} else {
			historyFlowLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);

		// Entitlement is queried again when that page returns 200 for request 300, so a changed
		// wordsValue takes effect without leaving this page.
		if (requestCode == 300) {
			if (resultCode == 200) {
				loadWordsSwitch();
			}
		}
	}
}
