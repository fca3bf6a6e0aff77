/*
 * Runs a screen for building a new stock portfolio or editing the stock weights of an existing
 * one. New portfolios go through step 1 (name), step 2 (weights) and step 3 (daily comment); edit
 * mode goes straight to step 4, which holds only the weights. The stock list, the remaining cash
 * points and the current step are static fields, so they are shared across instances. onClick
 * checks input, moves currentStep and calls changeTab to switch panels. The name check, create and
 * update calls run on background threads and report back through ItemHandler messages, which
 * advance the step or finish the screen with result 100 (created) or 200 (modified).
 */
package com.jalderen.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalderen.app.R;
import com.jalderen.app.adapter.MotifStocksAdapter;
import com.jalderen.app.api.ApiClient;
import com.jalderen.app.common.ItemHandler;
import com.jalderen.app.common.StringUtils;
import com.jalderen.app.common.UIHelper;
import com.jalderen.app.entity.Motif;
import com.jalderen.app.entity.Stock;

import java.util.ArrayList;

public class CreateMotifActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 股票数据
     */
	public static ArrayList<Stock> stockData = new ArrayList<Stock>();
	
    /**
     * 当前步骤
     */
    private static int currentStep = 1;

    /**
     * 可用点数
     */
	public static volatile int property = 100;

    /**
     * Set to this activity in onCreate; the handlers and background threads use it for toasts and
     * API calls.
     */
    private Context context = null;

    /**
     * 加载类型
     */
    public int loadType = 0;

    /**
     * 持仓信息adapter
     */
    private MotifStocksAdapter stockAdapter = null;

    /**
     * 页面跳转
     */
    Intent intent = null;

    /**
     * 字体文件
     */
    Typeface iconfont = null;

    /**
     * 标识是否修改过牛栏
     */
    boolean isMotify = false;

    /**
     * 网络库
     */
    ApiClient api = new ApiClient();
    private LinearLayout linearNavigate, linearStep1, linearStep2, linearStep3;
    private EditText edTitle;
    private View viewOne, viewTwo, viewThree, viewAdd, averageBtn,nextBtn;
    private LinearLayout mainBgl, mainBgr;
    private ListView lsvStocks;
    private TextView tvOk, tvStep1, tvStep2, tvStep3;
    public TextView tvBack, tvCash, tvTitle, tvPoint, tvAdd, tvNext;
    private EditText edtWords;
    private Motif motif;
    /**
     * Filled only in edit mode from the "motifId" extra, and converted to int when the update is
     * sent.
     */
    String motifId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.create_motif_activity);
        context = this;
        // 0 means create a new portfolio; any other value means edit mode, with the current stocks
        // passed in the "stocks" extra.
        loadType = getIntent().getIntExtra("loadType", 0);
        // loadType 修改状态显示
        if(loadType != 0){
            // In edit mode the free cash is 100 minus the sum of the weights, e.g. weights 30, 40
            // and 20 leave property 10.
            int tmpPoint = 0;
            stockData = (ArrayList<Stock>) getIntent().getSerializableExtra("stocks");
            for(Stock s: stockData){
                // An int += float compound assignment narrows back to int, so the fractional part
                // of each step is dropped.
                tmpPoint += s.getWeight();
            }
            property = 100 - tmpPoint;
        }
        // Only a fresh create resets the static list and cash; on recreation from saved state the
        // static values are kept.
        if(loadType == 0 && savedInstanceState == null){ // 新建牛栏从空仓、满现金开始
            stockData = new ArrayList<Stock>();
            property = 100;
        }
        initView();
    }

    /**
     * Activity可以接收startActivityForResult(intent,requestcode)向返回的数据
     * requestCode==0表示从addstock中返回到此activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the code that carries picked stocks back; they are appended to the existing list,
        // not replacing it, and duplicates are not filtered here.
        if (resultCode == 200) {
            ArrayList<Stock> tmpList = (ArrayList<Stock>) data.getSerializableExtra("stocks");

            // stockData can be null here because back navigation sets it to null.
            if (stockData == null) {
                stockData = new ArrayList<Stock>();
                stockData.addAll(tmpList);
            } else {
                stockData.addAll(tmpList);
            }
            // When an adapter already exists, it is rebuilt over the list and refreshed; otherwise
            // it is created for the first time.
            if (stockAdapter != null) {
                stockAdapter = new MotifStocksAdapter(context, stockData);
                lsvStocks.setAdapter(stockAdapter);
                stockAdapter.refresh(stockData);
            } else {
                stockAdapter = new MotifStocksAdapter(context, stockData);
                lsvStocks.setAdapter(stockAdapter);
            }
        }
    }

    private void initView() {
        // The icon font turns the glyph text of the step, back, point and add labels into icons.
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/icomoon.ttf");
        edTitle = (EditText) this.findViewById(R.id.create_motif_title);
        edtWords = (EditText) this.findViewById(R.id.edt_words);
        tvCash = (TextView) this.findViewById(R.id.create_tv_cash);
        tvTitle = (TextView) this.findViewById(R.id.create_tv_title);
        tvStep1 = (TextView) this.findViewById(R.id.tv_step1);
        tvStep2 = (TextView) this.findViewById(R.id.tv_step2);
        tvStep3 = (TextView) this.findViewById(R.id.tv_step3);

        // 获取按钮控件
        tvBack = (TextView) this.findViewById(R.id.create_back);
        tvPoint = (TextView) this.findViewById(R.id.create_tv_forward);
        tvAdd = (TextView) this.findViewById(R.id.create_tv_addstock);
        tvNext = (TextView) this.findViewById(R.id.create_tv_next);

        tvBack.setTextColor(Color.WHITE);
        tvStep1.setTypeface(iconfont);
        tvStep2.setTypeface(iconfont);
        tvStep3.setTypeface(iconfont);
        tvBack.setTypeface(iconfont);
        tvPoint.setTypeface(iconfont);
        tvAdd.setTypeface(iconfont);

        linearNavigate = (LinearLayout) this.findViewById(R.id.create_navigate);
        linearStep1 = (LinearLayout) this.findViewById(R.id.create_navigate_step1);
        linearStep2 = (LinearLayout) this.findViewById(R.id.create_navigate_step2);
        linearStep3 = (LinearLayout) this.findViewById(R.id.create_navigate_step3);
        mainBgl = (LinearLayout) this.findViewById(R.id.p_bgl);
        mainBgr = (LinearLayout) this.findViewById(R.id.p_bgr);


        // 股票列表
        lsvStocks = (ListView) this.findViewById(R.id.create_lsv_stocks);

        // 均分按钮
        averageBtn = this.findViewById(R.id.create_average_btn);
        nextBtn = this.findViewById(R.id.create_next_btn);
        tvBack.setOnClickListener(this);
        averageBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        viewOne = findViewById(R.id.create_title);
        viewTwo = findViewById(R.id.create_stocks);
        viewThree = findViewById(R.id.create_words);
        viewAdd = findViewById(R.id.create_linear_add);
        tvBack.setOnClickListener(this);
        viewAdd.setOnClickListener(this);
        // Shows the free cash as a percentage, e.g. "100%" for an empty new portfolio.
        tvCash.setText(property + "%");

        // 若点击列表后修改按钮
        if(loadType != 0){
            motifId = this.getIntent().getStringExtra("motifId");
            currentStep = 4;
            tvTitle.setText("修改牛栏");
        }else{
            currentStep = 1;
            tvTitle.setText("新建牛栏");
        }
        changeTab();
        // Sizes the two cash bars from property, which onCreate has already set.
        updatePointView();
    }

    public void stocksLoad() {

    }

    /**
     * 按钮响应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_back:
                // Leaving from step 1 resets the shared state, so the next create starts with full
                // cash and no stocks.
                if (currentStep == 1) { // 当第一步时 返回
                    property = 100;
                    stockData = null;
                    finish();
                    break;
                } else if (currentStep == 4 || currentStep == 1) { // 当第四步时 返回
                    if (currentStep != 3) {
                        stockData = null;
                        finish();
                    }
                    break;
                }

                // From steps 2 and 3, back moves one step down.
                currentStep--;
                changeTab();
                break;

            case R.id.create_linear_add:
                // The picker gets the current list, and its picks come back through
                // onActivityResult with result code 200.
                intent = new Intent(this, AddStockActivity.class);
                intent.putExtra("stocks", stockData);
                startActivityForResult(intent, 0);
                break;
            case R.id.create_average_btn:
                // Even spreading is offered only on the weight steps (2 and 4) and only with at
                // least one stock, which also keeps averagePoint from dividing by zero.
                if (currentStep == 2 && stockData != null && stockData.size() > 0) {
                    averagePoint();
                } else if (currentStep == 4 && stockData != null && stockData.size() > 0) {
                    averagePoint();
                }
                break;
            case R.id.create_next_btn: // 下一步
                if (currentStep == 1) { // 牛栏名验证
                    String motifName = edTitle.getText().toString();
                    // Names need at least 3 characters; the step only advances later, inside
                    // checkMotifName's handler, once the server says the name is free.
                    if (motifName.length() > 2) {
                        if (StringUtils.isContainIllegal(motifName)) {// 判断是否存在违法字符
                            UIHelper.ToastMessage(this, R.string.create_motif_name_reg);
                        } else {
                            checkMotifName(motifName); //名称是否已注册
                        }
                    } else {
                        UIHelper.ToastMessage(this, R.string.create_motif_name_short);
                        break;
                    }
                } else if (currentStep == 2) { // 分析权重数据, 是否合理数据
                    // Step 2 rules: 2 to 10 stocks, each weight nonzero and at most 50, and the
                    // stocks together at least 70. For example, weights 40 and 20 total 60, so
                    // isCashOver is set.
                    int i = 0;
                    boolean isZero = false, isOverHalf = false, isCashOver = false;
                    float tmpWeight = 0;// 保存权重临时值

                    // 验证股票权重
                    for (i = 0; i < stockData.size(); i++) {
                        Stock stock = stockData.get(i);
                        float weight = stock.getWeight();
                        if (weight > 50) {
                            isOverHalf = true;
                        } else if (weight == 0) {
                            isZero = true;
                        }
                        tmpWeight += stock.getWeight();
                    }

                    if (tmpWeight < 70) {
                        isCashOver = true;
                    }

                    if (isZero || isOverHalf || isCashOver || (stockData.size() < 2 || stockData.size() > 10)) {

                        // Only the first broken rule is reported, in this order: too many, too
                        // few, over half, too much cash, zero weight.
                        if (stockData.size() > 10) {
                            UIHelper.ToastMessage(context, R.string.create_motif_img_max);
                        } else if (stockData.size() < 2) {
                            UIHelper.ToastMessage(context, R.string.create_motif_img_min);
                        } else if (isOverHalf) { // 过半 Tip
                            UIHelper.ToastMessage(context, R.string.point_over_half);
                        } else if (isCashOver) {
                            UIHelper.ToastMessage(context, R.string.cash_num_over);
                        } else if (isZero) {
                            UIHelper.ToastMessage(context, R.string.detail_modify_zero);
                        }
                        break;
                    }
                    currentStep = 3;
                    changeTab();
                } else if (currentStep == 3) { // 提交创建自定义牛栏
                    // Sends the name, weights and comment to the server; the outcome arrives in
                    // createMotif's handler.
                    createMotif();

                } else if (currentStep == 4) { // 修改自定义牛栏

                    // Same checks as step 2, but with no upper limit of 10 stocks.
                    int i = 0;
                    boolean isZero = false, isOverHalf = false, isCashOver = false;
                    float tmpWeight = 0;// 保存权重临时值

                    for (i = 0; i < stockData.size(); i++) {
                        Stock stock = stockData.get(i);
                        float weight = stock.getWeight();
                        if (weight > 50) {
                            isOverHalf = true;
                        } else if (weight == 0) {
                            isZero = true;
                        }
                        tmpWeight += stock.getWeight();
                    }

                    if (tmpWeight < 70) { // 股票所占比例不能小于70%
                        isCashOver = true;
                    }

                    // On valid input the update runs off the main thread; the handler acts only on
                    // code 0, so any other code, including -1 from an exception, leaves the screen
                    // open with no message.
                    if (!isZero && !isOverHalf && !isCashOver && (stockData.size() >= 2)) {
                        final ItemHandler handler = new ItemHandler(this) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 0) {
                                    isMotify = true;
                                    UIHelper.ToastMessage(context, R.string.detail_modify_success);
                                    Intent intent = new Intent();
                                    intent.putExtra("isMotify", isMotify);
                                    intent.putExtra("stocks", stockData);
                                    // Result 200 returns the isMotify flag and the new list so the
                                    // caller can refresh.
                                    CreateMotifActivity.this.setResult(200, intent); // 标识更新
                                    CreateMotifActivity.this.finish();
                                }
                            }
                        };
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                try {
                                    Motif motif = new Motif();
                                    motif.setId(StringUtils.toInt(motifId));
                                    motif.setStocks(stockData);
                                    // The API's return value is used directly as the message code.
                                    msg.what = api.updateMotif(motif, context); // 发送请求更新牛栏数据
                                } catch (Exception e) {
                                    msg.what = -1;
                                    e.printStackTrace();
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();
                        break;
                    }
                    // The error messages follow the same order as step 2, minus the upper count
                    // limit.
                    if (stockData.size() < 2) {
                        UIHelper.ToastMessage(context, R.string.create_motif_img_min);
                    } else if (isOverHalf) { // 过半 Tip
                        UIHelper.ToastMessage(context, R.string.point_over_half);
                    } else if (isCashOver) {
                        UIHelper.ToastMessage(context, R.string.cash_num_over);
                    } else if (isZero) {
                        UIHelper.ToastMessage(context, R.string.detail_modify_zero);
                    }
                    break;
                }
        }
    }

    /**
     * 步骤 1 牛栏名称设置, 步骤 2 持仓比例设置, 步骤 3 日评提交设置, 步骤 4 修改股票权重;
     * 切换顶部 tab 标题状态及显示内容
     */
    private void changeTab() {
        // 颜色设定
        int colorSelected = context.getResources().getColor(R.color.main_yellow);
        int colorCommon = context.getResources().getColor(R.color.white);

        // Each case sets which of the three panels is visible, highlights one step tab and sets
        // the button labels.
        switch (currentStep) {

            case 1: // 自定义牛栏

                viewOne.setVisibility(View.VISIBLE);
                viewTwo.setVisibility(View.GONE);
                averageBtn.setVisibility(View.GONE);
                linearStep1.setBackgroundColor(colorSelected);
                linearStep2.setBackgroundColor(colorCommon);
                linearStep3.setBackgroundColor(colorCommon);
                break;
            case 2: // 持仓比例


                viewOne.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                viewThree.setVisibility(View.GONE);
                averageBtn.setVisibility(View.VISIBLE);
                linearStep1.setBackgroundColor(colorCommon);
                linearStep2.setBackgroundColor(colorSelected);
                linearStep3.setBackgroundColor(colorCommon);
                tvPoint.setText(R.string.main_forward);
                tvNext.setText(R.string.create_next);
                // The adapter is created the first time the weight panel is shown and refreshed
                // after that.
                if (stockAdapter == null) {
                    stockAdapter = new MotifStocksAdapter(context, stockData);
                    lsvStocks.setAdapter(stockAdapter);
                } else {
                    stockAdapter.refresh(stockData);
                }
                break;
            case 3: // 日评
                averageBtn.setVisibility(View.GONE);
                viewOne.setVisibility(View.GONE);
                viewTwo.setVisibility(View.GONE);
                viewThree.setVisibility(View.VISIBLE);
                linearStep1.setBackgroundColor(colorCommon);
                linearStep2.setBackgroundColor(colorCommon);
                linearStep3.setBackgroundColor(colorSelected);
                tvPoint.setText(context.getResources().getText(R.string.main_checked));
                tvNext.setText("完 成");
                break;
            case 4:
                // Edit mode hides the whole step strip and reuses the weight panel, with the
                // finish labels of step 3.
                linearNavigate.setVisibility(View.GONE);
                viewOne.setVisibility(View.GONE);
                viewTwo.setVisibility(View.VISIBLE);
                averageBtn.setVisibility(View.VISIBLE);
                linearStep1.setBackgroundColor(colorCommon);
                linearStep2.setBackgroundColor(colorSelected);
                linearStep3.setBackgroundColor(colorCommon);
                tvPoint.setText(context.getResources().getText(R.string.main_checked));
                tvNext.setText("完 成");
                if (stockAdapter == null) {
                    stockAdapter = new MotifStocksAdapter(context, stockData);
                    lsvStocks.setAdapter(stockAdapter);

                } else {
                    stockAdapter.refresh(stockData);
                }
                break;
        }
    }

    /**
     * 自定义牛栏名验证
     *
     * @param motifName
     * @return
     */
    private int checkMotifName(final String motifName) {

        // Code -2 means the name is taken or the check failed; 0 means the name is free and moves
        // on to step 2.
        final ItemHandler handler = new ItemHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -2) {
                    UIHelper.ToastMessage(context, getString(R.string.creat_error_contain));
                } else if (msg.what == 0) {
                    currentStep = 2;
                    changeTab();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                ApiClient api = new ApiClient();
                boolean result = true;
                Message msg = new Message();
                try {
                    // The server returns true when the name already exists, so true maps to -2 and
                    // false to 0.
                    result = api.checkMotifName(motifName, context);
                    if (result) {
                        msg.what = -2;
                    }
                    if (result == false) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    // A network error shows the same "name taken" message as a real clash.
                    msg.what = -2;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
        // Always returns -1; the real outcome is delivered only through the handler.
        return -1;
    }

    /**
     * 创建自定义牛栏
     *
     * @return
     */
    private int createMotif() {
        final ItemHandler handler = new ItemHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                // Codes above 1 mean success: the screen closes with result 100. Codes 1 and -2
                // show the same "name taken" message, and -1 shows a session error.
                if (msg.what > 0 && msg.what != 1) {
                    UIHelper.ToastMessage(this.getContext(), getString(R.string.creat_success));
                    Intent intent = new Intent();
                    CreateMotifActivity.this.setResult(100, intent);
                    CreateMotifActivity.this.finish(); // 关闭当前画面
                } else if (msg.what == 1) {
                    UIHelper.ToastMessage(this.getContext(), getString(R.string.creat_error_contain));
                } else if (msg.what == -2) {
                    UIHelper.ToastMessage(this.getContext(), getString(R.string.creat_error_contain));
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(this.getContext(), getString(R.string.error_session_fail));
                }
            }
        };
        new Thread() {
            public void run() {
                ApiClient api = new ApiClient();
                // If createMotif throws, msg.what keeps the Message default of 0, which matches no
                // branch, so no message appears.
                Message msg = new Message();
                try {
                    Gson gson = new Gson();
                    // The portfolio is sent as Gson JSON built from the current fields and the
                    // stock list.
                    String motifJson = gson.toJson(buildMotif());
                    msg.what = api.createMotif(motifJson, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
        return -1;
    }

    /**
     * 构建牛栏对象
     *
     * @return
     */
    private Motif buildMotif() {
        // Type 0 and no photo; composeNum is the stock count.
        Motif newMotif = new Motif();
        newMotif.setMotifType(0);
        newMotif.setComposeNum(stockData.size());
        // All whitespace is removed, e.g. "My Fund 1" becomes "MyFund1"; the title and the name
        // get the same value.
        newMotif.setTitle(edTitle.getText().toString().replaceAll("\\s*", ""));
        newMotif.setMotifName(edTitle.getText().toString().replaceAll("\\s*", ""));
        newMotif.setMotifPhoto(null);
        newMotif.setStocks(stockData);
        // The daily comment also loses every space and newline.
        newMotif.setDailyComment(edtWords.getText().toString().replaceAll("\\s*", ""));
        return newMotif;
    }

    /**
     * 点数均分
     */
    private void averagePoint(){

        // Spreads the free cash points over the stocks, adding them to the existing weights. If
        // property is at least the stock count, each stock gets property/count and the last one
        // also gets the remainder: 100 over 3 stocks adds 33, 33 and 34. Otherwise the first
        // property stocks get 1 each, e.g. 2 points over 5 stocks adds 1 to the first two. With
        // property 0 nothing changes.
        int listSize = stockData.size();
        int point = property;
        int forSize;
        int perPoint = 1;
        int rest = point;
        if(point >= listSize ){
            perPoint = point / listSize;
            rest  = point % listSize;
            forSize = listSize;
        }else{
            forSize = rest;
        }
        for (int i = 0; i < forSize; i++) {
            Stock stock = stockData.get(i);
            // The int cast drops any fractional part of the current weight before the share is
            // added.
            stockData.get(i).setWeight(((int) stock.getWeight() + perPoint));
            if (i == listSize - 1) {
                // stock is the same object, so its weight already includes perPoint and the
                // remainder is added on top.
                stockData.get(i).setWeight(((int) stock.getWeight() + rest));
            }
        }
        // All cash is now assigned, so the label and the bars show zero.
        property = 0;
        tvCash.setText("0%");
        updatePointView();
        stockAdapter.refresh(stockData);
    }

    public void updatePointView(){
        // The two bars split the width by weight as property to 100 minus property, e.g. 25 gives
        // a 25:75 split.
        mainBgl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, property));
        mainBgr.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 100.0F - property));
    }


}
