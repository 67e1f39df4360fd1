package com.naver.plug.cafe.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.configure.ScreenConfig;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.cafe.util.Analytics;
import com.naver.plug.cafe.util.AppUtils;
import com.naver.plug.cafe.util.ClickListener;
import com.naver.plug.cafe.util.DensityUtil;
import com.naver.plug.cafe.util.Logger;

public class ToolbarHolder {

	private static final Logger logger = Logger.getLogger(ToolbarHolder.class.getSimpleName());
	private final View closeButton;
	private final View collapseButton;
	final ImageView cafeIcon;
	private final ImageView copyrightImage;
	private final TextView cafeInfoText;
	private final TextView versionText;
	final TextView channelNameView;

	private final View glinkView;
	final View blackOverlay;
	private final View dividerView;

	/**
	 * Expects a view inflated from the toolbar layout, since bind dereferences every field found
	 * here.
	 */
	public ToolbarHolder(View toolbar) {
		closeButton = toolbar.findViewById(R.id.close);
		collapseButton = toolbar.findViewById(R.id.collapse);
		versionText = (TextView) toolbar.findViewById(R.id.version);
		channelNameView = (TextView) toolbar.findViewById(R.id.channel_name);
		cafeIcon = (ImageView) toolbar.findViewById(R.id.channel_cafe_icon);
		copyrightImage = (ImageView) toolbar.findViewById(R.id.copyright);
		glinkView = toolbar.findViewById(R.id.glink);
		blackOverlay = toolbar.findViewById(R.id.black_overlay_for_video_viewer);
		cafeInfoText = (TextView) toolbar.findViewById(R.id.cafe_info);
		dividerView = toolbar.findViewById(R.id.view_divider);
	}

	@SuppressLint("SetTextI18n")
	public void bind(final Context context, ScreenConfig screen) {

		DensityUtil.setPadding(glinkView, screen.horizontalPadding, screen.verticalPadding);

		screen.setSize(closeButton, 24, 24);
		closeButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				Analytics.log(JackpotEvent.CLICK.TOOLBAR_CLOSE);
				GlinkSdk.close(context);
			}
		});

		// GONE rather than INVISIBLE, so the collapse button takes no room in the toolbar when
		// collapsing is not allowed.
		int visibility = AppUtils.canCollapse(context) ? View.VISIBLE : View.GONE;
		collapseButton.setVisibility(visibility);
		screen.setSize(collapseButton, 24, 24);
		collapseButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				Analytics.log(JackpotEvent.CLICK.TOOLBAR_COLLAPSE);
				CafeDialogManager.collapse();
			}
		});

		//Set version information
		versionText.setText(buildVersionText());

		// The channel name is shown and clickable only when channels are enabled in the SDK config
		// and the app allows changing the channel. Otherwise it is removed from the layout.
		if (shouldShowChannel(context)) {
			channelNameView.setVisibility(View.VISIBLE);
			channelNameView.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View view) {
					logger.debug("onClicked");
					Analytics.log(JackpotEvent.CLICK.TOOLBAR_CHANGE_CHANNEL);
					CafeDialogManager.showChannelSelector(context);
				}
			});
		} else {
			channelNameView.setVisibility(View.GONE);
		}
		// Set plug or cafe info
		boolean isPlugSdkChannel = GlinkSdk.isPlug();
		// Plug SDK builds show the plug info string, and all others show the cafe info string.
		String text = context.getResources().getString(isPlugSdkChannel ? R.string.plug_info : R.string.cafe_info);
		cafeInfoText.setText(text);
		cafeInfoText.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View view) {
				TabManager.showCafeInfo();
			}
		});

		showCopyright(context, screen);
	}

	private boolean shouldShowChannel(Context context) {
		return GlinkSdk.getConfig().isChannelEnabled() && AppUtils.canChangeChannel(context);
	}

	private void showCopyright(final Context context, ScreenConfig screen) {
		if (GlinkSdk.isCopyrightVisible()) {

			copyrightImage.setVisibility(View.VISIBLE);
			screen.setSize(copyrightImage, 102, 14);
			copyrightImage.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View view) {
				}
			});

			cafeInfoText.setVisibility(View.GONE);
			versionText.setVisibility(View.GONE);
			channelNameView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			Glide.with(context).load("http://cdn.example/plug/default_image/with_cafe.png").into(copyrightImage);
		}
	}

	/**
	 * Produces "V" plus the configured version. Outside production it appends a dash and the first
	 * letter of the server type's enum name. For version 1.2.3 and a type named BETA this gives
	 * V1.2.3-B, while production gives V1.2.3.
	 */
	private String buildVersionText() {
		String versionText = String.format("V%s", GlinkSdk.getConfig().version);
		if (!GlinkSdk.isProduction()) {
			versionText += "-" + GlinkSdk.getConfig().serverType.name().charAt(0);
		}
		return versionText;
	}
}
