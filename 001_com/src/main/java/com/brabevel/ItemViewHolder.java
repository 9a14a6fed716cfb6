/*
 * Looks up the views of one list row by resource name, chosen by the type passed in. Only the
 * fields for that type are set; the rest stay null.
 */
package com.brabevel;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.yysdk.utils.MappingDerUtil;

/**
 * Row views of the SDK's lists. Type 1 is a pay method row, 2 a saved account row, 3 a float
 * window detail row.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public ImageView iconView;
    public TextView nameText;
    public CheckBox checkBox;
    public View removeButton;
    public View accountItem;
    public TextView accountNameView;
    public View clickArea;
    public TextView nameView;
    public TextView valueView;

    public ItemViewHolder(Activity activity, View view, int type) {
        super(view);
        // Any value other than 1 or 2 falls to the default. For example, type 0 or 7 also binds
        // the float window detail views.
        switch (type) {
            case 1:
                // Only pay method rows set root; for every other type it stays null.
                root = view;
                iconView = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_pay_icon"));
                nameText = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_pay_name"));
                checkBox = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_pay_check"));
                break;
            case 2:
                // Account rows set neither root nor clickArea.
                removeButton = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_account_remove"));
                accountItem = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_account"));
                accountNameView = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_account_name"));
                break;
            default:
                // For a detail row, the whole row view is the click target.
                clickArea = view;
                nameView = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_float_name"));
                valueView = view.findViewById(MappingDerUtil.getResource(activity, "id", "item_float_value"));
                break;
        }
    }
}
