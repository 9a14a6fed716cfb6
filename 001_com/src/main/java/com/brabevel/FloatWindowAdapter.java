/*
 * Shows the float window's name and value rows from the list given to the constructor. Tapping a
 * row passes its index to listener.onItemSelected. The list is stored as given, so the caller must
 * call notify on the adapter after changing it.
 */
package com.brabevel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.yysdk.bean.FloatWindowDataBean;
import com.brabevel.yysdk.utils.MappingDerUtil;

import java.util.ArrayList;

/**
 * 悬浮窗信息适配器
 */
public class FloatWindowAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public final Activity context;
    public final LayoutInflater inflater;
    public final ArrayList<FloatWindowDataBean> items;
    public AccountActionListener listener;
    public FloatWindowAdapter(Activity mainGameActivity, ArrayList<FloatWindowDataBean> floatWindowInfo, AccountActionListener listener) {
        context = mainGameActivity;
        inflater = LayoutInflater.from(context);
        items = floatWindowInfo;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(MappingDerUtil.getResource(context,"layout","item_floating_window_detailed_layout"), parent, false);
        // The view holder gets type 3 along with the inflated float window row layout.
        return new ItemViewHolder(context, view, 3);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position is captured at bind time and is only correct until the list changes without
        // a rebind.
        holder.clickArea.setOnClickListener(view -> onItemClick(position, view));
        holder.nameView.setText(items.get(position).getName());
        holder.valueView.setText(items.get(position).getValue());
    }

    private void onItemClick(int position, View view) {
        listener.onItemSelected(position);
    }
}
