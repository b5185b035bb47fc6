// Stands in for the Easemob chat SDK 2.x (a small replacement): the callback of a file download.
package com.easemob.cloud;

public interface CloudOperationCallback {

	void onSuccess(String result);

	void onError(String msg);

	void onProgress(int progress);
}
