/*
 * Shows sale orders and returned-goods orders as two ViewPager pages, kept in step with a
 * two-button radio group. A checked button moves the pager, and a selected page checks its button.
 * It also binds the host activity's menu icon so that tapping it opens the filter of whichever
 * page is showing.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.ReturnGoodsFragment;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.SaleOrderFragment;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderListFragment extends BaseFragment {

    private RadioGroup group;
    private ViewPager viewPager;
    /**
     * Kept across view rebuilds of this instance; index 0 is the sale page and index 1 the return
     * page.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    SaleOrderFragment saleGoodsFragment;
    ReturnGoodsFragment returnGoodsFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list_huotong;
    }

    @Override
    public void initView() {

        group = (RadioGroup) findViewById(R.id.group_order);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Anything other than btn_left shows page 1; viewPager is assigned below and is
                // read only once a check happens.
                if (checkedId == R.id.btn_left) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager_order);
        // If initView runs again on the same instance, the two child fragments already exist, so
        // they are not recreated and the list never grows past two pages.
        if (list.isEmpty()) {
            saleGoodsFragment = new SaleOrderFragment();
            returnGoodsFragment = new ReturnGoodsFragment();


            list.add(saleGoodsFragment);
            list.add(returnGoodsFragment);
        }
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        group.check(R.id.btn_left);
                        break;
                    case 1:
                        group.check(R.id.btn_right);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The filter button lives in the host activity and opens the filter of the current page
        getActivity().findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 is the sale list; any other index goes to the return list.
                if (viewPager.getCurrentItem()==0){
                    saleGoodsFragment.enterFiliterActivity();
                }else {
                    returnGoodsFragment.enterFiliterActivity();
                }
            }
        });
    }



    @Override
    public void initListener() {

    }

}
