/*
 * Lists, a page at a time, the questions and replies for the item named by the itemGuid extra,
 * with scroll-to-load and pull-to-refresh. LoadData asks ZTBService.getAnswerList for a page on a
 * worker thread and posts the JSON array to mHandler. On the main thread, mHandler maps the array
 * with Array2Map into myData, the list MyAdapter draws. If the list is still empty after a page is
 * added, the handler adds one placeholder row, which also stops further paging. lastLoad numbers
 * each request so that a reply overtaken by a newer request is dropped.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.entity.param.ZTBGetAnswerListParams;
import com.zennonia.service.ZTBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidAnswerListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private MyAdapter mAdapter;
    List<Map<String, Object>> myData;
    private TextView tvTitle;
    LoadingDailog dialog;

    int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    int lastLoad = 0;
    int pageSize = 10;
    String keyword = "";
    /**
     * Set in onCreate from the intent's itemGuid extra; getStringExtra gives null when the extra
     * is absent, and that value goes into every request.
     */
    String itemGuid;

    //设置Handler
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }
                    try {
                        JSONArray list = (JSONArray) msg.obj;

                        myData.addAll(Array2Map(list));
                        // The list can be empty here only on page 1, after onCreate or a refresh,
                        // when that page has no rows. A page that throws in Array2Map, or a what 0
                        // reply, leaves the list empty and adds no placeholder.
                        if (myData.isEmpty()){
                            Map<String, Object> value = new HashMap<>();

                            value.put("aqContent", "暂无数据!");
                            value.put("projectName", "");
                            value.put("replyId", "");
                            value.put("replyText", "");
                            value.put("replyDate", "");
                            // Example: page 1 returns an empty array, so myData becomes the single
                            // placeholder row. Its size 1 never equals 1 × 10, so scrolling asks
                            // for no page 2 until a refresh clears it.
                            myData.add(value);
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_answer_list);
        //初始化List集合元素
        myData = new ArrayList<>();
        //关联控件
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        //初始化颜色配置
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        //添加监听
        swipeRefreshLayout.setOnRefreshListener(this);
        tvTitle = findViewById(R.id.tvTitle);

        tvTitle.setText("答疑");

        ImageButton bnBack = findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BidAnswerListActivity.this.finish();
            }
        });

        ImageButton BnSearch = findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);



        final Intent intent = getIntent();
        itemGuid = intent.getStringExtra("itemGuid");

        // 添加滚动条滑动监听器，用于实现上拉加载更多
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is asked for only once every page so far has come back full: none
                // is still on its way, the last one was not the end, and no "暂无数据!" placeholder
                // row is shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mAdapter.getItemCount() && myData.size() == pageIndex * pageSize) {

                    // Example: after page 1 fills 10 rows, pageIndex rises to 2. While that page
                    // is on its way, 10 is not 2 × 10, so stopping at the bottom again sends no
                    // second request.
                    pageIndex++;
                    LoadData();
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 获取最后一个可见元素的位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast holds because onCreate installs a LinearLayoutManager. The value stays
                // 0 until the first scroll.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });

        //适配器RecyclerAdapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

        pageIndex = 1;
        // LoadData is called last, once myData, the adapter and the views that mHandler uses
        // exist.
        LoadData();
    }

    //开启子线程获取数据
    private void LoadData() {

        // The request runs off the main thread, and the result comes back through mHandler with
        // the call's number in arg1. A reply it cannot read, such as one without result.list, is
        // logged and posted as what 0, which stops the spinner.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // Each request carries itemGuid and the page numbers, with an empty string as
                    // the last argument.
                    ZTBGetAnswerListParams ztbGetAnswerListParams = new ZTBGetAnswerListParams(
                            itemGuid,pageIndex,pageSize,""
                    );

                    // The reply must hold result.list, with a lowercase l.
                    JSONArray list = ZTBService.getAnswerList(ztbGetAnswerListParams).getJSONObject("result").getJSONArray("list");

                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = list;

                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * The question and reply texts get their role labels added here. A missing field or a
     * non-integer replyId throws and rejects the page (the handler still stops the spinner).
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<>();
            // Example: an aqContent of "When?" is shown as "投标人询问：When?"; only the question and
            // reply text get labels, and the date is stored as sent.
            value.put("aqContent", "投标人询问："+item.getString("aqContent"));
            value.put("projectName", item.getString("projectName"));
            value.put("replyId", item.getInt("replyId"));
            value.put("replyText", "招标人回复："+item.getString("replyText"));
            value.put("replyDate", item.getString("replyDate"));
            lm.add(value);
        }

        return lm;
    }

    @Override
    public void onRefresh() {
        // Clearing also removes any placeholder row, so a new empty first page can add it again.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder =
                    new MyViewHolder(LayoutInflater.from (BidAnswerListActivity.this).
                            inflate(R.layout.ans_list, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Rows get no click listener, so tapping one does nothing.
            holder.tvContentTitle.setText((String) myData.get(position).get("aqContent"));
            holder.tvContent.setText((String) myData.get(position).get("replyText"));
            holder.tvDate.setText((String) myData.get(position).get("replyDate"));
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvContentTitle, tvContent, tvDate;

            public MyViewHolder(View view) {
                super(view);
                // The three views come from the ans_list layout and are looked up once per holder,
                // so binding only sets their text.
                tvContentTitle = (TextView) view.findViewById(R.id.tvContentTitle);
                tvContent = (TextView) view.findViewById(R.id.tvContent);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
            }
        }
    }

}
