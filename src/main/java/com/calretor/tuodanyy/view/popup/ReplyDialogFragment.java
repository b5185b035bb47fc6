/*
 * Dialog fragment with a reply box whose submit button hands the typed text to a caller callback.
 * Callers call setup with the hint and listener before the fragment creates its view, because
 * initViews reads both fields. onCreate applies the dialog_fragment style. onCreateView then
 * adjusts the dialog window, inflates ppw_news_add_reply and wires the views. Submitting, or
 * lifting a finger above the input area, dismisses the fragment.
 */
package com.calretor.tuodanyy.view.popup;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;

public class ReplyDialogFragment extends android.support.v4.app.DialogFragment {
    private TextView submitText;
    private EditText replyEditText;
    /**
     * May be null; in that case submit only dismisses, without reporting the text.
     */
    private ReplySubmitListener replyListener;
    private View rootView;
    private String replyHint;

    /**
     * 初始化回复框
     */
    public void setup(String replyHint, ReplySubmitListener replyListener) {
        this.replyListener = replyListener;
        this.replyHint = replyHint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the dialog_fragment theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the dialog window above the soft keyboard so the input row stays
        // in view.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = inflater.inflate(R.layout.ppw_news_add_reply, null);
        // A transparent window background leaves all visible backing to the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
        return rootView;
    }

    private void initViews() {
        replyEditText = (EditText) rootView.findViewById(R.id.et_reply_content);
        submitText = (TextView) rootView.findViewById(R.id.tv_add_reply);
        // If setup was never called, replyHint is still null and no hint shows.
        replyEditText.setHint(replyHint);
        CommonUtils.showSoftInput2(replyEditText);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifts above ll_add_reply's top count as outside the input area and dismiss; e.g.
                // with a top of 1200, a lift at y 400 closes the dialog.
                int anchorH = rootView.findViewById(R.id.ll_add_reply).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < anchorH) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trim means whitespace alone keeps submit disabled: "   " gives length 0,
                // while " hi " gives 2 and enables it. Before the first edit, the button keeps
                // whatever enabled state the layout gives it.
                if (editable.toString().trim().length() > 0) {
                    // 有数据，按钮可用
                    submitText.setEnabled(true);
                } else {
                    // 没有数据不可用
                    submitText.setEnabled(false);
                }
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回调用户的提交方法
                if (replyListener != null) {
                    // The untrimmed text is sent, so " hi " arrives with its spaces.
                    replyListener.onReplySubmitted(replyEditText.getText().toString());
                }
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public interface ReplySubmitListener {
        /**
         * Receives the raw edit box text at the moment submit is tapped.
         */
        void onReplySubmitted(String replyContent);
    }
}
