/*
 * Builds a common onboarding screen around a subclass's content view: a toolbar, a scrolling
 * content area and an optional themed bottom button. It also links the fragment's own view model
 * with a view model shared across the activity. The order of work follows the fragment lifecycle:
 * onCreate obtains and initializes the fragment view model, onCreateView assembles the views, and
 * onViewCreated starts forwarding events and state in both directions while the view is started.
 * Subclasses supply the view model, the content view and a state handler, and may override the
 * open hooks for toolbar, title, button and back behaviour. The snackbar helpers keep at most one
 * snackbar tracked, keyed by an integer id.
 */
package com.selrofen.enterprise.newonboarding

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenLoadingButton
import com.selrofen.enterprise.customviews.SelrofenSnackBar
import com.selrofen.enterprise.util.setAsInitialTalkbackTarget
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * S is the state type that the fragment view model emits and that onViewStateChange receives.
 */
abstract class BaseNewOnboardingFragment<S : Any> : BaseFragment(){

    /**
     * NONE hides the button frame; the other two create a loading button themed with the primary
     * or secondary button style.
     */
    enum class MainButtonStyle{
        NONE, PRIMARY_BUTTON_STYLE, SECONDARY_BUTTON_STYLE
    }

    //region view variables
    val contentView: View?
        get() = baseContentView
    /**
     * These view references are non-null only between onCreateView and onDestroyView, so the
     * public button methods do nothing outside that window.
     */
    private var baseView: View? = null
    private var baseContentView: View? = null
    private var baseMainButton: SelrofenLoadingButton? = null
    private var currentSnackbar: SelrofenSnackBar? = null
    /**
     * 0 means no snackbar is tracked; the dismiss callback resets it to 0.
     */
    private var currentSnackbarId = 0
    //endregion

    //region ViewModels
    // The ViewModels that this Fragment needs
    private lateinit var fragmentViewModel: BaseNewOnboardingViewModel<S>

    // ViewModel from the Parent Activity. It is to pass information between different
    // fragments. This VM is shared by all the Fragments (Children of the parent Activity)
    private val parentViewModel: NewOnboardingViewModel by activityViewModels {
        // The factory receives the application and App.appContext; because the instance is
        // activity scoped, every onboarding fragment in the same activity gets the same one.
        NewOnboardingViewModelFactory(requireActivity().application, App.appContext)
    }
    //endregion

    private val eventListeners = HashMap<String, (NewOnboardingEvent, Boolean) -> Unit>()

    //region LifeCycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize this Fragment ViewModel
        fragmentViewModel = getFragmentViewModel()
        // This must run before onViewCreated, which reads the lateinit view model; arguments may
        // be null when none were set.
        fragmentViewModel.initialize(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the base layout for all the onboarding Fragments
        val baseView = inflater.inflate(R.layout.fragment_base_newonboarding, container, false)
        this.baseView = baseView

        // Inflate the view of the child fragment over the base layout
        val childView = inflateContentView(inflater, baseView as ViewGroup, savedInstanceState)
        // Kept so subclasses can reach their content through contentView after creation.
        this.baseContentView = childView

        // Base layout
        val baseToolbarTextView: TextView? =
            baseView.findViewById<MaterialToolbar?>(R.id.toolbar)?.findViewById(R.id.toolbarTitleTextView)

        // Child view layout
        val childToolbarTextView: TextView? = childView.findViewById(com.selrofen.pro.R.id.titleTextView)

        // Setup toolbar
        if (showToolbar()) {
            baseView.findViewById<AppBarLayout>(R.id.appbar).visibility = View.VISIBLE

            val toolbar: MaterialToolbar = baseView.findViewById<MaterialToolbar>(R.id.toolbar)
            if (showBackButton()) {
                toolbar.setNavigationIcon(R.drawable.back_arrow)
                toolbar.setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
            } else {
                toolbar.navigationIcon = null
                toolbar.setNavigationOnClickListener(null)
            }
        } else {
            baseView.findViewById<AppBarLayout>(R.id.appbar).visibility = View.GONE
        }

        //region toolbar title/toolbar text
        val toolbarTitle = getToolbarTitle()
        // Example: title "Welcome", toolbar shown and a base title view present gives the base
        // toolbar the title and hides the child title; with showToolbar() false, the child title
        // view shows it instead; an empty title clears and hides both.
        val shouldSetBaseTitle = toolbarTitle.isNotEmpty() && showToolbar() && baseToolbarTextView != null
        val shouldSetChildTitle = toolbarTitle.isNotEmpty() && !shouldSetBaseTitle
        baseToolbarTextView?.let {
            it.text = if (shouldSetBaseTitle) toolbarTitle else null
            it.visibility = if (shouldSetBaseTitle) View.VISIBLE else View.GONE
            ViewCompat.setAccessibilityHeading(it, shouldSetBaseTitle)
            if(shouldSetBaseTitle){
                // At most one of the two title views is marked as the first accessibility focus
                // target, because shouldSetBaseTitle and shouldSetChildTitle cannot both be true.
                baseView.setAsInitialTalkbackTarget(it)
            }
        }
        childToolbarTextView?.let {
            it.text = if (shouldSetChildTitle) toolbarTitle else null
            it.visibility = if (shouldSetChildTitle) View.VISIBLE else View.GONE
            ViewCompat.setAccessibilityHeading(it, shouldSetChildTitle)
            if(shouldSetChildTitle){
                baseView.setAsInitialTalkbackTarget(it)
            }
        }
        //endregion

        //region gravity of main text views
        getContentMainTextViews().forEach { id ->
            childView.findViewById<TextView>(id)?.let { mainTextView ->
                mainTextView.gravity = if(isTablet){
                    Gravity.CENTER
                }else{
                    Gravity.START
                }
            }
        }
        //endregion

        baseView.findViewById<NestedScrollView>(R.id.contentScrollView).apply {
            // NestedScrollView accepts a single direct child, so the child content must be the
            // only view added here.
            addView(childView)
        }

        //region bottomButton
        val mainButtonStyle = getMainButtonStyle()
        when (mainButtonStyle) {
            MainButtonStyle.NONE -> {
                baseView.findViewById<FrameLayout>(R.id.mainButtonFrame).visibility = View.GONE
            }
            MainButtonStyle.PRIMARY_BUTTON_STYLE->{
                baseView.findViewById<FrameLayout>(R.id.mainButtonFrame).visibility = View.VISIBLE

                val newContext = ContextThemeWrapper(requireContext(), R.style.Style_Button_Primary)
                val mainButton = SelrofenLoadingButton(newContext).apply{
                    // A generated id keeps the dynamically created button distinct from the ids
                    // already in the layout.
                    id = View.generateViewId()
                    text = getMainButtonText()
                    setOnClickListener {
                        // The default onMainButtonClicked throws, so any subclass that picks a
                        // visible style must override it.
                        onMainButtonClicked()
                    }
                }
                baseView.findViewById<FrameLayout>(R.id.mainButtonFrame).addView(
                    mainButton,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // Stored so setMainButtonLoading, setMainButtonEnabled and clickMainButton can act
                // on it later.
                this.baseMainButton = mainButton
            }

            MainButtonStyle.SECONDARY_BUTTON_STYLE->{
                baseView.findViewById<FrameLayout>(R.id.mainButtonFrame).visibility = View.VISIBLE

                val newContext = ContextThemeWrapper(requireContext(), R.style.Style_Button_Secondary)
                val mainButton = SelrofenLoadingButton(newContext).apply{
                    id = View.generateViewId()
                    text = getMainButtonText()
                    setOnClickListener {
                        onMainButtonClicked()
                    }
                }
                baseView.findViewById<FrameLayout>(R.id.mainButtonFrame).addView(
                    mainButton,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                this.baseMainButton = mainButton
            }
        }
        //endregion

        return baseView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the parent View is initialized we can start attaching
        viewLifecycleOwner.lifecycleScope.launch{
            // repeatOnLifecycle cancels this block when the view drops below STARTED and reruns it
            // each time it returns. All four collectors are relaunched, and the delayed
            // onEverythingAttached call fires again on every restart.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                // Forwarding the events of this fragment to the parent
                fragmentViewModel.events.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                    .onEach {
                        // Events raised by this fragment's view model reach the shared activity
                        // view model, which makes them visible to the other fragments.
                        parentViewModel.onNewChildEvent(it)
                    }.launchIn(this)

                // Forwarding the events of the parent to this fragment
                parentViewModel.events.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                    .onEach {
                        // Events from the shared view model are passed down so this fragment's
                        // view model can react to them.
                        fragmentViewModel.onNewParentEvent(it)
                    }.launchIn(this)

                //region state
                fragmentViewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                    .onEach {
                        // Every state the fragment view model emits is handed to the subclass to
                        // render.
                        onViewStateChange(it)
                    }.launchIn(this)

                // Attaching State from activities to fragments
                // This state is shared by all fragments attached to the same activity
                parentViewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                    .onEach {
                        // The shared activity state is pushed into this fragment's view model,
                        // which can combine it with its own state.
                        fragmentViewModel.emitParentStateChange(it)
                    }.launchIn(this)
                //endregion

                // Notify the ViewModel after a fixed delay
                delay(2000L)
                // This runs 2000 ms after the collectors start; if the view stops before then, the
                // block is cancelled and the call is skipped for that start.
                fragmentViewModel.onEverythingAttached()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so these references are dropped to avoid holding
        // destroyed views.
        baseView = null
        baseContentView = null
        baseMainButton = null
        eventListeners.clear()
    }
    //endregion

    //region public methods
    fun setMainButtonLoading(isLoading: Boolean) {
        // The safe call makes this a no-op when no button exists, for example with style NONE or
        // after the view is destroyed.
        if (isLoading) {
            baseMainButton?.showLoadingMode()
        }else{
            baseMainButton?.hideLoadingMode()
        }
    }

    fun setMainButtonEnabled(isEnabled: Boolean) {
        baseMainButton?.isEnabled = isEnabled
    }

    fun clickMainButton() {
        baseMainButton?.requestFocus()
        // This triggers the same listener as a tap, so it ends in onMainButtonClicked.
        baseMainButton?.callOnClick()
    }
    //endregion

    //region abstract methods
    abstract fun getFragmentViewModel(): BaseNewOnboardingViewModel<S>

    abstract fun inflateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View

    abstract fun onViewStateChange(newState : S)
    //endregion

    //region methods to override
    open fun isVMBackPressedEnable() : Boolean = false

    open fun showBackButton() : Boolean = true

    open fun showToolbar() : Boolean = true

    open fun getToolbarTitle() : CharSequence = ""

    open fun getMainButtonStyle() : MainButtonStyle = MainButtonStyle.NONE

    open fun getMainButtonText() : String = ""

    open fun getContentMainTextViews() : List<Int>{
        return listOf(com.selrofen.pro.R.id.descriptionTextView)
    }

    open fun onMainButtonClicked() {
        // A missing override fails at the first click rather than leaving a button that silently
        // does nothing.
        throw RuntimeException("MainButton was defined but no click listener logic was implemented!")
    }
    //endregion

    //region back button
    override fun onBackPressed(): Boolean {
        // The base class gets the first chance to handle back; after that, the view model handles
        // it only if the subclass opts in, and returning false leaves back handling to the caller.
        if (super.onBackPressed()) {
            return true
        }
        if (isVMBackPressedEnable()) {
            fragmentViewModel.onBackPressed()
            return true
        }
        return false
    }
    //endregion

    //region Snackbar methods
    protected fun showSelrofenSnackbar(snackbarId: Int, snackBar: SelrofenSnackBar, dismissListener: () -> Unit) : Boolean{
        // A request with the id of a snackbar still tracked is refused with false, so the same
        // message is not stacked; the same id with no tracked snackbar is shown again.
        if(currentSnackbarId == snackbarId){
            if(currentSnackbar != null){
                return false
            }
        }
        // Only one snackbar is kept at a time. A different id replaces the current one, and
        // dismissing it runs that snackbar's own callback, which resets the id to 0 only while it
        // is still the current snackbar. The new id is set only after that call.
        currentSnackbar?.dismiss()
        currentSnackbarId = snackbarId
        // The snackbar is anchored to the bottom button frame, so it appears above the button
        // instead of covering it.
        snackBar.setAnchorView(com.selrofen.pro.R.id.mainButtonFrame)
        snackBar.addCallback(
            object : BaseTransientBottomBar.BaseCallback<SelrofenSnackBar>() {
                override fun onDismissed(transientBottomBar: SelrofenSnackBar, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    // The identity check means a dismissal of an older snackbar that arrives after
                    // a replacement does not clear the newer one, because currentSnackbar is
                    // assigned only after show().
                    if (currentSnackbar === transientBottomBar) {
                        currentSnackbarId = 0
                        currentSnackbar = null
                    }
                    // The caller's listener runs on every dismissal, including when a different id
                    // replaces this snackbar.
                    dismissListener()
                }
            }
        )
        snackBar.show()
        // Tracking starts only after show(); true tells the caller a new snackbar was displayed.
        currentSnackbar = snackBar
        return true
    }

    protected fun dismissSelrofenSnackbar(snackbarId: Int) {
        // Ids other than the tracked one are ignored; for a match, the dismiss callback clears the
        // tracked state.
        if(currentSnackbarId != snackbarId) return
        currentSnackbar?.dismiss()
    }
    //endregion
}
