/*
 * Builds the home screen with two tabs that swap visibility in place. The 首页 tab shows lvHome,
 * whose rows come from the parallel arrays labels and screens. A tap at position n starts
 * screens[n]. The 我的 tab hides the list and shows fragmentBox, creating SettingFragment on the
 * first visit only. Neither tab switch starts an activity, and the list stays built while hidden.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The home screen: the 首页 tab lists one entry for each feature screen, the 我的 tab shows
 * SettingFragment.
 */
public class MainActivity extends AppCompatActivity {
    private TextView tvTitle;
    ListView lvHome;
    FrameLayout fragmentBox;
    SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("首页");
        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setVisibility(View.GONE);
        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        bnSearch.setVisibility(View.GONE);

        // AppWDJBActivity titles itself 我的经办 for userKind 1 and 我的交易 otherwise.
        int userKind = getSharedPreferences("user", MODE_PRIVATE).getInt("userKind", 0);
        // labels and screens must stay the same length and in matching order, 12 entries each,
        // because the click handler indexes screens with the list position. Inserting into one
        // array alone shifts every later row to the wrong screen.
        final String[] labels = {"政府采购", "工程建设", "土地出让", "产权交易", "通知公告", "主体信息", "开标计划",
                "今日交易", "场地安排", "我的订阅", userKind == 1 ? "我的经办" : "我的交易", "系统消息"};
        final Class<?>[] screens = {ZFCGListActivity.class, GCJSListActivity.class, TDCRListActivity.class,
                ListViewInfoActivity.class, TZGGListActivity.class, ZTXXListActivity.class, AppKBJHActivity.class,
                AppJRJYActivity.class, AppCDAPActivity.class, AppWDDYActivity.class, AppWDJBActivity.class,
                AppXTXXActivity.class};
        lvHome = (ListView) findViewById(R.id.lvHome);
        lvHome.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, screens[position]);
                // Only ListViewInfoActivity gets an extra, channel set to cqjy. The other screens
                // start with a bare intent.
                if (screens[position] == ListViewInfoActivity.class) {
                    intent.putExtra("channel", "cqjy");
                }
                startActivity(intent);
            }
        });

        fragmentBox = (FrameLayout) findViewById(R.id.fragmentBox);
        final Button bnHome = (Button) findViewById(R.id.bnHome);
        final Button bnMine = (Button) findViewById(R.id.bnMine);
        bnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped tab gets a red background with white text, and the other goes back to
                // the bordered style with red text. The home and mine handlers mirror each other
                // and must be changed together.
                bnMine.setBackgroundResource(R.drawable.border_line_while);
                bnMine.setTextColor(getResources().getColor(R.color.red));
                bnHome.setBackgroundColor(getResources().getColor(R.color.red));
                bnHome.setTextColor(getResources().getColor(R.color.white));
                tvTitle.setText("首页");
                fragmentBox.setVisibility(View.GONE);
                lvHome.setVisibility(View.VISIBLE);
            }
        });
        bnMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bnHome.setBackgroundResource(R.drawable.border_line_while);
                bnHome.setTextColor(getResources().getColor(R.color.red));
                bnMine.setBackgroundColor(getResources().getColor(R.color.red));
                bnMine.setTextColor(getResources().getColor(R.color.white));
                tvTitle.setText("我的");
                lvHome.setVisibility(View.GONE);
                fragmentBox.setVisibility(View.VISIBLE);
                // The fragment is added once and kept. Later visits only show fragmentBox again,
                // and adding on every tap would stack a new fragment each time.
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentBox, settingFragment).commit();
                }
            }
        });
    }
}
