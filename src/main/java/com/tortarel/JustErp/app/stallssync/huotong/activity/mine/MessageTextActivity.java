/*
 * Shows the text and send time of one message, taken from the starting intent's extras "txt" and
 * "time". The activity adds itself to the `ActivityManagerTool` list on creation. The back button
 * finishes it with a slide animation.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

public class MessageTextActivity  extends BaseActivity {
	private View backBtn;
	private TextView titleTxt;
	private TextView infoText,timeText;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_text);
		// Registers this instance in the shared list that `ActivityManagerTool` holds, before any
		// views are set up.
		ActivityManagerTool.getActivityManager().add(this);
		initComponse();
		initValue();
		
	}
	 
	 
	 /**
	  * 初始化图形组件
	  */
	private void initComponse()
	{
		backBtn=findViewById(R.id.top_back_btn);
		titleTxt=(TextView) findViewById(R.id.top_title);
		
		infoText=(TextView) findViewById(R.id.message_info_text);
		timeText=(TextView)findViewById(R.id.msessage_time_text);
		
		backBtn.setOnClickListener(btnClick);
	} 
	 
	 /**
	  * 返回按钮点击处理
	  */
	View.OnClickListener btnClick = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		if(v==backBtn)
		{
			MessageTextActivity.this.finish();
			// Called right after `finish()`, so this pair of animations is used for this close.
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
		
	}
	};
	
	 
	 /**
	  * 初始化赋值
	  */
	private void initValue()
	{
		titleTxt.setText("消息详情");
		
		// The starting intent must carry extras, because `bundle` is used without a null check.
		// The time is shown inside brackets after a fixed label.
		Bundle bundle = getIntent().getExtras();
		infoText.setText(bundle.getString("txt"));
		timeText.setText("发送时间：[" + bundle.getString("time") + "]");
	}
	
}
