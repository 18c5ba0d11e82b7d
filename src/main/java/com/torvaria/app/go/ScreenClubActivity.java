/*
 * Lets the user pick a sport filter and type a club name, then hands both back to the caller with
 * RESULT_OK as a HashMap under the "clubparams" extra. The BaseActivity hooks initViews, initDatas
 * and initListeners find the widgets, build the sport labels and bind the grid, then attach the
 * click handlers. The static nicknam and Ipostion carry the last submitted name and sport row into
 * the next instance. mIpostion is the working selection and is copied back to Ipostion only on
 * submit. adddata and mGvTypeAdapter share mSelectors and index, so index must be set before
 * adddata runs, and the adapter is rebuilt afterwards.
 */
package com.torvaria.app.go;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.entitys.Sport;

import java.util.HashMap;

import net.quanotec.app.base.utils.ViewDrawable;

public class ScreenClubActivity extends BaseActivity {

    /**
     * Kept across instances: the club name from the last submit, restored into the field by
     * initDatas.
     */
    private static String nicknam = "";
    /**
     * Grid row of the last submitted sport; 0 is the "不限" row and row r maps to SPORTS.get(r - 1).
     */
    private static int Ipostion;
    private EditText mNickName;
    private TextView mTvSportType;
    private GridView mGvType;
    private Button mReset;
    private Button mSubmit;
    private int mIpostion;
    /**
     * Row 0 holds the sport labels built by adddata and row 1 the sexs array; the adapter's
     * screentype picks the row.
     */
    private String[][] mSelectors = new String[4][];
    /**
     * Filter values returned on submit: "sport" holds a sport code or "", and "sex" and "clubName"
     * are set by reset and submit.
     */
    private HashMap<String, Object> mParams = new HashMap<String, Object>();
    /**
     * Number of sport rows shown. It is 8 when collapsed (rows 0..7, with 7 as the expand row), or
     * the whole array length when expanded or when there are fewer labels than 8.
     */
    private int index = 8;
    /**
     * Row TextViews keyed by grid position, filled by getView so that the click handler can
     * recolour rows it was not handed.
     */
    private SparseArray<TextView> mGvTypeMap = new SparseArray<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_club);
    }

    @Override
    protected void initViews() {
        mTvSportType = (TextView) findViewById(R.id.tv_sport_type);
        mGvType = (GridView) findViewById(R.id.gv_screen_type);
        mNickName = (EditText) findViewById(R.id.et_nearby_nickName);
        mReset = (Button) findViewById(R.id.btn_screen_reset);
        mSubmit = (Button) findViewById(R.id.btn_screen_submit);
        setTitle(R.string.title_filter_nearby);
        // Makes the name field visible when a name was kept from an earlier submit.
        if (!"".equals(nicknam) && nicknam != null) {
            mNickName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initDatas() {
        setTitle("筛选俱乐部");
        Resources res = getResources();
        // Starts collapsed; adddata puts the expand label at row 7 only while index is 8.
        index = 8;
        mIpostion = Ipostion;
        // The range check keeps SPORTS.get(mIpostion - 1) inside the list; with 5 sports, a saved
        // row of 6 is skipped and no sport code is preloaded.
        if (mIpostion > 0 && mIpostion <= Constants.CACHES.SPORTS.size()) {
            Sport saved = Constants.CACHES.SPORTS.get(mIpostion - 1);
            if (saved != null) {
                mParams.put("sport", saved.getCode());
            }
        }
        mNickName.setText(nicknam);
        adddata();

        mSelectors[1] = res.getStringArray(R.array.sexs);

        // In the 8-row view a saved row of 7 is taken by the expand label and higher rows are
        // hidden, so the grid opens with every row instead.
        if (Ipostion >= 7) {
            index = mSelectors[0].length;
            adddata();

        }

        Drawable spTypeDraw = getResources().getDrawable(R.drawable.screen_type);
        // setCompoundDrawables draws a drawable at its own bounds, so they are set here to 40 by
        // 40.
        spTypeDraw.setBounds(0, 0, 40, 40);
        mTvSportType.setCompoundDrawables(spTypeDraw, null, null, null);

        mGvType.setAdapter(new mGvTypeAdapter(0, index));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initListeners() {
        mNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mNickName.setHint("");
                }
                else {
                    mNickName.setHint("请输入您需要查询的用户名");
                }

            }
        });
        /**
         * 运动分类设置监听
         */
        mGvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's label chooses the action, not its position: the expand label rebuilds
                // the labels and shows every row, and "收起" collapses back to 8.
                if (mSelectors[0][position].equals(getString(R.string.lable_all_sport))) {
                    index = mSelectors[0].length;
                    adddata();
                    mGvType.setAdapter(new mGvTypeAdapter(0, index));
                }
                else if (mSelectors[0][position].equals("收起")) {
                    index = 8;
                    adddata();
                    mGvType.setAdapter(new mGvTypeAdapter(0, index));
                }
                else {
                    // Recolours every visible row through mGvTypeMap. Each position below index
                    // not yet created by getView is skipped; getView colours it from mIpostion.
                    for (int i = 0; i < index; i++) {
                        if (i == position) {
                            TextView tv = (TextView) view.findViewById(R.id.tv_item_screen);
                            tv.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
                            // Row 0 is "不限" and clears the sport filter, while any other row r
                            // sends the code of SPORTS.get(r - 1); tapping row 3 stores the third
                            // cached sport's code and sets mIpostion to 3.
                            if (i != 0) {
                                Sport sport = Constants.CACHES.SPORTS.get(position - 1);
                                if (sport != null) {
                                    mParams.put("sport", sport.getCode());
                                    mIpostion = position;
                                }
                                else {
                                    mParams.put("sport", "");
                                    mIpostion = 0;
                                }
                            }
                            else {
                                mParams.put("sport", "");
                                mIpostion = 0;
                            }
                            new mGvTypeAdapter(0, index).notifyDataSetChanged();
                        }
                        else {
                            TextView tv = mGvTypeMap.get(i);
                            if (tv != null) {
                                tv.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
                            }
                        }
                    }
                }
            }
        });

        /**
         * 重置监听事件
         */
        mReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears both the working and the static selection, so the next instance also
                // opens on "不限"; the rebuilt adapter paints row 0 green.
                index = 8;
                Ipostion = 0;
                mIpostion = 0;

                adddata();
                mGvType.setAdapter(new mGvTypeAdapter(0, index));
                mParams.put("sport", "");
                mParams.put("sex", null);

                mNickName.setText("");

            }
        });

        /**
         * 提交
         */
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only submit writes the static state, so leaving the screen any other way keeps
                // the previous filter for the next instance.
                Ipostion = mIpostion;
                nicknam = mNickName.getText().toString();
                Intent intent = new Intent();
                // The field's text goes under "clubName" whether it is empty or not.
                if (mNickName.getText().toString() != null && "".equals(mNickName.getText().toString())) {
                    mParams.put("clubName", mNickName.getText().toString());
                }
                else {
                    mParams.put("clubName", mNickName.getText().toString());
                }
                intent.putExtra("clubparams", mParams);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Builds SPORTS.size() + 2 labels: "不限", one per cached sport, then "收起". With 10 sports and
     * index 8 the array length is 12, row 7 shows the expand label in place of the seventh sport,
     * row 11 is "收起", and index stays 8. With 3 sports the length is 5, so index is clamped to 5.
     */
    private void adddata() {
        int size = Constants.CACHES.SPORTS.size() + 1;
        mSelectors[0] = new String[size + 1];
        for (int i = 0; i < size + 1; i++) {
            if (i < size) {
                if (i == 0) {
                    mSelectors[0][i] = "不限";
                }
                else {
                    if (index - 1 == 7 && i == 7) {
                        mSelectors[0][i] = getString(R.string.lable_all_sport);
                    }
                    else {
                        mSelectors[0][i] = Constants.CACHES.SPORTS.get(i - 1).getName();
                    }
                }

            }
            else {
                mSelectors[0][i] = "收起";
            }
        }
        // Keeps getCount within the array, so that getView never reads past the last label.
        if (index > mSelectors[0].length) {
            index = mSelectors[0].length;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Grid adapter over one row of mSelectors: screentype chooses the row, and index, fixed at
     * construction, is the row count. Changing the outer index has no effect until a new adapter
     * is set.
     */
    class mGvTypeAdapter extends BaseAdapter {
        int index;
        int screentype;
        TextView reItem;

        public mGvTypeAdapter(int screentype, int position) {
            index = position;
            this.screentype = screentype;
        }

        @Override
        public int getCount() {
            return index;
        }

        @Override
        public Object getItem(int position) {
            return mSelectors[screentype][position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(ScreenClubActivity.this).inflate(R.layout.item_screen_text, null);
            // Every call sets the row's text and colour and registers the row in mGvTypeMap, so
            // rows created out of order while scrolling are filled in too.
            if (view != null) {
                final TextView item = (TextView) view.findViewById(R.id.tv_item_screen);

                item.setText(mSelectors[screentype][position]);

                if (screentype == 0) {
                    // Green marks the chosen row: row 0 when no sport is chosen, otherwise row
                    // mIpostion. Row 7 of the collapsed 8-row view is the expand label, so it
                    // stays black even when mIpostion is 7.
                    if (position == 0 && mIpostion == 0) {
                        item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
                    }
                    else if (mIpostion != 0 && mIpostion == position) {
                        if (mIpostion == 7 && index == 8) {
                            item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
                        }
                        else {
                            item.setTextColor(getResources().getColor(R.color.text_color_scorren_green));
                        }
                    }
                    else {
                        // Unselected rows can get an arrow on the right: a down arrow on the
                        // expand row of the collapsed view, and an up arrow on the last row, "收起",
                        // of the expanded view.
                        if (index == 8 && position == 7) {
                            Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.draw_screen_down);
                            item.setCompoundDrawables(null, null, draw, null);
                        }
                        else if (index == mSelectors[screentype].length && position == mSelectors[screentype].length - 1) {
                            Drawable draw = ViewDrawable.getDrawable(mContext, R.drawable.draw_screen_up);
                            item.setCompoundDrawables(null, null, draw, null);
                        }
                        item.setTextColor(getResources().getColor(R.color.text_color_scorren_black));
                    }
                    mGvTypeMap.put(position, item);
                }
                if (position == 0) {
                    reItem = item;
                }
            }
            else {
                TextView tv = reItem;
            }

            return view;
        }
    }
}
