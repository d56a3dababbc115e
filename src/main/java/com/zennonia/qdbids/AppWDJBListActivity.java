package com.zennonia.qdbids;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.zennonia.entity.param.FlowGetFlowProjectParams;
import com.zennonia.service.FlowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of flow projects. Each page of pageSize rows is fetched on a worker thread and
 * appended to myData on the main thread. Pull-to-refresh clears myData and starts again at page 1.
 */
public class AppWDJBListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private MyAdapter mAdapter;
    List<Map<String, Object>> myData;
    private TextView tvTitle;
    LoadingDailog dialog;

    String userGuid = "";
    int user_kind = 0;
    int bcodeClass = 0;
    int flowType = 1;
    int isCompleted = 0;
    int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    int lastLoad = 0;
    int pageSize = 10;
    String keyword = "";

    //设置Handler
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries the JSONArray for one page; what 0 tells that LoadData could not read
            // the reply. A JSONException while mapping drops that page; each stops the spinner.
            switch (msg.what){
                case 0:
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }

                    try {
                        // Rows are appended, never replaced. A reset to an empty list happens only
                        // through onRefresh clearing myData first.
                        myData.addAll( Array2Map( (JSONArray) msg.obj ));
                        //通知Adapter数据有改动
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
        setContentView(R.layout.activity_app_wdjb_list);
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

        // A missing userGuid gives "", and a missing userKind gives 0.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        userGuid = sp.getString("userGuid", "");
        user_kind = sp.getInt("userKind", 0);

        final Intent intent = getIntent();
        // Defaults apply when the caller sends no extra: bcodeClass 0, flowType 1, isCompleted 0.
        bcodeClass = intent.getIntExtra("bcodeClass",0);
        flowType = intent.getIntExtra("flowType",1);
        isCompleted = intent.getIntExtra("isCompleted",0);

        // Only user_kind 1 gets the first title. Every other value, including the missing-pref
        // default 0, gets the second.
        if (user_kind == 1)
            tvTitle.setText("我的经办");
        else
            tvTitle.setText("我的交易");

        ImageButton bnBack = findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppWDJBListActivity.this.finish();
            }
        });

        ImageButton BnSearch = findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);

        // 添加滚动条滑动监听器，用于实现上拉加载更多
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when scrolling stops with the last row fully in view.
                // With pageSize 10 and 10 rows loaded, lastVisibleItem 9 plus 1 equals 10, which
                // requests page 2. It loads only once every page so far has come back full: none is
                // still on its way, and the last one was not the end.
                if (newState  == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem+1 == mAdapter.getItemCount() && myData.size() == pageIndex * pageSize){

                    pageIndex ++;
                    LoadData();
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 获取最后一个可见元素的位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This cast requires the LinearLayoutManager set below. Any other layout manager
                // throws ClassCastException here.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });

        //适配器RecyclerAdapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

        // Page numbering starts at 1.
        pageIndex = 1;
        LoadData();
    }

    //开启子线程获取数据
    private void LoadData(){

        // The network call runs off the main thread. The result goes back through mHandler because
        // myData and the adapter must only be touched on the main thread. The worker reads
        // pageIndex when it runs; a later change comes with a newer call, whose reply is kept.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Message msg = new Message();
                    FlowGetFlowProjectParams flowGetFlowProjectParams = new FlowGetFlowProjectParams
                            (userGuid,user_kind,bcodeClass,flowType,isCompleted,pageIndex,pageSize,keyword);
                    // Responses must have result.List, with a capital L. A missing key throws
                    // JSONException, which is logged and posted as what 0.
                    JSONArray wdjbList = FlowService.getFlowProject(flowGetFlowProjectParams).getJSONObject("result").getJSONArray("List");

                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = wdjbList;

                    mHandler.sendMessage(msg);

                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Maps one page of JSON objects to row maps. An empty array gives an empty list. Any missing
     * field throws and rejects the whole page.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException{
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i ++){
            JSONObject item = (JSONObject)source.get(i);
            Map<String, Object> value = new HashMap<>();
            value.put("title", item.getString("title"));
            value.put("guid",item.getString("guid"));
            value.put("classId", item.getString("classId"));
            value.put("id",item.getInt("id"));
            // dt is stored already prefixed with its label, so the adapter binds content as is.
            value.put("content", "发布时间:"+item.getString("dt"));
            lm.add(value);
        }

        return lm;
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the reload, so it stays empty until the new first page
        // arrives.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder =
                    new MyViewHolder(LayoutInflater.from(AppWDJBListActivity.this).
                            inflate(R.layout.vlist,parent,false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.title.setText((String)myData.get(position).get("title"));
            holder.content.setText((String)myData.get(position).get("content"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // This reads by the position captured at bind time. It relies on
                    // notifyDataSetChanged rebinding all rows after every change.
                    Map<String, Object> itemData = myData.get(position);

                    Intent intent = new Intent(AppWDJBListActivity.this, HtmlDescActivity.class);
                    intent.putExtra("itemGuid", itemData.get("guid").toString());
                    intent.putExtra("itemId", ((Integer)itemData.get("id")).intValue());
                    // classId arrives as a string but is passed on as an int. A non-numeric value
                    // throws NumberFormatException.
                    intent.putExtra("classId", Integer.parseInt(itemData.get("classId").toString()) );
                    intent.putExtra("typeId",0);
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView title, content;

            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title4);
                content = (TextView)view.findViewById(R.id.price4) ;
            }
        }
    }

}
