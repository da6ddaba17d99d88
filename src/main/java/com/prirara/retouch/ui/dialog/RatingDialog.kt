/*
 * Shows a modal five-star rating prompt. setupViews stops the dialog from closing on back or
 * outside taps, starts a GIF on iv_anim, logs a page-start event and binds seven views to
 * RatingClickListener, each with its own index. Star taps (indices 0–4) store the score in
 * ratingValue and repaint the stars, emoji, texts and button. The submit tap (index 5) reads that
 * stored value back, logs it and dismisses; the close tap (index 6) only dismisses. ratingValue is
 * the state carried from the star taps to the submit tap, so submit has an effect only after a
 * star was tapped.
 */
package com.prirara.retouch.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.sysalor.common.R as CommonR
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.R as MagicR
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R

/**
 * description : 评分引导弹窗
 */

class RatingDialog : BaseDialogFragment() {
    /**
     * The score as a string, "0" until a star is tapped; star index n stores n+1 as text, e.g.
     * index 2 stores "3". The submit branch matches only "1" to "5", so while this holds "0" a
     * submit tap does nothing.
     */
    private var ratingValue = "0"

    override fun getLayoutId(): Int {
        return R.layout.dialog_rating
    }

    /**
     * Every lookup here goes through requireView(), so this must run after the fragment's view
     * exists; requireView throws IllegalStateException otherwise.
     */
    override fun setupViews(v: View) {
        // With both flags false, back presses and outside taps leave the dialog open; only the
        // close view or a submit with a chosen score dismiss it.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // ColorDrawable(0) is fully transparent, so the window draws no background of its own
        // behind the layout.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
        }

        // Picks the RTL variant of the GIF when AppUtil reports a right-to-left layout.
        val emoji = if (AppUtil.isRtl()) R.drawable.rating_star_rtl else R.drawable.rating_star
        // Loaded as a GIF with every form cached on disk but nothing kept in the memory cache, so
        // each showing decodes again from disk. RatingAnimListener is given this dialog and is
        // registered as the load listener.
        Glide.with(this)
            .asGif()
            .load(emoji)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .addListener(RatingAnimListener(this))
            .into(requireView().findViewById<AppCompatImageView>(MagicR.id.iv_anim))

        // Logged once each time setupViews runs, before any user input.
        context?.analysis(
            CommonR.string.anal_rating_star,
            CommonR.string.anal_rating_select,
            CommonR.string.anal_page_start
        )
        // Star k (1 to 5) gets index k-1. onClick picks its branch by the index, not by the view,
        // so these id and index pairs must stay matched.
        requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_1)
            .setOnClickListener(RatingClickListener(this, 0))
        requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_2)
            .setOnClickListener(RatingClickListener(this, 1))
        requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_3)
            .setOnClickListener(RatingClickListener(this, 2))
        requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_4)
            .setOnClickListener(RatingClickListener(this, 3))
        requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_5)
            .setOnClickListener(RatingClickListener(this, 4))
        // tv_rating serves as the submit button and gets index 5, the branch that reads
        // ratingValue.
        requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating).setOnClickListener(RatingClickListener(this, 5))
        // Index 6 is the close branch, which ignores any score.
        requireView().findViewById<AppCompatImageView>(MagicR.id.iv_close)
            .setOnClickListener(RatingClickListener(this, 6))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * dialog must be a RatingDialog, because every branch casts it and any other object
     * throws ClassCastException.
     */
    private class RatingClickListener(private val dialog: Any, private val index: Int) : View.OnClickListener {
        /**
         * One when over the index fixed at construction; an index outside 0..6 matches no branch
         * and does nothing. Each view lookup calls requireView(), which throws if the dialog's
         * view is already destroyed.
         */
        override fun onClick(v: View) {
            when (index) {
                // Branches 0–4 follow one pattern: stars 1 to index+1 are selected and the rest
                // deselected, so a lower tap after a higher one clears the extra stars. Example:
                // tapping star 2 (index 1) after star 4 leaves stars 1–2 selected, 3–5 unselected,
                // and ratingValue "2".
                0 -> {
                    dialog as RatingDialog
                    dialog.ratingValue = "1"
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_1).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_2).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_3).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_4).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_5).isSelected =
                        false
                    // tv_rating is marked selected on any star tap, and no branch sets it back to
                    // false.
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_emoji)
                        .setImageResource(MagicR.drawable.rating_emoji_1)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_desc)
                        .setText(CommonR.string.rating_star_1_desc)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_advise)
                        .setText(CommonR.string.rating_star_1_advise)
                    // Scores 1–4 all label the button with the submit text; only branch 4 uses a
                    // different label.
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating)
                        .setText(CommonR.string.rating_option_submit)
                }
                1 -> {
                    dialog as RatingDialog
                    dialog.ratingValue = "2"
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_1).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_2).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_3).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_4).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_5).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_emoji)
                        .setImageResource(MagicR.drawable.rating_emoji_2)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_desc)
                        .setText(CommonR.string.rating_star_2_desc)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_advise)
                        .setText(CommonR.string.rating_star_2_advise)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating)
                        .setText(CommonR.string.rating_option_submit)
                }
                2 -> {
                    dialog as RatingDialog
                    dialog.ratingValue = "3"
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_1).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_2).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_3).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_4).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_5).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_emoji)
                        .setImageResource(MagicR.drawable.rating_emoji_3)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_desc)
                        .setText(CommonR.string.rating_star_3_desc)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_advise)
                        .setText(CommonR.string.rating_star_3_advise)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating)
                        .setText(CommonR.string.rating_option_submit)
                }
                3 -> {
                    dialog as RatingDialog
                    dialog.ratingValue = "4"
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_1).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_2).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_3).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_4).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_5).isSelected =
                        false
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_emoji)
                        .setImageResource(MagicR.drawable.rating_emoji_4)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_desc)
                        .setText(CommonR.string.rating_star_4_desc)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_advise)
                        .setText(CommonR.string.rating_star_4_advise)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating)
                        .setText(CommonR.string.rating_option_submit)
                }
                // Five stars differ from the other branches only in the button label,
                // rating_rating_5_google; the submit branch also handles "5" on its own.
                4 -> {
                    dialog as RatingDialog
                    dialog.ratingValue = "5"
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_1).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_2).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_3).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_4).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_rating_star_5).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating).isSelected =
                        true
                    dialog.requireView().findViewById<AppCompatImageView>(MagicR.id.iv_emoji)
                        .setImageResource(MagicR.drawable.rating_emoji_5)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_desc)
                        .setText(CommonR.string.rating_star_5_desc)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_advise)
                        .setText(CommonR.string.rating_star_5_advise)
                    dialog.requireView().findViewById<AppCompatTextView>(MagicR.id.tv_rating)
                        .setText(CommonR.string.rating_rating_5_google)
                }
                // Acts on the value left by the last star tap. If no star was tapped, ratingValue
                // is "0", no case matches, nothing is logged and the dialog stays open.
                5 -> {
                    dialog as RatingDialog
                    // Skips both logging and dismissing when the fragment has no context, since
                    // getString needs one.
                    if (dialog.context != null) {
                        when (dialog.ratingValue) {
                            "1",
                            "2",
                            "3",
                            "4" -> {
                                // The second label is anal_rating_star_num formatted with the
                                // score string, e.g. "3" for three stars.
                                dialog.context?.analysis(
                                    dialog.getString(CommonR.string.anal_rating_star_select),
                                    dialog.getString(
                                        CommonR.string.anal_rating_star_num,
                                        dialog.ratingValue
                                    )
                                )
                                // dismissAllowingStateLoss still dismisses when the host's state
                                // is already saved, where dismiss() would throw.
                                dialog.dismissAllowingStateLoss()
                            }
                            "5" -> {
                                dialog.context?.analysis(
                                    dialog.getString(CommonR.string.anal_rating_star_select),
                                    dialog.getString(
                                        CommonR.string.anal_rating_star_num,
                                        dialog.ratingValue
                                    )
                                )
                                // Only a five-star submit writes "five_stars" as true through
                                // SPUtil; lower scores write nothing, so this code never clears
                                // the flag.
                                SPUtil.setSP("five_stars", true)
                                dialog.dismissAllowingStateLoss()
                            }
                        }
                    }
                }
                // Close dismisses without logging or storing a score, whatever ratingValue holds.
                6 -> {
                    dialog as RatingDialog
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
    }
}
