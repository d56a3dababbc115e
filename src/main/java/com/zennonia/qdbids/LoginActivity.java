/*
 * Signs the user in, or jumps to MainActivity when a user GUID is already saved. The login button
 * starts a worker thread that calls UserService.login. On a "200" code the thread resumes push if
 * needed, sets the push alias and saves the user fields in the "user" preferences that
 * PersonInfoActivity and SettingFragment later read. The thread posts what 1 or 0 to mHandler,
 * which opens MainActivity on success or re-enables the button and reports failure on the main
 * thread.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.service.UserService;
import com.zennonia.utils.Logger;

import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    Button loginBn;
    /**
     * Null until the first tap on the login button, which is why onDestroy checks it.
     */
    LoadingDailog dialog;
    private SharedPreferences sp;
    /**
     * Empty when nobody is logged in: the default here is "", and SettingFragment's logout clears
     * the whole "user" file.
     */
    String userGuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




        sp = getSharedPreferences("user",MODE_PRIVATE);
        userGuid = sp.getString("userGuid", "");
        if(userGuid.length() > 0){
            final Intent intent = new Intent(LoginActivity.this,MainActivity.class);
            // CLEAR_TASK with NEW_TASK clears the task that MainActivity starts in, so the
            // activities already in that task are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        setContentView(R.layout.activity_login);
        final EditText etUser =(EditText)findViewById(R.id.editTextUser);
        final EditText etPassword = (EditText)findViewById(R.id.editTextPwd);
        loginBn = (Button)findViewById(R.id.BnLogin);
               loginBn.setOnClickListener(new View.OnClickListener() {

                   public void onClick(View v) {

                       // Blocks a second tap while a request is running; only the failure branch
                       // of mHandler enables it again.
                       loginBn.setClickable(false);
                       LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(LoginActivity.this)
                               .setMessage("登录中...")
                               .setCancelable(true)
                               .setCancelOutside(true);

                       // The user can dismiss the dialog by touch or Back, but that only hides it;
                       // the worker thread keeps running and its result is still handled.
                       dialog = loadBuilder.create();
                       dialog.show();
                       new Thread(new Runnable() {

                           public void run() {
                               // If the reply is null, the getString call below throws, and the
                               // catch turns that into a failure message.
                               JSONObject fanhuijson = UserService.login(etUser.getText().toString(),
                                       etPassword.getText().toString());
                               Message message = new Message();
                               try {
                                   // Any other code leaves what at 0, the value a new Message
                                   // starts with, so the handler reports failure.
                                   if (fanhuijson.getString("code").equals("200")){
                                       message.what = 1;
                                       message.obj = fanhuijson;

                                       JSONObject user = fanhuijson.getJSONObject("result");
                                       String userGuid = user.getString("UserGuid");
                                       String userPersonName = user.getString("Users_PersonName");
                                       String Users_Alias =user.getString("Users_Alias");
                                       int userKind = user.getInt("Users_Kind");
                                       int userId = user.getInt("ID");
                                       // Every field below must exist in "result", or a
                                       // JSONException skips the save and the catch below
                                       // reports a failure.
                                       String dogId = user.getString("DogID");
                                       //如果极光推送被停止了，就恢复
                                       Logger.i("JPush", "isPushStopped:"+ JPushInterface.isPushStopped(LoginActivity.this));
                                       // SettingFragment's logout stops push, so a later login has
                                       // to resume it before the alias is set.
                                       if(JPushInterface.isPushStopped(LoginActivity.this)){
                                           JPushInterface.resumePush(LoginActivity.this);//恢复极光推送
                                       }
                                       //设置JPUSH别名
                                       Logger.i("JPush", "JPushAlias:"+Users_Alias);
                                       // Binds this device to the user's alias so that pushes sent
                                       // to that alias reach it; logout replaces the alias with an
                                       // empty string. The callback only logs, so the alias result
                                       // does not affect the login.
                                       JPushInterface.setAlias(LoginActivity.this, Users_Alias, new TagAliasCallback() {
                                           @Override
                                           public void gotResult(int i, String s, Set<String> set) {
                                               Logger.i("JPush", "Login:");
                                           }
                                       });

                                       // These keys are the ones that PersonInfoActivity and
                                       // SettingFragment read back.
                                       SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                                       SharedPreferences.Editor editor = sp.edit();
                                       editor.putString("loginName", etUser.getText().toString());
                                       editor.putString("userGuid", userGuid);
                                       editor.putString("userPersonName", userPersonName);
                                       editor.putInt("userKind", userKind);
                                       editor.putInt("userId", userId);
                                       editor.putString("usersAlias", Users_Alias);
                                       editor.putString("dogId",dogId);
                                       // commit writes synchronously, so the values are stored
                                       // before the success message is sent and before
                                       // MainActivity starts.
                                       editor.commit();
                                   }
                                   mHandler.sendMessage(message);
                               } catch (Exception e) {
                                   // A reply that cannot be read, or lacks a field, fails the login.
                                   e.printStackTrace();
                                   // Set again here because what is already 1 if a field read
                                   // failed after the code check.
                                   message.what = 0;
                                   mHandler.sendMessage(message);
                               }
                           }
                       }).start();
                   }
               });



    }

    /**
     * On success the dialog is not dismissed here; onDestroy dismisses it when the cleared task
     * destroys this activity. On failure it is dismissed at once.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // On success the button stays disabled, since this screen is replaced by MainActivity.
            if (msg.what == 1){
                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();

                final Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }else{

                dialog.dismiss();
                loginBn.setClickable(true);
                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();

            }

        }
    };

    /*
    Activity销毁时,如果加载对话框还打开着,让它调用dismiss()
    */
    @Override
    public void onDestroy(){
        // Covers the case where the user leaves without ever tapping login.
        if(dialog!=null){
            dialog.dismiss();
        }
        super.onDestroy();
    }


}
