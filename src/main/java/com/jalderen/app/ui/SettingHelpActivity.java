/*
 * Shows a fixed help screen of question-and-answer entries. `onCreate` sets the layout, then
 * `initView` wires the two back controls to this activity's click handler. `initView` then builds
 * twelve hard-coded `Help` items and gives them to a `HelpAdapter`, which fills the `ListView`
 * using one row layout per item. Either back control ends the activity.
 */
package com.jalderen.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.HelpAdapter;
import com.jalderen.app.entity.Help;

import java.util.ArrayList;

public class SettingHelpActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private ImageButton imgbtn_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help);			
		// `initView` must run after `setContentView`, because its `findViewById` calls only find
		// views in the layout already set; called earlier, they return null and
		// `setOnClickListener` would throw.
		initView();
	}
	private void initView(){
		 btn_back =(Button) findViewById(R.id.help_back_button);
		 imgbtn_back=(ImageButton) findViewById(R.id.img_help_back);
		 // Both back controls share this activity as their listener, so `onClick` tells them apart
		 // by view id.
		 btn_back.setOnClickListener(this);
		 imgbtn_back.setOnClickListener(this);
		  // The list is passed to the adapter in this order, so the order of the `add` calls below
		  // is the order the entries appear on screen.
		  ArrayList<Help> listHelpItem=new ArrayList<Help>();  
          Help hp1=new Help();
          hp1.setHelpTitle("如何绑定微信？");
          // Inside each answer, `\n` starts a new step and four `\t` indent the lines that follow.
          hp1.setHelpContent("1.关注微信\n\t\t\t\t搜索微信号：example-wx，关注“示例助手”官方微信。\n2.绑定账号\n\t\t\t\t进入“示例助手”官方微信，点击下方牛栏助手中的账号绑定。\n\t\t\t\t输入“示例助手”APP的用户和密码后点击“绑定”,完成微信绑定。");
          listHelpItem.add(hp1);
          Help hp2=new Help();
          hp2.setHelpTitle("如何关注和点赞？");
          hp2.setHelpContent("\t\t\t\t在您所要关注的牛栏条目点击“红色图标”即可关注，点击“蓝色图标”即可点赞，关注可取消点赞每日只能一次不能取消。");
          listHelpItem.add(hp2);
          Help hp3=new Help();
          hp3.setHelpTitle("如何创建牛栏？");
          hp3.setHelpContent("\t\t\t\t1.点击页面左上角的选项键，在弹出页面中点击创建牛栏，或点击任意页面下方“+”图标。\n\t\t\t\t2.在输入牛栏名称后，选择不少于二个股票，并完成配额设定。");
          listHelpItem.add(hp3);
          Help hp4=new Help();
          hp4.setHelpTitle("如何牛栏调仓？");
          hp4.setHelpContent("A．调整各股比例\n\t\t\t\t1.点击“我的牛栏”中的要调仓的牛栏条目。\n\t\t\t\t2.点击编辑进入修改牛栏页面，点击需要修改成分股比列调节按钮完成修改。\nB．调整牛栏股票构成\n\t\t\t\t1.进入“我的牛栏”中的要调仓的牛栏条目。\n\t\t\t\t2.点击编辑进入修改牛栏页面，点击需要修改成分股上的删除图标。\n\t\t\t\t3.点击点击添加成分股，选择您所需调入股票，完成比例分配后，点击完成。");
          listHelpItem.add(hp4);
          Help hp5=new Help();
          hp5.setHelpTitle("如何对我关注的牛栏进行评论？");
          hp5.setHelpContent("\t\t\t\t点击我的关注，进入需评论牛栏页面最下面点击评论。");
          listHelpItem.add(hp5);
          Help hp6=new Help();
          hp6.setHelpTitle("如何查看当日榜收益榜五日榜？");
          hp6.setHelpContent("\t\t\t\t点击“金牛榜”中的“当日榜”“收益榜”“五日榜”红字，即可查看当日榜收益榜五日榜。");
          listHelpItem.add(hp6);
          Help hp7=new Help();
          hp7.setHelpTitle("如何搜索？");
          hp7.setHelpContent("\t\t\t\t点击页面右上角的搜索，在搜索栏中输入你所要的关键字，后点击搜索。即可在下面显示所需的搜索结果。");
          listHelpItem.add(hp7);
          Help hp8=new Help();
          hp8.setHelpTitle("如何查看个股详情？");
          hp8.setHelpContent("\t\t\t\t点击成分股名称或股票代码，即可查看个股详情。");
          listHelpItem.add(hp8);
          Help hp9=new Help();
          hp9.setHelpTitle("如何自定义头像？");
          hp9.setHelpContent("\t\t\t\t点击我的头像区域，通过选择或拍摄即可上传头像。");
          listHelpItem.add(hp9);
          Help hp10=new Help();
          hp10.setHelpTitle("如何使用摇一摇功能？");
          hp10.setHelpContent("\t\t\t\t点击页面右上角的搜索，在搜索页面中点击摇一摇，即可使用摇一摇功能。");
          listHelpItem.add(hp10);
          Help hp11=new Help();
          hp11.setHelpTitle("如何查看变更历史？");
          hp11.setHelpContent("\t\t\t\t进入牛栏详情页面，点击变更历史，即可查看。");
          listHelpItem.add(hp11);
          Help hp12=new Help();
          hp12.setHelpTitle("页面左上方出现小红点说明什么？");
          hp12.setHelpContent("\t\t\t\t1.有新的系统消息。\n\t\t\t\t2.您关注牛栏成分发生变化。");
          listHelpItem.add(hp12);
        ListView list=(ListView) findViewById(R.id.ListViewHelp);
         
		// The adapter gets this activity as context, the twelve entries and the row layout id it
		// uses for each entry.
		HelpAdapter helpAdapter=new HelpAdapter(this, listHelpItem, R.layout.setting_help_list_item);
		list.setAdapter(helpAdapter);
	}
	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing. Both listed ids call `finish`, which
		// closes this screen.
		switch(v.getId()){
		case R.id.img_help_back:
			finish();
			break;
		case R.id.help_back_button:
			finish();
			break;
		}
	}

}
