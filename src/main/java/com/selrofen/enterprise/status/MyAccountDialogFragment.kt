package com.selrofen.enterprise.status

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrofen.enterprise.App
import com.selrofen.enterprise.base.BaseDialogFragment
import com.selrofen.enterprise.databinding.FragmentMyAccountBinding
import com.selrofen.enterprise.registration.ChangePasswordActivity
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.applyPresence
import com.selrofen.enterprise.util.getShownName

/**
 * The signed-in user's own profile card (shown by [MyAccountActivity]): name, alias, presence,
 * the "show my status" switch, and the way to change the password.
 */
class MyAccountDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(): MyAccountDialogFragment = MyAccountDialogFragment()
    }

    private var binding: FragmentMyAccountBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // getRoot(): the binding's field `root` is the inner view with id root, not the layout's root.
        return FragmentMyAccountBinding.inflate(inflater, container, false).also { binding = it }.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val user = App.appContext.sessionManager.activeSession?.user ?: return

        binding.userImageView.bindUserProfile(user, null, true)
        binding.userProfileName.text = user.getShownName(requireContext())
        binding.userProfileAlias.text = user.userAlias
        binding.userProfileAlias.visibility = if (user.primaryName.equals(user.userAlias, true)) View.GONE else View.VISIBLE

        val time = App.appContext.appClock.currentTime
        val presence = user.getPresenceStatus(time)
        binding.presenceStatusIcon.applyPresence(presence)
        binding.presenceStatusText.applyPresence(presence, time - user.lastActivityTime)

        // Whether others see this user's status; read back by the presence code.
        binding.showMyStatusSwitch.isChecked = PreferenceUtil.isPresenceEnabled(requireContext())
        binding.showMyStatusSwitch.setOnCheckedChangeListener { _, checked ->
            PreferenceUtil.setPresenceEnabled(requireContext(), checked)
        }
        binding.showMyStatusLayout.setOnClickListener { binding.showMyStatusSwitch.toggle() }
        binding.presenceLayout.visibility = if (binding.showMyStatusSwitch.isChecked) View.VISIBLE else View.GONE

        binding.changePasswordLayout.setOnClickListener {
            startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))
        }
        binding.addPhoneNumberLayout.visibility = View.GONE
        binding.editProfileImageButton.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
