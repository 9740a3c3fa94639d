/*
 * Shows the current user's messages, which are kept in a local database, and lets the user mark
 * them read or delete them one at a time through a context menu or in batches through a selection
 * mode. Pulling down fetches new messages from the server. loadMessageData re-reads the user's Msg
 * rows into msgData, and listViewFresh pushes that list, the two mode flags and the selected gids
 * to the adapter, then recounts unread messages. A reload is triggered by the new-message
 * broadcast, by any posted Msg event, by mark-all-read and by a successful server fetch. The
 * receiver is registered in processLogic and the EventBus subscription in onCreate; both are
 * released in onDestroy.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.MsgAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.MessageResponse;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.wequick.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

// 消息中心activity

public class MsgActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
	private TextView right_title_text_view;
	private ListView mListView;
	private TextView tv_unread;//未读消息条数
	private BGARefreshLayout mRefreshLayout;
	private MsgAdapter mAdapter;
	/**
	 * Replaced as a whole by each loadMessageData call; every other method edits this list in
	 * place and then hands it to the adapter.
	 */
	private List<Msg> msgData = new ArrayList<>();

	/**
	 * Holds the gids ticked in batch mode; entering or leaving any batch mode clears it.
	 */
	private List<String> selectGid = new ArrayList<>();//被选择的消息id
	/**
	 * Together with ckRead this picks the batch mode: delete only, read only, or both when batch()
	 * sets both to true.
	 */
	private boolean ckDel = false;
	private boolean ckRead = false;
	private int unRead = 0;//未读条数

	// msg change receiver
	private BroadcastReceiver msgChangeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// The action must match the one added in registerPrintBroadcast, or this receiver
			// never fires.
			if("MESSAGE_NEW_NOTIFILE_RESULT".equals(intent.getAction())){
				//  通知刷新
				loadMessageData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initView();
		processLogic(savedInstanceState);
		// Needed for onEventMainThread to receive Msg events; it is paired with unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	//  初始化控件
	private void initView(){
		initTitleLayout("消息");
		// 列表显示
		mListView = (ListView) findViewById(R.id.msg_list_view);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
		// 为BGARefreshLayout设置代理
		mRefreshLayout.setDelegate(this);
		// 下拉刷新风格     参数1：上下文，参数2：是否具有上拉加载更多功能
		BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
		// 设置刷新颜色和图标
		stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
		stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
		// 设置下拉刷新和上拉加载更多的风格
		mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
		// 消息未读条数
		tv_unread = (TextView) findViewById(R.id.tv_unread);
		//全部已读
		right_title_text_view = (TextView) findViewById(R.id.right_title_text_view);
		right_title_text_view.setText("全部已读");
		right_title_text_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new AlertDialog.Builder(MsgActivity.this)
						.setTitle("确认都标记成已读？")//设置对话框标题
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which){
										// 确定按钮的响应事件
										try{
											// Marks every row of the current user as read in the
											// database only; msgData still holds the old flags
											// until loadMessageData below re-reads them. A
											// DbException is only logged, and the reload still
											// runs.
											DbHelper.getDb().update(Msg.class,WhereBuilder.b("uid","=",mSp.getUserID()),new KeyValue("read", true));
										}catch(DbException e){
											DebugLog.i(e.toString());
										}
										loadMessageData();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which){
										// 取消按钮的响应事件
									}
								}).show();//在按键响应事件中显示此对话框

			}
		});

	}

	//  处理业务逻辑
	protected void processLogic(Bundle savedInstanceState){
		//  加载消息列表
		mAdapter = new MsgAdapter(this);
		mListView.setAdapter(mAdapter);
		// listview item click event
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// 记录已读
					Msg msg = msgData.get((int) id);
					isRead(msg.getGid());
					// 非采购单类型：链接中带采购单号时打开采购单明细
					if(!msg.getType().equals("purchase")){
						String url = msg.getUrl();
						if(url.indexOf("po_id=")>0){
							int index = url.indexOf("po_id");
							url = url.substring(index);
							String[] arr = url.split("&");
							if(arr.length>0){
								String[] pos = arr[0].split("=");
								if(pos.length>1){
									String poId = pos[1];
									// 明细页面
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("poId", poId);
									pageChange("purchase", hashMap);
									// Returning skips the text page below; isRead has already
									// refreshed the list.
									return;
								}
							}
						}
					}
					// Every other message, and any URL without a usable po_id value, opens the
					// plain text page with the body and time.
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("txt", msg.getBody());
					hashMap.put("time", msg.getTime());
					pageChange("text", hashMap);
					listViewFresh();
			}
		});
		// 装载数据源
		loadMessageData();
		//  注册新消息到达广播
		registerPrintBroadcast();
	}

	//  加载消息数据
	private void loadMessageData(){
		try{
			// A null result from findAll is turned into an empty list below, so later size checks
			// and loops never meet null.
			msgData=DbHelper.getDb().selector(Msg.class).where("uid","=",mSp.getUserID()).orderBy("time",true).findAll();
			if(msgData==null){
				msgData=new ArrayList<>();
			}

			// The list update and the end of the refresh indicator are put off by 100 ms on a
			// Handler bound to the calling thread. On a DbException only the log is written, so
			// neither of them happens.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					listViewFresh();
					mRefreshLayout.endRefreshing();
				}
			}, 100);
		}catch(DbException e){
			DebugLog.i(e.toString());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item){
		// Menu item ids 0 and 1 mean mark read and delete. The gid comes from the MsgView tag of
		// the long-pressed row.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String gid = ((MsgAdapter.MsgView) menuInfo.targetView.getTag()).gid;
		switch(item.getItemId()){
			case 0:
				isRead(gid);
				break;
			case 1:
				deleteMsg(gid);
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Enters delete-only selection mode, but only when at least one message is already read;
	 * otherwise it shows a toast and changes nothing.
	 */
	public void batchDel(){
		DebugLog.e("batchDel()");
		if(msgData.size()==0){
			showToast("空的消息列表，无法执行批量操作！");
			return;
		}
		//  是否存在已读消息
		boolean have = false;
		for(Msg msg : msgData){
			if(msg.getRead()){
				have=true;
			}
		}
		if(have==false){
			showToast("无可删除的消息（未读消息不可批量删除）！");
		}else{
			ckDel=true;
			ckRead=false;
			selectGid.clear();
			listViewFresh();
		}
	}

	/**
	 * Enters read-only selection mode, but only when at least one message is still unread.
	 */
	public void batchRead(){
		DebugLog.e("batchRead()");
		if(msgData.size()==0){
			showToast("空的消息列表，无法执行批量操作！");
			return;
		}

		//  是否存在未读消息
		boolean have = false;
		for(Msg msg : msgData){
			if(msg.getRead()==false){
				have=true;
			}
		}
		if(have==false){
			showToast("暂无可以设为已读的消息（所有消息均为已读）！");
		}else{
			ckDel=false;
			ckRead=true;
			selectGid.clear();
			listViewFresh();
		}
	}

	/**
	 * Turns on both modes at once; the only check is that the list is not empty.
	 */
	public void batch(){
		DebugLog.e("batch()");
		if(msgData.size()==0){
			showToast("空的消息列表，无法执行批量操作！");
			return;
		}else{
			ckDel=true;
			ckRead=true;
			selectGid.clear();
			listViewFresh();
		}
	}

	public void batchCanel(){
		batchCanelNoFresh();
		listViewFresh();
	}

	/**
	 * Resets the modes and the selection without touching the adapter, for callers that refresh
	 * the list themselves.
	 */
	public	void batchCanelNoFresh(){
		ckDel=false;
		ckRead=false;
		selectGid.clear();
	}

	//  批量操作响应方法
	public void msgDo(int order){
		switch(order){
			//  取消
			case 88902:
				batchCanel();
				break;
			//  删除
			case 88903:
				// With nothing selected, delete just leaves batch mode and shows no dialog.
				if(selectGid.size()==0){
					batchCanel();
				}else{
					new AlertDialog.Builder(MsgActivity.this)
							.setTitle("删除后不可恢复，确认删除？")//设置对话框标题
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which){
											// 确定按钮的响应事件
											for(int i = 0;i<selectGid.size();i++){
												// 列表过滤删除
												Iterator<Msg> iterator=msgData.iterator();
												while(iterator.hasNext()){
													Msg msg=iterator.next();
													if(msg.getGid().equals(selectGid.get(i))){
														iterator.remove();
													}
												}
												// 数据库删除
												try{
													DbHelper.getDb().delete(Msg.class,WhereBuilder.b("gid","=",selectGid.get(i)));
												}catch(DbException e){
													DebugLog.i(e.toString());
												}
											}
											listViewFresh();
											batchCanel();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int which){
											// 取消按钮的响应事件
										}
									}).show();//在按键响应事件中显示此对话框
				}
				break;
			// 已读
			case 88904:
				try{
				// The try wraps both loops, so one DbException stops marking the remaining gids.
				// Messages already updated stay read.
				for(int i = 0;i<selectGid.size();i++){
					for(int j = msgData.size()-1;j>=0;j--){
						if(msgData.get(j).getGid().equals(selectGid.get(i))){
							msgData.get(j).setRead(true);
							DbHelper.getDb().update(msgData.get(j));
						}
					}
				}
				}catch(DbException e){
					DebugLog.i(e.toString());
				}
				listViewFresh();
				batchCanel();
				break;
			//  反选
			case 88905:
				//  已选的取消选择，未选的选中
				for(Msg msg:msgData){
					boolean have=false;
					for(int i =0;i<selectGid.size();i++) {
						if(selectGid.get(i).equals(msg.getGid())){
							have=true;
						}
					}
					if(have){
						selectGid.remove(msg.getGid());
					}else {
						selectGid.add(msg.getGid());
					}
				}
				listViewFresh();
				break;
			//  全选
			case 88906:
				// Rebuilds the selection in msgData order, so no gid is added twice.
				selectGid.clear();
				for(Msg msg:msgData){
					selectGid.add(msg.getGid());
				}
				listViewFresh();
				break;
			default:break;
		}
	}

	/**
	 * The adapter gets the live list, flags and selection. The unread count is recomputed from
	 * scratch; for example, five messages with two unread show "未读2条".
	 */
	public void listViewFresh(){
		mAdapter.updateAdapter(msgData,ckDel,ckRead,selectGid);
		unRead = 0;
		for(int i =0;i<msgData.size();i++){
			if(msgData.get(i).getRead()==false){
				unRead++;
			}
		}
		tv_unread.setText("未读"+unRead+"条");
	}

	public void isRead(String gid){
		// The search runs from the end of the list and stops at the first match. The list is
		// refreshed afterwards whether or not an entry matched.
		int i = msgData.size() - 1;
		while(i >= 0){
			if(msgData.get(i).getGid().equals(gid)){
				msgData.get(i).setRead(true);
				try{
					// A failed database update is only printed; the in-memory entry stays marked
					// read.
					DbHelper.getDb().update(msgData.get(i));
				}catch(DbException e){
					e.printStackTrace();
				}
				break;
			}else{
				i--;
			}
		}
		listViewFresh();
	}

	/**
	 * Searches from the end like isRead. The entry is removed from msgData even when the database
	 * delete throws.
	 */
	public void deleteMsg(String gid){
		int i = msgData.size() - 1;
		while(i >= 0){
			if(msgData.get(i).getGid().equals(gid)){
				try{
					DbHelper.getDb().delete(msgData.get(i));
				}catch(DbException e){
					e.printStackTrace();
				}
				msgData.remove(i);
				break;
			}else{
				i--;
			}
		}
		listViewFresh();
	}

	//  注册消息广播
	private void registerPrintBroadcast(){
		// Registered once from processLogic; onDestroy unregisters the same receiver instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction("MESSAGE_NEW_NOTIFILE_RESULT");
		registerReceiver(msgChangeReceiver, filter);
	}

	// on destroy
	@Override
	public void onDestroy(){
		super.onDestroy();
		// cancel broadcast
		unregisterReceiver(msgChangeReceiver);
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * mRefreshLayout {@link BGARefreshLayout.BGARefreshLayoutDelegate}
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout){
		// 在这里从网络获取数据
		updateMessage();
	}

	/**
	 * Load-more is ended at once and false is returned, so only pull-down refresh fetches data.
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout){
		// 不支持加载更多，直接结束
		mRefreshLayout.endLoadingMore();
		return false;
	}

	/**
	 * Every argsMap entry is copied into the Bundle. "web_ex" and "purchase" open through
	 * Small.openUri and return early, and "text" starts MessageTextActivity with the bundle.
	 * "web_ex" and "purchase" read argsMap directly, so they need a non-null map.
	 */
	public void pageChange(String type, HashMap<String, String> argsMap){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(argsMap != null){
			Set<String> set = argsMap.keySet();
			for(String key : set){
				bundle.putString(key, argsMap.get(key));
			}
		}

		if(type.equals("web_ex")){
			String url = argsMap.get("webUrl");
			String notitle = argsMap.get("notitle");
			if(StringUtil.isEmpty(url)){
				url = argsMap.get("url");
			}
			// webUrl is preferred and url is the fallback. It is encoded with the platform default
			// charset, so "a b" becomes "webinfo?url=a+b", and "&notitle=true" is added when
			// notitle is non-empty.
			url = "webinfo?url=" + URLEncoder.encode(url);
			if(!StringUtil.isEmpty(notitle)){
				url = url + "&notitle=true";
			}
			Small.openUri(url, MsgActivity.this);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			return;
		}else if(type.equals("text")){
			intent.setClass(MsgActivity.this, MessageTextActivity.class);
		}else if(type.equals("purchase")){
			String poId = argsMap.get("poId");
			// poId is added to the uri without encoding.
			Small.openUri("mobile?from=purchseinfo&poId=" + poId, MsgActivity.this);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			return;
		}

		intent.putExtras(bundle);
		MsgActivity.this.startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	/**
	 * The event's own content is ignored; any posted Msg just reloads the list from the database.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Msg msg){
		loadMessageData();
	}

	//  向服务器请求消息列表
	private void updateMessage(){
		// The same pattern both parses the stored last time and writes the new one, so the saved
		// value stays parseable on the next refresh.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String msgLastTime = mSp.getMsgLastTime();
		final String finalMsgLastTime = msgLastTime;
		List<Object> dataList = new ArrayList<>();
		dataList.add(msgLastTime);
		//  请求
		JustRequestUtil.post(getApplicationContext(), "/mobile/service/msg/msg.aspx", "GetMsg", dataList, null, false, new RequestCallBack<MessageResponse>(){
			@Override
			public void onSuccess(MessageResponse response, String msg){
				Log.d("updateMessage", "success");
				// The indicator is stopped at once; the loadMessageData call further down ends it
				// again after its delay.
				mRefreshLayout.endRefreshing();
				if(response != null && response.msg != null){
					try{
						// The new last time is the largest of the stored time and each message's
						// time. For example, with stored T0 and messages at T1 < T0 < T2, T2 is
						// saved. A ParseException skips the whole block, so nothing is saved.
						Date currentTime = sdf.parse(finalMsgLastTime);
						for(Msg m : response.msg){
							m.setUid(mSp.getUserID());
							Date msgTime = StringUtil.Str2Date(m.getTime());
							if(msgTime.getTime() > currentTime.getTime()){
								currentTime = msgTime;
							}
						}
						//  设置最近更新时间
						mSp.setMsgLastTime(sdf.format(currentTime));
						//  保存到数据库
						DbHelper.getDb().save(response.msg);
						//  删除数据库1月前的消息
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.MONTH, -1);
						// Removes rows more than one month old by comparing the time column as
						// text, which gives the right order only when stored times use this same
						// zero-padded pattern.
						DbHelper.getDb().delete(Msg.class, WhereBuilder.b("time", "<", sdf.format(calendar.getTime())));
						loadMessageData();
					}catch(DbException e){
						e.printStackTrace();
					}catch(ParseException e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int code, String msg){
				// On failure only the indicator is stopped. The last time stays unchanged, so the
				// next refresh asks from the same point.
				Log.d("updateMessage", "success");
				mRefreshLayout.endRefreshing();
			}
		}, false);
	}
}
