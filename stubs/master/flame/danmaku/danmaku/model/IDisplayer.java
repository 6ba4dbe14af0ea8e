// Stand-in for DanmakuFlameMaster, written for this app: the display the danmaku are drawn for.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
