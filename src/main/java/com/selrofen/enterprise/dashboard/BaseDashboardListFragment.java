package com.selrofen.enterprise.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.infinum.mjolnirrecyclerview.MjolnirRecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbetro.interfaces.SelrofenConvoInterface;
import com.lanbetro.messaging.SecureRoomManager;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.SelrofenConvo;
import com.selrofen.enterprise.App;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.base.BaseListFragment;
import com.selrofen.enterprise.coachmarks.CoachmarksHelper;
import com.selrofen.enterprise.customviews.SuppressedLinearLayoutManager;
import com.selrofen.enterprise.di.DashboardListContext;
import com.selrofen.enterprise.di.DashboardListModule;
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper;
import com.selrofen.networking.requests.RefreshUserProfileService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Shared list screen for one room type; subclasses supply the type and the conversation list.
 */
public abstract class BaseDashboardListFragment
        extends BaseListFragment
        implements SelrofenConvoAdapter.ItemClickListener,
        UserProfileClickHelper, BaseDashboardListPresenter.View {


    protected SelrofenConvoAdapter adapter;

    BaseDashboardListPresenter presenter;
    DashboardPresenter dashboardListPresenter;

    @BindView(com.selrofen.pro.R.id.roomList)
    MjolnirRecyclerView roomList;

    @BindView(com.selrofen.pro.R.id.emptyLayout)
    View emptyLayout;

    @BindView(com.selrofen.pro.R.id.welcomeText)
    TextView welcomeText;

    @BindView(com.selrofen.pro.R.id.emptyMessage)
    TextView emptyMessage;

    @BindView(com.selrofen.pro.R.id.fab)
    FloatingActionButton floatingActionButton;

    protected ArrayList<SelrofenConvoInterface> convos;
    protected String selectedVGroupID;

    ConvoRepository convoRepository;
    SecureRoomManager secureRoomManager;

    private CoachmarksHelper coachmarksHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
    }

    private void injectDependencies() {
        DashboardListContext component = App.getAppContext().plus(
                DashboardListModule.Companion.create(App.getAppContext(), new ArrayList<>(), this));
        convoRepository = component.getConvoRepository();
        secureRoomManager = component.getSecureRoomManager();
        presenter = component.getLegacyDashboardPresenter();

        // The outer presenter exists only inside DashboardListActivity; FAB and item clicks are
        // ignored elsewhere.
        if (getActivity() instanceof DashboardListActivity) {
            dashboardListPresenter = ((DashboardListActivity) getActivity()).getPresenter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_legacy, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        welcomeText.setText(String.format(getString(
                R.string.dashboard_welcome_to_selrofen), getString(R.string.app_name)));

        if (getRoomType() == SelrofenConvo.RoomType.SECURE_ROOM) {
            emptyMessage.setText(R.string.no_conversations_rooms);
        } else if (getRoomType() == SelrofenConvo.RoomType.PRIVATE_CHAT) {
            emptyMessage.setText(R.string.no_conversations_direct_messages);
        } else if (getRoomType() == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
            emptyMessage.setText(R.string.no_conversations_chats);
        }

        // On tablets the empty layout stays hidden and is never bound to the list, so an empty
        // list shows nothing there.
        if (isTablet()) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            roomList.setEmptyView(emptyLayout);
        }

        SuppressedLinearLayoutManager layoutManager = new SuppressedLinearLayoutManager(getContext());
        roomList.setLayoutManager(layoutManager);
        setRecyclerView(roomList);

        convos = getConvoList();
        this.adapter = new SelrofenConvoAdapter(getContext(), convos, this, this);

        setAdapter(adapter);

        // The presenter gets the same list instance the adapter holds, so its updates appear in
        // the adapter's data.
        presenter.setupPresenter(convos, adapter);

        floatingActionButton.setOnClickListener(v -> onFABClicked());
        // coachmarksHelper is set only in onAttach when the host implements it; private and group
        // screens share the convo FAB target.
        if (coachmarksHelper != null) {
            if (getRoomType() == SelrofenConvo.RoomType.SECURE_ROOM) {
                coachmarksHelper.setRoomFAB(floatingActionButton);
            } else if (getRoomType() == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                coachmarksHelper.setConvoFAB(floatingActionButton);
            } else if (getRoomType() == SelrofenConvo.RoomType.GROUP_CONVERSATION) {
                coachmarksHelper.setConvoFAB(floatingActionButton);
            }
        }
    }

    abstract SelrofenConvo.RoomType getRoomType();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CoachmarksHelper) {
            this.coachmarksHelper = (CoachmarksHelper) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
        presenter.refreshList(getConvoList());

        // Any profile update redraws every row; the subscription is added to the active UI bag
        // rather than kept in a field.
        Disposable disposable = RefreshUserProfileService.userProfileEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedUserProfile -> adapter.notifyDataSetChanged());

        getActiveUIBag().add(disposable);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }


    @Override
    public void onProfileDialogDismissed(boolean onDismiss, @Nullable String vGroupID) {
        if (onDismiss) {
            listAdapter.notifyDataSetChanged();
        }
    }


    @OnClick(com.selrofen.pro.R.id.fab)
    public void onFABClicked() {
        if (dashboardListPresenter != null) {
            dashboardListPresenter.startRoomCreateFlow(getRoomType(), false);
        }
    }

    @Override
    public void onRoomItemClicked(SelrofenConvoInterface item) {
        if (dashboardListPresenter != null) {
            dashboardListPresenter.showConversation(item.getVGroupID());
        }
    }


    @Override
    public void onItemAdded(SelrofenConvoInterface addedConvo) {
        // If this fragment is not added, don't run anything
        if (!isAdded()) return;
        Timber.i("Repo callback onItemAdded called with vGroupID: %s", addedConvo.getVGroupID());
        onItemUpdated(addedConvo);
    }

    @Override
    public void onItemRemoved(SelrofenConvoInterface updatedConvo) {
        // If this fragment is not added, don't run anything
        if (!isAdded()) return;
        Timber.i("Repo callback onItemRemoved called with vGroupID: %s", updatedConvo.getVGroupID());
        SelrofenConvo.RoomType type = getRoomType();
        presenter.onItemRemoved(updatedConvo, type);
    }

    @Override
    public void removeItem(SelrofenConvoInterface convo) {

        // Repository callbacks can arrive off the main thread; list changes are posted to the UI
        // thread.
        getActivity().runOnUiThread(() -> {
            presenter.removeItem(convo);
            dismissProgressDialog();
            // Re-checked inside the posted task because the fragment may have detached before it
            // ran; the cast assumes the host is DashboardListActivity.
            if (getActivity() != null) {
                ((DashboardListActivity) getActivity()).refreshTabs(false);
            }
        });
    }

    @Override
    public void onItemUpdated(SelrofenConvoInterface updatedConvo) {
        // If this fragment is not added, don't run anything
        if (!isAdded()) return;
        Timber.i("Repo callback onItemUpdated called with vGroupID: %s", updatedConvo.getVGroupID());
        SelrofenConvo.RoomType type = getRoomType();
        presenter.onItemUpdated(updatedConvo, type);
    }

    @Override
    public void updateItem(SelrofenConvoInterface updatedConvo) {

        getActivity().runOnUiThread(() -> {

            boolean shouldUpdateRecyclerView = false;
            // Captured before the update: the list re-pins to the top only if the user was already
            // at the top (position 0, or -1 when nothing is fully visible).
            if (roomList.getLayoutManager() != null && ((LinearLayoutManager) roomList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() <= 0) {
                shouldUpdateRecyclerView = true;
            }
            presenter.updateItem(updatedConvo);
            if (shouldUpdateRecyclerView)
                roomList.scrollToPosition(0);
            dismissProgressDialog();
            if (getActivity() != null) {
                ((DashboardListActivity) getActivity()).refreshTabs(false);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Checked before posting; getActivity() would be null once the fragment is detached.
        if (!isAdded()) return;
        Timber.i("Repo callback onRefresh called");
        getActivity().runOnUiThread(() -> {
            presenter.refreshList(getConvoList());
            // convos is expected to be the list the presenter refreshes in place, so its size
            // reflects the new contents.
            Timber.i("Updated UI with %d convos", convos.size());
            if (isAdded() && getActivity() != null) {
                ((DashboardListActivity) getActivity()).refreshTabs(false);
            }

        });
    }

    /**
     * Notifies the DashboardListActivity so its tabs can be updated also.
     */
    @Override
    public void updateUnreadIndicator(int count) {
        FragmentActivity activity = getActivity();

        if (activity instanceof DashboardListActivity) {
            Timber.i("DashboardListActivity found, updating indicator");
            ((DashboardListActivity) activity).updateUnreadIndicator(getRoomType(), count);
        }
    }

    /**
     * So the UI can show the correct selected room/chat. if tablet
     */
    public void setOpenConversationId(String vGroupId) {
        // Highlighting the open conversation applies only to the tablet layout, and is skipped
        // before the adapter exists.
        if (isTablet() && adapter != null) adapter.setOpenConversationId(vGroupId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the highlight on return, since the shown conversation may have changed while
        // paused.
        if (isTablet() && dashboardListPresenter != null)
            setOpenConversationId(dashboardListPresenter.getShownConversationId());
    }

    public void setSortMode(DashboardListPresenter.SortMode sortMode) {
        // The new mode takes effect only after the refresh re-sorts the current list.
        presenter.setSortingMode(sortMode);
        presenter.refreshList(getConvoList());
    }

    abstract ArrayList<SelrofenConvoInterface> getConvoList();
}
