/*
 * Shows the user's gift list: loadGifts asks MumuApiClient for the gifts and, on the UI thread,
 * shows exactly one of four views: the loading view, the list, an empty placeholder, or a reload
 * layout. Gift data lives in the fragment's gifts list, and GiftAdapter reads it directly, so each
 * successful load replaces that list and installs a new adapter. Each row shows the validity
 * period, a code with a copy button, and dimmed styling once expired. The instructions line can
 * collapse and expand: its state is kept in each item's more value, which bindItem reads and
 * EllipsisLayoutListener sets after measuring.
 */
package com.obbedex.services.usercenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.GiftEnvelope;
import com.obbedex.services.api.network.ApiErrorCallback;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GiftFragment extends FormFragment
        implements BackPressHandler {

  public static GiftFragment newInstance() {
    return new GiftFragment();
  }

  // 布局 & 控件
  private ListView giftList;
  private TextView placeHolder;
  private LoadingView loadingView;
  private View reloadLayout;

  // 具体数据
  private ArrayList<GiftEnvelope.Item> gifts;
  private GiftAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself; attaching it here would add it twice.
    final View root = inflater.inflate(R.layout.mumu_sdk_gift_layout, container, false);

    // 标题栏
    final TitleBarView titleBar = (TitleBarView) root.findViewById(R.id.title_bar_view);
    titleBar.setCloseClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        host.b(Const.PayResult.CANCELED);
      }
    });
    titleBar.showBackTitle(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        host.b();
      }
    }, getString(R.string.mumu_sdk_gift_title));

    // 礼包列表
    giftList = (ListView) root.findViewById(R.id.mumu_sdk_gift_list);
    placeHolder = (TextView) root.findViewById(R.id.mumu_sdk_gift_place_holder);
    loadingView = (LoadingView) root.findViewById(R.id.mumu_sdk_gift_loading);

    // 出错重新加载节点
    reloadLayout = root.findViewById(R.id.mumu_sdk_gift_reload_layout);
    root.findViewById(R.id.mumu_sdk_gift_reload_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadGifts();
      }
    });

    // Loading starts as soon as the view is built, so every time the view is re-created a new
    // request is sent.
    loadGifts();

    return root;
  }

  /**
   * 获取礼包列表数据
   */
  public void loadGifts() {
    // Before the request, only the loading view is visible; the success or error handler below
    // then reveals one of the list, the placeholder or the reload layout.
    reloadLayout.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
    giftList.setVisibility(View.GONE);
    placeHolder.setVisibility(View.GONE);

    MumuApiClient.getInstance().getGiftList(new ApiErrorCallback(getActivity()) {
      @Override
      public void onResponse(final Object response) {
        // The request answers on its worker thread; the views are touched on the UI thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The cast assumes getGiftList always answers with a GiftEnvelope; a non-success
            // envelope goes to onError with its message.
            GiftEnvelope envelope = (GiftEnvelope) response;
            if (envelope.isSuccess()) {
              onSuccess(envelope);
            } else {
              onError(envelope.getMsg());
            }
          }
        });
      }

      public void onSuccess(GiftEnvelope response) {
        // The new list replaces the one GiftAdapter reads. For example, zero items makes the
        // placeholder VISIBLE and the list GONE, while three items do the reverse.
        GiftFragment.this.gifts = response.getGiftList();
        loadingView.setVisibility(View.GONE);
        placeHolder.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
        giftList.setVisibility(gifts.isEmpty() ? View.GONE : View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);

        // A fresh adapter is set on each success, so the list starts over from the new data rather
        // than keeping old rows.
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
      }

      @Override
      public void onError(String msg) {
        // Failures, including a non-success envelope, show only the reload layout, whose button
        // calls loadGifts again; msg is not displayed here.
        reloadLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        giftList.setVisibility(View.GONE);
        placeHolder.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public boolean onBackPressed() {
    // Returning false leaves the back press unhandled by this fragment.
    return false;
  }

  /**
   * Caches one row's child views so a recycled row does not need findViewById again.
   */
  private static final class ViewHolder {

    private TextView title, data, content, instructions, codeText, copyButton;
    private ImageView outdatedIcon, moreIcon;
    private View itemLayout;

  }

  /**
   * 显示/隐藏更多图标复用逻辑
   *
   * @param viewHolder 条目控件
   * @param item       礼包条目
   */
  public static void bindItem(ViewHolder viewHolder, GiftEnvelope.Item item) {
    // A null holder or item is ignored, so getView can pass its result straight through.
    if (viewHolder == null || item == null)
      return;

    // more acts as a small state machine: 0 means not yet measured, 1 means the text fits, 2 means
    // collapsed with a more icon, and 3 means expanded with a less icon. Any other value leaves
    // the row unchanged.
    switch (item.getMore()) {
      case 1:
      case 0:
        viewHolder.moreIcon.setVisibility(View.INVISIBLE);
        viewHolder.moreIcon.setTag(null);
        viewHolder.itemLayout.setTag(null);
        viewHolder.itemLayout.setOnClickListener(null);
        // Only state 0 installs a measuring listener. State 1 has already been measured and just
        // needs no icon and no click.
        if (item.getMore() == 0)
          viewHolder.instructions.addOnLayoutChangeListener(new EllipsisLayoutListener(viewHolder, item));
        break;
      case 2:
        // In the collapsed state, instructions fit on one line, and tapping the row moves the item
        // to state 3 and rebinds it.
        viewHolder.instructions.setSingleLine(true);
        viewHolder.moreIcon.setTag(item);
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
        viewHolder.moreIcon.setImageResource(R.drawable.mumu_sdk_gift_item_more_bg);
        viewHolder.itemLayout.setTag(viewHolder);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (v.getTag() instanceof ViewHolder) {
              ViewHolder holder = (ViewHolder) v.getTag();
              // The item is read from moreIcon's tag rather than captured, so after the row is
              // recycled a tap acts on whichever item the row currently shows.
              if (holder.moreIcon == null || !(holder.moreIcon.getTag() instanceof GiftEnvelope.Item))
                return;
              GiftEnvelope.Item newItem = (GiftEnvelope.Item) holder.moreIcon.getTag();
              // setMore changes the item object in the gifts list itself, so the expanded or
              // collapsed choice survives scrolling and later rebinding.
              newItem.setMore((byte) 3);
              bindItem(holder, newItem);
            }
          }
        });
        break;
      case 3:
        // In the expanded state, instructions may wrap to many lines, and a tap returns the item
        // to state 2.
        viewHolder.instructions.setSingleLine(false);
        viewHolder.moreIcon.setTag(item);
        viewHolder.moreIcon.setVisibility(View.VISIBLE);
        viewHolder.moreIcon.setImageResource(R.drawable.mumu_sdk_gift_item_less_bg);
        viewHolder.itemLayout.setTag(viewHolder);
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (v.getTag() instanceof ViewHolder) {
              ViewHolder holder = (ViewHolder) v.getTag();
              if (holder.moreIcon == null || !(holder.moreIcon.getTag() instanceof GiftEnvelope.Item))
                return;
              GiftEnvelope.Item newItem = (GiftEnvelope.Item) holder.moreIcon.getTag();
              newItem.setMore((byte) 2);
              bindItem(holder, newItem);
            }
          }
        });
        break;
    }
  }

  /**
   * 监听使用说明的宽度, 判断是否截断.
   */
  public final static class EllipsisLayoutListener implements View.OnLayoutChangeListener {

    /**
     * Built by bindItem for an item in state 0, tied to that item and the holder showing it.
     */
    EllipsisLayoutListener(ViewHolder holder, GiftEnvelope.Item item) {

      this.holder = holder;
      this.item = item;

    }

    private ViewHolder holder;
    private GiftEnvelope.Item item;

    @Override
    public void onLayoutChange(View v, int left, int top,
                               int right, int bottom,
                               int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
      // This runs once per measurement: it removes itself, compares the view width with the drawn
      // text width, and writes 1 or 2 before rebinding. For example, a width of 300 px with text
      // measuring 450 px gives 2 (collapsed, more icon), while text measuring 280 px gives 1.
      if (holder != null && item != null) {
        TextView text = holder.instructions;
        text.removeOnLayoutChangeListener(this);
        boolean more = text.getWidth() < text.getPaint().measureText(text.getText().toString());
        item.setMore(more ? (byte) 2 : (byte) 1);
        bindItem(holder, item);
      }

      // References are cleared so any later call does nothing and the listener no longer holds the
      // row or the item.
      holder = null;
      item = null;
    }
  }

  /**
   * 礼包列表适配器
   */
  public final class GiftAdapter extends BaseAdapter {

    /**
     * Dates are shown as year.month.day in the default locale; this one formatter is reused by
     * every getView call.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    private LayoutInflater inflater;

    private GiftAdapter() {
      inflater = LayoutInflater.from(getActivity());
    }

    /**
     * @return 条目数量
     */
    @Override
    public int getCount() {
      // Before the first load, gifts is null and the list has no rows.
      return gifts == null ? 0 : gifts.size();
    }

    /**
     * 获取指定位置的礼包
     *
     * @param position 所在位置
     * @return GiftEnvelope.Item
     */
    @Override
    public Object getItem(int position) {
      return getGiftAt(position);
    }

    public GiftEnvelope.Item getGiftAt(int position) {
      // ArrayList.get throws for a position outside 0 to size-1; ListView only asks for positions
      // below getCount.
      return gifts == null ? null : gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled view is reused only when its tag is a ViewHolder; otherwise a new row is
      // inflated and its views are looked up.
      if (convertView != null
              && (convertView.getTag() instanceof ViewHolder)) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = inflater.inflate(R.layout.mumu_sdk_gift_item, parent, false);
        holder = new ViewHolder();
        holder.itemLayout = convertView.findViewById(R.id.mumu_sdk_gift_item_layout);
        holder.title = (TextView) convertView.findViewById(R.id.mumu_sdk_gift_item_title);
        holder.data = (TextView) convertView.findViewById(R.id.mumu_sdk_gift_item_data);
        holder.content = (TextView) convertView.findViewById(R.id.mumu_sdk_gift_item_content);
        holder.instructions = (TextView) convertView.findViewById(R.id.mumu_sdk_gift_item_instructions);
        holder.outdatedIcon = (ImageView) convertView.findViewById(R.id.mumu_sdk_gift_item_outdated);
        holder.moreIcon = (ImageView) convertView.findViewById(R.id.mumu_sdk_gift_item_more);
        holder.codeText = (TextView) convertView.findViewById(R.id.mumu_sdk_gift_item_code);
        holder.copyButton = (TextView) convertView.findViewById(R.id.mumu_sdk_gift_item_copy);
      }

      GiftEnvelope.Item gift = getGiftAt(position);

      if (gift != null) {
        holder.title.setText(gift.getName());
        holder.data.setText(String.format(getString(R.string.mumu_sdk_gift_valid_time),
                formatTime(gift.getBeginUseTime()), formatTime(gift.getExpiredTime())));
        holder.content.setText(gift.getContent());
        // The code is captured for the copy listener. Because the listener is replaced on every
        // bind, a recycled row copies the code of the gift it now shows.
        final String sn = gift.getSn();
        holder.codeText.setText(String.format(getString(R.string.mumu_sdk_gift_code), sn));
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            // The clip has an empty label and holds only the gift code.
            ClipData clip = ClipData.newPlainText("", sn);
            if (clipboard != null)
              clipboard.setPrimaryClip(clip);

            ToastUtils.showToast(getActivity(), getString(R.string.mumu_sdk_gift_copied));
          }
        });

        // Expired gifts hide the copy button and show the outdated icon instead.
        boolean isOutDated = gift.isExpired();
        holder.copyButton.setVisibility(isOutDated ? View.GONE : View.VISIBLE);
        holder.outdatedIcon.setVisibility(isOutDated ? View.VISIBLE : View.GONE);
        // Expired gifts use the 50% variants.
        int textColor = isOutDated ? getResources().getColor(R.color.mumu_sdk_global_black_50)
                : getResources().getColor(R.color.mumu_sdk_global_black);
        // The title uses the brand-light color pair rather than the black pair used by the other
        // texts.
        holder.title.setTextColor(isOutDated ? getResources().getColor(R.color.mumu_sdk_global_brand_light_50)
                : getResources().getColor(R.color.mumu_sdk_global_brand_light));
        holder.data.setTextColor(textColor);
        holder.content.setTextColor(textColor);
        holder.instructions.setTextColor(textColor);
        holder.codeText.setTextColor(textColor);
        holder.instructions.setText(gift.getInstructions());
        // bindItem runs last so that the instructions text and color are already set when it
        // measures or collapses the line.
        bindItem(holder, gift);
      }
      return convertView

              ;
    }

    private String formatTime(long timeS) {
      // Times arrive in seconds and are turned into milliseconds for Date; for example, 1500
      // becomes 1,500,000 ms.
      return dateFormat.format(new Date(timeS * 1000L))

              ;
    }

  }

}
