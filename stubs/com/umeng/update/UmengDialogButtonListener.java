// Stand-in for the Umeng update SDK's UmengDialogButtonListener: a button of the update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
