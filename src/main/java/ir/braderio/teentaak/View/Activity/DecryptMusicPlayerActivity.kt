/*
 * Plays a locally stored, encrypted .mp4 file through ExoPlayer, decrypting it with AES in CTR
 * mode as it is read. onCreate reads the "title" extra and then asks for the storage permission.
 * Only when the permission flow finishes does playFile build the cipher and the player and open
 * the file found from that title. The play and pause buttons are wired after that and share the
 * one player instance, which onDestroy releases.
 */
package ir.braderio.teentaak.View.Activity

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.main.R
import app.settings.getVideoFile
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Service.DecryptingDataSourceFactory
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.StatusBarUtil
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class DecryptMusicPlayerActivity : AppCompatActivity() {

    /**
     * Created in playFile. It stays uninitialized if the permission flow never reaches onFinish,
     * which is why the isInitialized checks exist.
     */
    private lateinit var player: SimpleExoPlayer


    /**
     * Empty until onCreate reads the extra. It is passed with ".mp4" to getVideoFile to locate the
     * file to play.
     */
    private var title: String = ""


    fun checkPermission() {
        val permissions = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.Content_Permission),
                R.drawable.ic_folder_open_black_24dp
            )
        )

        MPermission.create(this).title(getString(R.string.Permission)).permissions(permissions)
            .msg(getString(R.string.Permission_Warn)).animStyle(R.style.PermissionAnimModeAlpha)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                // playFile must run first because it initializes player. Building the listeners
                // reads player, so reversing the order would throw
                // UninitializedPropertyAccessException.
                override fun onFinish() {
                    playFile(getVideoFile(title,".mp4"))
                    findViewById<MButton>(R.id.playButton).setOnClickListener(PlayClickListener(player))
                    findViewById<MButton>(R.id.pauseButton).setOnClickListener(PauseClickListener(player))
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    fun playFile(file: File) {
        val iv = ByteArray(16)
        var cipher: Cipher? = null
        // The key bytes come from the server config's key string. AES accepts only 16, 24 or 32
        // bytes, so any other length makes init throw; that is caught below and leaves cipher
        // null.
        val secretKeySpec = SecretKeySpec(DataLoader.serverConfig().key.toByteArray(), "AES")
        // The 16-byte IV matches the AES block size, which CTR mode requires for its counter
        // block.
        val ivParameterSpec = IvParameterSpec(iv)
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher!!.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
        } catch (e: Exception) {
            // A failure is only logged. The method goes on and builds the player anyway.
            e.printStackTrace()
        }

        val bandwidthMeter = DefaultBandwidthMeter()
        val trackSelectionFactory =
            AdaptiveTrackSelection.Factory()
        val trackSelector =
            DefaultTrackSelector(trackSelectionFactory)



        // Releases the player from an earlier call, so a repeated call does not keep a second
        // player holding decoder resources.
        if (::player.isInitialized) player.release()
        player = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setLoadControl(DefaultLoadControl())
            .build()

        // Receives the cipher, key, IV and bandwidth meter. The media source below reads the file
        // through this factory.
        val deFactory = DecryptingDataSourceFactory(
            cipher,
            secretKeySpec,
            ivParameterSpec,
            bandwidthMeter
        )

        val extractorsFactory: DefaultExtractorsFactory = DefaultExtractorsFactory()

        try {
            // Uses a progressive source for a single file; the default extractors detect the
            // container format.
            var mediaSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(
                deFactory, extractorsFactory
            ).createMediaSource(Uri.fromFile(file))

            player.prepare(mediaSource)
            // Starts playback as soon as enough data is buffered.
            player.playWhenReady = true
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // layoutDirection exists only from API 17. It is set before super.onCreate, so the layout
        // inflated later is forced left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decrypt_music_player)
        val color = resources.getColor(R.color.colorAccent)
        StatusBarUtil.setColor(this,color,0)
        StatusBarUtil.setLightMode(this)

        // On a fresh launch, missing extras give "" and a missing "title" key keeps the current
        // empty title. On recreation, the title is read from the same intent again, not from saved
        // state.
        title = if (savedInstanceState == null) {
            val extras = intent.extras
            if (extras == null) {
                ""
            } else {
                extras.getString("title") ?: title
            }
        } else {
            intent.extras?.getString("title") ?: ""
        }


        checkPermission()
    }

    override fun onDestroy() {
        // The guard is needed because the player exists only after the permission flow has
        // finished.
        if (::player.isInitialized) player.release()
        super.onDestroy()
    }
}
