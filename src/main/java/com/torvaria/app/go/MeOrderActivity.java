/*
 * Shows the cached user's activity orders in a pull-to-refresh list, 12 per page, fetched with
 * "ActiveOrderList". onRefresh resets mpage to 1 and onGetMore increments it. Both call
 * getMeOderDatas, whose callbacks hand the result to OrderAdapter.setData: page 1 replaces the
 * list and later pages append. OrderAdapter binds each order's number, payment status, name, time
 * and price. Each row gets its own click listener that calls getActiveDetail with that order's
 * activity id and type.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torvaria.app.go.api.API;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.views.RTPullListView;
import net.quanotec.utils.exception.HttpException;

public class MeOrderActivity extends BaseActivity implements View.OnClickListener, RTPullListView.OnRefreshListener,
		RTPullListView.OnGetMoreListener, AdapterView.OnItemClickListener {
	private RTPullListView mListView;
	/**
	 * One-based page counter, shared by onRefresh, onGetMore and the callbacks through the page
	 * argument.
	 */
	private int mpage = 1;

	/**
	 * Caches the row's TextViews in the view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView mTvOrderId;
		TextView mTvPayType;
		TextView mTvActiveName;
		TextView mTvTime;
		TextView mTvPrice;
	}

	private OrderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_order);

	}

	@Override
	protected void initViews() {
		mListView = (RTPullListView) findViewById(R.id.lv_order);

		mAdapter = new OrderAdapter(mContext);
	}

	@Override
	protected void initDatas() {
		super.setTitle(R.string.title_me_order);
		// Must match the pageSize 12 sent in getMeOderDatas so the list's paging agrees with the
		// server's page size.
		mListView.setPageSize(12);
		mListView.setAdapter(mAdapter);

		onRefresh();
	}

	@Override
	protected void initListeners() {
		mListView.setOnRefreshListener(this);
		mListView.setOnGetMoreListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		mpage = 1;
		getMeOderDatas(mContext, mpage);
	}

	@Override
	public void onGetMore() {
		mpage++;
		getMeOderDatas(mContext, mpage);
	}

	private class OrderAdapter extends BaseAdapter {

		private List<Order> mOrders = new ArrayList<Order>();
		private Context mContext;

		public OrderAdapter(Context context) {
			mContext = context;
			context.getResources();
		}

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Order getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id.
			return position;
		}

		/**
		 * isMore false clears the list first. A null Orders adds nothing, so a failed page 1
		 * leaves the list empty and a failed later page leaves it unchanged. The adapter is
		 * notified in every case.
		 */
		public void setData(List<Order> Orders, boolean isMore) {
			if (!isMore) {
				mOrders.clear();
			}
			if (Orders != null) {
				mOrders.addAll(Orders);
			}
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_order_item, null, false);
				convertView.setBackgroundResource(R.drawable.tv_click_white);
				holder = new ViewHolder();
				holder.mTvOrderId = (TextView) convertView.findViewById(R.id.tv_order_id);
				holder.mTvPayType = (TextView) convertView.findViewById(R.id.tv_pay_type);
				holder.mTvActiveName = (TextView) convertView.findViewById(R.id.tv_active_name);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Order order = getItem(position);
			holder.mTvOrderId.setText(order.getOrderNo());
			String Status;
			// Status 2 shows "paid" and -2 shows "payment cancelled"; every other value, 0
			// included, shows "payment failed".
			if (order.getStatus() == 2) {
				Status = "已支付";
			} else if (order.getStatus() == -2) {
				Status = "取消支付";
			} else {
				Status = "支付失败";
			}
			holder.mTvPayType.setText(Status);
			holder.mTvActiveName.setText(order.getCallText());
			// Only status 2 is shown in green; all other statuses share the grey colour.
			if (order.getStatus() == 2) {
				holder.mTvPayType.setTextColor(getResources().getColor(R.color.color_45_green));
			} else {
				holder.mTvPayType.setTextColor(getResources().getColor(R.color.color_cc));
			}

			// Any exception while binding time or price is printed and swallowed. The row is still
			// returned with the fields that were already set.
			try {
				holder.mTvTime.setText(order.getCreatetime());
				String s;
				int type = order.getPaytype();
				// Paytype 0 labels the price in RMB and any other value labels it in the app's
				// coin. For example, price 30 with paytype 1 shows "30动币".
				if (type == 0) {
					s = "人民币";
				} else {
					s = "动币";
				}
				holder.mTvPrice.setText(order.getOrderPrice() + s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is reset on every bind, so a recycled row opens the order it currently
			// shows rather than the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActiveDetail(mContext, order.getActive_id(), order.getType());
				}
			});
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		intent(SportDetailActivity.class);

	}

	public void getMeOderDatas(Context context, final int page) {
		showLoad(context);
		API<List<Order>> api = new API<List<Order>>(context) {
			@Override
			public void success(List<Order> orders) {
				mListView.sendHandle(orders.size());
				loadDismiss();
				// Page 1 replaces the adapter data and later pages append, through setData's
				// isMore flag.
				mAdapter.setData(orders, page == 1 ? false : true);
			}

			@Override
			public void failure(HttpException e, String errorMsg) {
				loadDismiss();
				mListView.sendHandle(0);
				mAdapter.setData(null, page == 1 ? false : true);
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", "ActiveOrderList");
		params.put("userId", Constants.CACHES.USER.getId());
		params.put("page", page); // 当前页码
		params.put("pageSize", 12); // 条目数量
		api.request("api", params, new TypeToken<List<Order>>() {
		}.getType());

	}
}
