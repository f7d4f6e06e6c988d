package com.telnovo.onlineradioapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitterAuthActivity extends Activity {
	private WebView webView;

	public static void launch(Activity activity, String url, int requestCode) {
		Intent intent = new Intent(activity, TwitterAuthActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static String getUrl(Intent intent) {
		return intent.getStringExtra("url");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webView = new WebView(this);
		this.setContentView(webView);
		
		webView.loadUrl(this.getIntent().getStringExtra("url"));
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean shouldTerminate = false;
				if (url != null && url.startsWith("oauth://")) {
					shouldTerminate = true;
				}
				if (shouldTerminate) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("url", url);
					TwitterAuthActivity.this.setResult(Activity.RESULT_OK, resultIntent);
					TwitterAuthActivity.this.finish();
				}
				// Returning true stops the WebView from loading the callback address, which only
				// serves as the result.
				return shouldTerminate;
			}
		});
	}
}
