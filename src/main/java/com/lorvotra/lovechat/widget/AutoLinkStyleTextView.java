/*
 * Renders chosen substrings of the view's text as clickable links in a configurable colour and
 * underline style. The link texts come from a comma-separated XML attribute read at construction.
 * highlightLinks must be called after the text is set: it rebuilds the text as a spannable, and
 * each span reports its link's position in that list to a registered listener.
 */
package com.lorvotra.lovechat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvotra.lovechat.R;

@SuppressLint("AppCompatCustomView")
public class AutoLinkStyleTextView extends TextView {

	/**
	 * Default link colour, replaced in initAttributes when the default_color attribute is present.
	 * It is read at draw time through getLinkColor, so a later change shows on the next redraw.
	 */
	public int highlightColor = Color.parseColor("#f23218");
	public boolean underlineText = false;
	/**
	 * Comma-separated link texts from the text_arrays attribute; when this is null or empty,
	 * highlightLinks does nothing.
	 */
	public String linkTexts;

	public int getLinkColor() {
		return highlightColor;
	}

	public boolean isUnderlineText() {
		return underlineText;
	}

	public void setOnClickCallBack(OnLinkClickListener clickCallBack) {
		this.clickCallBack = clickCallBack;
	}

	/**
	 * May stay null, in which case a click only changes the highlight colour.
	 */
	public OnLinkClickListener clickCallBack;

	public AutoLinkStyleTextView(Context context) {
		this(context, null);
	}

	/**
	 * Passes style 0, so every constructor ends in the three-argument one, which reads the custom
	 * attributes.
	 */
	public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defaultStyle) {
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AutoLinkStyleTextView, defaultStyle, 0);
		linkTexts = arr.getString(R.styleable.AutoLinkStyleTextView_text_arrays);
		highlightColor = arr.getColor(R.styleable.AutoLinkStyleTextView_default_color, highlightColor);
		underlineText = arr.getBoolean(R.styleable.AutoLinkStyleTextView_has_under_line, underlineText);
		arr.recycle();
	}

	public AutoLinkStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);

	}

	public void highlightLinks() {
		if (TextUtils.isEmpty(linkTexts)) {
			return;
		}
		// One link text needs no comma: split gives it alone.
		String[] linkTextList = linkTexts.split(",");
		// Spans index into the trimmed text, so each search below trims as well, and the view's
		// text is replaced by this trimmed copy.
		SpannableString spannableString = new SpannableString(getText().toString().trim());
		for (int i = 0, len = linkTextList.length; i < len; i++) {
			// Copied into a final local so that each anonymous span keeps its own list position.
			final int index = i;
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// Replaces the clicked view's highlight colour with the transparent colour
					// resource before the listener runs.
					if (widget instanceof TextView) {
						((TextView) widget).setHighlightColor(getResources().getColor(R.color.transparent));
					}
					if (clickCallBack != null) {
						clickCallBack.onLinkClick(index);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Colour and underline are set after the base styling, so they override the
					// link defaults that the base class applies.
					super.updateDrawState(ds);
					ds.setColor(getLinkColor());
					ds.setUnderlineText(isUnderlineText());
				}
			};
			// Each span covers only the first occurrence of its text. Example: links
			// "Terms,Privacy" on "Read Terms and Privacy" give spans 5–10 with index 0 and 15–22
			// with index 1.
			spannableString.setSpan(clickableSpan, getText().toString().trim().indexOf(linkTextList[i]), getText().toString().trim().indexOf(linkTextList[i])+linkTextList[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannableString);
		// Without a link movement method the spans are drawn but receive no clicks.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public interface OnLinkClickListener {
		void onLinkClick(int index);
	}
}
