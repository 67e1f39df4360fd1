/*
 * Shows a bottom sheet where the user picks recording resolution, quality and microphone, and
 * passes the choice to the listener as a RecordConfig. OK first checks storage permission; without
 * it the permission is requested and the dialog closes without reporting anything. Cancel, back or
 * outside touch restore the widget through GlinkSdk. The listener is held only in a field, so an
 * instance rebuilt from saved state dismisses itself.
 */
package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.record.RecordConfig;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.DebugLogger;

public class RecordSettingDialog extends DialogFragment {

  public interface RecordSettingListener {
    void onRecordSettingsChosen(RecordConfig settings);
  }

  /**
   * Not kept in the arguments bundle, so it is null after the fragment is recreated from saved
   * state.
   */
  RecordSettingListener listener;

  public static RecordSettingDialog newInstance() {
    Bundle bundle = new Bundle();
    RecordSettingDialog fragment = new RecordSettingDialog();

    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();

    WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();

    // Pinned to the bottom, full width and only as tall as its content.
    attributes.gravity = Gravity.BOTTOM | Gravity.CENTER;
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

    getDialog().getWindow().setAttributes(attributes);
    getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    DebugLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

    super.onViewCreated(view, savedInstanceState);

    View okButton = view.findViewById(R.id.record_setting_ok);
    View cancelButton = view.findViewById(R.id.record_setting_cancel);

    RadioGroup qualityRadioGroup = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
    RadioGroup resolutionRadioGroup = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);

    RadioButton onRadioButton = (RadioButton) view.findViewById(R.id.record_setting_mic_on);
    RadioButton offRadioButton = (RadioButton) view.findViewById(R.id.record_setting_mic_off);

    // The microphone defaults to on each time the view is created.
    onRadioButton.setChecked(true);
    offRadioButton.setChecked(false);

    okButton.setOnClickListener(v -> {
      // recording needs storage permission
      if (!PermissionHelper.hasPermissions(getActivity(),
          new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
        PermissionHelper.requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE",
            getString(R.string.record_permission_error), 8090);
        dismiss();
        return;
      }

      // With no listener set the choice is dropped, but the dialog still closes.
      if (listener != null) {
        RecordConfig settings = new RecordConfig(getResolutionHeight(resolutionRadioGroup),
            getQualityBitrate(qualityRadioGroup), onRadioButton.isChecked());
        listener.onRecordSettingsChosen(settings);
      }
      dismiss();
    });
    cancelButton.setOnClickListener(v -> {
      // dismiss() does not trigger onCancel, so the widget is restored here explicitly.
      dismiss();
      GlinkSdk.restoreWidget(GlinkSdk.getWidgetState());
    });

    GlinkSdk.getTheme().tintRadioButton(onRadioButton);
    GlinkSdk.getTheme().tintRadioButton(offRadioButton);
    GlinkSdk.getTheme().applyRoundedStyle(okButton, true, 2);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Covers back press and outside touch, which cancel rather than hit the cancel button.
    GlinkSdk.restoreWidget(GlinkSdk.getWidgetState());
  }

  /**
   * Low maps to 900,000, high to 4,000,000, and anything else, including no checked button (-1),
   * to 2,200,000.
   */
  private int getQualityBitrate(RadioGroup qualityRadioGroup) {
    int bitrate;
    int qualityItemId = qualityRadioGroup.getCheckedRadioButtonId();

    if (qualityItemId == R.id.rb_quality_low) {
      bitrate = 900_000;
    } else if (qualityItemId == R.id.rb_quality_high) {
      bitrate = 4_000_000;
    } else {
      bitrate = 2_200_000;
    }

    return bitrate;
  }

  /**
   * Maps the checked button to 360, 480 or 720; an unknown id or none checked falls back to 480.
   */
  final int getResolutionHeight(RadioGroup resolutionRadioGroup) {
    int height;
    int resolutionItemId = resolutionRadioGroup.getCheckedRadioButtonId();

    if (resolutionItemId == R.id.rb_resolution_360) {
      height = 360;
    } else if (resolutionItemId == R.id.rb_resolution_480) {
      height = 480;
    } else if (resolutionItemId == R.id.rb_resolution_720) {
      height = 720;
    } else {
      height = 480;
    }

    return height;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    // A restored instance has no listener to receive the choice, so it closes itself.
    if (savedInstanceState != null && listener == null) {
      dismiss();
    }
  }

  public void setListener(RecordSettingListener listener) {
    this.listener = listener;
  }
}
