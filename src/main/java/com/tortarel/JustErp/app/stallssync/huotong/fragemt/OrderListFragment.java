/*
 * Shows sale, return, purchase-in and purchase-out order lists as pages of one ViewPager. The host
 * activity picks the page set: four pages under MainActivity, the sale and return pages under
 * OrderListActivity, and the two purchase pages under PurchaseListActivity. subIndex shifts pager
 * positions so that a logical index of 0 to 3 always names the same kind of list. The purchase tab
 * group, the page-change listener and the filter menu all map through that index to the child
 * fragment they drive. initListener relies on the views and fragments that initView assigns, and a
 * pending page request held in BillingDataManager is consumed and cleared by showPage.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.ReturnGoodsFragment;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.SaleOrderFragment;
import com.tortarel.JustErp.app.stallssync.adpter.MainPagerAdapter;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.PurchaseListActivity;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.OrderListType;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.style.view.RightSelectWindow;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    /**
     * Child pages in pager order; initView fills it with two or four fragments, and the fragment
     * fields below refer to the same objects so listeners can reach a page by kind.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private ReturnGoodsFragment mReturnGoodsFragment;
    private TextView orderTypeText;
    private View ivBack;
    /**
     * Decides which pages exist; initView replaces this initial value with the mode derived from
     * the host activity.
     */
    public OrderListType orderListType = OrderListType.SALE_ORDER;
    private ViewPager viewPager;
    private RadioGroup saleOrderGroup;
    private RadioGroup purchaseOrderGroup;
    private ImageView iv_print;
    private ImageView menuImg;
    private SaleOrderFragment mSaleOrderFragment;
    private PurchaseInFragment mPurchaseInFragment;
    private PurchaseInFragment mPurchaseOutFragment;
    /**
     * Offset added to a pager position to get the logical page index (0 sale, 1 return, 2 purchase
     * in, 3 purchase out). It is 2 only under PurchaseListActivity, where pager positions 0 and 1
     * hold the purchase pages, and 0 otherwise.
     */
    private int subIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    public void initView() {
        // Runs first because it also sets subIndex, which the tab and page listeners depend on.
        orderListType = getOrderListType();
        menuImg = (ImageView) findViewById(R.id.iv_menu);
        iv_print = (ImageView) findViewById(R.id.iv_print);
        saleOrderGroup = (RadioGroup) findViewById(R.id.group_sale);
        purchaseOrderGroup = (RadioGroup) findViewById(R.id.group_purchase);
        // The two checks overlap, so ALL_ORDER passes both and gets four pages in the order sale,
        // return, purchase in, purchase out; SALE_ORDER gets only the first two and PURCHASE_ORDER
        // only the last two.
        if (orderListType != OrderListType.PURCHASE_ORDER) {
            mSaleOrderFragment = new SaleOrderFragment();
            mReturnGoodsFragment = new ReturnGoodsFragment();
            list.add(mSaleOrderFragment);
            list.add(mReturnGoodsFragment);
        } else {
            // Purchase-only mode has no sale pages, so the sale tabs and the print icon, which
            // prints the sale list, are hidden and the purchase tabs take their place.
            saleOrderGroup.setVisibility(View.GONE);
            iv_print.setVisibility(View.GONE);
            purchaseOrderGroup.setVisibility(View.VISIBLE);
        }
        if (orderListType != OrderListType.SALE_ORDER) {
            mPurchaseInFragment = new PurchaseInFragment();
            // Both purchase pages use the same fragment class and differ only by the direction
            // enum set here.
            mPurchaseInFragment.setInOutEnum(InOutEnum.IN);
            mPurchaseOutFragment = new PurchaseInFragment();
            mPurchaseOutFragment.setInOutEnum(InOutEnum.OUT);
            list.add(mPurchaseInFragment);
            list.add(mPurchaseOutFragment);
        }
        viewPager = (ViewPager) (rootView.findViewById(R.id.viewpager_peidan));
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), list));
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps up to two pages on each side of the current one attached, so moving
        // between neighbouring pages does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        orderTypeText = (TextView) findViewById(R.id.lbl_center_title);
        // Only the main-activity host keeps the title bar and may carry a pending page request;
        // the other hosts hide that bar and show a back button instead.
        if (orderListType == OrderListType.ALL_ORDER) {
            if (BillingDataManager.getInstance().showOrderPageEnum != null) {
                //showPage
                showPage();
            }
        } else {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
            ivBack = findViewById(R.id.iv_back);
            // ivBack is only assigned on this branch, which is why initListener guards its click
            // listener with the same ALL_ORDER check.
            ivBack.setVisibility(View.VISIBLE);
            if (orderListType == OrderListType.PURCHASE_ORDER) {

            }
        }
    }

    @Override
    public void initListener() {
        saleOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The left tab goes to position 0 and any other checked id to position 1; these
                // raw positions fit because the sale pages sit at 0 and 1 whenever they exist.
                viewPager.setCurrentItem(checkedId == R.id.btn_left_sale ? 0 : 1);
            }
        });
        purchaseOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Subtracting subIndex turns logical indices 2 and 3 into pager positions: 2 and 3
                // under MainActivity, 0 and 1 under PurchaseListActivity where subIndex is 2.
                viewPager.setCurrentItem(checkedId == R.id.btn_left_purchase ? 2 - subIndex : 3 - subIndex);
            }
        });
        orderTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker offers two titles; choosing the first jumps without animation to the
                // sale page at position 0, and anything else to the purchase-in page at position
                // 2, which are the positions of the four-page ALL_ORDER layout.
                RightSelectWindow rightSelectWindow = new RightSelectWindow(getActivity(), null, false, new RightSelectWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String showTitle) {
                        if (showTitle.equalsIgnoreCase("销售单")) {
                            orderTypeText.setText("销售单");
                            viewPager.setCurrentItem(0, false);
                        } else {
                            orderTypeText.setText("进货单");
                            viewPager.setCurrentItem(2, false);
                        }
                    }
                }, null, "销售单", "进货单");

                rightSelectWindow.show(orderTypeText, 0, 0);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In the four-page layout positions 0 and 1 are sale pages and 2 and 3 are
                // purchase pages, so the title and the visible tab group follow which half the
                // page is in.
                if (orderListType == OrderListType.ALL_ORDER) {
                    orderTypeText.setText(position < 2 ? "销售单" : "进货单");
                    saleOrderGroup.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
                    purchaseOrderGroup.setVisibility(position > 1 ? View.VISIBLE : View.GONE);
                }
                // Keeps the tabs in step with swipes by checking the button for the logical page;
                // checking fires the group listener above, which maps back to the same pager
                // position. The print icon is shown only on the sale list.
                switch (position + subIndex) {
                    case 0:
                        saleOrderGroup.check(R.id.btn_left_sale);
                        if (orderListType != OrderListType.PURCHASE_ORDER) {
                            iv_print.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        saleOrderGroup.check(R.id.btn_right_sale);
                        iv_print.setVisibility(View.GONE);
                        break;
                    case 2:
                        purchaseOrderGroup.check(R.id.btn_left_purchase);
                        iv_print.setVisibility(View.GONE);
                        break;
                    case 3:
                        purchaseOrderGroup.check(R.id.btn_right_purchase);
                        iv_print.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        menuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logical index, so the rights checks and the switch below name list kinds
                // whatever the host is.
                int index = viewPager.getCurrentItem() + subIndex;
                // Sale pages (index 0 or 1) need both the "@业务单据" right and its sale-order
                // sub-right; any other page passes this check.
                if ((((MainBaseActivity) getActivity()).mSp.isShow("@业务单据") && ((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-销售单")) || !(index == 0 || index == 1)) {
                    //拥有销售单权限或者不是销售单滑动界面
                } else {
                    return;
                }
                // Same rule for the purchase pages at index 2 or 3 with the purchase sub-right, so
                // the filter screen opens only for list kinds the user has rights to.
                if ((((MainBaseActivity) getActivity()).mSp.isShow("@业务单据") && ((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-进货单")) || !(index == 2 || index == 3)) {
                    //拥有进货单权限或者不是进货单滑动界面
                } else {
                    return;
                }
                // Each case calls the fragment built for that kind in initView, and each host only
                // produces indices whose fragments it created; for example, SALE_ORDER never
                // reaches cases 2 or 3.
                switch (index) {
                    case 0:
                        mSaleOrderFragment.enterFiliterActivity();
                        break;
                    case 1:
                        mReturnGoodsFragment.enterFiliterActivity();
                        break;
                    case 2:
                        mPurchaseInFragment.enterFiliterActivity();
                        break;
                    case 3:
                        mPurchaseOutFragment.enterFiliterActivity();
                        break;
                }
            }
        });

        iv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing belongs to the sale list, so it needs the same two rights as opening
                // the sale filter.
                if ((((MainBaseActivity) getActivity()).mSp.isShow("@业务单据")) && ((MainBaseActivity) getActivity()).mSp.isShow("@业务单据-销售单")) {
                } else {
                    return;
                }
                // Raw pager position; only position 0, the sale list in the hosts that have one,
                // prints anything.
                int index = viewPager.getCurrentItem();
                if (index == 0) {
                    mSaleOrderFragment.printList();
                }
            }
        });


        iv_print.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long press builds a PICK-type PrintHelper on the host activity and asks it for
                // the list print with a null argument.
                new PrintHelper((BaseActivity) getActivity(), PrintTypeEnum.PICK).getPrintListPrint(null);
                // Returning true consumes the long press, so the normal click listener does not
                // also run.
                return true;
            }
        });

        // Matches the check in initView, where ivBack is found only for the non-main hosts; in
        // ALL_ORDER it stays null.
        if (orderListType != OrderListType.ALL_ORDER) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume, so a change in rights takes effect when the user returns:
        // with the right the list area shows, otherwise only the no-info placeholder.
        if (((MainBaseActivity) getActivity()).mSp.isShow("@业务单据")) {
            findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_main).setVisibility(View.GONE);
            findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The hint can arrive while there is no activity; nothing is done then.
            if (getActivity() != null) {
                // The right that gates the list depends on the main activity's user type; any type
                // other than BUYER and SUPPLIER leaves the views unchanged.
                switch (MainActivity.type) {
                    case BUYER:
                        if (((MainBaseActivity) getActivity()).mSp.isShow("选款")) {
                            findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.ll_main).setVisibility(View.GONE);
                            findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                        }
                        break;
                    case SUPPLIER:
                        if (((MainBaseActivity) getActivity()).mSp.isShow("@业务单据")) {
                            findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_noinfo).setVisibility(View.GONE);
                            // A pending request from another screen takes priority; otherwise the
                            // visible hint is passed down to the child at the current raw
                            // position, so that page is also told it is visible.
                            if (BillingDataManager.getInstance().showOrderPageEnum != null) {
                                //showPage
                                showPage();
                            } else {
                                switch (viewPager.getCurrentItem()) {
                                    case 0:
                                        mSaleOrderFragment.setUserVisibleHint(true);
                                        break;
                                    case 1:
                                        mReturnGoodsFragment.setUserVisibleHint(true);
                                        break;
                                    case 2:
                                        mPurchaseInFragment.setUserVisibleHint(true);
                                        break;
                                    case 3:
                                        mPurchaseOutFragment.setUserVisibleHint(true);
                                        break;
                                }
                            }
                        } else {
                            findViewById(R.id.ll_main).setVisibility(View.GONE);
                            findViewById(R.id.ll_noinfo).setVisibility(View.VISIBLE);
                            // Without the right the pending request is dropped, so it does not
                            // fire on a later visit.
                            if(BillingDataManager.getInstance().showOrderPageEnum!=null){
                                BillingDataManager.getInstance().showOrderPageEnum=null;
                            }
                        }
                        break;
                }
            }
        }
    }

    private void showPage() {
        // Runs after a 300 ms delay on the pager's queue; the pending request is read when the
        // runnable runs, not when it is posted.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Positions are the four-page ALL_ORDER ones; each case moves with animation and
                // tells the target child it is visible, and the purchase cases first call
                // chooseConfrimedStatu on their fragment.
                switch (BillingDataManager.getInstance().showOrderPageEnum) {
                    case SALE:
                        viewPager.setCurrentItem(0,true);
                        mSaleOrderFragment.setUserVisibleHint(true);
                        break;
                    case RETURN:
                        viewPager.setCurrentItem(1,true);
                        mReturnGoodsFragment.setUserVisibleHint(true);
                        break;
                    case PURCHASE_IN:
                        viewPager.setCurrentItem(2,true);
                        mPurchaseInFragment.chooseConfrimedStatu();
                        mPurchaseInFragment.setUserVisibleHint(true);
                        break;
                    case PURCAASE_OUT:
                        viewPager.setCurrentItem(3,true);
                        mPurchaseOutFragment.chooseConfrimedStatu();
                        mPurchaseOutFragment.setUserVisibleHint(true);
                        break;
                }
                // Clearing makes each request one-shot, so later visibility changes fall back to
                // the current page.
                BillingDataManager.getInstance().showOrderPageEnum = null;
            }
        }, 300);

    }

    private OrderListType getOrderListType() {
        OrderListType type;
        // The host class picks the mode; a null or any other host falls back to ALL_ORDER.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            type = OrderListType.ALL_ORDER;
        } else if (getActivity() != null && getActivity() instanceof OrderListActivity) {
            type = OrderListType.SALE_ORDER;
        } else if (getActivity() != null && getActivity() instanceof PurchaseListActivity) {
            // Side effect: the purchase-only pages sit at pager positions 0 and 1, so logical
            // indices are offset by 2.
            subIndex = 2;
            type = OrderListType.PURCHASE_ORDER;
        } else {
            type = OrderListType.ALL_ORDER;
        }
        return type;
    }

}
