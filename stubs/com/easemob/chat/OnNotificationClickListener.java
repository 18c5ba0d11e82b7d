// Stand-in for the Easemob chat SDK's OnNotificationClickListener: the screen a new-message notification opens.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
