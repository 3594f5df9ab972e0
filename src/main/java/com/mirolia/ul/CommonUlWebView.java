/*
 * Overlays a full-screen WebView with a close button on the current activity and loads the url
 * from the given JSON. Showing and removing both run on the main looper. The overlay root is kept
 * in a static field so removeWebView can detach it from its parent and clear it, and a second call
 * before removal replaces that reference.
 */
package com.mirolia.ul;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eclipsesource.json.JsonValue;

public class CommonUlWebView extends CommonBaseSdk {

	private static RelativeLayout webViewLayout = null;
	public static void ulWebView(final JsonValue data){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only height is used afterwards, to size the square close button at a tenth of
				// it. In landscape it is 3/8 of the width, otherwise half the height: a 1920x1080
				// landscape screen gives 720 and a 72 px button, and a 1080x1920 portrait screen
				// gives 960 and a 96 px button.
				int height = 0;
				DisplayMetrics metrics = new DisplayMetrics();
				sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				height = metrics.heightPixels;
				int width = metrics.widthPixels;
				if (CommonChannel.isLandscape) {
					height = width * 3 / 8;
				} else {
					height = height * 1 / 2;
				}

				webViewLayout = new RelativeLayout(sActivity);
				FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
						height / 10, height / 10);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				final WebView webview = new WebView(sActivity);
				ImageView imgClose = new ImageView(sActivity);
				imgClose.setBackgroundResource(CPResourceUtil.getDrawableId(
						sActivity, "back_button"));
				imgClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeWebView();
					}

				});
				webview.getSettings().setJavaScriptEnabled(true);
				// Every key is consumed; back closes the overlay only when the page has history to
				// go back to.
				webview.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						Log.e("webview", "" + keyCode);
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& webview.canGoBack()) {
							removeWebView();
						}
						return true;
					}
				});
				String url = CommonBaseSdk.GetJsonVal(data.asObject(), "url", "");
				webview.loadUrl(url);
				webViewLayout.addView(webview,relLayoutParams);
				webViewLayout.addView(imgClose, closeParams);
				// The same MATCH_PARENT params serve both for the WebView inside the layout and
				// for adding the layout to the activity content.
				sActivity.addContentView(webViewLayout, relLayoutParams);
			}
		});
	}
	/**
	 * Posted to the main looper so it can be called from click or key handlers; it does nothing
	 * when the overlay is already gone.
	 */
	private static void removeWebView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(webViewLayout!=null){
					((ViewGroup) webViewLayout.getParent()).removeView(webViewLayout);
					webViewLayout.removeAllViews();
					webViewLayout.removeAllViewsInLayout();
					webViewLayout = null;
				}
			}
		});
	}
}
