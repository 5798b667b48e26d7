/*
 * Routes a tap on a server-described layout tile to the screen or action that its event key names.
 * handleLayoutClick decodes the tile's JSON event data into an EventItem, copies tile fields onto
 * it, and checks the clickable, free, profile and session flags. It then calls dispatchEvent,
 * which picks one handler per event key. Most handlers push a fragment through the given
 * FragmentNavigation with a toolbar title and icon, some start an activity, and the form-builder
 * path first fetches a link over the network. Keys and keywords with no branch here go to handlers
 * looked up on the host context by name.
 */
@file:JvmName("EventRouter")

package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.DynamicLayout
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.View.Activity.AdvanceLinkActivity
import ir.braderio.teentaak.View.Activity.MapActivity
import ir.braderio.teentaak.View.Activity.Match.OnlineMatchActivity
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Download.DownloadFragment
import ir.braderio.teentaak.View.Fragment.Content.Health.VowFragment
import ir.braderio.teentaak.View.Fragment.Content.LiveFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.OfflineMatchFragment
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebListFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.QRCode.QrCodeServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.Status.StatusFragment
import ir.braderio.teentaak.View.Fragment.Oauth.NewAccount.NewAccountRegisterFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.MatchDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.MatchFragment
import ir.braderio.teentaak.View.Fragment.Content.competition.CompetitionFragment
import ir.braderio.teentaak.View.Fragment.Content.DetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Live.LivePlayerFragment
import ir.braderio.teentaak.View.Fragment.Content.Translate.TranslateFragment
import ir.braderio.teentaak.View.Fragment.Content.LiveVideoFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MyMediaFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.PollListFragment
import ir.braderio.teentaak.View.Fragment.Content.playerchart.PlayerChartFragment
import ir.braderio.teentaak.Model.PlayerChart
import ir.braderio.teentaak.View.Fragment.Content.result.InviteFragment
import ir.braderio.teentaak.View.Fragment.Content.list.WebinarDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.StaticPageFragment
import ir.braderio.teentaak.View.Fragment.Drawer.DrawerFragment
import ir.braderio.teentaak.View.Fragment.Oauth.login.LoginFragment
import ir.braderio.teentaak.View.Fragment.Oauth.voucher.VoucherFragment
import ir.braderio.teentaak.View.Fragment.Oauth.voucher.WalletVoucherFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaPagerFragment as MediaPager
import app.model.types.LinkType as ItemCategory
import app.model.types.GameMode as MatchType
import app.model.types.RecipientType as MediaSource
import app.home.HomeFragment
import app.main.AppConfig
import app.common.main.R
import app.prefs.SessionPrefs
import app.settings.EventKeys
import app.settings.MainViewHolder
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Only tiles with clickable == 1 do anything. isFree then chooses the gate: 1 runs the event after
 * the profile check, 0 also needs a session check, and any other value does nothing. For example,
 * with clickable 1, isFree 0, needProfile 0, isTci true and isCheckSimple false, a LoginFragment
 * is pushed in place of the event. Every accepted tap ends in dispatchEvent with the tile's event
 * string as the key.
 */
fun handleLayoutClick(
    dynamicLayout: DynamicLayout,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    activity: Context
) {
    val event = dynamicLayout.event
    // Gson builds a new EventItem on each tap, so the assignments below change only this instance
    // and never the tile.
    val eventData =
        ExpensiveObject.mGson.fromJson<EventItem>(dynamicLayout.eventData, EventItem::class.java)
    // Tile values overwrite any fields of the same name in the JSON, so handlers see the tile's
    // title, event name, dynamic data and id even when eventData carries its own.
    eventData.title = dynamicLayout.title
    eventData.eventName = dynamicLayout.event
    eventData.dynamicData = dynamicLayout.dynamicData
    // The numeric item id is stored as text; openServiceMarket later passes it to
    // CategoryServiceFragment.
    eventData.tileId = dynamicLayout.itemId.toString()

    if (dynamicLayout.clickable == 1 && dynamicLayout.isFree == 1) {
        // If a profile is required and missing, the user gets a message dialog and stays on the
        // current screen. No navigation happens.
        if (dynamicLayout.needProfile == 1 && !AgeFormatter.hasProfile()) {
            val message = activity.getString(R.string.need_profile)
            val okText = activity.getString(R.string.ok)
            Utils.showMessage(activity, message, "", okText)
        } else {
            dispatchEvent(event, eventData, mFragmentNavigation, dynamicLayout, activity)
        }
    } else if (dynamicLayout.clickable == 1 && dynamicLayout.isFree == 0) {
        // Paid tiles run the same profile check first, so a missing profile is reported before any
        // sign-in screen is considered.
        if (dynamicLayout.needProfile == 1 && !AgeFormatter.hasProfile()) {
            val message = activity.getString(R.string.need_profile)
            val okText = activity.getString(R.string.ok)
            Utils.showMessage(activity, message, "", okText)
        } else {
            // isCheckSimple alone decides whether the event runs. isTci only chooses which sign-in
            // screen is pushed when it does not: LoginFragment on one path, VoucherFragment on the
            // other. Both use the login string as the toolbar title.
            if (SessionPrefs.isTci(activity)) {
                if (SessionPrefs.isCheckSimple(activity)) {
                    dispatchEvent(event, eventData, mFragmentNavigation, dynamicLayout, activity)
                } else {
                    val fragment = LoginFragment()
                    fragment.setToolbar(activity.getString(R.string.login))
                    mFragmentNavigation.pushFragment(fragment)
                }
            } else {
                if (SessionPrefs.isCheckSimple(activity)) {
                    dispatchEvent(event, eventData, mFragmentNavigation, dynamicLayout, activity)
                } else {
                    val fragment = VoucherFragment.create()
                    fragment.setToolbar(activity.getString(R.string.login))
                    mFragmentNavigation.pushFragment(fragment)
                }
            }
        }
    }
}

/**
 * Asks the server for a form link for eventData.key, then opens it in a CategoryFragment. The call
 * is enqueued, so this returns at once and navigation happens later in the callback. A transport
 * failure shows the server_error dialog. A non-success HTTP code or a null body does nothing. A
 * body whose check status is not 1 shows its error message. The link is written into the caller's
 * eventData, so that item is changed after the call.
 */
fun fetchFormLink(
    context: Context,
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation
) {

    // The second argument is a fixed intent URI string that is sent with every request.
    ApiClient.getApiService().getFormLink(
        eventData.key,
        "intent://Refresh#Intent;scheme=hamrahi;package=hamrahi.mci.ir;end;"
    )
        .enqueue(object : Callback<JsonObject?> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                Utils.showMessage(
                    context,
                    context.getString(R.string.server_error),
                    "",
                    context.getString(R.string.ok)
                )
            }

            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>

            ) {
                try {
                    if (response.isSuccessful && response.body() != null) {
                        // check is null only when there is no body, which the outer test already
                        // excludes. Any status other than 1, including a missing one, takes the
                        // error branch and returns before the link is read.
                        val check = response.body()?.let { parseCheck(it) }
                        if(check?.status != 1){
                            val message = getErrors(response.body()!!).message.toString()
                            Utils.showMessage(context,message,"",context.getString(R.string.ok))
                            return
                        }
                        // Expects the data object to hold a string member named link. If it is
                        // missing, Gson's get returns null and asString throws; the catch below
                        // absorbs this, so no screen opens and no message is shown.
                        eventData.link = response.body()?.let {
                            getData(it).asJsonObject.get("link").asString
                        }!!
                        // The toolbar uses eventData.title, which handleLayoutClick set from the
                        // tile.
                        mFragmentNavigation.pushFragment(
                            CategoryFragment.create(eventData).also {
                                it.setToolbar(eventData.title, MainViewHolder.iconSearch!!)
                            }
                        )
                    }
                } catch (ex: Exception) {
                    // a malformed response is silently ignored
                }
            }
        })
}

/**
 * The key is matched against the EventKeys constants in order and the first match wins. Handler
 * names do not always describe their screens: for example, polls opens PollListFragment through
 * openHealthFragment, and webinar opens WebinarDetailFragment through openNotificationFragment.
 * Many branches read MainViewHolder.iconSearch!!, so it must be set before a tap is dispatched; a
 * null throws, and that is caught only inside fetchFormLink's response handler.
 */
fun dispatchEvent(
    event: String,
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    when (event) {
        // simple opens a HomeFragment page for the event's page and program; see openPaymentEvent
        // for the two toolbar variants.
        EventKeys.simple -> openPaymentEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.news -> openNewsEvent(eventData, mFragmentNavigation, dynamicLayout)

        EventKeys.media -> openMediaEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.match -> openMatchEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.competition -> openFragmentE(eventData,mFragmentNavigation,dynamicLayout)

        EventKeys.lottery -> openDetailFragment(eventData, mFragmentNavigation, dynamicLayout)

        EventKeys.polls -> openHealthFragment(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.complains -> openDrawerFragment(eventData,mFragmentNavigation,dynamicLayout,activity)

        // link is split again by eventData.type into the live screens, and falls back to a
        // CategoryFragment.
        EventKeys.link -> openLiveEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.vitrine -> handleAppEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.staticPages -> openProfileFragment(eventData,mFragmentNavigation,dynamicLayout)

        EventKeys.wallet -> openLoginFragment(eventData,mFragmentNavigation,dynamicLayout,activity)

        // keyword starts a second switch on eventData.keyword, which has its own reflective
        // fallback.
        EventKeys.keyword -> handleContentEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.webinar -> openNotificationFragment(eventData,mFragmentNavigation,dynamicLayout,activity)

        // formBuilder is the only key that makes a network call before it navigates.
        EventKeys.formBuilder -> handleRefreshEvent(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.service-> openQrOrAdvanceLink(eventData, mFragmentNavigation, dynamicLayout, activity)

        EventKeys.banners->openPageOrLink(eventData,mFragmentNavigation,dynamicLayout)

        // Only eventData is passed, and the toolbar title comes from eventData.title, which holds
        // the tile title at this point.
        EventKeys.serviceMarket -> openServiceMarket(eventData, mFragmentNavigation)

        else -> invokeUnknownEvent(
            event,
            eventData,
            mFragmentNavigation,
            dynamicLayout,
            activity
        )
    }
}

/**
 * Only the first banner is used. An empty list gives a null item, so connect is null and nothing
 * happens. The same is true for any connect value other than page or link.
 */
fun openPageOrLink(eventData: EventItem, mFragmentNavigation: BaseFragment.FragmentNavigation, dynamicLayout: DynamicLayout) {
    val bannerItem = eventData.banners.getOrNull(0)

    when(bannerItem?.connect){
        "page"->{
            // page must be a numeric string: toInt throws on anything else and nothing here
            // catches it. The empty string and AppConfig.threadCount fill the same argument slots
            // as the three-argument call in openPaymentEvent.
            mFragmentNavigation.pushFragment(
                HomeFragment.newInstance(
                    bannerItem.page!!.toInt(),"",
                    AppConfig.threadCount).also {
                    it.setToolbar(bannerItem.title.toString(),MainViewHolder.iconSearch!!)
                }
            )
        }
        "link"->{
            mFragmentNavigation.pushFragment(
                CategoryFragment.create(EventItem().also {
                    it.link = bannerItem.link.toString()
                }).also {
                    it.setToolbar(bannerItem.title,MainViewHolder.iconSearch!!)
                }
            )
        }
    }

}

/**
 * competition opens CompetitionFragment with the full event item.
 */
fun openFragmentE(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout
) {
    mFragmentNavigation.pushFragment(
        CompetitionFragment.newInstance(eventData).also {
            it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
        }
    )
}

/**
 * complains opens DrawerFragment with the full event item and the tile title.
 */
fun openDrawerFragment(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    mFragmentNavigation.pushFragment(
        DrawerFragment.newInstance(eventData).also {
            it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
        }
    )
}

/**
 * Returns before any screen opens; fetchFormLink pushes the CategoryFragment later, and only if
 * the response passes its checks.
 */
fun handleRefreshEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    fetchFormLink(activity, eventData, mFragmentNavigation)
}

/**
 * lottery opens DetailFragment, which receives the tile's background along with the event item.
 */
fun openDetailFragment(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout
) {
    mFragmentNavigation.pushFragment(
        DetailFragment.newInstance(eventData,dynamicLayout.background).also {
            it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
        }
    )
}

fun handleContentEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // Each keyword either pushes a fragment, starts an activity, calls an AgeFormatter helper, or
    // does nothing (steps). An unmatched keyword is passed to invokeKeywordHandler.
    when (eventData.keyword) {
        EventKeys.map -> {
            // The map opens as a separate activity that is started from the context, so the
            // fragment stack is untouched.
            MapActivity.start(activity)
        }
        EventKeys.camp -> {
            mFragmentNavigation.pushFragment(
                MokebListFragment.newInstance(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )

        }

        EventKeys.translate -> {
            mFragmentNavigation.pushFragment(
                TranslateFragment.newInstance(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )

        }
        EventKeys.status -> {

            mFragmentNavigation.pushFragment(
                StatusFragment.newInstance(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )


        }

        EventKeys.addChild -> {
            mFragmentNavigation.pushFragment(
                NewAccountRegisterFragment.newInstance("0").also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )

        }

        // The profile row shows the first ranking chart of its dynamic data; a tap opens it.
        EventKeys.profile -> {
            // If dynamicData is null or empty, Gson returns null; if it is an empty array,
            // getOrNull(0) returns null. In both cases `?: return` leaves without pushing
            // anything. For example, "[]" opens nothing, while a one-element array opens that
            // chart. Malformed JSON makes Gson throw, and nothing here catches it.
            mFragmentNavigation.pushFragment(
                PlayerChartFragment.newInstance(ExpensiveObject.mGson.fromJson(eventData.dynamicData, Array<PlayerChart>::class.java)?.getOrNull(0) ?: return).also {
                    it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
                }
            )
        }

        EventKeys.steps -> {
            // nothing to open for this keyword
        }

        EventKeys.vow -> {
            mFragmentNavigation.pushFragment(
                VowFragment.newInstance().also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )
        }

        EventKeys.download -> {
            mFragmentNavigation.pushFragment(
                DownloadFragment.newInstance().also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )
        }

        EventKeys.inviteFriends -> {
            // Both invite actions receive only the context; the navigation stack and tile are not
            // passed.
            AgeFormatter.openInviteFriends(activity)
        }
        EventKeys.inviteCode -> {
            AgeFormatter.openInviteCode(activity)
        }
        EventKeys.reportInviteFriends -> {
            mFragmentNavigation.pushFragment(
                InviteFragment.newInstance().also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )
        }

        else -> {
            // Keywords not matched above go to the reflective hook, the same way unknown event
            // keys do in dispatchEvent.
            invokeKeywordHandler(eventData,mFragmentNavigation,dynamicLayout,activity)
        }
    }
}

fun openMatchEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // The order of the tests matters. A category-type league opens the league list when match is
    // empty and the match detail otherwise. A league of any other type reaches the later League
    // branch and always opens the match detail. Online starts an activity and Offline opens the
    // offline screen. Any other matchType, including none, opens MatchFragment.
    if (eventData.type.equals(ItemCategory.category.value) && eventData.matchType.equals(MatchType.League.value)) {
        if (eventData.match.isEmpty()) {
            mFragmentNavigation.pushFragment(
                LeagueCategoryFragment.newInstance(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )

        } else {
            mFragmentNavigation.pushFragment(
                MatchDetailFragment.newInstance(eventData, eventData.match).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )

        }
    } else if (eventData.matchType.equals(MatchType.Online.value)) {

        // Online matches open as an activity started from the context; the tile title is not used.
        OnlineMatchActivity.start(activity)
    } else if (eventData.matchType.equals(MatchType.Offline.value)) {

        mFragmentNavigation.pushFragment(
            OfflineMatchFragment.newInstance(eventData).also {
                it.setToolbar(
                    dynamicLayout.title,
                    MainViewHolder.iconSearch!!
                )
            }
        )

    } else if (eventData.matchType.equals(MatchType.League.value)) {

        mFragmentNavigation.pushFragment(
            MatchDetailFragment.newInstance(eventData, eventData.match).also {
                it.setToolbar(
                    dynamicLayout.title,
                    MainViewHolder.iconSearch!!
                )
            }
        )

    } else {
        mFragmentNavigation.pushFragment(
            MatchFragment.create(eventData).also {
                it.setToolbar(
                    dynamicLayout.title,
                    MainViewHolder.iconSearch!!
                )
            }
        )

    }
}

fun openMediaEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // Only the User source opens the personal media list. Every other value, including none, opens
    // the media pager with EventKeys.media as its second argument.
    if (eventData.source.equals(MediaSource.User.value)) {
        mFragmentNavigation.pushFragment(
            MyMediaFragment.newInstance(eventData).also {
                it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
            }
        )
    } else {

        mFragmentNavigation.pushFragment(
            MediaPager.create(eventData, EventKeys.media).also {
                it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
            }
        )
    }
}

fun openNewsEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout
) {
    // A category type opens the category list. Otherwise a non-empty news id opens that single
    // article, and an empty or null id opens the news list. For example, a non-category type with
    // news set to a non-empty id opens NewsDetailFragment for that id.
    if (eventData.type == ItemCategory.category.value) {
        mFragmentNavigation.pushFragment(
            NewsCategoryFragment.newInstance(eventData).also {
                it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
            }
        )

    } else {
        if (!eventData.news.isNullOrEmpty()) {
            // Only the id is set on the Article; its other fields keep their defaults.
            val item = Article().also {
                it.id = eventData.news
            }
            mFragmentNavigation.pushFragment(
                NewsDetailFragment.newInstance(item).also {
                    it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
                }
            )
        } else {
            mFragmentNavigation.pushFragment(
                NewsFragment.newInstance(eventData).also {
                    it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
                }
            )

        }
    }
}

fun openHealthFragment(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // polls opens PollListFragment with the event item and the tile title.
    mFragmentNavigation.pushFragment(
        PollListFragment.newInstance(eventData).also {
            it.setToolbar(dynamicLayout.title, MainViewHolder.iconSearch!!)
        }
    )
}

fun openQrOrAdvanceLink(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {

    // Only the exact string "10" opens the QR screen, which has an empty toolbar title. Any other
    // value, including null, takes the activity path.
    if (eventData.qrCode == "10") {
        mFragmentNavigation.pushFragment(
            QrCodeServiceFragment.newInstance(eventData).also {
                it.setToolbar("", MainViewHolder.iconSearch!!)
            }
        )

    } else {
        // The intent carries no extras, so the event item and an empty pending title are stored on
        // DataLoader.current() before the activity starts. AppConfig.chatEnabled is set globally
        // and is not reset here.
        DataLoader.current().setEventItem(eventData)
        DataLoader.current().setPendingTitle("")
        AppConfig.chatEnabled=true
        // The intent is built from the application context and launched from a plain Context, and
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity outside an activity
        // context.
        val intent = Intent(MApp.app, AdvanceLinkActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }
}

/**
 * Builds the service market screen from the tile title and id, with empty strings in the two other
 * slots. Any exception while creating or pushing it is printed and swallowed, so a failure leaves
 * the screen unchanged. The toolbar gets a title only, with no icon.
 */
private fun openServiceMarket(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation
) {
    try {
        mFragmentNavigation.pushFragment(
            CategoryServiceFragment.newInstance(
                eventData.title,
                "",
                eventData.tileId,
                ""
            ).also {
                it.setToolbar(eventData.title)
            }
        )
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

fun openPaymentEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // threadCount 0 opens the page with the full toolbar: title plus notification, profile and
    // search icons. Any other value, for example 3, calls newInstance(page, program, 3) and shows
    // the title only, with no icons.
    if (AppConfig.threadCount == 0) {
        mFragmentNavigation.pushFragment(
            HomeFragment.newInstance(eventData.page, eventData.program).also {
                it.setToolbar(
                    dynamicLayout.title,
                    MainViewHolder.iconNotification!!,
                    MainViewHolder.iconProfile!!,
                    MainViewHolder.iconSearch!!
                )
            }
        )
    } else {
        mFragmentNavigation.pushFragment(
            HomeFragment.newInstance(
                eventData.page,
                eventData.program,
                AppConfig.threadCount
            ).also {
                it.setToolbar(dynamicLayout.title)
            }
        )
    }
}

fun openProfileFragment(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout
){
    // staticPages opens StaticPageFragment with the event item and the tile title.
    mFragmentNavigation.pushFragment(
        StaticPageFragment.newInstance(eventData).also {
            it.setToolbar(
                dynamicLayout.title,
                MainViewHolder.iconSearch!!
            )
        }
    )

}

fun handleAppEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // Only the context, the event item and the navigation are passed on; the tile itself is not.
    AgeFormatter.dispatchAppEvent(activity, eventData, mFragmentNavigation)
}

fun openLiveEvent(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // Three live types have their own screens. Every other type, including none, opens a
    // CategoryFragment with the whole event item.
    when (eventData.type) {
        EventKeys.audioVideoLive -> {
            mFragmentNavigation.pushFragment(
                LiveFragment.newInstance(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )

        }
        EventKeys.liveStreamVideo -> {

            mFragmentNavigation.pushFragment(
                LiveVideoFragment.newInstance(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )
        }
        EventKeys.liveStreamAudio -> {

            // This screen receives only the title and the stream link, not the whole event item.
            mFragmentNavigation.pushFragment(
                LivePlayerFragment.newInstance(eventData.title, eventData.link).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )
        }
        else -> {
            mFragmentNavigation.pushFragment(
                CategoryFragment.create(eventData).also {
                    it.setToolbar(
                        dynamicLayout.title,
                        MainViewHolder.iconSearch!!
                    )
                }
            )
        }
    }
}

fun openLoginFragment(eventData: EventItem,
                      mFragmentNavigation: BaseFragment.FragmentNavigation,
                      dynamicLayout: DynamicLayout,
                      activity: Context){
    // wallet opens WalletVoucherFragment with the event item and the tile title.
    mFragmentNavigation.pushFragment(
        WalletVoucherFragment.newInstance(eventData).also {
            it.setToolbar(
                dynamicLayout.title,
                MainViewHolder.iconSearch!!
            )
        }
    )

}

fun openNotificationFragment(eventData: EventItem,
                             mFragmentNavigation: BaseFragment.FragmentNavigation,
                             dynamicLayout: DynamicLayout,
                             activity: Context) {
    // webinar opens WebinarDetailFragment with the event item and the tile title.
    mFragmentNavigation.pushFragment(
        WebinarDetailFragment.newInstance(eventData).also {
            it.setToolbar(
                dynamicLayout.title,
                MainViewHolder.iconSearch!!
            )
        }
    )
}

// hooks resolved by reflection on the host activity

fun invokeUnknownEvent(
    event: String,
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    // Each argument is logged at debug level before the lookup, so unmatched event keys show up in
    // logcat. The lookup result is null-checked, so a host with no manageEvent method gets no call
    // and no error. Any exception from the lookup or the call is printed and swallowed.
    try {
        Log.d("UnknownEvent:event",event)
        Log.d("UnknownEvent:","eventData:${eventData.toString()}")
        Log.d("UnknownEvent","mFragmentNavigation:$mFragmentNavigation")
        Log.d("UnknownEvent","dynamicLayout:$dynamicLayout")
        Log.d("UnknownEvent","activity:$activity")
        // The event key and the four other arguments are passed in the same order that
        // dispatchEvent received them.
        AgeFormatter.findMethod(activity, "manageEvent")?.invoke(event, eventData, mFragmentNavigation, dynamicLayout, activity)
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

/**
 * Unlike invokeUnknownEvent, this has no logging and no try/catch. An exception from the lookup or
 * from manageKeyword goes up through handleContentEvent and dispatchEvent to the tap handler. A
 * missing method means no call is made.
 */
fun invokeKeywordHandler(
    eventData: EventItem,
    mFragmentNavigation: BaseFragment.FragmentNavigation,
    dynamicLayout: DynamicLayout,
    activity: Context
) {
    AgeFormatter.findMethod(activity, "manageKeyword")?.invoke(null, eventData, mFragmentNavigation, dynamicLayout, activity)
}
