package ir.norsabex.lib.Easywaylocation

import android.content.Context

/**
 * The address helper of a screen, which would deliver addresses to callback. The app only
 * creates it: no screen asks it for an address, so it looks none up.
 */
class GetLocationDetail(callback: LocationData.AddressCallBack, context: Context?)
