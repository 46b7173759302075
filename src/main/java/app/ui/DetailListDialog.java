/*
 * Bottom dialog holding a RecyclerView of catalogue items, full width and half the screen tall. A
 * tap closes it and passes the tapped position and item to the listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CourseCateLogAdapter;
import com.lorvotra.lovechat.model.CouserCataLogsItem;

import java.util.List;

/**
 * Bottom dialog listing a course's catalogue; tapping an entry closes it and reports the entry.
 * It shows itself when built.
 */
public class DetailListDialog extends Dialog {

    public DetailListDialog(Context context, final List<CouserCataLogsItem> items, final OnItemSelectedListener listener) {
        super(context, R.style.normal_theme_dialog);
        setContentView(R.layout.dialog_detail_list);
        getWindow().setGravity(Gravity.BOTTOM);
        // Height is half the display's pixel height, e.g. 1920 px gives a 960 px dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2);
        RecyclerView list = findViewById(R.id.detail_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(context));
        CourseCateLogAdapter adapter = new CourseCateLogAdapter(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog is dismissed before the listener runs. position indexes items, the
                // same list the adapter was built from.
                dismiss();
                listener.onItemSelected(position, items.get(position));
            }
        });
        list.setAdapter(adapter);
        // Calling show here means constructing the dialog displays it; callers do not call show
        // themselves.
        show();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, CouserCataLogsItem item);
    }
}
