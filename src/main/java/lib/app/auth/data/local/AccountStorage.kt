package lib.app.auth.data.local

import android.content.Context
import app.prefs.SessionPrefs
import app.prefs.UserPrefs

/**
 * The signed-in account as the app stores it in SessionPrefs and UserPrefs.
 */
object AccountStorage {

    /**
     * Forgets the account on logout: its tokens, login state and the user's own values, so the
     * next start shows the login screen. Device values stay: the base URL, developer mode, push
     * ids, the saved location and the step counts.
     */
    fun clear(context: Context) {
        SessionPrefs.setUserToken("", context)
        SessionPrefs.setToken("", context)
        SessionPrefs.setNewRecord(false, context)
        SessionPrefs.setIntroCompleted(false, context)
        SessionPrefs.setCheckSimple(false, context)
        SessionPrefs.setTci(false, context)

        UserPrefs.setLoginStatus("", context)
        UserPrefs.setUserId(0, context)
        UserPrefs.setToken("", context)
        UserPrefs.setMobile("", context)
        UserPrefs.setGradeId("", context)
        UserPrefs.setProvinceId("", context)
        UserPrefs.setGenderId("", context)
        UserPrefs.setBirthday("", context)
        UserPrefs.setTotalScore(0, context)
        UserPrefs.setStatusFriends("[]", context)
    }
}
