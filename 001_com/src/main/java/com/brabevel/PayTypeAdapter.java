/*
 * Lists payment methods, each with an icon and a name from its PayTypeBean, in the order of the
 * given list. Tapping a row passes its index to listener.onItemSelected. The list is stored as
 * given, so the caller must notify the adapter after changing it.
 */
package com.brabevel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.yysdk.bean.PayTypeBean;
import com.brabevel.yysdk.utils.MappingDerUtil;

import java.util.ArrayList;

/**
 * 支付方式适配器
 */
public class PayTypeAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public final Activity context;
    public final LayoutInflater inflater;
    public final ArrayList<PayTypeBean> payTypes;
    public AccountActionListener listener;


    public PayTypeAdapter(Activity mainGameActivity, ArrayList<PayTypeBean> markAccountOriginalInfoList, AccountActionListener listener) {
        context = mainGameActivity;
        inflater = LayoutInflater.from(context);
        payTypes = markAccountOriginalInfoList;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return payTypes == null ? 0 : payTypes.size();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(MappingDerUtil.getResource(context, "layout", "item_pay_details_layout"), parent, false);
        // The view holder gets type 1 along with the inflated pay row layout.
        return new ItemViewHolder(context, view, 1);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is the bind-time position, which matches payTypes only until the list
                // changes without a rebind.
                listener.onItemSelected(position);
            }
        });
        // ImageLoader loads the method's picture into the row's icon.
        ImageLoader.load(context,holder.iconView,payTypes.get(position).getPic());
        holder.nameText.setText(payTypes.get(position).getName());
        // Only the row at position 0 gets setChecked(true); this method does not change the box
        // for any other row.
        if(position==0){
            holder.checkBox.setChecked(true);
        }

    }
}
