/*
 * Runs a two-page search screen: the first page searches goods and shows them in a two-column
 * grid, and the second searches shops in a one-column list. Each page has a container that shows
 * either that page's result list or a panel of hot search words and local search history,
 * depending on whether the last search returned items. A search starts from the keyboard's search
 * action, a history row or a hot-word chip; the selected page decides what the keyboard searches,
 * while each row or chip searches for its own page's kind. HTTP results reach the handler, which
 * parses the JSON and updates the lists and visibility. Search history is one comma-joined string
 * in SharedPreferences, newest first, trimmed to ten entries whenever it is shown.
 */
package com.daldanex.ui.activity.shopping;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldanex.R;
import com.daldanex.base.BaseFragmentActivity;
import com.daldanex.ui.activity.shopping.adapter.CarefullyProductAdapter;
import com.daldanex.ui.activity.shopping.adapter.MyPagerAdapter;
import com.daldanex.ui.activity.shopping.adapter.SearchHistoryAdapter;
import com.daldanex.ui.activity.shopping.adapter.StartShopInfoAdapter;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.ui.activity.shopping.http.HttpUtil;
import com.daldanex.ui.activity.shopping.moudle.CarefullyShopInfo;
import com.daldanex.ui.activity.shopping.moudle.StarShopInfo;
import com.daldanex.ui.activity.shopping.pulltorefresh.PullToRefreshRecycleView;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */

public class SearchActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * 搜索状态：0 商品，1 店铺
     */
    private String currentStatus = "0";
    /**
     * 左标题
     */
    private LinearLayout layoutLeft;
    /**
     * 右标题
     */
    private LinearLayout layoutRight;
    /**
     * 是否显示
     */
    private View viewLeft, viewRight;
    /**
     * switch viewpager
     */
    private ViewPager viewsSwitcher;
    /**
     * page List
     */
    private List<View> viewList;
    /**
     * 左边view
     **/
    private View leftView;
    /**
     * 右边View
     **/
    private View rightView;
    /**
     * 左边layoutLeftView
     **/
    private LinearLayout layoutLeftView;
    /**
     * 右边layoutRightView
     **/
    private LinearLayout layoutRightView;
    /**
     * 左边列表
     **/
    private PullToRefreshRecycleView pulltoRefreshSearchGood;
    /**
     * 右边列表
     **/
    private PullToRefreshRecycleView pulltoRefreshSearchShop;
    /**
     * 搜索栏
     */
    private EditText etSearch;
    /**
     * 历史记录列表
     */
    private ListView searchRecordList, searchRecordList1;
    /**
     * 从SharedPreferences中读取的值
     */
    private SharedPreferences shared;
    /**
     * 把数据存入SharedPreferences中
     */
    private SharedPreferences.Editor editor;
    /**
     * 每页加载个数
     */
    private int pageSize = 10;
    /**
     * 当前页
     */
    private int pageNo = 1;
    /**
     * 热门数据
     */
    private String hotStr;
    /**
     * 搜索到的店铺列表数据
     */
    private List<StarShopInfo> starList;
    /**
     * 商品列表数据
     */
    private List<CarefullyShopInfo> goodsList;
    /**
     * 记录搜索条数
     */
    private int listCount;
    /**
     * 分页适配器
     */
    private MyPagerAdapter pagerAdapter;
    /**
     * 商品列表适配器
     **/
    private CarefullyProductAdapter goodsAdapter;
    /**
     * 店铺列表适配器
     **/
    private StartShopInfoAdapter startAdapter;
    /**
     * 搜索历史列表
     */
    private List<String> historyList;
    /**
     * 搜索历史适配器
     */
    private SearchHistoryAdapter historyAdapter;
    /**
     * 左右热门搜索布局
     */
    private AutoNewLineLayout layoutHot, layoutHot1;
    /**
     * 显示默认布局区域
     */
    private View commonView, commonView1;
    /**
     * 返回键
     */
    private RelativeLayout layout_back;
    /**
     * 清除文字按钮
     */
    private RelativeLayout layoutDelete;
    /**
     * 清空搜索历史
     */
    private TextView tvClearSearch, tvClearSearch1;
    /**
     * 获取热搜词汇
     */
    private String tvTotals[];
    /**
     * 用于获取地区信息的user对象
     */
    private UserService user;
    /**
     * Built during field initialisation on the main thread, so messages are handled on the main
     * looper. Network callbacks only store the response text and post 17, 18 or 19; all view
     * changes happen here. Search messages carry their own response text in obj; the hot-word
     * branch reads hotStr as it is when it runs.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Dispatches on msg.what: 17 is goods results, 18 is shop results and 19 is hot words. Any
        // other code, a non-success code or a missing result array leaves the screen unchanged,
        // and a JSON parse error is only printed.
        @Override
        public boolean handleMessage(Message msg) {
            //商品搜索
            if (msg.what == 17) {
                System.out.println("获取到的搜索结果数据是" + msg.obj);
                try {
                    // The body must be a JSON object whose code field equals
                    // Constants.successCode; obj is cast to String, so senders must put the
                    // decoded body there.
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        if (jsonArray != null) {
                            // The list is cleared and refilled in place, so the adapter keeps the
                            // list object it was built with, and each search replaces the previous
                            // results instead of adding to them.
                            goodsList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CarefullyShopInfo info = new CarefullyShopInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                goodsList.add(info);
                            }
                            goodsAdapter.setList(goodsList);
                            // All matches arrive in one response, so load-more is switched off
                            // right away.
                            pulltoRefreshSearchGood.setNoMoreData(true);
                            // A non-empty result hides the hot-word and history panel and shows
                            // the grid; zero items bring the panel back, so the user sees history
                            // instead of an empty grid.
                            if (jsonArray.length() > 0) {
                                pulltoRefreshSearchGood.setVisibility(View.VISIBLE);
                                layoutLeftView.setVisibility(View.GONE);
                            } else {
                                pulltoRefreshSearchGood.setVisibility(View.GONE);
                                layoutLeftView.setVisibility(View.VISIBLE);
                            }
                            if (goodsList.size() == 0) {
                                CommonUtil.toast("没有搜索到商品", SearchActivity.this);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 18) {//店铺搜索
                System.out.println("获取到的搜索店铺结果数据是" + msg.obj);
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        if (jsonArray != null) {
                            // Same flow as the goods branch, but it fills the shop list and shows
                            // no toast when nothing is found.
                            starList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StarShopInfo info = new StarShopInfo();
                                info.parseData(jsonArray.optJSONObject(i));
                                starList.add(info);
                            }
                            startAdapter.setList(starList);
                            pulltoRefreshSearchShop.setNoMoreData(true);
                            if (jsonArray.length() > 0) {
                                pulltoRefreshSearchShop.setVisibility(View.VISIBLE);
                                layoutRightView.setVisibility(View.GONE);
                            } else {
                                pulltoRefreshSearchShop.setVisibility(View.GONE);
                                layoutRightView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 19) {//热门搜索
                System.out.println("获取到的热门搜索词汇数据是" + hotStr);
                try {
                    // hotStr holds the body that getHotSearchInfo stored just before it sent this
                    // message.
                    JSONObject jsonObject = new JSONObject(hotStr);
                    if (jsonObject.optString("code").equals(Constants.successCode)) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("hotSearchText");
                        if (jsonObject1 != null) {
                            jsonObject1.optJSONArray("text");
                            // The words are read as a string under text rather than as a nested
                            // array, and then parsed separately.
                            String text = jsonObject1.optString("text");
                            if (!CommonUtil.isEmpty(text)) {
                                // Removes each quote-then-bracket and bracket-then-quote pair;
                                // what remains must be valid JSON array text, or the JSONArray
                                // constructor throws and the catch below leaves both hot-word
                                // areas as they were.
                                text = text.replaceAll("\\\"\\[", "").replaceAll("\\]\\\"", "");
                            }
                            JSONArray js = new JSONArray(text);
                            if (js != null) {
                                // tvTotals is kept in a field because the chip listeners read it
                                // by index later, when they are tapped; a newer hot-word message
                                // replaces the array and the chips together.
                                tvTotals = new String[js.length()];
                                for (int i = 0; i < js.length(); i++) {
                                    String tvName = js.optString(i);
                                    tvTotals[i] = tvName;
                                }
                                layoutHot.removeAllViews();//加载之前先移除，否则会重复加载
                                layoutHot1.removeAllViews();//加载之前先移除，否则会重复加载
                                // Each word is inflated twice because a view can have only one
                                // parent; chips on the goods page start a goods search and put the
                                // word into the search box.
                                for (int i = 0; i < tvTotals.length; i++) {
                                    View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_hot_search, null);
                                    TextView textView = (TextView) view.findViewById(R.id.tv_name);
                                    textView.setText(tvTotals[i]);
                                    layoutHot.addView(view);
                                    // The index is copied into a final local so each anonymous
                                    // listener captures its own position.
                                    final int pos = i;
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goodsSearch(tvTotals[pos]);
                                            showEditText(tvTotals[pos]);
                                        }
                                    });
                                }
                                // Shop-page copy of the same chips, which starts a shop search
                                // instead.
                                for (int i = 0; i < tvTotals.length; i++) {
                                    View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_hot_search, null);
                                    TextView textView = (TextView) view.findViewById(R.id.tv_name);
                                    textView.setText(tvTotals[i]);
                                    layoutHot1.addView(view);
                                    final int pos = i;
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shopSearch(tvTotals[pos]);
                                            showEditText(tvTotals[pos]);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Returning false lets the Handler run its own handleMessage as well, which does
            // nothing because it is not overridden.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_view);
        // init runs after setContentView because initView looks up views in that layout.
        init();
    }

    /**
     * The order matters: initListener attaches listeners to views found by initView, and initData
     * puts the inflated panels into the pages and fills them.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        user = UserService.getInstance(SearchActivity.this);
        // Two inflations of the same layout give each page its own hot-word area, history list and
        // clear label, found by the same ids in each copy.
        commonView = LayoutInflater.from(this).inflate(R.layout.act_search_common_view, null);
        commonView1 = LayoutInflater.from(this).inflate(R.layout.act_search_common_view, null);
        viewsSwitcher = (ViewPager) findViewById(R.id.viewsSwitcher);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layoutHot = (AutoNewLineLayout) commonView.findViewById(R.id.layoutHot);
        layoutHot1 = (AutoNewLineLayout) commonView1.findViewById(R.id.layoutHot);
        searchRecordList = (ListView) commonView.findViewById(R.id.searchRecordList);
        searchRecordList1 = (ListView) commonView1.findViewById(R.id.searchRecordList);
        layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutRight = (LinearLayout) findViewById(R.id.layoutRight);
        viewLeft = findViewById(R.id.viewLeft);
        viewRight = findViewById(R.id.viewRight);
        etSearch = (EditText) findViewById(R.id.etSearch);
        tvClearSearch = (TextView) commonView.findViewById(R.id.tvClearSearch);
        tvClearSearch1 = (TextView) commonView1.findViewById(R.id.tvClearSearch);
        layoutDelete = (RelativeLayout) findViewById(R.id.layoutDelete);
        // History is kept in the preferences file named by Constants.loginInfo, and this single
        // editor is reused for every history write.
        shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
        editor = shared.edit();
    }

    private void initListener() {
        layout_back.setOnClickListener(this);//返回键
        layoutLeft.setOnClickListener(this);//左移
        layoutRight.setOnClickListener(this);//右移
        // Both clear labels come from the same layout and share the id R.id.tvClearSearch, so one
        // case in onClick handles both.
        tvClearSearch.setOnClickListener(this);//清除历史数据
        tvClearSearch1.setOnClickListener(this);//清除历史数据
        layoutDelete.setOnClickListener(this);//清除EditText
        // History rows on the goods page search goods, and rows on the shop page search shops;
        // both lists read the same historyList, so a position gives the same keyword on either
        // page.
        searchRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                goodsSearch(historyList.get(position));
                showEditText(historyList.get(position));
            }
        });
        searchRecordList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                shopSearch(historyList.get(position));
                showEditText(historyList.get(position));
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only shows or hides the clear button; typing alone never starts a search.
                String str = s.toString();
                if (CommonUtil.isEmpty(str)) {
                    layoutDelete.setVisibility(View.GONE);
                } else {
                    layoutDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a search, and its kind follows
                // currentStatus, which the page listener sets to "0" or "1".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (currentStatus.equals("0")) {
                        goodsSearch(v.getText().toString());
                    } else if (currentStatus.equals("1")) {
                        shopSearch(v.getText().toString());
                    }
                    //如果条件成立，搜索到了输入的词汇，不添加。
                    String strs = shared.getString(Constants.HistorySearchKeyWord, "");
                    // The stored string is split into entries, so only a keyword already saved as
                    // a whole entry is skipped. For example, "bag" is still saved when
                    // "handbag,shoes," is stored.
                    if (!Arrays.asList(strs.split(",")).contains(v.getText().toString())) {
                        // The new keyword is put in front, so the stored string stays newest
                        // first: "shoes" with "bag," stored becomes "shoes,bag,".
                        // setHistoryListInfoShow then trims to ten entries and refreshes both
                        // history lists.
                        editor.putString(Constants.HistorySearchKeyWord, v.getText().toString() + ","
                                + strs);
                        editor.commit();
                        setHistoryListInfoShow();
                    }
                }
                // Returning false lets the default editor action handling run too.
                return false;
            }
        });
    }

    private void initData() {
        //page list
        viewList = new ArrayList<View>();
        // The pages are added to the adapter in this order, so page 0 is goods and page 1 is
        // shops, which is the mapping currentStatus relies on.
        leftView = LayoutInflater.from(this).inflate(R.layout.act_search_left_view, null);
        rightView = LayoutInflater.from(this).inflate(R.layout.act_search_right_view, null);
        viewList.add(leftView);
        viewList.add(rightView);

        //左右两种布局
        layoutLeftView = (LinearLayout) leftView.findViewById(R.id.layoutLeftView);
        layoutRightView = (LinearLayout) rightView.findViewById(R.id.layoutRightView);
        //左右两种列表
        pulltoRefreshSearchGood = (PullToRefreshRecycleView) leftView.findViewById(R.id.pulltoRefreshSearchGood);
        // Goods use a two-column grid with spacing around each cell; shops use a single column
        // without spacing.
        pulltoRefreshSearchGood.setLayoutManager(new GridLayoutManager(this, 2));
        pulltoRefreshSearchGood.addItemDecoration(new SpaceItemDecoration(5));
        pulltoRefreshSearchGood.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh and load-more are enabled, but their listeners only close the indicator
        // after a short delay and fetch nothing.
        pulltoRefreshSearchGood.setRefreshAndLoadMoreListener(refreshListener);
        pulltoRefreshSearchGood.setReFreshEnabled(true);
        pulltoRefreshSearchGood.setLoadMoreEnabled(true);
        // Both lists start hidden, so each page shows its hot-word and history panel until a
        // search returns items.
        pulltoRefreshSearchGood.setVisibility(View.GONE);

        pulltoRefreshSearchShop = (PullToRefreshRecycleView) rightView.findViewById(R.id.pulltoRefreshSearchShop);
        pulltoRefreshSearchShop.setLayoutManager(new LinearLayoutManager(this));
        pulltoRefreshSearchShop.setItemAnimator(new DefaultItemAnimator());
        pulltoRefreshSearchShop.setRefreshAndLoadMoreListener(refreshListener1);
        pulltoRefreshSearchShop.setReFreshEnabled(true);
        pulltoRefreshSearchShop.setLoadMoreEnabled(true);
        pulltoRefreshSearchShop.setVisibility(View.GONE);

        // The containers' own children are replaced by the panels, so layoutLeftView and
        // layoutRightView are the views the handler toggles against the result lists.
        layoutLeftView.removeAllViews();
        layoutLeftView.addView(commonView);
        layoutRightView.removeAllViews();
        layoutRightView.addView(commonView1);

        pagerAdapter = new MyPagerAdapter(viewList);
        //setting adapter
        viewsSwitcher.setAdapter(pagerAdapter);
        //page listener
        viewsSwitcher.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewsSwitcher.setCurrentItem(position);
                // The selected tab's indicator is shown; INVISIBLE keeps the other indicator's
                // space, so the tabs do not shift.
                viewLeft.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                viewRight.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // The page index becomes "0" or "1", which the keyboard search reads to choose
                // between goods and shops.
                currentStatus = "" + position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //商品适配器
        goodsList = new ArrayList<CarefullyShopInfo>();
        // The adapters get the same list objects that the handler later clears and refills.
        goodsAdapter = new CarefullyProductAdapter(SearchActivity.this, goodsList, "0");
        pulltoRefreshSearchGood.setAdapter(goodsAdapter);
        //店铺适配器
        starList = new ArrayList<StarShopInfo>();
        startAdapter = new StartShopInfoAdapter(SearchActivity.this, starList, "1");
        pulltoRefreshSearchShop.setAdapter(startAdapter);
        //热门搜索词汇
        getHotSearchInfo();
        //历史记录适配器
        historyList = new ArrayList<String>();
        historyAdapter = new SearchHistoryAdapter(this, historyList);
        // Both history ListViews share one adapter and one list, so a change shows on both pages
        // at once.
        searchRecordList.setAdapter(historyAdapter);
        searchRecordList1.setAdapter(historyAdapter);
        //历史记录
        setHistoryListInfoShow();
    }


    @Override
    public void onClick(View v) {
        // Tab taps set the page, and currentStatus then follows through onPageSelected when the
        // page actually changes.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layoutLeft: //左切换按钮
                viewsSwitcher.setCurrentItem(0);
                viewLeft.setVisibility(View.VISIBLE);
                viewRight.setVisibility(View.INVISIBLE);
                break;
            case R.id.layoutDelete:
                // Clearing the text also sends both pages back to their hot-word and history
                // panels; the earlier results stay in the adapters.
                etSearch.setText("");
                layoutDelete.setVisibility(View.GONE);
                pulltoRefreshSearchGood.setVisibility(View.GONE);
                layoutLeftView.setVisibility(View.VISIBLE);
                pulltoRefreshSearchShop.setVisibility(View.GONE);
                layoutRightView.setVisibility(View.VISIBLE);
                break;
            case R.id.tvClearSearch:
                // If history is already empty, a toast is shown and nothing is written.
                String history = shared.getString(Constants.HistorySearchKeyWord, "");
                if (CommonUtil.isEmpty(history)) {
                    CommonUtil.toast("暂时没有历史搜索", this);
                } else {
                    editor.putString(Constants.HistorySearchKeyWord, "");
                    editor.commit();
                    // The field now points to a new list, so later reloads by
                    // setHistoryListInfoShow and later row clicks use this list.
                    historyList = new ArrayList<String>();
                    historyAdapter.setList(historyList);
                }
                break;
            case R.id.layoutRight: // 右切换按钮
                viewsSwitcher.setCurrentItem(1);
                viewLeft.setVisibility(View.INVISIBLE);
                viewRight.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示历史记录,最新的在最上方
     */
    private void setHistoryListInfoShow() {
        //获取本地存储的历史记录
        String history = shared.getString(Constants.HistorySearchKeyWord, "");
        // String.split drops trailing empty strings, so the final comma adds no entry: "a,b,"
        // gives two items, while an empty string gives one empty item.
        String[] strs = history.split(",");

        //如果历史记录超过10条，先截断存入本地
        if (strs.length > 10) {
            // The stored string is rewritten only when there are more than ten entries; it keeps
            // the first ten, which are the newest, each followed by a comma, so eleven stored
            // words lose the oldest one.
            String loca = "";
            for (int i = 0; i < 10; i++) {
                loca += strs[i] + ",";
            }
            editor.putString(Constants.HistorySearchKeyWord, loca);
            editor.commit();
        }
        //最新数据
        String[] strs1 = shared.getString(Constants.HistorySearchKeyWord, "").split(",");
        // The string is read again so the trimmed value is used, and blank entries, such as the
        // one from an empty string, are skipped.
        historyList.clear();
        for (int i = 0; i < strs1.length; i++) {
            if (!CommonUtil.isEmpty(strs1[i]))
                historyList.add(strs1[i]);
        }
        // Both history ListViews use this adapter, so both refresh.
        historyAdapter.setList(historyList);
    }

    /**
     * 刷新和加载更多
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // Nothing is reloaded; after 100 ms the refresh indicator is closed and the current
            // list stays as it is.
            pulltoRefreshSearchGood.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshSearchGood.setReFreshComplete();
                }
            }, 100L);
        }

        @Override
        public void onLoadMore() {
            // Load-more also just ends its indicator, because each search has already marked that
            // there is no more data.
            pulltoRefreshSearchGood.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshSearchGood.setloadMoreComplete();
                }
            }, 100L);
        }
    };
    /**
     * 刷新和加载更多
     */
    private PullToRefreshRecycleView.OnRefreshAndLoadMoreListener refreshListener1 = new PullToRefreshRecycleView.OnRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            // Same delayed close of the indicators for the shop list, with no data loaded.
            pulltoRefreshSearchShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshSearchShop.setReFreshComplete();
                }
            }, 100L);
        }

        @Override
        public void onLoadMore() {
            pulltoRefreshSearchShop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pulltoRefreshSearchShop.setloadMoreComplete();
                }
            }, 100L);
        }
    };

    /**
     * 推荐商品间距
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing in pixels, converted once from dp in the constructor.
         */
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = CommonUtil.dp2px(SearchActivity.this, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView
                parent, RecyclerView.State state) {
            // Every item gets the same offset on all four sides, so neighbours are twice that far
            // apart: with 5 dp, two grid cells are 10 dp apart and the outer edge gap is 5 dp.
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.bottom = mSpace;
            outRect.right = mSpace;
        }
    }

    /**
     * 展示到搜索栏中
     **/
    private void showEditText(String str) {
        // Setting the text fires afterTextChanged, so the clear button appears for a non-empty
        // word.
        etSearch.setText(str);
    }

    /**
     * 搜索商品数据
     **/
    private void goodsSearch(String search_text) {
        FormBody.Builder params = new FormBody.Builder();
        // Goods search sends the user's region from UserService along with the query; shopSearch
        // sends only the query.
        params.add("region_id", user.getRegionId());
        params.add("search_text", search_text);
        HttpUtil.getInstance().post(Constants.goodsSearch, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, and the screen keeps its current list or panel.
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // The body is read in full and decoded as UTF-8, and the text travels inside
                    // the message, so each result message carries its own response.
                    handler.obtainMessage(17, new String(response.body().bytes(), "utf-8")).sendToTarget();
                }
            }
        });
    }

    /**
     * 搜索店铺数据
     **/
    private void shopSearch(String search_text) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("search_text", search_text);
        HttpUtil.getInstance().post(Constants.shopSearch, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // Same hand-off as goods search, but with code 18.
                    handler.obtainMessage(18, new String(response.body().bytes(), "utf-8")).sendToTarget();
                }
            }
        });
    }

    /**
     * 获取热门搜索词汇数据
     **/
    private void getHotSearchInfo() {
        FormBody.Builder params = new FormBody.Builder();
        // Hot words are requested for the user's region.
        params.add("region_id", user.getRegionId());
        HttpUtil.getInstance().post(Constants.hotsearchtext, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!CommonUtil.isEmpty(e)) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!CommonUtil.isEmpty(response)) {
                    // Only the latest hot-word body is kept in the field, and an empty message 19
                    // follows to have it parsed.
                    hotStr = new String(response.body().bytes(), "utf-8");
                    handler.sendEmptyMessage(19);
                }
            }
        });
    }
}
