// Stand-in for the player event that the app's copy of JiaoZiVideoPlayer posted on EventBus
// ("pause" when playback is paused, "complete" at the end); the served player (cn.jzvd 7.7.0)
// posts none. JZMediaSystemEvents posts it.
package cn.jzvd;

public class EventData {
    public final String message;

    public EventData(String message) {
        this.message = message;
    }
}
