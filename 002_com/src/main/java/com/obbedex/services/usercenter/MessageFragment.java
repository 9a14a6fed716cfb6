package com.obbedex.services.usercenter;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.MessageEnvelop;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.MessageInfo;
import com.obbedex.services.data.bean.MessageItem;
import com.obbedex.services.login.web.H5Fragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Message center page showing cached messages four per page. Older pages are fetched from the
 * server on demand as the user pages forward.
 */
public class MessageFragment extends FormFragment implements BackPressHandler {

    private ArrayList<MessageItem> messages = new ArrayList<>();
    private View progressView, refreshLayout, emptyLayout, listLayout;
    private MessageAdapter adapter;
    private TextView pageNumberView;
    private View prevButton, nextButton;

    private int page = 1;
    private boolean reachedEnd = false;
    private boolean loading = false;
    private MessageInfo messageInfo;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resize the host dialog before inflating so the layout gets the user-center dimensions.
        host.setContainerSize(
                getResources().getDimensionPixelOffset(R.dimen.mumu_uc_dialog_width),
                getResources().getDimensionPixelOffset(R.dimen.mumu_uc_dialog_height));
        View view = inflater.inflate(R.layout.mumu_sdk_uc_message, container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.title_bar_view);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        });
        titleBar.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(R.string.mumu_user_center_message_title));
        progressView = view.findViewById(R.id.mumu_uc_message_progress);
        refreshLayout = view.findViewById(R.id.mumu_uc_message_refresh_layout);
        // Retry button shown only after a failed first load. It repeats that full first load
        // (lastId 0, mode 1).
        refreshLayout.findViewById(R.id.mumu_uc_message_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                loadMessages(0, 1);
            }
        });
        emptyLayout = view.findViewById(R.id.mumu_uc_message_empty_layout);
        listLayout = view.findViewById(R.id.mumu_uc_message_layout);
        ListView listView = (ListView) view.findViewById(R.id.mumu_sdk_uc_message_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the list position onto the current page, so this is the item's
                // index in the full list.
                String url = MumuApiClient.getInstance().getMessageUrl(adapter.getMessageItem(position).getId());
                host.slideToFragment(H5Fragment.newInstance(url), true);
                // redot == 2 marks an unread message
                if (adapter.getMessageItem(position).getRedot() == 2) {
                    adapter.getMessageItem(position).setRedot(1);
                    UserDataManager.getInstance().saveMessageInfo(messageInfo);
                }
            }
        });
        pageNumberView = (TextView) view.findViewById(R.id.mumu_sdk_message_indicator_number);
        pageNumberView.setText(String.valueOf(page));
        prevButton = view.findViewById(R.id.mumu_sdk_message_indicator_pre);
        // Starts disabled because page is 1. refreshPager keeps it disabled on page 1, so page
        // never drops below 1.
        prevButton.setEnabled(false);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page--;
                refreshPager();
            }
        });
        nextButton = view.findViewById(R.id.mumu_sdk_message_indicator_next);
        // Starts disabled until refreshPager has seen the list and the loading state.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                // Crossing the end of the cached list while the server may still have more fetches
                // older messages after the last cached id. The fetch appends asynchronously, so
                // the clamp below uses the current size.
                if (page * 4 >= messages.size() & !reachedEnd) {
                    loadMessages(messages.get(messages.size() - 1).getId(), 2);
                }
                // Number of pages, rounding up: 10 items gives 2 + 1 = 3 pages. An empty list
                // gives 0, and the clamp turns that into page 1.
                int count = messages.size() / 4 + (messages.size() % 4 > 0 ? 1 : 0);
                // With 8 cached items, pressing next on page 2 makes page 3, then clamps back to
                // 2. The view moves on only after the appended items arrive and the user presses
                // again.
                page = Math.max(1, Math.min(page, count));
                refreshPager();
            }
        });
        // Show the cached messages at once. Then ask for anything newer than the first cached id;
        // with no cache, do a full first load.
        MessageInfo info = UserDataManager.getInstance().getMessageInfo(UserDataManager.getInstance().getCurrentUserId());
        if (info != null && info.getItems() != null && info.getItems().size() > 0) {
            messages = info.getItems();
            messageInfo = info;
            refreshPager();
            loadMessages(messages.get(0).getId(), 1);
        } else {
            loadMessages(0, 1);
        }
        return view;
    }

    /**
     * mode 1 fetches newer items, which are placed before the list. mode 2 fetches items after
     * lastId, which are appended. lastId 0 with mode 1 is the first load that decides the empty
     * and retry screens. While a request is in flight, further calls are dropped, not queued.
     */
    private void loadMessages(final int lastId, final int mode) {
        if (!loading) {
            loading = true;
            MumuApiClient.getInstance().getMessages(lastId, mode, new EnvelopeCallback<MessageEnvelop>(getActivity()) {
                @Override
                public void showError(int code, String message) {
                    loading = false;
                    progressView.setVisibility(View.GONE);
                    // Only a failed first load has nothing to show. Any other failure keeps the
                    // cached list and re-enables paging.
                    if (lastId == 0 && mode == 1) {
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshPager();
                    }
                }

                @Override
                public void onSuccess(MessageEnvelop messageEnvelop) {
                    loading = false;
                    progressView.setVisibility(View.GONE);
                    // An empty first load shows the empty screen. Nothing is cached or paged in
                    // that case.
                    if (lastId == 0 && mode == 1 && (messageEnvelop.getItems() == null || messageEnvelop.getItems().size() <= 0)) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        MessageInfo info = MessageInfo.convert(messageEnvelop);
                        info.setUid(UserDataManager.getInstance().getCurrentUserId());
                        // This local list shadows the field. The field is reached through
                        // MessageFragment.this below.
                        ArrayList<MessageItem> messages = info.getItems();
                        if (messages == null) {
                            messages = new ArrayList<>();
                            info.setItems(messages);
                        }
                        switch (mode) {
                            case 1:
                                // flush == 1 means the response replaces the cache. Otherwise the
                                // new items go in front of the previous list.
                                if (messageEnvelop.getFlush() != 1) {
                                    messages.addAll(MessageFragment.this.messages);
                                }
                                MessageFragment.this.messages = messages;
                                break;
                            case 2:
                                // An empty page of older messages means the server has no more.
                                // Next then relies only on cached items.
                                if (messages.size() <= 0) {
                                    reachedEnd = true;
                                } else {
                                    MessageFragment.this.messages.addAll(messages);
                                }
                                // Point the saved info at the whole list, not just the fetched
                                // page, so the cache keeps everything.
                                info.setItems(MessageFragment.this.messages);
                                break;
                            default: break;
                        }
                        messageInfo = info;
                        UserDataManager.getInstance().saveMessageInfo(messageInfo);
                        refreshPager();
                    }
                }
            });
        }
    }

    private void refreshPager() {
        listLayout.setVisibility(View.VISIBLE);
        pageNumberView.setText(String.valueOf(page));
        prevButton.setEnabled(page != 1);
        // && binds tighter than ||. Next is enabled when cached items lie beyond this page, or
        // when more may exist on the server and no request is pending.
        nextButton.setEnabled(page * 4 < messages.size() || !reachedEnd && !loading);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        host.goBack();
        return true;
    }

    private class MessageAdapter extends BaseAdapter {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        private ShapeDrawable redDotDrawable = new ShapeDrawable();

        /**
         * Items on the current page: 4 while the page is full, else the remainder. With 10 items
         * on page 3, count is 12, giving 10 - 8 = 2.
         */
        @Override
        public int getCount() {
            int count = page * 4;
            return count <= messages.size() ? 4 : messages.size() - (count - 4);
        }

        @Override
        public Object getItem(int position) {
            return getMessageItem(position);
        }

        MessageAdapter() {
            redDotDrawable.setShape(new OvalShape());
            redDotDrawable.getPaint().setColor(getResources().getColor(R.color.mumu_sdk_global_scarlet));
            int dim = getResources().getDimensionPixelSize(R.dimen.mumu_uc_message_redot);
            // Bounds give a dim-sized oval centred on the vertical origin; dim 8 gives (0, -4, 8,
            // 4). setCompoundDrawables uses these bounds as given.
            redDotDrawable.setBounds(0, -dim / 2, dim, dim / 2);
        }

        public MessageItem getMessageItem(int pos) {
            return messages.get((page - 1) * 4 + pos);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mumu_sdk_uc_message_item, parent, false);
            }
            MessageItem item = getMessageItem(position);
            ((TextView) convertView.findViewById(R.id.mumu_uc_message_type)).setText(
                    item.getMsgType() == 1 ? R.string.mumu_user_center_message_sys : R.string.mumu_user_center_message_user);
            TextView titleView = (TextView) convertView.findViewById(R.id.mumu_uc_message_title);
            titleView.setText(item.getTitle());
            titleView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.mumu_uc_message_redot_margin));
            // redot 2 is unread, so it shows the dot. Recycled rows must clear the dot in the else
            // branch.
            if (item.getRedot() == 2) {
                titleView.setCompoundDrawables(null, null, redDotDrawable, null);
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }
            ((TextView) convertView.findViewById(R.id.mumu_uc_message_dat)).setText(dateFormat.format(new Date(item.getCreatedTime() * 1000L)));
            return convertView;
        }
    }
}
