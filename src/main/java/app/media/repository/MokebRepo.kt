/*
 * Keeps a MokebApi in a private field and exposes no members.
 */
package app.media.repository

import android.content.Context
import ir.braderio.teentaak.data.remote.MokebApi

class MokebRepo(mContext: Context, mMokebApi: MokebApi) {

    private val mokebApi = mMokebApi

}
