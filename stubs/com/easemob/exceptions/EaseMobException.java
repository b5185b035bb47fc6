// Stands in for the Easemob chat SDK 2.x (a small replacement): the SDK's checked exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException() {
	}

	public EaseMobException(String message) {
		super(message);
	}
}
