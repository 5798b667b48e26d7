/*
 * Extension properties on Fragment for the settings screen, each a fresh findViewById in the
 * fragment's view. The views fall into four groups: a user header with picture, name, phone, rank
 * and balance; a base-URL editor; an accounts list; and a column of LinearLayout rows such as FAQ,
 * about, contact, exit, score and wallet. The account tests click ll_setting_about,
 * ll_setting_call_me, ll_score and ll_wallet through these same ids, so the layout ids tie both
 * sides together.
 */
package kotlinx.android.synthetic.main.fragment_setting

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.main.R
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView

// Views of layout fragment_setting used through kotlinx.android.synthetic.main.fragment_setting.*.
// Each property finds its view in the fragment's view by id (requireView(): the view must exist).

val Fragment.rc_account: RecyclerView get() = requireView().findViewById(R.id.rc_account)
val Fragment.tvVersion: MTextView get() = requireView().findViewById(R.id.tvVersion)
/**
 * The field, row and button for editing the base URL. Each is looked up on its own, so one absent
 * id fails only its own property.
 */
val Fragment.et_base_url: MEditText get() = requireView().findViewById(R.id.et_base_url)
val Fragment.ll_base_url: LinearLayout get() = requireView().findViewById(R.id.ll_base_url)
val Fragment.btn_base_url: MButton get() = requireView().findViewById(R.id.btn_base_url)
/**
 * Uses the bold text class for the balance, as do the name and rank below, while the phone number
 * uses plain MTextView.
 */
val Fragment.tv_setting_total_user_balance: MTextViewBold get() = requireView().findViewById(R.id.tv_setting_total_user_balance)
val Fragment.ll_add_new_account: LinearLayout get() = requireView().findViewById(R.id.ll_add_new_account)
val Fragment.ll_setting_faq: LinearLayout get() = requireView().findViewById(R.id.ll_setting_faq)
val Fragment.ll_setting_send_comment: LinearLayout get() = requireView().findViewById(R.id.ll_setting_send_comment)
val Fragment.ll_setting_about: LinearLayout get() = requireView().findViewById(R.id.ll_setting_about)
val Fragment.ll_setting_call_me: LinearLayout get() = requireView().findViewById(R.id.ll_setting_call_me)
val Fragment.ll_setting_exit: LinearLayout get() = requireView().findViewById(R.id.ll_setting_exit)
val Fragment.ll_score: LinearLayout get() = requireView().findViewById(R.id.ll_score)
val Fragment.ll_wallet: LinearLayout get() = requireView().findViewById(R.id.ll_wallet)
val Fragment.ll_setting_qr_code: LinearLayout get() = requireView().findViewById(R.id.ll_setting_qr_code)
val Fragment.ll_setting_invite: LinearLayout get() = requireView().findViewById(R.id.ll_setting_invite)
val Fragment.ll_setting_share: LinearLayout get() = requireView().findViewById(R.id.ll_setting_share)
val Fragment.ll_setting_my_service: LinearLayout get() = requireView().findViewById(R.id.ll_setting_my_service)
val Fragment.ll_setting_my_fav: LinearLayout get() = requireView().findViewById(R.id.ll_setting_my_fav)
/**
 * The header picture is an AppCompatImageView, so code that loads an image into it gets that type.
 */
val Fragment.imv_setting_user_pic: AppCompatImageView get() = requireView().findViewById(R.id.imv_setting_user_pic)
val Fragment.tv_setting_user_name: MTextViewBold get() = requireView().findViewById(R.id.tv_setting_user_name)
val Fragment.tv_setting_user_phone: MTextView get() = requireView().findViewById(R.id.tv_setting_user_phone)
val Fragment.bg_setting_top: LinearLayout get() = requireView().findViewById(R.id.bg_setting_top)
val Fragment.tv_setting_user_total_rank: MTextViewBold get() = requireView().findViewById(R.id.tv_setting_user_total_rank)
/**
 * The settings loading indicator, typed as the library's ProgressView rather than a platform
 * ProgressBar.
 */
val Fragment.pv_setting_loading: ProgressView get() = requireView().findViewById(R.id.pv_setting_loading)
