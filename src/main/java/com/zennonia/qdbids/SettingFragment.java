/*
 * Builds the settings tab: it shows the saved nickname and login name and wires each menu row. The
 * profile, suggestion and file rows open their activities, the password row only shows a notice,
 * and the last row logs out. Logout empties the "user" preferences, stops push, clears the alias
 * and restarts LoginActivity in a cleared task. Because the saved GUID is then empty,
 * LoginActivity shows its form instead of skipping ahead.
 */
package com.zennonia.qdbids;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zennonia.utils.Logger;

import java.util.Set;

public class SettingFragment extends Fragment {
    TextView tvTitle;
    TextView txtNickName;
    TextView txtUserName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.tab4,container,false );


        LinearLayout ll_personInfo = (LinearLayout)view.findViewById(R.id.persionInfo);
        //获取数据
        SharedPreferences sp = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        String loginName = sp.getString("loginName", "");
        String userPersonName = sp.getString("userPersonName", "");

        txtNickName = (TextView)view.findViewById(R.id.txtNickName);
        txtUserName = (TextView)view.findViewById(R.id.txtUserName);
        txtNickName.setText(userPersonName);
        txtUserName.setText(loginName);
        ll_personInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PersonInfoActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_suggest = (LinearLayout)view.findViewById( R.id.suggest );
        ll_suggest.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),SuggestionActivity.class);
                startActivity( intent);
            }
        } );

        LinearLayout ll_changepwd = (LinearLayout)view.findViewById( R.id.changepwd );
        ll_changepwd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows a not-available notice; no screen opens.
                Toast.makeText( getContext(),"暂未开放",Toast.LENGTH_SHORT ).show();
            }
        } );

        LinearLayout ll_filemanage = (LinearLayout)view.findViewById( R.id.filemanage );
        ll_filemanage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),FileManageActivity.class);
                startActivity( intent);
            }
        } );

        LinearLayout ll_setting = (LinearLayout)view.findViewById( R.id.setting );
        ll_setting.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //退出首先删除SP内的登录信息
                SharedPreferences sp =getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // clear removes every key in the file, including userGuid, which LoginActivity
                // checks to decide whether to skip its form; commit writes the change before the
                // login screen starts.
                editor.clear();
                editor.commit();

                //推送停止和删除别名
                JPushInterface.stopPush(getActivity());
                // An empty alias replaces the user's alias; the callback only logs.
                JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        Logger.i("JPush", "Logout");
                    }
                });


                //调用登录
                Intent intent = new Intent(getContext(),LoginActivity.class);
                // Clearing the task finishes the logged-in screens already in it before
                // LoginActivity starts.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity( intent);
            }
        } );

        return view;//返回视图
    }

}
