// Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): stack, results, lazy init and visibility callbacks.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {
    protected SupportActivity _mActivity;
    private boolean mSupportVisible;
    private boolean mLazyInited;
    private Bundle mSavedState;
    private SupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode;
    private Bundle mResultData;

    static SupportFragment top(FragmentManager fm) {
        SupportFragment top = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment) {
                top = (SupportFragment) f;
            }
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    static <T extends SupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        for (Fragment f : fm.getFragments()) {
            if (f.getClass() == fragmentClass) {
                return (T) f;
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            updateVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment started for a result answers its starter when it is popped.
        if (mResultTarget != null && isRemoving()) {
            mResultTarget.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    private void updateVisible() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).mSupportVisible);
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInited) {
                mLazyInited = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).updateVisible();
            }
        }
    }

    boolean dispatchBackPressed() {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && ((SupportFragment) child).mSupportVisible
                    && ((SupportFragment) child).dispatchBackPressed()) {
                return true;
            }
        }
        return onBackPressedSupport();
    }

    /** Called once, the first time this fragment becomes visible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /** Returns true when the back press is consumed here. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Nothing in this stub ever applies the returned animator, so starts and pops run without
     * animation, unlike Fragmentation, which uses the fragment's animator for its enter and exit
     * transitions.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /** Starts over the whole screen, in the activity's root container, also from a nested child. */
    public void start(SupportFragment toFragment) {
        _mActivity.start(toFragment);
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.mResultTarget = this;
        toFragment.mRequestCode = requestCode;
        _mActivity.start(toFragment);
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void pop() {
        getFragmentManager().popBackStackImmediate();
    }

    /** Pops everything above the fragment of the class (and it too if includeTargetFragment). */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        int i = fm.getBackStackEntryCount() - 1;
        while (i >= 0 && !targetFragmentClass.getName().equals(fm.getBackStackEntryAt(i).getName())) {
            i--;
        }
        if (i >= 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(),
                    includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } else if (fm.getBackStackEntryCount() > 0) {
            // The target is the root, which is not on the back stack.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getChildFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName()).commitNowAllowingStateLoss();
    }

    /** Root fragments never go on the back stack and are not animated, whatever the flags. */
    public void loadRootFragment(int containerId, SupportFragment toFragment, boolean addToBackStack, boolean allowAnim) {
        loadRootFragment(containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    /** Shows the child and hides the other children in its container. */
    public void showHideFragment(SupportFragment showFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().show(showFragment);
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != showFragment && f instanceof SupportFragment && f.getId() == showFragment.getId()) {
                ft.hide(f);
            }
        }
        try {
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) { // asked during another change (e.g. from onResume): runs after it
            ft.commitAllowingStateLoss();
        }
    }

    /** Replaces this fragment in its container; the callers never add this to the back stack. */
    public void replaceFragment(SupportFragment toFragment, boolean addToBackStack) {
        // The addToBackStack argument is ignored in this stub, and the replace is never put on the
        // back stack, unlike Fragmentation, where true adds the replace to the back stack so a
        // back press returns to this fragment.
        getFragmentManager().beginTransaction()
                .replace(getId(), toFragment, toFragment.getClass().getName()).commitNowAllowingStateLoss();
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return find(getChildFragmentManager(), fragmentClass);
    }
}
