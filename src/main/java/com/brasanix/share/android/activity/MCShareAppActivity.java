/*
 * Builds the share text from the shareContent and shareUrl extras, fills the editable box with it
 * and wires the back, SMS and mail buttons. The buttons send whatever the box holds when tapped,
 * not the text first built. The picture comes from the local file when one is given, otherwise it
 * is loaded from the sharePic URL and shown once ready.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.StringUtil;
import com.brasanix.share.android.activity.utils.MCShareBitmapCallback;
import com.brasanix.share.android.activity.utils.MCShareImageUtil;

/**
 * The share screen: the text to share with its link, editable, and the picture when there is
 * one; the text goes out by SMS or by mail through the phone's own apps. Extras: shareContent,
 * sharePic (picture URL), shareUrl (the link), smsUrl (not read: MCShareLaunchShareHelper gives
 * it the same link), shareImageFilePath (a local picture, "" for none).
 */
public class MCShareAppActivity extends Activity {

	/**
	 * Looks up layout, view and string ids by name, since this screen takes its resources from the
	 * ad SDK's naming.
	 */
	private MCAdResource adResource;
	private EditText contentEditText;
	private View imageViewBox;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adResource = MCAdResource.getInstance(this);
		setContentView(adResource.getLayoutId("mc_share_status"));

		Intent intent = getIntent();
		String content = intent.getStringExtra("shareContent");
		String link = intent.getStringExtra("shareUrl");
		String text = StringUtil.isEmpty(content) ? "" : content;
		// Content and link are joined with one space, e.g. "Hi" and "L" give "Hi L"; with no
		// content the text is just "L", and with no link just the content.
		if (!StringUtil.isEmpty(link)) {
			text = text.length() == 0 ? link : text + " " + link;
		}

		contentEditText = (EditText) findViewById(adResource.getViewId("mcShareContentEditText"));
		imageViewBox = findViewById(adResource.getViewId("mcShareImageViewBox"));
		imageView = (ImageView) findViewById(adResource.getViewId("mcShareImageView"));
		Button backBtn = (Button) findViewById(adResource.getViewId("mcShareBackBtn"));
		Button smsBtn = (Button) findViewById(adResource.getViewId("mcShareSmsBtn"));
		Button mailBtn = (Button) findViewById(adResource.getViewId("mcShareMailBtn"));
		contentEditText.setText(text);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		smsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time so the user's edits go out; a blank box shows a message and
				// sends nothing.
				String shareText = getShareText();
				if (shareText != null) {
					// smsto: with no number leaves the recipient to the SMS app; the text travels
					// in the sms_body extra.
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					smsIntent.putExtra("sms_body", shareText);
					startActivity(smsIntent);
				}
			}
		});
		mailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareText = getShareText();
				if (shareText != null) {
					Intent mailIntent = new Intent(Intent.ACTION_SEND);
					// This type asks for apps that handle mail.
					mailIntent.setType("message/rfc822");
					mailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(mailIntent);
				}
			}
		});

		String imagePath = intent.getStringExtra("shareImageFilePath");
		// A local file takes precedence; the sharePic URL is used only when no file path was
		// given.
		if (!StringUtil.isEmpty(imagePath)) {
			showImage(BitmapFactory.decodeFile(imagePath));
		} else {
			MCShareImageUtil.updateImage(intent.getStringExtra("sharePic"), this,
					new MCShareBitmapCallback() {
						@Override
						public void imageLoaded(final Bitmap bitmap, String url) {
							// The callback may arrive on another thread, so the views are touched
							// only on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showImage(bitmap);
								}
							});
						}
					});
		}
	}

	/** The edited text, or null (with the message shown) when it is empty. */
	private String getShareText() {
		String shareText = contentEditText.getText().toString().trim();
		if (shareText.length() == 0) {
			Toast.makeText(this, adResource.getStringId("mc_share_say_something"),
					Toast.LENGTH_SHORT).show();
			return null;
		}
		return shareText;
	}

	private void showImage(Bitmap bitmap) {
		// A null picture, from a failed decode or load, leaves the box's visibility unchanged.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageViewBox.setVisibility(View.VISIBLE);
		}
	}
}
