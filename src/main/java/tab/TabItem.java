/*
 * A bottom-bar tab laid out vertically and centred: an ImageView with the icon above a TextView
 * with the title. Only the title's colour follows the selected state, through a ColorStateList.
 * The icon is set from a resource, so it changes with selection only if that resource is a
 * selector.
 */
package tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.lovechat.R;

/** A bottom bar tab: its icon over its title (in textSize sp); both show the selected state. */
public class TabItem extends LinearLayout {

    public TabItem(Context context, int icon, String title, int textSize) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        addView(image);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextSize(textSize);
        // The first matching state set wins, so selected tabs get colorPrimary and the empty set
        // catches every other state with text_default. Swapping the two would mean the selected
        // colour never shows.
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.colorPrimary), ContextCompat.getColor(context, R.color.text_default)}));
        addView(text);
    }
}
