/*
 * Robolectric tests for account screens where input is rejected or the server's answer is bad or
 * empty. Each test opens an AccountHosts host over a folder of server answers, moves through the
 * screens by view id, and checks both what the screen shows and the requests the server recorded.
 * A rule enforced on the client therefore shows up as an absent request.
 */
package app.account

import android.view.View
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import ir.braderio.teentaak.View.Fragment.Content.WalletChargeFragment
import ir.braderio.teentaak.View.Fragment.Drawer.ContactAboutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.text.DecimalFormat

/** The rules and error paths of the account screens. */
@RunWith(RobolectricTestRunner::class)
class AccountBranchesTest {

    @Test
    fun anAmountBelowTheMinimumOrNoneSendsNothing() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_wallet)
            // The expected message formats the minimum with grouping, so 10000 becomes 10,000
            // under an English default locale.
            val rule = String.format(host.app.getString(StringIds.check_input), DecimalFormat("#,###").format(10000))
            // 9999 is one below the minimum, and the empty string means no amount at all. Both
            // must give the same message.
            for (amount in listOf("9999", "")) {
                host.type(ViewIds.et_wallet_active_code, amount)
                host.click(ViewIds.btn_increase_balance)
                assertEquals(rule, VoucherTest.message())
            }
            assertTrue(MainScreenTest.shown(host) is WalletChargeFragment)
            // Neither attempt may reach the server: no recorded path starts with wallet/.
            assertFalse(host.server.received.any { it.path.startsWith("wallet/") })
        }
    }

    @Test
    fun aboutPageThatFailsToLoadShowsRetryWhichLoadsItAgain() {
        // The stand-in answers with something that is not JSON until the test mends its file.
        val dir = Files.createTempDirectory("account-about-error").toFile()
        // The answers are copied to a temporary folder, so the test can rewrite one file there
        // without changing the shared resources.
        File("src/test/resources/server/account-about-error").copyRecursively(dir)
        AccountHosts.host(dir).use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_about)
            assertTrue(MainScreenTest.shown(host) is ErrorFragment)
            assertTrue(host.screen().contains(host.app.getString(StringIds.connection_error_message)))

            // Replacing the answer with valid JSON lets the retry succeed.
            File(dir, "static-pages/aboutus/GET.json").writeText("""{"success": 1, "data": {"content": "<p>Back again.</p>"}}""")
            host.click(ViewIds.layout_retry)
            assertTrue(MainScreenTest.shown(host) is ContactAboutFragment)
            assertTrue(AboutContactTest.page(host).contains("<p>Back again.</p>"))
            // Two requests: the failed first load and the retry.
            assertEquals(2, host.server.received.count { it.path == "static-pages/aboutus" })
        }
        // Deleted only once use has closed the host.
        dir.deleteRecursively()
    }

    @Test
    fun noInvitedFriendsShowsTheEmptyView() {
        AccountHosts.host("account-empty-invites").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 0)
            assertTrue(host.screen().contains("list rv_invite: 0 items"))
            assertEquals(View.VISIBLE, host.view<View>(ViewIds.empty_view).visibility)
        }
    }

    @Test
    fun aProgramWithNoPointsShowsItsMessageInsteadOfDetail() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_score)
            // Taps the row at position 1 of the score list, whose program has no points in this
            // folder's answers.
            AccountHosts.tapRow(host, ViewIds.rc_score, 1, ViewIds.score_item)
            assertEquals(host.app.getString(StringIds.program_score_empty), VoucherTest.message())
            assertTrue(MainScreenTest.shown(host) is ScoreFragment)
            // The empty program shows its message without asking the server for its detail.
            assertFalse(host.server.received.any { it.path == "user/points-program" })
        }
    }
}
