/*
 * Shows the logged-in master's profile header and a pull-to-refresh grid of that master's
 * evaluations, fetched page by page from the server. onCreate runs initView, bindEvent and
 * fillData in that order, since fillData reads the master that initView loads. Pull-down resets
 * startIndex to 0 and pull-up moves it forward by 9. Both go through getServerData, which asks for
 * 10 rows and uses a tenth row only as a sign that another page exists. commentlist is the list
 * handed to the adapter, and every successful response ends in changeData, which redraws the grid
 * and closes the refresh indicator.
 */
package com.welleno.zhaixiu.master.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.custom.CircleImageView;
import com.welleno.dialog.MyYQProgressDialog;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshGridView;
import com.welleno.zhaixiu.master.R;
import com.welleno.zhaixiu.master.adapter.CommentAdapter;
import com.welleno.zhaixiu.master.constant.Constants;
import com.welleno.zhaixiu.master.main.MyApp;
import com.welleno.zhaixiu.master.pojo.Evaluation;
import com.welleno.zhaixiu.master.pojo.Master;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {
    private PullToRefreshGridView commentlistview;
    private MyYQProgressDialog mYQdialog;
    private List<Evaluation> commentlist = new ArrayList<Evaluation>();
    private Master master;
    private LinearLayout starLa;
    /**
     * Start position sent to the server: 0 for the first page, then 9 more for each pull-up, and
     * the failure handlers step it back by 9.
     */
    private int startIndex=0;
    /**
     * True while the last response suggested another page; pull-up sends a request only while this
     * is set.
     */
    private boolean isRequestData=true;
    private TextView name,commentNum;
    private CommentAdapter commentAdapter;
    private CircleImageView headImg;
    public int vmWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        bindEvent();
        fillData();
    }

    private void fillData() {
        MyApp.getInstance().lightStar(master.getEva(), starLa);
        MyApp.getInstance().setV(master.getIsOfficial(), (ImageView) findViewById(R.id.officialImg));
        name.setText(master.getName());
        commentNum.setText(master.getEvaTimes()+"");
        // The picture path is joined to the image base URL with a fixed suffix, and the same
        // placeholder drawable is used for all three image states.
        String url = Constants.ServerURL.IMG_ACCESS_URL+ master.getPic()+"@200w_200h_1e_1c_75Q.jpg";
        ImageLoaderUtils.initImage(this, url, headImg, R.drawable.person_tx_icon_03, R.drawable.person_tx_icon_03, R.drawable.person_tx_icon_03);
        // When nothing is loaded yet, a refresh is started one second later. This delayed
        // setRefreshing is the only call in this screen that starts a refresh without a user
        // gesture, and new Handler() here is tied to the UI thread running onCreate.
        if(commentlist.size()==0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentlistview.setRefreshing(true);
                }
            }, 1000);
        }
    }

    private void initView() {
        master = MyApp.getInstance().readLoginUser();
        starLa = (LinearLayout) findViewById(R.id.starLa);
        headImg = (CircleImageView) findViewById(R.id.headImg);
        name =((TextView)findViewById(R.id.name));
        commentNum = (TextView) findViewById(R.id.commentNum);
        commentlistview = (PullToRefreshGridView) findViewById(R.id.commentlistview);
        commentAdapter = new CommentAdapter(this,commentlist);
        // Mode BOTH turns on both the pull-down reload and the pull-up paging handled in
        // bindEvent.
        commentlistview.setMode(PullToRefreshBase.Mode.BOTH);
        commentlistview.setAdapter(commentAdapter);

    }

    private void bindEvent() {
        commentlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                return ;
            }
        });
        commentlistview.setOnScrollListener(this);
        commentlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                //下拉刷新
                startIndex = 0;
                // The old list is not cleared here. It stays on screen until a successful response
                // with startIndex 0 clears and refills it, so a failed reload keeps it.
                commentAdapter.notifyDataSetChanged();
                commentlistview.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                //上拉加载
                if(isRequestData){
                    // Steps by 9 rather than the requested 10, matching the 9 rows kept from a
                    // full response.
                    startIndex+=9;
                    commentlistview.setRefreshing(true);
                    getServerData();
                }else{
                    // No more pages are expected, so the indicator is closed without a request.
                    commentlistview.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressLint("ShowToast")
    public void getServerData(){
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", 10);
        params.put("masterId",master.getId());
        // A new progress dialog is created for each request and stored in the field that the
        // callbacks dismiss.
        mYQdialog = MyYQProgressDialog.createDialog(CommentActivity.this);
        mYQdialog.show();
        ManGoHttpClient.post(Constants.ServerURL.getComments,params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                mYQdialog.dismiss();
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                Log.i("json", response.toString());
                // The reply is parsed again with fastjson and its evaList field is mapped to
                // Evaluation objects; a null or empty result is handled below as the end of the
                // data.
                List<Evaluation> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("evaList"), Evaluation.class);

                // Clearing happens only after a reply for the first page, so a pull-down replaces
                // the list while a pull-up appends to it.
                if (startIndex == 0) {
                    commentlist.clear();
                }
                if (oLists == null || oLists.size() == 0) {
                    // If startIndex is 0, this also leaves the grid empty, because the list was
                    // just cleared.
                    Toast.makeText(CommentActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
                    isRequestData = false;
                    changeData();
                } else {
                    // 判断是否还有下页
                    if (oLists.size() > 9) {
                        commentlist.addAll(oLists);
                        commentlist.remove(commentlist.size() - 1);
                        isRequestData = true;
                        changeData();
                    } else {
                        // 没有下一页了
                        commentlist.addAll(oLists);
                        changeData();
                        isRequestData = false;
                    }
                }
            }
            @SuppressLint("ShowToast")
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mYQdialog.dismiss();
                Toast.makeText(CommentActivity.this,"获取评论失败，请检查网络",Toast.LENGTH_SHORT).show();
                // A failed pull-up gives its offset back, so the next pull-up asks for the same page.
                if (startIndex > 0) startIndex -= 9;
                commentlistview.onRefreshComplete();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mYQdialog.dismiss();
                Toast.makeText(CommentActivity.this,"获取评论失败，请检查网络",Toast.LENGTH_SHORT).show();
                if (startIndex > 0) startIndex -= 9;
                commentlistview.onRefreshComplete();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Every successful response ends here. It hands the same commentlist to the adapter, redraws
     * the grid and closes the refresh indicator.
     */
    private void changeData() {
        commentAdapter.setData(commentlist);
        commentAdapter.notifyDataSetChanged();
        commentlistview.onRefreshComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter's flag is cleared each time scrolling comes to rest; nothing in this file
        // sets it to true.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            commentAdapter.setFlag(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
