/*
 * Base screen for a paged list that pulls pages over HTTP and shows them in a ListView with
 * pull-to-refresh and load-more. onCreate fixes the call order: subclass layout, shared view
 * setup, then subclass composition, request params, URL and parameter list, then the first load.
 * loadDate posts BASE_URL and METHOD with the parameter list. doHandleDataResult turns the reply
 * into rows, and notyfiDataChanged merges them, clearing on page 1 and appending otherwise.
 * pageIndex is shared state: onLoadMore raises it before loading, and empty or failed later pages
 * step it back.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the row type; beanList accumulates every row shown so far and is handed whole to the
 * adapter after each change.
 */
public abstract class BaseListActivity<T> extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {

    public abstract int setMContentView();

    public abstract void initRequestUrl();       //初始化请求地址

    public abstract void initRequestParams();    //初始化请求参数

    public abstract void initCompose();

    public abstract List getParamsList();

    public abstract ArrayList<T> doHandleDataResult(JSONObject resultStr);

    public abstract MBaseAdapter initAdapter();


    /**
     * Both start empty; onCreate calls initRequestUrl before the first loadDate, so that is where
     * they can be filled.
     */
    protected String BASE_URL = "";

    protected String METHOD = "";

    protected ArrayList<T> beanList = new ArrayList<T>();

    protected MBaseAdapter mAdapter;

    private PullToRefreshLayout mRefresh_view;

    protected ListView mListView;

    protected String mTitle = "";

    /**
     * pageIndex is 1-based: page 1 replaces the list and any higher page appends. pageSize is the
     * row count below which a page counts as the last one.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    /**
     * Bumped by every loadDate call that sends a request; each reply compares its captured value
     * with this to tell whether a newer request has gone out since.
     */
    private int requestSeq = 0;

    // 当点击首页底部搜索的时候，搜索框不应该包含在Listview内。则ListView不应该显示空白View。
    public boolean needShowEmptyView = true;

    private View mEmptyView;
    private View footView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1.获得contentview
        final int id = setMContentView();
        setContentView(id);
        //2.初始化控件,获得view的引用
        commonInit();
        initCompose();
        //4.初始化请求参数
        initRequestParams();
        //5.初始化url
        initRequestUrl();
        //6.获得参数
        List<Object> ls = getParamsList();
        //7.请求数据并填充
        loadDate(ls);

    }

    public void commonInit() {
        // 初始化ListView和refreshView
        mListView = (ListView) findViewById(R.id.listview);
        // 上拉刷新
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.layout_empty);
        // The footer is added once and only toggled between INVISIBLE and VISIBLE afterwards;
        // setEndLoad shows it when the last page arrives.
        footView = getLayoutInflater().inflate(R.layout.layout_footview, null);
        // Runs before the footer and adapter are attached, so subclasses add their header views at
        // that point.
        addHeaderView();
        mListView.addFooterView(footView);
        footView.setVisibility(View.INVISIBLE);
        // 初始化adapter
        mAdapter = initAdapter();
        // A subclass may return null from initAdapter; both later adapter calls are guarded for
        // that.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * 添加头部的一些View
     */
    protected void addHeaderView() {
    }

    /**
     * 网络请求获取数据
     * @param ls
     */
    public void loadDate(List<Object> ls) {
        // A null list sends nothing and leaves requestSeq unchanged.
        if (ls != null) {
            // requestPage records the page this request was for, so a stale reply knows whether a
            // load-more spinner is still waiting on it.
            final int seq = ++requestSeq, requestPage = pageIndex;
            WMSHttpUtil.postObject(BASE_URL, METHOD, ls, this, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // A reply overtaken by a newer request is dropped. A load-more one still ends
                    // its spinner, which a newer first page does not.
                    if (seq != requestSeq) {
                        if (requestPage > 1) {
                            mRefresh_view.loadmoreFinish(0);
                        }
                        return;
                    }
                    try {
                        AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                        // 判断是否处理返回结果
                        if (jsonObj.IsSuccess) {
                            JSONObject obj = (JSONObject) jsonObj.Obj;
                            notyfiDataChanged(doHandleDataResult(obj));
                        } else {
                            DialogJst.showError(BaseListActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                            // A page 1 failure shows the empty view and ends the refresh. A later
                            // page ends load-more and steps pageIndex back, so the same page is
                            // asked for next time.
                            if (pageIndex == 1) {
                                showEmptyView();
                                mRefresh_view.refreshFinish(0);
                            } else {
                                mRefresh_view.loadmoreFinish(0);
                                pageIndex -= 1;
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(BaseListActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                        // Unlike a server error, an exception leaves the empty view as it is. A
                        // later page still steps pageIndex back, so it is asked for again.
                        if (pageIndex == 1) {
                            mRefresh_view.refreshFinish(0);
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            pageIndex -= 1;
                        }
                    }
                }

            });
        }
    }

    /**
     * 通知是否数据结果变化
     * @param resultList
     */
    private void notyfiDataChanged(ArrayList<T> resultList) {
        if (pageIndex == 1) {
            //如果分页footviewsetVisibility INVISIBLe
            if (footView != null && footView.getVisibility() == View.VISIBLE) {
                footView.setVisibility(View.INVISIBLE);
            }
            // Clearing happens before the empty check, so an empty first page also empties the
            // list, which is then handed to the adapter.
            beanList.clear();
            mRefresh_view.refreshFinish(0);
            mRefresh_view.setCanLoadMore(true);
            if ((resultList == null) || (resultList.isEmpty())) {
                showEmptyView();
                showToast("未找到相关数据");
                if (mAdapter != null) {
                    mAdapter.changeData(beanList);
                }
                return;
            } else {
                if (mEmptyView.getVisibility() == View.VISIBLE) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        } else {
            mRefresh_view.loadmoreFinish(0);
            // No rows are added and setEndLoad is not reached, so load-more stays enabled.
            if (resultList.isEmpty()) {
                showToast("已经没有更多数据");
                pageIndex -= 1;
                return;
            }
        }

        // Example: with pageSize 20, a page of 7 rows shows the footer and turns off load-more.
        // Exactly 20 rows leaves load-more on, and only the next, empty page stops further loads.
        if (resultList.size() < pageSize) {
            // 表示请求加载完成了。
            setEndLoad();
        }
        // 添加数据 并 刷新adapter
        beanList.addAll(resultList);
        if (mAdapter != null) {
            mAdapter.changeData(beanList);
        }
    }

    /**
     * 显示空布局
     */
    private void showEmptyView() {
        if (needShowEmptyView) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载完成，底部显示无数据
     */
    private void setEndLoad() {
        footView.setVisibility(View.VISIBLE);
        mRefresh_view.setCanLoadMore(false);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // pageIndex is not touched here, so a refresh only clears the list if initRequestParams
        // sets it back to 1.
        footView.setVisibility(View.INVISIBLE);
        // 重置params,pageIndex等局部变量
        initRequestParams();
        loadDate(getParamsList());
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before the request; an empty or failed reply undoes it.
        pageIndex += 1;
        loadDate(getParamsList());
    }
}
