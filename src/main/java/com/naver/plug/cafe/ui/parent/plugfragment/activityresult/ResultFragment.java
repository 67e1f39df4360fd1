/*
 * A headless fragment added to an activity under a fixed tag so that it can receive
 * onActivityResult calls. Each result goes to RecordManager, and then the fragment removes itself
 * from its activity. attachTo adds a fragment only when no fragment already holds the tag. A
 * listener set through setListener is told onReady once the fragment's hidden view exists.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.PlugKeys;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.cafe.util.DebugLogger;

/**
 * onActivityResult 으로 결과 전달을 받을 필요 코드를 쓰는 fragment
 */

public class ResultFragment extends Fragment {
    private ViewCreatedListener listener;

    public interface ViewCreatedListener {
        void onReady();
    }

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    /**
     * The add uses commitAllowingStateLoss so it still runs after the activity saved its state.
     * The returned instance is attached only when the tag was free; otherwise it is a new,
     * unattached fragment. Exceptions are printed and a fragment is still returned unless
     * newInstance itself threw.
     */
    public static Fragment attachTo(Activity activity) {
        ResultFragment fragment = null;
        try {
            fragment = newInstance();
            if (activity.getFragmentManager().findFragmentByTag(PlugKeys.RESULT_FRAGMENT_TAG) == null) {
                activity.getFragmentManager()
                        .beginTransaction()
                        .add(fragment, PlugKeys.RESULT_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    /**
     * Removal uses a plain commit, unlike the add in attachTo.
     */
    private static void removeFrom(Activity activity) {
        Fragment result = activity.getFragmentManager().findFragmentByTag(PlugKeys.RESULT_FRAGMENT_TAG);
        if (result != null) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .remove(result)
                    .commit();
        }
    }

    // 생성시 아무 기능 하지 않음
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view is returned, even though it is hidden, because the framework calls
        // onViewCreated only for a non-null view, and onViewCreated is where the listener is
        // notified.
        View emptyView = new View(getActivity());
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The listener must be set before the view is created, or onReady is never heard.
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RecordManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its code, detaches the fragment, so it serves a single round trip.
        removeFrom(getActivity());
    }

    public void setListener(ViewCreatedListener listener) {
        this.listener = listener;
    }
}
