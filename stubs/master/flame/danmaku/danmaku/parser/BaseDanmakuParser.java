// Stand-in for DanmakuFlameMaster, written for this app: a parser with no danmaku of its own (live
// danmaku are added one by one); it gives the display the danmaku are sized for.
package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class BaseDanmakuParser {

    private final IDisplayer displayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return Resources.getSystem().getDisplayMetrics().density;
        }
    };

    public IDisplayer getDisplayer() {
        return displayer;
    }
}
