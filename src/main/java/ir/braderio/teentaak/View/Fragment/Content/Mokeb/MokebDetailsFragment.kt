/*
 * Shows the details of one mokeb: its description text and seven service indicators, each styled
 * as on or off. A caller builds the fragment through newInstance, which stores a serialized Center
 * under "key_data" in the arguments bundle. onInitView reads it back through loadArguments and
 * writes it into views found by id in the fragment_mokeb_info layout. For each service flag, the
 * same three views (a LinearLayout, an icon and a label) get either the active or the inactive
 * styling. The only state is the mokeInfo field, which is assigned from the arguments at the start
 * of onInitView.
 */
package ir.braderio.teentaak.View.Fragment.Content.Mokeb

import android.os.Bundle
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.Center as MokebInfo
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView

import app.main.res.R

class MokebDetailsFragment : BaseFragment() {


    /**
     * Holds the record being shown. It is lateinit, so any read before loadArguments has assigned
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var mokeInfo: MokebInfo
    /**
     * Copies the "key_data" argument into mokeInfo. When the fragment has no arguments, the field
     * is left unassigned and the description read in onInitView fails, so the fragment has to be
     * created through newInstance.
     */
    private fun loadArguments() {
        if (arguments != null) {
            // The cast throws if the key is absent or holds something other than a Center, because
            // the target type is non-null.
            mokeInfo = requireArguments().getSerializable("key_data") as MokebInfo
        }
    }

    /**
     * Names the layout whose ids onInitView looks up. Every id used there (txt_description and the
     * lnr_, img_ and txt_ trio for each service) must exist in it.
     */
    override fun getLayoutId2(): Int = R.layout.fragment_mokeb_info

    /**
     * Every lookup goes through requireView, which throws if the fragment has no view yet, so this
     * must be called after the view is created.
     */
    override fun onInitView(bundle: Bundle?) {

        // Must come before the first read of mokeInfo on the next line.
        loadArguments()
        // Each !! here and in the service checks below throws NullPointerException on a null
        // value. A null description, services object or flag therefore stops the screen rather
        // than being treated as absent or as false.
        requireView().findViewById<JustifiedTextView>(R.id.txt_description).text = mokeInfo.description!!

        // Highlight every service the mokeb offers and dim the ones it does not
        if (mokeInfo.services!!.healthCare!!) {

            // Offered: drawable background, with icon tint and label color both set to
            // service_active. Each branch sets all three views, so the result does not depend on
            // the defaults in the layout.
            requireView().findViewById<LinearLayout>(R.id.lnr_health_care).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_health_care).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_health_care).setTextColor(resources.getColor(R.color.service_active))

        } else {

            // 0x00000000 is ARGB with alpha zero, a fully transparent color. Setting it replaces
            // any background drawable, so the row shows no frame.
            requireView().findViewById<LinearLayout>(R.id.lnr_health_care).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_health_care).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_health_care).setTextColor(resources.getColor(R.color.service_inactive))

        }

        // Same pattern for the ws flag. The flag name and the id prefix must match for each
        // service, e.g. ws pairs with lnr_ws, img_ws and txt_ws.
        if (mokeInfo.services!!.ws!!) {

            requireView().findViewById<LinearLayout>(R.id.lnr_ws).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_ws).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_ws).setTextColor(resources.getColor(R.color.service_active))

        } else {

            requireView().findViewById<LinearLayout>(R.id.lnr_ws).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_ws).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_ws).setTextColor(resources.getColor(R.color.service_inactive))

        }

        if (mokeInfo.services!!.electricity!!) {

            requireView().findViewById<LinearLayout>(R.id.lnr_electricity).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_electricity).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_electricity).setTextColor(resources.getColor(R.color.service_active))

        } else {

            requireView().findViewById<LinearLayout>(R.id.lnr_electricity).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_electricity).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_electricity).setTextColor(resources.getColor(R.color.service_inactive))

        }

        if (mokeInfo.services!!.food!!) {

            requireView().findViewById<LinearLayout>(R.id.lnr_food).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_food).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_food).setTextColor(resources.getColor(R.color.service_active))

        } else {

            requireView().findViewById<LinearLayout>(R.id.lnr_food).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_food).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_food).setTextColor(resources.getColor(R.color.service_inactive))

        }

        if (mokeInfo.services!!.bathroom!!) {

            requireView().findViewById<LinearLayout>(R.id.lnr_bathroom).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_bathroom).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_bathroom).setTextColor(resources.getColor(R.color.service_active))

        } else {

            requireView().findViewById<LinearLayout>(R.id.lnr_bathroom).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_bathroom).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_bathroom).setTextColor(resources.getColor(R.color.service_inactive))

        }

        if (mokeInfo.services!!.wifi!!) {

            requireView().findViewById<LinearLayout>(R.id.lnr_wifi).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_wifi).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_wifi).setTextColor(resources.getColor(R.color.service_active))

        } else {

            requireView().findViewById<LinearLayout>(R.id.lnr_wifi).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_wifi).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_wifi).setTextColor(resources.getColor(R.color.service_inactive))

        }

        // Last of the seven services. A new service needs a flag on services, three views in the
        // layout and another block like this one.
        if (mokeInfo.services!!.accommodation!!) {

            requireView().findViewById<LinearLayout>(R.id.lnr_accommodation).setBackgroundResource(R.drawable.bg_service_active)
            requireView().findViewById<AppCompatImageView>(R.id.img_accommodation).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_active
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_accommodation).setTextColor(resources.getColor(R.color.service_active))

        } else {

            requireView().findViewById<LinearLayout>(R.id.lnr_accommodation).setBackgroundColor(0x00000000)
            requireView().findViewById<AppCompatImageView>(R.id.img_accommodation).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.service_inactive
                )
            )
            requireView().findViewById<MTextView>(R.id.txt_accommodation).setTextColor(resources.getColor(R.color.service_inactive))

        }

    }

    companion object {
        /**
         * Builds the fragment with its record stored under the same "key_data" key that
         * loadArguments reads, so the two strings must stay identical.
         */
        fun newInstance(info: MokebInfo): MokebDetailsFragment {

            val args = Bundle()
            args.putSerializable("key_data", info)
            val fragment = MokebDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
