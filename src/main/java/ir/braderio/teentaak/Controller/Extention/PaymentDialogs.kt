package ir.braderio.teentaak.Controller.Extention

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import app.main.StringIds
import ir.norsabex.lib.R
import ir.norsabex.lib.View.BottomDialog

/*
 * Shown when the wallet balance does not cover a price: the user may pay online instead, through
 * the pay* flows of PaymentLauncher (the server's payment page), or close the dialog.
 */

private fun showPayOnlineDialog(context: Context, pay: () -> Unit) {
    BottomDialog.Builder(context)
        .setContent(context.getString(StringIds.wallet_no_balance))
        .setNegativeText(context.getString(StringIds.buy))
        .setPositiveText(context.getString(StringIds.cancel))
        .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        .autoDismiss(false)
        .setCancelable(true)
        .onNegative(object : BottomDialog.ButtonCallback {
            override fun onClick(dialog: BottomDialog) {
                dialog.dismiss()
                pay()
            }
        })
        .onPositive(object : BottomDialog.ButtonCallback {
            override fun onClick(dialog: BottomDialog) {
                dialog.dismiss()
            }
        })
        .show()
}

object BottomDialogHelper {
    /** product is the item's id and productType its vitrine type ("2" for a book). */
    fun showProductDialog(context: Context, product: String, productType: String) =
        showPayOnlineDialog(context) { payProduct(context, product, productType) }

    fun showCourseDialog(context: Context, courseId: String) =
        showPayOnlineDialog(context) { payCourse(context, courseId) }
}

fun showProductDialog(context: Context, product: String, productType: String) =
    BottomDialogHelper.showProductDialog(context, product, productType)

fun showWebinarDialog(activity: Activity, webinarId: String) =
    showPayOnlineDialog(activity) { payWebinar(activity, webinarId) }

/** For a consultation reserve that the wallet cannot pay. */
fun Context.showWalletChargeDialog(reserveId: String) =
    showPayOnlineDialog(this) { payReserve(this, reserveId) }

/** For a service subscription that the wallet cannot pay: charging pays it online. */
fun openWalletCharge(context: Context, subscriptionId: String) =
    showPayOnlineDialog(context) { paySubscription(context, subscriptionId) }
