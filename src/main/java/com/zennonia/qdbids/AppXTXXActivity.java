/*
 * Shows the signed-in user's system messages as a paged list that grows as the user scrolls and
 * starts over on pull-to-refresh. onCreate reads userGuid from the "user" preferences and asks for
 * page 1. LoadData fetches a page from MessageService.index on a worker thread and posts the JSON
 * array to mHandler. On the main thread, mHandler maps the array with Array2Map and appends it to
 * myData, the list MyAdapter draws. lastLoad numbers each request so that only the newest reply is
 * appended, and tapping a row opens HtmlDescActivity with that message's KeyGuid.
 */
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
import com.zennonia.entity.param.MessageIndexParams;
import com.zennonia.service.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppXTXXActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private MyAdapter mAdapter;
    /**
     * One map per message row, read by MyAdapter and the scroll listener; it is changed only on
     * the main thread, by mHandler and onRefresh.
     */
    List<Map<String, Object>> myData;
    private TextView tvTitle;
    LoadingDailog dialog;

    String userGuid = "";
    int user_kind = 0;
    int bcodeClass = 0;
    int flowType = 1;
    int isCompleted = 0;
    /**
     * The 1-based page asked for most recently; the scroll listener compares pageIndex times
     * pageSize with myData.size() to tell whether that page has come back full.
     */
    int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    int lastLoad = 0;
    int pageSize = 10;
    String keyword = "";

    //设置Handler
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    // Example: a scroll asks for page 2 (lastLoad 2), then a pull-to-refresh
                    // clears the list and asks for page 1 (lastLoad 3); the page 2 reply arrives
                    // with arg1 2 and is skipped, so it never lands at the top of the cleared
                    // list.
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }

                    try {
                        // Pages are appended, and a JSONException drops the page; the refresh
                        // spinner stops either way.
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

        tvTitle.setText("系统消息");

        ImageButton bnBack = findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppXTXXActivity.this.finish();
            }
        });

        ImageButton BnSearch = findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);

        // A missing userGuid gives an empty string, which is then sent with every request.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        userGuid = sp.getString("userGuid", "");
        user_kind = sp.getInt("userKind", 0);

        final Intent intent = getIntent();
        bcodeClass = intent.getIntExtra("bcodeClass",0);
        flowType = intent.getIntExtra("flowType",1);
        isCompleted = intent.getIntExtra("isCompleted",0);

        // 添加滚动条滑动监听器，用于实现上拉加载更多
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only when the view is idle with the last row visible,
                // and every page so far has come back full: none is still on its way and the last
                // one was not the end.
                if (newState  == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem+1 == mAdapter.getItemCount() && myData.size() == pageIndex * pageSize){

                    // Example: page 1 brings 10 rows, and 10 equals 1 × 10, so pageIndex becomes
                    // 2. Until page 2 arrives, 10 is not 2 × 10, so stopping at the bottom again
                    // sends nothing. If page 2 brings 7 rows, 17 never reaches 20, and the list
                    // stops growing until a refresh.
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
                // The cast holds because onCreate installs a LinearLayoutManager. The position is
                // kept for onScrollStateChanged and stays 0 until the first scroll.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });

        //适配器RecyclerAdapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

        // LoadData comes last, after myData, the adapter and the views that mHandler touches are
        // all in place.
        pageIndex = 1;
        LoadData();
    }

    //开启子线程获取数据
    private void LoadData(){

        // Work happens on a worker thread, and the result is posted to mHandler on the main
        // thread with the call's number in arg1. pageIndex is read when the thread runs.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Message msg = new Message();
                    // Only userGuid and the page numbers vary between requests; the fourth
                    // argument is always an empty string here.
                    MessageIndexParams messageIndexParams = new MessageIndexParams(userGuid,pageIndex,pageSize,"");
                    // The reply must hold result.list, with a lowercase l; a missing key throws
                    // JSONException, which the catch below logs and posts as what 0.
                    JSONArray xtxxList = MessageService.index
                            (messageIndexParams).getJSONObject("result").getJSONArray("list");

                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = xtxxList;

                    mHandler.sendMessage(msg);

                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Keys in each row map match the JSON field names. Any missing field, or an id that cannot be
     * read as an int, throws JSONException and rejects the whole page before anything is appended.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException{
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i ++){
            JSONObject item = (JSONObject)source.get(i);
            Map<String, Object> value = new HashMap<>();
            value.put("KeyGuid", item.getString("KeyGuid"));
            value.put("messageTitle",item.getString("messageTitle"));
            value.put("messageText", item.getString("messageText"));
            value.put("id",item.getInt("id"));
            value.put("sentTime", item.getString("sentTime"));
            lm.add(value);
        }

        return lm;
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the screen at once. The new page 1 then fills it,
        // and any older reply still on its way is dropped by the lastLoad check.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder =
                    new MyViewHolder(LayoutInflater.from(AppXTXXActivity.this).
                            inflate(R.layout.msg_list,parent,false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.tvContentTitle.setText((String)myData.get(position).get("messageTitle"));
            holder.tvContent.setText((String)myData.get(position).get("messageText"));
            holder.tvDate.setText((String)myData.get(position).get("sentTime"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Map<String, Object> itemData = myData.get(position);

                    Intent intent = new Intent(AppXTXXActivity.this, HtmlDescActivity.class);
                    // KeyGuid is the only extra passed to HtmlDescActivity for a message.
                    intent.putExtra("itemGuid", itemData.get("KeyGuid").toString());
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvContentTitle, tvContent, tvDate;

            public MyViewHolder(View view) {
                super(view);
                // The three views come from the msg_list layout and are looked up once per holder,
                // so binding only sets their text.
                tvContentTitle = (TextView) view.findViewById(R.id.tvContentTitle);
                tvContent = (TextView)view.findViewById(R.id.tvContent) ;
                tvDate = (TextView) view.findViewById(R.id.tvDate);
            }
        }
    }

}
