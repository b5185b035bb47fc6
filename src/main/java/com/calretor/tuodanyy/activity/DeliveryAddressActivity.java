/*
 * Lets the user enter a delivery address and save it either as a new address (intent extra "Type"
 * 0) or as an edit of an existing one (Type 1 with a "DeliveryInfo" parcelable). The province and
 * city come back from AdrTabActivity through onActivityResult. The detail, consignee and phone
 * come from the text fields. The save button checks each field in turn and then starts one of two
 * AsyncTasks. Each task calls WebApi off the main thread and keeps the reply in a field so
 * onPostExecute can show its message. On success the activity returns RESULT_OK and finishes.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.DeliveryAdrInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;

@SuppressLint("NewApi")
public class DeliveryAddressActivity extends BaseActivity{
	private TextView titleView;
	private ImageView leftIconView;
	private TextView rightButton;
	private TextView cityView;
	private EditText detailAdrView;
	private EditText consigneeView;
	private EditText contactTelView;
	
	private String province;
	private String city;
	private String detailAdr;
	private String consignee;
	private String contactTel;
	
	private CxrRequestInfo<String> addResult;    //添加地址返回的信息
	private CxrRequestInfo<String> updateResult;
	
	/**
	 * 0 means add and 1 means edit; any other value lets the form be filled in, but nothing is
	 * ever submitted.
	 */
	private int deliveryType;
	private DeliveryAdrInfo deliveryInfo;   //传过来需要修改的地址信息
	/**
	 * Shared by both tasks: set in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_delivery);
		deliveryType = getIntent().getIntExtra("Type", 0);
		deliveryInfo = getIntent().getParcelableExtra("DeliveryInfo");
		initViews();
		bindListeners();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		titleView = (TextView) findViewById(R.id.toolbar_title);
		leftIconView = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftIconView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.delivery_address);
		rightButton = (TextView) findViewById(R.id.toolbar_tv_right);
		rightButton.setVisibility(View.VISIBLE);
		
		cityView = (TextView) findViewById(R.id.tv_city);
		detailAdrView = (EditText) findViewById(R.id.et_detail_adr);
		consigneeView = (EditText) findViewById(R.id.et_consignee);
		contactTelView = (EditText) findViewById(R.id.et_contact_tel);
		rightButton.setText(R.string.save);
		
		// In edit mode the province and city fields are prefilled, so the save check on province
		// passes without picking the region again.
		if(deliveryType == 1 && deliveryInfo != null){
			province = deliveryInfo.getProvince();
			city = deliveryInfo.getCity();
			cityView.setText(province + " " + deliveryInfo.getCity());
			detailAdrView.setText(deliveryInfo.getAdr());
			consigneeView.setText(deliveryInfo.getName());
			contactTelView.setText(deliveryInfo.getTel());
		}
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners(){
		leftIconView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {	
				// Sends a synthetic back-key press through onKeyDown, so the toolbar arrow behaves
				// the same as the hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				DeliveryAddressActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		
		cityView.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        Intent intent = new Intent();
				intent.setClass(mContext, AdrTabActivity.class);
				// The picked region comes back in onActivityResult under this request code.
				startActivityForResult(intent, 114);
		    }
		});
		
		rightButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Province is only set by the edit-mode prefill or by the region picker, so empty
				// means no region was chosen; city is not checked separately.
				if(TextUtils.isEmpty(province)){
					CommonUtils.showToast(mContext, R.string.select_adr);
					return;
				}
				detailAdr = detailAdrView.getText().toString();
				// The emptiness check runs on the replaced text, and that text is what gets
				// submitted.
				detailAdr = EmojiUtils.replaceEmojiCodes(mContext, detailAdr);
				if(TextUtils.isEmpty(detailAdr)){
					CommonUtils.showToast(mContext, R.string.fill_detail_adr);
					return;
				}
				consignee =  consigneeView.getText().toString();
				consignee = EmojiUtils.replaceEmojiCodes(mContext, consignee);
				if(TextUtils.isEmpty(consignee)){
					CommonUtils.showToast(mContext, R.string.fill_consignee);
					return;
				}
				
				// The phone number gets no emoji replacement and no format check beyond being
				// non-empty.
				contactTel = contactTelView.getText().toString();
				if(TextUtils.isEmpty(contactTel)){
					CommonUtils.showToast(mContext, R.string.fill_contact_tel);
					return;
				}
				
				if(deliveryType == 0){
					new SubmitAddTask().execute();
				}else if(deliveryType == 1 && deliveryInfo != null){
					new SubmitUpdateTask().execute();
				}
			}
		});
	}
	
	/**
	 * 提交添加配送地址任务
	 *
	 */
	private class SubmitAddTask extends AsyncTask<String, Void, Integer>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.being_submitted), false);
        }
        
        @Override
		protected Integer doInBackground(String... params) {
        	// Runs on a worker thread and reads the form fields set on the main thread before
        	// execute(). The reply is stored in addResult so onPostExecute can read resultDes.
        	addResult = WebApi.addDeliveryAddress(mUserId, province, city, detailAdr, consignee, contactTel);
        	return addResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
		    // The dialog is dismissed first. Once the activity is finishing, the result is left alone.
		    try{
                CommonUtils.dismissDialog(progressDialog, DeliveryAddressActivity.this);
            }catch (Exception e) {
                e.printStackTrace();
            }
		    
		    if(isFinishing()){
                return;
            }
		    
			// The result code has three meanings: above 0 is success, -999 is a connection error
			// with a fixed message, and anything else shows the server's description if it is not
			// empty. For example, a code of 0 with a non-empty resultDes shows that text and
			// leaves the form open for another try.
			if(result>0){
				if(!"".equals(addResult.resultDes)){
					CommonUtils.showToast(mContext, addResult.resultDes);						
				}
				// Tells the launching screen that the save succeeded before this screen closes.
				setResult(RESULT_OK);
				finish();
			}else{
				if(result==-999){
					CommonUtils.showToast(mContext, R.string.connct_error);						
				}else{
					if(!"".equals(addResult.resultDes)){
						CommonUtils.showToast(mContext, addResult.resultDes);							
					}
				}
			}
		}
	}
	
	/**
	 * 提交更改配送地址任务
	 *
	 */
	private class SubmitUpdateTask extends AsyncTask<String, Void, Integer>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.being_submitted), false);
        }
        
        @Override
		protected Integer doInBackground(String... params) {
        	// Sends the existing address ID together with the current form values, so the server
        	// changes that record instead of creating a new one.
        	updateResult = WebApi.modifyDeliveryAddress(mUserId, deliveryInfo.getAdrID(),
        			province, city, detailAdr, consignee, contactTel);
        	return updateResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
		    try{
                CommonUtils.dismissDialog(progressDialog, DeliveryAddressActivity.this);
            }catch (Exception e) {
                e.printStackTrace();
            }
		    
		    // Same rule as the add task: once the activity is finishing, the result is left alone.
		    if(isFinishing()){
                return;
            }
		    
			if(result>0){
				if(!"".equals(updateResult.resultDes)){
					CommonUtils.showToast(mContext, updateResult.resultDes);						
				}
				setResult(RESULT_OK);
				finish();
			}else{
				if(result==-999){
					CommonUtils.showToast(mContext, R.string.connct_error);						
				}else{
					if(!"".equals(updateResult.resultDes)){
						CommonUtils.showToast(mContext, updateResult.resultDes);							
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no result, so the previous region selection is kept.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// Request 101 is handled the same way as 114, although this activity itself only
			// starts the picker with 114.
			case 101:
			case 114:
			    if(null != data){
			        province = data.getStringExtra("Province");
				    city = data.getStringExtra("City");
				    // Missing extras become empty strings, so the label never shows "null". For
				    // example, Province "A" with no City gives the label "A ". A missing Province
				    // leaves province empty, so saving is still blocked.
				    province = province == null ? "" : province;
				    city = city == null ? "" : city;
					cityView.setText(province + " " + city);
			    }
				break;
				
			default:
				break;
			}
		}
	}
}
