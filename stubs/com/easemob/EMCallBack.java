// Stands in for the Easemob chat SDK 2.x (a small replacement): the callback of login, send and download.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
