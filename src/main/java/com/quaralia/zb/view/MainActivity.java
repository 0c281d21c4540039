/*
 * Hosts the home screen, a pager of four tab pages that cannot be swiped and is switched from a
 * bottom tab bar, and is the entry point for the secure-device certificate flow. onCreate builds
 * the page list and hands it to MainPresenter, which reports back through showPageFragment to
 * install the pager and tab adapters. onCreate then starts SDK initialization, whose result
 * arrives in initializeCallBack. The certificate callbacks report to the static callback stored by
 * setCallback, and a successful enterprise application goes on to upApplyCert. Each page change is
 * posted on EventBus as event type 4097 so the pages can react.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.renlelio.mkey.sof.cert.apply.SecureDeviceImpl;
import com.renlelio.mkey.sof.constant.ConfigStore;
import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.zb.adapter.MainPagerAdapter;
import com.quaralia.zb.adapter.MainTabAdapter;
import com.quaralia.zb.bean.MainPageBean;
import com.quaralia.zb.impl.IMain;
import com.quaralia.zb.presenter.MainPresenter;
import com.quaralia.zb.restapi.MobileshieldApiCall;
import com.quaralia.zb.util.CertUitl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 首页Activity
 */
public class MainActivity extends FrmBaseActivity implements
		ApplyEnterpriseCertCallBack,DelayCertCallBack,InitializeCallBack,ReApplyEnterpriseCertCallBack,UpdateCertCallBack,
		ApplyUserCertCallBack,ReApplyUserCertCallBack, IMain.IView {

	/**
	 * Container for the bottom tabs; initTabAdapter fills it and makes it visible only when there
	 * are at least two pages.
	 */
	@BindView(R.id.ll_bottom)
	LinearLayout llTabParent;

	/**
	 * Swiping is turned off in initView, so pages change only through tab clicks or
	 * setCurrentItem.
	 */
	@BindView(R.id.vp)
	EpointViewPager pagerContainer;

	/**
	 * Created in initPagerAdapter; setTips uses it to turn a fragment into its tab index.
	 */
	private MainPagerAdapter pagerAdapter;
	/**
	 * Stays null when only one page is shown, which is why onPageSelected and setTips check it
	 * before use.
	 */
	private MainTabAdapter tabAdapter;

	private IMain.IPresenter mainPresenter;
	private String userType;
	/**
	 * SDK handle created in onCreate; it reaches CertUitl only after initialization reports
	 * success.
	 */
	MKeyWithPin mKeyWithPin;
	/**
	 * Set to this instance in onCreate so code outside the class can reach the home activity.
	 */
	public static Activity activity;
	/**
	 * Static receiver for the update, delay, re-apply and user-certificate results; it is null
	 * until setCallback runs.
	 */
	static Callback callback;

	@Override
	protected boolean enableSlidClose() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageControl.setAutoReload(false);
		activity = this;

		// The layout must be in place before initView and getMainPageList, which both read
		// pagerContainer.
		setLayout(R.layout.wpl_main_activity);
		initView();

		mainPresenter = new MainPresenter(pageControl, this);
		// Hands over all four pages with index 0 as the initially selected one; showPageFragment
		// is the view method that receives them back.
		mainPresenter.setPageList(getMainPageList(), 0);
		mainPresenter.start();

		// 通知MqttService注册接收自己的消息
		Map<String, String> map = new HashMap<>();
		map.put("method", "registerMqttPush");
		// Fire-and-forget plugin call: no callback is passed, so this code never learns whether
		// the registration succeeded.
		PluginManager.getInstance().invoke(getActivity(), "message.provider.serverOperation",
				map, null);

		userType = AppConfig.getConfigValue("usertype");

		// 初始化密码盾：the SDK answers initializeCallBack, which keeps it for the pages
		SecureDeviceImpl mKey = new SecureDeviceImpl(this);
		// Kept in the field so initializeCallBack can publish the same handle once the SDK
		// answers.
		mKeyWithPin = mKey;
		// Passes the configured app id and the current user's login id, with this activity as the
		// InitializeCallBack.
		mKey.initialize(ConfigStore.getInstance().getValue("app_id"),
				com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("loginid"), "", this);
	}

	public void initView() {
		pageControl.getNbBar().hide();
		pagerContainer.setCanSlide(false);
		pagerContainer
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// tabAdapter is absent when the list had a single page, so the tab
						// highlight is only synced when it exists.
						if (tabAdapter != null) {
							tabAdapter.setSelection(position);
						}
						MainPageBean mainPageBean = mainPresenter
								.getMainPage(position);
						// 通知被选中的页面
						MessageEvent2 messageEvent = new MessageEvent2(4097);
						Map<String, Object> data = new HashMap<>();
						data.put("fragment", mainPageBean.fragment);
						messageEvent.data = data;
						EventBus.getDefault().post(messageEvent);
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	/**
	 * Builds the four page beans and reuses a fragment already attached under the tag
	 * FragmentPagerAdapter gives its pages ("android:switcher:" + pager id + ":" + position), so
	 * after the activity is recreated the restored fragments are reused rather than duplicated.
	 * For example, position 2 in a pager with id 42 looks up "android:switcher:42:2". OnClickTab
	 * calls this again only to fetch the attached fragment at position 1.
	 */
	private List<MainPageBean> getMainPageList() {
		List<MainPageBean> mainPageBeanList = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			Fragment fragment = null;
			MainPageBean mainPageBean = null;
			String tag = "android:switcher:" + pagerContainer.getId() + ":"
					+ i;
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			switch (i) {
			case 0:
				mainPageBean = new MainPageBean();
				mainPageBean.title = "";
				mainPageBean.selectedImageId = R.mipmap.img_home_selected_btn;
				mainPageBean.unselectedImageId = R.mipmap.img_home_normal_btn;
				if (null == fragment) {
					fragment = MainModuleFragment.newInstance();
				}
				break;
			case 1:
				mainPageBean = new MainPageBean();
				mainPageBean.title = "";
				mainPageBean.selectedImageId = R.mipmap.img_db_selected_btn;
				mainPageBean.unselectedImageId = R.mipmap.img_db_normal_btn;
				EJSBean ejsBean = new EJSBean();
				ejsBean.pageUrl = AppConfig.getConfigValue("h5-todo-url");
				ejsBean.pageStyle = 1;
				if (null == fragment) {
					fragment = ZBEJSV4Fragement.newInstance(ejsBean);
				}
				break;
			case 2:
				mainPageBean = new MainPageBean();
				mainPageBean.title = "";
				mainPageBean.selectedImageId = R.mipmap.img_gt_selected_btn;
				mainPageBean.unselectedImageId = R.mipmap.img_gt_normal_btn;
				if (null == fragment) {
					fragment = MainMessageFragment.newInstance();
				}
				break;
			case 3:
				mainPageBean = new MainPageBean();
				mainPageBean.title = getString(R.string.tab_contact);
				mainPageBean.selectedImageId = R.mipmap.img_txl_selected_btn;
				mainPageBean.unselectedImageId = R.mipmap.img_txl_normal_btn;
				if (null == fragment) {
					fragment = MainContactFragment.newInstance();
				}
				break;
			default:
				break;
			}
			// Each branch creates its bean, so the bean is non-null here for every position from 0
			// to 3.
			mainPageBean.fragment = fragment;
			mainPageBeanList.add(mainPageBean);
		}
		return mainPageBeanList;
	}

	@Override
	public void showPageFragment(List<MainPageBean> list, int lastSelectedIndex) {
		// A null or empty list installs nothing, which leaves both adapters unset.
		if (null != list && list.size() > 0) {
			// Keeps every page alive off screen; with 4 pages the limit is 3, so switching tabs
			// never destroys a page.
			pagerContainer.setOffscreenPageLimit(list.size() - 1);
			initPagerAdapter(list, lastSelectedIndex);
			// With a single page the tab bar is not built and tabAdapter stays null.
			if (list.size() > 1) {
				initTabAdapter(list, lastSelectedIndex);
			}
		}
	}

	@Override
	public void setTips(Fragment fragment, Object tips) {
		if (null != tabAdapter) {
			// Maps the fragment to its position through the pager adapter and shows the tip on the
			// tab at that position.
			tabAdapter.setTips(pagerAdapter.indexOfPage(fragment), tips);
		}
	}

	@Override
	public void goModifyPwd() {
		// Confirm dialog: the positive button opens ChangePwdActivity, and the second listener is
		// null, so dismissing it does nothing else.
		DialogUtil.showConfirmDialog(
				pageControl.getContext(),
				pageControl.getContext().getString(R.string.prompt),
				pageControl.getContext().getString(R.string.user_modify_init_pwd),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ChangePwdActivity.go(pageControl.getContext());
					}
				}, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the user on every return to the screen, then broadcasts event type 4098 with
		// no data.
		mainPresenter.checkUser();
		EventBus.getDefault().post(
				new MessageEvent2(4098));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On key-down of Back or Home, the launcher is brought to the front instead of finishing,
		// so Back never closes the home activity and the app only moves to the background.
		if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// 将应用程序切换到后台，其实最直接的方式还是执行下面的Home键操作
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void initPagerAdapter(List<MainPageBean> list,
			int lastSelectedIndex) {
		// Out-of-range indexes fall back to the first page; with 4 pages both -1 and 5 become 0.
		if (lastSelectedIndex < 0 || lastSelectedIndex > list.size() - 1) {
			lastSelectedIndex = 0;
		}
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), list);
		pagerContainer.setAdapter(pagerAdapter);
		pagerContainer.setCurrentItem(lastSelectedIndex, false);
	}

	private void initTabAdapter(List<MainPageBean> list, int lastSelectedIndex) {
		llTabParent.setVisibility(View.VISIBLE);
		tabAdapter = new MainTabAdapter(getContext());
		tabAdapter.initColor(getResources().getColor(R.color.nbbar_bg_blue));
		// Tapping position 1 reloads that web page on every click, even when it is already
		// showing. The cast relies on getMainPageList putting a ZBEJSV4Fragement at index 1.
		tabAdapter.addBottomTab(llTabParent, list,
				new MainTabAdapter.OnClickTabListener() {
					@Override
					public void OnClickTab(int position) {
						if (position == 1) {
							ZBEJSV4Fragement fragment = (ZBEJSV4Fragement) getMainPageList()
									.get(1).fragment;
							fragment.getEjsWebView().reload();
						}
						pagerContainer.setCurrentItem(position, false);
					}
				});
		tabAdapter.setSelection(lastSelectedIndex);
	}

	public static void go(Context context, boolean isFromLogin) {
		Intent intent = new Intent(context, MainActivity.class);
		// The flag is stored as an int, 1 for true and 0 for false, not as a boolean extra.
		intent.putExtra("fromLogin", isFromLogin ? 1 : 0);
		context.startActivity(intent);
	}

	/**
	 * 密码盾初始化回调事件
	 * @param resultVo
	 */
	@Override
	public void initializeCallBack(ResultVo resultVo) {
		// Only SAR_OK publishes the handle to CertUitl.mKeyWithPin for the other pages; any other
		// code shows a dialog and leaves it unpublished.
		if (resultVo.getResultCode() == ResultCode.SAR_OK.getValue()) {
			CertUitl.mKeyWithPin = mKeyWithPin;
		} else {
			RationaleDialog.show(getActivity(), "");
		}
	}

	/**
	 * 存储回调
	 * @param callback
	 */
	public static void setCallback(Callback callback) {
		// Static, so it outlives any single activity instance; each call replaces the previous
		// receiver.
		MainActivity.callback = callback;
	}

	/**
	 * 申请企业证书回调接口
	 * @param applyCertResultVo
	 */
	@Override
	public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
		// The description and the numeric code are logged concatenated with no separator.
		Log.i("getLastError",applyCertResultVo.getResultDesc()+applyCertResultVo.getResultCode());
		hideLoading();
		// Code 0 means success: a dialog is shown and the certificates are uploaded. Any other
		// code shows a dialog carrying that code.
		if (applyCertResultVo.getResultCode() == 0) {
			RationaleDialog.show(this,  "");
			upApplyCert();
		} else {
			RationaleDialog.show(this, "" + applyCertResultVo.getResultCode());
		}
	}

	/**
	 * Hashes the UTF-8 bytes of strSrc and hex-encodes them two characters per byte. If the digest
	 * lookup or encoding throws, the exception is dropped and the plain copy of strSrc is
	 * returned; a null strSrc makes the String constructor throw, so null is returned.
	 */
	public String EncoderByMd5(String strSrc) {
		String strTemp = null;
		try {
			strTemp = new String(strSrc);
			MessageDigest md = MessageDigest.getInstance("");
			strTemp = byteArrayToHexString(md.digest(strTemp.getBytes("utf-8")));

		} catch (Exception e) {
		}
		return strTemp;
	}

	/**
	 * Lookup table indexed by a 4-bit value from 0 to 15.
	 */
	private static final String hexDigIts[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "", "", "", "", "", "" };
	/**
	 * Appends two characters per byte in array order; an empty array yields an empty string.
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	/**
	 * 将一个字节转为十六进制字符串
	 */
	public static String byteToHexString(byte b) {
		// Java bytes are signed, so negative values are shifted into 0..255 before they are split
		// into high and low nibbles. For example, -128 becomes 128, giving d1 = 8 and d2 = 0, so
		// the output is "80"; 37 gives d1 = 2 and d2 = 5, so the output is "25".
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigIts[d1] + hexDigIts[d2];
	}

	/**
	 * 更新证书回调接口
	 * @param applyCertResultVo
	 */
	@Override
	public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
		// Result code 0 calls applySuccess. Any other code passes the description to applyFail;
		// the "" + concatenation turns a null description into the text "null".
		if (applyCertResultVo.getResultCode() == 0) {
			callback.applySuccess();
		} else {
			callback.applyFail("" + applyCertResultVo.getResultDesc());
		}
	}

	/**
	 * 延期申请证书回调接口
	 * @param applyCertResultVo
	 */
	@Override
	public void delayCertCallBack(ApplyCertResultVo applyCertResultVo) {
		// Same success and failure mapping as updateCertCallBack, reported to the shared static
		// callback.
		if (applyCertResultVo.getResultCode() == 0) {
			callback.applySuccess();
		} else {
			callback.applyFail("" + applyCertResultVo.getResultDesc());
		}
	}


	/**
	 * 重新申请证书回调方法
	 * @param applyCertResultVo
	 */
	@Override
	public void reApplyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
		// Same mapping as the other certificate callbacks; callback must be set before this result
		// arrives.
		if (applyCertResultVo.getResultCode() == 0) {
			callback.applySuccess();
		} else {
			callback.applyFail("" + applyCertResultVo.getResultDesc());
		}
	}

	/**
	 * 申请个人证书回调方法
	 */
	@Override
	public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
		// Same 0-is-success mapping, reported through the shared static callback.
		if (applyCertResultVo.getResultCode() == 0) {
			callback.applySuccess();
		} else {
			callback.applyFail("" + applyCertResultVo.getResultDesc());
		}
	}

	/**
	 * 重新申请个人证书回调方法
	 */
	@Override
	public void reApplyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
		// Same mapping again; all five callbacks share one receiver, so only the most recent
		// setCallback caller is told.
		if (applyCertResultVo.getResultCode() == 0) {
			callback.applySuccess();
		} else {
			callback.applyFail("" + applyCertResultVo.getResultDesc());
		}
	}

	/**
	 * 上传证书申请信息
	 */
	public void upApplyCert() {
		// Needs CertUitl.certOperWithPin to have been set elsewhere first; without it a dialog is
		// shown and nothing is sent.
		if (CertUitl.certOperWithPin == null) {
			RationaleDialog.show(MainActivity.this, "");
			return;
		}
		JsonObject jsonObjects = new JsonObject();
		jsonObjects.addProperty("platformcode", "");
		// The outer object carries the platform code, operation type "1" and, under "certobject",
		// the certificate details.
		jsonObjects.addProperty("certoperatetype", "1");

		// Exports the signing certificate and the exchange (decryption) certificate as strings to
		// go into the request.
		String exportUserCert = CertUitl.certOperWithPin.setContext(this).exportUserCert();
		String exportExChangeUserCert = CertUitl.certOperWithPin.setContext(this).exportExChangeUserCert();

		JsonObject jsonObject = new JsonObject();
		// The dognum value is certificate info item 3 from the same operator; devicenum comes from
		// app config.
		jsonObject.addProperty("dognum", CertUitl.certOperWithPin.setContext(getContext()).getCertInfo(3));
		jsonObject.addProperty("signcert", exportUserCert);
		jsonObject.addProperty("decryptcert", exportExChangeUserCert);
		jsonObject.addProperty("devicenum", AppConfig.getConfigValue("devicenum"));

		jsonObjects.add("certobject", jsonObject);
		Call<ResponseBody> call = MobileshieldApiCall.upApplyCert(jsonObjects);
		// On success the response body is ignored and MobileshieldApplySuccessActivity is opened;
		// on failure the server message is shown in a dialog.
		new SimpleRequest<JsonElement>(pageControl.getActivity(), call,
				new ResponseCallback2<JsonElement>() {
					@Override
					public void onResponse(JsonElement response) {
						Intent intent = new Intent(getActivity(),MobileshieldApplySuccessActivity.class);
						startActivity(intent);
					}

					@Override
					public void onFailure(int errorCode, String message,
										  JsonObject response) {
						RationaleDialog.show(getActivity(), message);
					}
				}).call();
	}
}
