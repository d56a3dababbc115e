/*
 * Runs a keyword search over notices of one class, 20 rows at a time. Nothing loads at creation,
 * so the list stays empty until a class button or Enter calls onRefresh. onRefresh resets
 * pageIndex to 1, clears myData and calls LoadData. LoadData numbers the request in lastLoad and
 * queries ZTBService.index on a worker thread, posting result.List to mHandler. The handler drops
 * replies from superseded loads and appends the rest. The scroll listener asks for the next page
 * when the last row is reached and every page so far came back full. A tap opens the notice in
 * HtmlDescActivity.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennonia.entity.param.ZTBIndexParams;
import com.zennonia.service.ZTBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyword search over the trading notices of one class: 政府采购 (bCodeClass 1) or 建设工程 (0),
 * 20 rows a page, the next page on scroll.
 */
public class SearchActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvTitle;
    private MyAdapter mAdapter;
    List<Map<String, Object>> myData;
    /**
     * A 1-based page number. onRefresh sets it back to 1, and the scroll listener raises it by one
     * for each further page.
     */
    private int pageIndex = 1;
    /**
     * 1 selects 政府采购 and 0 selects 建设工程. It is sent both in the query and in the intent a row
     * opens.
     */
    private int bCodeClass = 1;
    /**
     * Empty until the user presses Enter in etSearch, and kept across class switches.
     */
    private String searchKey = "";

    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }
                    try {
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
        setContentView(R.layout.activity_query_list2);
        myData = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("搜索");
        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        bnSearch.setVisibility(View.GONE);

        final Button bn_zfcg = (Button) findViewById(R.id.bn_zfcg);
        final Button bn_jsgc = (Button) findViewById(R.id.bn_jsgc);
        bn_zfcg.setText("政府采购");
        bn_jsgc.setText("建设工程");
        bn_zfcg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bn_jsgc.setBackgroundResource(R.drawable.border_line_while);
                bn_jsgc.setTextColor(getResources().getColor(R.color.red));
                bn_zfcg.setBackgroundColor(getResources().getColor(R.color.red));
                bn_zfcg.setTextColor(getResources().getColor(R.color.white));
                // The class changes first, so the refresh that follows queries the new class from
                // page 1, with the current keyword.
                bCodeClass = 1;
                onRefresh();
            }
        });
        bn_jsgc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bn_zfcg.setBackgroundResource(R.drawable.border_line_while);
                bn_zfcg.setTextColor(getResources().getColor(R.color.red));
                bn_jsgc.setBackgroundColor(getResources().getColor(R.color.red));
                bn_jsgc.setTextColor(getResources().getColor(R.color.white));
                bCodeClass = 0;
                onRefresh();
            }
        });

        EditText etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(actionListener);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on every scroll movement, so it holds the last visible row when scrolling
            // settles to idle.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page only once every page so far has come back full: none is still
                // on its way and the last one was not the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && myData.size() == pageIndex * 20) {
                    // Example: page 1 returns 20 rows, so 20 == 1*20 and reaching row 19 loads
                    // page 2. While page 2 is pending, 20 != 2*20 blocks repeats. If page 2 brings
                    // 7 rows, 27 != 40 and paging stops.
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    private void LoadData() {
        // Taken on the main thread before the worker starts. Replies from an earlier search or
        // class therefore carry an older number and are discarded.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // bCodeClass, pageIndex and searchKey are read when the worker runs. Page size
                    // 20 here must match the 20 in the scroll check, or paging stops early or
                    // never ends.
                    ZTBIndexParams ztbIndexParams = new ZTBIndexParams(bCodeClass, 0, "", "", "", "", "", pageIndex, 20, searchKey);
                    // The rows sit under result, then List. A reply lacking either key throws, is
                    // caught below and only stops the spinner.
                    JSONArray list = ZTBService.index(ztbIndexParams).getJSONObject("result").getJSONArray("List");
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
     * Enter (its key-up) starts a new search from page 1.
     */
    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // The && checks actionId first, so keyEvent is touched only for IME_NULL. Acting only
            // on ACTION_UP searches once per Enter rather than once each for the key's down and
            // up.
            if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                searchKey = textView.getText().toString();
                onRefresh();
            }
            // Returns true for every action, so the editor never falls back to its default
            // handling, even for events not acted on.
            return true;
        }
    };

    /**
     * Keeps title, guid, id and classId as strings and prefixes the dt value with 发布时间:. A missing
     * key in any element throws and drops the whole page.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<>();
            value.put("title", item.getString("title"));
            value.put("guid", item.getString("guid"));
            value.put("id", item.getString("id"));
            value.put("classId", item.getString("classId"));
            value.put("content", "发布时间:" + item.getString("dt"));
            lm.add(value);
        }
        return lm;
    }

    /**
     * Shared by the swipe gesture, both class buttons and Enter. Each path restarts from page 1
     * with an empty list, and the numbered LoadData makes any reply still in flight stale.
     */
    @Override
    public void onRefresh() {
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.vlist, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.title.setText((String) myData.get(position).get("title"));
            holder.content.setText((String) myData.get(position).get("content"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the notice as a ZFCGListActivity row does; the search asks for flag 0,
                    // so the document, answer and subscribe buttons are shown.
                    Map<String, Object> itemData = myData.get(position);
                    // id and classId are stored as strings but sent as int extras.
                    // Integer.parseInt throws on non-numeric text, which nothing here catches.
                    Intent intent = new Intent(SearchActivity.this, HtmlDescActivity.class);
                    intent.putExtra("itemGuid", itemData.get("guid").toString());
                    intent.putExtra("typeId", 0);
                    intent.putExtra("bCodeClass", bCodeClass);
                    intent.putExtra("itemId", Integer.parseInt(itemData.get("id").toString()));
                    intent.putExtra("classId", Integer.parseInt(itemData.get("classId").toString()));
                    intent.putExtra("showPDF", 1);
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
                title = (TextView) view.findViewById(R.id.title4);
                content = (TextView) view.findViewById(R.id.price4);
            }
        }
    }
}
