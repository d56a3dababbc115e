/*
 * Shows one of four announcement lists chosen by the "channel" intent extra. onCreate starts a
 * worker thread that calls the matching service with fixed query arguments, takes the "List" array
 * from the reply's "result" object and posts it to mHandler. The handler runs on the main thread,
 * turns the array into title/content maps stored in myData, and installs a fresh Myadapter.
 * Myadapter reads myData for its row count and for each row's text, so myData must be set before
 * the adapter is attached, and the handler does these steps in that order.
 */
package com.zennonia.qdbids;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.entity.param.LandAnnounceParams;
import com.zennonia.entity.param.TerritoryIndexParams;
import com.zennonia.entity.param.ZTBIndexParams;
import com.zennonia.service.LandAnnounceService;
import com.zennonia.service.TerritoryService;
import com.zennonia.service.ZTBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewInfoActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_info);

        //子线程处理网络访问
        new Thread(new Runnable() {
            public void run() {
                Intent intent = getIntent();
                // A null extra makes the switch throw a NullPointerException, which the catch
                // below takes, so the list stays empty.
                String channel =  intent.getStringExtra("channel");
                try {
                    // A new Message starts with what 0 and obj null; each case below sets obj to
                    // the fetched array, and the handler reads only obj.
                    Message message = new Message();
                    //zfcg政府采购，gcjs工程建设业务 tdcr土地出让，cqjy产权交易
                    switch (channel) {
                        case "zfcg":
                            // zfcg and gcjs both use ZTBService and differ only in the first
                            // constructor argument, 1 versus 0.
                            ZTBIndexParams ztbZFCGParams = new ZTBIndexParams(1,0,"","","","","",1,20,"");
                            // A missing "result" or "List" key throws JSONException, which the
                            // outer catch takes, so no message is sent and the list stays empty.
                            JSONArray zfcgResult = ZTBService.index(ztbZFCGParams).getJSONObject("result").getJSONArray("List");
                            message.what = 1;
                            message.obj = zfcgResult;
                            break;
                        case "gcjs":
                            ZTBIndexParams ztbGCJSParams = new ZTBIndexParams(0,0,"","","","","",1,20,"");
                            JSONArray gcjsResult = ZTBService.index(ztbGCJSParams).getJSONObject("result").getJSONArray("List");
                            message.what = 1;
                            message.obj = gcjsResult;
                            break;
                        case "tdcr":
                            LandAnnounceParams landAnnounceParams = new LandAnnounceParams(1,1,20,"");
                            JSONArray tdcrResult = LandAnnounceService.index(landAnnounceParams).getJSONObject("result").getJSONArray("List");
                            message.what = 1;
                            message.obj = tdcrResult;
                            break;
                        case "cqjy":
                            TerritoryIndexParams tiParams = new TerritoryIndexParams(0,1,20,"");
                            JSONArray cqjyResult = TerritoryService.index(tiParams).getJSONObject("result").getJSONArray("List");
                            message.what = 1;
                            message.obj = cqjyResult;
                            break;
                    }

                    // This is sent even when no case matched, and then obj is still null.
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built while the activity instance is created on the main thread, so it is bound to the main
     * looper and handleMessage may touch views. Field initialisers run before onCreate, so it
     * exists before the worker thread posts to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try
            {
                // myData is replaced before the adapter is built because getCount and getView read
                // this field directly.
                myData = Array2Map((JSONArray) msg.obj);
                Myadapter myadapter = new Myadapter(ListViewInfoActivity.this);
                // Each message installs a new adapter, so the old rows are replaced, not added to.
                setListAdapter(myadapter);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Written only by mHandler on the main thread and read by Myadapter; it is null until the
     * first message arrives.
     */
    List<Map<String, Object>> myData;
    //JSONArray 转 Map,返回Map
    public List<Map<String, Object>> Array2Map(JSONArray jArray) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();//JSONArray是包含JSONObject的数组
        for(int i = 0 ; i < jArray.length(); i++){
            JSONObject jsonObject = (JSONObject)jArray.get(i);//分别取出JSONObject，他相当于Java的Map
            Map<String, Object> value = new HashMap<String, Object>();
            value.put("title",jsonObject.getString("title"));
            value.put("content", "发布时间: " + jsonObject.getString("dt"));
            lm.add(value);
        }
        return lm;
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }
    /**
     * Reads the outer myData list by position on every call, so it may be created only once myData
     * is set.
     */
    public class Myadapter extends BaseAdapter{
        public LayoutInflater inflater;

        public Myadapter(Context context){
            this.inflater = LayoutInflater.from(context);//inflate作用：创建控件实例
        }

        public int getCount() {
            return myData.size();//List列表长度
        }

        /**
         * Both this and getItemId return fixed values for every position; getView takes row data
         * from myData by position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row arrives with its ViewHolder in the tag, which saves repeated findViewById
         * calls. The click listener is set again on every call so that a reused button reports
         * this row's position and not the one it showed before.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout's root layout parameters are not
                // taken from the list.
                convertView = inflater.inflate(R.layout.vlist, null);//加载布局，得到View
                holder.title = (TextView) convertView.findViewById(R.id.title4);
                // The second text view, with id price4, receives the "content" string.
                holder.content = (TextView) convertView.findViewById(R.id.price4);
                holder.btnmore=(ImageButton)convertView.findViewById(R.id.btnmore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //对控件进行赋值操作
            holder.title.setText((String) myData.get(position).get("title"));
            holder.content.setText((String) myData.get(position).get("content"));
            holder.btnmore.setOnClickListener(new View.OnClickListener(){
                public void onClick(View arg0) {
                    Toast.makeText(ListViewInfoActivity.this, "position="+position,
                            Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the three child views of one row and is stored as that row view's tag.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView content;
        public ImageButton btnmore;
    }
}
