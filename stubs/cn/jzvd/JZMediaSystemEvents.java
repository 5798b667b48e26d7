// Stand-in for the pause/complete events of the app's copy of JiaoZiVideoPlayer: the served
// player's MediaPlayer engine (JZMediaSystem), which also posts EventData("pause") and
// EventData("complete") on EventBus. Pass it to Jzvd.setUp(url, title, screen, thisClass).
package cn.jzvd;

import android.media.MediaPlayer;
import org.greenrobot.eventbus.EventBus;

public class JZMediaSystemEvents extends JZMediaSystem {

    public JZMediaSystemEvents(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.getDefault().post(new EventData("pause"));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Posted first, so a main-thread subscriber still reads the duration before the view
        // handles the completion.
        EventBus.getDefault().post(new EventData("complete"));
        super.onCompletion(mediaPlayer);
    }
}
