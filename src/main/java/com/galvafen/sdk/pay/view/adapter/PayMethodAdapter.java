/*
 * Lists pay methods with an icon, a label and a check mark, and keeps the chosen index in the
 * adapter rather than in the PayType objects. setItemSelected moves or clears that index and
 * redraws; getSelected maps it back to a method, or null.
 */
package com.galvafen.sdk.pay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.model.PayType;

import java.util.ArrayList;

/**
 * Pay method list (xy_pay_list_item); the first method starts selected.
 */
public class PayMethodAdapter extends BaseAdapter {
    private final ArrayList<PayType> methods;
    private final Context context;
    /**
     * 0 means the first method starts checked; -1 means none is checked.
     */
    private int selected = 0;

    public PayMethodAdapter(ArrayList<PayType> methods, Context context) {
        // A null list becomes an empty one, so getCount is 0 and getSelected returns null.
        this.methods = methods != null ? methods : new ArrayList<PayType>();
        this.context = context;
    }

    public void setItemSelected(boolean isSelected, int position) {
        if (isSelected) {
            selected = position;
        } else if (selected == position) {
            selected = -1;
        }
        notifyDataSetChanged();
    }

    public PayType getSelected() {
        // The bounds check covers -1 and any index past the end; for example, index 0 on an empty
        // list gives null.
        return selected >= 0 && selected < methods.size() ? methods.get(selected) : null;
    }

    @Override
    public int getCount() {
        return methods.size();
    }

    @Override
    public Object getItem(int position) {
        return methods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(GalvaFenResourceUtils.getLayout(context, "xy_pay_list_item"), parent, false);
        }
        PayType type = methods.get(position);
        ImageView icon = (ImageView) view.findViewById(GalvaFenResourceUtils.getId(context, "xy_pay_list_item_method_ic"));
        TextView name = (TextView) view.findViewById(GalvaFenResourceUtils.getId(context, "xy_pay_list_item_method_name"));
        CompoundButton check = (CompoundButton) view.findViewById(GalvaFenResourceUtils.getId(context, "xyw_pay_list_item_selete"));
        // A resource id that is not above 0 clears the icon, so a recycled row never shows the
        // previous method's image.
        if (type.getIconRes() > 0) {
            icon.setImageResource(type.getIconRes());
        } else {
            icon.setImageDrawable(null);
        }
        name.setText(type.getLabel());
        // Set on every bind so recycled rows drop a stale check.
        check.setChecked(position == selected);
        return view;
    }
}
