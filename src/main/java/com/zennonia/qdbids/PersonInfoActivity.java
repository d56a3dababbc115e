/*
 * Displays the logged-in user's name, login name and role, read from the "user" preferences that
 * LoginActivity saves, with a back button that closes the screen.
 */
package com.zennonia.qdbids;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class PersonInfoActivity extends AppCompatActivity {

    TextView tvItem1;
    TextView tvItem2;
    TextView tvItem3;
    TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        tvItem1 = (TextView)findViewById(R.id.tvItem1);
        tvItem2 = (TextView)findViewById(R.id.tvItem2);
        tvItem3 = (TextView)findViewById(R.id.tvItem3);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("个人中心");
        ImageButton bnBack =(ImageButton)findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageButton bnSearch =(ImageButton)findViewById(R.id.BnSearch);
        bnSearch.setVisibility(View.GONE);

        //获取数据并填充
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        // Missing keys give empty strings, so after logout only the fixed labels show.
        String loginName = sp.getString("loginName", "");
        String userPersonName = sp.getString("userPersonName", "");
        // 0 when no kind was saved.
        int userKind = sp.getInt("userKind", 0);
        String userKindStr = "";
        // Maps the saved kind to a role label. Only 1, 2 and 3 have labels; any other value,
        // including the default 0, leaves the role empty after the prefix.
        switch (userKind){
            case 1:
                userKindStr = "主管用户";
                break;
            case 2:
                userKindStr = "代理用户";
                break;
            case 3:
                userKindStr = "投标人";
                break;
        }
        tvItem1.setText("用户名：" + userPersonName);
        tvItem2.setText("登录名：" + loginName);
        tvItem3.setText("角色：" + userKindStr);
    }
}
