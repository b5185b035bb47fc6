/*
 * Binds delivery address records to list rows and lets each row be edited or deleted. Each row
 * shows name, phone and a province-city-address line, and mode 0 shows the select label while mode
 * 1 hides it. Editing hands the record to DeliveryAddressActivity for a result. Deleting stores
 * the row position in selectedPosition, asks for confirmation, then runs DeleteAdrTask, which
 * calls the web API off the main thread and removes the row when the call succeeds.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.DeliveryAddressActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.DeliveryAdrInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.List;

@SuppressLint("NewApi")
/*收货地址适配器*/
public class DeliveryAdrAdapter extends BaseListAdapter<DeliveryAdrInfo> {
	/**
	 * Created in onPreExecute and dismissed in handleResult; a single field is shared by every
	 * delete task this adapter starts.
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * Written by the background request and read afterwards in handleResult for its description
	 * text.
	 */
	private CxrRequestInfo<String> response;
	private int mode;// 0：选择地址，1：地址管理
	/**
	 * Set by a row's delete click and read later by the task, both to pick the address ID and to
	 * remove the row, so it must still point at the same item until the task finishes.
	 */
	private int selectedPosition;//选择的位置
	
	public DeliveryAdrAdapter(Context context, List<DeliveryAdrInfo> items,int mode) {
		super(context, items);
		this.mode=mode;
	}
	
	@Override
	public View createView(int itemPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_deliveryadr, null);
		}
		
		TextView tv_name=ViewHolder.findView(convertView, R.id.tv_name);
		TextView tv_phone=ViewHolder.findView(convertView, R.id.tv_phone);
		TextView tv_adr=ViewHolder.findView(convertView, R.id.tv_adr);
		TextView tv_select=ViewHolder.findView(convertView, R.id.tv_select);
		TextView tv_adr_modify=ViewHolder.findView(convertView, R.id.tv_adr_modify);
		TextView tv_adr_delete=ViewHolder.findView(convertView, R.id.tv_adr_delete);
		
		final DeliveryAdrInfo adrInfo=getItems().get(itemPosition);
		
		// Any mode other than 0 or 1 leaves tv_select's visibility as the inflated or recycled
		// view already had it.
		if (mode==0) {
			tv_select.setVisibility(View.VISIBLE);
		}else if (mode==1) {
			tv_select.setVisibility(View.GONE);
		}
		
		tv_name.setText(adrInfo.getName());
		tv_phone.setText(adrInfo.getTel());
		tv_adr.setText(adrInfo.getProvince()+" "+adrInfo.getCity()+" "+adrInfo.getAdr());
		
		//修改
		tv_adr_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast below requires context to be an Activity; the result for request code
				// 147 returns to that Activity's onActivityResult, not to this adapter.
				Intent intent=new Intent(context,DeliveryAddressActivity.class);
				intent.putExtra("Type", 1);
				intent.putExtra("DeliveryInfo", adrInfo);
				((Activity)context).startActivityForResult(intent, 147);
			}
		});
		
		//删除
		tv_adr_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the dialog opens because the task is started without parameters
				// and reads the target row only from this field.
				selectedPosition=itemPosition;//获取选择的位置
				showDeleteConfirm();
			}
		});
		return convertView;
	}
	
	/**
	 * 显示删除确认框
	 */
	private void showDeleteConfirm(){
		AlertDialog.Builder builder=CommonUtils.createAlertDialogBuilder(context);
		builder.setMessage(R.string.dialog_delete_adr).setTitle(R.string.delete)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// execute() gets no arguments, so the params array is empty and requestDelete does
				// not use it.
				new DeleteAdrTask().execute();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog deleteAlert=builder.create();
		deleteAlert.show();
	}
	
	/**
	 * 删除收货地址线程
	 */
	private class DeleteAdrTask extends AsyncTask<String,Void,Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=CommonUtils.showProgressDialog(context,context.getResources().getString(R.string.being_deleted), false);
		}
		
		protected Integer requestDelete(String... params) {
			SharedPreferences share_userinfo=context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
			// A missing UserID falls back to 0, and that value is still sent to the API.
			int userId=share_userinfo.getInt("UserID", 0);
			response=WebApi.deleteDeliveryAddress(userId, getItems().get(selectedPosition).getAdrID());
			return response.resultCode;
		}
		
		protected void handleResult(Integer result){
			try{
				// Errors while dismissing are caught so that the toast and the list update below
				// still run.
				CommonUtils.dismissDialog(progressDialog, (Activity) context);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The server's description is shown for every result code whenever it is not empty.
			if (!"".equals(response.resultDes)) {
				CommonUtils.showToast(context, response.resultDes);
			}
			// Positive codes mean success: the row is dropped from the backing list and the list
			// is redrawn. -999 marks a connection failure, while zero and other negative codes get
			// only the description toast.
			if (result>0) {
				getItems().remove(selectedPosition);
				notifyDataSetChanged();
			}else if (result==-999) {//连接错误
				CommonUtils.showToast(context, R.string.connct_error);
			}
		}
	}
}
