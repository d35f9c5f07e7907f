package cn.alvarel.alvarel2s.fragment;

/**
 * 动态, on a tablet
 */
public class DynamicFragmentForPad extends DynamicFragment {

    public static DynamicFragmentForPad newInstance() {
        return new DynamicFragmentForPad();
    }
}
