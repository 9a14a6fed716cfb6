/*
 * Login screen that either logs in with the token of a remembered account or hands off to
 * QuickLoginFragment. onCreateView builds the view once and later only detaches and returns the
 * same view. When stored history exists, which is loaded only when the fragment is not a new
 * login, the screen shows the active account with a dropdown of all accounts. Picking an account
 * makes it active through LoginManager.switchAccount, and selectedLogin is then reread from the
 * active login. The login button uses loginWithToken when selectedLogin has a token and otherwise
 * routes to quick login. Token errors remove the account and reroute, while close and back report
 * a cancelled login and dismiss launchActivity.
 */
package com.obbedex.services.login;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.ProgressBarView;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;

public class LoginFragment extends LaunchFragment implements BackHandler {
    private View rootView;
    private ImageView showPasswordButton;
    private EditText passwordInput;
    private TextView accountText;
    private TextView warnText;
    private ProgressBarView progressBar;
    private Button loginButton;
    /**
     * Read from the IS_NEW_LOGIN argument. When true, history is never loaded, so the
     * empty-history form is shown.
     */
    private boolean isNewLogin = false;

    /**
     * The same list object backs AccountAdapter, and removeAccount edits it in place, so a removal
     * is seen by the adapter the next time the dropdown is built.
     */
    private ArrayList<LoginInfo> loginHistory;
    private PopupWindow accountPopup;
    private ListView accountList;
    /**
     * Account the login button acts on. Only showLastAccount assigns it, always from the currently
     * active stored login, so it can be null.
     */
    private LoginInfo selectedLogin;

    /**
     * The flag is stored under the key onCreateView reads. A fragment created without these
     * arguments would make getArguments() null there.
     */
    public static LoginFragment newInstance(boolean isNew) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_NEW_LOGIN", isNew);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view only on the first call. On later calls the cached view still has its old
        // parent, and a view can have only one parent, so the else branch detaches it before
        // returning it.
        if (rootView == null) {
            isNewLogin = getArguments().getBoolean("IS_NEW_LOGIN");

            rootView = inflater.inflate(R.layout.mumu_sdk_login, container, false);

            warnText = (TextView) rootView.findViewById(R.id.mumu_sdk_login_warn);
            loginButton = (Button) rootView.findViewById(R.id.mumu_login_button);
            loginButton.setOnClickListener(new LoginButtonListener());
            progressBar = (ProgressBarView) rootView.findViewById(R.id.mumu_sdk_progress_bar_view);
            // Starting state is progress hidden, button shown and warning hidden. loginWithToken
            // and its callback swap these.
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            warnText.setVisibility(View.INVISIBLE);

            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
            // A new-login screen gets a back title that slides in a fresh non-new LoginFragment,
            // which will load the history. Otherwise the logo title is shown.
            if (isNewLogin) {
                titleBarView.showBackTitle(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchActivity.slideInFromLeft(LoginFragment.newInstance(false));
                    }
                }, getString(R.string.mumu_sdk_login_new_title));
            } else {
                titleBarView.showLogoTitle(getString(R.string.mumu_sdk_login_title));
            }

            titleBarView.setCloseListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel message is reported before dismissing. sendLoginFailure only
                    // queues the event on the activity's finish, so dismiss is what delivers it.
                    LoginManager.sendLoginFailure(getActivity(), getString(R.string.mumu_sdk_login_cancel));
                    launchActivity.dismiss();
                }
            });

            EditText accountInput = (EditText) rootView.findViewById(R.id.mumu_login_account);
            accountText = (TextView) rootView.findViewById(R.id.mumu_login_account_text);
            ImageView accountClean = (ImageView) rootView.findViewById(R.id.mumu_login_input_account_clean);
            // The account and password fields both pass warnText to their watchers, so typing in
            // either field hides the current error.
            accountClean.setOnClickListener(new InputHelper.ClearTextClickListener(accountInput));
            accountInput.setOnFocusChangeListener(new InputHelper.FocusClearListener(accountClean));
            accountInput.addTextChangedListener(new InputHelper.ClearButtonWatcher(accountClean, warnText));

            final LinearLayout hasAccountContainer = (LinearLayout) rootView.findViewById(R.id.mumu_login_has_history_account_login_container);
            LinearLayout newAccountContainer = (LinearLayout) rootView.findViewById(R.id.mumu_login_new_account_login_container);
            passwordInput = (EditText) rootView.findViewById(R.id.mumu_login_password);
            View passwordContainer = rootView.findViewById(R.id.mumu_login_password_layout);
            showPasswordButton = (ImageView) rootView.findViewById(R.id.mumu_login_input_show_pwd);
            // The button's selected state tracks whether the password is visible. Changing the
            // input type moves the cursor to the start of the text, so the cursor is put back at
            // the end when there is text.
            showPasswordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showPasswordButton.isSelected()) {
                        showPasswordButton.setSelected(false);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        showPasswordButton.setSelected(true);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    String text = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        passwordInput.setSelection(text.length());
                    }
                }
            });
            ImageView passwordClean = (ImageView) rootView.findViewById(R.id.mumu_login_input_password_clean);
            passwordClean.setOnClickListener(new InputHelper.ClearTextClickListener(passwordInput));
            passwordInput.setOnFocusChangeListener(new InputHelper.FocusClearListener(passwordClean));
            passwordInput.addTextChangedListener(new InputHelper.ClearButtonWatcher(passwordClean, warnText));

            hasAccountContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountDropdown();
                }
            });

            // History is loaded only for a non-new login. For a new login loginHistory stays null
            // and the entry form below is always used.
            if (!isNewLogin) {
                loginHistory = DataManager.getInstance(getActivity()).getLoginList();
            }

            FooterView footerView = (FooterView) rootView.findViewById(R.id.mumu_sdk_login_footer);

            // With no history, the new-account form and password are shown, and the footer
            // replaces this screen with quick login, passing on the new-login flag.
            if (loginHistory == null || loginHistory.isEmpty()) {
                hasAccountContainer.setVisibility(View.GONE);
                newAccountContainer.setVisibility(View.VISIBLE);
                passwordContainer.setVisibility(View.VISIBLE);
                footerView.showNextStep(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNewLogin) {
                            launchActivity.replaceFragment(QuickLoginFragment.newInstance(true, null));
                        } else {
                            launchActivity.replaceFragment(QuickLoginFragment.newInstance(false, null));
                        }
                    }
                }, R.string.mumu_sdk_login_dialog_quick);
            } else {
                hasAccountContainer.setVisibility(View.VISIBLE);
                newAccountContainer.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the password row's space in the layout while
                // history mode hides it.
                passwordContainer.setVisibility(View.INVISIBLE);

                // Fills selectedLogin and the account label before the user can press login.
                showLastAccount();

                footerView.showNextStep(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In history mode the footer always opens quick login as a new login,
                        // sliding it in from the right instead of replacing this screen.
                        launchActivity.slideInFromRight(QuickLoginFragment.newInstance(true, null));
                    }
                }, R.string.mumu_sdk_login_dialog_new);
            }
        } else {
            // The reuse path skips setup, so listeners and history loaded on the first call stay
            // in effect.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Reads the active login from storage. If there is none, selectedLogin becomes null while the
     * label keeps its previous text.
     */
    private void showLastAccount() {
        selectedLogin = LoginManager.loadLogin(getActivity());
        if (selectedLogin != null) {
            accountText.setText(selectedLogin.getUsername());
        }
    }

    /**
     * Builds a new popup only when none is showing. The list height is one input height per
     * account plus 2 px for each gap between rows, for example 3 accounts of 40 px give 3×40 + 2×2
     * = 124 px. The list is shrunk to that height only when it is below the dropdown's maximum
     * dimension. Otherwise the layout's own height is kept.
     */
    private void showAccountDropdown() {
        if (this.accountPopup == null || !this.accountPopup.isShowing()) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_login_dropdown_layout, null);

            int listHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.mumu_login_dialog_input_height) * loginHistory.size();
            listHeight = listHeight + (loginHistory.size() - 1) * 2;
            if (getActivity().getResources().getDimensionPixelSize(R.dimen.mumu_login_dialog_input_dropdown_height) > listHeight) {
                ListView listView = (ListView) contentView.findViewById(R.id.mumu_login_account_list);
                LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = listHeight;
                listView.setLayoutParams(layoutParams);
            }

            // The popup is as wide as the login button and drops 2 px below the account label.
            // Being focusable and outside-touchable with a background set, it closes on a touch
            // outside.
            this.accountPopup = new PopupWindow(contentView,
                    loginButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            this.accountPopup.setFocusable(true);
            this.accountPopup.setOutsideTouchable(true);
            this.accountPopup.setBackgroundDrawable(new BitmapDrawable());
            this.accountPopup.showAsDropDown(accountText, 0, 2);

            this.accountList = (ListView) this.accountPopup.getContentView().findViewById(R.id.mumu_login_account_list);

            AccountAdapter accountAdapter = new AccountAdapter(getContext(), loginHistory);
            this.accountList.setAdapter(accountAdapter);
            this.accountList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if (accountPopup != null && accountPopup.isShowing()) {
                        accountPopup.dismiss();
                    }
                    LoginInfo loginInfo = loginHistory.get(position);
                    LoginManager.switchAccount(getActivity(), loginInfo);
                    showLastAccount();
                }
            });
        }
    }

    private void onLoginClicked() {
        // A stored token means the account can log in again without a password. Without a token,
        // the quick login form opens with the account's mobile filled in when an account is
        // selected.
        if (selectedLogin != null && !TextUtils.isEmpty(selectedLogin.getToken())) {
            loginWithToken();
        } else {
            launchActivity.replaceFragment(QuickLoginFragment.newInstance(false,
                    selectedLogin != null ? selectedLogin.getMobile() : null));
        }
    }

    /**
     * Shows progress in place of the button until a callback runs, then calls the token login
     * through LoginManager.recurLogin.
     */
    private void loginWithToken() {
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);

        LoginManager.recurLogin(getActivity(), selectedLogin.getToken(), new EnvelopeCallback<LoginEnvelope.GameTokenEnvelope>(getActivity()) {
            @Override
            public void showError(int statusCode, String msg) {
                // The error path ends with progress hidden, the button visible again and the
                // server message shown in the warning.
                progressBar.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                warnText.setText(msg);
                warnText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnvelope(LoginEnvelope.GameTokenEnvelope envelope) {
                progressBar.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.GONE);
                // On success the account is marked as logged in and as the prior login, and it
                // gets the returned game token and uid. It is made active and its success event is
                // queued. It is saved again because switchAccount returns without saving when the
                // account is already active. Finally the launch screen is dismissed.
                selectedLogin.setPriorLogin(true);
                selectedLogin.setLogin(true);
                selectedLogin.setGameToken(envelope.gameToken);
                selectedLogin.setGameUid(envelope.gameUid);
                LoginManager.switchAccount(getActivity(), selectedLogin);
                LoginManager.sendLoginSuccess(getActivity(), selectedLogin);
                DataManager.getInstance(getActivity()).saveLogin(selectedLogin);
                launchActivity.dismiss();
            }

            @Override
            public boolean handleErrorMessage(String msg) {
                // This error is taken as a dead token. After a toast the account is dropped with
                // isClearFailed true, which opens quick login with its mobile. Returning true
                // marks the message as handled.
                MuMuToast.showMessage(getActivity(), msg);
                removeAccount(selectedLogin, true);
                return true;
            }
        });
    }

    /**
     * isClearFailed false is a user deletion from the dropdown, so a server logout is requested
     * first and its result is only logged. In either case the account leaves the in-memory list
     * and storage. Then the flow either moves to quick login, when the token failed or no accounts
     * remain, or reloads the selection if the removed account was the selected one.
     */
    private void removeAccount(LoginInfo accountInfo, boolean isClearFailed) {
        if (accountInfo == null) {
            return;
        }
        if (!isClearFailed) {
            LoginManager.requestLogout(getActivity(), accountInfo, new EnvelopeCallback<Envelope>(getActivity()) {
                @Override
                public void showError(int statusCode, String msg) {
                    Logger.debugInner("logout result: " + msg);
                }

                @Override
                public void onEnvelope(Envelope envelope) {
                }
            });
        }

        // Matches by uid rather than by object identity, so a LoginInfo loaded separately still
        // finds its entry. Only the first match is removed, and the break ends the loop right
        // after the removal.
        for (LoginInfo loginInfo : loginHistory) {
            if (loginInfo.getUid() == accountInfo.getUid()) {
                loginHistory.remove(loginInfo);
                break;
            }
        }
        LoginManager.removeLogin(getActivity(), accountInfo);
        if (isClearFailed) {
            launchActivity.replaceFragment(QuickLoginFragment.newInstance(false, accountInfo.getMobile()));
            return;
        }
        if (loginHistory.size() == 0) {
            launchActivity.replaceFragment(QuickLoginFragment.newInstance(false, null));
            return;
        }
        // The selection is reloaded only when the removed account was the selected one. Deleting
        // another account leaves the current choice alone.
        if (selectedLogin != null && accountInfo.getUid() == selectedLogin.getUid()) {
            showLastAccount();
        }
    }

    /**
     * Adapter over the fragment's own loginHistory list, showing one row per account with its
     * username and a delete button.
     */
    private class AccountAdapter extends BaseAdapter {

        private ArrayList<LoginInfo> accounts;
        private Context context;

        AccountAdapter(Context context, ArrayList<LoginInfo> accounts) {
            this.accounts = accounts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.accounts.size();
        }

        @Override
        public Object getItem(int i) {
            return this.accounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id. Ids are not tied to accounts, so they
            // change when the list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only a missing one is inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mumu_sdk_login_dropdown_item, viewGroup, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.mumu_login_account);
            textView.setText(accounts.get(i).getUsername());
            View deleteButton = view.findViewById(R.id.mumu_login_account_delete);
            // The tag holds the row's current account, and the click handler reads the tag rather
            // than the position. A recycled row therefore deletes the account it shows now.
            deleteButton.setTag(accounts.get(i));
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is closed first. The next dropdown is built fresh from the
                    // shortened list.
                    accountPopup.dismiss();
                    removeAccount((LoginInfo) view.getTag(), false);
                }
            });

            return view;
        }
    }

    private class LoginButtonListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Guards on the view id, so the listener acts only when attached to the login button.
            if (view.getId() == R.id.mumu_login_button) {
                onLoginClicked();
            }
        }
    }

    /**
     * Back is handled like the close button. Returning true tells the caller the press was
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        LoginManager.sendLoginFailure(getActivity(), getString(R.string.mumu_sdk_login_cancel));
        launchActivity.dismiss();
        return true;
    }
}
