/*
 * Lists gift entries in pages loaded on a fixed thread pool. When TypeId is 1 it uses
 * WebApi.getUserGivenGifts for mUserId and PersonID, and otherwise WebApi.getTopicGifts for
 * TopicId. Each GiftLoader copies pageIndex when created, runs the request off the UI thread and
 * sends the response to GiftHandler, which was created in onCreate and merges it into GiftAdapter
 * on the UI thread. Tapping an entry from another user returns that user's NickName and PersonID
 * with RESULT_OK and closes the screen.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GiftAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad.LoadListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReceiveOrGiveGiftActivty extends BaseActivity implements LoadListener{
	
	private TextView titleView;
	private ImageView backView;

	private XListViewByAutoLoad listView;
	private GiftAdapter adapter;
	private Dialog loadingDialog;
	private int pageIndex = 0;
	/**
	 * Last list and response taken from a message for the current page.
	 */
	private List<TopicReply> replyList;
	private Handler handler;
	private CxrRequestInfo<TopicReply> replyResult;

	private int topicId;
	private int typeId;
	private int personId;
	private int giftCount;
	/**
	 * Up to four loads can run at once. Each hands its result and page to the handler in its message.
	 */
	private static int threadCount = 4;
	private ExecutorService executor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_gift);
		
		topicId = getIntent().getIntExtra("TopicId", 0);
		typeId = getIntent().getIntExtra("TypeId", 0);
		personId = getIntent().getIntExtra("PersonID", 0);
		giftCount = getIntent().getIntExtra("GiftCount", 0);
		
		// Created before any loader is submitted; onDestroy stops it with shutdownNow.
		executor = Executors.newFixedThreadPool(threadCount);
		handler = new GiftHandler();
		
		initViews();
		initListeners();
		// The dialog covers the first load; GiftHandler dismisses it on every message.
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new GiftLoader());
		
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts running loaders and keeps queued ones from starting.
		executor.shutdownNow();
		super.onDestroy();
	}
	
	private void initViews() {
		adapter = new GiftAdapter(mContext, null);
		listView = (XListViewByAutoLoad) findViewById(R.id.lv_receive_gift);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setAdapter(adapter);

		titleView = (TextView) findViewById(R.id.toolbar_title);
		backView = (ImageView) findViewById(R.id.toolbar_iv_left);
		backView.setVisibility(View.VISIBLE);
		// TypeId 1 gives the give_gift title; otherwise a non-zero GiftCount is formatted into
		// gift_count.
		if (typeId == 1) {
			titleView.setText(R.string.give_gift);
		} else {
			if (giftCount != 0) {
				titleView.setText(getResources().getString(R.string.gift_count, giftCount));
			} else {
				titleView.setText(R.string.gift);
			}
		}
		
	}
	
	private void initListeners() {
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions run one ahead of adapter indices, so position 0 is ignored.
				int realPosition = position - 1;
				if (realPosition >= 0) {
					TopicReply gift = (TopicReply) adapter.getItem(realPosition);
					// Entries from the current user are not selectable; tapping one does nothing.
					if (gift.getUserID() != mUserId) {
						Intent intent = new Intent();
						intent.putExtra("NickName", gift.getNickName());
						intent.putExtra("PersonID", gift.getUserID());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Reset before submitting because the new GiftLoader copies pageIndex in its field
		// initializer.
		pageIndex = 0;
		executor.submit(new GiftLoader());
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		executor.submit(new GiftLoader());
	}

	class GiftLoader implements Runnable {

        /**
         * Copied on the UI thread at construction; run reads only this copy, so later changes to
         * pageIndex cannot change the requested page.
         */
        private final int page = pageIndex;

        public GiftLoader() {
        }

        public void run() {
        	CxrRequestInfo<TopicReply> result;
        	if (typeId == 1) {
        		result = WebApi.getUserGivenGifts(mUserId, personId, page);
        	} else {
        		result = WebApi.getTopicGifts(mUserId, topicId, 0, page, 1);
        	}
            Message msg = handler.obtainMessage();
            // The result code, the requested page and the result travel in the message.
            msg.what = result.resultCode;
            msg.arg1 = page;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
	
	@SuppressLint("HandlerLeak")
	class GiftHandler extends Handler {

        public void handleMessage(Message msg) {
            try {
                CommonUtils.dismissDialog(loadingDialog, ReceiveOrGiveGiftActivty.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replies for a page other than the current pageIndex are dropped: a page 2 load-more
            // answered after a refresh reset pageIndex to 0 is ignored. The dialog is dismissed
            // first either way.
            if (msg.arg1 != pageIndex) {
                return;
            }
            replyResult = (CxrRequestInfo<TopicReply>) msg.obj;
            replyList = replyResult.getListInfo();
            int resultCode = msg.what;

            if (resultCode > 0) {
                listView.setPullLoadEnable(true);
                // pageIndex equals msg.arg1 here, so page 0 replaces the rows and later pages are
                // appended.
                if (pageIndex == 0) {
                    adapter.setItems(replyList);
                    listView.stopRefresh();
                } else {
					adapter.addItems(replyList);
                    adapter.notifyDataSetChanged();
                    listView.stopLoadMore();
                }
            } else {
                // Code 0 disables load-more; any non-positive code stops both indicators.
                if (resultCode == 0) {
                    listView.setPullLoadEnable(false);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                if (msg.what == -999) {
					// Each failure of a later page steps pageIndex back so the next load-more
					// requests the same page again; a failed page 3 leaves 2. Here -999 also shows
					// the connection error toast.
					if (pageIndex > 0) {
						pageIndex--;
					}
                    CommonUtils.showToast(mContext, R.string.connct_error);
                } else {
					if (pageIndex > 0) {
						pageIndex--;
					}
                    // Other failures show resultDes when it is non-empty.
                    if (!"".equals(replyResult.resultDes)) {
                        CommonUtils.showToast(mContext, replyResult.resultDes);
                    }
                }
            }
        }
    }
}
