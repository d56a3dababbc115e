/*
 * Lists one company's files, chosen by the itemGuid extra, ten to a page, and opens a tapped file
 * in ShowPDFActivity. LoadData fetches a page from CorpInfoService on a new thread and posts it to
 * mHandler, which appends it to myData on the main thread for MyAdapter to draw. Reaching the last
 * row loads the next page, and a pull to refresh starts over at page 1. lastLoad numbers each call
 * so that a reply from before a refresh is dropped.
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

import com.zennonia.entity.param.CorpInfoCorpFilesParams;
import com.zennonia.service.CorpInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company's files (extra itemGuid), by name and date, 10 a page; a tap shows the file in
 * ShowPDFActivity.
 */
public class ZTXXFilesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter mAdapter;
    /**
     * Rows drawn by MyAdapter, one map per file with title, content, bid and filePOrB. Only the
     * handler adds to it and only onRefresh empties it.
     */
    List<Map<String, Object>> myData;
    private TextView tvTitle;

    String itemGuid;
    int pageIndex = 1;
    int pageSize = 10;

    /** Number of the newest LoadData call; only its reply reaches the list. */
    int lastLoad = 0;

    /**
     * Built on the main thread along with the activity, so its messages run there and may touch
     * the views and myData. Message 1 carries a JSONArray page in obj and its LoadData number in
     * arg1; message 0 marks a failure.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // LoadData could not read the reply
                    // No row changes on failure; only the spinner stops.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }
                    try {
                        // A JSONException from a record lacking one of Array2Map's fields drops
                        // the whole page, and the spinner still stops below.
                        myData.addAll(Array2Map((JSONArray) msg.obj));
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
        myData = new ArrayList<>();
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("企业文件");
        ImageButton bnBack = findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton BnSearch = findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);

        itemGuid = getIntent().getStringExtra("itemGuid");

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page only once every page so far has come back full: none is still
                // on its way and the last one was not the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && myData.size() == pageIndex * pageSize) {
                    // With 10 rows and pageIndex 1, 10 == 1 * 10, so page 2 is requested; if it
                    // brings 4 rows, 14 differs from 2 * 10 and no further page is requested.
                    pageIndex++;
                    LoadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        // The first load starts only after mAdapter exists, because the reply's handler notifies
        // it.
        LoadData();
    }

    private void LoadData() {
        // Each call takes the next number, refreshes included, so a page still travelling from
        // before a refresh carries a smaller number and the handler ignores it.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    CorpInfoCorpFilesParams params = new CorpInfoCorpFilesParams(itemGuid, pageIndex, pageSize);
                    msg.what = 1;
                    msg.arg1 = load;
                    // The page is read from result.List of the reply; a missing key or any other
                    // exception becomes message 0 instead.
                    msg.obj = CorpInfoService.corpFiles(params).getJSONObject("result").getJSONArray("List");
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * getString throws when a field is missing, so one bad record fails the whole page and none of
     * it reaches myData.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<>();
            value.put("title", item.getString("fileName"));
            // dt is shown exactly as the server sends it, after a fixed label.
            value.put("content", "上传时间:" + item.getString("dt"));
            value.put("bid", item.getString("bid"));
            value.put("filePOrB", item.getString("filePOrB"));
            lm.add(value);
        }
        return lm;
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request makes the old rows disappear at once, rather
        // than when the new page arrives.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ZTXXFilesActivity.this).inflate(R.layout.vlist, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.title.setText((String) myData.get(position).get("title"));
            holder.content.setText((String) myData.get(position).get("content"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> itemData = myData.get(position);
                    Intent intent = new Intent(ZTXXFilesActivity.this, ShowPDFActivity.class);
                    intent.putExtra("bid", itemData.get("bid").toString());
                    // The intent carries this value as filePorB, which is spelled differently from
                    // the map key filePOrB.
                    intent.putExtra("filePorB", itemData.get("filePOrB").toString());
                    intent.putExtra("bidName", itemData.get("title").toString());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView content;

            public MyViewHolder(View view) {
                super(view);
                // The shared vlist row names its two text views title4 and price4; here they hold
                // the file name and the upload date.
                title = (TextView) view.findViewById(R.id.title4);
                content = (TextView) view.findViewById(R.id.price4);
            }
        }
    }
}
