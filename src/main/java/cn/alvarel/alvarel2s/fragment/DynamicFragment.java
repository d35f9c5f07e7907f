package cn.alvarel.alvarel2s.fragment;

import cn.alvarel.alvarel2s.R;

/**
 * 动态
 */
public class DynamicFragment extends TitleFragment {

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    @Override
    int getTitle() {
        return R.string.index_dynamic;
    }
}
