/*
 * Declares the three roles of the sign-in screen: a presenter that the view drives, a view that
 * shows the time, the date and the day's records, and a model that fetches time and records,
 * submits sign-ins and keeps unsent ones for later.
 */
package com.quaralia.zb.widget.signin;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface ISignIn {

	interface IPresenter extends BasePresenter {
		void onDestroy();

		void submitData(String data);
	}

	interface IView {
		void setTime(String time);

		void setDate(String date);

		void refreshSignIn(List<SignInBean> signInList);
	}

	interface IModel {
		public String getData();

		public void changeData();

		public List<SignInBean> getSignInList();

		public List<SignInBean> getSignOffline();

		public void getDateTime(ResponseCallback2 callBack);

		public void requestSignInList(ResponseCallback2 callBack);

		public void submitSignIn(String location, ResponseCallback2 callBack);

		public void submitOfflineSignIn();
	}
}
