// Stand-in for the maker's polling SDK (com.cvent.pollingsdk, not available): told whether a
// survey launch is ready, after which PollingSDKActivity can be started.
package com.cvent.pollingsdk.init;

public abstract class LaunchStatus {

    public enum LaunchStateEnum {
        SUCCESS,
        FAILURE
    }

    public abstract void call(LaunchStateEnum launchStateEnum);
}
