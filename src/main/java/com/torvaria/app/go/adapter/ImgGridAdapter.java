/*
 * Binds a grid of images whose entries are strings of the form address-width-height. For each cell
 * getView splits the entry, stores the width and height on the STGVImageView, starts an
 * asynchronous load through the activity's shared image loader and options, and on a tap opens the
 * activity's picture viewer. The viewer gets the separate tempDatas list and the tapped position.
 */
package com.torvaria.app.go.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivanex.android.widget.adapter.STGVImageView;
import com.torvaria.app.go.BaseActivity;
import com.torvaria.app.go.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.reader.picture.OpenType;

public class ImgGridAdapter extends BaseAdapter {

	private BaseActivity activity;
	private String[] imgs;
	private List<String> tempDatas;

	public ImgGridAdapter(BaseActivity context, String[] imgs,
			List<String> datas) {

		activity = context;
		this.imgs = imgs;
		this.tempDatas = datas;
	}

	public int getCount() {

		return imgs.length;
	}

	public Object getItem(int position) {

		return imgs[position];
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final String imgUrl;
		// 格式：地址-宽-高
		final String[] imageInfos = imgs[position].split("-");
		imgUrl = imageInfos[0];

		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_discover_imgs, null);
		}

		STGVImageView mImg = (STGVImageView) convertView
				.findViewById(R.id.iv_item_imgs);

		// For "pic.jpg-300-200" the split gives address "pic.jpg", width "300" and height "200". A
		// non-numeric width or height makes Integer.valueOf throw.
		int imgWidth = Integer.valueOf(imageInfos[1]);
		int imgHeight = Integer.valueOf(imageInfos[2]);
		mImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// A size of 0 is stored as 1, so "pic.jpg-0-200" gives mWidth 1 and mHeight 200.
		mImg.mWidth = imgWidth == 0 ? 1 : imgWidth;
		mImg.mHeight = imgHeight == 0 ? 1 : imgHeight;

		// 图片监听
		mImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 打开查看大图页面
				activity.intentForPicture(OpenType.Type.EXAMINE.toInteger(),
						tempDatas, new ArrayList<String>(), position, 0);

			}
		});
		activity.mImageLoader.displayImage(imgUrl, mImg,
				activity.mContentOptions);

		return convertView;
	}
}
