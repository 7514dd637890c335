/*
 * Shows the signed-in user's saved items in a RecyclerView and lets the user select and delete
 * them. refreshView runs when the view is created and when the fragment becomes visible, and shows
 * either the login prompt or loads favorites through FavoriteRepository's API. The result reaches
 * a LoadCallback, which updates the adapter and the loading view. The items list and the
 * selectedIds map, from content id to content type, are shared by the load, select-all, checkbox
 * and delete paths. A local broadcast receiver copies AppConfig.isNoPicMode() into the adapter and
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.fentedex.news.saved;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.util.StringFormatUtils;
import com.fentedex.news.widget.LoadingView;
import com.fentedex.news.widget.ToastUtils;
import com.news.player.controller.PlaybackControl;
import com.news.player.controller.VideoPlayerManager;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedFragment extends BaseFragment implements View.OnClickListener,SavedItemsAdapter.SelectionListener {
    public static final String TAG = "";
    private View rootView;
    private RecyclerView recyclerView;
    SavedItemsAdapter adapter;
    private LinearLayout noLoginContainer;
    private ConstraintLayout operationContainer;
    private TextView loginButton;
    private TextView selectButton;
    private TextView deleteButton;
    LoadingView loadingView;
    private PicModeReceiver picModeReceiver;
    /**
     * The key set is what gets deleted, and the map's size drives the delete button label.
     */
    Map<String, Integer> selectedIds = new HashMap<>();
    /**
     * The list last handed to the adapter, so select-all and the post-delete filter work on what
     * is on screen.
     */
    List<ListItem> items = new ArrayList<>();

    private final class PicModeReceiver extends BroadcastReceiver {

        private PicModeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // notifyDataSetChanged rebinds every row so each row picks up the new hasFeature
            // value.
            if ("action_pic_mode".equals(intent.getAction())) {
                boolean hasFeature = AppConfig.isNoPicMode();
                adapter.hasFeature = hasFeature;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity no receiver is registered; onDestroy makes the same check before
        // unregistering.
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter("action_pic_mode");
            picModeReceiver = new PicModeReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(picModeReceiver, filter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated root is reused when the view is recreated, but the list, adapter and
        // buttons are bound again each time. The adapter starts empty and refreshView fills it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_saved, container, false);
        }
        recyclerView = rootView.findViewById(R.id.save_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SavedItemsAdapter(getActivity(), new ArrayList<ListItem>());
        adapter.selectionListener = this;
        recyclerView.setAdapter(adapter);

        loadingView = rootView.findViewById(R.id.saved_loading);
        // Tapping the loading view retries the load, for example from the error state.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadFavorites();
            }
        });
        noLoginContainer = rootView.findViewById(R.id.no_login_container);
        loginButton = rootView.findViewById(R.id.regiter_or_login);
        operationContainer = rootView.findViewById(R.id.operation_container);
        selectButton = rootView.findViewById(R.id.save_select);
        deleteButton = rootView.findViewById(R.id.save_delete);
        loginButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        refreshView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(picModeReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9515 with RESULT_OK is handled. The player seeks to the returned
        // position and window, each defaulting to 0 when the extra is absent, and is then rebound
        // to this fragment's activity.
        if (requestCode == 9515 && resultCode == Activity.RESULT_OK) {
            long curPos = data.getLongExtra("ExoDetailResultPos", 0);
            int winIndex = data.getIntExtra("ExoDetailResultWinIndex", 0);
            data.getParcelableExtra("newUri");
            //恢复视频播进度
            VideoPlayerManager.getInstance().seekTo(curPos, winIndex);
            PlaybackControl mPlaybackControl = VideoPlayerManager.getInstance().player;
            if (null != mPlaybackControl) {
                mPlaybackControl.setActivity(getActivity());
            }
        }
    }

    public final void refreshView() {

        // Before onCreateView there are no views to update.
        if (rootView == null) {
            return;
        }

        // With no account, the login prompt replaces the list and any loading indicator is hidden.
        if (AccountHelper.getInstance().getAccount() == null) {
            noLoginContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.hide();
        } else {
            noLoginContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A reload leaves edit mode so the operation bar does not stay over the freshly loaded
            // list.
            if (adapter != null && adapter.editMode) {
                adapter.editMode = false;
                operationContainer.setVisibility(View.GONE);
            }
            loadFavorites();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The first display is handled by onCreateView itself; this covers later visibility
        // changes once the view exists.
        if (isVisibleToUser && rootView != null) {
            refreshView();
        }
        // Playback is paused whenever the fragment is hidden.
        if (!isVisibleToUser) {
            VideoPlayerManager.getInstance().pause();
        }
    }

    private void loadFavorites() {
        loadingView.showLoadingState(null);

        FavoriteRepository repository = FavoriteRepository.getInstance();
        // onSuccess is left empty because the list load reports through onLoaded or onError.
        LoadCallback<List<ListItem>> callback = new LoadCallback<List<ListItem>>() {
            @Override
            public void onSuccess() {
            }

            @Override
            public final void onLoaded(List<ListItem> list) {
                loadingView.hide();
                // more than the header and footer items
                if (list.size() > 2) {
                    // On an empty result the fields and adapter keep their previous contents and
                    // only the empty state is shown; for example, a list of size 2 shows the empty
                    // view.
                    items = list;
                    adapter.setItems(list);
                } else {
                    loadingView.showEmptyState(null, null);
                }
            }

            @Override
            public void onError() {
                // From this state the loading view's click listener can start another load.
                loadingView.showErrorState(0, null, null);
            }
        };


        // The call is stored in the repository before being queued. FavoriteListCallback receives
        // both the repository and the callback above, whose methods are what update this fragment.
        repository.pendingCall = repository.api.getFavoriteContents();
        repository.pendingCall.enqueue(new FavoriteListCallback(repository, callback));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.regiter_or_login) {
            // A null account leaves the login prompt in place; a real account switches to the list
            // and loads it.
            AccountHelper.getInstance().login(getActivity(), new AccountHandler() {
                @Override public void handleAccount(Account account) {
                    if (account != null) {
                        noLoginContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        loadFavorites();
                    }
                }
            });
        } else if (viewId == R.id.save_delete) {
            // With nothing selected, only an error toast is shown and no request is sent.
            if (selectedIds.size() == 0) {
                ToastUtils.error(getActivity(), getString(R.string.no_content_selected)).show();
            } else {
                // Each selected entry becomes one JSON object, e.g. {"a1"→0} becomes
                // [{"contentId":"a1","contentType":0}]. A JSONException on one entry is ignored
                // and the loop continues.
                Iterator iterator = selectedIds.keySet().iterator();
                int i = 0;
                JSONArray jsonArray = new JSONArray();
                while (iterator.hasNext()) {
                    String id = (String) iterator.next();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("contentId", id);
                        jsonObject.put("contentType", selectedIds.get(id));
                        jsonArray.put(i, jsonObject);
                    } catch (JSONException e) {
                    }
                    i++;
                }
                FavoriteRepository repository = FavoriteRepository.getInstance();
                String deleteIds = jsonArray.toString();
                // Only onSuccess and onError matter for the delete request; onLoaded is left
                // empty.
                LoadCallback callback = new LoadCallback() {
                    @Override
                    public final void onLoaded(Object obj) {
                    }

                    @Override
                    public final void onSuccess() {
                        // The list is rebuilt without the deleted ids. Type 0 holds a ListVideo,
                        // types 1, 2 and 5 hold a ListArticle, and items of any other type are
                        // always kept.
                        List<ListItem> tmpItems = new ArrayList<>();
                        Set<String> set = selectedIds.keySet();
                        for (ListItem listItem : items) {
                            if (listItem.type == 0) {
                                if (!set.contains(((ListVideo) listItem.data).id)) {
                                    tmpItems.add(listItem);
                                }
                            } else if (listItem.type == 1 || listItem.type == 2 || listItem.type == 5) {
                                if (!set.contains(((ListArticle) listItem.data).id)) {
                                    tmpItems.add(listItem);
                                }
                            } else {
                                tmpItems.add(listItem);
                            }
                        }
                        // the detail screens read the saved marks from FavoriteManager
                        for (String id : set) {
                            // The content type is passed as its decimal string, so type 1 becomes
                            // "1".
                            FavoriteManager.getInstance().removeFavorite(String.valueOf(selectedIds.get(id)), id);
                        }
                        items.clear();
                        items = null;
                        items = tmpItems;
                        // The toast below reads set.size() before onEditModeChanged runs. set is a
                        // live view of selectedIds, which that call clears, so the reported count
                        // would otherwise be 0.
                        adapter.editMode = false;
                        adapter.setItems(items);
                        ToastUtils.success(getActivity(), StringFormatUtils.formatString(getContext(), R.string.cnt_delete_successfully, set.size())).show();

                        onEditModeChanged();
                        // only the header and footer items are left
                        if (items.size() == 2) {
                            loadingView.showEmptyState(null, null);
                        }
                    }

                    @Override
                    public final void onError() {
                        ToastUtils.error(getActivity(), getString(R.string.wrong)).show();
                    }
                };
                // The ids are sent as a single JSON array string in one request.
                repository.api.cancelAllFavourites(deleteIds).enqueue(new FavoriteDeleteCallback(repository, callback));

            }
        } else if (viewId == R.id.save_select) {
            // Select-all flags the adapter and adds every video and article item to selectedIds.
            // Entries already present are overwritten, and items of other types are skipped by the
            // switch.
            adapter.allSelected = true;
            adapter.notifyDataSetChanged();
            for (ListItem listItem : items) {
                switch (listItem.type) {
                    case 0:
                        ListVideo data = (ListVideo) listItem.data;
                        selectedIds.put(data.id, data.contentType);
                        break;

                    case 1:
                    case 2:
                    case 5:
                        ListArticle data2 = (ListArticle) listItem.data;
                        selectedIds.put(data2.id, data2.contentType);
                        break;
                }
            }
            deleteButton.setText(StringFormatUtils.formatString(getContext(), R.string.delete_cnt, selectedIds.size()));
        }
    }

    @Override
    public final void onEditModeChanged() {
        // Entering or leaving edit mode always starts with an empty selection. The
        // onItemChecked(false, null, -1) call changes no entry and only resets the button label.
        if (adapter.editMode) {
            operationContainer.setVisibility(View.VISIBLE);
        } else {
            operationContainer.setVisibility(View.GONE);
        }
        selectedIds.clear();
        onItemChecked(false, null, -1);
    }

    @Override
    public final void onItemChecked(boolean checked, String id, int type) {
        // An empty id or type -1 marks a label-only refresh. Otherwise checking an id stores or
        // overwrites its type, and unchecking removes it.
        if (!(TextUtils.isEmpty(id) || type == -1)) {
            if (checked) {
                selectedIds.put(id, type);
            } else {
                selectedIds.remove(id);
            }
        }
        // With no selection the label is the plain delete text; otherwise it includes the count,
        // e.g. 3 selected items.
        if (selectedIds.size() == 0) {
            deleteButton.setText(getResources().getString(R.string.delete));
        } else {
            deleteButton.setText(StringFormatUtils.formatString(getContext(), R.string.delete_cnt, selectedIds.size()));
        }
    }

    @Override
    public final boolean isItemSelected(String id) {
        // An id counts as selected when a non-null content type is stored for it.
        return selectedIds.get(id) != null;
    }
}
