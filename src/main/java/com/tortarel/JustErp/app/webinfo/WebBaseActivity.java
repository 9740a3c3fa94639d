package com.tortarel.JustErp.app.webinfo;

import com.tortarel.JustErp.app.stallssync.activity.mine.stock.MobileBaseActivity;

/**
 * Base of the web screens. MobileBaseActivity already gives them what they use beyond
 * BaseActivity (mSp, logout, showToast): the one-shot location, startLocation() answering through
 * sendLocation(String).
 */
public class WebBaseActivity extends MobileBaseActivity {
}
