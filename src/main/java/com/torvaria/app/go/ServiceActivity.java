package com.torvaria.app.go;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvaria.app.go.api.API;
import com.torvaria.app.go.entitys.Agreement;
import com.torvaria.app.go.utils.URLImageParser;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.base.utils.Utils;
import net.quanotec.utils.exception.HttpException;

/**
 * 公司介绍 / 用户协议
 */
public class ServiceActivity extends BaseActivity {

    private LinearLayout mLvAbout;
    private TextView mTvVersion;
    private TextView mTvAgreement;
    private TextView tv_copyright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
    }

    @Override
    protected void initViews() {
        mLvAbout = (LinearLayout) findViewById(R.id.lv_about);
        mTvVersion = (TextView) findViewById(R.id.text_getVersion);
        mTvAgreement = (TextView) findViewById(R.id.tv_content);

        // The version label is a fixed prefix followed by whatever Utils.getVersion returns for
        // this context.
        mTvVersion.setText("当前版本" + Utils.getVersion(this));

        tv_copyright = (TextView) findViewById(R.id.tv_copyright);
    }

    @Override
    protected void initDatas() {
        // Only 0 selects the introduction; every other value falls through to the agreement
        // branch.
        int type = getIntentType();
        if (type == 0) {
            // 公司介绍
            setTitle(R.string.title_company_introduct);
            mTvAgreement.setVisibility(View.GONE);
            mLvAbout.setVisibility(View.VISIBLE);
            tv_copyright.setVisibility(View.VISIBLE);
        } else {
            // 用户协议
            setTitle(R.string.title_user_service_agreement);
            // The request is asynchronous, so the views are switched below before any text
            // arrives, and the agreement view stays empty until success runs.
            getUserAgreement(null);
            mTvAgreement.setVisibility(View.VISIBLE);
            mLvAbout.setVisibility(View.GONE);
            tv_copyright.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
    }

    /**
     * 使用协议
     */
    private void getUserAgreement(final Context context) {
        showLoad(context);
        API<Agreement> api = new API<Agreement>(context) {
            @Override
            public void success(Agreement data) {
                loadDismiss();
                // Plain newlines would collapse into spaces when rendered as HTML, so each becomes
                // a break tag; for example "A\nB" becomes "A<br>B" and keeps two lines.
                String text = data.getContent().replaceAll("\n", "<br>");
                mTvAgreement.setText(Html.fromHtml(text,
                        new URLImageParser(mTvAgreement), null));
            }

            @Override
            public void failure(HttpException ex, String error) {
                // On failure only the loader is hidden, and the agreement view keeps whatever text
                // it already had.
                loadDismiss();
            }
        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("command", "GetUserAgreement");
        api.request("api", map, Agreement.class);

    }
}
