// Stand-in for RongCloud IM (io.rong.imkit), which is not served here.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
