package cn.alvarel.alvarel2s.fragment;

import cn.alvarel.alvarel2s.R;

/**
 * 发展
 */
public class DevelopmentFragment extends TitleFragment {

    public static DevelopmentFragment newInstance() {
        return new DevelopmentFragment();
    }

    @Override
    int getTitle() {
        return R.string.index_development;
    }
}
