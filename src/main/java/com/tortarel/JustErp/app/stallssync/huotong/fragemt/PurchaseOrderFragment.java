/*
 * Hosts the IN and OUT stock-order lists as two PurchaseInFragment pages of a ViewPager, with a
 * two-button radio group kept in step with the pager. Checking a button moves the pager, and
 * selecting a page checks the matching button, so either control can switch lists. The pager opens
 * on the second page, the OUT list.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderFragment extends BaseFragment {

    private RadioGroup group;
    private ViewPager viewPager;
    /**
     * Index 0 is the IN list and index 1 the OUT list, matching btn_left and btn_right.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private TextView orderTypeText;
    private PurchaseInFragment purchaseInFragment;
    private PurchaseInFragment mPurchaseOutFragment;
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list_huotong;
    }

    @Override
    public void initView() {

        group = (RadioGroup)findViewById(R.id.group_order);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than btn_left selects page 1; viewPager is read only when
                // the callback fires, after it has been assigned below.
                if (checkedId==R.id.btn_left){
                        viewPager.setCurrentItem(0);
                }
                else {
                        viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager_order);
        purchaseInFragment=new PurchaseInFragment();
        // The direction is set before the pager adds the fragment, so its initView labels and
        // queries the right side.
        purchaseInFragment.setInOutEnum(InOutEnum.IN);
        mPurchaseOutFragment=new PurchaseInFragment();
        mPurchaseOutFragment.setInOutEnum(InOutEnum.OUT);
        list.add(purchaseInFragment);
        list.add(mPurchaseOutFragment);
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), list));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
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
        // Starts on the OUT list; the page change then checks btn_right through onPageSelected.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void initListener() {

    }

}
