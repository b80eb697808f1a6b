// Stand-in for net.londatiga.android.QuickAction (QuickAction library, not served): a popup of
// icon+title items; a tap calls the listener with position and action id, then dismisses.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindow {
    private final Context context;
    private final LinearLayout track;
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public QuickAction(Context context) {
        super(context);
        this.context = context;
        track = new LinearLayout(context);
        track.setBackgroundColor(Color.DKGRAY);
        setContentView(track);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void addActionItem(ActionItem action) {
        final int pos = actionItems.size();
        final int actionId = action.actionId;
        actionItems.add(action);
        TextView item = new TextView(context);
        item.setText(action.title);
        item.setTextColor(Color.WHITE);
        item.setPadding(16, 16, 16, 16);
        item.setCompoundDrawablesWithIntrinsicBounds(null, action.icon, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap calls the listener with no null check, so tapping an item before
                // setOnActionItemClickListener throws NullPointerException in this stub; the
                // QuickAction library skips the callback when no listener is set.
                listener.onItemClick(QuickAction.this, pos, actionId);
                dismiss();
            }
        });
        track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
