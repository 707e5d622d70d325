package com.evsara.snsutils;

public interface SNSDialogListener {

	/**
	 * buttonIndex is the index of the pressed button in the array given to showAlertDialog.
	 */
	public void onButtonClick(int buttonIndex);
}
