/*
 * Shows the about screen and routes its buttons from onClick. The update button starts an update
 * check whose result is handled in a listener. The introduction and agreement buttons both open
 * ServiceActivity; only the introduction passes its button id. The feedback button opens the
 * conversation screen, and the share button calls showShare.
 */
package com.torvaria.app.go;

import android.os.Bundle;
import android.view.View;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.quanotec.app.base.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torvaria.app.go.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvaria.app.go.BaseActivity#initViews()
	 */
	@Override
	protected void initViews()
	{

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvaria.app.go.BaseActivity#initDatas()
	 */
	@Override
	protected void initDatas()
	{
		setTitle(R.string.title_about);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvaria.app.go.BaseActivity#initListeners()
	 */
	@Override
	protected void initListeners()
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_update:// 检测更新
				// The toast only warns; the update check below still runs when offline.
				if (!Utils.isNetworkAvailable(mContext))
				{
					showText(getString(R.string.toast_net_exception));
				}

				// Auto popup is off so the listener decides what to show, and checks are allowed
				// on any network, not only Wi-Fi.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.forceUpdate(mContext);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
				{
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
					{
						switch (updateStatus)
						{
							// Each UI call in this callback is wrapped so an exception is printed
							// instead of escaping the callback.
							case 0: // has update
								try
								{
									UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							case 1: // has no update
								try
								{
									showText(getString(R.string.toast_update_promp));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
							// Ignored without a message, since checks are not limited to Wi-Fi.
							case 2: // none wifi
								break;
							case 3: // time out
								try
								{
									showText(getString(R.string.toast_net_exception));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								break;
						}
					}
				});
				break;
			case R.id.btn_introduction:// 功能介绍
				// The button id is passed as the type, while the agreement button opens
				// ServiceActivity without one.
				intentType(ServiceActivity.class, R.id.btn_introduction);
				break;
			case R.id.btn_agreement:// 用户协议
				intent(ServiceActivity.class);
				break;
			case R.id.btn_feedback:// 反馈
				intent(ConversationActivity.class);
				break;
			case R.id.btn_share:// 分享
				showShare();
				break;
		}
	}

}
