/*
 * Plays a list of audio tracks on one screen, fetched through the "fm/info" request using the id
 * passed in the fragment arguments. initViews binds the views and reuses or creates the
 * process-wide player held in MainApplication. It then registers this fragment as that player's
 * listener and starts the fetch, whose callback fills catalogs, currentIndex and playUrl with the
 * first track. Clicks set a data source and call prepareAsync, and onPrepared starts playback. A
 * Handler loop copies the position into the seek bar and time labels until onCompletion, onDestroy
 * or a seek-bar touch removes its pending message, and duration doubles as the "already prepared"
 * flag read by the play button.
 */
package com.lorvotra.lovechat.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.prefs.SharedPrefs;

import app.ui.DetailListDialog;

import com.bumptech.glide.request.RequestOptions;

import com.lorvotra.lovechat.MainApplication;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CouserCataLogsItem;
import com.lorvotra.lovechat.model.CousersDeatilListBean;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import com.bumptech.glide.Glide;

import http.HttpClient;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;

import transform.RoundedCornersTransform;

import config.AppConfig;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MP3PlayFragment extends RainBowDelagate implements PLOnPreparedListener, PLOnInfoListener,
        PLOnCompletionListener, PLOnErrorListener, PLOnBufferingUpdateListener, View.OnClickListener {
    /**
     * Replaced in initViews by the "audioId" argument before fetchAudioInfo sends it as the id
     * parameter.
     */
    public String audioId = "-1";
    public ImageView albumImage,playButton,prevButton,nextButton;
    public TextView playTimeView,endTimeView,titleView;
    public SeekBar progressBar;
    /**
     * URL of the track at currentIndex; it is assigned by the fetch callback and by every track
     * change.
     */
    public String playUrl = "";
    /**
     * Same object as MainApplication.mediaPlayer, so it outlives this fragment and a later
     * instance reuses it.
     */
    public PLMediaPlayer player;
    /**
     * Message code of the progress loop; removing messages with this code is how other code halts
     * the loop.
     */
    public static final int MSG_UPDATE_PROGRESS = 2;
    public LinearLayout playListLayout;
    public RequestOptions imageOptions;
    /**
     * Index into catalogs; the previous and next buttons wrap it around at both ends.
     */
    public int currentIndex = 0;
    /**
     * Null until fetchAudioInfo succeeds with a non-empty list.
     */
    public List<CouserCataLogsItem> catalogs;
    /**
     * Last duration in ms read by refreshProgress; it is 0 before the first refresh and after
     * onCompletion.
     */
    public long duration = 0l;

    /**
     * Stores the id under "audioId", the key loadAudioIdFromArguments reads back.
     */
    public static MP3PlayFragment newInstance(String audioId) {
        MP3PlayFragment fragment = new MP3PlayFragment();
        Bundle extras = new Bundle();
        extras.putString("audioId", audioId);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Options applied to the player in initViews before its data source is set.
     */
    private AVOptions createAvOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("mediacodec", 2);
        options.setInteger("open-retry-times", 3);
        options.setInteger("cache-buffer-duration", 1000);
        options.setInteger("video-data-callback", 1);
        return options;
    }

    /**
     * Must run before fetchAudioInfo in initViews, which sends the audioId read here.
     */
    private void loadAudioIdFromArguments() {
        Bundle extras = getArguments();
        audioId = extras.getString("audioId");
    }

    // Keeps refreshing the progress views every 500 ms once playback has started
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Each message refreshes once and posts the next one 500 ms later, so the loop runs until
        // a removeMessages call or until refreshProgress returns -1.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if (refreshProgress() == -1) {
                        return;
                    }
                    sendMessageDelayed(obtainMessage(MSG_UPDATE_PROGRESS), 500);
                    break;
            }
        }
    };

    /**
     * Returns the position in ms, or 0 when there is no player. The seek bar runs from 0 to 1000:
     * position 45000 of duration 180000 gives 1000*45000/180000 = 250. Multiplying before dividing
     * keeps precision, and long arithmetic keeps the product from overflowing.
     */
    private long refreshProgress() {
        if (player == null) {
            return 0L;
        }
        long position = player.getCurrentPosition();
        duration = player.getDuration();
        // The duration > 0 check guards the division; before the first prepare the bar keeps its
        // current value while the labels still update.
        if (progressBar != null && duration > 0) {
            long pos = 1000L * position / duration;
            progressBar.setProgress((int) pos);
        }
        endTimeView.setText(formatTime(duration));
        playTimeView.setText(formatTime(position));
        return position;
    }

    /**
     * Truncates to whole seconds and shows hours only when there is at least one. For example,
     * 3725000 ms is 3725 s, giving "01:02:05", while 65000 ms gives "01:05".
     */
    public static String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    @Override
    public boolean onError(int i, Object o) {
        return false;
    }

    @Override
    public void onBufferingUpdate(int i) {
        Log.e("onBufferingUpdate", "" + i);
    }

    @Override
    public void onClick(View v) {
        // Until fm/info has brought the catalog there is no track to play or step through.
        if (catalogs == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_play:
                highlightPlaying(currentIndex);
                if (!player.isPlaying()) {
                    // Treats duration > 0 as "already prepared". duration is set by
                    // refreshProgress and reset to 0 by onCompletion. After a track ends, pressing
                    // play prepares it again instead of calling start. Only a player about to be
                    // prepared gets the data source; a paused one resumes as it is.
                    if (duration > 0) {
                        player.start();
                    } else {
                        try {
                            player.setDataSource(playUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        player.prepareAsync();
                        // The first refresh waits 1 s after prepareAsync; playback itself begins
                        // in onPrepared.
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    }

                    playButton.setImageResource(R.drawable.icon_voice_pause);
                } else {
                    player.pause();
                    playButton.setImageResource(R.drawable.icon_voice_play);
                }
                break;
            case R.id.img_play_left:
                // From index 0 this wraps to the last item, so with 5 items 0 becomes 4.
                if (currentIndex == 0) {
                    currentIndex = catalogs.size() - 1;
                } else {
                    currentIndex--;
                }
                playUrl = catalogs.get(currentIndex).videoLink;
                titleView.setText(catalogs.get(currentIndex).name);
                highlightPlaying(currentIndex);
                // The current track is stopped before the new data source is given and prepared.
                // onPrepared then starts it, so the pause icon is shown before sound begins.
                player.stop();
                try {
                    player.setDataSource(playUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player.prepareAsync();
                playButton.setImageResource(R.drawable.icon_voice_pause);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                break;
            case R.id.img_play_right:
                // From the last index this wraps to 0, so with 5 items 4 becomes 0.
                if (currentIndex == catalogs.size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
                playUrl = catalogs.get(currentIndex).videoLink;
                titleView.setText(catalogs.get(currentIndex).name);
                highlightPlaying(currentIndex);
                player.stop();
                try {
                    player.setDataSource(playUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player.prepareAsync();
                playButton.setImageResource(R.drawable.icon_voice_pause);
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                break;
            case R.id.lt_play_list:
                // The dialog receives the same catalogs list whose items carry the isPlaying flags
                // set by highlightPlaying.
                new DetailListDialog(getActivity(), catalogs, new DetailListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, CouserCataLogsItem item) {
                        // A chosen item goes through the same stop, data-source and prepare
                        // sequence as the previous and next buttons.
                        currentIndex = position;
                        playUrl = catalogs.get(currentIndex).videoLink;
                        titleView.setText(catalogs.get(currentIndex).name);
                        highlightPlaying(currentIndex);
                        player.stop();
                        try {
                            player.setDataSource(playUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        player.prepareAsync();
                        playButton.setImageResource(R.drawable.icon_voice_pause);
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Sets isPlaying on the item at index and clears it on every other item; an index outside the
     * list clears them all.
     */
    private void highlightPlaying(int index) {
        for (int i=0;i<catalogs.size();i++){
            if (index == i){
                catalogs.get(i).isPlaying = true;
            }else {
                catalogs.get(i).isPlaying = false;
            }
        }
    }

    @Override
    public void onCompletion() {
        Log.e("onCompletion--->", "onCompletion");
        // Resetting duration to 0 makes the next press of play set the data source and prepare
        // again rather than call start.
        duration = 0;
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        playButton.setImageResource(R.drawable.icon_voice_play);
        playTimeView.setText("00:00");
        // endTimeView is left showing the finished track's length.
        progressBar.setProgress(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared player and the progress loop would go on reporting to this dead screen.
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        // Stops the shared player, but its listeners still point at this fragment until another
        // instance registers itself.
        player.stop();
        Log.e("onDestroy--->", "onDestroy");
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_mp3_play;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        initTopBar(contentView,"播放");
        albumImage = (ImageView) contentView.findViewById(R.id.img_audio);
        playButton = (ImageView) contentView.findViewById(R.id.img_play);
        prevButton = (ImageView) contentView.findViewById(R.id.img_play_left);
        playTimeView = (TextView) contentView.findViewById(R.id.tv_play_time);
        progressBar = (SeekBar) contentView.findViewById(R.id.id_seekbar);
        endTimeView = (TextView) contentView.findViewById(R.id.tv_end_time);
        playListLayout = (LinearLayout) contentView.findViewById(R.id.lt_play_list);
        titleView = (TextView) contentView.findViewById(R.id.tv_voice_title);
        nextButton = (ImageView) contentView.findViewById(R.id.img_play_right);
        albumImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playListLayout.setOnClickListener(this);
        // Reuses the player kept in MainApplication; only when none exists yet is one created and
        // stored there for later instances.
        player = MainApplication.mediaPlayer;
        if (player == null){
            player = new PLMediaPlayer(_mActivity);
            MainApplication.mediaPlayer = player;
        }
        AVOptions options = createAvOptions();
        // Options go in before the data source and prepare calls.
        player.setAVOptions(options);
        try {
            player.setDataSource(playUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This fragment handles prepare, info, completion, buffering and error events; a later
        // instance replaces these registrations with its own.
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        // Reads audioId here so the fetchAudioInfo call below sends the argument value rather than
        // "-1".
        loadAudioIdFromArguments();
        // Registers a frame listener whose body does nothing with the frames.
        player.setOnAudioFrameListener(new PLOnAudioFrameListener() {
            @Override
            public void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long pts) {
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.e("onProgressChanged", "" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Halts the progress loop during a drag so refreshes do not move the thumb under
                // the finger.
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the thumb back to ms: progress 250 with duration 180000 gives
                // 180000*250/1000 = 45000. If duration is still 0 from no refresh, the seek goes
                // to 0.
                long position = duration * seekBar.getProgress() / 1000L;
                player.seekTo(position);
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
                // Removes any pending message and restarts the loop 1 s later, so the seek can
                // take effect before the next refresh.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
            }
        });
        fetchAudioInfo(audioId);
        // Assigned after the request is started; the asynchronous success callback reads it when
        // the response arrives.
        imageOptions = RequestOptions.bitmapTransform(new RoundedCornersTransform(18))
                .placeholder(R.color.transparent);
    }

    @Override
    public void onPrepared(int i) {
        // Starting here means each prepareAsync call in onClick leads straight to playback without
        // another press.
        player.start();
    }

    @Override
    public void onInfo(int i, int i1, Object o) {

    }

    private void fetchAudioInfo(String id){
        // The token defaults to "" when none is stored.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
        HttpClient.builder().url("fm/info").param("id",id).param("token", token).success( new SuccessCallback() {
            @Override
            public void onSuccess(String s) {
                CousersDeatilListBean bean = new GsonParser<CousersDeatilListBean>().parse(s,CousersDeatilListBean.class);
                // A failed parse or any code other than 200 leaves catalogs as it was, so the
                // buttons stay inactive on first load.
                if (bean == null || bean.code !=200){
                    return;
                }
                CousersDeatilListBean.CousersDeatilBean detailBean = bean.data;
                Glide.with(getActivity())
                        .load(detailBean.bannerUrl)
                        .apply(imageOptions)
                        .into(albumImage);
                // Only a non-empty list replaces catalogs; the first track is selected but not
                // started, so the user still presses play.
                if (detailBean.catalogs != null && detailBean.catalogs.size()>0){
                    catalogs = detailBean.catalogs;
                    currentIndex = 0;
                    titleView.setText(detailBean.catalogs.get(currentIndex).name);
                    playUrl = detailBean.catalogs.get(currentIndex).videoLink;
                }
            }
        }).error( new ErrorCallback() {
            @Override
            public void onError(int i, String s) {

            }
        }).build().execute();
    }
}
