/*
 * Opens the default role permission screen, where the single row ll_coommon_user launches
 * PermissionAllocationActivity with a title but no u_id extra. UserDetialActivity, by contrast,
 * passes the user's u_id. The result that comes back is handed only to the base class.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;

public class UserPermissonActivity extends MainBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_permission);
        initTitleLayout("角色默认权限");
        findViewById(R.id.ll_coommon_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserPermissonActivity.this,PermissionAllocationActivity.class);
                intent.putExtra("title","业务员默认权限");
                startActivityForResult(intent,1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
