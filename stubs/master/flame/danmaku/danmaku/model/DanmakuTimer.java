// Stand-in for DanmakuFlameMaster, written for this app: the playback clock handed to
// DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
