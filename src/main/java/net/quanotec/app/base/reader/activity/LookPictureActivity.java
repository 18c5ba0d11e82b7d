/*
 * Shows a list of pictures full screen in a ViewPager, one page per picture, with an "n/total"
 * counter; tapping any picture closes the screen. initDatas parses the intent's JSON string list
 * into mPictures, builds the adapter over that same list, jumps to the start page and writes the
 * first counter text. After that, the page listener from initListeners keeps the counter in step.
 * initDatas uses both views, so initViews must have run before it.
 */
package net.quanotec.app.base.reader.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.utils.JsonDecoder;

/**
 * 查看大图，左右滑动切换，点击图片关闭
 * <p>
 * intent_data：图片地址的json（可带"-宽-高"后缀），intent_type：开始显示的位置
 */
public class LookPictureActivity extends BaseActivity {

	private ViewPager mVpPictures;
	private TextView mTvIndex;
	/**
	 * Filled once in initDatas before the adapter is set; the adapter reads its size and items
	 * straight from this list.
	 */
	private List<String> mPictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_look_picture);
	}

	@Override
	protected void initViews() {
		mVpPictures = (ViewPager) findViewById(R.id.reader_vp_pictures);
		mTvIndex = (TextView) findViewById(R.id.reader_tv_index);
	}

	@Override
	protected void initDatas() {
		List<String> pictures = JsonDecoder.jsonToObject(getIntentData(),
				new TypeToken<List<String>>() {
				}.getType());
		if (pictures != null) {
			for (String picture : pictures) {
				// 去掉"-宽-高"，本地路径加file://
				String uri = picture.replaceAll("-\\d+-\\d+$", "");
				if (uri.startsWith("/")) {
					uri = "file://" + uri;
				}
				mPictures.add(uri);
			}
		}
		mVpPictures.setAdapter(new PicturePagerAdapter());
		int index = getIntentType();
		// An index of 0, a negative one or one past the end leaves the pager on the first page.
		if (index > 0 && index < mPictures.size()) {
			mVpPictures.setCurrentItem(index);
		}
		// Set here for the starting page, since otherwise the counter only changes in
		// onPageSelected.
		showIndex(mVpPictures.getCurrentItem());
	}

	@Override
	protected void initListeners() {
		mVpPictures.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	private void showIndex(int position) {
		// Position is zero-based, so page 2 of 5 reads "3/5"; an empty list shows no text.
		mTvIndex.setText(mPictures.isEmpty() ? "" : (position + 1) + "/" + mPictures.size());
	}

	private class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, which is why this
			// compares by identity and destroyItem casts the key back to a View.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mImageLoader.displayImage(mPictures.get(position), imageView, mContentOptions);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
