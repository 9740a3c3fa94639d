/*
 * Shows two return-goods pages in a ViewPager and keeps a two-button RadioGroup in step with
 * whichever page is showing. initView builds both child fragments and hands them to
 * MainPagerAdapter with the host activity's fragment manager. It then wires the sync in both
 * directions: checking btn_left shows page 0 and any other check shows page 1, while selecting
 * page 0 checks btn_left and any other page checks btn_right.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;
import com.tortarel.JustErp.app.stallssync.fragment.returngoods.NoGoodsReturnFragment;
import com.tortarel.JustErp.app.stallssync.fragment.returngoods.WithGoodsReturnFragment;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货清单
 */
public class ReturnGoodsFragment extends CommonFragment
{
    private RadioGroup group;
    private ViewPager viewPager;
    /**
     * Pages in pager order. Index 0 pairs with btn_left and index 1 with btn_right.
     */
    private List<Fragment> list = new ArrayList<>();

    @Override
    public int getlayout()
    {
        return R.layout.fragment_return_goods;
    }

    @Override
    public String getTitle()
    {
        return "退货清单";
    }

    @Override
    public void initView()
    {
        group = (RadioGroup) rootView.findViewById(R.id.group);
        // Registered before viewPager is assigned on a later line. It depends on no check change
        // firing until initView has finished.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                viewPager.setCurrentItem(checkedId == R.id.btn_left ? 0 : 1);
            }
        });

        final WithGoodsReturnFragment withGoodsReturnFragment = new WithGoodsReturnFragment();
        // Only the with-goods page is given the activity here.
        withGoodsReturnFragment.setContext(getActivity());
        final NoGoodsReturnFragment noGoodsReturnFragment = new NoGoodsReturnFragment();

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_return);
        // Added first so the no-goods page is index 0, the btn_left page.
        list.add(noGoodsReturnFragment);
        list.add(withGoodsReturnFragment);
        // Casts the context to BaseActivity to get its support fragment manager, so the host
        // activity must be a BaseActivity.
        viewPager.setAdapter(new MainPagerAdapter(((BaseActivity) getContext()).getSupportFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                group.check(position == 0 ? R.id.btn_left : R.id.btn_right);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        viewPager.setCurrentItem(0);
    }
}
