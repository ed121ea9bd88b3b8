/*
 * Runs user provisioning as a stepwise registration exchange: provisionUser(Context, details)
 * starts an IntentService, whose onHandleIntent calls the static three-argument provisionUser and
 * posts the Event it returns. That method builds a registration payload, an on-premises form at
 * step 0 and a builder-made form for later steps, sends it to provisionUser.php through
 * NetworkClient and decodes the reply with SelrofenRegistrationCtx. It maps API error codes and
 * network exceptions to a failure Event carrying a localized message. Event parses a successful
 * JSON reply into ProvisionUserResponse and, when present, the nested password requirements.
 */
package com.lanbetro.networking.requests;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanbetro.R;
import com.lanbetro.SelrofenCore;
import com.lanbetro.registration.ProvisionUserDetails;
import com.lanbetro.selrofen.SelrofenAPICode;
import com.lanbetro.selrofen.SelrofenCryptoIface;
import com.lanbetro.selrofen.SelrofenRegistrationCtx;
import com.lanbetro.selrofen.SelrofenRegistrationJson;
import com.lanbetro.selrofen.SelrofenStatus;
import com.lanbetro.selrofen.SelrofenUserProvisionOnPremParams;
import com.lanbetro.selrofen.SelrofenUserProvisionParams;
import com.selrofen.networking.NetworkClient;
import com.selrofen.registration.model.PasswordRequirements;
import com.selrofen.registration.model.ProvisionUserResponse;
import com.selrofen.util.ExtensionsKt;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.Response;

import timber.log.Timber;

/**
 * Provisions the user.
 */
public class ProvisionUserService extends IntentService {
    /**
     * On success rawResponse holds the decoded JSON; on failure it holds a user-facing message, so
     * response stays null.
     */
    public static class Event {
        public Event( boolean success, ProvisionUserDetails details ) {
            this( success, details, "" );
        }

        public Event( boolean success, ProvisionUserDetails details, String rawResponse ) {
            // apiCode is null for failures where no server code is available, such as network
            // errors.
            this( success, details, rawResponse, null );
        }

        public Event( boolean success, ProvisionUserDetails details, String rawResponse, SelrofenAPICode apiCode ) {
            this.success = success;
            this.rawResponse = rawResponse;
            this.apiCode = apiCode;
            this.details = details;

            // Only successful events are parsed, since failure events carry message text rather
            // than JSON.
            if ( success && rawResponse != null ) {
                try {
                    final Gson gson = new GsonBuilder().create();
                    response = gson.fromJson( rawResponse, ProvisionUserResponse.class );
                    // Password requirements come as a JSON string inside the response and are
                    // parsed a second time.
                    if ( response.getPasswordRequirements() != null && !response.getPasswordRequirements().isEmpty() ) {
                        passwordRequirements = gson.fromJson( response.getPasswordRequirements(), PasswordRequirements.class );
                    }
                }
                catch ( Exception exception ) {
                    // A parse error is only logged; the event stays successful with response or
                    // passwordRequirements left null.
                    Timber.e( exception );
                }
            }
        }

        public String rawResponse;
        public ProvisionUserResponse response;
        public SelrofenAPICode apiCode;
        public boolean success;
        public ProvisionUserDetails details;
        public PasswordRequirements passwordRequirements = null;
    }

    private static final String EXTRA_PROVISION_DETAILS = "provisioningDetails";
    private NetworkClient networkClient = SelrofenCore.coreContext.getNetworkClient();

    public ProvisionUserService() {
        super( "ProvisionUserService" );
    }

    public static void provisionUser( Context context, ProvisionUserDetails details ) {
        final Intent intent = new Intent( context, ProvisionUserService.class );
        intent.putExtra( EXTRA_PROVISION_DETAILS, details );
        // Started as a plain IntentService, which handles queued intents one at a time on its
        // worker thread.
        context.startService( intent );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        Timber.i( "Provisioning user" );

        // Null when the extra is missing, which makes the static provisionUser throw after posting
        // a failure event.
        final ProvisionUserDetails details = intent.getParcelableExtra( EXTRA_PROVISION_DETAILS );
        final ProvisionUserService.Event event = ProvisionUserService.provisionUser( this.getApplicationContext(), details, networkClient );
        SelrofenCore.postEvent( event );
    }

    public static ProvisionUserService.Event provisionUser( Context context, ProvisionUserDetails details, NetworkClient networkClient ) {
        if ( details == null ) {
            // The failure event is posted here before throwing, and the exception is outside the
            // try below, so it propagates to the caller.
            SelrofenCore.postEvent( new ProvisionUserService.Event( false, details, context.getString( R.string.api_provision_error_missing_details ) ) );
            throw new IllegalArgumentException( "Must provide EXTRA_PROVISION_DETAILS" );
        }

        try {
            Timber.i( "Provisioning step: %s", details.getCurrentStep() );

            SelrofenRegistrationJson registrationJson;

            // Step 0 uses the on-premises payload, loading server keys from the device config
            // first when that config exists.
            if ( details.getCurrentStep() == 0 ) {
                if ( SelrofenCore.getDeviceConfig().exists() ) {
                    SelrofenCryptoIface.cryptoSetServerKeys( SelrofenCore.getDeviceConfig().getRegistrationKeys() );
                }

                registrationJson = SelrofenRegistrationCtx.provisionUserOnPremString( new SelrofenUserProvisionOnPremParams( details.getUsername(), details.getRegistrationToken() ) );
            }
            else {
                registrationJson = SelrofenRegistrationCtx.provisionUserString( new SelrofenUserProvisionParams.Builder()
                        .setStep( details.getCurrentStep() )
                        .setInviteCode( details.getInviteCode() )
                        .setTransactionID( details.getTransactionId() )
                        .setEmail( details.getEmail() )
                        .setCell( details.getPhoneNumber() )
                        .setCellAuth( details.getPhoneConfirmation() )
                        .build() );
            }

            // Sends the payload's jsonID and jsonSecure parts to provisionUser.php.
            Response networkResponse = networkClient.performRequest( "provisionUser.php", registrationJson.jsonID, registrationJson.jsonSecure, null );
            if ( networkResponse.isSuccessful() ) {
                final byte[] responseContent = networkResponse.body().bytes();

                // status and apiCode are out-parameters that provisionUserProcessResult fills in
                // while decoding the response bytes.
                final SelrofenStatus status = new SelrofenStatus( 1 );
                final SelrofenAPICode apiCode = new SelrofenAPICode( 0 );
                final String responseJson = SelrofenRegistrationCtx.provisionUserProcessResult( responseContent, apiCode, status );

                Timber.i( "Got apiCode %d for step %d", apiCode.getValue(), details.getCurrentStep() );
                Timber.d( "Response json: %s", responseJson );

                // An error code gives a failure event whose rawResponse is the code's localized
                // text, with the code itself attached.
                if ( apiCode.isError() ) {
                    return new ProvisionUserService.Event( false, details, apiCode.toString( context ), apiCode );
                }
                else {
                    return new ProvisionUserService.Event( true, details, responseJson, apiCode );
                }
            }
            else {
                Timber.i( "Network error while provisioning user: %d", networkResponse.code() );

                // Explicitly close the response to release resources.
                try {
                    networkResponse.close();
                }
                catch ( Exception e ) {
                    // Do nothing.
                }
                return new ProvisionUserService.Event( false, details, context.getString( R.string.api_error_network ) );
            }
        }
        catch ( SocketTimeoutException ex ) {
            ExtensionsKt.logNetworkError( ex );
            return new ProvisionUserService.Event( false, details, context.getString( R.string.api_error_network_timed_out ) );
        }
        catch ( SSLException | UnknownHostException ex ) {
            ExtensionsKt.logNetworkError( ex );

            return new ProvisionUserService.Event( false, details, context.getString( R.string.api_error_network ) );
        }
        catch ( Exception e ) {
            ExtensionsKt.logNetworkError( e );

            return new ProvisionUserService.Event( false, details, context.getString( R.string.api_provision_error_generic ) );
        }
    }
}
