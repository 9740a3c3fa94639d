/*
 * Holds the single in-memory order being built: goods grouped by item id (i_id), then by color and
 * bill type (sale or return), with flat totals that are recomputed from that tree. addGoods and
 * parseHangOrder both merge color groups into goodsArray through handleSaleSkus and then call
 * calculateQtyAndAmount, which rebuilds allSkuArray, the quantities and totalAmount, and then
 * fires the registered listener. The static orderTypeEnum and MainActivity.type decide which price
 * is summed and which server endpoint getSkusByIId calls. The current distributor goes through
 * setDrpModel, which tracks changes, and clear() falls back to the walk-in distributor that
 * initSankeDrp loads from the server.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.fragment.RequestManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.HangModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.OnDataChangeListener;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.SaleOrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车、议价的增加等操作
 */
public class BillingDataManager
{
	/**
	 * Created lazily by getInstance and dropped by destory, so the next getInstance call builds a
	 * fresh instance with default field values.
	 */
	private static BillingDataManager billingDataManager;
	/**
	 * 订单类型，进销/采购
	 **/
	public static OrderTypeEnum orderTypeEnum = OrderTypeEnum.SALE_ORDER;
	/**
	 * 进销订单时的订单类型（发货/退货）
	 **/
	public SaleOrderTypeEnum saleOrderTypeEnum = SaleOrderTypeEnum.PFKD;
	/// <summary>
	/// 总金额
	/// </summary>
	public String totalAmount;
	/// <summary>
	/// 销售的数量
	/// </summary>
	public int saleQty;
	/// <summary>
	/// 退货的数量
	/// </summary>
	public int returnQty;
	public String remark = "";
	/**
	 * Walk-in distributor filled in by initSankeDrp; clear() makes it current again, so it must be
	 * loaded before clear() can restore a distributor.
	 */
	public DrpModel sankedrpModel;
	/**
	 * Current distributor; written only through setDrpModel so that changes are detected.
	 */
	private DrpModel drpModel;
	/**
	 * Last non-null distributor seen by setDrpModel, compared by value to decide whether the
	 * distributor really changed.
	 */
	private DrpModel lastDrpModel;
	public SupplierModel supplierModel;

	public String so_id; // 销售单的id
	public String as_id;

	/**
	 * hasOrder treats an empty value or "0" here as no existing order.
	 */
	public String order_id;
	/**
	 * Set by parseHangOrder to the key of the held order being reloaded; clear() empties it.
	 */
	public String hangKey; // 挂单时的接单号
	public String ioid; // 采购入单号
	public String purchaseids;
	/**
	 * Tree of goods: each entry is one i_id, holding color groups, each holding SkuCheckModel rows
	 * whose checked_qty is positive for sales and negative for returns.
	 */
	public ArrayList<GoodsColorSortModel> goodsArray = new ArrayList<>(); //进销买家和商家、采购均以iid进行展示添加
	/**
	 * Flat copy of every sku in goodsArray, rebuilt by calculateQtyAndAmount; getSkuIds reads it,
	 * so it is stale until that method runs after a change.
	 */
	public ArrayList<SkuCheckModel> allSkuArray = new ArrayList<>();

	public boolean clearSearchData = false; // 清空搜索数据
	public boolean clearScanSearchData = false; // 清空扫码数据

	public PrintTypeEnum showOrderPageEnum = null; // 打印后显示订单支付页面

	/// <summary>
	/// 是否是更新单据
	/// </summary>
	public boolean isUpdatingOrder = false;
	public boolean showSupplier = false; // 供应商列表点击单据查看后回退到供应商
	public boolean showBasePrice = false;
	public boolean showCostPrice = true; // 是否显示成本价
	public boolean showCheckStock = true; // 是否显示库存情况

	public boolean isManagerRole = false; // 账号是否为管理员角色
	/**
	 * Set to true by setDrpModel when the distributor value differs from the previous one; nothing
	 * in this class sets it back to false.
	 */
	public boolean isDrpHasChanged = false; // 是否已切换了分销
	public boolean fromScanRightOrder = false; // 是否是从扫码界面跳转到订单界面，点击后退按钮应该回到扫码界面，而不是商品选择界面
	/**
	 * Reset to false by clear().
	 */
	public boolean hasJustBinded = false; // 是否刚才才参加了绑定(刚才绑定了商家后显示的是选择分销的页面，这时候点击后退应该到登录页面，要不然会一直循环)
	public String copyOrderId = "";

	private BillingDataManager() {}

	/**
	 * The first call only records the distributor, even if it is null. Later calls with a non-null
	 * model whose value differs raise isDrpHasChanged. A null argument clears drpModel but leaves
	 * lastDrpModel and the flag as they are.
	 */
	public void setDrpModel(DrpModel drpModel) {
		this.drpModel = drpModel;
		if (lastDrpModel == null) {
			lastDrpModel = drpModel;
		} else {
			// Compares by value rather than by reference, so a newly built DrpModel for the same
			// distributor, as made in parseHangOrder, does not count as a change.
			if (drpModel != null && !lastDrpModel.value.equals(drpModel.value)) {
				isDrpHasChanged = true;
				lastDrpModel = drpModel;
			}
		}
	}

	public DrpModel getDrpModel() {
		return drpModel;
	}

	public static BillingDataManager getInstance()
	{
		if (BillingDataManager.billingDataManager == null)
		{
			BillingDataManager.billingDataManager = new BillingDataManager();
		}
		return BillingDataManager.billingDataManager;
	}

	/**
	 * clear() runs first, so the listener is notified with zeroed totals before the instance is
	 * released.
	 */
	public void destory()
	{
		clear();
		billingDataManager = null;
	}

	/**
	 * Resets the order contents, the ids and the order type. The display and role flags
	 * (showCostPrice, isManagerRole, isUpdatingOrder and the like) and isDrpHasChanged are left as
	 * they are.
	 */
	public void clear()
	{
		goodsArray.clear();
		allSkuArray.clear();
		saleQty = 0;
		returnQty = 0;
		totalAmount = "0";
		remark = "";
		//先设置为散客,lastDrpModel也会被设置
		setDrpModel(sankedrpModel);
		supplierModel = null;
		// orderTypeEnum is static, so this reset affects every reader of the field, not just this
		// instance.
		orderTypeEnum = OrderTypeEnum.SALE_ORDER;
		saleOrderTypeEnum = SaleOrderTypeEnum.PFKD;
		order_id = "";
		as_id = "";
		so_id = "";
		hangKey = "";
		purchaseids = "";
		ioid = "";
		copyOrderId = "";
		hasJustBinded = false;
		// Lets the listener redraw the now empty counts; the totals are set directly above rather
		// than recomputed.
		notifyQtyRefresh();
	}

	/**
	 * Expects a non-empty list whose groups all belong to one i_id, with at least one sku in the
	 * first group, because handleSaleSkus reads the item id and name from that sku.
	 */
	public void addGoods(ArrayList<ColorSkusModel> colorSortModels) {
		handleSaleSkus(colorSortModels);
		calculateQtyAndAmount();
	}

	public void notifyQtyRefresh() {
		if (onDataChangeListener != null)
		{
			onDataChangeListener.onDataChanged();
		}
	}

	/**
	 * Example: order_id "0" with as_id "" gives false; order_id "123" or any non-empty as_id gives
	 * true.
	 */
	public boolean hasOrder() {
		return (!StringUtil.isEmpty(order_id) && !order_id.equalsIgnoreCase("0")) || !StringUtil.isEmpty(as_id);
	}


	/**
	 * 处理买家添加的商品
	 * @param colorSortModels
	 */
	private void handleSaleSkus(ArrayList<ColorSkusModel> colorSortModels) {
		// The item id and name come only from the first sku of the first group, so callers must
		// pass groups for a single item; handleData splits by i_id for this reason.
		String i_id = colorSortModels.get(0).skus.get(0).i_id;
		String name = colorSortModels.get(0).skus.get(0).name;
		//同个i_id下的单
		GoodsColorSortModel goodsColorSortModel = getSameIIdGoodsModel(goodsArray, i_id);
		//更改或者添加一个颜色下的列表
		if (goodsColorSortModel == null) {
			// A new item keeps the passed list itself as its color groups, so later merges into
			// this item change the caller's list too.
			goodsColorSortModel = createGoodsColorSortModel(name, i_id, colorSortModels);
			goodsArray.add(goodsColorSortModel);
		} else {
			//循环该颜色下的单（销售or退货）
			for (ColorSkusModel colorSkusModel : colorSortModels) {
				//合并数据
				//找出相同颜色和相同billtype的数据
				ColorSkusModel existColorSkuModel = getSameColorAndSameBillTypeSkusModel(goodsColorSortModel, colorSkusModel);
				// A group with the same color and bill type already exists, so the incoming skus
				// are merged one by one into it.
				if (existColorSkuModel != null) {
					//循环该颜色下的数据
					for (SkuCheckModel skuModel : colorSkusModel.skus) {
						//找出相同的单
						SkuCheckModel filterSku = getSameSku(goodsColorSortModel, skuModel);
						if (filterSku != null) {
							//累加选择的数量，更新库存数量
							filterSku.checked_qty += skuModel.checked_qty;
							if (!StringUtil.isEmpty(skuModel.stock_qty)) {
								filterSku.stock_qty = skuModel.stock_qty;
							}
						} else {
							// Skus not found by sku_id and bill type are added to the matched
							// group.
							existColorSkuModel.skus.add(skuModel);
						}
					}
				} else {
					//找出相同颜色的单
					ColorSkusModel filterColorSkuModel =  getSameColoSkusModel(goodsColorSortModel, colorSkusModel);
					// The same color exists with the other bill type. Inserting after a sale
					// group, or before a return group, keeps the sale group first. Example: [Red
					// SALE] plus Red RETURN gives index 0, inserted at 1, so [Red SALE, Red
					// RETURN]; [Red RETURN] plus Red SALE is inserted at 0, with the same result.
					if (filterColorSkuModel != null) {
						int index = goodsColorSortModel.colorSortModels.indexOf(filterColorSkuModel);
						if (filterColorSkuModel.billType == BillType.SALE) {
							goodsColorSortModel.colorSortModels.add(index + 1, colorSkusModel);
						} else {
							goodsColorSortModel.colorSortModels.add(index, colorSkusModel);
						}
					} else {
						// A color not yet present is appended after all existing groups of the
						// item.
						goodsColorSortModel.colorSortModels.add(colorSkusModel);
					}
				}

			}

		}
	}

	/**
	 * Returns the first group matching both color and bill type, or null.
	 */
	private ColorSkusModel getSameColorAndSameBillTypeSkusModel(GoodsColorSortModel goodsColorSortModel, ColorSkusModel filiterColorSkusModel) {
		ColorSkusModel existColorSkusModel = null;

		for (ColorSkusModel colorSkusModel : goodsColorSortModel.colorSortModels) {
			if (colorSkusModel.color.equals(filiterColorSkusModel.color) && colorSkusModel.billType == filiterColorSkusModel.billType) {
				existColorSkusModel = colorSkusModel;
				break;
			}
		}
		return existColorSkusModel;
	}

	/**
	 * 获取颜色相同的选中商品Model
	 * @param goodsColorSortModel
	 * @param filiterColorSkusModel
	 * @return
     */
	private ColorSkusModel getSameColoSkusModel(GoodsColorSortModel goodsColorSortModel, ColorSkusModel filiterColorSkusModel) {
		// Matches on color only, so it returns whichever group of that color comes first, sale or
		// return.
		ColorSkusModel existColorSkuModel = null;

		for (ColorSkusModel colorSkusModel : goodsColorSortModel.colorSortModels) {
			if (colorSkusModel.color.equals(filiterColorSkusModel.color)) {
				existColorSkuModel = colorSkusModel;
				break;
			}
		}
		return existColorSkuModel;
	}

	private GoodsColorSortModel createGoodsColorSortModel(String name, String i_id, ArrayList<ColorSkusModel> colorSortModels) {
		GoodsColorSortModel colorSortModel = new GoodsColorSortModel();
		colorSortModel.name = name;
		colorSortModel.i_id = i_id;
		colorSortModel.colorSortModels = colorSortModels;
		return colorSortModel;
	}

	/**
	 * Linear search by i_id; returns the first matching item or null.
	 */
	private GoodsColorSortModel getSameIIdGoodsModel(ArrayList<GoodsColorSortModel> goodsColorSortModels, String i_id) {
		GoodsColorSortModel existColorSortModel = null;
		for (GoodsColorSortModel goodsColorSortModel: goodsColorSortModels) {
			if (goodsColorSortModel.i_id.equals(i_id)) {
				existColorSortModel = goodsColorSortModel;
				break;
			}
		}
		return existColorSortModel;
	}

	/**
	 * 获取颜色、sku_id、billtype都相同的sku
	 * @param goodsColorSortModel  商品的model
	 * @param filiterSkuModel 过滤的SkuCheckModel
	 * @return
     */
	private SkuCheckModel getSameSku(GoodsColorSortModel goodsColorSortModel, SkuCheckModel filiterSkuModel) {
		SkuCheckModel existSkuModel = null;

		// A sku from another item can never match, so the group scan is skipped.
		if (!goodsColorSortModel.i_id.equals(filiterSkuModel.i_id)) {
			return null;
		}

		for (ColorSkusModel colorSkusModel : goodsColorSortModel.colorSortModels) {
			// Only groups of the sku's own color are searched; the match then also requires an
			// equal sku_id and bill type.
			if (colorSkusModel.color.equals(filiterSkuModel.color)) {
				for (SkuCheckModel skuModel : colorSkusModel.skus) {
					if (skuModel.sku_id.equals(filiterSkuModel.sku_id) && skuModel.billType == filiterSkuModel.billType) {
						existSkuModel = skuModel;
						break;
					}
				}
				// 同一颜色可能有销售和退货两组，未找到时继续查找下一组
				if (existSkuModel != null) {
					break;
				}
			}
		}
		return existSkuModel;
	}

	/**
	 * 将Skus按颜色分类，组成ColorSkuModel
	 */
	public ArrayList<ColorSkusModel> getColorSkusModels(ArrayList<SkuCheckModel> skus)
	{
		// First pass: normalise each sku and collect its color once, in first-seen order, so the
		// groups come out in the order the skus arrived.
		ArrayList<String> colors = new ArrayList<>();
		for (SkuModel skuModel : skus)
		{
			// The loop variable is declared as SkuModel, so this call resolves to the SkuModel
			// overload. Example: properties_value "Red;M" with an empty color leaves color "Red"
			// and size "M".
			setSkuColorAndSize(skuModel);
			// Default color label used when neither color nor properties_value supply one.
			String colorStr = "均色";
			if (!StringUtil.isEmpty(skuModel.color))
			{
				colorStr = skuModel.color;
			} else {
				// Fallback for a sku whose color is still empty after normalisation: take the text
				// before the first ';', or else mark the sku as a single default color without a
				// size.
				if (!StringUtil.isEmpty(skuModel.properties_value)) {
					if (skuModel.properties_value.contains(";")) {
						colorStr = skuModel.properties_value.split(";")[0];
					} else {
						skuModel.color = "均色";
						skuModel.size = " ";
						skuModel.properties_value = "均色; ";
						skuModel.hasSize = false;
					}
				} else { //没有属性值的数据都为均色
					skuModel.color = "均色";
					skuModel.size = " ";
					skuModel.properties_value = "均色; ";
					skuModel.hasSize = false;
				}

			}
			if (!colors.contains(colorStr))
			{
				colors.add(colorStr);
			}
		}

		// Second pass: for each collected color, gather the skus whose color, or whose
		// properties_value text before ';', equals it. The bill type is not set here; handleData
		// sets it afterwards.
		ArrayList<ColorSkusModel> colorSkusModels = new ArrayList<>();
		for (int i = 0; i < colors.size(); i++)
		{
			String color = colors.get(i);
			String pic = "";
			// 每种颜色下可选择的和已选择的SkuModel
			ArrayList<SkuCheckModel> checkSkus = new ArrayList<>();
			for (int j = 0; j < skus.size(); j++)
			{
				SkuCheckModel skuModel = skus.get(j);
				// Resets the working price to the sale price for every sku, on every color pass.
				skuModel.tempPrice = skuModel.sale_price;
				if (!StringUtil.isEmpty(skuModel.color) && color.equals(skuModel.color))
				{
					checkSkus.add(skuModel);
					// The group picture is taken from the first matching sku that has a non-empty
					// pic.
					if (StringUtil.isEmpty(pic)) pic = skuModel.pic;
				} else if (!StringUtil.isEmpty(skuModel.properties_value) &&
						skuModel.properties_value.contains(";") &&
						color.equals(skuModel.properties_value.split(";")[0]))
				{
					checkSkus.add(skuModel);
					if (StringUtil.isEmpty(pic)) pic = skuModel.pic;
				}
			}
			ColorSkusModel colorSkuSmodel = new ColorSkusModel();
			colorSkuSmodel.color = color;
			colorSkuSmodel.pic = pic;
			colorSkuSmodel.skus = checkSkus;
			colorSkusModels.add(colorSkuSmodel);
		}
		return colorSkusModels;
	}

	/**
	 * 计算总金额和销售数量
	 */
	public void calculateQtyAndAmount()
	{
		// Everything is recomputed from goodsArray on each call, so totals never drift from the
		// tree after merges or removals.
		totalAmount = "0";
		saleQty = 0;
		returnQty = 0;

		// 全部的sku对象
		allSkuArray.clear();
		for (GoodsColorSortModel goodsModel : goodsArray)
		{
			for (ColorSkusModel colorModel : goodsModel.colorSortModels)
			{
				for (SkuCheckModel skuModel : colorModel.skus)
				{
					allSkuArray.add(skuModel);

					// The sale price is summed by default and the cost price for purchase-in
					// orders.
					String price = skuModel.sale_price;
					if (orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
						price = skuModel.cost_price;
					}
					//采购类型，价格设置为采购价
					if (orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
						price = skuModel.cost_price;
					}

					// Positive quantities count as sales; zero-quantity skus still go into
					// allSkuArray but add nothing to the totals.
					if (skuModel.checked_qty > 0) {
						saleQty += skuModel.checked_qty;
						String curPrice = CurrencyUtil.multiplyBigDecimal(skuModel.checked_qty + "", price);
						totalAmount = CurrencyUtil.addBigDecimal(totalAmount, curPrice);
					}
					// Negative quantities build returnQty as a value of zero or below, and their
					// negative amounts lower the total. Example: 3 × 10 sold and -1 × 10 returned
					// give saleQty 3, returnQty -1 and a total of 20.
					if (skuModel.checked_qty < 0) {
						returnQty += skuModel.checked_qty;
						String curPrice = CurrencyUtil.multiplyBigDecimal(skuModel.checked_qty + "", price);
						totalAmount = CurrencyUtil.addBigDecimal(totalAmount, curPrice);
					}
				}
			}
		}
		// Notifies only after all three totals are final.
		notifyQtyRefresh();
	}

	/**
	 * 删除
	 *
	 * @param colorSkusModel
	 */
	public boolean removeColorSku(ColorSkusModel colorSkusModel)
	{
		// Groups are matched by reference, not by content. Totals are not recomputed here, so
		// callers follow up with calculateQtyAndAmount.
		for (GoodsColorSortModel goodsModel : goodsArray)
		{
			for (ColorSkusModel colorModel : goodsModel.colorSortModels)
			{
				if (colorModel == colorSkusModel)
				{
					goodsModel.colorSortModels.remove(colorModel);
					// Leaves the inner loop right after removing, so the list being iterated is
					// not walked further after the change.
					break;
				}
			}
			// Returns true only when the removal emptied the item and the item itself was removed.
			// Returning at once also stops the outer loop after goodsArray changed. Removing a
			// group from an item that still has others gives false.
			if (goodsModel.colorSortModels.isEmpty())
			{
				goodsArray.remove(goodsModel);
				return true;
			}
		}
		return false;
	}

		/**
	 * 查找选中的sku
	 */
	public ArrayList<SkuCheckModel> getSelectedSkus() {
		ArrayList<SkuCheckModel> skus = new ArrayList<>();
		for (GoodsColorSortModel goodsModel : goodsArray) {
			for (ColorSkusModel colorModel : goodsModel.colorSortModels) {
				for (SkuCheckModel skuModel : colorModel.skus) {
					// Any non-zero quantity counts, so return rows (negative quantities) are
					// included along with sales.
					if (skuModel.checked_qty != 0) {
						skus.add(skuModel);
					}
				}
			}
		}
		return skus;
	}

	/**
	 * 获取所有Sku的ID拼接字符串
	 */
	public String getSkuIds()
	{
		ArrayList<String> ids = new ArrayList<>();
		String resultId = "";
		// Example: skus with ids A, B, A give "A,B". With no skus the result is the empty string.
		for (SkuCheckModel skuModel : allSkuArray)
		{
			if (!ids.contains(skuModel.sku_id)){
				ids.add(skuModel.sku_id);
			}

		}
		if (ids.size() > 0) {
			for (String id : ids) {
				resultId += id + ",";
			}
			// Drops the trailing comma left by the loop.
			resultId = resultId.substring(0, resultId.length() - 1);
		}
		return resultId;
	}

	/**
	 * 加载挂单
	 * @param hangKey
	 * @param tag
	 */
	public void parseHangOrder(String hangKey, String tag) {
		//先清除之前的单据
		clear();
		// 挂单时的接单号
		this.hangKey = hangKey;
		// The tag is a JSON object describing the held order.
		JSONObject object = JSON.parseObject(tag);
		HangModel model;
		// Buyer accounts read only the supplier, the key and the skus, and rebuild the supplier
		// from them; ids, remark and distributor stay as clear() left them.
		if (MainActivity.type == Type.BUYER) {
			model = new HangModel();
			model.supplier_id = object.getString("supplier_id");
			model.supplier_name = object.getString("supplier_name");
			model.key = object.getString("key");
			model.skus = JSON.parseArray(object.getString("skus"), SkuCheckModel.class);
			//补充供应商
			supplierModel = new SupplierModel();
			supplierModel.supplier_id = model.supplier_id;
			supplierModel.name = model.supplier_name;

			String key = model.key;
		} else {
			// Other accounts map the whole object onto HangModel, so ids, remark and skus come
			// from matching JSON fields.
			model = JSON.parseObject(object.toJSONString(), HangModel.class);
			//如果是json串中包含某个字段，则特殊处理
			if (object.containsKey("drp_co_id")) {
				DrpModel drpModel = new DrpModel(object.getString("drp_co_id"), object.getString("drp_co_name"));
				setDrpModel(drpModel);

				//退货挂单，数量改为负数
				if (object.containsKey("type") && object.getString("type").equalsIgnoreCase("return") && model.skus != null) {
					for (SkuCheckModel skuCheckModel : model.skus) {
						if (skuCheckModel.checked_qty > 0) {
							skuCheckModel.checked_qty = -skuCheckModel.checked_qty;
						}
						skuCheckModel.billType = BillType.RETURN;
					}
				}

			} else {
				DrpModel drpModel = new DrpModel(model.drp_id, model.drp_name);
				setDrpModel(drpModel);
			}


			order_id = model.order_id;
			as_id = model.as_id;
			ioid = model.ioid;
			purchaseids = model.purchaseids;
			remark = model.remark;

			orderTypeEnum = OrderTypeEnum.SALE_ORDER;
		}
		// Skus are split by sign, and zero-quantity skus are dropped. The sign rule overrides any
		// bill type set earlier.
		if (model.skus != null) {
			ArrayList<SkuCheckModel> saleList = new ArrayList<>();
			ArrayList<SkuCheckModel> returnList = new ArrayList<>();
			for (SkuCheckModel skuModel : model.skus) {
				// Normalising first guarantees a color for the grouping in getColorSkusModels.
				setSkuColorAndSize(skuModel);
				if (skuModel.checked_qty > 0) {
					skuModel.billType = BillType.SALE;
					saleList.add(skuModel);
				}
				if (skuModel.checked_qty < 0) {
					returnList.add(skuModel);
					skuModel.billType = BillType.RETURN;
				}
			}

			// Sales are merged before returns, so each return group lands after the sale group of
			// the same color.
			handleData(saleList, BillType.SALE);
			handleData(returnList, BillType.RETURN);
		}



		// 重新计算总额
		calculateQtyAndAmount();
	}

	/**
	 * Each distinct i_id is grouped by color, tagged with the given bill type and merged
	 * separately, because handleSaleSkus takes the item id from the first sku it receives.
	 */
	private void handleData(ArrayList<SkuCheckModel> datas, BillType type) {
		ArrayList<String> iIds = getIIdArray(datas);

		ArrayList<SkuCheckModel> skuModels = null;
		for (String i_id: iIds) {
			skuModels = getSameIIdSkus(i_id, datas);
			ArrayList<ColorSkusModel> colorSkusModels = getColorSkusModels(skuModels);
			for (ColorSkusModel colorSkusModel : colorSkusModels) {
				colorSkusModel.billType = type;
			}
			handleSaleSkus(colorSkusModels);
		}
	}


	/**
	 * Distinct item ids in first-seen order.
	 */
	private ArrayList<String> getIIdArray(ArrayList<SkuCheckModel> skuModels) {
		ArrayList<String> iIds = new ArrayList<>();
		for (SkuCheckModel skuModel : skuModels) {
			if (!iIds.contains(skuModel.i_id)) {
				iIds.add(skuModel.i_id);
			}
		}
		return iIds;
	}

	private ArrayList<SkuCheckModel> getSameIIdSkus(String i_id, ArrayList<SkuCheckModel> datas) {
		ArrayList<SkuCheckModel> skuModels = new ArrayList<>();
		for (SkuCheckModel skuModel : datas) {
			if (skuModel.i_id.equals(i_id)) {
				skuModels.add(skuModel);
			}
		}
		return skuModels;
	}

	/**
	 * Posts a CustomerList request filtered by status and type. The walk-in distributor is stored
	 * only when the response contains guest_co_id.
	 */
	public void initSankeDrp(final Activity activity, final DBManager.OnDBLoadSuccessListener onLoadSuccessListener)
	{
		List<Object> params = new ArrayList<>();
		JSONObject sendObj = new JSONObject();
		sendObj.put("status", "Confirmed");
		sendObj.put("type", "partner_a");
		params.add(sendObj.toJSONString());
		JustRequestUtil.post(activity, "/app/storefront/user/user.aspx", "CustomerList", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onSuccess(String object, String message)
					{
						JSONObject data = JSON.parseObject(object);
						if(data != null && data.containsKey("guest_co_id"))
						{
							DrpModel sankedrpModel = new DrpModel(data.getString("guest_co_id"), "散客");
							// Becomes the current distributor and is remembered as sankedrpModel,
							// so a later clear() can revert to it.
							setDrpModel(sankedrpModel);
							BillingDataManager.this.sankedrpModel = sankedrpModel;
							// The listener fires only when guest_co_id was found. A response
							// without it calls neither of the listener's methods.
							if(onLoadSuccessListener != null)
							{
								onLoadSuccessListener.onSuccess();
							}
						}

					}

					@Override
					public void onFailure(int errorCode, String msg)
					{
						// On failure an error dialog is shown and the listener is not called.
						DialogWinow.showError(activity, msg);
					}
				});
	}

	/**
	 * A single listener; setting a new one replaces the old.
	 */
	OnDataChangeListener onDataChangeListener;
	public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
		this.onDataChangeListener = onDataChangeListener;
	}

	/**
	 * 解析属性值，补全颜色和尺码
	 */
	public void setSkuColorAndSize(SkuCheckModel skuModel) {
		//商品如果没有属性值，默认为均色
		if (StringUtil.isEmpty(skuModel.properties_value)) {
			// Example: an empty value becomes "均色; " with hasSize false, and ends up as "均色" after
			// the last step.
			skuModel.properties_value = "均色; ";
			skuModel.hasSize = false;
		}
		// Example: "Red" becomes "Red; ", so the size part is a single space.
		if (!skuModel.properties_value.contains(";")) {
			skuModel.properties_value = skuModel.properties_value + "; ";
			skuModel.hasSize = false;
		}
		if (skuModel.properties_value.contains(";")) {
			String[] props = skuModel.properties_value.split(";");
			// split drops trailing empty parts, so "Red;" gives a length of 1 and is padded to
			// "Red; ".
			if (props.length == 1) {
				skuModel.properties_value = skuModel.properties_value + " ";
				skuModel.hasSize = false;
			}
		}

		// Color and size are taken from the text around the first ';' only when one of them is
		// missing. Example: "Red;M" gives color "Red" and size "M".
		if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
			skuModel.color = skuModel.properties_value.substring(0, skuModel.properties_value.indexOf(";"));
			skuModel.size = skuModel.properties_value.substring(skuModel.properties_value.indexOf(";") + 1, skuModel.properties_value.length());
		}

		if (!skuModel.hasSize) {
			// Without a size the separator is stripped, so "Red; " becomes "Red". Values holding a
			// real size keep their separator.
			skuModel.properties_value = skuModel.properties_value.replace("; ", "");
		}
	}

	/**
	 * The same normalisation as the SkuCheckModel overload, for the huotong SkuModel type;
	 * getColorSkusModels reaches this one because of its loop variable's declared type.
	 */
	public void setSkuColorAndSize(SkuModel skuModel) {
		//商品如果没有属性值，默认为均色
		if (StringUtil.isEmpty(skuModel.properties_value)) {
			skuModel.properties_value = "均色; ";
			skuModel.hasSize = false;
		}
		if (!skuModel.properties_value.contains(";")) {
			skuModel.properties_value = skuModel.properties_value + "; ";
			skuModel.hasSize = false;
		}
		if (skuModel.properties_value.contains(";")) {
			String[] props = skuModel.properties_value.split(";");
			if (props.length == 1) {
				skuModel.properties_value = skuModel.properties_value + " ";
				skuModel.hasSize = false;
			}
		}

		if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
			skuModel.color = skuModel.properties_value.substring(0, skuModel.properties_value.indexOf(";"));
			skuModel.size = skuModel.properties_value.substring(skuModel.properties_value.indexOf(";") + 1, skuModel.properties_value.length());
		}

		if (!skuModel.hasSize) {
			skuModel.properties_value = skuModel.properties_value.replace("; ", "");
		}
	}

	/**
	 * The same normalisation for the SkuModel of the other model package, written with its full
	 * name because the huotong SkuModel is the imported one.
	 */
	public void setSkuColorAndSize(com.tortarel.JustErp.app.stallssync.model.SkuModel skuModel) {
		//商品如果没有属性值，默认为均色
		if (StringUtil.isEmpty(skuModel.properties_value)) {
			skuModel.properties_value = "均色; ";
			skuModel.hasSize = false;
		}
		if (!skuModel.properties_value.contains(";")) {
			skuModel.properties_value = skuModel.properties_value + "; ";
			skuModel.hasSize = false;
		}
		if (skuModel.properties_value.contains(";")) {
			String[] props = skuModel.properties_value.split(";");
			if (props.length == 1) {
				skuModel.properties_value = skuModel.properties_value + " ";
				skuModel.hasSize = false;
			}
		}

		if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
			skuModel.color = skuModel.properties_value.substring(0, skuModel.properties_value.indexOf(";"));
			skuModel.size = skuModel.properties_value.substring(skuModel.properties_value.indexOf(";") + 1, skuModel.properties_value.length());
		}

		if (!skuModel.hasSize) {
			skuModel.properties_value = skuModel.properties_value.replace("; ", "");
		}
	}

	/**
	 * The same normalisation for SkuItemModel.
	 */
	public void setSkuColorAndSize(SkuItemModel skuModel) {
		//商品如果没有属性值，默认为均色
		if (StringUtil.isEmpty(skuModel.properties_value)) {
			skuModel.properties_value = "均色; ";
			skuModel.hasSize = false;
		}
		if (!skuModel.properties_value.contains(";")) {
			skuModel.properties_value = skuModel.properties_value + "; ";
			skuModel.hasSize = false;
		}
		if (skuModel.properties_value.contains(";")) {
			String[] props = skuModel.properties_value.split(";");
			if (props.length == 1) {
				skuModel.properties_value = skuModel.properties_value + " ";
				skuModel.hasSize = false;
			}
		}

		if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
			skuModel.color = skuModel.properties_value.substring(0, skuModel.properties_value.indexOf(";"));
			skuModel.size = skuModel.properties_value.substring(skuModel.properties_value.indexOf(";") + 1, skuModel.properties_value.length());
		}

		if (!skuModel.hasSize) {
			skuModel.properties_value = skuModel.properties_value.replace("; ", "");
		}
	}

	// 根据i_id获取sku列表
	public void getSkusByIId(final Activity activity, final String i_id, final RequestManager.OnLoadSuccessListener onLoadSuccessListener)
	{
		//如果是进销没有分销，先加载散客
		if (getDrpModel() == null && orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
			// A sale order needs a distributor for LoadSkuFavorite, so the walk-in one is loaded
			// first and this method runs again. If no guest_co_id comes back, the request is never
			// sent.
			initSankeDrp(activity, new DBManager.OnDBLoadSuccessListener() {
				@Override
				public void onSuccess() {
					getSkusByIId(activity, i_id, onLoadSuccessListener);
				}
				@Override
				public void onFailed() {

				}
			});
		} else {
			List<Object> params = new ArrayList<>();

			params.add(i_id); //依据i_id查询颜色和尺码

			String controlName = "";
			// Suppliers and buyers use different endpoints; both have the
			// "#isAllowReturnValue=true" suffix appended.
			String url = (MainActivity.type == Type.SUPPLIER ? "/app/storefront/bill/sale_new.aspx" : "/app/storefront/drpbill/sale_new.aspx")
					+ "#isAllowReturnValue=true";

			// Supplier sale orders add the distributor value and supplier purchase-in orders send
			// only the i_id. Any other supplier order type leaves the control name empty and goes
			// to the ProductModel branch.
			if (MainActivity.type == Type.SUPPLIER) {
				if (orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
					controlName = "LoadSkuFavorite";
					params.add(getDrpModel().value);
				} else if (orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
					controlName = "LoadSkusByIid";
				}
			} else {
				controlName = "LoadSkus";
				// Buyer requests need supplierModel to be set already, for example by
				// parseHangOrder.
				params.add(supplierModel.supplier_id);
			}

			// These requests return a list of skus directly; the remaining case returns a
			// ProductModel wrapping them.
			if (MainActivity.type == Type.BUYER || (MainActivity.type == Type.SUPPLIER && orderTypeEnum == OrderTypeEnum.SALE_ORDER)) {
				JustRequestUtil.post(activity, url, controlName, params,
						new RequestCallBack<ArrayList<SkuCheckModel>>() {
							@Override
							public void onSuccess(ArrayList<SkuCheckModel> result, String message) {
								if (onLoadSuccessListener != null) {
									// 供应商在进销页面找可用库存字段作为库存显示
									if (MainActivity.type == Type.SUPPLIER && orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
										// For supplier sale orders the displayed stock is replaced
										// with the available stock before the list is passed on.
										for (SkuCheckModel skuModel : result) {
											skuModel.stock_qty = skuModel.stock_availableqty;
										}
									}
									onLoadSuccessListener.onLoadSuccess(result);
								}
							}

							@Override
							public void onFailure(int errorCode, String msg) {
								DialogWinow.showError(activity, msg);
							}
						});
			} else {
				JustRequestUtil.post(activity, url, controlName, params,
						new RequestCallBack<ProductModel>() {
							@Override
							public void onSuccess(ProductModel result, String message) {
								List<SkuCheckModel> skus = null;
								if (result != null && result.skus != null) {
									// The product's skus are re-serialised to JSON and parsed back
									// as SkuCheckModel rows. If the result or its skus are null,
									// the listener receives null.
									skus = JSON.parseArray(JSON.toJSONString(result.skus), SkuCheckModel.class);
								}

								if (onLoadSuccessListener != null) {
									onLoadSuccessListener.onLoadSuccess(skus);
								}
							}

							@Override
							public void onFailure(int errorCode, String msg) {
								DialogWinow.showError(activity, msg);
							}
						});
			}
		}
	}

	/**
	 * 不同的颜色列表将类型归为销售和退货
	 */
	public enum GoodsSkuType
	{
		ALL_SALE, ALL_RETURN, SALE_AND_RETURN
	}

}
