/*
 * Runs as an invisible fragment that relays the host activity's lifecycle, memory, activity-result
 * and permission-result callbacks to a PermissionResultHandler created in onCreate. On pause and
 * resume, it first posts a PauseTask or ResumeTask on the EventBus, letting subscribers follow the
 * host's lifecycle, and only then notifies the handler.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.bus.EventBus;

public class PlugFragment extends Fragment {

	private PermissionResultHandler presenter;

	public static PlugFragment newInstance() {
		Bundle args = new Bundle();
		PlugFragment fragment = new PlugFragment();
		// The argument bundle is empty, so the fragment carries no configuration.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler exists only from this point on. Each callback below checks it for null in
		// case that callback arrives before onCreate has run.
		presenter = new PermissionResultHandlerImpl(getActivity());
		presenter.onCreate();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A bare view with GONE visibility gives the fragment a view that draws nothing and takes
		// no space.
		View view = new View(getActivity());
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onPause");
		EventBus.post(new PauseTask());
		if (presenter != null) {
			presenter.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": onResume");
		EventBus.post(new ResumeTask());
		if (presenter != null) {
			presenter.onResume();
		}
		super.onResume();
	}

	@Override
	public void onLowMemory() {
		if (presenter != null) {
			presenter.onLowMemory();
		}
		super.onLowMemory();
	}


	@Override
	public void onTrimMemory(int level) {
		if (presenter != null) {
			presenter.onTrimMemory(level);
		}
		super.onTrimMemory(level);
	}

	@Override
	public void onDestroy() {
		if (presenter != null) {
			presenter.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (presenter != null) {
			presenter.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
					@NonNull int[] grantResults) {
		if (presenter != null) {
			presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Carries no data, so only its type signals a resume. The package-private constructor limits
	 * its creation to this package.
	 */
	public static class ResumeTask {
		ResumeTask() {
		}
	}

	/**
	 * Like ResumeTask, it carries no data, and only its type signals a pause.
	 */
	public static class PauseTask {
		PauseTask() {
		}
	}

}
