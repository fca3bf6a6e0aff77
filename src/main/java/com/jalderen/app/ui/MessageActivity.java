/*
 * Shows system messages and personal messages in two separate lists. initView sets up the
 * icon-font back button and then calls dataLoad. dataLoad fetches both message sets with ApiClient
 * on a background thread and replaces sysList and perList. It then sends a Message to a Handler,
 * which builds one InfoAdapter per list and attaches them on the thread that created it. The back
 * button finishes the activity.
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderen.app.R;
import com.jalderen.app.adapter.InfoAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.entity.PersonalMessage;
import com.jalderen.app.entity.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 消息界面
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBack;// 返回按钮
    /**
     * Each adapter gets one list, with null in the other slot: sysAdapter the system list,
     * personAdapter the personal list.
     */
    InfoAdapter sysAdapter, personAdapter;
    private ListView lsvSys, lsvPerson;// 系统信息、个人信息列表
    private Context context = null;
    Typeface iconfont = null;

    /**
     * Replaced wholesale by the background thread in dataLoad, then read by the handler after the
     * message arrives.
     */
    private List<SysMessage> sysList = new ArrayList<SysMessage>();// 系统消息列表
    private List<PersonalMessage> perList = new ArrayList<PersonalMessage>();// 个人消息列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        context = this;
        initView();
    }

    private void initView() {
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
        tvBack = (TextView) findViewById(R.id.info_back);// 返回按钮
        tvBack.setTypeface(iconfont);
        lsvSys = (ListView) findViewById(R.id.info_lsv_sys);// 系统消息列表
        lsvPerson = (ListView) findViewById(R.id.info_lsv_person);// 私人消息列表
        tvBack.setOnClickListener(this);
        dataLoad();
    }

    private void dataLoad() {
        // Created inside onCreate's call chain, so handleMessage runs on the UI thread, where the
        // ListViews may be touched.
        final Handler mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Adapters are only built for what == 0; -1 means both lists were null, and the
                // lists are then left without adapters.
                if (msg.what == 0) {
                    sysAdapter = new InfoAdapter(context, sysList, null);
                    personAdapter = new InfoAdapter(context, null, perList);
                    lsvSys.setAdapter(sysAdapter);
                    lsvPerson.setAdapter(personAdapter);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                Map<String, Object> msgMap = new HashMap<String, Object>();
                ApiClient api = new ApiClient();
                // 获取系统消息
                sysList = api.getSysMessage(context);
                // 获取个人消息
                msgMap = api.getPersonalMessage(context);

                // perList is only replaced when the map has entries. If the map is null or empty,
                // it keeps its prior value, initially an empty list, so the check below still
                // yields 0.
                if (msgMap != null && msgMap.size() > 0) {
                    perList = (ArrayList<PersonalMessage>) msgMap.get("messageList");
                }

                if (null == sysList && null == perList) {
                    msg.what = -1;
                } else {
                    msg.what = 0;
                }
                // Hands the outcome to the UI thread, since this worker thread must not touch the
                // views.
                mhandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.info_back:
            this.finish();
            break;
        default:
            break;
        }
    }
}
