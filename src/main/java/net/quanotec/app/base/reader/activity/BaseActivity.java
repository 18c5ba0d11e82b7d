package net.quanotec.app.base.reader.activity;

import net.quanotec.app.base.ApplocationBaseActivity;

/**
 * 总的父类
 *
 */
public abstract class BaseActivity extends ApplocationBaseActivity {
    /**
     * 用户创建 view
     */
    @Override
    protected void onUserCreateViews() {
    }

}
