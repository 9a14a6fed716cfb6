/*
 * Shows the saved accounts from OrderStatusCode.getAccounts() as a list, in the reverse of the
 * map's iteration order. Tapping a row passes that account's AccountDataBean to the listener.
 * Tapping its remove button deletes the account through OrderStatusCode and reloads the list.
 * Every reload that finds no accounts calls listener.onEmpty().
 */
package com.brabevel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.yysdk.bean.AccountDataBean;
import com.brabevel.yysdk.utils.MappingDerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * 帐号列表适配器
 */
public class AccountListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    public final Activity context;
    public final LayoutInflater inflater;
    /**
     * Keys of accounts, reversed: a map iterating A, B, C gives rows C, B, A. A row position
     * indexes this list, and the name then looks up the bean in accounts.
     */
    public ArrayList<String> accountNames;
    public LinkedHashMap<String, AccountDataBean> accounts;
    /**
     * Stays false while the constructor runs its first reloadAccounts, so notifyDataSetChanged is
     * only called once construction is done.
     */
    public boolean ready = false;
    public AccountActionListener listener;

    public AccountListAdapter(Activity mainGameActivity, AccountActionListener listener) {
        context = mainGameActivity;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        reloadAccounts();
        ready = true;
    }

    @Override
    public int getItemCount() {
        return accounts == null ? 0 : accounts.size();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(MappingDerUtil.getResource(context, "layout", "item_optional_account_layout"), parent, false);
        return new ItemViewHolder(context, view, 2);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The lambdas capture the position at bind time; reloadAccounts calls
        // notifyDataSetChanged, which rebinds the rows so these captured positions match the new
        // list.
        holder.removeButton.setOnClickListener(view -> onRemoveClick(position, view));
        holder.accountItem.setOnClickListener(view -> onAccountClick(position, view));
        holder.accountNameView.setText(accountNames.get(position));
    }

    private void onAccountClick(int position, View view) {
        AccountDataBean bean = accounts.get(accountNames.get(position));
        listener.onAccountSelected(bean);
    }

    private void onRemoveClick(int position, View view) {
        OrderStatusCode.removeAccount(accountNames.get(position));
        reloadAccounts();
    }

    public final void reloadAccounts() {

        accounts = OrderStatusCode.getAccounts();
        accountNames = new ArrayList<>();
        accountNames.addAll(accounts.keySet());
        // Reversing after the copy puts the last entry the map iterates first.
        Collections.reverse(accountNames);
        if (ready) {
            notifyDataSetChanged();
        }
        // This runs on the constructor's first load too, so a listener passed to the constructor
        // gets onEmpty at once when no accounts are stored.
        if(accounts.size()==0){
            if(listener!=null){
                listener.onEmpty();
            }
        }
    }

}
