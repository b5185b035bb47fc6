/*
 * A status strip that shows a spinner with text, a text-only message, or hides itself entirely.
 * Its child views are looked up once inflation finishes, and each show method sets the visibility
 * of the strip, the text and the spinner before setting the text.
 */
package com.calretor.tuodanyy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

public class LoadStateView extends LinearLayout {
	/**
	 * Both fields stay null until onFinishInflate, so the show methods work only on an instance
	 * inflated from a layout that contains these ids.
	 */
	TextView statusText;
	ProgressBar progressBar;

	public LoadStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(R.id.progBar);
		statusText = (TextView) findViewById(R.id.loadMoreButton);
	}

	// 加载中...
	public void showLoading() {
		setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		statusText.setText("加载中...");
	}

	// 没有评论了
	public void showNoMoreComments() {
		setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		statusText.setText("没有评论了");
	}

	public void showMessage(String string) {
		setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		statusText.setText(string);
	}

	public void showMessage(Context context, int id) {
		showMessage(context.getString(id));
	}
	
	public void showNetworkError() {
		// This leaves the strip's own visibility unchanged, so it stays hidden after hide().
		// showError makes the strip visible first.
		statusText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		statusText.setText("网络连接异常，请检查网络配置！");
	}

	/**
	 * GONE also frees the strip's space in the layout.
	 */
	public void hide() {
		setVisibility(View.GONE);
		
	}

	// 数据已加载
	public void showContent() {
		hide();
	}

	// 网络错误
	public void showError() {
		setVisibility(View.VISIBLE);
		showNetworkError();
	}

	// 没有数据
	public void showEmpty() {
		// Uses the no_reply string from this view's own context.
		showMessage(getContext(), R.string.no_reply);
	}

	public void showEmpty(Context context, int id) {
		showMessage(context, id);
	}
}
