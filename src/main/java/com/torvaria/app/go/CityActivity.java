/*
 * Lets the user pick a city from a list with a side letter index, a search box and a button
 * showing the located city, then returns the choice to the caller. Views are looked up in
 * initViews, filled in initDatas and wired in initListeners. The list and the index both read the
 * shared Constants.CACHES data, where SELECTORS maps an index key to the list position where that
 * key's section starts. The side index is built once, on the first window focus change, because
 * each entry's height needs the measured layout height. Both selection paths call
 * setResult(RESULT_OK) with the chosen name under the "address" extra, then finish.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.torvaria.app.go.adapter.CityAdapter;

import java.util.List;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.base.entity.HotAddress;
import net.quanotec.app.base.utils.LoadAddress;
import net.quanotec.app.base.utils.LocationUtils;
import net.quanotec.app.base.utils.StringHelper;

/**
 * 城市选择
 */
public class CityActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, LocationUtils.OnLocationListener {

    /**
     * 地址索引
     */
    private LinearLayout mLayoutIndex;
    /**
     * 显示选中
     */
    private TextView mTvShow;
    // 索引布局是否已按窗口尺寸生成
    private boolean hasFocus = false;

    /**
     * 地址列表控件
     */
    private ListView mLvHotAddress;
    /**
     * 地址适配器
     */
    private CityAdapter mHotAdapter;
    /**
     * 悬浮序号
     */
    private LinearLayout mLlFloatIndex;
    /**
     * 索引
     */
    private TextView mTvIndex;

    /**
     * 占高
     */
    private int mHeight;
    /**
     * 当前选中颜色\其他颜色
     */
    private int mColorBlue, mColorGray;
    /**
     * 字体大小
     */
    private float mTextSize;
    /**
     * 索引
     */
    private int mIndex;

    /**
     * Search box; each edit reruns LoadAddress.searchAddress with the full current text and swaps
     * in a new adapter holding the results.
     */
    private EditText mEtSearch;
    /**
     * Shows the located city or the lable_mars fallback text; that text is what the btn_name click
     * sends back as the result.
     */
    private Button mBtnLocationCity;
    private View mCityHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        mLayoutIndex = (LinearLayout) findViewById(R.id.layout);
        mTvShow = (TextView) findViewById(R.id.tv);
        mLlFloatIndex = (LinearLayout) findViewById(R.id.float_index);
        mTvIndex = (TextView) findViewById(R.id.indexTv);
        mLvHotAddress = (ListView) findViewById(R.id.lv_hot_address);
        // The adapter starts from the cached list in Constants.CACHES.HOT_ADDRESSES, so the first
        // list shows whatever that cache holds when the activity opens.
        mHotAdapter = new CityAdapter(mContext, Constants.CACHES.HOT_ADDRESSES);
        mColorBlue = getResources().getColor(
                R.color.text_color_prompt_pressed_true);
        mTextSize = getResources().getDimension(R.dimen.text_size_index_new);
        mColorGray = getResources()
                .getColor(R.color.text_color_hot_city);
        mCityHead = LayoutInflater.from(mContext).inflate(
                R.layout.view_hot_city_head, null, false);
        mBtnLocationCity = (Button) findViewById(R.id.btn_name);
        mEtSearch = (EditText) findViewById(R.id.et_search);
    }

    @Override
    protected void initDatas() {
        setTitle(R.string.title_choose_city);

        // Seeds the button from the last city known to the application's LocationUtils; a null or
        // empty city shows the lable_mars string instead, and onReceiveLocation may replace it
        // later.
        String city = GoApplication.getInstance().getLocationUtils()
                .getCity();
        if (city == null || city.isEmpty()) {
            mBtnLocationCity.setText(R.string.lable_mars);
        } else {
            mBtnLocationCity.setText(city);
        }

        int backBtnColor = getResources().getColor(
                R.color.background_button);

        mLvHotAddress.setAdapter(mHotAdapter);
        mLayoutIndex.setBackgroundColor(backBtnColor);

        // The large letter overlay stays hidden until a finger is on the side index.
        mTvShow.setVisibility(View.GONE);
        mLvHotAddress.setOnScrollListener(mScrollListener);
    }

    @Override
    protected void initListeners() {
        // 列表项单击
        mLvHotAddress.setOnItemClickListener(mHotItemClickListener);

        mLlFloatIndex.setOnClickListener(this);
        mEtSearch.addTextChangedListener(this);

        // Registers this activity for location updates so onReceiveLocation can refresh the city
        // button.
        GoApplication.getInstance().setOnLocationListener(this);
    }

    @Override
    protected void onStop() {
        // Calls LoadAddress.loadAddress with a null callback on every stop, before the superclass
        // handles onStop.
        LoadAddress.loadAddress(mContext, null);
        super.onStop();
    }

    // 滚动监听
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        // 滚动状态改变
        @Override
        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {
        }

        // 滚动中
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Forwards each scroll callback to onScrollList, which updates the floating index for
            // the first visible row.
            onScrollList(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    };

    // 滑动监听
    public void onScrollList(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // Resets the floating index background on every scroll callback.
        mLlFloatIndex.setBackgroundColor(getResources().getColor(
                R.color.background_index));
        // Guards the getItem call: firstVisibleItem must name a row the adapter holds, so with an
        // empty adapter the count is 0 and nothing below runs.
        if (firstVisibleItem != -1
                && mHotAdapter.getCount() > firstVisibleItem) {
            HotAddress ha = (HotAddress) mHotAdapter.getItem(firstVisibleItem);
            String name = ha.getName();
            String pName = ha.getPinYinName();
            String prefix = null;
            // Hot entries are marked by a pinyin name equal to LoadAddress.HOT and use the HOT key
            // with the localized hot-city label. Other entries key on the first character of
            // StringHelper.getPinYinHeadChar(name); if that returns "BJ", the key is "B".
            if (pName != null && pName.equals(LoadAddress.HOT)) {
                prefix = getString(R.string.lable_hot_city);
                name = LoadAddress.HOT;
            } else {
                name = StringHelper.getPinYinHeadChar(name).substring(0, 1);
                prefix = name;
            }
            // get returns an Integer that is unboxed into mIndex, so the key must be present in
            // SELECTORS. mIndex is the position where the section starts, and onClick later
            // scrolls to it.
            mIndex = Constants.CACHES.SELECTORS.get(name);
            // Equality means the first visible row is also the first row of its section.
            if (firstVisibleItem == mIndex) {
                // 隐藏浮动索引
                mLlFloatIndex.setVisibility(View.GONE);
            } else {
                mLlFloatIndex.setVisibility(View.GONE);
            }
            // 颜色
            if (name.equals(LoadAddress.HOT)) {
                mTvIndex.setTextColor(mColorGray);
            } else {
                mTvIndex.setTextColor(mColorGray);
            }
            // The label is the hot-city string for the hot section and the single key letter
            // otherwise.
            mTvIndex.setText(prefix);
        }
    }

    /**
     * 获得焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The instance flag, not the parameter, makes this run only on the first focus change,
        // after layout has measured mLayoutIndex. Later gains or losses of focus skip it. For
        // example, 550 px over 27 entries gives mHeight 20, because integer division drops the
        // remainder.
        if (!this.hasFocus) {
            // 单个索引占用高度
            mHeight = mLayoutIndex.getMeasuredHeight()/ LoadAddress.INDEXS.length;
            // 扩展索引布局
            getIndexView();
            this.hasFocus = true;
        }
    }

    // --------------------扩展索引布局--------------------

    private LinearLayout.LayoutParams mParams;

    /**
     * 获得索引文本
     */
    private TextView getIndexView(String text) {
        // The layout params are created once and shared by every index TextView, so they keep the
        // mHeight value from their first use; each entry is mHeight tall and centred.
        if (mParams == null) {
            mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, mHeight);
            mParams.gravity = Gravity.CENTER;

        }
        TextView tv = new TextView(this);
        // Fake bold thickens the glyphs through the paint without needing a bold typeface.
        tv.getPaint().setFakeBoldText(true);
        tv.setLayoutParams(mParams);
        tv.setTextSize(mTextSize);
        tv.setText(text);
        tv.setPadding(0, 0, 0, 0);
        if (text.equals(LoadAddress.HOT)) {
            tv.setTextColor(mColorBlue);
        } else {
            tv.setTextColor(mColorBlue);
        }
        return tv;
    }

    /**
     * 扩展索引布局
     */
    @SuppressLint("ClickableViewAccessibility")
    public void getIndexView() {

        // Clears the old entries first, because this also runs after each search callback and
        // would otherwise stack a second set of letters.
        mLayoutIndex.removeAllViews();

        final int colorTr = getResources().getColor(R.color.background_button);

        for (int i = 0; i < LoadAddress.INDEXS.length; i++) {
            String text = LoadAddress.INDEXS[i];
            // The HOT key is displayed as the localized hot-city label, but the touch handler
            // still looks up LoadAddress.INDEXS, so that entry's display text and lookup key
            // differ.
            if (text != null && text.equals(LoadAddress.HOT)) {
                text = getString(R.string.lable_hot_city);
            }
            mLayoutIndex.addView(getIndexView(text));
            // The listener sits on the whole index layout rather than on each letter, so a drag
            // along the strip keeps firing and is mapped to an entry by its y position.
            mLayoutIndex.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float y = event.getY();
                    // Maps the touch to an entry by dividing by the per-entry height: with mHeight
                    // 20, y = 65 gives index 3. A touch below the last entry fails the range
                    // check, and then only the background and overlay handling runs.
                    int index = (int) (y / mHeight);
                    if (index > -1 && index < LoadAddress.INDEXS.length) {
                        String key = LoadAddress.INDEXS[index];
                        // Keys with no section in the current list are absent from SELECTORS and
                        // are skipped, so the list does not move for them.
                        if (Constants.CACHES.SELECTORS.containsKey(key)) {
                            int pos = Constants.CACHES.SELECTORS.get(key);
                            // Header rows come before adapter position 0 in the ListView, so the
                            // section position is shifted by the header count: a section at 10
                            // with one header selects row 11.
                            if (mLvHotAddress.getHeaderViewsCount() > 0) {
                                mLvHotAddress.setSelectionFromTop(
                                        pos
                                                + mLvHotAddress
                                                .getHeaderViewsCount(), 0);
                            } else {
                                mLvHotAddress.setSelectionFromTop(pos, 0);
                            }

                            // The overlay shows the raw INDEXS key while the finger is down and is
                            // hidden again on ACTION_UP.
                            mTvShow.setVisibility(View.VISIBLE);
                            mTvShow.setText(LoadAddress.INDEXS[index]);
                        }
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mLayoutIndex.setBackgroundColor(colorTr);
                            break;
                        case MotionEvent.ACTION_UP:
                            mLayoutIndex.setBackgroundColor(colorTr);
                            mTvShow.setVisibility(View.GONE);
                            break;
                    }
                    // Returning true consumes the gesture, so the later MOVE and UP events keep
                    // arriving at this listener.
                    return true;
                }
            });
        }
    }

    // --------------------索引侦听--------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 浮动索引
            case R.id.float_index:
                // mIndex comes from the last scroll callback; the bounds check keeps setSelection
                // within the adapter's rows.
                if (mIndex > -1 && mIndex < mHotAdapter.getCount()) {
                    mLvHotAddress.setSelection(mIndex);
                }
                mLlFloatIndex.setVisibility(View.GONE);
                break;

            case R.id.btn_name:
                Intent intent = new Intent();
                // Returns the button's current text, which may be the lable_mars fallback, under
                // the same "address" key that list selection uses.
                intent.putExtra("address", mBtnLocationCity.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    // --------------------列表项点击--------------------
    /**
     * 列表项事件
     */
    private AdapterView.OnItemClickListener mHotItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HotAddress hotAddress = (HotAddress) parent
                    .getItemAtPosition(position);
            // Also stores the choice in the static GoApplication.city; the btn_name path does not
            // set this field.
            GoApplication.city = hotAddress.getName();
            Intent intent = new Intent();
            intent.putExtra("address", hotAddress.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 编辑框内容改变
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 编辑框内容改变
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 编辑框内容改变
     */
    @Override
    public void afterTextChanged(Editable s) {
        String selector = getText(mEtSearch);
        LoadAddress.searchAddress(mContext, selector, new LoadAddress.Callback() {
            @Override
            public void onCallback(List<HotAddress> hotAddresses) {
                // Replaces the list's adapter with a fresh CityAdapter over the search results,
                // then rebuilds the index strip.
                mLvHotAddress.setAdapter(new CityAdapter(mContext, hotAddresses));
                getIndexView();
            }
        });
    }

    @Override
    public boolean onReceiveLocation(BDLocation bdLocation) {
        // A null location leaves the button unchanged; a location without a city shows the
        // lable_mars fallback.
        if (bdLocation != null) {
            String city = bdLocation.getCity();
            if (city == null || city.isEmpty()) {
                city = getString(R.string.lable_mars);
            }
            mBtnLocationCity.setText(city);
        }
        return true;
    }
}
