package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseFragment;

/**
 * A tab that shows its title.
 */
abstract class TitleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(getTitle());
        return view;
    }

    abstract int getTitle();
}
