// Stand-in for NodeMedia's publisher callback (cn.nodemedia.LivePublisherDelegate).
package cn.nodemedia;

public interface LivePublisherDelegate {
    void onEventCallback(int event, String msg);
}
