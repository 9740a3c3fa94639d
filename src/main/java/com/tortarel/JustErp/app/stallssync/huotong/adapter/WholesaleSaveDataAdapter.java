/*
 * Backs a ListView of held wholesale orders and lets the user delete one after confirmation.
 * getView reuses rows through the HoldView holder stored in each row's tag. The delete icon's tag
 * carries the bound model, so a click acts on the order the row currently shows. A confirmed
 * delete posts the order key to a role-specific server endpoint; on success it removes the model
 * from dataList and, if set, from allList, then refreshes. The Context passed in must be an
 * ErpWholeSaleSaveDataActivity, since the constructor casts it.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ErpWholeSaleSaveDataActivity;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.WholesaleSaveDataModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单列表
 */

public class WholesaleSaveDataAdapter extends BaseAdapter {
    private ErpWholeSaleSaveDataActivity mContext;
    /**
     * Holds the caller's list itself, not a copy, so removals made here are seen by whoever passed
     * it in.
     */
    List<WholesaleSaveDataModel> dataList = new ArrayList<WholesaleSaveDataModel>();
    /**
     * Optional second list kept in step on delete; while it is null, deletions touch only
     * dataList.
     */
    private List<WholesaleSaveDataModel> allList;


    public WholesaleSaveDataAdapter(Context context, List<WholesaleSaveDataModel> menuList) {
        this.mContext = (ErpWholeSaleSaveDataActivity) context;
        this.dataList = menuList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return dataList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Positions double as ids, so an id changes when an earlier row is removed.
        return arg0;
    }

    public void changeListData(List<WholesaleSaveDataModel> menuList) {
        // Replaces the shown list by reference and redraws; deleteSaveData passes the same list
        // back in just to trigger the redraw.
        dataList = menuList;
        notifyDataSetChanged();
    }

    public void setAllList(List<WholesaleSaveDataModel> allList) {
        this.allList = allList;
    }

    public List<WholesaleSaveDataModel> getDataList() {
        return dataList;
    }


    class HoldView {
        public TextView mDate;
        public TextView mInfo;
        public TextView mRemark;
        public TextView mDrp;
        public TextView mSkUCountText;
        public TextView userText;
        ImageView mDelete;
        public TextView drpText;

        public HoldView(View convertView) {
            mDate = (TextView) convertView.findViewById(R.id.wholesale_savedata_date);
            mInfo = (TextView) convertView.findViewById(R.id.wholesale_savedata_shopinfo);
            mRemark = (TextView) convertView.findViewById(R.id.wholesale_savedata_remark);
            mDrp = (TextView) convertView.findViewById(R.id.wholesale_savedata_drp);

            mSkUCountText = (TextView) convertView.findViewById(R.id.tv_sku_count);
            userText = (TextView) convertView.findViewById(R.id.tv_user);


            mDelete = (ImageView) convertView.findViewById(R.id.wholesale_savedata_delete);
            drpText = (TextView) convertView.findViewById(R.id.tv_drp);

            // Registered once per holder; the model is read from the view tag at click time, not
            // captured, so recycling a row never points the click at an older order.
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final WholesaleSaveDataModel info = (WholesaleSaveDataModel) view.getTag();
                    DialogJst.sendConfrimMessage(mContext , "确认删除？" , new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            deleteSaveData(info.mKey , info);
                        }
                    } , null);
                }
            });
        }

        public void bindView(WholesaleSaveDataModel info) {
            mDate.setText("" + info.mDate);
            if (MainActivity.type == Type.SUPPLIER) {
                mDrp.setText("" + info.mDrp_name);
                drpText.setText("分销商：");
            } else {
                mDrp.setText("" + info.supplier_name);
                drpText.setText("供应商：");
            }
            // The null remark is replaced on the model itself, so the row shows blank instead of
            // the text "null" that string concatenation would give; the other fields are not
            // normalized this way.
            if (info.mRemark == null) {
                info.mRemark = "";
            }
            mRemark.setText("" + info.mRemark);
            mInfo.setText("" + info.mSkuSmg);
            mSkUCountText.setText("" + info.skucount);
            userText.setText("" + info.user_name);
            // Sets the tag the delete listener reads; without it a click would get a null model.
            mDelete.setTag(info);
        }
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        final WholesaleSaveDataModel info = dataList.get(arg0);
        HoldView holdView;
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            // Inflates with a null parent, so no ListView layout params are applied; the holder is
            // stored in the tag so later calls skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_wholesale_savedata_item, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        }
        holdView.bindView(info);

        return convertView;
    }

    private void deleteSaveData(String mKey, final WholesaleSaveDataModel info) {
        List<Object> list = new ArrayList<Object>();
        list.add(mKey);

        String url;
        // Suppliers and distributors use different endpoints; both receive the method name
        // DeleteHang and a one-element list holding the key.
        if (MainActivity.type == Type.SUPPLIER) {
            url = "/app/storefront/bill/sale_new.aspx";
        } else {
            url = "/app/storefront/drpbill/sale_new.aspx";
        }

        WMSHttpUtil.postObject(url, "DeleteHang", list, mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                    // On failure nothing changes and no message is shown; on success remove drops
                    // the first element equal to info from each list.
                    if (jsonObj.IsSuccess) {
                        dataList.remove(info);
                        changeListData(dataList);
                        if (allList != null) {
                            allList.remove(info);
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mContext, e, ErrorInfoUtil.LEVEL_FATAL);
                }
            }
        });
    }
}
