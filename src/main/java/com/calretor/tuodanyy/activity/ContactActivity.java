/*
 * Lists the user's contacts sorted by their spy value, with a search header that filters the
 * adapter and a letter sidebar that jumps to a section. LoadContactsTask shows a loading dialog
 * and fetches contacts through WebApi.getUserContacts in the background. On the main thread it
 * sorts them, fills the adapter, and only then attaches the letter listener. The Type extra sets
 * what a tap does: 1 opens the user's profile, and 2 returns the nick, id and face to the caller
 * and finishes.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.ContactAdapter;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.emoji.EmojiParser;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.MyLetterView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("InflateParams")
public class ContactActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backButton;
	private ListView listView;
	/**
	 * Assigned only by the background task, so it is still null when initViews builds the first
	 * adapter.
	 */
	private List<UserInfo> contacts;
	private ContactAdapter adapter;
	private View searchBar;
	private EditText searchEdit;
	private ImageButton clearButton;
	private TextView dialogText;
	private MyLetterView letterView;
	/**
	 * 1 opens profiles, 2 picks a contact for the caller; any other value leaves the default title
	 * and makes taps do nothing.
	 */
	private int type;
	private Dialog progressDialog;
	private CxrRequestInfo<UserInfo> response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		type = getIntent().getIntExtra("Type", 1);

		initViews();
		initListeners();

		new LoadContactsTask().execute();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		if (type == 1) {
			titleView.setText(R.string.my_friends);
		} else if (type == 2) {
			titleView.setText(R.string.select);
		}
		dialogText = (TextView) findViewById(R.id.dialog);
		letterView = (MyLetterView) findViewById(R.id.right_letter);
		letterView.setTextView(dialogText);

		// Inflated without a parent because it is attached as a list header rather than to a
		// layout root.
		searchBar = LayoutInflater.from(mContext).inflate(R.layout.view_search_bar, null);
		searchEdit = (EditText) searchBar.findViewById(R.id.et_query);
		searchEdit.setHint(R.string.button_search);
		clearButton = (ImageButton) searchBar.findViewById(R.id.search_clear);

		listView = (ListView) findViewById(R.id.lv_contact);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(searchBar);
		adapter = new ContactAdapter(mContext, contacts);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the toolbar back button through onKeyDown so it acts like the hardware
				// back key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a finger scroll drops focus and hides the keyboard so it does not cover
				// the list.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					searchEdit.clearFocus();
					CommonUtils.hideSoftInput(mContext, searchEdit);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		adapter.setClickListener(R.id.rl_contact, new BaseListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View item, View parent, Integer id, Object userId) {
				// The id argument is used directly as the adapter index of the tapped row.
				UserInfo userInfo = (UserInfo) adapter.getItem(id);

				Intent intent = new Intent();
				if (type == 1) {
					intent.setClass(mContext, UserInfoActivity.class);
					intent.putExtra("PersonID", userInfo.getUserID());
					startActivity(intent);
				} else if (type == 2) {
					intent.putExtra("NickName", userInfo.getNick());
					intent.putExtra("PersonID", userInfo.getUserID());
					intent.putExtra("Face", userInfo.getFace());
					// RESULT_OK with these extras is what a caller using startActivityForResult
					// receives when a contact is picked.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// The query passes through EmojiParser.replaceEmojis before filtering; any
					// exception from it is ignored and the clear button still updates.
					adapter.getFilter().filter(EmojiParser.getInstance(ContactActivity.this).replaceEmojis(s.toString()));
				} catch (Exception e) {
				}
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which refilters the
				// list and hides this button.
				CommonUtils.hideSoftInput(ContactActivity.this);
				searchEdit.getText().clear();
			}
		});
	}

	/**
	 * Sorts by spy with "#" after every other value and the rest in String order: "#", "B", "A"
	 * becomes "A", "B", "#".
	 */
	public class SpyComparator implements Comparator {
		@Override
		public int compare(Object o, Object o2) {
			return this.compareSpy((UserInfo) o, (UserInfo) o2);
		}

		public int compareSpy(UserInfo con1, UserInfo con2) {
			if (con2.getSpy().equals("#")) {
				return con1.getSpy().equals("#") ? 0 : -1;
			} else if (con1.getSpy().equals("#")) {
				return 1;
			} else {
				return con1.getSpy().compareTo(con2.getSpy());
			}
		}
	}

	private class LetterListener implements MyLetterView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Only the first character of the touched letter is used; -1 means no section starts
			// with it, so the list stays where it is.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				listView.setSelection(position);
			}
		}
	}

	private class LoadContactsTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// 获取好友列表
			response = WebApi.getUserContacts(mUserId, "");
			contacts = response.getListInfo();
			return response.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog, ContactActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Skips all view updates if the activity is already closing.
			if (!isFinishing()) {
				if (result > 0) {
					// Sorting comes before setItems so the letter sections follow the sorted
					// order, and the sidebar listener is attached only once there is data to jump
					// to.
					Collections.sort(contacts, new SpyComparator());
					adapter.setItems(contacts);
					letterView.setOnTouchingLetterChangedListener(new LetterListener());
					listView.setAdapter(adapter);
				} else {
					// -999 shows no toast; other failures show resultDes unless it is empty.
					if (result != -999 && !"".equals(response.resultDes)) {
						CommonUtils.showToast(mContext, response.resultDes);
					}

					// On result code 0, a fresh adapter is built from whatever list the response
					// returned.
					if (result == 0) {
						adapter = new ContactAdapter(mContext, contacts);
						listView.setAdapter(adapter);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the background fetch and dismissed in onPostExecute.
			progressDialog = CommonUtils.showLoadingDialog(mContext);
		}

	}
}
