/*
 * Fills the profile card from the active session's user and wires its controls. Presence
 * visibility is a local preference written straight from the switch. Phone number and picture
 * changes go through setProfile, which sends the request on the io scheduler. Back on the main
 * thread, it applies the change to the local user, saves it, and refreshes the picture and phone
 * text. A failed request leaves the local user untouched and shows a generic error.
 */
package com.selrofen.enterprise.status

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.lanbetro.SelrofenCore
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseDialogFragment
import com.selrofen.enterprise.databinding.FragmentMyAccountBinding
import com.selrofen.enterprise.registration.ChangePasswordActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.applyPresence
import com.selrofen.enterprise.util.getShownName
import com.selrofen.networking.model.SetUserProfileRequest
import com.selrofen.util.getSelectionIntent
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.util.Locale
import timber.log.Timber

/**
 * The signed-in user's own profile card (shown by [MyAccountActivity]): name, alias, presence,
 * the "show my status" switch, the way to change the password, and the profile picture and phone number,
 * which go to the server's profile (setUserProfile), where other devices read them back (RefreshUserProfileService).
 */
class MyAccountDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(): MyAccountDialogFragment = MyAccountDialogFragment()
        private const val PICK_PROFILE_IMAGE = 1
    }

    private var binding: FragmentMyAccountBinding? = null
    /**
     * Holds every profile request so onDestroyView can cancel those still running; clear() keeps
     * the container usable if a new view is created.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // getRoot(): the binding's field `root` is the inner view with id root, not the layout's root.
        return FragmentMyAccountBinding.inflate(inflater, container, false).also { binding = it }.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Without an active session, the card stays as inflated, with no listeners set.
        val user = App.appContext.sessionManager.activeSession?.user ?: return

        binding.userImageView.bindUserProfile(user, null, true)
        binding.userProfileName.text = user.getShownName(requireContext())
        binding.userProfileAlias.text = user.userAlias
        // The alias is hidden when it matches the primary name ignoring case, e.g. "Ann" and
        // "ann".
        binding.userProfileAlias.visibility = if (user.primaryName.equals(user.userAlias, true)) View.GONE else View.VISIBLE

        // One timestamp serves both the status and the time since last activity, so the two agree.
        val time = App.appContext.appClock.currentTime
        val presence = user.getPresenceStatus(time)
        binding.presenceStatusIcon.applyPresence(presence)
        binding.presenceStatusText.applyPresence(presence, time - user.lastActivityTime)

        // Whether others see this user's status; read back by the presence code.
        binding.showMyStatusSwitch.isChecked = PreferenceUtil.isPresenceEnabled(requireContext())
        binding.showMyStatusSwitch.setOnCheckedChangeListener { _, checked ->
            PreferenceUtil.setPresenceEnabled(requireContext(), checked)
        }
        // Tapping the row toggles the switch, which fires the listener above and stores the new
        // value.
        binding.showMyStatusLayout.setOnClickListener { binding.showMyStatusSwitch.toggle() }
        binding.presenceLayout.visibility = if (binding.showMyStatusSwitch.isChecked) View.VISIBLE else View.GONE

        binding.changePasswordLayout.setOnClickListener {
            startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))
        }
        showPhoneNumber()
        binding.addPhoneNumberLayout.setOnClickListener { askPhoneNumber() }
        binding.editProfileImageButton.setOnClickListener {
            startActivityForResult(getSelectionIntent("image/*"), PICK_PROFILE_IMAGE)
        }
    }

    private fun showPhoneNumber() {
        val user = App.appContext.sessionManager.activeSession?.user ?: return
        // "+<country_code> <phone_number>", as the profile screens show it
        binding?.addPhoneNumberText?.text = if (user.phoneNumber.isNullOrEmpty() || user.countryCode.isNullOrEmpty()) {
            getString(R.string.my_account_add_phone_number)
        } else {
            "+${user.countryCode} ${user.phoneNumber}"
        }
    }

    private fun askPhoneNumber() {
        val input = EditText(requireContext()).apply { inputType = InputType.TYPE_CLASS_PHONE }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.my_account_add_phone_number)
            .setView(input)
            .setPositiveButton(R.string.dialog_button_ok) { _, _ -> savePhoneNumber(input.text.toString()) }
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .show()
    }

    private fun savePhoneNumber(typed: String) {
        val number = try {
            // The default locale's country is the region assumed when the typed number has no
            // leading +. Parse failures become null and are reported like an invalid number.
            PhoneNumberUtil.getInstance().parse(typed, Locale.getDefault().country)
        } catch (e: Exception) {
            null
        }
        if (number == null || !PhoneNumberUtil.getInstance().isValidNumber(number)) {
            showError(getString(R.string.my_account_invalid_phone_number))
            return
        }
        // Only the numeric country calling code and national number are kept, e.g. "+1 202 555
        // 0143" gives "1" and "2025550143".
        val countryCode = number.countryCode.toString()
        val phoneNumber = number.nationalNumber.toString()
        setProfile(SetUserProfileRequest(null, null, phoneNumber, countryCode)) { user ->
            user.countryCode = countryCode
            user.phoneNumber = phoneNumber
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_PROFILE_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        val image = try {
            // The stream is closed by use. A missing stream or an undecodable image gives null and
            // a generic error.
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        if (image == null) {
            showError(getString(R.string.error_generic))
            return
        }
        // The picked image is recompressed as JPEG at quality 90, and these bytes, not the
        // original file, are both hashed and uploaded.
        val bytes = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // the hex SHA-256 of the image, as SelrofenProfileUtil.setUserProfileString names it
        val hash = HexUtils.toHexString(SelrofenCore.coreContext.cipher.generateSHA256(bytes))
        setProfile(SetUserProfileRequest(hash, bytes)) { user -> user.setUserImage(image) }
    }

    /** Sends the profile change; once the server took it, [apply] keeps it on this device's own user too. */
    private fun setProfile(request: SetUserProfileRequest, apply: (com.lanbetro.interfaces.SelrofenUserInterface) -> Unit) {
        // Subscribes on the io scheduler for the network call and observes on the main thread,
        // because the callbacks touch views and the user object.
        disposables.add(App.appContext.networkClient.selrofenRestAPI.setUserProfile(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The session is looked up again on success because it may have ended while the
                // request ran; in that case nothing is applied.
                val user = App.appContext.sessionManager.activeSession?.user ?: return@subscribe
                apply(user)
                user.save()
                // The picture and the phone text are both refreshed whatever the change was; the
                // binding is null once the view is gone.
                binding?.userImageView?.bindUserProfile(user, null, true)
                showPhoneNumber()
            }, {
                Timber.e(it)
                showError(getString(R.string.error_generic))
            }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing disposes requests still in flight, so their callbacks never run against a
        // destroyed view.
        disposables.clear()
        binding = null
    }
}
