/*
 * Shows a row of editing actions (copy, paste, favorite current, favorites list, auxiliary line)
 * and forwards each click to a nullable callback that the host assigns. initView sets the starting
 * flags: copy and favorites list true, favorite-current and paste false. A copy click runs
 * copyStatus, which inverts those four flags, and a paste click runs pasteStatus, which puts them
 * back to the starting set. The auxiliary-line icon is not changed by its click: the host must
 * call openAuxLine. Every lookup goes through requireView(), so these methods work only while the
 * fragment's view exists.
 */
package com.sysalor.editor.fragment.ps

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.extensions.isEnabled
import com.sysalor.editor.R
import com.sysalor.editor.fragment.BaseFragment

/**
 * Registers itself as the click listener for all five rows, so one onClick dispatches on the
 * clicked view's id.
 */
class PsMainFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Lets Java callers use PsMainFragment.newInstance() as a static method.
         */
        @JvmStatic
        fun newInstance(): PsMainFragment {
            // No arguments bundle is set, so nothing about this fragment survives recreation
            // beyond what the callbacks and status methods set again.
            return PsMainFragment()
        }
    }
    /**
     * 复制
     * 收藏列表
     * 收藏夹
     * 辅助线
     */
    var onCopyClickListener: ( () -> Unit)? = null// 复制
    /**
     * Each callback starts as null and is called with ?.invoke(), so an unassigned one turns its
     * click into a no-op, apart from the status change for copy and paste.
     */
    var onPasteClickListener: ( () -> Unit)? = null// 粘贴
    var onFavoritesClickListener: ( () -> Unit)? = null// 收藏当前
    var onAuxiliaryLineClickListener: ( () -> Unit)? = null// 辅助线 开启和关闭
    var onShowFavoritesFragmentListener: ( () -> Unit)? = null// 显示收藏列表

    /**
     * Every id looked up below must exist in this layout, or the lookups and listener setup fail.
     */
    override fun getLayoutId() = R.layout.e_fragment_ps_main

    /**
     * Works on requireView() instead of the rootView parameter, so it must run after the
     * fragment's view is attached.
     */
    override fun initView(rootView: View) {

        // 是否开启复制
        isEnabled(
            true,
            requireView().findViewById<ConstraintLayout>(R.id.cl_copy),
            requireView().findViewById<AppCompatImageView>(R.id.iv_copy_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_copys_title)
        )
        // 是否开启收藏 当前
        isEnabled(
            false,
            requireView().findViewById<ConstraintLayout>(R.id.cl_favorites),
            requireView().findViewById<AppCompatImageView>(R.id.iv_favorites_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_favorites_title)
        )

        // 是否开启粘贴
        isEnabled(
            false,
            requireView().findViewById<ConstraintLayout>(R.id.cl_paste),
            requireView().findViewById<AppCompatImageView>(R.id.iv_paste_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_paste_title)
        )
        // 是否开启收藏列表
        isEnabled(
            true,
            requireView().findViewById<ConstraintLayout>(R.id.cl_favorites_list),
            requireView().findViewById<AppCompatImageView>(R.id.iv_favorites_list_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_favorites_list_title)
        )

        // 显示收藏列表
        requireView().findViewById<ConstraintLayout>(R.id.cl_favorites_list).setOnClickListener(this)
        // 复制
        requireView().findViewById<ConstraintLayout>(R.id.cl_copy).setOnClickListener(this)
        // 粘贴
        requireView().findViewById<ConstraintLayout>(R.id.cl_paste).setOnClickListener(this)
        // 收藏当前
        requireView().findViewById<ConstraintLayout>(R.id.cl_favorites).setOnClickListener(this)
        // 辅助线 开启和关闭
        requireView().findViewById<ConstraintLayout>(R.id.cl_auxiliary_line).setOnClickListener(this)
    }

    /**
     * 复制状态
     */
    fun copyStatus(){
        // 是否开启复制
        isEnabled(
            false,
            requireView().findViewById<ConstraintLayout>(R.id.cl_copy),
            requireView().findViewById<AppCompatImageView>(R.id.iv_copy_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_copys_title)
        )
        // 是否开启收藏列表
        isEnabled(
            false,
            requireView().findViewById<ConstraintLayout>(R.id.cl_favorites_list),
            requireView().findViewById<AppCompatImageView>(R.id.iv_favorites_list_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_favorites_list_title)
        )

        // Passes true for the favorite-current row, and also for the paste icon and title, which
        // the next call sets to the same value again.
        isEnabled(
            true,
            requireView().findViewById<ConstraintLayout>(R.id.cl_favorites),
            requireView().findViewById<AppCompatImageView>(R.id.iv_favorites_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_favorites_title),
            requireView().findViewById<AppCompatImageView>(R.id.iv_paste_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_paste_title)
        )

        // 是否开启粘贴
        isEnabled(
            true,
            requireView().findViewById<ConstraintLayout>(R.id.cl_paste),
            requireView().findViewById<AppCompatImageView>(R.id.iv_paste_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_paste_title)
        )
    }

    /**
     * 粘贴状态
     */
    fun pasteStatus(){
        // 是否开启复制
        isEnabled(
            true,
            requireView().findViewById<ConstraintLayout>(R.id.cl_copy),
            requireView().findViewById<AppCompatImageView>(R.id.iv_copy_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_copys_title)
        )
        // 是否开启收藏列表
        isEnabled(
            true,
            requireView().findViewById<ConstraintLayout>(R.id.cl_favorites_list),
            requireView().findViewById<AppCompatImageView>(R.id.iv_favorites_list_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_favorites_list_title)
        )

        // Mirror of the copyStatus block: passes false for favorite-current and for the paste icon
        // and title.
        isEnabled(
            false,
            requireView().findViewById<ConstraintLayout>(R.id.cl_favorites),
            requireView().findViewById<AppCompatImageView>(R.id.iv_favorites_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_favorites_title),
            requireView().findViewById<AppCompatImageView>(R.id.iv_paste_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_paste_title)
        )

        // 是否开启粘贴
        isEnabled(
            false,
            requireView().findViewById<ConstraintLayout>(R.id.cl_paste),
            requireView().findViewById<AppCompatImageView>(R.id.iv_paste_image),
            requireView().findViewById<AppCompatTextView>(R.id.tv_paste_title)
        )
    }

    /**
     * 打开/关闭 辅助线
     */
    fun openAuxLine(isOpen:Boolean) {
        // Only swaps the drawable. Whether lines are on is tracked by the caller, which passes
        // isOpen after handling onAuxiliaryLineClickListener.
        requireView().findViewById<AppCompatImageView>(R.id.iv_auxiliary_line_image).setImageResource(
            if (isOpen) R.drawable.e_ic_line_1 else R.drawable.e_ic_line_off
        )
    }

    /**
     * All five rows share this handler. Ids not listed below fall through the when and do nothing.
     */
    override fun onClick(v: View?) {

        // A null view gives a null id, so no branch matches.
        when (v?.id) {
            R.id.cl_favorites_list -> {
                // 显示收藏列表
                onShowFavoritesFragmentListener?.invoke()
            }
            // Copy flags off copy and favorites list and flags on favorite-current and paste,
            // before the host is told.
            R.id.cl_copy -> {
                // 复制
                copyStatus()
                // Runs after copyStatus, so the callback already sees the updated flags.
                onCopyClickListener?.invoke()
            }
            // Paste restores the same flag set that initView applies.
            R.id.cl_paste -> {
                pasteStatus()
                // 粘贴
                onPasteClickListener?.invoke()
            }
            // Leaves the flags as they are, so favorite-current stays in its post-copy state.
            R.id.cl_favorites -> {
                // 收藏当前 onFavoritesClickListener
                onFavoritesClickListener?.invoke()
            }
            // The icon is not changed here; the host must call openAuxLine with the new state.
            R.id.cl_auxiliary_line -> {
                // 辅助线 开启和关闭
                onAuxiliaryLineClickListener?.invoke()
            }
        }

    }
    /**
     * Left empty: this fragment loads nothing, and all its state comes from the callbacks and
     * status methods.
     */
    override fun loadData() {

    }

}
