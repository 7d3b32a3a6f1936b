/*
 * Feeds the pay amount grid from an ItemConfig list shared with the caller. Selection lives in the
 * items themselves, through selectItem and getSelected, not in the adapter. The custom-amount item
 * gets a single cached view whose EditText writes the typed amount back to the item and notifies
 * the listener. Fixed items show their count in a TextView.
 */
package com.galvafen.sdk.pay.view.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.ui.model.ItemConfig;

import java.util.ArrayList;

/**
 * Amount grid (xyw_pay_amount_gride_item). ItemConfig.isVisible marks the selected item,
 * isEnabled the custom item, whose count is the typed amount (-1 while empty).
 */
public class PayAmountAdapter extends BaseAdapter {

    public interface OnInputAmountListener {
        void onInputAmount();
    }

    private final ArrayList<ItemConfig> items;
    private final Context context;
    private OnInputAmountListener inputListener;
    private View inputView;

    public PayAmountAdapter(ArrayList<ItemConfig> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnInputAmountListener(OnInputAmountListener listener) {
        this.inputListener = listener;
    }

    /**
     * Marks only the item at position and clears all others. An out-of-range position clears every
     * item, so getSelected then returns null. This method does not redraw the grid.
     */
    public void selectItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setVisible(i == position);
        }
    }

    /**
     * Returns the first marked item, or null when none is marked.
     */
    public ItemConfig getSelected() {
        for (ItemConfig item : items) {
            if (item.isVisible()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemConfig item = items.get(position);
        View view;
        if (item.isEnabled()) {
            // the custom item keeps one view so its typed text survives refreshes
            if (inputView == null) {
                inputView = inflate(parent);
                EditText input = (EditText) inputView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_amount_pay_et"));
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int amount;
                        try {
                            // Blank or non-numeric text, such as "" or "12a", fails to parse and
                            // becomes -1.
                            amount = Integer.parseInt(s.toString().trim());
                        } catch (NumberFormatException e) {
                            amount = -1;
                        }
                        // Zero and negatives also map to -1, so count is either a positive amount
                        // or -1; for example, "50" stores 50 and "0" stores -1.
                        item.setCount(amount > 0 ? amount : -1);
                        if (inputListener != null) {
                            // Fires on every edit, including edits that leave the count at -1.
                            inputListener.onInputAmount();
                        }
                    }
                });
            }
            view = inputView;
        } else {
            // A recycled view is reused only if it is not the cached custom view, which must stay
            // bound to the custom item.
            view = convertView != null && convertView != inputView ? convertView : inflate(parent);
            ((TextView) view.findViewById(GalvaFenResourceUtils.getId(context, "xyw_amount_pay_tv"))).setText(String.valueOf(item.getCount()));
        }
        // Both widgets live in one layout, so the one matching the item type is shown and the
        // other hidden. Without this, a recycled view would keep its old visibility.
        view.findViewById(GalvaFenResourceUtils.getId(context, "xyw_amount_pay_et")).setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(GalvaFenResourceUtils.getId(context, "xyw_amount_pay_tv")).setVisibility(item.isEnabled() ? View.GONE : View.VISIBLE);
        // The activated state mirrors the item's selection flag.
        view.setActivated(item.isVisible());
        return view;
    }

    private View inflate(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(GalvaFenResourceUtils.getLayout(context, "xyw_pay_amount_gride_item"), parent, false);
    }
}
