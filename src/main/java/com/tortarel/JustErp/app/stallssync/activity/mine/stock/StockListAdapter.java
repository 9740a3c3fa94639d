/*
 * Shows one stock record per row, from a list of StockBean objects: the name, identifiers, spec
 * text and five stock quantities, plus a picture whose URL is passed to the hosting BaseActivity
 * to load. Each newly inflated row stores a HoldView as its tag, so a recycled row reuses the
 * looked-up child views instead of searching for them again. changeListData swaps in a new list
 * and asks the list to redraw.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;

/**
 * 
 * @描述： 库存
 */

public class StockListAdapter extends BaseAdapter
{

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<StockBean>mStockBeanList;
	
	public StockListAdapter(Context context,ArrayList<StockBean>mStockBeanList)
	{
		this.mContext=context;
		this.mStockBeanList=mStockBeanList;
		notifyDataSetChanged();
		this.inflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount()
	{
		// A null list and an empty list both count as zero rows, so the list view never asks
		// getView for a position in either case.
		return mStockBeanList!=null&&mStockBeanList.size()>0?mStockBeanList.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null instead of throwing when there is no data to index into.
		return mStockBeanList!=null&&mStockBeanList.size()>0?mStockBeanList.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later changes to that
	 * list show up at the next redraw.
	 */
	public void changeListData(ArrayList<StockBean>mStockBeanList)
	{
		this.mStockBeanList=mStockBeanList;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// getView relies on getCount, because the list view only requests positions below the
		// count.
		StockBean bean=mStockBeanList.get(position);
		HoldView holdView;
		if(convertView != null)
		{
			// The tag was set when this row was first inflated, so the cast always finds a
			// HoldView here.
			holdView=(HoldView)convertView.getTag();

		}
		else
		{
			convertView=inflater.inflate(R.layout.item_stocklist, null);
			holdView=new HoldView(convertView);
			convertView.setTag(holdView);
		}
		holdView.nameText.setText(bean.sku_name);
		holdView.styleIdText.setText(bean.sku_iid);
		holdView.skuIdText.setText(bean.SkuId);
		holdView.styleText.setText(bean.Pv);
		holdView.zaikuStockText.setText(bean.Qty);
		holdView.suodingStockText.setText(bean.OrderLock);
		holdView.keyongStockText.setText(bean.Orderable);
		holdView.caigouStockText.setText(bean.PurchaseQty);
		holdView.anquanStockText.setText(bean.MinQty);
		// The context is cast to BaseActivity on the next line to load the picture, so this
		// adapter must be built with a BaseActivity or it throws ClassCastException.
		String pic=bean.sku_pic;
		((BaseActivity)mContext).gotoShowImgActUrl(pic,holdView.goodImg);
		return convertView;
	}
	/**
	 * Holds each row's child views after the first lookup, so recycled rows skip findViewById.
	 */
	class HoldView{
		private TextView nameText,styleIdText,skuIdText,styleText;//款名称，货号，商家编号，规格
		private TextView keyongStockText,suodingStockText,zaikuStockText,caigouStockText;//可用，锁定，在库，采购
		private TextView anquanStockText;//安全库存
		private ImageView goodImg;
		public HoldView(View v)
		{
			nameText=(TextView)v.findViewById(R.id.tv_name);
			styleIdText=(TextView)v.findViewById(R.id.tv_styleid);
			skuIdText=(TextView)v.findViewById(R.id.tv_skuid);
			styleText=(TextView)v.findViewById(R.id.tv_style);

			nameText=(TextView)v.findViewById(R.id.tv_name);

			keyongStockText=(TextView)v.findViewById(R.id.tv_keyong);
			caigouStockText=(TextView)v.findViewById(R.id.tv_caigou);
			zaikuStockText=(TextView)v.findViewById(R.id.tv_zaiku);
			suodingStockText=(TextView)v.findViewById(R.id.tv_suoding);
			anquanStockText=(TextView)v.findViewById(R.id.tv_anquan);

			goodImg=(ImageView)v.findViewById(R.id.iv_good);
		}
	}
}
