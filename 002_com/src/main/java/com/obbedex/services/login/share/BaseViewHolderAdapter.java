/*
 * Abstract ListView adapter that shows an ArrayList of items with one row layout. getView asks
 * ViewHolder.obtain for a holder, which inflates the layout only when no recycled row is offered
 * and otherwise reuses the holder kept in the row's tag. The subclass then fills the row in
 * convert, finding child views through the holder's per-row cache.
 */
package com.obbedex.services.login.share;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 列表基类
 */
public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {
	private ArrayList<T> items;
	private int layoutId;

	public BaseViewHolderAdapter() {
	}

	public BaseViewHolderAdapter(ArrayList<T> items, int layoutId) {
		this.items = items;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list, as left by the no-argument constructor, counts as empty, so no rows are
		// requested.
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * listview 每一项都会调用的方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = ViewHolder.obtain(parent.getContext(), convertView, parent, layoutId, position);
		T item = getItem(position);
        convert(holder, item);
		return holder.getConvertView();
	}
	
	public void removeItem(T item) {
		if(items != null) {
			// ArrayList.remove(Object) drops only the first element equal to item; the list is
			// refreshed even when nothing was removed.
			items.remove(item);
		}
		notifyDataSetChanged();
	}
	
	public abstract void convert(ViewHolder viewHolder, T item);
	
	/**
	 * 内部类ViewHolder
	 */
	public static class ViewHolder {
		private SparseArray<View> views;
		private View convertView;
		private int position;
		private Context context;

		private ViewHolder(Context context, ViewGroup parent, int layoutId) {
			this.views = new SparseArray<View>();
			this.context = context;

			View convertView = LayoutInflater.from(context)
					.inflate(layoutId, parent, false);
			// The holder is stored as the row's tag so obtain can recover it when this row later
			// comes back as convertView.
			convertView.setTag(this);
			this.convertView = convertView;
		}

		//获取viewHolder
		public static ViewHolder obtain(Context context, View convertView,
				ViewGroup parent, int layoutId, int position) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder(context, parent, layoutId);
			} else {
				// A recycled row must have been inflated by this class, since its tag is cast to
				// ViewHolder.
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.convertView = convertView;
			}
			viewHolder.position = position;

			return viewHolder;
		}

		// 获取list Items中的View
		@SuppressWarnings("unchecked")
		public <T extends View> T findView(int viewId) {
			View view = views.get(viewId);
			// Lookups are cached per holder; a null result is cached as null and so is searched
			// again on the next call.
			if (view == null) {
				view = convertView.findViewById(viewId);
				views.put(viewId, view);
			}
			return (T) view;
		}

		public View getConvertView() {
			return convertView;
		}

		public ViewHolder setText2(int viewId, CharSequence text) {
			View view = findView(viewId);
			// Views that are absent or not TextViews are skipped silently; returning this allows
			// chained calls.
			if (view instanceof TextView) {
				((TextView) view).setText(text);
			}
			return this;
		}

	}

}
