// Stand-in for the AppSdk (com.torvetia.app.sdk), the maker's own SDK, which can't be had here:
// hears a tracker's errors, with the codes that the extension's Constants give.
package com.torvetia.app.sdk;

public interface IAppNotifier {

    void onAppSdkEvent(long timeStamp, int code, String message);
}
