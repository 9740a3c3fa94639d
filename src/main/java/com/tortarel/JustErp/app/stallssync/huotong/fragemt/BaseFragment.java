package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.content.Context;
import android.view.View;

import com.tortarel.JustErp.app.stallssync.fragment.CommonFragment;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;

/**
 * Base of the huotong fragments: CommonFragment (layout inflated once into rootView, then
 * initView and initListener) with the layout given by getLayoutId and no title of its own.
 */
public abstract class BaseFragment extends CommonFragment {
    public JustSP mSp;

    public abstract int getLayoutId();

    @Override
    public int getlayout() {
        return getLayoutId();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSp = new JustSP(context);
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void showToast(String msg) {
        DialogJst.showError(getActivity(), msg, ErrorInfoUtil.LEVEL_TOAST);
    }
}
