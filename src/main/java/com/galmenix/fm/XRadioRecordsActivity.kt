/*
 * Screen for recorded audio files. A file chosen through onFileSelected becomes a progressive
 * ExoPlayer source, plays at once and appears with a readable title in a player panel. The panel's
 * play button toggles playback, and its share button sends the file through a FileProvider URI.
 * One player, created in refreshContent, is paused in onPause, resumed in onResume only if it had
 * been playing, and released in onDestroy. A player listener swaps the play/pause icon and hides
 * the panel when playback ends.
 */
package com.galmenix.fm

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.io.File
import unnamed.ActivityRecordsBinding
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory

class XRadioRecordsActivity : XRadioFragmentActivity<ActivityRecordsBinding>(), View.OnClickListener,
    OnFileSelectedListener {
    /**
     * Created by setupPlayer from refreshContent; onPause, onResume and onDestroy use it and throw
     * if it is not yet initialized.
     */
    private lateinit var player: SimpleExoPlayer
    /**
     * Null until a file is chosen; play and share do nothing while it is null.
     */
    private var selectedFile: File? = null
    private var playOnResume = false

    private fun setupPlayer() {
        binding.run {
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build()
            (SimpleExoPlayer.Builder(this@XRadioRecordsActivity).build()).apply {
                player = this@apply
                // Pauses when audio becomes noisy, such as when headphones are unplugged; the true
                // flag on setAudioAttributes lets the player manage audio focus.
                setHandleAudioBecomingNoisy(true)
                setAudioAttributes(audioAttributes, true)
                addListener(object : Player.EventListener {
                    override fun onPlaybackStateChanged(state: Int) {
                        if (state == Player.STATE_ENDED) {
                            recordPlayer.playerContainer.visibility = View.GONE
                        }
                    }

                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        recordPlayer.btnRecordPlay.setImageResource(
                            if (isPlaying) R.drawable.ic_pause_white_36dp else R.drawable.ic_play_arrow_white_36dp
                        )
                    }
                })
            }
        }
    }

    private fun shareFile(file: File) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // The authority must match the app's declared FileProvider; the read grant lets the
            // receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    this@XRadioRecordsActivity,
                    "com.galmenix.fm.provider",
                    file
                )
            )
            type = "audio/*"
        }
        // Starts only when some app can handle the share; otherwise nothing happens.
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(shareIntent)
        }
    }

    private fun preparePlayback(file: File) {
        val dataSourceFactory = DefaultDataSourceFactory(
            this, getString(R.string.app_name)
        )
        val extractorsFactory = DefaultExtractorsFactory()
        // setMediaSource replaces whatever was loaded before, and prepare then starts loading the
        // local file.
        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(MediaItem.fromUri(Uri.fromFile(file)))
        player.apply {
            setMediaSource(audioSource)
            prepare()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        startActivity(
            Intent(
                this,
                XMultiRadioMainActivity::class.java
            )
        )
        finish()
        return true
    }

    override fun refreshContent() {
        super.refreshContent()
        setUpActionBar(0, true)
        setTitleResource(R.string.title_action_records)

        binding.run {
            recordPlayer.btnRecordShare.setOnClickListener(this@XRadioRecordsActivity)
            recordPlayer.btnRecordPlay.setOnClickListener(this@XRadioRecordsActivity)
        }
        setupPlayer()
    }

    /**
     * Loads and starts the file, then builds the title: it drops the first four characters, turns
     * underscores into spaces, plus signs into " in " and hyphens into colons, so
     * REC_Radio_One+10-15.mp3 shows as Radio One in 10:15.mp3.
     */
    override fun onFileSelected(file: File) {
        selectedFile = file
        preparePlayback(file)
        player.apply {
            playWhenReady = true
        }
        // Turns the recording's file name into a readable title.
        binding.recordPlayer.tvFileName.text =
            file.name.drop(4).replace("_".toRegex(), " ")
                .replace("\\+".toRegex(), " in ").replace("-".toRegex(), ":")
        binding.recordPlayer.playerContainer.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_record_play -> {
                if (selectedFile != null) {
                    togglePlayback()
                }
            }
            R.id.btn_record_share -> {
                selectedFile?.run { shareFile(this) }
            }
        }
    }

    private fun togglePlayback() {
        // Flipping playWhenReady pauses or resumes; onIsPlayingChanged then updates the button
        // icon.
        player.playWhenReady = !player.playWhenReady
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onPause() {
        super.onPause()
        // Stops audio while the activity is in the background. onResume plays again only what
        // was playing here.
        playOnResume = player.playWhenReady
        player.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // Restores what onPause saved; before any pause playOnResume is false, so this sets
        // playWhenReady to false.
        player.playWhenReady = playOnResume
    }

    override fun setupViews() {
        setUpToolbar(binding!!.toolbar)
    }

    override fun createBinding() = ActivityRecordsBinding.inflate(layoutInflater)
}
