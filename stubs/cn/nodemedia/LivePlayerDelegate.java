// Stand-in for NodeMedia's player callback (cn.nodemedia.LivePlayerDelegate).
package cn.nodemedia;

public interface LivePlayerDelegate {
    void onEventCallback(int event, String msg);
}
