/*
 * Provides an abstract base activity for screens that need a logged-in session. On create it
 * checks that the local database exists and restores a cached session, sending the user to
 * registration or authentication when either is missing. On start it subscribes a bus listener and
 * chooses between a UI re-authentication and a silent background login. On stop it unsubscribes
 * and may drop the Switchboard connection. The inner listener turns bus events (logout,
 * suspension, login results, SSO changes, device-sync and ATO prompts, message sync, call rating,
 * compliance) into dialogs, activity launches and app resets, and passes generic login results on
 * to the activity's session-aware fragments.
 */
package com.selrofen.enterprise.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanbetro.config.SelrofenConfig;
import com.lanbetro.helpers.SharedPreferencesHelper;
import com.lanbetro.networking.requests.NetworkManagementService;
import com.lanbetro.repository.ConvoRepository;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenDBAdapter;
import com.lanbetro.selrofen.SelrofenSession;
import com.lanbetro.selrofen.SelrofenSettings;
import com.selrofen.analytics.SelrofenAnalytics;
import com.selrofen.bugreporter.SelrofenBugReporter;
import com.selrofen.calling.SelrofenCallManager;
import com.selrofen.enterprise.App;
import com.selrofen.enterprise.R;
import com.selrofen.enterprise.calling.CallActivity;
import com.selrofen.enterprise.chat.rooms.FileManagementErrorEvent;
import com.selrofen.enterprise.dashboard.MessageSyncingDialog;
import com.selrofen.enterprise.di.SelrofenAppContext;
import com.selrofen.enterprise.dialog.ComplianceTurnedOnDialog;
import com.selrofen.enterprise.dialog.ForceUpdateDialogFragment;
import com.selrofen.enterprise.dialog.LoginFailedDialogFragment;
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity;
import com.selrofen.enterprise.notifications.AtoVerifyNotificationEvent;
import com.selrofen.enterprise.notifications.DeviceAddRequestNotificationEvent;
import com.selrofen.enterprise.notifications.LoginCompletedNotificationEvent;
import com.selrofen.enterprise.registration.AuthenticationActivity;
import com.selrofen.enterprise.registration.RegistrationActivity;
import com.selrofen.enterprise.settings.AtoCodeDialogFragment;
import com.selrofen.enterprise.settings.AtoDenyDialogFragment;
import com.selrofen.enterprise.settings.AtoPromptDialogFragment;
import com.selrofen.enterprise.settings.DeviceSyncPromptDialogFragment;
import com.selrofen.enterprise.settings.PreferenceUtil;
import com.selrofen.enterprise.util.AppResetReason;
import com.selrofen.enterprise.util.BuildUtils;
import com.selrofen.enterprise.util.FileManagementErrorUtil;
import com.selrofen.enterprise.util.LifecycleMonitor;
import com.selrofen.enterprise.util.ViewUtil;
import com.selrofen.enterprise.util.SelrofenBuildUtils;
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil;
import com.selrofen.enterprise.util.SelrofenFCMLoginWorker;
import com.selrofen.enterprise.util.helpers.PermissionManager;
import com.selrofen.networking.SelrofenRestEndpoint;
import com.selrofen.networking.interceptors.UserSuspensionMonitor;
import com.selrofen.networking.websockets.SwitchboardConnection;
import com.selrofen.networking.websockets.SyncEvent;
import com.selrofen.registration.LoginDetails;
import com.selrofen.registration.LoginManager;
import com.selrofen.registration.LoginResult;
import com.selrofen.registration.LogoutEvent;
import com.selrofen.registration.SSOMigrationEvent;
import com.selrofen.registration.SSOTokenExpirationEvent;
import com.selrofen.session.Session;
import com.selrofen.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Subclasses get these checks only through the lifecycle overrides below, which all call super
 * first, so a subclass that overrides them needs to call super too.
 */
public abstract class ValidSessionActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance. While true, onStart skips the user
     * re-authentication prompt. onStart clears it on a start that needs no authentication, so
     * setting it covers a single start.
     */
    public static boolean bypassReauthentication = false;
    /**
     * Static. While true, onStart asks for user re-authentication even when the app is not
     * returning from background, provided authentication is required and not bypassed. onStart
     * clears it whenever it launches the UI login.
     */
    public static boolean didBypassReauthentication = false;
    /**
     * Minimum estimated sync time, in milliseconds, before the message-syncing dialog is added.
     * The estimate is pending messages times average processing time.
     */
    private static final long MESSAGE_SYNC_THRESHOLD_MS = 2500L;

    /**
     * Assigned in onCreate from the application context, along with the next four fields, before
     * super.onCreate runs.
     */
    protected SelrofenAppContext selrofenContext;
    protected LifecycleMonitor lifecycleMonitor;
    public SessionManager sessionManager;
    protected LoginManager loginManager;
    protected SwitchboardConnection switchboard;
    /**
     * Used only to decide whether an invalid fallback key stops login handling, which happens on
     * non-production builds.
     */
    private SelrofenBuildUtils buildUtils = BuildUtils.INSTANCE;

    /**
     * A single instance, registered on the bus in onStart and unregistered in onStop, so bus
     * events reach it only between those calls. The login handler also calls it directly to reuse
     * the suspension flow.
     */
    private EventBusListener eventListener = new EventBusListener();

    /**
     * Inner (non-static) class, so every handler can reach the enclosing activity's fields,
     * dialogs and lifecycle methods such as finish and startActivity.
     */
    public class EventBusListener {
        @Subscribe
        public void handleSelrofenConfigEvent(SelrofenConfig.Event event) {
            // Only successful config updates trigger the screenshot and file check. That check
            // runs on the UI thread because it may recreate the activity.
            if (event.success) {
                runOnUiThread(ValidSessionActivity.this::appConfigurationChanged);
            }
        }

        @Subscribe
        public void handleLogoutEvent(LogoutEvent event) {
            // Teardown and the alert are posted to the UI thread because the event may be posted
            // from another thread.
            runOnUiThread(() -> {
                if (switchboard != null) {
                    switchboard.disconnect();
                }
                SelrofenAppContext appContext = App.getAppContext();
                // Passes an empty list to the cancel call, where the suspension handler passes a
                // list holding TERMINATE_ACCOUNT.
                appContext.getNetworkClient().cancelRequests(null, Collections.emptyList());

                // Tapping OK restarts the whole application rather than only leaving this screen.
                DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                    dialog.dismiss();
                    ((App) getApplication()).restartApp();
                };
                showAlert(
                        "",
                        getString(R.string.msg_you_have_been_logged_out),
                        true,
                        getString(android.R.string.ok),
                        onClickListener
                );
            });
        }

        @Subscribe
        public void handleUserSuspended(UserSuspensionMonitor.Event event) {
            String dialogMessage;
            // The reason picks the message. A null reason, or one not listed here, falls back to
            // the generic logged-out text. For example, CHANGE_PASSWORD shows the password-changed
            // message.
            if (event.getReason() != null) {
                switch (event.getReason()) {
                    case DEVICE_DELETED:
                        dialogMessage = getString(R.string.user_suspension_deleted);
                        break;
                    case USER_SUSPENDED:
                        dialogMessage = getString(R.string.user_suspension_suspended);
                        break;
                    case DEVICE_SUSPENDED:
                        dialogMessage = getString(R.string.device_suspension_suspended);
                        break;
                    case CHANGE_PASSWORD:
                        dialogMessage = getString(R.string.user_suspension_password_changed);
                        break;
                    default:
                        dialogMessage = getString(R.string.msg_you_have_been_logged_out);
                        break;
                }
            } else {
                dialogMessage = getString(R.string.msg_you_have_been_logged_out);
            }
            String message = dialogMessage;

            runOnUiThread(() -> {
                if (switchboard != null) {
                    switchboard.disconnect();
                }
                SelrofenAppContext appContext = App.getAppContext();
                // Lists TERMINATE_ACCOUNT as the one endpoint handed to the cancel call, unlike
                // the empty list used by the logout handler.
                List<SelrofenRestEndpoint> whitelist = new ArrayList<>();
                whitelist.add(SelrofenRestEndpoint.TERMINATE_ACCOUNT);
                appContext.getNetworkClient().cancelRequests(null, whitelist);

                // The reset runs before the alert is shown. OK then logs out through the
                // enterprise util instead of restarting the app.
                if(event.getNeedsDeviceReset()) {
                    ((App) getApplication()).resetApp(AppResetReason.SERVER_RESET);
                }

                DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                    dialog.dismiss();
                    SelrofenEnterpriseUtil.logout(ValidSessionActivity.this);
                };
                showAlert(
                        "",
                        message,
                        true,
                        getString(android.R.string.ok),
                        onClickListener
                );
            });
        }

        @Subscribe
        public void handleSSOTokenExpiration(SSOTokenExpirationEvent event) {
            runOnUiThread(() -> {
                Timber.i("Starting authentication activity because SSO tokens are expired from Switchboard");
                // The authentication intent carries this activity's class and extras. This
                // activity then finishes so it does not stay on the back stack with expired
                // tokens.
                Intent i = AuthenticationActivity.getIntentForSSOAuthentication(ValidSessionActivity.this, ValidSessionActivity.this.getClass(), getIntent().getExtras());
                startActivity(i);
                finish();
            });
        }

        @Subscribe
        public void handleSSOMigrationEvent(SSOMigrationEvent event) {
            // Unlike most handlers here, this one runs on the posting thread without
            // runOnUiThread. It drops the Switchboard connection and then starts a fresh
            // background login.
            if (switchboard != null) {
                switchboard.disconnect();
            }
            Timber.i("Starting login for SSO migration");
            backgroundLogin();
        }

        @Subscribe
        public void handleNetworkInviteEvent(NetworkManagementService.Event event) {
            // Acts only on a successful invite lookup that returned at least one network. The join
            // screen receives the current user name plus the network ID and name from session
            // settings.
            if (event.success && event.opType == NetworkManagementService.OpTypes.GOT_INVITE) {
                if (!event.availableNetworks.isEmpty()) {
                    if (sessionManager.getActiveSession() != null) {
                        String userId = sessionManager.getActiveSession().getUsername();
                        String networkID = sessionManager.getActiveSession().getSettings().getNetworkID();
                        String networkName = sessionManager.getActiveSession().getSettings().getNetworkName();

                        Intent networkSelectorIntent = NewOnboardingActivity.Companion.intentForJoinNetwork(ValidSessionActivity.this, userId, networkID, networkName);
                        startActivity(networkSelectorIntent);

                    } else {
                        // Without an active session there are no values for the join screen, so
                        // the case goes to the bug reporter and nothing is launched.
                        SelrofenBugReporter.report(new Exception("Session is null when trying to launch network selection screen"));
                    }
                }
            }
        }

        @Subscribe
        public void handleLoginEvent(LoginCompletedNotificationEvent event) {
            runOnUiThread(() -> {
                Timber.i("Saw in-app login event!");
                LoginResult loginResult = event.getLoginResult();
                // Branches are tried in order and only the first match runs: SSO migration,
                // external password change, deleted user, expired or invalid SSO tokens, network
                // configuration changes, user or device suspension, then the generic path. For
                // example, a failed result that carries migration data goes to SSO migration even
                // if its password-changed flag is also set.
                if (!loginResult.getSuccess() && loginResult.getSsoMigrationData() != null) {
                    Timber.i("Migrating user to SSO");
                    // The migration screen must open only after logout. logoutAndRun first waits
                    // for the repository and any active call to end, logs out, and then runs this
                    // block.
                    logoutAndRun(() -> {
                        Intent i = AuthenticationActivity.getIntentForSSOMigration(ValidSessionActivity.this, ValidSessionActivity.this.getClass(), getIntent().getExtras(), loginResult.getSsoMigrationData());
                        startActivity(i);
                        finish();
                    });
                } else if (!loginResult.getSuccess() && loginResult.getPasswordChanged()) {
                    String message = getString(R.string.msg_password_changed_externally);

                    DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                        dialog.dismiss();
                        SelrofenEnterpriseUtil.logout(ValidSessionActivity.this);
                    };

                    // Drops the connection and resets the app only if the result asks for it,
                    // before the alert. OK then logs out.
                    switchboard.disconnect();

                    if (loginResult.getNeedsReset()) {
                        ((App) getApplication()).resetApp(AppResetReason.SERVER_RESET);
                    }

                    showAlert(
                            "",
                            message,
                            true,
                            getString(android.R.string.ok),
                            onClickListener
                    );
                } else if (!loginResult.getSuccess() &&
                        (loginResult.getApiCode().getValue() == SelrofenAPICode.USER_WAS_DELETED)) {
                    String message = getString(R.string.user_suspension_deleted);

                    DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                        dialog.dismiss();
                        SelrofenEnterpriseUtil.logout(ValidSessionActivity.this);
                    };

                    // Unlike the password-changed case, the reset that follows is unconditional
                    // for a deleted user.
                    switchboard.disconnect();

                    ((App) getApplication()).resetApp(AppResetReason.SERVER_RESET);

                    showAlert(
                            "",
                            message,
                            true,
                            getString(android.R.string.ok),
                            onClickListener
                    );
                } else if (!loginResult.getSuccess() &&
                        (loginResult.getApiCode().getValue() == SelrofenAPICode.SSO_TOKEN_EXPIRED
                                || loginResult.getApiCode().getValue() == SelrofenAPICode.SSO_TOKENS_INVALID)
                ) {
                    // Same outcome as the Switchboard SSO-expiry handler, but triggered by the
                    // login response code.
                    if (switchboard != null) {
                        switchboard.disconnect();
                    }
                    Timber.i("Starting authentication activity because SSO tokens are expired from Login");
                    Intent i = AuthenticationActivity.getIntentForSSOAuthentication(ValidSessionActivity.this, ValidSessionActivity.this.getClass(), getIntent().getExtras());
                    startActivity(i);
                    finish();
                } else if (!loginResult.getSuccess() && (loginResult.getWoaUnsupported() || loginResult.getWoaForceEnabled() || loginResult.getWoaUpdated() || loginResult.getWoaDisabled())) {
                    //Disconnect Switchboard
                    switchboard.disconnect();
                    //Stop all network calls
                    App.getAppContext().getNetworkClient().cancelRequests(null, Collections.emptyList());

                    //Display a dialog with app going to restart
                    String message = getString(R.string.dialog_message_woa_force_enabled);
                    // The force-enabled text is the default. The checks then prefer unsupported,
                    // then disabled, then config changed. For example, with both disabled and
                    // updated set, the disabled text wins.
                    if (loginResult.getWoaUnsupported()) {
                        message = getString(R.string.dialog_message_woa_unsupported);
                    } else if (loginResult.getWoaDisabled()) {
                        message = getString(R.string.dialog_message_woa_disabled);
                    } else if (loginResult.getWoaUpdated()) {
                        message = getString(R.string.dialog_message_woa_config_changed);
                    }

                    // OK restarts the app. The connection and all requests were already stopped
                    // just above.
                    showAlert(
                            getString(R.string.dialog_title_network_error),
                            message,
                            true,
                            getString(R.string.dialog_button_ok),
                            (dialog, which) -> ((App) getApplication()).restartApp()
                    );
                } else if (!loginResult.getSuccess() && loginResult.getApiCode().getValue() == SelrofenAPICode.USER_SUSPENDED) {
                    // Reuses the suspension flow with needsDeviceReset set to false, so these two
                    // codes never reset the app.
                    eventListener.handleUserSuspended(new UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.USER_SUSPENDED, false));
                } else if (!loginResult.getSuccess() && loginResult.getApiCode().getValue() == SelrofenAPICode.DEVICE_SUSPENDED) {
                    eventListener.handleUserSuspended(new UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.DEVICE_SUSPENDED, false));
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    // The login-failed dialog is looked up by its class-name tag, the same tag
                    // used when it is added below, so at most one is shown.
                    DialogFragment df = (DialogFragment) fm.findFragmentByTag(LoginFailedDialogFragment.class.getName());

                    // A failure shows the dialog only when none is open and the failure is not a
                    // network error. A later success dismisses one that is still open.
                    if (!loginResult.getSuccess() && df == null && !loginResult.getNetworkError()) {
                        DialogFragment loginFailedDialog = LoginFailedDialogFragment.newInstance(loginResult.getApiCode());
                        fm.beginTransaction()
                                .add(loginFailedDialog, loginFailedDialog.getClass().getName())
                                .commit();
                    } else if (loginResult.getSuccess() && df != null) {
                        df.dismiss();
                    }
                    if (loginResult.getInvalidFallbackKey()){
                        Timber.e("Fallback key is invalid, user needs to reset");
                        // An invalid fallback key halts processing only on non-production builds:
                        // the alert is shown and the return skips handleLoginResult. Production
                        // builds just log it and continue.
                        if(!buildUtils.isProductionVariant()) {
                            showAlert(
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.msg_invalid_fallback_key),
                                    false,
                                    getString(R.string.dialog_button_ok),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                            return;
                        }
                    }
                    // Fragments are notified only on this generic path. The earlier branches
                    // handle their results entirely inside this listener.
                    handleLoginResult(loginResult);
                }
            });
        }

        @Subscribe
        public void handleDeviceAddRequestNotificationEvent(DeviceAddRequestNotificationEvent event) {
            // Logs only whether a new device key is present, never the key itself.
            Timber.i("Received device sync event. show prompt: %b, supports syncing: %b, hasKey: %b", event.getShowPrompt(), event.getSupportsContentBackup(), event.getNewDeviceKey() != null);
            DeviceSyncPromptDialogFragment fragment = (DeviceSyncPromptDialogFragment) getSupportFragmentManager().findFragmentByTag("DeviceSyncPromptDialogFragment");
            // Showing always replaces an open prompt that has the same tag, so the new event's
            // backup flag and key are used. A hide request only dismisses the existing prompt.
            if (event.getShowPrompt()) {
                if (fragment != null) {
                    Timber.i("Dismissing device sync prompt before reshowing it");
                    fragment.dismiss();
                }

                Timber.i("Launching device sync prompt. Supports backups: %b", event.getSupportsContentBackup());
                DeviceSyncPromptDialogFragment
                        .newInstance(event.getSupportsContentBackup(), event.getNewDeviceKey())
                        .show(getSupportFragmentManager(), "DeviceSyncPromptDialogFragment");
            } else if (fragment != null) {
                Timber.i("Dismissing device sync prompt");
                fragment.dismiss();
            }
        }

        @Subscribe
        public void handleAtoVerifyNotificationEvent(AtoVerifyNotificationEvent event) {
            Timber.d("Received ATO event. code: %s, hide request: %b", event.getCode(), event.getHideRequest());
            // The three ATO dialogs are looked up by fixed tags. When the request is not hidden,
            // open verify and deny dialogs are closed first, then one new dialog is shown with the
            // event's code.
            AtoPromptDialogFragment fragment = (AtoPromptDialogFragment) getSupportFragmentManager().findFragmentByTag("AtoPromptDialogFragment");
            AtoCodeDialogFragment atoCodeFragment = (AtoCodeDialogFragment) getSupportFragmentManager().findFragmentByTag("AtoCodeDialogFragment");
            AtoDenyDialogFragment atoDenyFragment = (AtoDenyDialogFragment) getSupportFragmentManager().findFragmentByTag("AtoDenyDialogFragment");
            if (!event.getHideRequest()) {
                if (fragment != null) {
                    Timber.d("Dismissing ATO verify prompt before reshowing it");
                    fragment.dismiss();
                }
                if (atoDenyFragment != null) {
                    Timber.d("Dismissing ATO deny prompt before reshowing it");
                    atoDenyFragment.dismiss();
                }
                // If the code dialog was already open, it is replaced by a fresh code dialog
                // holding the new code. Otherwise the verify prompt is shown.
                if (atoCodeFragment != null) {
                    Timber.d("Dismissing ATO code prompt before reshowing it");
                    atoCodeFragment.dismiss();

                    Timber.i("Launching ATO code prompt.");
                    AtoCodeDialogFragment
                            .newInstance(event.getCode())
                            .show(getSupportFragmentManager(), "AtoCodeDialogFragment");
                } else {
                    Timber.i("Launching ATO verify prompt prompt.");
                    AtoPromptDialogFragment
                            .newInstance(event.getCode())
                            .show(getSupportFragmentManager(), "AtoPromptDialogFragment");
                }
            } else {
                // A hide request closes the verify and code dialogs if they are open.
                if (fragment != null) {
                    Timber.d("Dismissing ATO verify prompt prompt");
                    fragment.dismiss();
                }
                if (atoCodeFragment != null) {
                    Timber.d("Dismissing ATO code prompt before reshowing it");
                    atoCodeFragment.dismiss();
                }
            }
        }

        /**
         * Sticky, so the latest sync state is delivered as soon as the listener subscribes in
         * onStart.
         */
        @Subscribe(sticky = true)
        public void handleSwitchboardSyncEvent(SyncEvent event) {
            MessageSyncingDialog msgSyncingDialog = (MessageSyncingDialog) getSupportFragmentManager()
                    .findFragmentByTag(MessageSyncingDialog.class.getName());
            // Example: 100 pending messages at an average of 30 gives 3000, above the 2500
            // threshold, so the dialog appears. 50 messages at 40 gives 2000, so nothing is shown.
            double timeForSync = event.getPendingMessages() * event.getAverageProcessTime();

            // The dialog is only ever added here, never removed. The null lookup keeps a second
            // one from stacking on top.
            if (event.isSyncing() && msgSyncingDialog == null
                    && event.getPendingMessages() > 0
                    && timeForSync > MESSAGE_SYNC_THRESHOLD_MS) {
                Timber.i("Launching message sync UI");
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(new MessageSyncingDialog(), MessageSyncingDialog.class.getName())
                        .commit();
            }
        }

        @Subscribe(sticky = true)
        public void handleFileManagementErrorEvent(FileManagementErrorEvent event) {
            // Unlike the call-rating and compliance handlers, this one does not remove its sticky
            // event.
            FileManagementErrorUtil.INSTANCE.showFileManagementError(ValidSessionActivity.this, event);
        }

        @Subscribe(sticky = true)
        public void handleCallRatingDialogEvent(SelrofenCallManager.CallDialogEvent event) {
            runOnUiThread(() -> {
                // Inside CallActivity nothing happens and the sticky event is kept, so a later
                // non-call session activity shows it on subscribe. When the dialog is shown, the
                // event is removed first so it appears only once.
                if (event.getShowCallRatingDialog() && !(ValidSessionActivity.this instanceof CallActivity)) {
                    App.removeStickyEvent(event);
                    dismissKeyboard();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null root because the dialog builder supplies the parent
                    // view.
                    View contentView = inflater.inflate(R.layout.dialog_rate_your_call, null, false);
                    TextView callRatingText = contentView.findViewById(R.id.callRatingText);
                    ImageView ratingOne = contentView.findViewById(R.id.ratingStar1);
                    ImageView ratingTwo = contentView.findViewById(R.id.ratingStar2);
                    ImageView ratingThree = contentView.findViewById(R.id.ratingStar3);
                    ImageView ratingFour = contentView.findViewById(R.id.ratingStar4);
                    ImageView ratingFive = contentView.findViewById(R.id.ratingStar5);
                    // A mutable holder the click lambdas can update. A value of 0 means no star
                    // has been tapped yet.
                    AtomicInteger rating = new AtomicInteger(0);

                    Drawable filledIcon = ViewUtil.getDrawable(ValidSessionActivity.this, R.drawable.call_rating_filled);
                    Drawable unfilledIcon = ViewUtil.getDrawable(ValidSessionActivity.this, R.drawable.call_rating_unfilled);

                    // Each star sets the rating, updates the label and fills every star up to
                    // itself. For example, tapping star 3 sets 3, fills stars 1 to 3 and empties
                    // stars 4 and 5.
                    ratingOne.setOnClickListener(v -> {
                        rating.set(1);
                        callRatingText.setText(getString(R.string.call_rating_1));
                        ratingOne.setImageDrawable(filledIcon);
                        ratingTwo.setImageDrawable(unfilledIcon);
                        ratingThree.setImageDrawable(unfilledIcon);
                        ratingFour.setImageDrawable(unfilledIcon);
                        ratingFive.setImageDrawable(unfilledIcon);
                    });
                    ratingTwo.setOnClickListener(v -> {
                        rating.set(2);
                        callRatingText.setText(getString(R.string.call_rating_2));
                        ratingOne.setImageDrawable(filledIcon);
                        ratingTwo.setImageDrawable(filledIcon);
                        ratingThree.setImageDrawable(unfilledIcon);
                        ratingFour.setImageDrawable(unfilledIcon);
                        ratingFive.setImageDrawable(unfilledIcon);
                    });
                    ratingThree.setOnClickListener(v -> {
                        rating.set(3);
                        callRatingText.setText(getString(R.string.call_rating_3));
                        ratingOne.setImageDrawable(filledIcon);
                        ratingTwo.setImageDrawable(filledIcon);
                        ratingThree.setImageDrawable(filledIcon);
                        ratingFour.setImageDrawable(unfilledIcon);
                        ratingFive.setImageDrawable(unfilledIcon);
                    });
                    ratingFour.setOnClickListener(v -> {
                        rating.set(4);
                        callRatingText.setText(getString(R.string.call_rating_4));
                        ratingOne.setImageDrawable(filledIcon);
                        ratingTwo.setImageDrawable(filledIcon);
                        ratingThree.setImageDrawable(filledIcon);
                        ratingFour.setImageDrawable(filledIcon);
                        ratingFive.setImageDrawable(unfilledIcon);
                    });
                    ratingFive.setOnClickListener(v -> {
                        rating.set(5);
                        callRatingText.setText(getString(R.string.call_rating_5));
                        ratingOne.setImageDrawable(filledIcon);
                        ratingTwo.setImageDrawable(filledIcon);
                        ratingThree.setImageDrawable(filledIcon);
                        ratingFour.setImageDrawable(filledIcon);
                        ratingFive.setImageDrawable(filledIcon);
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(ValidSessionActivity.this);

                    builder.setTitle(R.string.dialog_title_rate_your_call);
                    builder.setView(contentView);
                    DialogInterface.OnClickListener positiveButtonListener = (dialogInterface, i) -> {
                        // Submit reports a rating only when a star was tapped. With a rating of 0
                        // the dialog just closes.
                        if (rating.get() > 0) {
                            SelrofenAnalytics.manualRating("YOUR_RATING_WIDGET_ID", rating.get());
                        }
                        dialogInterface.dismiss();
                    };
                    builder.setPositiveButton(getString(R.string.button_submit), positiveButtonListener);
                    // Not now closes the dialog without reporting anything.
                    DialogInterface.OnClickListener negativeButtonListener = (dialogInterface, i) -> dialogInterface.dismiss();
                    builder.setNegativeButton(getString(R.string.dialog_button_not_now), negativeButtonListener);

                    builder.create().show();
                    // The meeting-ended toast appears right after the rating dialog when the event
                    // asks for it.
                    if (event.getShowMeetingEndedToast()) {
                        showToast(getString(R.string.dialog_message_meeting_end), Toast.LENGTH_LONG);
                    }
                }
            });
        }

        @Subscribe(sticky = true)
        public void handleComplianceBotInfoEvent(SelrofenSettings.ComplianceBotEvent event) {
            // The sticky event is removed before the flag is checked, so it is consumed even when
            // compliance was not turned on.
            App.removeStickyEvent(event);
            runOnUiThread(() -> {
                if (event.turnedComplianceOn) {
                    ComplianceTurnedOnDialog.Companion.showDialog(ValidSessionActivity.this.getSupportFragmentManager(), event.usernameInvalid);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they already hold values during the
        // superclass's creation steps.
        selrofenContext = App.getAppContext();
        lifecycleMonitor = selrofenContext.getLifecycleMonitor();
        sessionManager = selrofenContext.getSessionManager();
        loginManager = selrofenContext.getLoginManager();
        switchboard = selrofenContext.getSwitchboard();
        super.onCreate(savedInstanceState);

        // If the application is not initialized, creation stops here and no login check runs.
        if (!((App) getApplication()).isInitialized()) {
            Timber.i("Ignoring activity onCreate because app is not initialized");
            return;
        }

        // Without a local database the user goes to registration. Incoming extras are copied onto
        // that intent when present, and this activity finishes.
        if (!SelrofenDBAdapter.doesDBExist(this)) {
            Timber.e("Database does not exist, launching registration");
            Intent i = RegistrationActivity.getIntent(this);
            if (getIntent() != null && getIntent().getExtras() != null) {
                i.putExtras(getIntent().getExtras());
            }
            startActivity(i);
            finish();
            return;
        }

        attemptLogin();
    }

    /**
     * Tries to restore a cached session first. Only if the user is still not logged in does it
     * open authentication for this activity's class with its extras, then finish.
     */
    public void attemptLogin() {
        if (!sessionManager.isLoggedIn() && sessionManager.isSessionCached()) {
            Timber.i("User is not logged in. Attempting to log into cached session");
            sessionManager.restoreCachedSession();
        }

        if (!sessionManager.isLoggedIn()) {
            Timber.i("Starting authentication activity because user could not be logged in");
            Intent authenticationIntent = AuthenticationActivity.getLoginIntent(
                    this, getClass(), getIntent().getExtras());
            startActivity(authenticationIntent);
            finish();
        }
    }

    public void backgroundLogin() {
        // Log into the server
        LoginDetails loginDetails = new LoginDetails();
        // Uses a default LoginDetails. subscribe() with no callbacks starts the login, and nothing
        // here handles what it emits.
        loginManager
                .login(loginDetails)
                .subscribe();
    }

    protected void uiLogin(boolean userAuthentication, boolean serverAuthentication) {
        Timber.i("Starting UI login with userAuthentication: %b and serverAuthentication: %b", userAuthentication, serverAuthentication);
        // Passes flags saying which checks are needed. Unlike attemptLogin, this does not finish
        // the current activity.
        Intent authIntent = AuthenticationActivity.getIntentForAuthentication(
                this, getClass(), getIntent().getExtras(), userAuthentication, serverAuthentication);

        startActivity(authIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Subscribing happens before the login check, so sticky events are delivered even when
        // this start bails out below.
        App.subscribe(eventListener);

        // A lost login restarts this activity with its own intent, so onCreate runs attemptLogin
        // again.
        if (!sessionManager.isLoggedIn()) {
            Timber.i("User is not logged in, restarting activity to force local login");
            startActivity(getIntent());
            finish();
            return;
        }

        boolean isComingFromBackground = lifecycleMonitor.wasBackground(false);
        boolean userAuthenticationRequired = sessionManager.needsUserAuthentication();
        // User re-authentication runs only when it is required, not bypassed, and either the app
        // is back from background or an earlier start bypassed it. For example, back from
        // background, required and no bypass gives true, which leads to uiLogin. With
        // bypassReauthentication set, the result is false.
        boolean userAuthenticationToPerform = (didBypassReauthentication || isComingFromBackground) && userAuthenticationRequired && !bypassReauthentication;
        boolean serverAuthenticationRequired = sessionManager.needsServerAuthentication();

        Timber.i("Starting activity. isComingFromBackground: %b, userAuthenticationRequired: %b, needsUserAuthentication: %b, needsServerLogin: %b",
                isComingFromBackground,
                userAuthenticationRequired,
                userAuthenticationToPerform,
                serverAuthenticationRequired);

        // With nothing to authenticate, the bypass flag is cleared so a bypass covers only this
        // start, and pending external notifications are cancelled.
        if (!userAuthenticationToPerform && !serverAuthenticationRequired) {
            bypassReauthentication = false;
            Timber.i("Cancel external notifications from activity start");
            App.getAppContext().getNotificationManager().cancelExternalNotifications();

            // This second wasBackground call, passing true, gates the foreground-return work:
            // enabling the contact finder, and a background login unless the FCM login worker is
            // already running.
            if (lifecycleMonitor.wasBackground(true)) {
                // App has just been in the background
                enableContactFinderIfAvailable();
                if (!SelrofenFCMLoginWorker.Companion.isRunning()) {
                    Timber.i("Performing background login because app returned to foreground");
                    backgroundLogin();
                } else {
                    Timber.i("Ignoring background login because FCM login worker is still running");
                }
            }
        } else {
            Timber.i("Setting didBypassReauthentication to false");
            // Clearing the flag here means a forced re-authentication is requested at most once
            // per setting.
            didBypassReauthentication = false;
            uiLogin(userAuthenticationToPerform, serverAuthenticationRequired);
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Handle if the app being updated while being suspended in back ground
        SharedPreferences sp = SharedPreferencesHelper.getDefaultSharedPreferences(this);

        boolean updateRequired = sp.getBoolean("update_required", false);
        int currentVersion = 60460721;
        int updateVersion = sp.getInt("update_version", -1);

        // A stored update_version below currentVersion, including the -1 default, clears all three
        // update keys and cancels the required flag. commit writes them synchronously before the
        // dialog check below.
        if (currentVersion > updateVersion) {
            //Reset the sharedpref
            sp.edit()
                    .putBoolean("update_available", false)
                    .putBoolean("update_required", false)
                    .putInt("update_version", -1)
                    .commit();

            updateRequired = false;
        }

        // The force-update dialog is shown at most once, guarded by its tag.
        if (updateRequired && getSupportFragmentManager().findFragmentByTag("ForceUpdateDialogFragment") == null) {
            ForceUpdateDialogFragment
                    .newInstance()
                    .show(getSupportFragmentManager(), "ForceUpdateDialogFragment");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the subscription in onStart, so handlers stop firing once the activity is no
        // longer started.
        App.unsubscribe(eventListener);

        Session activeSession = SelrofenSession.getActiveSession();

        // Disconnects only when the stop is not a configuration-change recreation, there is no
        // active session or the session manager reports background, and the connection is not
        // allowed to stay open in background.
        if (!isChangingConfigurations() && (activeSession == null || sessionManager.isBackground())) {
            // Not coming back this activity, kill the switchboard connection if not allowed
            if (switchboard != null && !switchboard.getAllowBackgroundConnection()) {
                Timber.i("Disconnecting from Switchboard because app is moving to background");
                switchboard.disconnect();
            }
        }
    }

    protected void appConfigurationChanged() {
        // Acts only while screenshots are not disabled by preference. If screenshots are on but
        // files are now off, the preference is set before recreating. If screenshots are off but
        // files are on, the activity is just recreated. Once the preference is set, later config
        // changes trigger neither branch.
        if (!PreferenceUtil.areScreenshotsDisabled(this)) {
            if (getAreScreenshotsEnabled() && !SelrofenConfig.INSTANCE.areFilesEnabled()) {
                // need to turn off screenshots ASAP
                PreferenceUtil.setScreenshotsDisabled(this);
                Timber.d("Recreating UI after files were toggled off");
                recreate();
            } else if (!getAreScreenshotsEnabled() && SelrofenConfig.INSTANCE.areFilesEnabled()) {
                Timber.d("Recreating UI after files/screenshots were toggled on");
                recreate();
            }
        }
    }

    /**
     * Everything is posted to the main looper. An uninitialized ConvoRepository delays the call
     * check by 750 ms. An active call is disconnected and logout waits another 500 ms. Worst case,
     * about 1250 ms pass before the runnable runs.
     */
    private void logoutAndRun(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable logoutRunnable = () -> {
            if (switchboard != null) {
                switchboard.disconnect();
            }
            SelrofenAppContext appContext = App.getAppContext();
            appContext.getNetworkClient().cancelRequests(null, Collections.emptyList());
            // Logout runs after the connection and requests are stopped, and the caller's runnable
            // runs only after logout.
            sessionManager.logout();
            runnable.run();
        };
        Runnable waitForCallRunnable = () -> {
            // The call manager is read from the active session when the check runs, after any
            // delay, not when logoutAndRun is called.
            SelrofenCallManager callManager = App.getAppContext().getSessionManager().getActiveSession().getCallManager();
            if (callManager.isOnCall()) {
                callManager.disconnectFromActiveCall();
                handler.postDelayed(logoutRunnable, 500);
            } else {
                logoutRunnable.run();
            }
        };
        if (ConvoRepository.isInitialized()) {
            handler.post(waitForCallRunnable);
        } else {
            // Delay while the ConvoRepository is not yet initialized
            handler.postDelayed(waitForCallRunnable, 750);
        }
    }

    protected void handleLoginResult(LoginResult loginResult) {
        // Forwards the result to each fragment in this activity's fragment manager that is a
        // ValidSessionFragment or a ValidSessionDialogFragment. The two checks are independent, so
        // a fragment matching both is called twice. getFragments lists only fragments added
        // directly to this manager.
        List<Fragment> registeredFragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : registeredFragments) {
            if (fragment instanceof ValidSessionFragment) {
                ((ValidSessionFragment) fragment).handleLoginResult(loginResult);
            }
            if (fragment instanceof ValidSessionDialogFragment) {
                ((ValidSessionDialogFragment) fragment).handleLoginResult(loginResult);
            }
        }
    }

    private void enableContactFinderIfAvailable() {
        SelrofenAppContext app = App.getAppContext();
        Session session = app.getSessionManager().getActiveSession();
        // Requires an active session and the READ_CONTACTS permission. The setting is switched on
        // only when the app config allows the feature and the session has it off, and two
        // analytics events are logged when that happens.
        if (session != null && PermissionManager.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            if (SelrofenConfig.INSTANCE.isFriendFinderEnabled() && !session.getSettings().isFriendFinderEnabled()) {
                Timber.i("Auto enabling Contact Finder because we have contact permission");
                SelrofenAnalytics.logEvent(getString(R.string.countly_contact_permissions_enabled));
                SelrofenAnalytics.logEvent(getString(R.string.countly_contact_finder_enabled));
                session.getSettings().setFriendFinderEnabled(true);
            }
        }
    }
}
