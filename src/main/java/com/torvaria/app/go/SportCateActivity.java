/*
 * Lets the user edit which sport types they follow. The cached user's comma-separated sport codes
 * are mapped to `Sport` objects and given to a `SportFragment` as the current selection. On save,
 * the fragment's selection is joined back into codes and sent to the server with an "Edit"
 * command. Only after that succeeds is the cached user updated and the screen closed.
 */
package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.fragment.SportFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.utils.exception.HttpException;

public class SportCateActivity extends BaseActivity implements View.OnClickListener
{
	private SportFragment mSportFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_cate);
	}

	@Override
	protected void initViews()
	{
		mSportFragment = new SportFragment();
	}

	@Override
	protected void initDatas()
	{
		super.setTitle(R.string.title_attention_sport_cate);
		getBtnRight().setText(R.string.btn_save);
		List<Sport> sports = new ArrayList<Sport>();
		String sportStr = Constants.CACHES.USER.getSportType();
		if (sportStr != null && !sportStr.isEmpty())
		{
			// Codes missing from `SPORT_MAP` are dropped without notice. For example, "a,b" where
			// only "a" is known yields a single selected sport.
			String[] sportArray = sportStr.split(",");
			for (String code : sportArray)
				if (Constants.CACHES.SPORT_MAP.containsKey(code))
					sports.add(Constants.CACHES.SPORT_MAP.get(code));
		}
		mSportFragment.setSelectSports(sports);
		mSportFragment.setPrompt(R.string.lable_me_attention_sport_type);
		// The fragment receives its selection before it is added to the container.
		getSupportFragmentManager().beginTransaction().add(R.id.container_sport_cate, mSportFragment).show(mSportFragment).commit();
	}

	@Override
	protected void initListeners()
	{
		getBtnRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_right:
				List<Sport> selectSports = mSportFragment.getSelectSports();
				StringBuffer sports = new StringBuffer();
				for (Sport sport : selectSports)
				{
					sports.append(sport.getCode()).append(",");
				}
				// Removes the trailing comma, so two sports give "a,b". An empty selection sends
				// an empty string.
				if (sports.length() > 0)
					sports.deleteCharAt(sports.length() - 1);
				updateSport(mContext, sports);
				break;
		}
	}

	/**
	 * @Describe：更新关注的运动类型
	 * @param context
	 *            上下文对象
	 */
	private void updateSport(Context context, final CharSequence sports)
	{
		showLoad(context);
		API<String> api = new API<String>(context)
		{

			@Override
			public void success(String data)
			{
				loadDismiss();
				// The cache is changed only after the server accepts the update. On failure the
				// loading view is dismissed, and the screen stays open with the old value cached.
				Constants.CACHES.USER.setSportType(sports.toString());
				updateCaches(Constants.CACHES.USER);
				showText(R.string.toast_sport_type_update_success);
				finish();
			}

			@Override
			public void failure(HttpException e, String msg)
			{
				loadDismiss();
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "Edit");
		params.put("o", "User");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("sportType", sports);
		api.request("api", params, String.class);
	}

}
