/*
 * Shows the growth-record menu as a pull-to-refresh list of icon rows. onActivityCreated calls
 * setupRefresh, which shows the spinner and calls loadMenu; a pull-to-refresh calls loadMenu
 * again. A successful reply replaces menuItems, is cached and goes to updateAdapter, which builds
 * the adapter once and afterwards only notifies it. The adapter reads the menuItems field each
 * time it binds, so the field must hold the new list before updateAdapter runs. A tap goes to
 * openItem, which switches on the item's event code to launch another installed app, a web page or
 * an in-app screen.
 */
package cn.alvarel.alvarel2s.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.ActiveListActivity_;
import cn.alvarel.alvarel2s.activity.ChengzhangIndexActivity_;
import cn.alvarel.alvarel2s.activity.GrowthDetailActivity_;
import cn.alvarel.alvarel2s.activity.SuZhiBaoGaoActivity_;
import cn.alvarel.alvarel2s.activity.WebViewForOneActivity_;
import cn.alvarel.alvarel2s.adapter.BaseAdapter;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.RecordModel;
import cn.alvarel.alvarel2s.utils.CacheUtils;
import cn.alvarel.alvarel2s.utils.HintUtils;
import cn.alvarel.alvarel2s.utils.HttpRequestHelper;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.IconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 成长记录
 */
public class RecordFragment extends BaseFragment {

    public static final String TAG = RecordFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;

    /**
     * Rows the adapter shows. It starts empty so getItemCount returns 0 before the first reply,
     * and each successful load replaces it with a new list.
     */
    private List<RecordModel.ListBean> menuItems = new ArrayList<>();

    private TextView titleView;
    private LinearLayout appBarLayout;

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout and view ids as StudyFragment; only the request, title and row
        // handling differ.
        View view = inflater.inflate(R.layout.fragment_study, container, false);
        refreshLayout = view.findViewById(R.id.mStudyRefresh);
        recyclerView = view.findViewById(R.id.mStudyRv);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        titleView = view.findViewById(R.id.toolbar_title);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupRefresh uses refreshLayout, so it can run only after onCreateView has bound the
        // views.
        setupRefresh();

        // On tablets the fragment's own bar is hidden. On phones the bar is shown and given the
        // record title.
        if (Utils.isTablet(getActivity())) {
            appBarLayout.setVisibility(View.GONE);
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
            titleView.setText(getText(R.string.index_record));
        }
    }

    private void setupRefresh() {
        // The spinner is turned on first because loadMenu below sends the request at once; the
        // callback turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMenu(1);
            }
        });
        loadMenu(1);
    }

    private void loadMenu(int type) {
        // Asks the server for the growth menu with a fixed k12av header. The callback receives the
        // reply as an Object, and onSuccess casts it to BaseModel<RecordModel>.
        HttpRequestHelper.createRequest(getActivity(), "school_public/2c_app_growth_menu")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        BaseModel<RecordModel> baseModel = (BaseModel<RecordModel>) response;
                        handleResult(baseModel);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The after-hook stops the spinner. onFail and handleResult also stop it,
                        // so the spinner ends up off whichever of them runs.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        refreshLayout.setRefreshing(false);
                        // The server's message is shown as a hint on the refresh layout. menuItems
                        // is not touched, so the list keeps its previous rows.
                        HintUtils.showHint(refreshLayout, wsRet.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                    }

                    public void handleResult(BaseModel<RecordModel> model) {
                        refreshLayout.setRefreshing(false);
                        // Replaces the whole list. The adapter reads this field on every bind, so
                        // the new list is what the next redraw shows.
                        menuItems = model.getData().getList();

                        // The list is cached under the key record_index before the redraw.
                        CacheUtils.save(getActivity(), "record_index", menuItems);
                        updateAdapter();
                    }
                });
    }


    /**
     * The first call creates the adapter and attaches it to the RecyclerView. Every later call
     * only notifies it that the data changed.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    IconTextView menuIcon = (IconTextView) holder.getView(R.id.menu_icon);
                    TextView menuName = (TextView) holder.getView(R.id.menu_name);
                    View divider = holder.getView(R.id.divider);

                    // The icon is a hex code from the server wrapped in an HTML character
                    // reference. For example, icon e601 becomes "&#xe601;", and fromHtml turns
                    // that into a single character.
                    menuIcon.setText(Html.fromHtml("&#x" + menuItems.get(position).getIcon() + ";"));
                    // Color.parseColor throws IllegalArgumentException if the colour string is in
                    // a format it does not accept, such as something other than "#RRGGBB".
                    menuIcon.setTextColor(Color.parseColor(menuItems.get(position).getColour()));
                    // Only the first row shows the divider. StudyFragment instead shows it on the
                    // first row of each group.
                    if (position == 0) {
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }

                    menuName.setText(menuItems.get(position).getFunction_name());
                }

                @Override
                public int getItemCount() {
                    return menuItems.size();
                }

                @Override
                public void onItemClick(View view, int position) {

                    openItem(position);
                }

                @Override
                public int getItemLayout(int viewType) {
                    return R.layout.item_study_index;
                }

                @Override
                public boolean isHeaderEnabled() {
                    return true;
                }
            };
            // A vertical, non-reversed list. The item layout is the same one StudyFragment uses.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            // On later loads menuItems has already been replaced, so a full notify is enough to
            // redraw the new rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击菜单事件
     * event 2：课程组件跳到外部APP
     * event 3：跳转到外部URL地址
     * event 4：跳转到组件
     */
    private void openItem(int position) {
        // When there are no rows, a hint is shown instead of reading position.
        if (menuItems.isEmpty()) {
            HintUtils.showHint(refreshLayout, "暂无成长记录");
            return;
        }

        // Event codes are compared as strings. Any code other than 2, 3 or 4 goes to the default
        // branch.
        switch (menuItems.get(position).getEvent()) {
            case "2":
                // Returns null when no installed app with that package has a launch activity; the
                // else branch then shows a download hint.
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(menuItems.get(position).getAndroid_package());
                // Strips the first and last characters of the parameter string, then splits on
                // commas. For {"a":"b","c":"d"}, realPara is "a":"b","c":"d" and the list holds
                // "a":"b" and "c":"d". An empty parameter gives a single empty entry, which the
                // colon check skips.
                String realPara = TextUtils.isEmpty(menuItems.get(position).getPackage_parameter()) ? "" : menuItems.get(position).getPackage_parameter().substring(1, menuItems.get(position).getPackage_parameter().length() - 1);

                List<String> list = Arrays.asList(realPara.split(","));
                if (launchIntent != null) {

                    // each entry is a quoted key and a quoted value separated by a colon; one without a colon is skipped
                    for (int i = 0; i < list.size(); i++) {
                        String element = list.get(i);
                        int mark = element.indexOf(":");
                        if (mark < 0) {
                            continue;
                        }
                        // Both key and value lose the quote next to each end. For "a":"b", mark is
                        // 3, so the key is substring(1, 2), which is "a", and the value is
                        // substring(5, 6), which is "b". A comma inside a value would split that
                        // value across two entries.
                        launchIntent.putExtra(element.substring(1, mark - 1), element.substring(mark + 2, element.length() - 1));
                    }
                    // setFlags replaces any flags the launch intent already had, so the other app
                    // starts in a new task.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                } else {
                    HintUtils.showHint(recyclerView, "请先下载应用" + menuItems.get(position).getFunction_name());
                }
                break;
            case "3":
                // function_id 7 opens ActiveListActivity with Active_Type 2. Any other id opens
                // the relative URL in the web view. Both add the fixed base address in front of
                // the URL.
                if (menuItems.get(position).getFunction_id() != 7) {
                    WebViewForOneActivity_
                            .intent(getActivity())
                            .extra("url", "http://s.school.example/" + menuItems.get(position).getUrl())
                            .start();
                } else {
                    ActiveListActivity_
                            .intent(this)
                            .extra("Active_Type", 2)
                            .extra("url", "http://s.school.example/" + menuItems.get(position).getUrl())
                            .start();
                }


                break;
            case "4":
                // Event 4 maps known function ids to in-app screens. Unknown ids fall through to a
                // web view.
                switch (menuItems.get(position).getFunction_id()) {
                    case 21:
                        GrowthDetailActivity_.intent(getActivity()).start();
                        break;

                    case 22:
                        ChengzhangIndexActivity_.intent(getActivity()).start();
                        break;
                    case 23:
                        // The student id from the stored user info fills %1$s. The page title is
                        // the student's name followed by a fixed suffix.
                        String extraUrl = String.format("http://s.school.example/app/archives/app_archives/cards?student_id=%1$s", Utils.getUserInfo(getActivity()).getDetails().getStudent_id());
                        WebViewForOneActivity_
                                .intent(getActivity())
                                .extra("url", extraUrl)
                                .extra("title", Utils.getUserInfo(getActivity()).getDetails().getName() + "的学籍卡")
                                .start();
                        break;

                    case 26:
                        SuZhiBaoGaoActivity_.intent(getActivity()).start();
                        break;

                    default:
                        // Unlike event 3, the URL here is passed without the base prefix, and no
                        // title is set.
                        WebViewForOneActivity_
                                .intent(getActivity())
                                .extra("url", menuItems.get(position).getUrl())
                                .start();
                        break;
                }
                break;

            default:
                // Any other event code opens the item's URL as given, with the item's name as the
                // page title.
                WebViewForOneActivity_
                        .intent(getActivity())
                        .extra("title", menuItems.get(position).getFunction_name())
                        .extra("url", menuItems.get(position).getUrl())
                        .start();
                break;

        }
    }
}
