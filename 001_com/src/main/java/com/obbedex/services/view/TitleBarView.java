/*
 * Title bar that inflates one layout holding three alternative header rows: back with a title,
 * plain text, and an icon with text. The layout also holds optional side icons, a link, a dot and
 * a close button. showBack, showText and showIcon each hide all three rows first and then show
 * one, so only the row from the last call stays visible. The side icons, link, dot and close
 * button are separate from the rows and are never hidden by those calls. Side icon clicks open
 * pages through the hosting BaseActivity.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.usercenter.ServiceLauncher;
import com.obbedex.services.usercenter.UserCenterLauncher;
import com.obbedex.services.util.ResourceIds;

public class TitleBarView extends LinearLayout {
	private View backRow;
	private View backButton;
	private TextView backText;

	private View textRow;
	private TextView textView;

	private View iconRow;
	private ImageView icon;
	private TextView iconText;

	private ImageView leftIconView;
	private ImageView rightIconView;

	private TextView linkText;

	private View closeButton;
	private ImageView dotView;

	public TitleBarView(Context context) {
		super(context);
		initViews(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@TargetApi(11)
	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflating with attachToRoot false and then calling addView adds the layout's root as the
		// only child, with its params resolved against this LinearLayout.
		View v = LayoutInflater.from(context).inflate(ResourceIds.layout.titleBar,
				this, false);
		addView(v);

		backRow = findViewById(ResourceIds.id.titleBackRow);
		backButton = findViewById(ResourceIds.id.titleBack);
		backText = (TextView) findViewById(ResourceIds.id.titleBackText);

		textRow = findViewById(ResourceIds.id.titleTextRow);
		textView = (TextView) findViewById(ResourceIds.id.titleText);

		iconRow = findViewById(ResourceIds.id.titleIconRow);
		icon = (ImageView) findViewById(ResourceIds.id.titleIcon);
		iconText = (TextView) findViewById(ResourceIds.id.titleIconText);

		leftIconView = (ImageView) findViewById(ResourceIds.id.titleLeftIcon);
		dotView = (ImageView) findViewById(ResourceIds.id.titleDot);
		rightIconView = (ImageView) findViewById(ResourceIds.id.titleRightIcon);

		linkText = (TextView) findViewById(ResourceIds.id.titleLink);

		closeButton = findViewById(ResourceIds.id.titleClose);
	}

	public void showBack(OnClickListener listener, String title) {
		hideAll();
		backRow.setVisibility(View.VISIBLE);
		// The listener goes on the back button only, not the whole row.
		backButton.setOnClickListener(listener);
		backText.setText(title);
	}

	public void showText(String s) {
		hideAll();
		textRow.setVisibility(View.VISIBLE);
		textView.setText(s);
	}

	public void showIcon(int iconRes, String text) {
		hideAll();
		iconRow.setVisibility(View.VISIBLE);
		icon.setImageResource(iconRes);
		iconText.setText(text);
	}

	public void setupIcons() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getBaseActivity returns null for any other context, so these clicks rely on the
				// view sitting in a BaseActivity.
				BaseActivity activity = getBaseActivity();

				int vid = v.getId();
				// Both icons share one listener and are told apart by view id.
				if (vid == leftIconView.getId()) {
					activity.openPage(ServiceLauncher.getPage(), true);
				} else if (vid == rightIconView.getId()) {
					activity.openPage(UserCenterLauncher.getPage(), true);
				}
			}
		};

		Resources r = getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false decodes the bitmaps at their pixel size with no density scaling; the same
		// options serve both decodes.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap b = BitmapFactory.decodeResource(r, ResourceIds.drawable.titleLeftIcon,
				options);
		leftIconView.setImageBitmap(b);
		leftIconView.setVisibility(View.VISIBLE);
		leftIconView.setOnClickListener(listener);

		b = BitmapFactory.decodeResource(r, ResourceIds.drawable.titleRightIcon, options);
		rightIconView.setImageBitmap(b);
		rightIconView.setVisibility(View.VISIBLE);
		rightIconView.setOnClickListener(listener);
	}

	public void showLink(String text, boolean underline,
			OnClickListener listener) {
		// No method here hides the link again; a later call replaces its text and listener.
		linkText.setVisibility(View.VISIBLE);
		if (underline) {
			SpannableString ss = new SpannableString(text);
			// The underline spans the whole text, from 0 to its length.
			ss.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			linkText.setText(ss);
		} else {
			linkText.setText(text);
		}
		linkText.setOnClickListener(listener);
	}

	public void setDotVisible(boolean visible) {
		// GONE also frees the dot's space in the layout.
		dotView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCloseListener(OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setCloseBtnVisibility(int visibility){
		closeButton.setVisibility(visibility);
	}

	private void hideAll() {
		backRow.setVisibility(View.GONE);
		textRow.setVisibility(View.GONE);
		iconRow.setVisibility(View.GONE);
	}

	private BaseActivity getBaseActivity() {
		Context context = getContext();
		return context instanceof BaseActivity ? (BaseActivity) context : null;
	}

	public void setBackTextSize(float size) {
		// The size is in raw pixels, not scaled for density or the user's font setting.
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
