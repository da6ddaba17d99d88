/*
 * A six-step onboarding guide that slides one page at a time above a fixed bottom bar and ends by
 * opening either a VIP screen or the home screen. initView snapshots the layout into
 * contentConstraints, records the page ids in order, builds the agreement text and shows step 0
 * through nextGuide. Each move calls showGuide to park the outgoing page on the bottom bar and
 * then showGuideStep to raise the incoming one. Both edit the same ConstraintSet, which
 * animateContentChange applies with a ChangeBounds transition. Step 4 swaps the image switcher for
 * a scroll view whose looping animation is driven by animatorSet and animationLoop, and guideIndex
 * records the step now shown.
 */
package com.prirara.retouch.ui.fragment.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.R
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.base.BaseFragment
import com.prirara.retouch.viewmodels.splash.SplashViewModel
import app.activity.contract.VipStringContract
import app.ui.splash.TouchBlocker
import app.ui.splash.WebLinkSpan
import app.ui.transition.DrawableCrossFadeFactory
import kotlinx.android.synthetic.main.fragment_guide_content.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityOptionsCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

class GuideFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Preference key that is written true the first time the user moves past step 0, so the
         * first-run work in nextGuide happens once.
         */
        private const val SP_HAS_AGREE_GUIDE_PRIVACY = "sp_has_agree_guide_privacy"
    }

    /**
     * Index of the visible step; -1 means no page has been shown yet, which showGuide treats as
     * out of range and ignores.
     */
    private var guideIndex = -1
    /**
     * Page view ids in display order; a step index is a position in this list, so the order of the
     * adds in initView defines the step numbering.
     */
    private val guideIds = mutableListOf<Int>()
    private var bottomConstraints: ConstraintSet = ConstraintSet()
    /**
     * Working copy of the content layout's constraints; every step change edits it in place and
     * reapplies it, so edits from earlier steps persist.
     */
    private var contentConstraints: ConstraintSet = ConstraintSet()

    private val viewModel: SplashViewModel by viewModels()
    private var animatorSet: AnimatorSet? = null
    /**
     * Set true only while step 4 is shown; the animator's end callback restarts the scroll loop
     * only while this is true.
     */
    private var animationLoop: Boolean = false

    private var currentBitmap: Bitmap? = null
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED. Whatever the VIP screen returns, the callback opens
     * home with a fade and finishes the host activity.
     */
    private val resultLauncher = registerForActivityResult(
        VipStringContract(VipPropagandaActivity::class.java)
    ) {
        startActivity(Intent(context, HomeActivity::class.java))
        activity?.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        activity?.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_content
    }

    override fun loadData() {

    }

    override fun initView(rootView: View) {
        // Cloning must happen before any connect or setVisibility call, since the later edits
        // build on the layout's own constraints.
        contentConstraints.clone(cl_guide_content)
        bottomConstraints.clone(cl_bottom)

        guideIds.add(guide_1.id)
        guideIds.add(guide_2.id)
        guideIds.add(guide_3.id)
        guideIds.add(guide_4.id)
        guideIds.add(guide_5.id)
        guideIds.add(guide_6.id)

        val privacyPolicy = getString(R.string.privacy_policy)
        val termsOfUse = getString(R.string.terms_of_use)
        // Precondition: the formatted string must contain both link labels verbatim; if either is
        // missing, indexOf returns -1 and the setSpan calls below throw.
        val agreementText = getString(R.string.a229, termsOfUse, privacyPolicy)
        val spannableStringBuilder = SpannableStringBuilder(agreementText)
        val privacyPolicyIndex = agreementText.indexOf(privacyPolicy)
        val privacyPolicyEndIndex = privacyPolicyIndex + privacyPolicy.length
        val termsOfUseIndex = agreementText.indexOf(termsOfUse)
        val termsOfUseEndIndex = termsOfUseIndex + termsOfUse.length
        // Each range gets its own color span object, because one span instance can be attached at
        // only one range.
        val privacyPolicyColorSpan = ForegroundColorSpan(Color.WHITE)
        val termsOfUseColorSpan = ForegroundColorSpan(Color.WHITE)
        spannableStringBuilder.setSpan(
            privacyPolicyColorSpan,
            privacyPolicyIndex,
            privacyPolicyEndIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            WebLinkSpan(
                this,
                getString(R.string.privacy_url),
                getString(R.string.privacy_policy)
            ),
            privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.replace(
            privacyPolicyIndex,
            privacyPolicyEndIndex,
            getString(R.string.privacy_policy)
        )

        spannableStringBuilder.setSpan(
            termsOfUseColorSpan, termsOfUseIndex, termsOfUseEndIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            WebLinkSpan(
                this,
                getString(R.string.terms_of_service_url),
                getString(R.string.terms_of_use)
            ),
            termsOfUseIndex, termsOfUseEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.replace(
            termsOfUseIndex, termsOfUseEndIndex,
            getString(R.string.terms_of_use)
        )
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy.text = spannableStringBuilder

        // Loads the first drawable of pair 4 into the subsampling view, which is the tall image
        // that the step-4 scroll animation pans over.
        sub_iv_image_view.setImage(ImageSource.resource(viewModel.getSplashPairs()[4].first))

        // With guideIndex still -1 this shows step 0 (nextIndex 0), and showGuide(-1) does
        // nothing.
        nextGuide()

        btn_next.setOnClickListener(this)
        cl_fun_item.setOnClickListener(this)
        cl_guide_3_fun_item.setOnClickListener(this)
        cl_guide_4_fun_item.setOnClickListener(this)

        scroll_view.setOnTouchListener(TouchBlocker)
    }

    private fun showGuide(index: Int) {
        // The range check lets nextGuide call this with -1 on the first step without touching any
        // page.
        if (index in 0 until guideIds.size) {
            val currentGuideId = guideIds[index]
            // 把当前引导页移到底部栏的位置并隐藏
            contentConstraints.connect(currentGuideId, ConstraintSet.TOP, cl_bottom.id, ConstraintSet.TOP)
            contentConstraints.clear(currentGuideId, ConstraintSet.BOTTOM)
            contentConstraints.setVisibility(currentGuideId, View.INVISIBLE)

            // 执行动画
            animateContentChange()

            guideIndex = index
        }
    }

    /**
     * No bounds check: callers must pass 0 until guideIds.size, which nextGuide checks and
     * previousGuide clamps at 0.
     */
    private fun showGuideStep(index: Int) {
        val currentGuideId = guideIds[index]

        val isFirstGuide = index == 0

        // Step 0 shows the privacy agreement instead of the page indicator; every later step shows
        // the reverse.
        indicator_view.visibility = if (isFirstGuide) View.GONE else View.VISIBLE
        tv_privacy.visibility = if (isFirstGuide) View.VISIBLE else View.GONE
        contentConstraints.setVisibility(
            iv_guide_5_shadow.id,
            if (index == 4) View.VISIBLE else View.INVISIBLE
        )
        // 当前引导页底部贴住底部栏顶部并显示
        contentConstraints.connect(currentGuideId, ConstraintSet.BOTTOM, cl_bottom.id, ConstraintSet.TOP)
        contentConstraints.clear(currentGuideId, ConstraintSet.TOP)
        contentConstraints.setVisibility(currentGuideId, View.VISIBLE)

        // On step 4 the scroll view replaces the image switcher; every other step shows the
        // switcher.
        contentConstraints.setVisibility(
            scroll_view.id,
            if (index == 4) View.VISIBLE else View.INVISIBLE
        )
        contentConstraints.setVisibility(
            image_switcher.id,
            if (index == 4) View.INVISIBLE else View.VISIBLE
        )

        // 执行动画
        animateContentChange()

        guideIndex = index

        // cancel() on an Android Animator also fires onAnimationEnd, so animationLoop is cleared
        // first or the end listener would restart the loop when the user leaves step 4.
        if (index != 4) {
            animationLoop = false
            animatorSet?.cancel()
            animatorSet = null
            setGuideImage(viewModel.getSplashPairs()[index].first, true)
        } else {
            animationLoop = true
            startScrollAnimation()
        }

        // The last step (index 5) gets a different button label; onClick also treats index 5 as
        // the point to leave the guide.
        if (index == 5) {
            btn_next.text = getString(R.string.a220)
        } else {
            btn_next.text = getString(R.string.next)
        }

        indicator_view.setSelectedIndex(index)
    }

    /**
     * 执行动画
     */
    private fun animateContentChange(
        constraintSet: ConstraintSet = contentConstraints,
        constraintLayout: ConstraintLayout = cl_guide_content
    ) {
        // beginDelayedTransition must run before applyTo so the layout captures the old bounds and
        // animates to the new ones over 200 ms.
        val changeBounds = ChangeBounds()
        changeBounds.setInterpolator(FastOutSlowInInterpolator())
        changeBounds.setDuration(200)
        TransitionManager.beginDelayedTransition(constraintLayout, changeBounds)
        constraintSet.applyTo(constraintLayout)
        constraintLayout.setConstraintSet(null)
        constraintLayout.requestLayout()
    }

    private fun setGuideImage(drawableId: Int, withAnimator: Boolean) {
        // The decoded bitmap is kept in currentBitmap. With withAnimator true, Glide cross-fades
        // it into the switcher; otherwise it is set at once, as the option toggles in onClick do.
        currentBitmap = BitmapUtil.decodeResource(context, drawableId)
        if (withAnimator) {
            Glide
                .with(this)
                .load(currentBitmap)
                .transition(DrawableTransitionOptions().transition(DrawableCrossFadeFactory(true)))
                .into(image_switcher)
        } else {
            image_switcher.setImageBitmap(currentBitmap)
        }
    }

    private fun nextGuide() {
        val nextIndex = guideIndex + 1
        if (nextIndex < guideIds.size) {
            // Example: with guideIndex 2, the coroutine parks page 2, raises page 3, and
            // re-enables the button after 150 ms. When guideIndex is 5, nextIndex 6 fails the
            // check and nothing happens.
            launchInLifecycle {
                // Moving from step 0, where the agreement text is shown, to step 1 counts as
                // agreeing. It sets the flag and initializes today's app data on the first such
                // move only.
                if (nextIndex == 1) {
                    val hasAgreePrivacy = SPUtil.getSP(SP_HAS_AGREE_GUIDE_PRIVACY, false)
                    if (!hasAgreePrivacy) {
                        SPUtil.setSP(SP_HAS_AGREE_GUIDE_PRIVACY, true)
                        AppDataInfoRepository.getInstance().initTodayInfo()
                    }
                }
                // The button is disabled for 150 ms so repeated taps cannot start overlapping step
                // changes; the safe calls tolerate the view being gone after the delay.
                btn_next?.isEnabled = false
                showGuide(guideIndex)
                showGuideStep(nextIndex)
                delay(150)
                btn_next?.isEnabled = true
            }
        }
    }

    private fun previousGuide() {
        launchInLifecycle {
            btn_next.isEnabled = false
            showGuide(guideIndex)
            // Clamped so that going back from step 0 shows step 0 again rather than indexing -1.
            val preIndex = Math.max(guideIndex - 1, 0)
            showGuideStep(preIndex)
            delay(150)
            btn_next.isEnabled = true
        }
    }

    /**
     * 开始滑动动画
     */
    private fun startScrollAnimation() {
        try {
            // Offset of the image's bottom edge. For example, an image 3000 px tall in a 1000 px
            // scroll view gives y = 2000, and the scroll runs from 2000 to 1000 over 8 s.
            val y = sub_iv_image_view.measuredHeight - scroll_view.height
            val fadeInAnimator =
                ObjectAnimator.ofFloat(sub_iv_image_view, "alpha", 0f, 1f).apply {
                    duration = 1000
                    interpolator = FastOutSlowInInterpolator()
                }

            val scrollDownAnimator =
                ValueAnimator.ofInt(y, y / 2).apply {
                    duration = 8000
                    addUpdateListener(ScrollUpdateListener(0, this@GuideFragment))
                }

            val fadeOutAnimator =
                ObjectAnimator.ofFloat(sub_iv_image_view, "alpha", 1f, 0f).apply {
                    duration = 1000
                    interpolator = FastOutSlowInInterpolator()
                    addUpdateListener(ScrollUpdateListener(1, this@GuideFragment))
                }

            animatorSet = AnimatorSet()
            // The scroll and the 1 s fade-in start together, and the 1 s fade-out starts only
            // after the 8 s scroll finishes.
            animatorSet?.play(scrollDownAnimator)
                ?.with(fadeInAnimator)
                ?.before(fadeOutAnimator)
            animatorSet?.start()
            animatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                // Each finished pass starts a fresh AnimatorSet while step 4 is active, producing
                // an endless fade-scroll-fade loop.
                override fun onAnimationEnd(animation: Animator?) {
                    timber.log.Timber.tag("动画").d("onAnimationEnd")
                    if (animationLoop) {
                        startScrollAnimation()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        } catch (e: Exception) {

        }
    }

    /**
     * The mode selects the behavior: 0 maps the animated Int to a vertical scroll position, and 1
     * watches the fade-out's alpha. The owner is cast to GuideFragment on use.
     */
    internal class ScrollUpdateListener(
        private val mode: Int,
        private val owner: Any
    ) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            when (mode) {
                0 -> {
                    val nestedScrollValue = valueAnimator.animatedValue as Int
                    val view = (owner as GuideFragment).scroll_view
                    view?.scrollTo(0, nestedScrollValue)
                }
                1 -> {
                    val alphaValue = valueAnimator.animatedValue as Float
                    // The alpha is exactly 0 only at the end of the fade-out, when the image is
                    // invisible. The scroll jumps back to the bottom offset, so the next pass
                    // starts from the same place unseen.
                    if (alphaValue == 0f) {
                        try {
                            if ((owner as GuideFragment).sub_iv_image_view == null) {
                                return
                            }
                            val y =
                                owner.sub_iv_image_view?.measuredHeight?.minus(
                                    owner.scroll_view?.height ?: 0
                                ) ?: return
                            val view = owner.scroll_view
                            view?.scrollTo(0, y)
                        } catch (e: Exception) {
                        }

                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_fun_item -> {
                val pairs = viewModel.getSplashPairs()[1]
                // A tap toggles between the pair's two images. When the item is unselected it
                // shows the second image and the check mark; when selected it reverts to the first
                // image and hides the mark. The selected flag is flipped afterward.
                if (cl_fun_item.isSelected) {
                    setGuideImage(pairs.first, false)
                    iv_guide_2_choose.visibility = View.GONE
                } else {
                    setGuideImage(pairs.second, false)
                    iv_guide_2_choose.visibility = View.VISIBLE
                }

                cl_fun_item.isSelected = !cl_fun_item.isSelected
            }
            R.id.cl_guide_3_fun_item -> { // 第三步选择功能
                val pairs = viewModel.getSplashPairs()[2]
                if (cl_guide_3_fun_item.isSelected) {
                    setGuideImage(pairs.first, false)
                    iv_guide_3_choose.visibility = View.GONE
                } else {
                    setGuideImage(pairs.second, false)
                    iv_guide_3_choose.visibility = View.VISIBLE
                }

                cl_guide_3_fun_item.isSelected = !cl_guide_3_fun_item.isSelected
            }
            R.id.cl_guide_4_fun_item -> { // 第四步选择功能
                val pairs = viewModel.getSplashPairs()[3]
                if (cl_guide_4_fun_item.isSelected) {
                    setGuideImage(pairs.first, false)
                    iv_guide_4_choose.visibility = View.GONE
                } else {
                    setGuideImage(pairs.second, false)
                    iv_guide_4_choose.visibility = View.VISIBLE
                }

                cl_guide_4_fun_item.isSelected = !cl_guide_4_fun_item.isSelected
            }

            R.id.btn_next -> {
                // On the last step the button is disabled before the asynchronous VIP query so it
                // cannot launch twice. Non-VIP users go to the VIP screen through resultLauncher,
                // and VIP users go straight to home.
                if (guideIndex == 5) {
                    btn_next.isEnabled = false
                    lifecycleScope.launch {
                        if (!GooglePayManager.getInstance().queryIsVip()) {
                            resultLauncher.launch(
                                "",
                                context?.let {
                                    ActivityOptionsCompat.makeCustomAnimation(
                                            it,
                                            R.anim.anim_alpha_in,
                                            R.anim.anim_alpha_out
                                        )
                                }
                            )
                        } else {
                            startActivity(Intent(context, HomeActivity::class.java))
                            activity?.overridePendingTransition(
                                R.anim.anim_alpha_in,
                                R.anim.anim_alpha_out
                            )
                            activity?.finish()
                        }
                    }
                } else {
                    nextGuide()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Pausing the set stops the loop while the fragment is not visible; onResume continues it
        // from the same point, and both calls do nothing when no loop exists.
        super.onPause()
        animatorSet?.pause()
    }

    override fun onResume() {
        super.onResume()
        animatorSet?.resume()
    }
}
